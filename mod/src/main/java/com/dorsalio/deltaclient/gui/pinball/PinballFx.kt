/*
 * Keeps the short-lived visual effects of the pinball view and advances them by elapsed wall-clock
 * milliseconds. The spawner methods (sparks, confetti, poof, popup, shake, flash) add state, and
 * update ages it, drops what has expired and decays shake and flash. trailPoint writes ball
 * positions into per-ball ring buffers, and drawTrail reads them back oldest first. The draw
 * methods only emit geometry through PinballShapes. The three trail maps are keyed by the same
 * ball ids, and reset and clearStaleTrails prune all three together.
 */
package com.dorsalio.deltaclient.gui.pinball

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_332

/**
 * Frame-rate-independent effects layer, updated off the variable render tick. Screen shake + flash,
 * capped ball sparks / plunger poof / confetti particles, capped floating popups, and a fixed-length
 * point ring trail per ball.
 */
class PinballFx {

    /**
     * lifeMs counts down to zero, and its ratio to maxLifeMs sets the alpha in drawParticles. The
     * velocities and gravity are per second.
     */
    class Particle(
        var x: Float, var y: Float, var vx: Float, var vy: Float,
        var lifeMs: Float, val maxLifeMs: Float, val color: Int, val size: Float, val gravity: Float,
    )

    /**
     * ageMs grows in update, and the popup is removed once it reaches POPUP_LIFE_MS.
     */
    class Popup(val text: String, val x: Float, val y: Float, val color: Int, val big: Boolean) {
        var ageMs = 0f
    }

    private val random = Random.Default
    private val particles = ArrayList<Particle>()
    val popups = ArrayList<Popup>()

    // Per ball: interleaved x,y ring buffer, next write slot, and number of filled slots.
    private val trails = HashMap<Int, FloatArray>()
    private val trailHeads = HashMap<Int, Int>()
    private val trailSizes = HashMap<Int, Int>()

    // Shake (decaying) + flash (linear).
    var shakeMag = 0f; private set
    var flashAlpha = 0f; private set
    var flashColor = 0xFFFFFF; private set
    private var flashPeak = 0f

    fun update(dtMs: Float) {
        val dt = dtMs / 1000f
        // Particles.
        var write = 0
        // Compacts in place: surviving particles are copied down to index write in their original
        // order, then the tail is trimmed from the end.
        for (i in particles.indices) {
            val p = particles[i]
            p.lifeMs -= dtMs
            if (p.lifeMs <= 0f) continue
            // Position moves with the velocity from before this frame's gravity is added to vy.
            p.x += p.vx * dt; p.y += p.vy * dt; p.vy += p.gravity * dt
            particles[write++] = p
        }
        while (particles.size > write) particles.removeAt(particles.size - 1)
        // Popups.
        popups.forEach { it.ageMs += dtMs }
        popups.removeAll { it.ageMs >= POPUP_LIFE_MS }
        // Shake decay.
        shakeMag *= kotlin.math.exp((-dtMs / SHAKE_HALF_LIFE_MS * 0.693f))
        // 0.693 is about ln 2, so the magnitude halves every 62 ms (4 becomes about 2). Tiny
        // values snap to zero so the offsets stop.
        if (shakeMag < 0.05f) shakeMag = 0f
        // Flash decay.
        if (flashAlpha > 0f) flashAlpha = (flashAlpha - (dtMs / FLASH_DECAY_MS) * flashPeak).coerceAtLeast(0f)
    }

    /** Wipe all transient effects — particles, popups, trails, shake, and flash. */
    fun reset() {
        particles.clear()
        popups.clear()
        trails.clear()
        trailHeads.clear()
        trailSizes.clear()
        shakeMag = 0f
        flashAlpha = 0f
    }

    /**
     * Hits add up but are capped at MAX_SHAKE (4).
     */
    fun shake(amount: Float) { shakeMag = (shakeMag + amount).coerceAtMost(MAX_SHAKE) }
    /**
     * flashPeak makes the decay linear over FLASH_DECAY_MS whatever the starting alpha: 0.8 or 0.3
     * both reach zero after 400 ms.
     */
    fun flash(color: Int, alpha: Float) { flashColor = color; flashAlpha = alpha; flashPeak = alpha }

    // Cheap deterministic shake offsets (no random per frame in the render path).
    fun shakeOffsetX(nowMs: Long): Float =
        (shakeMag * kotlin.math.sin(nowMs / 13.0)).toFloat().coerceIn(-3f, 3f)

    /**
     * Uses a different period (17 vs 13) from X so the two axes drift apart. Both are clamped to
     * ±3 even though shakeMag can reach 4.
     */
    fun shakeOffsetY(nowMs: Long): Float =
        (shakeMag * kotlin.math.cos(nowMs / 17.0)).toFloat().coerceIn(-3f, 3f)

