package com.dorsalio.deltaclient.gui.pinball

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * All the static geometry of the table lives here: the wall segments, bumper discs,
 * slingshot triangles, flipper pivots, and the spinner. The moving bits (flipper
 * angles, spinner rate) are mutable; everything else is fixed.
 *
 * Y is measured downward; X is across. Units are abstract "table pixels".
 */
class PinballTable {

    /** A straight wall. Two endpoints in table space. `id` non-null marks a drop-target
     * letter. */
    class Segment(
        val ax: Float, val ay: Float,
        val bx: Float, val by: Float,
        val restitution: Float = 0.55f,
        val friction: Float = 0.01f,
        val halfWidth: Float = WALL_HALF_WIDTH,
        val id: String? = null,
    )

    /** A pop bumper: a solid disc that kicks the ball on contact. */
    class Bumper(val id: Int, val cx: Float, val cy: Float, val r: Float, val kick: Float = BUMPER_KICK) {
        /** Timestamp of the last hit. */
        var lastHitMs: Long = 0L
    }

    /** A slingshot: three-segment triangle (the active face plus two guides).
     * verts: triangle vertex coords as [ax,ay, bx,by, cx,cy]. */
    class Slingshot(val id: Int, verts: FloatArray, faceFrom: Int, faceTo: Int) {
        /** The face followed by the two guide segments. */
        val segments: List<Segment>
        /** Which segment is the "kicking" face. */
        val face: Segment
        /** Last hit timestamp. */
        var lastHitMs: Long = 0L
        /** Slingshot won't re-fire until this time. */
        var cooldownUntilMs: Long = 0L

        init {
            // Exactly three x,y pairs are required, since seg() indexes verts[i*2] and
            // verts[i*2+1].
            if (verts.size != 6) throw IllegalArgumentException("slingshot wants 3 vertices")
            // All three sides share the slingshot material. The face itself is only distinguished
            // by reference, through `face`.
            fun seg(i: Int, j: Int) = Segment(verts[i*2], verts[i*2+1], verts[j*2], verts[j*2+1], restitution = 0.4f)
            face = seg(faceFrom, faceTo)
            // The vertex that is neither end of the face. This needs faceFrom != faceTo and both
            // in 0..2, or first() throws.
            val third = (0..2).first { it != faceFrom && it != faceTo }
            // The face is always element 0, followed by the two guides that close the triangle
            // through the third vertex.
            segments = listOf(face, seg(faceFrom, third), seg(third, faceTo))
        }
    }

    /** A trigger line between two points with an optional crossing direction
     * (dirX, dirY); (0, 0) means no direction is given. */
    class Sensor(val id: String, val ax: Float, val ay: Float, val bx: Float, val by: Float,
                  val dirX: Float = 0f, val dirY: Float = 0f)

    /** A flipper: a line segment that rotates around its pivot end. `angle` is the
     * current angle in radians (angle 0 → pointing +X). */
    class Flipper(
        val pivotX: Float, val pivotY: Float,
        val restAngle: Float,
        val raisedAngle: Float,
        val length: Float = FLIPPER_LENGTH,
        val capR: Float = FLIPPER_CAP_R,
    ) {
        /**
         * Starts at rest. angle is always measured around the pivot, so tipX and tipY follow it.
         */
        var angle: Float = restAngle
        /**
         * Kept beside angle so that the swing between two steps can be derived from the pair.
         */
        var prevAngle: Float = restAngle
        var pressed: Boolean = false
        /**
         * The tip is recomputed from angle on every read, so it always matches the current
         * rotation.
         */
        val tipX get() = pivotX + length * cos(angle)
        val tipY get() = pivotY + length * sin(angle)
    }

    /** Spinner: a line on the left side of the table with its rotation state. */
    class Spinner(val ax: Float, val ay: Float, val bx: Float, val by: Float) {
        /**
         * rate, phase and rotationAccum start at zero. They are the only parts of the spinner that
         * change.
         */
        var rate: Float = 0f

        var phase: Float = 0f

        /** Total accumulated rotation. */
        var rotationAccum: Float = 0f
    }

    /** A one-way gate: a segment plus its normal direction (nx, ny). */
    class Gate(val seg: Segment, val nx: Float, val ny: Float)

    /** Every collidable wall, including the drop targets. */
    val walls = ArrayList<Segment>()
    /** Target segments for the drop-target letters (segments with `id != null`). */
    val targets = ArrayList<Segment>()
    /**
     * Assigned once in init and fixed afterwards.
     */
    val bumpers: List<Bumper>
    val slingshots: List<Slingshot>

