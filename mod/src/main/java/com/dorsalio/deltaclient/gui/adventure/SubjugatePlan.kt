/*
 * Builds the timeline for a ball-throw cutscene from outcome, shake count and total duration, then
 * answers per-frame queries by elapsed milliseconds. The constructor derives every event time once
 * from base constants scaled by one speed factor, and the cues and sampling functions read those
 * times. Success adds a click and sink, while failure adds rattle, pop, flash, blinks and a glow
 * fade.
 */
package com.dorsalio.deltaclient.gui.adventure

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Pure-data timeline for the subjugate ball-throw cutscene, plus the motion curves the
 * overlay samples each frame. All times are milliseconds from the cutscene start.
 */
internal class SubjugatePlan(val success: Boolean, shakesIn: Int, durationMs: Int) {

    /**
     * Success always plays three shakes, and a failed throw clamps the requested count to 1..3.
     */
    val shakes = if (success) 3 else shakesIn.coerceIn(1, 3)
    /**
     * Durations scale by the requested total over 4000 ms, clamped to 0.5..1; e.g. 3000 ms gives
     * 0.75, so the 190 ms fall becomes 142 ms.
     */
    private val speed = (durationMs / BASE_DURATION_MS).coerceIn(0.5f, 1.0f)
    private fun ms(base: Long): Long = (base * speed).toLong()

    private val fallMs = ms(FALL_MS)
    private val dropMs = ms(DROP_MS)
    private val wobbleMs = ms(WOBBLE_MS)

    /**
     * Before scaling, shakes start 520 ms in and then every 650 ms; at speed 1 the third shake
     * starts at 1820 ms.
     */
    fun wobbleStart(k: Int): Long = ms(FIRST_WOBBLE_MS + k * WOBBLE_PITCH_MS)
    /**
     * The times below chain from the last wobble end, so they must stay declared after shakes,
     * speed and wobbleMs have been initialized.
     */
    val lastWobbleEnd = wobbleStart(shakes - 1) + wobbleMs
    val clickAt = lastWobbleEnd + ms(CLICK_GAP_MS)
    val revealAt = clickAt + ms(REVEAL_GAP_MS)
    val cryAt = revealAt + ms(CRY_GAP_MS)
    val rattleAt = lastWobbleEnd + ms(SILENCE_MS)
    private val rattleMs = ms(RATTLE_MS)
    val popAt = rattleAt + rattleMs
    private val blinkMs = ms(BLINK_MS)
    private val blinks = longArrayOf(popAt + ms(BLINK1_MS), popAt + ms(BLINK2_MS))
    val fadeStart = popAt + ms(FADE_START_MS)
    val fadeMs = ms(FADE_MS).coerceAtLeast(1L)
    val fadeEnd = fadeStart + fadeMs
    /**
     * The title shows with the reveal on capture, or a scaled 150 ms after the pop on failure.
     */
    val titleAt = if (success) revealAt else popAt + ms(FAIL_TITLE_GAP_MS)
    /**
     * Unscaled, so the cutscene closes at the requested duration even when speed was clamped.
     */
    val closeAt = durationMs.toLong()

    val cues: List<RevealCue> = buildList {
        add(RevealCue(0L, THROW, 1.0f, 0.6f, 600L))
        add(RevealCue(fallMs, BOUNCE, 1.0f, 0.8f, 400L))
        for (k in 0 until shakes) {
            // The third argument rises by 0.1 per shake, reaching 1.2 on the third.
            add(RevealCue(wobbleStart(k), "cobblemon:poke_ball.shake", 1.0f + 0.1f * k, 1.0f, 640L))
        }
        if (success) {
            add(RevealCue(clickAt, "cobblemon:poke_ball.capture_succeeded", 1.0f, 1.0f, 880L))
        } else {
            add(RevealCue(rattleAt, "cobblemon:poke_ball.shake.critical", 1.0f, 1.15f, 1100L))
            add(RevealCue(popAt, BREAK, 1.0f, 1.0f, 800L))
            add(RevealCue(popAt, OPEN, 1.0f, 0.8f, 800L))
        }
    }

    /** Vertical offset above the shake spot (negative = upward). Gravity drop, then a bounce settles. */
    fun dropOffset(t: Long): Float = when {
        // f runs 0 to 1, so the offset rises quadratically from -DROP_PX to 0; halfway through the
        // fall it is -27 px.
        t < fallMs -> {
            val f = t.toFloat() / fallMs.coerceAtLeast(1L)
            DROP_PX * (f * f - 1f)
        }
        // One half-sine hump up to BOUNCE_PX between fallMs and dropMs.
        t < dropMs -> BOUNCE_PX * -sin(PI * (t - fallMs) / (dropMs - fallMs).coerceAtLeast(1L)).toFloat()
        else -> 0f
    }

