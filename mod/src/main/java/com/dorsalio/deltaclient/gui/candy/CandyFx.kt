/*
 * Holds and animates the short-lived visual effects of a board game: particles, score popups, a
 * single tier callout, line-clear beams, shock rings, zaps, screen shake, a full-screen flash, and
 * delayed callbacks. Emitter calls such as burst, popup, beam, ring, zap, shake, flash and
 * schedule only append or overwrite state. update(dtMs) is meant to run once per frame: it ages
 * every effect, drops expired ones, runs due callbacks, and decays shake and flash. drawWorld then
 * paints beams, rings, zaps and particles in board-local coordinates through PinballShapes.
 * Callers read popups, tierPopup, the shake offsets and the flash fields themselves.
 */
package com.dorsalio.deltaclient.gui.candy

import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import net.minecraft.class_332
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random

/**
 * Juice/feedback state for Sweet Chain: the particle pool, the stacking
 * score popups, the tier/BOOM callout, clear beams + shock rings, zaps,
 * screen shake and flash, and scheduled (delayed) resolve steps.
 */
class CandyFx {
    /**
     * A single shared generator supplies every particle angle, speed and zap jitter, so repeated
     * calls with equal arguments still give different results.
     */
    private val random = Random.Default

    /**
     * Velocities are in px per second and gravity in px per second squared, because update scales
     * them by dt in seconds. lifeMs counts down, and the fixed maxLifeMs turns it into a fade
     * ratio.
     */
    class Particle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        var lifeMs: Float,
        val maxLifeMs: Float,
        val color: Int,
        val size: Float,
        val gravity: Float,
    )

    class Popup(
        val text: String,
        val x: Float,
        val y: Float,
        val color: Int,
        val big: Boolean,
    ) {
        var ageMs: Float = 0f
    }

    class Beam(
        /** Center of the clear line, board-local. */
        val cx: Float,
        val cy: Float,
        val horizontal: Boolean,
        val color: Int,
    ) {
        var ageMs: Float = 0f
    }

    class Ring(
        val cx: Float,
        val cy: Float,
        val color: Int,
    ) {
        var ageMs: Float = 0f
    }

    private class Scheduled(
        var delayMs: Float,
        val action: () -> Unit,
    )

    private val particles = ArrayList<Particle>()
    /**
     * Public so callers can draw it. It is capped at MAX_POPUPS by popup(), which evicts from the
     * front.
     */
    val popups = ArrayList<Popup>()
    /**
     * Only one callout exists at a time, and tier() replaces any current one outright.
     */
    var tierPopup: TierPopup? = null
        private set
    private val beams = ArrayList<Beam>()
    private val rings = ArrayList<Ring>()
    private val scheduled = ArrayList<Scheduled>()

    /** Shake magnitude in px. */
    var shakeMag: Float = 0f
        private set
    var flashAlpha: Float = 0f
        private set
    var flashColor: Int = 0xFFFFFF
        private set
    /**
     * Remembers the alpha given to flash(), so every flash fades linearly to zero in
     * FLASH_DECAY_MS whatever its starting strength.
     */
    private var flashPeak = 0f

    fun update(dtMs: Float) {
        val dt = dtMs / 1000f
        // In-place compaction: survivors are copied forward to index write, keeping their order,
        // and the leftover tail is then trimmed from the end, so no middle removals shift the
        // array.
        var write = 0
        for (i in particles.indices) {
            val p = particles[i]
            p.lifeMs -= dtMs
            if (p.lifeMs <= 0f) continue
            // Position moves with the old velocity before gravity updates vy.
            p.x += p.vx * dt
            p.y += p.vy * dt
            p.vy += p.gravity * dt
            particles[write++] = p
        }
        while (particles.size > write) particles.removeAt(particles.size - 1)

        for (popup in popups) popup.ageMs += dtMs
        popups.removeAll { it.ageMs >= POPUP_LIFE_MS }

        tierPopup?.let {
            it.ageMs += dtMs
            if (it.ageMs >= TIER_LIFE_MS) tierPopup = null
        }
        for (b in beams) b.ageMs += dtMs
        beams.removeAll { it.ageMs >= BEAM_LIFE_MS }
        for (r in rings) r.ageMs += dtMs
        rings.removeAll { it.ageMs >= RING_LIFE_MS }
        for (z in zaps) z.ageMs += dtMs
        zaps.removeAll { it.ageMs >= ZAP_LIFE_MS }

        // Run scheduled steps whose delay has elapsed.
        val due = ArrayList<Scheduled>()
        // Due steps are collected and removed first and run only after the loop, so an action that
        // calls schedule() never touches the list mid-iteration. Its new step is first aged on the
        // next update, even with a delay of zero.
        val it = scheduled.iterator()
        while (it.hasNext()) {
            val s = it.next()
            s.delayMs -= dtMs
            if (s.delayMs <= 0f) {
                due.add(s)
                it.remove()
            }
        }
        for (s in due) s.action()

        // ~62ms-half-life shake decay; flash fades over FLASH_DECAY_MS.
        shakeMag *= exp(-dtMs / SHAKE_HALF_LIFE_MS * 0.693f)
        if (shakeMag < 0.05f) shakeMag = 0f
        if (flashAlpha > 0f) {
            // A linear fade: with peak 0.6 and dt 16, each frame subtracts 0.024, reaching zero
            // after 400ms.
            flashAlpha = (flashAlpha - dtMs / FLASH_DECAY_MS * flashPeak).coerceAtLeast(0f)
        }
    }

    /**
     * flashColor and flashPeak are left as they are. They matter only once flash() sets them
     * again.
     */
    fun reset() {
        particles.clear()
        popups.clear()
        tierPopup = null
        beams.clear()
        rings.clear()
        zaps.clear()
        scheduled.clear()
        shakeMag = 0f
        flashAlpha = 0f
    }

    fun shake(amount: Float) {
        // Shake adds up across hits but never exceeds 4px.
        shakeMag = (shakeMag + amount).coerceAtMost(MAX_SHAKE)
    }

    /**
     * A new flash replaces the current one at full strength instead of blending with it.
     */
    fun flash(color: Int, alpha: Float) {
        flashColor = color
        flashAlpha = alpha
        flashPeak = alpha
    }

    /** Deterministic wobble scaled by the shake magnitude, clamped to ±3px. */
    fun shakeOffsetX(nowMs: Long): Float =
        (shakeMag * sin(nowMs / 13.0)).toFloat().coerceIn(-3f, 3f)
    /**
     * The sine and cosine periods differ (about 82ms and 107ms), so the offset traces a wobbling
     * loop rather than a line. With MAX_SHAKE at 4, magnitudes above 3 saturate at the peaks.
     */
    fun shakeOffsetY(nowMs: Long): Float =
        (shakeMag * cos(nowMs / 17.0)).toFloat().coerceIn(-3f, 3f)

    /**
     * The delay is counted down by update, and the action runs inside update once it reaches zero
     * or below.
     */
    fun schedule(delayMs: Float, action: () -> Unit) {
        scheduled.add(Scheduled(delayMs, action))
    }

    // ---- particle emitters -------------------------------------------

    fun burst(x: Float, y: Float, color: Int, count: Int = 10) {
        // The cap is checked on every iteration, and return leaves burst entirely, so a nearly
        // full pool gets only part of the burst.
        repeat(count) { i ->
            if (particles.size >= MAX_PARTICLES) return
            val angle = random.nextFloat() * PI.toFloat() * 2f
            // Speeds range from 40 to 90 px/s. Each particle lives 380ms with light gravity, and i
            // % 5 == 4 makes every fifth one white, so the default count of 10 gives two white
            // bits.
            val speed = 40f + random.nextFloat() * 50f
            particles.add(
                Particle(
                    x, y,
                    (cos(angle) * speed), (sin(angle) * speed),
                    380f, 380f,
                    if (i % 5 == 4) 0xFFFFFF else color, // sprinkle of white sparkle bits
                    1.5f + random.nextFloat(), 140f
                )
            )
        }
    }

    /**
     * Six droplets spread within ±4px horizontally, start upward at 20–50 px/s, and are pulled
     * back down by 240 px/s² gravity.
     */
    fun jellySplash(x: Float, y: Float) {
        repeat(6) {
            if (particles.size >= MAX_PARTICLES) return
            particles.add(
                Particle(
                    x + (random.nextFloat() - 0.5f) * 8f, y,
                    (random.nextFloat() - 0.5f) * 30f, -20f - random.nextFloat() * 30f,
                    420f, 420f, 0xE570A6, 1.8f, 240f
                )
            )
        }
    }

    /**
     * Spawns across the full board width just above the top edge (y = -4). Pieces drift down at
     * 20–50 px/s for 1.2s, each with a uniformly random CONFETTI colour.
     */
    fun confetti(count: Int) {
        repeat(count) {
            if (particles.size >= MAX_PARTICLES) return
            particles.add(
                Particle(
                    random.nextFloat() * BOARD, -4f,
                    (random.nextFloat() - 0.5f) * 30f, 20f + random.nextFloat() * 30f,
                    1200f, 1200f,
                    CONFETTI[random.nextInt(CONFETTI.size)], 2f, 60f
                )
            )
        }
    }

    // ---- popups, beams, rings ----------------------------------------

    fun popup(text: String, x: Float, y: Float, color: Int, big: Boolean = false) {
        // When full, the oldest popup is dropped so the newest always shows.
        if (popups.size >= MAX_POPUPS) popups.removeAt(0)
        popups.add(Popup(text, x, y, color, big))
    }

    fun tier(text: String, color: Int) {
        tierPopup = TierPopup(text, color)
    }

    fun beam(cx: Float, cy: Float, horizontal: Boolean, color: Int) {
        beams.add(Beam(cx, cy, horizontal, color))
    }

    fun ring(cx: Float, cy: Float, color: Int) {
        rings.add(Ring(cx, cy, color))
    }

    /**
     * A short-lived jagged arc from (x0, y0) to (x1, y1) through two
     * jittered midpoints.
     */
    fun zap(x0: Float, y0: Float, x1: Float, y1: Float, color: Int) {
        // The midpoints sit at one third and two thirds of the way along the line, each offset up
        // to ±3px per axis. They are rolled once per zap, so the arc keeps its shape for its whole
        // life.
        val mx1 = x0 + (x1 - x0) * 0.33f + (random.nextFloat() - 0.5f) * 6f
        val my1 = y0 + (y1 - y0) * 0.33f + (random.nextFloat() - 0.5f) * 6f
        val mx2 = x0 + (x1 - x0) * 0.66f + (random.nextFloat() - 0.5f) * 6f
        val my2 = y0 + (y1 - y0) * 0.66f + (random.nextFloat() - 0.5f) * 6f
        zaps.add(Zap(x0, y0, x1, y1, mx1, my1, mx2, my2, color))
    }

    class TierPopup(val text: String, val color: Int) {
        var ageMs = 0f
    }

    class Zap(
        val x0: Float, val y0: Float, val x1: Float, val y1: Float,
        val mx1: Float, val my1: Float, val mx2: Float, val my2: Float,
        val color: Int,
    ) {
        var ageMs = 0f
    }

    private val zaps = ArrayList<Zap>()

    /** Board-local layer: beams, rings, zaps and particles. */
    fun drawWorld(guiGraphics: class_332) {
        // Beams: a line grows out from the center while fading.
        for (b in beams) {
            // t runs 0..1 over the beam's life. len is a half-length, so the line reaches up to
            // BOARD (160px) on each side of the centre.
            val t = (b.ageMs / BEAM_LIFE_MS).coerceIn(0f, 1f)
            val len = BOARD * CandySprites.easeOutQuart(t)
            // A quadratic fade: at t = 0.5 the alpha is 0.75.
            val alpha = (1f - t * t)
            // Colours are packed ARGB, with alpha in the top byte ORed onto the RGB. At alpha 0.75
            // the tinted glow gets 76 and the white core 191.
            val glowA = ((alpha * 0.4f * 255).toInt().coerceIn(0, 255) shl 24) or (b.color and 0xFFFFFF)
            val coreA = ((alpha * 255).toInt().coerceIn(0, 255) shl 24) or 0xFFFFFF
            if (b.horizontal) {
                // The 6px glow is drawn first so the 3px white core sits on top of it.
                PinballShapes.strokeSegment(guiGraphics, b.cx - len, b.cy, b.cx + len, b.cy, 6f, glowA)
                PinballShapes.strokeSegment(guiGraphics, b.cx - len, b.cy, b.cx + len, b.cy, 3f, coreA)
            } else {
                PinballShapes.strokeSegment(guiGraphics, b.cx, b.cy - len, b.cx, b.cy + len, 6f, glowA)
                PinballShapes.strokeSegment(guiGraphics, b.cx, b.cy - len, b.cx, b.cy + len, 3f, coreA)
            }
        }
        // Shock rings: a thin expanding annulus.
        for (r in rings) {
            val t = (r.ageMs / RING_LIFE_MS).coerceIn(0f, 1f)
            val radius = 46f * CandySprites.easeOutCubic(t)
            // Starts at 127 (0.5·255 truncated) and falls linearly to 0.
            val alpha = ((0.5f * (1f - t)) * 255).toInt().coerceIn(0, 255)
            val a = (alpha shl 24) or (r.color and 0xFFFFFF)
            // Approximate the annulus with 28 quads between an inner and an outer circle.
            val pts = 28
            val half = 1.25f
            var innerX = r.cx + (radius - half)
            var innerY = r.cy
            var outerX = r.cx + (radius + half)
            var outerY = r.cy
            for (i in 1..pts) {
                val ang = i * (2 * Math.PI / pts)
                val cosA = cos(ang).toFloat()
                val sinA = sin(ang).toFloat()
                val nInnerX = r.cx + (radius - half) * cosA
                val nInnerY = r.cy + (radius - half) * sinA
                val nOuterX = r.cx + (radius + half) * cosA
                val nOuterY = r.cy + (radius + half) * sinA
                PinballShapes.fillConvexPoly(
                    guiGraphics,
                    floatArrayOf(
                        innerX, innerY,
                        outerX, outerY,
                        nOuterX, nOuterY,
                        nInnerX, nInnerY
                    ),
                    a
                )
                // Each slice's far edge becomes the next slice's near edge, so neighbouring quads
                // share vertices and leave no gaps.
                innerX = nInnerX; innerY = nInnerY
                outerX = nOuterX; outerY = nOuterY
            }
        }
        // Zaps: a wide glow pass, then a thin white core.
        for (z in zaps) {
            val t = (z.ageMs / ZAP_LIFE_MS).coerceIn(0f, 1f)
            val alpha = 1f - t
            val glowA = ((alpha * 0.5f * 255).toInt().coerceIn(0, 255) shl 24) or (z.color and 0xFFFFFF)
            val brightA = ((alpha * 255).toInt().coerceIn(0, 255) shl 24) or 0xFFFFFF
            // Each of the three segments is stroked twice: a 1.8px tinted glow, then a 0.8px white
            // core over it.
            for ((w, a) in arrayOf(1.8f to glowA, 0.8f to brightA)) {
                PinballShapes.strokeSegment(guiGraphics, z.x0, z.y0, z.mx1, z.my1, w, a)
                PinballShapes.strokeSegment(guiGraphics, z.mx1, z.my1, z.mx2, z.my2, w, a)
                PinballShapes.strokeSegment(guiGraphics, z.mx2, z.my2, z.x1, z.y1, w, a)
            }
        }
        for (p in particles) {
            // Opacity falls linearly with the fraction of life left.
            val alpha = ((p.lifeMs / p.maxLifeMs) * 255).toInt().coerceIn(0, 255)
            val a = (alpha shl 24) or (p.color and 0xFFFFFF)
            // Each particle is an axis-aligned square of side size, centred on its position.
            val hs = p.size / 2f
            PinballShapes.fillConvexPoly(
                guiGraphics,
                floatArrayOf(p.x - hs, p.y - hs, p.x + hs, p.y - hs, p.x + hs, p.y + hs, p.x - hs, p.y + hs),
                a
            )
        }
    }

    companion object {
        /** Sweet Chain board geometry. */
        const val CELL = 20f
        /**
         * BOARD spans eight cells of CELL width (8 × 20 = 160).
         */
        const val BOARD = 160f
        const val MAX_PARTICLES = 260
        const val MAX_POPUPS = 12
        const val POPUP_LIFE_MS = 800f
        const val POPUP_RISE = 12f
        const val TIER_LIFE_MS = 1100f
        const val BEAM_LIFE_MS = 240f
        const val RING_LIFE_MS = 340f
        const val ZAP_LIFE_MS = 180f
        const val MAX_SHAKE = 4f
        const val SHAKE_HALF_LIFE_MS = 62f
        const val FLASH_DECAY_MS = 400f
        val CONFETTI = intArrayOf(
            0x2FC7D9,
            0xFFD64A,
            0x55D96A,
            0xE5533C,
            0x55D9B2,
            0xBE7CDE,
            0xD98A45,
            0x49D0C5,
            0xE570A6,
            0x8FA8FF
        )
    }
}
