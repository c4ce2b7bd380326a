/*
 * Keeps one global camera shake: trigger starts or extends it, tick advances it once per game
 * tick, and yawOffset and pitchOffset blend the previous and current random targets by partial
 * tick. Each tick shifts the targets and rolls new ones, scaled by a linear fade.
 */
package com.dorsalio.deltaclient.network.screenshake

import kotlin.math.max
import kotlin.random.Random

object ScreenShakeState {

    private const val MAX_INTENSITY = 4.0f
    private const val MAX_DURATION_TICKS = 600
    private const val DEGREES_PER_INTENSITY = 2.0f

    private var intensity = 0f
    private var totalTicks = 0
    private var remainingTicks = 0

    private var prevYawTarget = 0f
    private var prevPitchTarget = 0f
    private var yawTarget = 0f
    private var pitchTarget = 0f

    @JvmStatic
    fun trigger(intensity: Float, durationTicks: Int) {
        val newIntensity = intensity.coerceIn(0f, MAX_INTENSITY)
        val newDuration = durationTicks.coerceIn(1, MAX_DURATION_TICKS)

        // An active shake is never weakened or shortened; e.g. intensity 3 with 10 ticks left,
        // then trigger(1, 40), gives intensity 3 with 40 ticks left.
        if (remainingTicks > 0) {
            this.intensity = max(this.intensity, newIntensity)
            this.remainingTicks = max(this.remainingTicks, newDuration)
            // Keeping totalTicks at least remainingTicks holds the fade ratio in tick at or below
            // 1.
            this.totalTicks = max(this.totalTicks, this.remainingTicks)
        } else {
            this.intensity = newIntensity
            this.remainingTicks = newDuration
            this.totalTicks = newDuration
        }
    }

    @JvmStatic
    fun tick() {
        if (remainingTicks <= 0) return

        // Counting down before the check means a one-tick shake clears on its first tick without
        // producing any offset.
        remainingTicks--
        if (remainingTicks <= 0 || totalTicks <= 0) {
            clear()
            return
        }

        prevYawTarget = yawTarget
        prevPitchTarget = pitchTarget

        // Shake strength fades linearly as the remaining ticks run out
        val falloff = remainingTicks.toFloat() / totalTicks.toFloat()
        // E.g. intensity 2, 10 total ticks and 5 left: 2 × 0.5 × 2 gives yaw and pitch targets in
        // the range -2 to 2 degrees.
        val magnitude = intensity * falloff * DEGREES_PER_INTENSITY
        yawTarget = (Random.nextFloat() * 2f - 1f) * magnitude
        pitchTarget = (Random.nextFloat() * 2f - 1f) * magnitude
    }

    @JvmStatic
    fun isActive(): Boolean = remainingTicks > 0

    @JvmStatic
    fun yawOffset(partialTick: Float): Float = lerp(prevYawTarget, yawTarget, partialTick)

    @JvmStatic
    fun pitchOffset(partialTick: Float): Float = lerp(prevPitchTarget, pitchTarget, partialTick)

    @JvmStatic
    fun clear() {
        intensity = 0f
        totalTicks = 0
        remainingTicks = 0
        prevYawTarget = 0f
        prevPitchTarget = 0f
        yawTarget = 0f
        pitchTarget = 0f
    }

    /**
     * Clamping t keeps the offset between the two stored targets for any partialTick.
     */
    private fun lerp(from: Float, to: Float, t: Float): Float {
        val clamped = t.coerceIn(0f, 1f)
        return from + (to - from) * clamped
    }
}
