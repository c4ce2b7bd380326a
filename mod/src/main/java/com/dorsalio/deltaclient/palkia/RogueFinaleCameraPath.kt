/*
 * Computes camera poses for a scripted finale from plain 3D vectors and yaw and pitch angles in
 * degrees. introPose pulls the camera back from the trainer's face. vantageDistance and
 * approachYaw feed vantage, which picks where the camera should end up, and pullIn shortens that
 * spot using an obstruction distance the caller supplies. A Move, built directly or through
 * shotMove, then flies the camera along a cubic bezier while turning toward the boss. Callers
 * query a pose on each tick with a progress value, and the only state kept between calls is a
 * Move's fixed start pose, side direction and planned turn.
 */
package com.dorsalio.deltaclient.palkia

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Camera path math for the Rogue finale.
 *
 * Everything is pure (vectors in, poses out) with no Minecraft types.
 */
object RogueFinaleCameraPath {
    // Facing-camera intro: starts just in front of the trainer's face and
    // pulls back along the facing, rising and drifting to the right.
    const val INTRO_START_DISTANCE: Double = 1.6
    /**
     * At the end of the intro the camera sits 6.5 blocks out along the facing, 1.2 above the eye
     * and 0.8 to the right.
     */
    const val INTRO_END_DISTANCE: Double = 6.5
    // Height above the eye at the start and end of the intro.
    const val INTRO_START_RISE: Double = 0.05
    const val INTRO_END_RISE: Double = 1.2
    const val INTRO_END_SIDE: Double = 0.8
    // How far below the trainer's eye the intro's aim point sits.
    const val INTRO_LOOK_DROP: Double = 0.25

    // Vantage distance from the boss: VANTAGE_HEIGHT_FACTOR blocks per block
    // of boss height, clamped between the min and max distances.
    const val VANTAGE_MIN_DISTANCE: Double = 16.0
    const val VANTAGE_MAX_DISTANCE: Double = 28.0
    const val VANTAGE_HEIGHT_FACTOR: Double = 4.0
    const val VANTAGE_DEFAULT_DISTANCE: Double = 20.0

    // Height of the vantage above the boss.
    const val VANTAGE_RISE: Double = 1.2
    // Lateral offset (right of the shot axis).
    const val VANTAGE_SIDE: Double = 1.5

    // Move path: swing out to the side, arc up, and arrive offset to the same
    // side of the vantage.
    const val PATH_SIDE_SWING: Double = 2.5
    const val PATH_RISE: Double = 1.5
    const val PATH_ARRIVAL_SIDE: Double = 1.5
    // Fraction of the move over which the rotation completes.
    const val ROTATE_FRACTION: Double = 0.7
    // Turns larger than this may be routed the other way round so they sweep
    // past the path's side.
    const val BIG_TURN_DEGREES: Double = 120.0
    // Shot-move path offsets grow with travel distance, capped at the PATH_*
    // profile.
    const val SHOT_SWING_PER_BLOCK: Double = 0.15
    const val SHOT_RISE_PER_BLOCK: Double = 0.08
    const val SHOT_ARRIVAL_PER_BLOCK: Double = 0.1

    const val SHOT_MIN_CLEARANCE: Double = 1.5

    /**
     * Immutable: every operator returns a new vector, so shared instances such as UP are never
     * modified.
     */
    data class V3(val x: Double, val y: Double, val z: Double) {
        operator fun plus(o: V3) = V3(x + o.x, y + o.y, z + o.z)
        operator fun minus(o: V3) = V3(x - o.x, y - o.y, z - o.z)
        operator fun times(s: Double) = V3(x * s, y * s, z * s)

        fun length() = sqrt(x * x + y * y + z * z)
        fun horizontalLength() = sqrt(x * x + z * z)
        fun distanceTo(o: V3) = (this - o).length()
        fun lerp(o: V3, t: Double) = V3(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t)

        companion object {
            val UP = V3(0.0, 1.0, 0.0)
        }
    }

