/*
 * Makes a normalized aim direction visible through direction(hand) only while action runs, and
 * only for the matching hand. use saves the previous aim and restores it in finally, so nested
 * calls stack and exceptions do not leave the aim set.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import org.joml.Vector3f
import org.joml.Vector3fc

/**
 * Holds a fishing aim direction for one hand while an action runs.
 */
class FishingAimScope {
    private data class Aim(val hand: Int, val direction: Vector3f)

    private var active: Aim? = null

    fun direction(hand: Int): Vector3f? = active
        ?.takeIf { it.hand == hand }
        ?.direction
        ?.let(::Vector3f)

    fun <T> use(hand: Int, direction: Vector3fc, action: () -> T): T {
        // Rejects hands other than 0 or 1, and any direction that is non-finite or too short to
        // normalize.
        require(hand in 0..1 && direction.x().isFinite() && direction.y().isFinite() &&
            direction.z().isFinite() && direction.lengthSquared().isFinite() &&
            direction.lengthSquared() > 1.0e-6f)
        val previous = active
        active = Aim(hand, Vector3f(direction).normalize())
        try {
            return action()
        } finally {
            active = previous
        }
    }
}
