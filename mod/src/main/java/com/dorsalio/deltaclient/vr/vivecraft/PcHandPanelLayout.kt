/*
 * Computes where a panel sits relative to a hand and how it is rotated to face the head. Each
 * public function builds an offset scaled by scale: straight up, sideways toward the off side plus
 * up, or a short step along the hand direction pulled toward the head. placement() then turns the
 * direction from that offset to headFromHand into a rotation. Non-finite input, a non-positive
 * scale or a near-zero direction yields null.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import kotlin.math.abs
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.joml.Vector3fc

internal object PcHandPanelLayout {
    data class Placement(val offset: Vector3f, val rotation: Quaternionf)

    fun aboveHand(headFromHand: Vector3fc, heightMetres: Float, scale: Float): Placement? {
        if (!valid(headFromHand, scale) || !abs(heightMetres).isFinite()) return null
        return placement(headFromHand, Vector3f(0f, heightMetres * scale, 0f))
    }

    fun offHand(headFromHand: Vector3fc, headRight: Vector3fc, leftHanded: Boolean, scale: Float): Placement? {
        if (!valid(headFromHand, scale) || !headRight.isFinite()) return null
        val side = Vector3f(headRight.x(), 0f, headRight.z())
        // The head's right vector is flattened onto the horizontal plane. If it points almost
        // straight up or down, +X is used instead.
        if (side.lengthSquared() < 1.0e-6f) side.set(1f, 0f, 0f) else side.normalize()
        // Example: right-handed, scale 1 and headRight (1,0,0) give the offset (-0.1, 0.25, 0).
        val offset = side.mul((if (leftHanded) 1f else -1f) * 0.1f * scale).add(0f, 0.25f * scale, 0f)
        return placement(headFromHand, offset)
    }

    fun carried(headFromHand: Vector3fc, handDirection: Vector3fc, scale: Float): Placement? {
        if (!valid(headFromHand, scale) || !handDirection.isFinite() || handDirection.lengthSquared() < 1.0e-6f) return null
        val offset = Vector3f(handDirection).normalize().mul(0.04f * scale)
        val towardHead = Vector3f(headFromHand).sub(offset)
        if (towardHead.lengthSquared() < 1.0e-6f) return null
        // Example: scale 1 and handDirection (0,0,2) give (0,0,0.04), plus 0.025 along the unit
        // vector toward the head.
        offset.fma(0.025f * scale, towardHead.normalize())
        return placement(headFromHand, offset)
    }

    private fun valid(headFromHand: Vector3fc, scale: Float): Boolean =
        headFromHand.isFinite() && abs(scale).isFinite() && scale > 0f

    private fun placement(headFromHand: Vector3fc, offset: Vector3f): Placement? {
        if (!offset.isFinite()) return null
        val normal = Vector3f(headFromHand).sub(offset)
        if (!normal.isFinite() || normal.lengthSquared() < 1.0e-6f) return null
        normal.normalize()
        // When the normal is nearly vertical, a vertical up vector would be almost parallel to it
        // and the rotation would be ill-defined, so +Z is used as up.
        val up = if (abs(normal.y) > 0.999f) Vector3f(0f, 0f, 1f) else Vector3f(0f, 1f, 0f)
        // JOML's rotationTowards aligns the local +Z axis with normal. Only the rotation part is
        // kept, as a quaternion.
        val rotation = Matrix4f().rotationTowards(normal, up).getNormalizedRotation(Quaternionf())
        return Placement(offset, rotation)
    }
}