    /**
     * Angles are in degrees, and yaw is not rewrapped, so blend and Move.pose can return yaws
     * outside -180..180.
     */
    data class Pose(val pos: V3, val yaw: Double, val pitch: Double)

    // Minecraft convention: yaw 0 faces +Z, yaw 90 faces -X, pitch 0 is
    // horizontal and positive pitch looks down.
    fun forward(yaw: Double): V3 {
        /**
         * Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0); the result is horizontal with unit
         * length.
         */
        val r = Math.toRadians(yaw)
        return V3(-sin(r), 0.0, cos(r))
    }

    /** Player-right while facing [yaw]. */
    fun right(yaw: Double): V3 {
        // Equals forward(yaw + 90): yaw 0 gives (-1,0,0), so when facing +Z the right hand points
        // to -X. Move relies on this when it treats sideYaw + 90 as the side's heading.
        val r = Math.toRadians(yaw)
        return V3(-cos(r), 0.0, -sin(r))
    }

    /**
     * Inverse of forward for horizontal vectors, returning a value in (-180, 180]; for example
     * (0,0,1) gives 0 and (-1,0,0) gives 90. Any y component is ignored.
     */
    fun yawOf(v: V3): Double = Math.toDegrees(atan2(-v.x, v.z))

    /**
     * Negated so that aiming upward yields a negative pitch; for example (1,1,0) gives -45.
     */
    fun pitchOf(v: V3): Double = -Math.toDegrees(atan2(v.y, v.horizontalLength()))

    fun lookAt(pos: V3, target: V3): Pose {
        val aim = target - pos
        return Pose(pos, yawOf(aim), pitchOf(aim))
    }

    fun wrapDegrees(degrees: Double): Double {
        // Kotlin's % keeps the dividend's sign, so r lies in (-360, 360) before being folded into
        // (-180, 180]; for example 270 becomes -90 and -540 becomes 180.
        var r = degrees % 360.0
        if (r <= -180.0) r += 360.0
        if (r > 180.0) r -= 360.0
        return r
    }

    private fun lerp(a: Double, b: Double, t: Double) = a + (b - a) * t

    fun clamp01(t: Double): Double {
        // coerceIn passes NaN through, so NaN is mapped to 0 here to keep the easings and lerps
        // finite.
        if (t.isNaN()) return 0.0
        return t.coerceIn(0.0, 1.0)
    }

    /**
     * Maps 0, 0.5 and 1 to 0, 0.5 and 1, moving slowly at both ends.
     */
    fun easeInOutSine(t: Double): Double = -(cos(Math.PI * clamp01(t)) - 1.0) / 2.0

    fun easeInOutCubic(t: Double): Double {
        val x = clamp01(t)
        // Two cubic halves meet at 0.5; for example 0.25 gives 0.0625 and 0.75 gives 0.9375.
        return if (x < 0.5) 4.0 * x * x * x else 1.0 - (-2.0 * x + 2.0).pow(3.0) / 2.0
    }

    /** Intro camera pose after [ticks] of a [moveTicks] move, looking back at the trainer's eye. */
    fun introPose(eye: V3, yaw: Double, ticks: Double, moveTicks: Double): Pose {
        // A non-positive moveTicks jumps straight to the end pose instead of dividing by zero, and
        // ticks beyond moveTicks are clamped by the easing.
        val w = easeInOutSine(if (moveTicks <= 0) 1.0 else ticks / moveTicks)
        val pos = eye + forward(yaw) * lerp(INTRO_START_DISTANCE, INTRO_END_DISTANCE, w) +
            V3.UP * lerp(INTRO_START_RISE, INTRO_END_RISE, w) +
            right(yaw) * lerp(0.0, INTRO_END_SIDE, w)
        return lookAt(pos, V3(eye.x, eye.y - INTRO_LOOK_DROP, eye.z))
    }

