package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import kotlin.random.Random
import net.minecraft.class_332

/**
 * Transient table effects: particles, popup texts, avatar speech bubbles,
 * effect rings, micro-zaps, screen shake and colour flash.
 *
 * World-space items (particles, effect rings, zaps) are drawn by [drawWorld];
 * popups and bubbles are only aged here and drawn elsewhere. Everything
 * self-expires; nothing leaks.
 */
class UnoFx {

    // ----------------------------------------------------------------- particles

    /** A square particle. */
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
        val drag: Float = 0f,       // velocity damping per second (0 = ballistic)
        val wobbleHz: Float = 0f,   // sinusoidal sideways sway frequency (0 = none)
    ) {
        /**
         * Random start angle in radians (about 2π) for the wobble sine, set once when the particle
         * is created.
         */
        val wobblePhase: Float = Random.nextFloat() * 6.283f
    }

    private val particles = ArrayList<Particle>()
    private val random = Random.Default

    // ----------------------------------------------------------------- screen popups

    class Popup(
        val text: String,
        val x: Float,
        val y: Float,
        val color: Int,
        val big: Boolean,
    ) {
        var ageMs = 0f
    }

    val popups = ArrayList<Popup>()

    // ----------------------------------------------------------------- avatar speech bubbles

    class Bubble(val text: String, val totalMs: Float) {
        var ageMs = 0f
    }

    val bubbles = HashMap<Int, Bubble>()   // seat → reaction bubble

    // ----------------------------------------------------------------- effect rings + micro-zaps (world-space)

    class Ring(val cx: Float, val cy: Float, val color: Int, val maxR: Float) {
        var ageMs = 0f
    }

    class Zap(
        val x0: Float, val y0: Float, val x1: Float, val y1: Float,
        val mx1: Float, val my1: Float, val mx2: Float, val my2: Float,
        val color: Int,
    ) {
        var ageMs = 0f
    }

    private val rings = ArrayList<Ring>()
    private val zaps = ArrayList<Zap>()

    // ----------------------------------------------------------------- scheduled / staggered calls

    /** A delayed side effect. */
    private class Scheduled(var delayMs: Float, val action: () -> Unit)

    private val scheduled = ArrayList<Scheduled>()

    // ----------------------------------------------------------------- screen shake + colour flash

    var shakeMag = 0f
        private set
    var flashColor = 0xFFFFFF
        private set
    var flashAlpha = 0f
        private set
    private var flashPeak = 0f

    fun update(dtMs: Float) {
        val dt = dtMs / 1000f
        // particles
        var write = 0
        // In-place compaction: live particles slide down to index write and keep their order, so
        // no per-frame list is allocated.
        for (i in particles.indices) {
            val p = particles[i]
            p.lifeMs -= dtMs
            // A particle that expires this frame is neither moved nor kept.
            if (p.lifeMs <= 0f) continue
            p.x += p.vx * dt
            p.y += p.vy * dt
            // Position advances with the old velocity before gravity and drag change it, a
            // semi-implicit Euler step.
            p.vy += p.gravity * dt
            if (p.drag > 0f) {
                // Exponential velocity damping.
                val damp = kotlin.math.exp(-p.drag * dt)
                p.vx *= damp
                p.vy *= damp
            }
            if (p.wobbleHz > 0f) {
                // Sideways sine sway driven by the particle's age.
                val age = (p.maxLifeMs - p.lifeMs) / 1000f
                // Moves x directly by at most 14 px/s and never touches vx, so drag does not damp
                // the sway.
                p.x += kotlin.math.sin(age * p.wobbleHz * 6.283f + p.wobblePhase) * 14f * dt
            }
            particles[write++] = p
        }
        // Trims the tail left over after compaction. Removing from the end avoids shifting
        // elements.
        while (particles.size > write) particles.removeAt(particles.size - 1)
        // popups
        for (p in popups) p.ageMs += dtMs
        popups.removeAll { it.ageMs >= POPUP_LIFE_MS }
        // bubbles
        val bIt = bubbles.entries.iterator()
        while (bIt.hasNext()) {
            val bubble = bIt.next().value
            bubble.ageMs += dtMs
            if (bubble.ageMs >= bubble.totalMs) bIt.remove()
        }
        // rings + zaps
        for (r in rings) r.ageMs += dtMs
        rings.removeAll { it.ageMs >= RING_LIFE_MS }
        for (z in zaps) z.ageMs += dtMs
        zaps.removeAll { it.ageMs >= ZAP_LIFE_MS }
        // scheduled calls
        val due = ArrayList<Scheduled>()
        val sIt = scheduled.iterator()
        while (sIt.hasNext()) {
            val s = sIt.next()
            s.delayMs -= dtMs
            if (s.delayMs <= 0f) { due.add(s); sIt.remove() }
        }
        // An action scheduled from inside another action is counted down starting with the next
        // update, even when its delay is zero.
        for (s in due) s.action()
        // shake: exponential falloff toward zero
        shakeMag *= kotlin.math.exp(-dtMs / SHAKE_HALF_LIFE_MS * 0.693f)
        // Snaps to zero below 0.05 so the decay, which never reaches zero by itself, stops
        // producing sub-pixel jitter.
        if (shakeMag < 0.05f) shakeMag = 0f
        // flash decay
        if (flashAlpha > 0f) {
            // Linear fade scaled by the starting alpha, so every flash takes FLASH_DECAY_MS to
            // vanish whatever its strength. A 0.6 flash loses 0.6 * 16/400 = 0.024 in a 16 ms
            // frame.
            flashAlpha = (flashAlpha - (dtMs / FLASH_DECAY_MS) * flashPeak).coerceAtLeast(0f)
        }
    }

    fun reset() {
        particles.clear()
        popups.clear()
        bubbles.clear()
        rings.clear()
        zaps.clear()
        scheduled.clear()
        shakeMag = 0f
        flashAlpha = 0f
    }

    // ----------------------------------------------------------------- global FX

    /** Kick a screen shake of [amount] virtual px (capped). */
    fun shake(amount: Float) {
        // Kicks add up but are capped at MAX_SHAKE, so rapid hits cannot build an unbounded shake.
        shakeMag = (shakeMag + amount).coerceAtMost(MAX_SHAKE)
    }

    /** Kick a full-screen colour flash. */
    fun flash(color: Int, alpha: Float) {
        flashColor = color
        flashAlpha = alpha
        // Remembers the starting alpha so that update can fade it linearly to zero.
        flashPeak = alpha
    }

    /**
     * Incommensurate periods (13 and 17 ms) on X and Y give a non-repeating jitter. The result is
     * clamped to ±3 px even though shakeMag can reach 4.
     */
    fun shakeOffsetX(nowMs: Long): Float =
        (shakeMag * Math.sin(nowMs / 13.0)).toFloat().coerceIn(-3f, 3f)

    fun shakeOffsetY(nowMs: Long): Float =
        (shakeMag * Math.cos(nowMs / 17.0)).toFloat().coerceIn(-3f, 3f)

    /** Schedule [action] to fire after [delayMs]. */
    fun schedule(delayMs: Float, action: () -> Unit) {
        scheduled.add(Scheduled(delayMs, action))
    }

    /** Shorten every pending scheduled call's delay by [ms] (not below zero). */
    fun hasten(ms: Float) {
        val it = scheduled.iterator()
        // Clamping to zero makes every hastened call fire on the next update, in list order.
        while (it.hasNext()) { val s = it.next(); s.delayMs = (s.delayMs - ms).coerceAtLeast(0f) }
    }

    // ----------------------------------------------------------------- burst emitters

    /** Centre burst in the theme of [color].
     *  Pass [color] = null to fire all four suit themes at once plus a white ring. */
    fun typeBurst(x: Float, y: Float, color: UnoColor?) {
        if (color == null) {
            // A rapid four-colour shower (each suit at reduced intensity).
            UnoColor.entries.forEachIndexed { i, suit ->
                val theme = UnoSpecies.themeFor(suit)
                // Alternates 4,3,4,3 particles per suit, about 14 in total, so the four-suit
                // shower is no larger than a single burst.
                themeBurst(x, y, theme.fx, theme.bright, count = 4 - (i % 2))  // 4,3,4,3
            }
            // White radial ring.
            ring(x, y, 0xFFFFFF, 24f)
        } else {
            val theme = UnoSpecies.themeFor(color)
            themeBurst(x, y, theme.fx, theme.bright)
        }
    }

    /** Burst dispatcher: spray a themed particle cluster at ([x],[y])
     *  using the given [style]. Used by [typeBurst]; also callable directly. */
    fun themeBurst(x: Float, y: Float, style: FxStyle, main: Int, count: Int = -1) {
        when (style) {
            FxStyle.EMBERS   -> burstEmbers(x, y, main, if (count > 0) count else 12)
            FxStyle.DROPLETS -> burstDroplets(x, y, main, if (count > 0) count else 10)
            FxStyle.LEAVES   -> burstLeaves(x, y, main, if (count > 0) count else 8)
            FxStyle.SPARKS   -> burstSparks(x, y, main, if (count > 0) count else 14)
        }
    }

    /** Rising embers fanning out from the point and drifting up. */
    fun burstEmbers(x: Float, y: Float, main: Int, count: Int = 12) {
        repeat(count) { i ->
            if (particles.size >= MAX_PARTICLES) return
            val vx = (random.nextFloat() - 0.5f) * 36f
            val vy = -(26f + random.nextFloat() * 34f)
            particles += Particle(x + (random.nextFloat() - 0.5f) * 6f, y, vx, vy, 460f, 460f,
                if (i % 3 == 2) 0xFFD64A else main, 1.2f + random.nextFloat() * 1.2f, gravity = -60f)
        }
    }

    /** Beads leaping in an upward fan and falling back under gravity, with some drag. */
    fun burstDroplets(x: Float, y: Float, main: Int, count: Int = 10) {
        repeat(count) { i ->
            if (particles.size >= MAX_PARTICLES) return
            // The angle spans -135° to -45°. Screen y grows downward, so negative sin sends the
            // beads upward.
            val ang = (-Math.PI.toFloat()) * (0.25f + random.nextFloat() * 0.5f) // up-ish fan
            val sp = 42f + random.nextFloat() * 40f
            particles += Particle(x, y, kotlin.math.cos(ang) * sp, kotlin.math.sin(ang) * sp, 440f, 440f,
                if (i % 4 == 3) 0xFFFFFF else main, 1.4f + random.nextFloat() * 1.0f, gravity = 260f, drag = 1.2f)
        }
    }

    /** Leaves fluttering down with drag and a sideways sine sway. */
    fun burstLeaves(x: Float, y: Float, main: Int, count: Int = 8) {
        repeat(count) {
            if (particles.size >= MAX_PARTICLES) return
            val vx = (random.nextFloat() - 0.5f) * 30f
            val vy = -(12f + random.nextFloat() * 16f)
            particles += Particle(x + (random.nextFloat() - 0.5f) * 8f, y, vx, vy, 620f, 620f,
                main, 1.6f + random.nextFloat() * 0.8f, gravity = 40f, drag = 1.2f, wobbleHz = 2.5f)
        }
    }

    /** Radial sparks plus two jagged micro-zaps anchored to the point. */
    fun burstSparks(x: Float, y: Float, main: Int, count: Int = 14) {
        repeat(count) { i ->
            if (particles.size >= MAX_PARTICLES) return
            val ang = random.nextFloat() * (2f * Math.PI.toFloat())
            val sp = 70f + random.nextFloat() * 70f
            particles += Particle(x, y, kotlin.math.cos(ang) * sp, kotlin.math.sin(ang) * sp, 140f, 140f,
                if (i % 4 == 3) 0xFFFFFF else main, 1.0f + random.nextFloat() * 0.8f, gravity = 0f)
        }
        // The two zaps ignore MAX_PARTICLES because they live in their own list.
        repeat(2) {
            val ang = random.nextFloat() * (2f * Math.PI.toFloat())
            val r = 12f + random.nextFloat() * 8f
            zap(x, y, x + kotlin.math.cos(ang) * r, y + kotlin.math.sin(ang) * r, main)
        }
    }

    /** Forwards to [burstSparks] in a fixed yellow. */
    fun burstElectric(x: Float, y: Float, count: Int = 14) = burstSparks(x, y, 0xFFD64A, count)

    /** A wave of rainbow confetti motes falling from the top edge.
     *  Pulls from the shared [particles] pool, capped. */
    fun confetti(count: Int) {
        repeat(count) {
            if (particles.size >= MAX_PARTICLES) return
            // Spawns across a 340-unit-wide band just above the top edge (y = -4).
            val x = random.nextFloat() * 340f
            val vx = (random.nextFloat() - 0.5f) * 30f
            val vy = 20f + random.nextFloat() * 30f
            particles += Particle(x, -4f, vx, vy, 1400f, 1400f,
                CONFETTI[random.nextInt(CONFETTI.size)], 2.0f, gravity = 60f)
        }
    }

    // ----------------------------------------------------------------- emitters

    /** Spawn a floating text popup at ([x],[y]). */
    fun popup(text: String, x: Float, y: Float, color: Int, big: Boolean = false) {
        // Once MAX_POPUPS is reached, the oldest popup is dropped to make room.
        if (popups.size >= MAX_POPUPS) popups.removeAt(0)
        popups.add(Popup(text, x, y, color, big))
    }

    /** Show a reaction bubble for [seat] for [ms] milliseconds. */
    fun bubble(seat: Int, text: String, ms: Float = 1800f) {
        // Only one bubble per seat: a new one replaces the old and its age restarts at zero.
        bubbles[seat] = Bubble(text, ms)
    }

    /** Add an expanding, fading ring at ([cx],[cy]) world-space. */
    fun ring(cx: Float, cy: Float, color: Int, maxR: Float = 24f) {
        rings += Ring(cx, cy, color, maxR)
    }

    /** Add a short-lived 3-segment jagged lightning bolt from ([x0],[y0]) to ([x1],[y1]). */
    fun zap(x0: Float, y0: Float, x1: Float, y1: Float, color: Int) {
        // Two jittered midpoints for a jagged bolt, only allocated at emit time.
        val mx1 = x0 + (x1 - x0) * 0.33f + (random.nextFloat() - 0.5f) * 5f
        val my1 = y0 + (y1 - y0) * 0.33f + (random.nextFloat() - 0.5f) * 5f
        val mx2 = x0 + (x1 - x0) * 0.66f + (random.nextFloat() - 0.5f) * 5f
        val my2 = y0 + (y1 - y0) * 0.66f + (random.nextFloat() - 0.5f) * 5f
        zaps += Zap(x0, y0, x1, y1, mx1, my1, mx2, my2, color)
    }

    // ----------------------------------------------------------------- draw

    /** Draw the world-space effects (rings, zaps, particles). */
    fun drawWorld(guiGraphics: class_332) {
        // Rings first, then zaps, then particles on top.
        for (r in rings) {
            // Radius grows with an ease-out curve while alpha falls linearly from 50% to zero over
            // RING_LIFE_MS.
            val t = (r.ageMs / RING_LIFE_MS).coerceIn(0f, 1f)
            val eased = UnoAnim.CandyEase.easeOutCubic(t)
            val radius = r.maxR * eased
            val alpha = ((1f - t) * 0.5f * 255f).toInt().coerceIn(0, 255)
            val col = (alpha shl 24) or (r.color and 0xFFFFFF)
            // Draw a ring outline as a series of 24 tiny convex quads.
            val segments = 24
            val thickness = 1.1f
            // The ring starts at angle 0. Each quad joins the previous inner and outer points to
            // the next pair, and the loop ends back at angle 2π, which closes the ring.
            var prevX = r.cx + (radius - thickness); var prevY = r.cy
            var prevX2 = r.cx + (radius + thickness); var prevY2 = r.cy
            for (s in 1..segments) {
                val a = 2.0 * Math.PI * s / segments
                val ca = kotlin.math.cos(a).toFloat()
                val sa = kotlin.math.sin(a).toFloat()
                val ix = r.cx + (radius - thickness) * ca
                val iy = r.cy + (radius - thickness) * sa
                val ox = r.cx + (radius + thickness) * ca
                val oy = r.cy + (radius + thickness) * sa
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(prevX, prevY, prevX2, prevY2, ox, oy, ix, iy), col)
                prevX = ix; prevY = iy; prevX2 = ox; prevY2 = oy
            }
        }

        for (z in zaps) {
            val t = (z.ageMs / ZAP_LIFE_MS).coerceIn(0f, 1f)
            val alpha = (1f - t)
            val glowA = ((alpha * 0.5f) * 255f).toInt().coerceIn(0, 255)
            val coreA = (alpha * 255f).toInt().coerceIn(0, 255)
            val baseColor = z.color and 0xFFFFFF
            // Draw the 3 segments as a wide glow plus a bright core
            for ((w, colVal) in listOf(1.6f to (glowA shl 24 or baseColor), 0.7f to (coreA shl 24 or 0xFFFFFF))) {
                // segment 1: start to mid1
                PinballShapes.strokeSegment(guiGraphics, z.x0, z.y0, z.mx1, z.my1, w, colVal)
                // segment 2: mid1 to mid2
                PinballShapes.strokeSegment(guiGraphics, z.mx1, z.my1, z.mx2, z.my2, w, colVal)
                // segment 3: mid2 to end
                PinballShapes.strokeSegment(guiGraphics, z.mx2, z.my2, z.x1, z.y1, w, colVal)
            }
        }

        for (p in particles) {
            // Alpha follows the remaining life linearly, so a particle is opaque when it spawns
            // and fades to nothing as it expires.
            val alpha = ((p.lifeMs / p.maxLifeMs) * 255f).toInt().coerceIn(0, 255)
            val s = p.size / 2f
            PinballShapes.fillConvexPoly(
                guiGraphics,
                floatArrayOf(
                    p.x - s, p.y - s, p.x + s, p.y - s,
                    p.x + s, p.y + s, p.x - s, p.y + s,
                ),
                (alpha shl 24) or (p.color and 0x00FFFFFF),
            )
        }
    }

    companion object {
        const val MAX_PARTICLES = 260
        const val MAX_POPUPS = 12
        const val POPUP_LIFE_MS = 800f
        const val POPUP_RISE = 12f
        const val RING_LIFE_MS = 340f
        const val ZAP_LIFE_MS = 180f
        /**
         * These constants and POPUP_RISE are not used here. They serve the code that draws popups
         * and bubbles.
         */
        const val BUBBLE_POP_MS = 220f       // pop-in window
        const val BUBBLE_FADE_MS = 250f      // fade-out tail
        const val MAX_SHAKE = 4f
        const val SHAKE_HALF_LIFE_MS = 62f
        const val FLASH_DECAY_MS = 400f

        val CONFETTI = intArrayOf(0xE5533C, 0x3C8CE5, 0x55D96A, 0xFFD64A, 0x2FC7D9, 0xBE7CDE, 0xE570A6, 0x49D0C5, 0xD98A45, 0x8FA8FF)
    }

}