    /** Symmetric wobble tilt (degrees) during each shake, then the rattle before a failed pop. */
    fun tiltDegrees(t: Long): Float {
        for (k in 0 until shakes) {
            val since = t - wobbleStart(k)
            // Wobbles never overlap, because wobbleMs stays shorter than the pitch at every speed,
            // so the first match is the only one.
            if (since in 0 until wobbleMs) {
                return -WOBBLE_DEG * sin(2.0 * PI * since / wobbleMs).toFloat()
            }
        }
        if (!success && t in rattleAt until popAt) {
            return RATTLE_DEG * sin(2.0 * PI * RATTLE_HZ * (t - rattleAt) / 1000.0).toFloat()
        }
        return 0f
    }

    /** Breakout glint during the rattle before a failed pop, 0..1 (rises toward the pop). */
    fun crackProgress(t: Long): Float =
        if (success || t !in rattleAt until popAt) 0f
        else ((t - rattleAt) / (rattleMs * 0.8f)).coerceIn(0f, 1f)

    private fun sinkProgress(t: Long): Float =
        if (success && t >= clickAt) PullRevealFx.easeOutCubic(((t - clickAt).toFloat() / ms(SINK_MS).coerceAtLeast(1L)).coerceIn(0f, 1f))
        else 0f

    /** Downward drift of the ball once captured. */
    fun ballSink(t: Long): Float = SINK_PX * sinkProgress(t)

    /** Ball shrink factor once captured. */
    fun ballScale(t: Long): Float = 1f - (1f - SINK_SCALE) * sinkProgress(t)

    /** Tremble glow strength 1 → peaks → settles; held high on capture; flickers in the hold-breath. */
    fun glowStrength(t: Long, reduced: Boolean): Float {
        var g = 1.0f
        for (k in 0 until shakes) {
            val since = t - wobbleStart(k)
            // Later shakes overwrite g; each swell starts at 1.6 and falls linearly to 1 over
            // STEP_SWELL_MS, which is not scaled.
            if (since in 0 until STEP_SWELL_MS) g = 1f + 0.6f * (1f - since.toFloat() / STEP_SWELL_MS)
        }
        if (success && t >= clickAt) g = 1.4f
        if (!success && !reduced && t in lastWobbleEnd until popAt) {
            // Between the last wobble and a failed pop, the glow is multiplied by 0.4..1 at 2.5
            // Hz.
            g *= 0.7f + 0.3f * cos(PI * 5 * (t - lastWobbleEnd) / 1000.0).toFloat()
        }
        // After a failed pop, the glow falls linearly to 0 at fadeEnd and stays there.
        if (!success && t >= popAt) g *= (1f - (t - popAt).toFloat() / (fadeEnd - popAt).coerceAtLeast(1L)).coerceIn(0f, 1f)
        return g
    }

    /** Break-opening flash alpha (0..~224) for the first instant after the pop. */
    fun popFlash(t: Long): Int =
        if (!success && t in popAt until popAt + POP_FLASH_MS)
            (224 * (1f - (t - popAt).toFloat() / POP_FLASH_MS)).roundToInt()
        else 0

    /** Whether this frame falls in one of the dark blink windows after a failed pop. */
    fun blinking(t: Long): Boolean =
        !success && blinks.any { t in it until it + blinkMs }

    private companion object {
        const val BASE_DURATION_MS = 4000f

        const val THROW = "cobblemon:poke_ball.throw"
        const val BOUNCE = "cobblemon:poke_ball.bounce"
        const val BREAK = "cobblemon:poke_ball.break"
        const val OPEN = "cobblemon:poke_ball.open"

        const val FALL_MS = 190L
        const val DROP_MS = 280L
        const val DROP_PX = 36f
        const val BOUNCE_PX = 5f
        const val FIRST_WOBBLE_MS = 520L
        const val WOBBLE_PITCH_MS = 650L
        const val WOBBLE_MS = 280L
        const val WOBBLE_DEG = 15f
        const val STEP_SWELL_MS = 220L
        const val CLICK_GAP_MS = 120L
        const val REVEAL_GAP_MS = 240L
        const val CRY_GAP_MS = 250L
        const val SINK_MS = 300L
        const val SINK_PX = 34f
        const val SINK_SCALE = 0.55f
        const val SILENCE_MS = 150L
        const val RATTLE_MS = 600L
        const val RATTLE_DEG = 7f
        const val RATTLE_HZ = 14.0
        const val FLICKER_HZ = 2.5
        const val POP_FLASH_MS = 300L
        const val BLINK1_MS = 330L
        const val BLINK2_MS = 600L
        const val BLINK_MS = 130L
        const val FADE_START_MS = 720L
        const val FADE_MS = 400L
        const val FAIL_TITLE_GAP_MS = 150L
    }
}