    // ------------------------------------------------------------------ particle spawners

    fun sparks(x: Float, y: Float, count: Int, color: Int) {
        repeat(count) {
            // return leaves the whole spawner, so fewer than count particles appear once the cap
            // is hit.
            if (particles.size >= MAX_PARTICLES) return
            // Random direction with a speed of 30–90 per second, a 300 ms life and no gravity.
            val a = random.nextFloat() * (2f * Math.PI).toFloat()
            val s = 30f + random.nextFloat() * 60f
            particles += Particle(x, y, cos(a) * s, sin(a) * s, 300f, 300f, color, 1.5f, 0f)
        }
    }

    fun confetti(count: Int) {
        repeat(count) {
            if (particles.size >= MAX_PARTICLES) return
            // Spawns just above y = 0 at x 10–150, drifting down at 20–50 with gravity 60, and
            // lives 1.2 s.
            particles += Particle(
                10f + random.nextFloat() * 140f, -4f, (random.nextFloat() - 0.5f) * 30f,
                20f + random.nextFloat() * 30f, 1200f, 1200f,
                CONFETTI[random.nextInt(CONFETTI.size)], 2f, 60f,
            )
        }
    }

    fun poof(x: Float, y: Float, color: Int) = sparks(x, y, 10, color)

    // ------------------------------------------------------------------ popups + trails

    fun popup(text: String, x: Float, y: Float, color: Int, big: Boolean = false) {
        // When full, the oldest popup is dropped.
        if (popups.size >= MAX_POPUPS) popups.removeAt(0)
        popups += Popup(text, x, y, color, big)
    }

    fun trailPoint(ballId: Int, x: Float, y: Float) {
        val buf = trails.getOrPut(ballId) { FloatArray(TRAIL_LENGTH * 2) }
        val head = trailHeads.getOrDefault(ballId, 0)
        buf[head * 2] = x; buf[head * 2 + 1] = y
        // The head wraps, so from the 15th point on each write overwrites the oldest slot.
        trailHeads[ballId] = (head + 1) % TRAIL_LENGTH
        trailSizes[ballId] = (trailSizes.getOrDefault(ballId, 0) + 1).coerceAtMost(TRAIL_LENGTH)
    }

    fun clearStaleTrails(liveBallIds: Set<Int>) {
        trails.keys.retainAll(liveBallIds)
        trailHeads.keys.retainAll(liveBallIds)
        trailSizes.keys.retainAll(liveBallIds)
    }

    fun drawTrail(guiGraphics: class_332, ballId: Int, color: Int) {
        val buf = trails[ballId] ?: return
        val size = trailSizes.getOrDefault(ballId, 0)
        if (size < 2) return
        val head = trailHeads.getOrDefault(ballId, 0)
        val alpha = (color ushr 24) and 0xFF
        for (i in 0 until size) {
            // Walks oldest to newest. With head 3 and size 14, i = 0 gives slot 3 and i = 13 gives
            // slot 2.
            val idx = Math.floorMod(head - size + i, TRAIL_LENGTH)
            // fade runs from 1/size to 1, so the radius grows from about 0.9 to 2.4 and the alpha
            // reaches half the color's alpha.
            val fade = (i + 1f) / size          // older → dimmer
            val a = (alpha * fade * 0.5f).toInt().coerceIn(0, 255)
            val r = 0.8f + 1.6f * fade
            PinballShapes.fillCircle(guiGraphics, buf[idx * 2], buf[idx * 2 + 1], r, (a shl 24) or (color and 0xFFFFFF), 8)
        }
    }

    fun drawParticles(guiGraphics: class_332) {
        for (p in particles) {
            // Alpha falls linearly with the remaining life.
            val a = ((p.lifeMs / p.maxLifeMs) * 255f).toInt().coerceIn(0, 255)
            val half = p.size / 2f
            PinballShapes.fillConvexPoly(
                guiGraphics,
                floatArrayOf(p.x - half, p.y - half, p.x + half, p.y - half, p.x + half, p.y + half, p.x - half, p.y + half),
                (a shl 24) or (p.color and 0xFFFFFF),
            )
        }
    }

    companion object {
        const val MAX_PARTICLES = 200
        const val MAX_POPUPS = 12
        const val POPUP_LIFE_MS = 800f
        const val POPUP_RISE = 12f
        const val TRAIL_LENGTH = 14
        const val MAX_SHAKE = 4f
        const val SHAKE_HALF_LIFE_MS = 62f
        const val FLASH_DECAY_MS = 400f
        val CONFETTI = intArrayOf(
            0x2FC7D9, 0xFFD64A, 0x55D96A, 0xE5533C, 0x55D9B2, 0xBE7CDE,
            0xD98A45, 0x49D0C5, 0xE570A6, 0x8FA8FF,
        )
    }
}
