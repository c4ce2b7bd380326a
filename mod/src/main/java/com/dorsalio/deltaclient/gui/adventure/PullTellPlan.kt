/*
 * Turns a pull's best tier and featured flag into a fixed timeline in ms from the start of the
 * reveal. The timeline runs through a drop and one to three wobbles, then either a click into the
 * open or, when featured, a rattle, a pop and a held pause before opening. Every time point is
 * fixed at construction from the wobble count. cues lists the sounds for those moments in
 * ascending time order. The remaining methods depend only on elapsed time t, so each frame can
 * sample glow, offset, tilt, crack, scale, flash and dim values in any order.
 */
package com.dorsalio.deltaclient.gui.adventure

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class PullTellPlan(bestTier: Int, val featured: Boolean) {

    private companion object {
        const val FALL_MS = 190L              // ease-in accelerating fall (y = -DROP_PX*(1-(t/F)²))
        const val DROP_MS = 280L
        const val DROP_PX = 36f
        const val BOUNCE_PX = 5f
        const val WOBBLE_PITCH_MS = 800L
        const val WOBBLE_MS = 280L
        const val WOBBLE_DEG = 15f
        const val STEP_SWELL_MS = 220L
        const val CLICK_TO_OPEN_MS = 100L
        const val SILENCE_MS = 400L
        const val RATTLE_MS = 700L
        const val RATTLE_DEG = 7f
        const val RATTLE_HZ = 14.0
        const val FLICKER_HZ = 2.5
        const val POP_MS = 250L
        const val POP_FLASH_MS = 300L
        const val MASTER_HOLD_MS = 1000L
        const val SWELL_AT_MS = 80L    // sting starts swelling this long after the open cue fires
        const val DIM_ALPHA = 0x33
        const val DIM_IN_MS = 150f
        const val DIM_OUT_MS = 250f
    }

    // The promised outcome as a wobble count: the outcome is revealed BY how
    // many wobbles fire. Featured (a promised master) is always 3 wobbles.
    val wobbles: Int =
        if (featured) 3 else when {
            // Tiers at or below 2 (including zero or negative) give one wobble, 3 and 4 give two,
            // anything higher gives three; for example, bestTier 3 unfeatured gives 2.
            bestTier <= 2 -> 1
            bestTier <= 4 -> 2
            else -> 3
        }
    /**
     * Clamped copy used only for the glow tier, so an out-of-range bestTier still lands in 1..5,
     * while wobbles is chosen from the raw value.
     */
    private val trueTier: Int = bestTier.coerceIn(1, 5)

    /**
     * Wobbles start WOBBLE_PITCH_MS apart after the drop, at 280, 1080 and 1880.
     */
    fun wobbleStart(k: Int): Long = DROP_MS + WOBBLE_PITCH_MS * k

    /**
     * Worked times: unfeatured with 2 wobbles ends at 1360 and opens at 1460; featured ends at
     * 2160, rattles at 2560, pops at 3260 and opens at 4260.
     */
    val lastWobbleEnd = wobbleStart(wobbles - 1) + WOBBLE_MS
    val clickAt = lastWobbleEnd
    val rattleAt = lastWobbleEnd + SILENCE_MS
    val popAt = rattleAt + RATTLE_MS
    val openAt = if (featured) popAt + MASTER_HOLD_MS else clickAt + CLICK_TO_OPEN_MS

    // indices of notable cues in `cues`, -1 when absent
    val popCue: Int
    val openCue: Int

    val cues: List<RevealCue>

    init {
        val list = mutableListOf<RevealCue>()
        for (k in 0 until wobbles) {
            val pitch = 1.0f + 0.1f * k
            list += RevealCue(wobbleStart(k), "cobblemon:poke_ball.shake", pitch, 1.0f, 640L)
        }

        if (featured) {
            list += RevealCue(rattleAt, "cobblemon:poke_ball.shake.critical", 1.0f, 1.15f, RATTLE_MS + 400L)
            // Both indices are read as list.size just before the add, so each names the cue
            // appended next; featured gives popCue 4 and openCue 5.
            popCue = list.size
            list += RevealCue(popAt, "cobblemon:poke_ball.shiny_send_out", 1.0f, 1.0f, 2500L)
        } else {
            // the caught stinger instead of the pop
            popCue = -1
            list += RevealCue(clickAt, "cobblemon:poke_ball.capture_succeeded", 1.0f, 1.0f, 880L)
        }

        openCue = list.size
        list += RevealCue(openAt, "cobblemon:poke_ball.send_out", 1.0f, 1.0f, 1700L)
        if (featured) {
            list += RevealCue(openAt + SWELL_AT_MS, "cobblemon:evolution.ui", 1.0f, 3.5f, 2020L)
        }
        cues = list
    }

    fun glowTier(t: Long): Int {
        var tier = 1
        for (k in 0 until wobbles) {
            // Each reached wobble raises the tier to 2+k capped by trueTier, and the last jumps to
            // trueTier; with trueTier 5 and three wobbles the tier goes 1, 2, 3, 5.
            if (t >= wobbleStart(k)) tier = if (k == wobbles - 1) trueTier else minOf(trueTier, 2 + k)
        }
        return tier
    }

    fun glowStrength(t: Long, reduced: Boolean): Float {
        var s = 1f
        for (k in 0 until wobbles) {
            val since = t - wobbleStart(k)
            // Within 220 ms of a wobble start the strength falls linearly from 1.6 to 1, and a
            // later wobble overwrites an earlier one.
            if (since in 0 until 220) s = 1f + 0.6f * (1f - since / 220f)
        }
        // Between the last wobble and the pop the strength is scaled by a factor swinging from 1.0
        // down to 0.4; reduced skips it.
        if (featured && !reduced && t in lastWobbleEnd until popAt) {
            // steady flicker at FLICKER_HZ under the static glow
            val damp = 0.7f + 0.3f * cos(2.0 * PI * 2.5 * (t - lastWobbleEnd) / 1000.0).toFloat()
            s *= damp
        }
        return s
    }

    /**
     * At t 95, f is 0.5 and the offset is -27; after FALL_MS a half sine bounce peaks at -5 around
     * t 235.
     */
    fun dropOffset(t: Long): Float {
        return when {
            t < FALL_MS -> {
                // ease-in: -DROP_PX → 0 as t goes 0 → FALL_MS, accelerating into the snap
                val f = t.toFloat() / FALL_MS
                -DROP_PX * (1f - f * f)
            }
            t < DROP_MS -> {
                // one small bounce between the snap and DROP_MS
                -BOUNCE_PX * sin(PI * (t - FALL_MS) / (DROP_MS - FALL_MS)).toFloat()
            }
            else -> 0f
        }
    }

    fun tiltDegrees(t: Long): Float {
        for (k in 0 until wobbles) {
            val since = t - wobbleStart(k)
            // Wobble windows are 280 ms inside an 800 ms pitch and never overlap, so the first
            // match is the only one; 70 ms in, the tilt is -15.
            if (since in 0 until WOBBLE_MS) {
                // one sine period: swing out and back
                return WOBBLE_DEG * -sin(2.0 * PI * since / WOBBLE_MS).toFloat()
            }
        }
        if (featured && t in rattleAt until popAt) {
            // During the rattle the tilt is a 14 Hz sine of ±7 degrees.
            return RATTLE_DEG * sin(2.0 * PI * RATTLE_HZ * (t - rattleAt) / 1000.0).toFloat()
        }
        return 0f
    }

    fun crackProgress(t: Long): Float =
        if (featured && t in rattleAt until popAt) ((t - rattleAt) / 560f).coerceIn(0f, 1f) else 0f

    fun showsMasterBall(t: Long): Boolean = featured && t >= popAt

    fun popScale(t: Long): Float {
        // p runs from 0 at popAt to 1 after POP_MS and is clamped on both sides; this method does
        // not check featured.
        val p = ((t - popAt).toFloat() / POP_MS).coerceIn(0f, 1f)
        return 0.55f + 0.45f * PullRevealFx.easeOutBack(p)
    }

    fun popFlash(t: Long): Int {
        if (!featured || t < popAt || t >= popAt + POP_FLASH_MS) return 0
        // 224 at popAt, falling linearly to 0; at popAt plus 150 the result is 112.
        return ((1f - (t - popAt).toFloat() / POP_FLASH_MS) * 224).roundToInt()
    }

    fun dimAlpha(t: Long): Int {
        // Ramps in over DIM_IN_MS from the last wobble end, holds until popAt, then ramps out over
        // DIM_OUT_MS and stays clamped at 0.
        if (!featured || t < lastWobbleEnd) return 0
        return if (t < popAt) {
            (DIM_ALPHA * ((t - lastWobbleEnd) / DIM_IN_MS).coerceAtMost(1f)).roundToInt()
        } else {
            (DIM_ALPHA * (1f - (t - popAt) / DIM_OUT_MS)).roundToInt().coerceAtLeast(0)
        }
    }
}
