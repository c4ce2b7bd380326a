/*
 * Validates and steps a thrown ball's flight on the server. launch turns reported hand motion into
 * a clamped launch velocity. advance then moves the ball one tick at a time under drag and
 * gravity, keeping it within MAX_DISTANCE of the launch player position, and rejects NaN or
 * infinite vectors first.
 */
package com.dorsalio.deltaclient.vr.server

import kotlin.math.min
import net.minecraft.class_243

object VrBallistics {
    const val MAX_ORIGIN_DISTANCE = 2.0
    const val MIN_HAND_SPEED = 1.0
    const val MAX_HAND_SPEED = 20.0
    const val MIN_LAUNCH_SPEED = 0.2
    const val MAX_LAUNCH_SPEED = 0.65
    const val MAX_DISTANCE = 6.0
    const val MAX_TICKS = 40
    const val MAX_PLAYER_STEP = 3.0
    const val GRAVITY = 0.04
    const val HORIZONTAL_DRAG = 0.99
    const val BALL_RADIUS = 0.1

    data class Step(
        val position: class_243,
        val velocity: class_243,
    )

    /**
     * Returns null when the origin offset is over 2 blocks or the hand speed is outside 1..20. The
     * launch speed is a tenth of the hand speed, clamped to 0.2..0.65, with the direction kept:
     * hand speed 4 gives 0.4, and hand speed 10 gives 0.65.
     */
    fun launch(originOffset: class_243, handVelocity: class_243): class_243? {
        if (!finite(originOffset) || !finite(handVelocity)) return null
        if (originOffset.method_1027() > MAX_ORIGIN_DISTANCE * MAX_ORIGIN_DISTANCE) return null
        val speed = handVelocity.method_1033()
        if (speed !in MIN_HAND_SPEED..MAX_HAND_SPEED) return null
        return handVelocity.method_1021((speed * 0.1).coerceIn(MIN_LAUNCH_SPEED, MAX_LAUNCH_SPEED) / speed)
    }

    fun withinReach(position: class_243, playerPosition: class_243): Boolean =
        finite(position) &&
            finite(playerPosition) &&
            position.method_1025(playerPosition) <= MAX_DISTANCE * MAX_DISTANCE

    fun validPlayerStep(previous: class_243, current: class_243): Boolean =
        finite(previous) &&
            finite(current) &&
            previous.method_1025(current) <= MAX_PLAYER_STEP * MAX_PLAYER_STEP

    /**
     * Moves by the current velocity, then returns that velocity with x and z times 0.99 and y
     * lowered by 0.04 as the next tick's velocity. If the move would leave reach, it retries with
     * stoppedVelocity, and returns null if that also leaves reach.
     */
    fun advance(position: class_243, velocity: class_243, launchPlayerPosition: class_243): Step? {
        if (!finite(velocity) || !withinReach(position, launchPlayerPosition)) return null
        var movement = velocity
        var next = position.method_1019(movement)
        if (!withinReach(next, launchPlayerPosition)) {
            movement = stoppedVelocity(movement)
            next = position.method_1019(movement)
            if (!withinReach(next, launchPlayerPosition)) return null
        }
        return Step(
            next,
            class_243(movement.field_1352 * HORIZONTAL_DRAG, movement.field_1351 - GRAVITY, movement.field_1350 * HORIZONTAL_DRAG),
        )
    }

    /**
     * Keeps only a downward vertical component, so the ball can fall but cannot rise or drift
     * sideways.
     */
    fun stoppedVelocity(velocity: class_243): class_243 = class_243(0.0, min(0.0, velocity.field_1351), 0.0)

    private fun finite(vector: class_243): Boolean =
        vector.field_1352.isFinite() && vector.field_1351.isFinite() && vector.field_1350.isFinite()
}
