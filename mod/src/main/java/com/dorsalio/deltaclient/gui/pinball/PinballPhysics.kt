/*
 * Simulates a pinball table in fixed substeps, with one state per ball (STAGED, FREE, RAIL or
 * HELD). The input methods for flippers, plunger and nudge only change flags and velocities; the
 * changes take effect at the next call to step. Each step moves the flippers, spinner, tilt meter
 * and plunger charge first. It then advances each ball by its state, pushing FREE balls out of
 * walls, gates, slingshots, bumpers, flippers and the optional wild target. Last come ball-pair
 * contacts and removal of drained balls. Shared table objects are changed in place, and outcomes
 * queue as PinballEvent values that callers collect through drainEvents.
 */
package com.dorsalio.deltaclient.gui.pinball

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Pinball physics: symplectic Euler with POSITION-LEVEL contact resolution —
 * each contact adds its normal restitution impulse to velocity and pushes the
 * ball out along the normal.
 */
class PinballPhysics(
    val table: PinballTable,
    seed: Long = Random.nextLong(),
) {

    /**
     * step skips STAGED and HELD balls entirely. RAIL balls are placed along rampPath by elapsed
     * time, and only FREE balls are integrated and collided.
     */
    enum class BallState { STAGED, FREE, HELD, RAIL }

    /**
     * Position and velocity use table units with y growing downward, since GRAVITY adds to vy. The
     * id comes from nextBallId and keys sensor sets and events.
     */
    class Ball(val id: Int, var x: Float, var y: Float) {
        var vx = 0f
        var vy = 0f
        /**
         * Overwritten at the start of every step with the position before that step moves the
         * ball.
         */
        var prevX = x   // previous-substep position
        var prevY = y
        var state = BallState.STAGED
        /**
         * Start time of the current rail ride; stepRail derives progress from it, and shiftClock
         * moves it with the clock.
         */
        var railStartMs = 0L
        /**
         * Accumulates dt while speed stays under 8. It resets when the ball moves faster or when
         * the watchdog kicks it.
         */
        var stillS = 0f // seconds pinned near-zero speed (stuck watchdog)
    }

    /**
     * Drives bumper jitter and the watchdog kick, so the same seed and inputs reproduce the same
     * sequence.
     */
    private val random = Random(seed)
    private val events = ArrayList<PinballEvent>()
    val balls = ArrayList<Ball>()
    private var nextBallId = 0

    var plungerCharge = 0f
        private set
    private var plungerHeld = false
    /**
     * Rises by TILT_PER_NUDGE per nudge and decays by TILT_DECAY per second in step. Three nudges
     * in one instant give 3 > 2.5, which tilts. Two nudges a second apart reach only 1 − 0.35 + 1
     * = 1.65.
     */
    var tiltMeter = 0f
        private set
    var tilted = false
        private set

    /** Active Wild Target [x, y, r], or null when none is open. */
    var wildTarget: FloatArray? = null

    /**
     * Maps a sensor id to the ball ids currently touching it, so SensorCrossed fires once per
     * entry instead of on every substep of contact.
     */
    private val sensorInside = HashMap<String, MutableSet<Int>>()
    /**
     * Ball ids currently over the spinner, so only the first substep of contact feeds the spinner
     * rate.
     */
    private val spinnerInside = HashSet<Int>()

    /**
     * Returns a snapshot and clears the queue, so each event is delivered once. When nothing is
     * queued it returns a shared empty list instead of copying.
     */
    fun drainEvents(): List<PinballEvent> {
        if (events.isEmpty()) return emptyList()
        val copy = ArrayList(events)
        events.clear()
        return copy
    }

    /** Return the staged ball, spawning one in the plunger lane if needed. */
    fun stageBall(): Ball {
        // At most one ball is staged at a time, so an existing staged ball is returned as is.
        balls.firstOrNull { it.state == BallState.STAGED }?.let { return it }
        // Spawn point in the plunger lane; stepFree uses the same coordinates when it re-stages a
        // caught ball.
        return Ball(nextBallId++, 150.25f, 244f).also { balls.add(it) }
    }

    /** Spawn a free ball at the given position and velocity. */
    fun spawnBall(x: Float, y: Float, vx: Float, vy: Float): Ball = Ball(nextBallId++, x, y).also {
        it.vx = vx; it.vy = vy
        it.state = BallState.FREE
        balls.add(it)
    }

    /**
     * Ignores plunger charge and fires straight up at 700, equal to MAX_LAUNCH. The event reports
     * a charge of 1 with the extra flag set.
     */
    fun autoLaunch() {
        val ball = stageBall()
        ball.state = BallState.FREE
        ball.vy = -700f
        events.add(PinballEvent.BallLaunched(1f, true))
    }

    /** Release a locally-held scoop ball with a popper launch. */
    fun ejectHeld(ballId: Int, vx: Float, vy: Float) {
        // No-op unless the id names a ball currently HELD. The ball is placed 7 units above the
        // scoop centre, exactly on checkScoop's capture radius. Because that test is strict, the
        // ball is not captured again there, only if its launch carries it back inside.
        val ball = balls.firstOrNull { it.id == ballId && it.state == BallState.HELD } ?: return
        ball.x = 48f
        ball.y = 123f
        ball.vx = vx
        ball.vy = vy
        ball.state = BallState.FREE
    }

    /** Remove a held scoop ball. */
    fun consumeHeld(ballId: Int) {
        // Balls in any other state keep their place even when the id matches.
        balls.removeAll { it.id == ballId && it.state == BallState.HELD }
    }

    /** Remove every ball from the table. */
    fun removeAllBalls() {
        balls.clear()
    }

    /**
     * While tilted, presses are ignored but releases still apply. FlipperFlipped fires only on the
     * press edge, so a repeated press signal adds no event.
     */
    fun setFlipper(left: Boolean, pressed: Boolean) {
        val flipper = if (left) table.flipperLeft else table.flipperRight
        if (tilted && pressed) return
        if (pressed && !flipper.pressed) events.add(PinballEvent.FlipperFlipped(left))
        flipper.pressed = pressed
    }

    /** Drop the plunger charge without launching. */
    fun cancelPlunger() {
        plungerHeld = false
        plungerCharge = 0f
    }

    fun setPlungerHeld(held: Boolean) {
        // Acts only on the held-to-released edge. With charge 0.5, vy = −(460 + 0.5 × 240) = −580.
        // Charges of 0.05 or less, or a lane with no staged ball, just discard the charge.
        if (plungerHeld && !held) {
            // Release: a launch only happens if a staged ball is in the lane.
            val staged = balls.firstOrNull { it.state == BallState.STAGED }
            if (staged != null && plungerCharge > 0.05f) {
                staged.state = BallState.FREE
                staged.vy = -(MIN_LAUNCH + plungerCharge * (MAX_LAUNCH - MIN_LAUNCH))
                events.add(PinballEvent.BallLaunched(plungerCharge))
            }
            plungerCharge = 0f
        }
        plungerHeld = held
    }

    /**
     * dir scales the sideways kick; dir 0 gives a straight-up kick with no sideways part. The tilt
     * meter and event update even when no ball is FREE.
     */
    fun nudge(dir: Int) {
        if (tilted) return
        for (ball in balls) {
            if (ball.state == BallState.FREE) {
                ball.vx += dir * NUDGE_VX
                ball.vy += if (dir == 0) NUDGE_UP_VY else NUDGE_VY
            }
        }
        tiltMeter += TILT_PER_NUDGE
        events.add(PinballEvent.NudgeUsed(dir))
        // Tilting drops both flippers, and setFlipper then refuses presses until clearTilt runs.
        if (tiltMeter > TILT_LIMIT && !tilted) {
            tilted = true
            table.flipperLeft.pressed = false
            table.flipperRight.pressed = false
            events.add(PinballEvent.Tilted)
        }
    }

    fun clearTilt() { tilted = false; tiltMeter = 0f }

    /** Shift stored timestamps by deltaMs so rail and cooldown timing survive a clock jump. */
    fun shiftClock(deltaMs: Long) {
        for (ball in balls) {
            // Only rail balls carry a timestamp, so balls in other states need no shift.
            if (ball.state == BallState.RAIL) ball.railStartMs += deltaMs
        }
        for (sling in table.slingshots) {
            sling.cooldownUntilMs += deltaMs
            sling.lastHitMs += deltaMs
        }
        for (bumper in table.bumpers) bumper.lastHitMs += deltaMs
    }

    /**
     * Flippers move first so collideFlipper reads this step's angle change. dt must be nonzero,
     * because collideFlipper divides by it.
     */
    fun step(dt: Float, nowMs: Long) {
        updateFlipper(table.flipperLeft, dt)
        updateFlipper(table.flipperRight, dt)
        updateSpinner(dt)
        tiltMeter = (tiltMeter - TILT_DECAY * dt).coerceAtLeast(0f)

        if (plungerHeld && balls.any { it.state == BallState.STAGED }) {
            // Full charge takes CHARGE_FULL_MS. At dt 0.004 each step adds about 0.00444, so about
            // 225 steps. Charge builds only while a ball is staged.
            plungerCharge = (plungerCharge + dt * 1000f / CHARGE_FULL_MS).coerceAtMost(1f)
        }

        // The per-ball steps change state and fields but never add or remove list entries, so an
        // indexed loop over the list is enough here.
        for (i in 0 until balls.size) {
            val ball = balls[i]
            ball.prevX = ball.x; ball.prevY = ball.y
            when (ball.state) {
                BallState.STAGED, BallState.HELD -> {}
                BallState.RAIL -> stepRail(ball, nowMs)
                BallState.FREE -> stepFree(ball, dt, nowMs)
            }
        }

        // Runs after every ball has moved, so pairs are tested at their final substep positions.
        collideBallPairs()

        val iter = balls.iterator()
        while (iter.hasNext()) {
            val ball = iter.next()
            // Only FREE balls drain; the iterator lets removal happen during the loop.
            if (ball.state == BallState.FREE && ball.y > 268f) {
                iter.remove()
                events.add(PinballEvent.BallDrained(ball.id))
            }
        }
    }

    /**
     * Velocity is updated before position, giving symplectic Euler. At dt 0.004 the damping factor
     * is 1 − 0.15 × 0.004 = 0.9994 per step.
     */
    private fun stepFree(ball: Ball, dt: Float, nowMs: Long) {
        ball.vy += GRAVITY * dt
        val damp = 1f - LINEAR_DAMPING * dt
        ball.vx *= damp
        ball.vy *= damp
        clampSpeed(ball)
        ball.x += ball.vx * dt
        ball.y += ball.vy * dt

        // A few settle passes — each bounce's push-out can dirty adjacent contacts.
        var pass = 0
        // Runs at most SOLVER_PASSES times and stops early after a pass that resolves nothing.
        while (pass++ < SOLVER_PASSES && resolveContacts(ball, dt, nowMs)) {}
        // Sensor, spinner, ramp and scoop tests use the settled position. Ramp and scoop may
        // switch the ball out of FREE.
        checkSensors(ball)
        checkSpinner(ball)
        checkRamp(ball, nowMs)
        checkScoop(ball)

        // Plunger-lane catch: a slow ball back in the lane is re-staged if none is staged.
        if (ball.x > 144.5f && ball.y > 243f &&
            ball.vx * ball.vx + ball.vy * ball.vy < 50f * 50f &&
            balls.none { it.state == BallState.STAGED }
        ) {
            ball.state = BallState.STAGED; ball.x = 150.25f; ball.y = 244f
            ball.vx = 0f; ball.vy = 0f; ball.stillS = 0f
            return
        }

        // Stuck watchdog: a ball near-still for STUCK_SECONDS above the cradle
        // zone (or anywhere while tilted) is kicked up and toward the centre.
        if (ball.vx * ball.vx + ball.vy * ball.vy < 8f * 8f) {
            ball.stillS += dt
            if (ball.stillS > STUCK_SECONDS && (ball.y < CRADLE_ZONE_Y || tilted)) {
                ball.stillS = 0f
                ball.vx += (if (ball.x < 73f) 1f else -1f) *
                    (RESTAGE_SPEED + random.nextFloat() * 40f)
                ball.vy -= 90f
            }
        } else {
            ball.stillS = 0f
        }
    }

    private fun stepRail(ball: Ball, nowMs: Long) {
        // t is the fraction of durationMs elapsed; 500 ms into a 1000 ms ramp gives 0.5. At t ≥ 1
        // the ball leaves with the path's exit velocity.
        val t = (nowMs - ball.railStartMs).toFloat() / table.rampPath.durationMs
        val pos = FloatArray(2)
        table.rampPath.at(t, pos)
        ball.x = pos[0]; ball.y = pos[1]
        if (t >= 1f) {
            ball.state = BallState.FREE
            ball.vx = table.rampPath.exitVx
            ball.vy = table.rampPath.exitVy
            events.add(PinballEvent.RampMade(ball.id))
        }
    }

    private fun clampSpeed(ball: Ball) {
        // Scales both components by the same factor, keeping direction. A speed of 1200 is
        // multiplied by 0.75.
        val speed = sqrt(ball.vx * ball.vx + ball.vy * ball.vy)
        if (speed > MAX_SPEED) {
            val f = MAX_SPEED / speed
            ball.vx *= f
            ball.vy *= f
        }
    }

    /** Run every contact once; returns true if anything was resolved. */
    private fun resolveContacts(ball: Ball, dt: Float, nowMs: Long): Boolean {
        var any = false
        // Contacts run in a fixed order, and each later test sees positions already pushed by
        // earlier ones.
        for (wall in table.walls) if (collideSegment(ball, wall, 0f, 0f, nowMs)) any = true
        // One-way gates only block balls moving against their normal.
        for (gate in table.gates) {
            // The velocity test runs first, so a ball moving with the gate normal passes through
            // without any push-out.
            if (ball.vx * gate.nx + ball.vy * gate.ny < 0f &&
                collideSegment(ball, gate.seg, 0f, 0f, nowMs)
            ) any = true
        }
        for (sling in table.slingshots) if (collideSling(ball, sling, nowMs)) any = true
        for (bumper in table.bumpers) if (collideBumper(ball, bumper, nowMs)) any = true
        if (collideFlipper(ball, table.flipperLeft, dt)) any = true
        if (collideFlipper(ball, table.flipperRight, dt)) any = true
        wildTarget?.let { if (collideWild(ball, it)) any = true }
        return any
    }

    /** Core contact: push out along normal, velocity reflect, tangential friction. */
    private fun collideSegment(
        ball: Ball,
        seg: PinballTable.Segment,
        surfVx: Float,
        surfVy: Float,
        nowMs: Long,
        radius: Float = 4.5f + seg.halfWidth,
        restitution: Float = seg.restitution,
        friction: Float = seg.friction,
    ): Boolean {
        val abx = seg.bx - seg.ax
        val aby = seg.by - seg.ay
        val lenSq = abx * abx + aby * aby
        // Projects the ball centre onto the segment, and t is clamped so the ends act as round
        // caps. A zero-length segment collapses to its point a.
        val t = if (lenSq <= 1e-6f) 0f
        else (((ball.x - seg.ax) * abx + (ball.y - seg.ay) * aby) / lenSq).coerceIn(0f, 1f)
        val qx = seg.ax + abx * t
        val qy = seg.ay + aby * t
        var nx = ball.x - qx
        var ny = ball.y - qy
        val distSq = nx * nx + ny * ny
        // The default radius is ball radius 4.5 plus the segment's half width.
        if (distSq >= radius * radius) return false

        val dist = sqrt(distSq)
        // When the centre lies on the segment line, the left perpendicular (−aby, abx) serves as
        // the push direction.
        if (dist < 1e-4f) {
            val len = sqrt(lenSq).coerceAtLeast(1e-4f)
            nx = -aby / len; ny = abx / len
        } else {
            nx /= dist; ny /= dist
        }
        // Hard position-level push-out: the ball never embeds.
        ball.x += nx * (radius - dist)
        ball.y += ny * (radius - dist)

        // Velocity is taken relative to the surface, which is zero for fixed geometry and the
        // flipper's face velocity for flippers.
        val relVx = ball.vx - surfVx
        val relVy = ball.vy - surfVy
        val vN = relVx * nx + relVy * ny
        if (vN >= 0f) return true // already separating; contact consumed positionally

        // Impacts slower than BOUNCE_MIN lose their whole normal component so resting balls
        // settle. At vN −20 the normal part becomes 0; at vN −100 with restitution 0.5 the ball
        // leaves at 50.
        val e = if (-vN < BOUNCE_MIN) 0f else restitution
        val relNx = vN * nx; val relNy = vN * ny
        val relTx = relVx - relNx; val relTy = relVy - relNy
        // The tangential part is scaled by 1 − friction and the normal part reversed by e; the
        // surface velocity is then added back.
        ball.vx = relTx * (1f - friction) - relNx * e + surfVx
        ball.vy = relTy * (1f - friction) - relNy * e + surfVy

        // A segment with an id reports hits faster than 50. Plain segments report thunks only when
        // the surface velocity is zero.
        if (seg.id != null && -vN > 50f) {
            events.add(PinballEvent.TargetHit(seg.id, qx, qy))
        } else if (seg.id == null && -vN > WALL_THUNK_SPEED &&
            surfVx == 0f && surfVy == 0f
        ) {
            events.add(PinballEvent.WallThunk(-vN))
        }
        return true
    }

    private fun collideSling(ball: Ball, sling: PinballTable.Slingshot, nowMs: Long): Boolean {
        var any = false
        for (seg in sling.segments) {
            // Decided before the collision, so the kick uses the pre-contact velocity and respects
            // the 80 ms cooldown.
            val approachingFace = (seg === sling.face) && nowMs >= sling.cooldownUntilMs
            val beforeVX = ball.vx; val beforeVY = ball.vy
            if (collideSegment(ball, seg, 0f, 0f, nowMs)) {
                any = true
                if (approachingFace) {
                    val abx = seg.bx - seg.ax; val aby = seg.by - seg.ay
                    val len = sqrt(abx * abx + aby * aby)
                    var nx = -aby / len; var ny = abx / len
                    val midx = (seg.ax + seg.bx) / 2f; val midy = (seg.ay + seg.by) / 2f
                    // Flips the face normal toward the ball's side of the segment, so the kick
                    // always pushes away from the sling.
                    if (nx * (ball.x - midx) + ny * (ball.y - midy) < 0f) { nx = -nx; ny = -ny }
                    val impact = -(beforeVX * nx + beforeVY * ny)
                    // Keeps 30% of the bounced velocity and adds 220 along the normal, then clamps
                    // the speed.
                    if (impact > 40f) {
                        ball.vx = ball.vx * 0.3f + nx * 220f
                        ball.vy = ball.vy * 0.3f + ny * 220f
                        clampSpeed(ball)
                        sling.lastHitMs = nowMs
                        sling.cooldownUntilMs = nowMs + 80
                        events.add(PinballEvent.SlingshotHit(sling.id, ball.x, ball.y))
                    }
                }
            }
        }
        return any
    }

    /**
     * Always kicks on overlap, whatever the approach direction. The kick is max(0.6 × approach
     * speed, bumper.kick): an approach at 300 gives 180 unless bumper.kick is higher. The
     * tangential part is halved.
     */
    private fun collideBumper(ball: Ball, bumper: PinballTable.Bumper, nowMs: Long): Boolean {
        val dx = ball.x - bumper.cx; val dy = ball.y - bumper.cy
        val radius = 4.5f + bumper.r
        val distSq = dx * dx + dy * dy
        if (distSq >= radius * radius) return false
        val dist = sqrt(distSq).coerceAtLeast(1e-4f)
        val nx = dx / dist; val ny = dy / dist
        ball.x += nx * (radius - dist)
        ball.y += ny * (radius - dist)

        // Small random angle jitter (±0.02 rad) on the kick direction.
        val jitter = (random.nextFloat() - 0.5f) * 0.04f
        val cosJ = cos(jitter); val sinJ = sin(jitter)
        val kx = nx * cosJ - ny * sinJ
        val ky = nx * sinJ + ny * cosJ
        val vN = ball.vx * nx + ball.vy * ny
        val tangentX = ball.vx - vN * nx; val tangentY = ball.vy - vN * ny
        val kick = max(-vN * 0.6f, bumper.kick)
        ball.vx = tangentX * 0.5f + kx * kick
        ball.vy = tangentY * 0.5f + ky * kick
        clampSpeed(ball)
        bumper.lastHitMs = nowMs
        events.add(PinballEvent.BumperHit(bumper.id, ball.x, ball.y))
        return true
    }

    /**
     * The flipper is a capsule from pivot to tip with radius capR. It returns true on any overlap.
     */
    private fun collideFlipper(ball: Ball, flipper: PinballTable.Flipper, dt: Float): Boolean {
        val tipX = flipper.tipX; val tipY = flipper.tipY
        val abx = tipX - flipper.pivotX; val aby = tipY - flipper.pivotY
        val lenSq = abx * abx + aby * aby
        val t = (((ball.x - flipper.pivotX) * abx + (ball.y - flipper.pivotY) * aby) / lenSq)
            .coerceIn(0f, 1f)
        val qx = flipper.pivotX + abx * t; val qy = flipper.pivotY + aby * t
        val dx = ball.x - qx; val dy = ball.y - qy
        val radius = 4.5f + flipper.capR
        if (dx * dx + dy * dy >= radius * radius) return false

        // Moving face: surface velocity v = ω × r.
        val omega = (flipper.angle - flipper.prevAngle) / dt
        val rx = qx - flipper.pivotX; val ry = qy - flipper.pivotY
        val surfVx = -omega * ry; val surfVy = omega * rx
        val seg = PinballTable.Segment(
            flipper.pivotX, flipper.pivotY, tipX, tipY,
            0.35f, 0.02f, flipper.capR,
        )
        collideSegment(ball, seg, surfVx, surfVy, 0)
        clampSpeed(ball)
        return true
    }

    /**
     * wild holds x, y and radius. It reflects only an approaching ball, with WILD_RESTITUTION and
     * no friction. WildHit fires on every overlap.
     */
    private fun collideWild(ball: Ball, wild: FloatArray): Boolean {
        val dx = ball.x - wild[0]; val dy = ball.y - wild[1]
        val radius = 4.5f + wild[2]
        val distSq = dx * dx + dy * dy
        if (distSq >= radius * radius) return false
        val dist = sqrt(distSq).coerceAtLeast(1e-4f)
        val nx = dx / dist; val ny = dy / dist
        ball.x += nx * (radius - dist)
        ball.y += ny * (radius - dist)
        val vN = ball.vx * nx + ball.vy * ny
        if (vN < 0f) {
            ball.vx -= (1f + WILD_RESTITUTION) * vN * nx
            ball.vy -= (1f + WILD_RESTITUTION) * vN * ny
        }
        events.add(PinballEvent.WildHit(ball.id, ball.x, ball.y))
        return true
    }

    /** Ball-ball contact: separate evenly, equal impulse along the line. */
    private fun collideBallPairs() {
        val size = balls.size
        for (i in 0 until size) {
            val a = balls[i]
            if (a.state != BallState.FREE) continue
            for (j in i + 1 until balls.size) {
                val b = balls[j]
                if (b.state != BallState.FREE) continue
                val dx = b.x - a.x; val dy = b.y - a.y
                val minDist = 4.5f * 2f
                val distSq = dx * dx + dy * dy
                if (distSq >= minDist * minDist) continue
                val dist = sqrt(distSq).coerceAtLeast(1e-4f)
                val nx = dx / dist; val ny = dy / dist
                val overlap = (minDist - dist) / 2f
                a.x -= nx * overlap; a.y -= ny * overlap
                b.x += nx * overlap; b.y += ny * overlap
                val vN = (b.vx - a.vx) * nx + (b.vy - a.vy) * ny
                if (vN < 0f) {
                    val impulse = -(1f + BALL_RESTITUTION) * vN / 2f
                    a.vx -= impulse * nx; a.vy -= impulse * ny
                    b.vx += impulse * nx; b.vy += impulse * ny
                }
            }
        }
    }

    /**
     * Contact means the ball centre lies within 4.5 of the sensor line. A zero dir accepts any
     * direction; otherwise the velocity must point along dir. Entry is recorded either way, so one
     * pass produces at most one event.
     */
    private fun checkSensors(ball: Ball) {
        for (sensor in table.sensors) {
            val inside = sensorInside.getOrPut(sensor.id) { HashSet() }
            val touching = distToSegmentSq(
                ball.x, ball.y, sensor.ax, sensor.ay, sensor.bx, sensor.by,
            ) < 4.5f * 4.5f
            if (touching && !inside.contains(ball.id)) {
                inside.add(ball.id)
                val dirOk = (sensor.dirX == 0f && sensor.dirY == 0f) ||
                    (ball.vx * sensor.dirX + ball.vy * sensor.dirY > 0f)
                if (dirOk) events.add(PinballEvent.SensorCrossed(sensor.id, ball.id))
            } else if (!touching) {
                inside.remove(ball.id)
            }
        }
    }

    /**
     * Raises the rate to at least speed × 0.025, so a ball at 400 gives 10 turns per second. A
     * slower ball never lowers a higher rate.
     */
    private fun checkSpinner(ball: Ball) {
        val s = table.spinner
        val touching = distToSegmentSq(ball.x, ball.y, s.ax, s.ay, s.bx, s.by) <
            4.5f * 4.5f
        if (touching && !spinnerInside.contains(ball.id)) {
            spinnerInside.add(ball.id)
            val speed = sqrt(ball.vx * ball.vx + ball.vy * ball.vy)
            s.rate = max(s.rate, speed * SPINNER_RATE_PER_SPEED)
        } else if (!touching) {
            spinnerInside.remove(ball.id)
        }
    }

    /**
     * Rates of 0.1 or less snap to 0. phase wraps into [0, 1), and each whole turn accumulated
     * emits a tick. The decay factor exp(−1.2 dt) leaves about 30% of the rate after one second.
     */
    private fun updateSpinner(dt: Float) {
        val s = table.spinner
        if (s.rate <= 0.1f) { s.rate = 0f; return }
        s.phase = (s.phase + s.rate * dt) % 1f
        s.rotationAccum += s.rate * dt
        while (s.rotationAccum >= 1f) {
            s.rotationAccum -= 1f
            events.add(PinballEvent.SpinnerTick(s.rate))
        }
        s.rate *= exp(-SPINNER_DECAY * dt)
    }

    /**
     * Entry requires contact with the sensor, upward motion (vy < 0) and a speed of at least 220.
     */
    private fun checkRamp(ball: Ball, nowMs: Long) {
        val sensor = table.rampSensor
        val radius = 4.5f
        if (distToSegmentSq(ball.x, ball.y, sensor.ax, sensor.ay, sensor.bx, sensor.by) >=
            radius * radius
        ) return
        if (ball.vy >= 0f) return
        val speed = sqrt(ball.vx * ball.vx + ball.vy * ball.vy)
        if (speed < 220f) return
        ball.state = BallState.RAIL
        ball.railStartMs = nowMs
        ball.vx = 0f; ball.vy = 0f
        events.add(PinballEvent.RampEntered(ball.id))
    }

    /**
     * The scoop has a fixed centre (48, 130) and radius 7. A captured ball is snapped to the
     * centre and stopped.
     */
    private fun checkScoop(ball: Ball) {
        val dx = ball.x - 48f
        val dy = ball.y - 130f
        if (dx * dx + dy * dy < 7f * 7f) {
            ball.state = BallState.HELD
            ball.x = 48f; ball.y = 130f
            ball.vx = 0f; ball.vy = 0f
            events.add(PinballEvent.ScoopCaptured(ball.id))
        }
    }

    /**
     * prevAngle is saved first for collideFlipper's omega. The angle moves toward its target by at
     * most 22 per second when pressed, or 14 when released.
     */
    private fun updateFlipper(flipper: PinballTable.Flipper, dt: Float) {
        flipper.prevAngle = flipper.angle
        val target = if (flipper.pressed) flipper.raisedAngle else flipper.restAngle
        val omega = if (flipper.pressed) 22f else 14f
        val maxDelta = omega * dt
        flipper.angle += (target - flipper.angle).coerceIn(-maxDelta, maxDelta)
    }

    /**
     * Uses the same clamped projection as collideSegment and returns the squared distance to avoid
     * a square root.
     */
    private fun distToSegmentSq(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val abx = bx - ax; val aby = by - ay
        val lenSq = abx * abx + aby * aby
        val t = if (lenSq <= 1e-6f) 0f
        else (((px - ax) * abx + (py - ay) * aby) / lenSq).coerceIn(0f, 1f)
        val dx = px - (ax + abx * t); val dy = py - (ay + aby * t)
        return dx * dx + dy * dy
    }

    companion object {
        const val STEP_MS = 4.0  // substep size in ms (0.004 s)
        const val STEP_S = 0.004f
        /**
         * Units per second squared, added to vy so balls fall toward larger y.
         */
        const val GRAVITY = 400f
        const val MAX_SPEED = 900f
        const val LINEAR_DAMPING = 0.15f
        const val BOUNCE_MIN = 30f
        const val SOLVER_PASSES = 3
        const val BALL_RESTITUTION = 0.85f
        const val WILD_RESTITUTION = 0.8f
        const val WALL_THUNK_SPEED = 60f

        const val CHARGE_FULL_MS = 900f
        const val MIN_LAUNCH = 460f
        const val MAX_LAUNCH = 700f
        const val NUDGE_VX = 60f
        const val NUDGE_VY = -25f
        /** Upward kick for a straight-up nudge (dir == 0). */
        const val NUDGE_UP_VY = -35f
        const val TILT_PER_NUDGE = 1f
        const val TILT_DECAY = 0.35f
        const val TILT_WARN = 1.6f
        const val TILT_LIMIT = 2.5f

        const val SPINNER_DECAY = 1.2f
        const val SPINNER_RATE_PER_SPEED = 0.025f

        /** Seconds a ball may sit near-stationary before the watchdog kicks it. */
        const val STUCK_SECONDS = 5f
        const val STUCK_SPEED = 8f
        /** Stuck balls at or below this y are left alone unless tilted. */
        const val CRADLE_ZONE_Y = 235f
        /** Base sideways speed of the watchdog kick. */
        const val RESTAGE_SPEED = 50f
    }
}