    fun vantageDistance(bossHeight: Double?): Double {
        // Null, NaN, infinite or non-positive heights fall back to 20. Otherwise height 2 gives 8,
        // raised to 16; height 5 gives 20; height 10 gives 40, lowered to 28.
        if (bossHeight == null || !bossHeight.isFinite() || bossHeight <= 0.0) return VANTAGE_DEFAULT_DISTANCE
        return (bossHeight * VANTAGE_HEIGHT_FACTOR).coerceIn(VANTAGE_MIN_DISTANCE, VANTAGE_MAX_DISTANCE)
    }

    /**
     * The yaw to face the boss FROM the trainer's eye: the horizontal heading
     * between them, or [fallbackYaw] when the boss sits directly above or below.
     */
    fun approachYaw(eye: V3, boss: V3, fallbackYaw: Double): Double {
        val d = boss - eye
        // The 0.001 threshold avoids taking a heading from a near-zero horizontal offset, whose
        // direction would be arbitrary.
        return if (d.horizontalLength() > 0.001) yawOf(V3(d.x, 0.0, d.z)) else fallbackYaw
    }

    /**
     * The vantage: pulled back along the approach heading, risen above the
     * boss, and offset to the trainer's right side.
     */
    fun vantage(boss: V3, approachYaw: Double, distance: Double): V3 =
        boss - forward(approachYaw) * distance + V3.UP * VANTAGE_RISE + right(approachYaw) * VANTAGE_SIDE

    /** Camera move from [from] to [cam], turning to face [target]. */
    fun shotMove(from: Pose, cam: V3, target: V3): Move {
        val travel = cam - from.pos
        val distance = travel.length()
        // Side direction follows the horizontal travel heading; vertical moves
        // fall back to the starting yaw.
        val sideYaw = if (travel.horizontalLength() > 0.001) yawOf(V3(travel.x, 0.0, travel.z)) else from.yaw
        // preferRightSide is false, so shot moves always take the shortest turn. For example, a
        // 10-block move gives a swing of 1.5, a rise of 0.8 and an arrival offset of 1.0; the caps
        // take over from about 16.7, 18.75 and 15 blocks respectively.
        return Move(
            from, target, sideYaw, preferRightSide = false,
            sideSwing = minOf(PATH_SIDE_SWING, distance * SHOT_SWING_PER_BLOCK),
            rise = minOf(PATH_RISE, distance * SHOT_RISE_PER_BLOCK),
            arrivalSide = minOf(PATH_ARRIVAL_SIDE, distance * SHOT_ARRIVAL_PER_BLOCK),
        )
    }

    /**
     * Pulls [to] back toward [from] so it stops [margin] blocks short of an
     * obstruction at [hitDistance] along the ray (null when the ray is clear),
     * but never closer to [from] than [minDistance] (or the full distance, if
     * that is shorter).
     */
    fun pullIn(from: V3, to: V3, hitDistance: Double?, minDistance: Double, margin: Double): V3 {
        if (hitDistance == null) return to
        val distance = from.distanceTo(to)
        // Guards the division below when the two points coincide.
        if (distance <= 0.0001) return to
        val allowed = (hitDistance - margin).coerceAtLeast(minOf(minDistance, distance))
        return if (allowed < distance) from.lerp(to, allowed / distance) else to
    }

    fun blend(from: Pose, to: Pose, w: Double): Pose {
        val t = clamp01(w)
        // Yaw goes the shortest way round: from 170 to -170 the difference wraps to 20, so halfway
        // gives 180 rather than 0. Pitch is interpolated directly.
        return Pose(
            from.pos.lerp(to.pos, t),
            from.yaw + wrapDegrees(to.yaw - from.yaw) * t,
            from.pitch + (to.pitch - from.pitch) * t,
        )
    }

    fun bezier(p0: V3, p1: V3, p2: V3, p3: V3, t: Double): V3 {
        val u = 1.0 - t
        // t of 0 returns p0 and t of 1 returns p3, while p1 and p2 only shape the curve in
        // between.
        return p0 * (u * u * u) + p1 * (3.0 * u * u * t) + p2 * (3.0 * u * t * t) + p3 * (t * t * t)
    }

