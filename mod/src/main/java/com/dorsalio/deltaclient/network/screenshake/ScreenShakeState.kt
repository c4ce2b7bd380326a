/*
 * Holds one global camera-shake effect for the client. trigger starts a shake, or strengthens and
 * extends one that is running. tick counts it down once per client tick and picks new random yaw
 * and pitch targets. The offset methods blend the previous and current targets by partial tick so
 * the motion is smooth between ticks. All state lives in this single object, so fade and
 * interpolation depend on tick being called exactly once per tick.
 */
package com.dorsalio.deltaclient.network.screenshake

import kotlin.random.Random

/**
 * Client-side screen shake playback state.
 *
 * Shake impulses are smoothed by interpolating between jitter targets each client tick.
 */
object ScreenShakeState {
    private const val MAX_INTENSITY = 4.0f
    private const val MAX_DURATION_TICKS = 600
    private const val DEGREES_PER_INTENSITY = 2.0f

    private var intensity = 0.0f
    private var totalTicks = 0
    private var remainingTicks = 0

    private var prevYawTarget = 0.0f
    private var prevPitchTarget = 0.0f
    private var yawTarget = 0.0f
    private var pitchTarget = 0.0f

    @JvmStatic
    fun trigger(intensity: Float, durationTicks: Int) {
        // Both values being zero acts as a stop command, not a zero-strength shake.
        if (intensity == 0.0f && durationTicks == 0) {
            clear()
            return
        }

        val newIntensity = intensity.coerceIn(0.0f, MAX_INTENSITY)
        val newDuration = durationTicks.coerceIn(1, MAX_DURATION_TICKS)

        // Keep the strongest values while a shake is already running.
        if (remainingTicks > 0) {
            this.intensity = maxOf(this.intensity, newIntensity)
            remainingTicks = maxOf(remainingTicks, newDuration)
            // totalTicks never falls below the extended remaining count, so the fade ratio in tick
            // stays at or below 1.
            totalTicks = maxOf(totalTicks, remainingTicks)
        } else {
            this.intensity = newIntensity
            remainingTicks = newDuration
            totalTicks = newDuration
        }
    }

    @JvmStatic
    fun tick() {
        if (remainingTicks <= 0) return

        remainingTicks--
        if (remainingTicks <= 0 || totalTicks <= 0) {
            clear()
            return
        }

        // Keeping the old targets before choosing new ones gives the offset methods two endpoints
        // to interpolate between.
        prevYawTarget = yawTarget
        prevPitchTarget = pitchTarget

        // For example, intensity 2 with 10 of 20 ticks left gives fade 0.5 and amplitude 2 * 0.5 *
        // 2 = 2, so each target falls in [-2, 2] degrees and shrinks toward 0 as the shake ends.
        val fade = remainingTicks.toFloat() / totalTicks.toFloat()
        val amplitude = intensity * fade * DEGREES_PER_INTENSITY

        yawTarget = (Random.nextFloat() * 2.0f - 1.0f) * amplitude
        pitchTarget = (Random.nextFloat() * 2.0f - 1.0f) * amplitude
    }

    @JvmStatic
    fun isActive(): Boolean = remainingTicks > 0

    @JvmStatic
    fun yawOffset(partialTick: Float): Float = lerp(prevYawTarget, yawTarget, partialTick)

    @JvmStatic
    fun pitchOffset(partialTick: Float): Float = lerp(prevPitchTarget, pitchTarget, partialTick)

    @JvmStatic
    fun clear() {
        intensity = 0.0f
        totalTicks = 0
        remainingTicks = 0
        prevYawTarget = 0.0f
        prevPitchTarget = 0.0f
        yawTarget = 0.0f
        pitchTarget = 0.0f
    }

    private fun lerp(from: Float, to: Float, t: Float): Float {
        // Clamping t keeps the result between the two targets even for a partial tick outside
        // 0..1.
        val clamped = t.coerceIn(0.0f, 1.0f)
        return from + (to - from) * clamped
    }
}
