/*
 * Stores the HUD anchor pose and, while placement is active, moves it with the controller. `begin`
 * turns the anchor's world pose into an offset and rotation in the hand's local frame. `update` or
 * `preview` rebuilds a world pose from the current hand pose. `current` holds the anchor, and a
 * non-null `carry` means placement is in progress. Call `begin` first, then any number of `update`
 * calls, then `finish` to keep the result or `cancel` to restore the earlier anchor.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import org.joml.Quaternionf
import org.joml.Quaternionfc
import org.joml.Vector3d
import org.joml.Vector3dc

/**
 * Pure Battle Log hand placement. While placing, its pose is stored relative to
 * the controller, so the HUD keeps its grab offset as the hand moves and turns.
 */
class BattleLogPlacement {
    data class Anchor(
        val origin: Vector3d,
        val rotation: Quaternionf,
        val centerX: Double,
        val centerY: Double,
        val metresPerPixel: Float,
    ) {
        /**
         * A data class `copy` is shallow, so the mutable JOML origin and rotation are copied by
         * hand to keep stored state separate.
         */
        internal fun snapshot(): Anchor = copy(
            origin = Vector3d(origin),
            rotation = Quaternionf(rotation),
        )
    }

    /**
     * Holds the anchor from before placement, so `cancel` can restore it, along with the pose
     * expressed in hand-local coordinates.
     */
    private data class Carry(
        val previous: Anchor?,
        val relativeOrigin: Vector3d,
        val relativeRotation: Quaternionf,
    )

    private var current: Anchor? = null
    private var carry: Carry? = null

    /**
     * Defensive copy of the current anchor; callers cannot mutate the stored
     * placement through it.
     */
    var anchor: Anchor?
        get() = current?.snapshot()
        private set(value) {
            current = value?.snapshot()
        }

    val placing: Boolean get() = carry != null

    fun begin(
        initial: Anchor,
        handPosition: Vector3dc,
        handRotation: Quaternionfc,
    ): Boolean {
        // Refusing a second `begin` while placing keeps `previous` from being overwritten by a
        // mid-placement anchor.
        if (placing || !initial.valid() || !handPosition.isFinite || !handRotation.valid()) {
            return false
        }
        val unitHand = Quaternionf(handRotation).normalize()
        // The conjugate of a unit quaternion is its inverse, so `relativeOrigin` is the initial
        // origin minus the hand position, rotated into the hand's frame.
        val inverse = Quaternionf(unitHand).conjugate()
        val relativeOrigin = inverse.transform(
            Vector3d(initial.origin).sub(handPosition),
        )
        val relativeRotation = Quaternionf(inverse)
            .mul(Quaternionf(initial.rotation).normalize())
            .normalize()
        if (!relativeOrigin.isFinite || !relativeRotation.valid()) return false

        // `anchor` is read here before it is assigned on 151, so `previous` is the anchor from
        // before placement, which may be null.
        carry = Carry(
            previous = anchor,
            relativeOrigin = relativeOrigin,
            relativeRotation = relativeRotation,
        )
        anchor = initial.copy(rotation = Quaternionf(initial.rotation).normalize())
        return true
    }

    fun update(handPosition: Vector3dc, handRotation: Quaternionfc): Boolean {
        if (!placing) return false
        val committed = preview(handPosition, handRotation)
        // Invalid hand input ends placement and restores the previous anchor.
        if (committed == null) {
            cancel()
            return false
        }
        anchor = committed
        return true
    }

    /**
     * Compute the next hand-relative grab pose without mutating the current
     * anchor.
     */
    fun preview(handPosition: Vector3dc, handRotation: Quaternionfc): Anchor? {
        val activeCarry = carry ?: return null
        if (!handPosition.isFinite || !handRotation.valid()) return null
        val unitHand = Quaternionf(handRotation).normalize()
        // Only origin and rotation change. For example, with an identity hand rotation at (1,2,3)
        // and `relativeOrigin` (0,0,-1), the new origin is (1,2,2).
        val nextAnchor = current?.copy(
            origin = unitHand.transform(Vector3d(activeCarry.relativeOrigin))
                .add(handPosition),
            rotation = Quaternionf(unitHand)
                .mul(activeCarry.relativeRotation)
                .normalize(),
        )
        return nextAnchor?.takeIf { it.valid() }
    }

    /** Ends placement, keeping the current anchor. */
    fun finish(): Boolean {
        if (!placing) return false
        carry = null
        return true
    }

    fun cancel() {
        val active = carry ?: return
        anchor = active.previous
        carry = null
    }

    /** Drops any placement in progress and clears the anchor. */
    fun attach() {
        carry = null
        anchor = null
    }

    private fun Anchor.valid(): Boolean {
        return origin.isFinite && rotation.valid() &&
            centerX.isFinite() && centerY.isFinite() && metresPerPixel.isFinite() &&
            metresPerPixel > 0f
    }

    private fun Quaternionfc.valid(): Boolean {
        val lengthSquared = lengthSquared()
        // The squared-length floor rejects near-zero quaternions that cannot be normalized
        // meaningfully.
        return isFinite && lengthSquared.isFinite() && lengthSquared >= 1.0E-6f
    }
}