    val flipperLeft: Flipper
    val flipperRight: Flipper

    val spinner: Spinner

    /** Kept as an empty list so code that iterates gates stays valid. */
    val gates: List<Gate>

    /** The lane sensors: EVO eyes, orbit and strait tops, in- and outlanes. */
    val sensors: List<Sensor>

    /** Ramp sensor — a short line near the ramp entrance, crossed upward. */
    val rampSensor: Sensor

    /** Polyline for the ramp's arc. [RampPath.points] is a flat list of
     * table-space sample points; linear interpolation between consecutive
     * points yields the curve. The ball traverses it over [RampPath.durationMs]. */
    class RampPath(
        val points: FloatArray,
        /** Total time the ball takes to traverse the full chain. */
        val durationMs: Long,
        /** Velocity the ball is handed back with at the end of the path. */
        val exitVx: Float,
        val exitVy: Float,
    ) {
        /** Number of segments in the chain. */
        val segmentCount: Int get() = points.size / 2 - 1

        /** Evaluate the chain at parameter [t] in `[0, 1]`. Writes table-space
         * `(x, y)` into [out]. Linear interpolation between the points. */
        fun at(t: Float, out: FloatArray) {
            // Values of t outside [0, 1] are pinned to the path's ends instead of extrapolating.
            val clamped = t.coerceIn(0f, 1f)
            // Maps t onto the segment chain. With 19 points there are 18 segments, so t = 0.5
            // gives pos = 9.0, which is the start of segment 9.
            val pos = clamped * segmentCount
            // At t = 1, pos equals segmentCount, which would index past the last point. Clamping
            // to the final segment gives frac = 1 there, so the result is exactly the last point.
            val i = pos.toInt().coerceAtMost(segmentCount - 1)
            val frac = pos - i
            val ax = points[i * 2]; val ay = points[i * 2 + 1]
            val bx = points[(i + 1) * 2]; val by = points[(i + 1) * 2 + 1]
            out[0] = ax + (bx - ax) * frac
            out[1] = ay + (by - ay) * frac
        }
    }

    val rampPath: RampPath

