/*
 * Picks a locomotion state each frame from the crouch and sprint flags and the planar speed. Each
 * per-state weight eases exponentially toward that state, and the tail lift/yaw targets are the
 * weight-blended sum of time-driven cosine poses. earRotation reuses the weights and time stored
 * by the latest update, so update must run first.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot

private const val TAU = 2.0 * PI

/**
 * Animation state machine + smooth blend over the four `pose()` states that drive the
 * tail and ears. Locomotion values come from [TailPhysicsParams].
 *
 * [update] blends the per-state lift/yaw by state weight; [lift] adds
 * [TailPhysicsParams.POSE_LIFT_OFFSET] on top of the blended lift.
 *
 * Ears are driven at animation-sample time by [earRotation] (the blended [earPose] values),
 * scaled by [TailPhysicsParams.EAR_POSE_GAIN].
 */
class TailRootPose {
    enum class State { IDLE, WALK, SPRINT, CROUCH }

    /**
     * Indexed by state ordinal. Weights start summing to 1, and each update moves all of them by
     * the same fraction k toward targets that also sum to 1, so the sum stays 1.
     */
    private val weight = DoubleArray(State.entries.size)
    var lift = 0.0
        private set // chain lift target, deg
    var yaw = 0.0
        private set   // chain yaw target, deg

    /** The state selected by the latest [update]. */
    var state: State = State.IDLE
        private set

    /**
     * Stored so ear sampling uses the same phase as the tail targets.
     */
    private var lastTime = 0.0

    init {
        weight[State.IDLE.ordinal] = 1.0
    }

    fun reset() {
        weight.fill(0.0)
        weight[State.IDLE.ordinal] = 1.0
        state = State.IDLE
    }

    /** Advance the state machine + blend weights, and refresh the channel scalars. [planarSpeed] blocks/s. */
    fun update(frame: TailPhysicsSim.Frame, planarSpeed: Double, dt: Double) {
        val p = TailPhysicsParams
        // Crouch takes priority over sprint, and sprint also needs more than 0.5 blocks/s, so
        // sprinting in place falls through to walk or idle.
        val next = when {
            frame.crouching -> State.CROUCH
            frame.sprinting && planarSpeed > 0.5 -> State.SPRINT
            planarSpeed > p.POSE_WALK_SPEED -> State.WALK
            else -> State.IDLE
        }
        state = next

        // Exponential approach of each weight towards 1 for the current state, 0 otherwise
        val k = 1.0 - exp(-p.POSE_BLEND_RATE * dt)
        for (s in State.entries) {
            val target = if (s == next) 1.0 else 0.0
            weight[s.ordinal] += (target - weight[s.ordinal]) * k
        }

        val t = frame.time
        lastTime = t
        var liftAtlas = 0.0
        var yawAtlas = 0.0
        for (s in State.entries) {
            val wgt = weight[s.ordinal]
            // Weights only approach 0 and never reach it, so near-zero states are skipped rather
            // than evaluated.
            if (wgt < 1.0e-4) continue
            val (l, y) = pose(s, t)
            liftAtlas += l * wgt
            yawAtlas += y * wgt
        }
        lift = liftAtlas + p.POSE_LIFT_OFFSET
        yaw = yawAtlas
    }

    /** Per-state target lift/yaw, evaluated at time [t]. */
    private fun pose(s: State, t: Double): Pair<Double, Double> = when (s) {
        State.IDLE -> TailPhysicsParams.POSE_IDLE_LIFT to -TailPhysicsParams.POSE_IDLE_YAW * cos(TAU * t / 2.0)
        // Walk lift swings between 1.0 and 22.5 with a 0.5 s period, and yaw has a 1 s period.
        State.WALK -> (11.75 + 10.75 * cos(TAU * t / 0.5)) to -8.5 * cos(TAU * t / 1.0)
        State.SPRINT -> (-2.5 + 17.5 * cos(TAU * t / 0.375)) to 0.0
        State.CROUCH -> 26.6 to -22.0 * cos(TAU * t / 2.0)
    }

    /**
     * Blended ear rotation `(sx, sy, sz)` deg at the time of the last [update], blended by
     * state weight and scaled by [TailPhysicsParams.EAR_POSE_GAIN]; y and z are negated when
     * [mirror] is set. Writes into [out] (reused) and returns it.
     */
    fun earRotation(out: DoubleArray, mirror: Boolean): DoubleArray {
        val t = lastTime
        var sx = 0.0
        var sy = 0.0
        var sz = 0.0
        for (s in State.entries) {
            val wgt = weight[s.ordinal]
            if (wgt < 1.0e-4) continue
            val (x, y, z) = earPose(s, t)
            sx += x * wgt
            sy += y * wgt
            sz += z * wgt
        }
        val g = TailPhysicsParams.EAR_POSE_GAIN
        out[0] = sx * g
        // Mirroring negates only y and z, so the opposite ear keeps the same x bend.
        out[1] = if (mirror) -(sy * g) else sy * g
        out[2] = if (mirror) -(sz * g) else sz * g
        return out
    }

    /** Per-state ear bend `(sx, sy, sz)` deg at time [t]. */
    private fun earPose(s: State, t: Double): Triple<Double, Double, Double> = when (s) {
        // z dips from 0 to -2.5 and back over a 2 s period.
        State.IDLE -> Triple(0.0, 0.0, -1.25 - 1.25 * cos(PI * t))
        State.WALK -> {
            // f stays in [0, 1], so every walk bend component has a constant sign.
            val f = (1.0 - cos(2.0 * TAU * t)) / 2.0 // 2 Hz
            Triple(4.81 * f, 1.7 * f, 1.03 * f)
        }
        State.SPRINT -> {
            val f = (1.0 - cos(TAU * t / 0.375)) / 2.0
            // At f = 1, x reaches 28.51, y reaches -14.22 and z reaches 1.75.
            Triple(18.98 + 9.530000000000001 * f, -17.37 + 3.1500000000000004 * f, 2.46 + -0.71 * f)
        }
        State.CROUCH -> {
            val g = TailPhysicsParams.EAR_CROUCH_GAIN
            // Only z oscillates. The crouch gain scales the whole pose on top of the overall ear
            // gain.
            Triple(20.8 * g, -58.75 * g, (-19.18 - 1.25 * cos(PI * t)) * g)
        }
    }

    companion object {
        /**
         * Vertical velocity is excluded, so falling or jumping does not count as walking.
         */
        fun planarSpeed(vx: Double, vz: Double): Double = hypot(vx, vz)
    }
}