    /**
     * A camera move from [from] to a vantage along a cubic bezier that swings
     * out to the side of [sideYaw] and arcs up, while turning to face the
     * boss. With [preferRightSide], turns over BIG_TURN_DEGREES go whichever
     * way sweeps past that side.
     */
    class Move(
        val from: Pose,
        boss: V3,
        sideYaw: Double,
        preferRightSide: Boolean,
        private val sideSwing: Double = PATH_SIDE_SWING,
        private val rise: Double = PATH_RISE,
        private val arrivalSide: Double = PATH_ARRIVAL_SIDE,
    ) {
        /**
         * Computed once, so the swing and arrival offsets keep one direction for the whole move
         * even as the camera turns.
         */
        private val side = right(sideYaw)
        /**
         * Signed yaw change from from.yaw toward the boss; its magnitude can exceed 180 when the
         * long way round is chosen.
         */
        val plannedTurn: Double

        init {
            // Shortest signed turn from the start yaw to the boss, as seen from the start
            // position.
            val wrapDegrees = wrapDegrees(yawOf(boss - from.pos) - from.yaw)
            plannedTurn = if (preferRightSide && abs(wrapDegrees) > BIG_TURN_DEGREES) {
                // The same heading reached the other way round: 150 becomes -210, and -150 becomes
                // 210.
                val throughBack = wrapDegrees - 360.0 * Math.signum(wrapDegrees)
                // sideYaw + 90 faces the path's side; take whichever turn
                // direction sweeps past it.
                val towardRight = wrapDegrees(sideYaw + 90.0 - from.yaw)
                // Example: with from.yaw 0, a shortest turn of 150 and sideYaw 180, towardRight is
                // -90. The 150 turn misses it but the -210 turn passes it, so the long way is
                // planned. With sideYaw 0, towardRight is 90 and the short turn already sweeps it.
                when {
                    sweeps(wrapDegrees, towardRight) -> wrapDegrees
                    sweeps(throughBack, towardRight) -> throughBack
                    else -> wrapDegrees
                }
            } else {
                wrapDegrees
            }
        }

        /**
         * True when target, relative to the start yaw, lies in the arc that turn sweeps. target
         * ±360 is also tested so arcs past ±180 count; for example a turn of -210 sweeps both -90
         * and 150.
         */
        private fun sweeps(turn: Double, target: Double): Boolean =
            if (turn >= 0) target in 0.0..turn || target + 360.0 in 0.0..turn
            else target in turn..0.0 || target - 360.0 in turn..0.0

        /**
         * boss and vantage are read on every call, so they may move, but the turn direction stays
         * as planned at construction.
         */
        fun pose(progress: Double, boss: V3, vantage: V3): Pose {
            val u = clamp01(progress)
            // The control points make the camera leave toward side while rising and arrive from
            // the side of the vantage, ending exactly at vantage when progress is 1.
            val pos = bezier(
                from.pos,
                from.pos + side * sideSwing + V3.UP * rise,
                vantage + side * arrivalSide,
                vantage,
                easeInOutCubic(u),
            )
            // Rotation runs ahead of travel: at progress 0.35 the weight is 0.5, and from 0.7 on
            // it is 1.
            val turnWeight = easeInOutCubic(minOf(1.0, u / ROTATE_FRACTION))
            val aim = boss - pos
            // Wind the rotation along the planned turn so the settle never
            // finishes the spin by unwinding the wrong way.
            val turn = plannedTurn + wrapDegrees(yawOf(aim) - from.yaw - plannedTurn)
            // Example: with plannedTurn -210 and the aim now 150 from the start yaw, the
            // correction wraps 360 to 0, so the turn stays -210 instead of flipping to +150. Pitch
            // eases linearly without wrapping.
            return Pose(pos, from.yaw + turn * turnWeight, from.pitch + (pitchOf(aim) - from.pitch) * turnWeight)
        }
    }
}