    init {
        // ── Bumpers: triangular cluster in the upper playfield ──
        bumpers = listOf(
            Bumper(0, 58f,  86f, r = 8f),
            Bumper(1, 90f,  82f, r = 8f),
            Bumper(2, 74f, 108f, r = 8f),
        )

        // ── Slingshots: the two triangles above the flippers ──
        slingshots = listOf(
            Slingshot(0, floatArrayOf(
                34f,  204f,   // top — outer
                34f,  228f,   // bottom — outer
                48f,  230f,   // inner — pulled out into the lane
            ), faceFrom = 0, faceTo = 2),  // face: top → inner
            Slingshot(1, floatArrayOf(
                112f, 204f,   // top — outer
                112f, 228f,   // bottom — outer
                98f,  230f,   // inner
            ), faceFrom = 0, faceTo = 2),
        )

        // ── Flippers ──
        // Left flipper: rest angle pointing right-down, raised angle pointing right-up.
        flipperLeft = Flipper(
            pivotX = 42f, pivotY = 250f,
            restAngle = 0.55f,     // ~31° below horizontal, pointing right-down
            raisedAngle = -0.65f,  // ~-37°, pointing right-up
        )
        // Angles mirror the left flipper about the vertical. π−0.55 points left-down, and π+0.65
        // points left-up, because Y grows downward.
        flipperRight = Flipper(
            pivotX = 104f, pivotY = 250f,
            restAngle = (PI - 0.55f).toFloat(),    // mirror of left
            raisedAngle = (PI + 0.65f).toFloat(),
        )

        // The spinner is a horizontal line across the left lane, between the outer wall at x = 4
        // and the inner wall at x = 24.
        spinner = Spinner(ax = 4f, ay = 150f, bx = 24f, by = 150f)

        // No gates; the list stays empty.
        gates = emptyList()

        // A dirY of 1 on the lane sensors means only downward crossings count. Sensors with (0, 0)
        // fire in either direction.
        sensors = listOf(
            // EVO eyes across the three lanes of the upper channel.
            Sensor(id = SENSOR_EVO_0, ax = 53f, ay = 50f, bx = 66f, by = 50f),
            Sensor(id = SENSOR_EVO_1, ax = 68f, ay = 50f, bx = 81f, by = 50f),
            Sensor(id = SENSOR_EVO_2, ax = 83f, ay = 50f, bx = 96f, by = 50f),
            // Orbit eye near the top of the dome.
            Sensor(id = SENSOR_ORBIT_TOP, ax = 70f, ay = 14f, bx = 90f, by = 14f),
            // Strait eye at the top of the deflector slot (dirX=0, dirY=-1 = ball going up).
            Sensor(id = SENSOR_STRAIT_TOP, ax = 123f, ay = 68f,
                    bx = 135f, by = 68f, dirX = 0f, dirY = -1f),
            Sensor(id = SENSOR_INLANE_L, ax = 20f, ay = 220f, bx = 34f, by = 220f, dirY = 1f),
            Sensor(id = SENSOR_OUTLANE_L, ax = 7f, ay = 220f, bx = 20f, by = 220f, dirY = 1f),
            Sensor(id = SENSOR_INLANE_R, ax = 112f, ay = 220f, bx = 126f, by = 220f, dirY = 1f),
            Sensor(id = SENSOR_OUTLANE_R, ax = 126f, ay = 220f, bx = 140f, by = 220f, dirY = 1f),
        )
        // The sensor is slightly tilted, from (86,122) to (98,120), and counts only upward
        // crossings, which matches a ball heading into the ramp.
        rampSensor = Sensor(SENSOR_RAMP, ax = 86f, ay = 122f, bx = 98f, by = 120f, dirY = -1f)

        // Ramp arc: starts at the ramp entrance, climbs up the right side,
        // drops down and sweeps across the bottom, landing near x=27 on the left.
        rampPath = run {
            // Flat x,y pairs. The count must be even and at least 4 (two points), or at() indexes
            // out of range. These 18 points make 17 segments.
            val pts = floatArrayOf(
                // start: ramp entrance
                92f, 118f,
                // launch nose
                98f, 102f,
                // climb toward the upper right
                107f, 86f,
                119f, 72f,
                132f, 62f,
                141f, 58f,
                147f, 62f,
                // drop down the right side
                150f, 76f,
                150f, 100f,
                148f, 130f,
                143f, 160f,
                // sweep across the bottom toward the left
                134f, 184f,
                120f, 198f,
                100f, 206f,
                76f, 208f,
                52f, 206f,
                34f, 200f,   // bottom-left
                27f, 194f,   // landing near the left wall
            )
            // The ramp's 900 ms is spread evenly over the parameter t, not over arc length. Long
            // segments are therefore covered faster.
            RampPath(
                points = pts,
                durationMs = 900L,  // ~0.9s
                // Exit velocity: slightly left and downward.
                exitVx = -8f,
                exitVy = 55f,
            )
        }

        // ── Walls ──
        // Outer dome: an arc from 180° (left wall) over the top to 360° (right wall).
        walls.addAll(arc(cx = DOME_CX, cy = DOME_CY, r = DOME_R, fromDeg = 180f, toDeg = 360f))

        // Left wall down to the left flipper.
        walls.add(Segment(4f, 80f, 4f, 196f))
        walls.add(Segment(4f, 196f, 8f, 236f))
        // Ends at y = 247.5, short of the flipper pivot at y = 250, leaving room for the flipper's
        // cap.
        walls.add(Segment(8f, 236f, 40f, 247.5f))

        // Right side: outer wall at x=156, the lane floor, and the inner wall at x=144.5.
        walls.add(Segment(156f, 80f, 156f, 250f, halfWidth = 0.75f))
        // The lane floor closes the bottom of the right lane at y = 250. It is thin like the lane
        // walls.
        walls.add(Segment(144.5f, 250f, 156f, 250f, halfWidth = 0.75f))     // lane floor
        // This is the same x as LANE_LEFT_X and the same start as the lane floor at y = 250. The
        // wall stops at y = 94 so the lane opens toward the dome above.
        walls.add(Segment(144.5f, 94f, 144.5f, 250f, halfWidth = 0.75f))    // inner lane wall
        // Lower right guide down to the right flipper.
        walls.add(Segment(144.5f, 196f, 138f, 236f))
        // This mirrors the left guide: 138 → 106 is the reflection of 8 → 40 about x = 73.
        walls.add(Segment(138f, 236f, 106f, 247.5f))

        // ── Upper channel for the three EVO eyes ──
        // Four vertical walls from y=34 to y=56 forming three lanes.
        walls.add(Segment(52f, 34f, 52f, 56f))     // left wall
        // Lanes are 15 units between divider centers. Each EVO sensor spans 13 of those units,
        // inset 1 unit from each wall.
        walls.add(Segment(67f, 34f, 67f, 56f))     // left-mid divider
        walls.add(Segment(82f, 34f, 82f, 56f))     // right-mid divider
        walls.add(Segment(97f, 34f, 97f, 56f))     // right wall

        // ── Inner left lane wall ──
        walls.add(Segment(24f, 80f, 24f, 190f))

        // Inner arc along the upper left, inside the outer dome.
        walls.addAll(arc(cx = 80f, cy = 80f, r = 56f, fromDeg = 180f, toDeg = 235f))
        // Bridges from near the 235° end of the arc to the top of the EVO channel's left wall at
        // (52, 34).
        walls.add(Segment(48f, 34.1f, 52f, 34f))  // joins the arc's end to the EVO channel

        // Strait deflector: two parallel diagonal walls forming a slot
        // from the lower end up to the top-right.
        walls.add(Segment(113f, 122f, 123f, 64f))      // outer (left)
        walls.add(Segment(126f, 124f, 136f, 66f))      // inner (right)

        // Short walls around the ramp entrance.
        walls.add(Segment(107f, 150f, 113f, 124f))
        // The left and right entrance walls flank the ramp sensor's span from x = 86 to 98.
        walls.add(Segment(82f, 112f, 85f, 126f))       // entrance wall L
        walls.add(Segment(102f, 110f, 99f, 124f))      // entrance wall R
        // Shelf above the entrance
        walls.add(Segment(86f, 106f, 100f, 104f))

        // ── Drop targets: short angled flaps ──
        // Left side (C1, A).
        target("catch_c1", 30f, 140f, 37f, 146f)
        target("catch_a", 32f, 152f, 39f, 158f)
        // Right side (T, C2, H).
        target("catch_t", 118f, 138f, 111f, 144f)
        target("catch_c2", 120f, 150f, 113f, 156f)
        target("catch_h", 122f, 162f, 115f, 168f)

        // Inlane posts separating the in- and outlanes on each side.
        walls.add(Segment(20f, 198f, 20f, 226f))
        walls.add(Segment(126f, 198f, 126f, 226f))
    }

    /**
     * A drop target is both a wall and a target. It collides like any wall and is also listed in
     * targets. Its restitution of 0.7 is livelier than the 0.55 wall default.
     */
    private fun target(id: String, ax: Float, ay: Float, bx: Float, by: Float) {
        val seg = Segment(ax, ay, bx, by, restitution = 0.7f, id = id)
        walls.add(seg)
        targets.add(seg)
    }

    companion object {
        /** Table dimensions (in table pixels). */
        const val TABLE_W = 160f
        const val TABLE_H = 280f

        /**
         * BALL_START_X is 150.25, which centers the ball between the lane walls at 144.5 and 156.
         */
        const val BALL_R = 4.5f

        /** Outer dome — arc center + radius. */
        const val DOME_CX = 80f
        const val DOME_CY = 80f
        const val DOME_R = 76f

        /** Default wall material and thickness. */
        const val WALL_RESTITUTION = 0.55f
        const val WALL_FRICTION = 0.01f
        /**
         * Walls without an explicit halfWidth are 3 units thick. The right lane walls override
         * this with 0.75.
         */
        const val WALL_HALF_WIDTH = 1.5f

        /**
         * Speed imparted by a bumper hit. It is used as each Bumper's default kick.
         */
        const val BUMPER_KICK = 260f

        /** Slingshot kick, applied along the face normal. */
        const val SLING_KICK = 220f
        /** Slingshot only fires when the ball's velocity INTO the face is at
         * least this much. */
        const val SLING_THRESHOLD = 40f
        /** Cooldown after a slingshot fires. */
        const val SLING_COOLDOWN_MS = 80L

        /** Flipper geometry (table units). */
        const val FLIPPER_LENGTH = 26f
        const val FLIPPER_CAP_R = 3.5f   // radius of rounded tip

        /** Flipper swing speed (rad/s). */
        const val FLIPPER_OMEGA = 22f            // snappy actuation
        /**
         * The return speed is slower than the actuation speed of 22, so the flipper rises faster
         * than it falls.
         */
        const val FLIPPER_RETURN_OMEGA = 14f     // softer drop
        const val FLIPPER_RESTITUTION = 0.35f
        const val FLIPPER_FRICTION = 0.02f

        /**
         * Minimum ball speed for the ramp, in table units per second.
         */
        const val RAMP_MIN_SPEED = 220f

        /** Spawn point for a fresh ball. */
        const val BALL_START_X = 150.25f
        /**
         * Spawns just above the lane floor at y = 250. The gap of 6 exceeds BALL_R +
         * WALL_HALF_WIDTH (4.5 + 0.75).
         */
        const val BALL_START_Y = 244f

        /** X coordinate of the right inner lane wall. */
        const val LANE_LEFT_X = 144.5f

        /** Scoop capture disc: centre and radius. */
        const val SCOOP_X = 48f
        const val SCOOP_Y = 130f
        const val SCOOP_R = 7f

        /** Wildcard target centre and radius. */
        const val WILD_X = 74f
        const val WILD_Y = 150f
        const val WILD_R = 13f

        /** Drain line. */
        const val DRAIN_Y = 268f

        /** Lamp display centers for the three EVO lanes. */
        val LAMP_EVO: Array<Pair<Float, Float>> = arrayOf(
            59.5f to 44f,   // LEFT
            74.5f to 44f,   // MIDDLE
            89.5f to 44f,   // RIGHT
        )

        /** Orbit lamp position. */
        val LAMP_ORBIT = 14f to 175f
        /** Strait lamp position. */
        val LAMP_STRAIT = 119f to 136f
        /** Ramp lamp position. */
        val LAMP_RAMP = 92f to 132f
        /** Scoop lamp position. */
        val LAMP_SCOOP = 48f to 130f

        /** Drop-target ids. */
        const val TARGET_C1 = "catch_c1"
        const val TARGET_A = "catch_a"
        const val TARGET_T = "catch_t"
        const val TARGET_C2 = "catch_c2"
        const val TARGET_H = "catch_h"

        /** The five drop-target letters in CATCH word order. */
        val CATCH_TARGET_IDS = listOf(TARGET_C1, TARGET_A, TARGET_T, TARGET_C2, TARGET_H)

        /**
         * One lamp per drop target, in the same order as CATCH_TARGET_IDS.
         */
        val LAMP_CATCH: Array<Pair<Float, Float>> = arrayOf(
            28f to 136f,    // C1
            30f to 148f,    // A
            121f to 134f,   // T
            123f to 146f,   // C2
            125f to 158f,   // H
        )

        // ── Sensors ──
        /** Ids for the three EVO eyes. */
        const val SENSOR_EVO_0 = "evo0"
        const val SENSOR_EVO_1 = "evo1"
        const val SENSOR_EVO_2 = "evo2"
        /** Ramp sensor id. */
        const val SENSOR_RAMP = "ramp"
        // Orbit eye near the top of the dome.
        const val SENSOR_ORBIT_TOP = "orbit_top"
        // Strait eye at the top of the deflector slot.
        const val SENSOR_STRAIT_TOP = "strait_top"
        const val SENSOR_INLANE_L = "inlane_l"
        const val SENSOR_OUTLANE_L = "outlane_l"
        const val SENSOR_INLANE_R = "inlane_r"
        const val SENSOR_OUTLANE_R = "outlane_r"

        // ── Arc helper ──
        /** Returns wall segments approximating an arc (at least 3, about 8 per 90°). */
        fun arc(
            cx: Float, cy: Float, r: Float,
            fromDeg: Float, toDeg: Float,
        ): List<Segment> {
            val totalDeg = abs(toDeg - fromDeg)
            // Roughly 8 segments per 90°, with a floor of 3. For example, the 180° outer dome
            // gives 16 segments and the 55° inner arc gives round(4.89) = 5. A zero-length sweep
            // still yields 3 degenerate segments at the start point.
            val actualSteps = (totalDeg / 90f * 8).roundToInt().coerceAtLeast(3)
            val out = ArrayList<Segment>(actualSteps)
            var prevX = cx + r * cos(Math.toRadians(fromDeg.toDouble())).toFloat()
            var prevY = cy + r * sin(Math.toRadians(fromDeg.toDouble())).toFloat()
            for (i in 1..actualSteps) {
                // Interpolates from fromDeg toward toDeg, so a sweep with toDeg < fromDeg runs
                // backwards. The last step lands exactly on toDeg.
                val ang = fromDeg + (toDeg - fromDeg) * i / actualSteps
                val rad = Math.toRadians(ang.toDouble())
                val nx = cx + r * cos(rad).toFloat()
                val ny = cy + r * sin(rad).toFloat()
                // Each segment starts where the previous one ended, so the chain has no gaps. It
                // takes the default wall material and width.
                out.add(Segment(prevX, prevY, nx, ny))
                prevX = nx; prevY = ny
            }
            return out
        }
    }
}
