package com.dorsalio.deltaclient.sound

import net.minecraft.class_1109
import net.minecraft.class_1113
import net.minecraft.class_1117
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_3532

/**
 * Looping, non-positional music instance played on
 * [DeltaSoundSources.DELTA_MUSIC].
 *
 * It handles its own fade-in, fade-out and ducking on every tick; its
 * lifecycle is driven by [DeltaMusicPlayer].
 */
class DeltaMusicInstance(
    soundId: class_2960,
    private val targetVolume: Float,
    private val fadeInTicks: Int
) : class_1109(
    class_3414.method_47908(soundId),
    DeltaSoundSources.DELTA_MUSIC,
    if (fadeInTicks > 0) 0f else targetVolume,
    1.0f,
    class_1113.method_43221(),
    0.0,
    0.0,
    0.0
), class_1117 {

    /**
     * Starts at 0 when fading in, matching the volume passed to the superclass, so the first tick
     * does not jump to full volume.
     */
    private var baseVolume = if (fadeInTicks > 0) 0f else targetVolume

    private var fadeInCount = 0

    var isFadingOut = false
        private set
    private var fadeOutCount = 0
    private var fadeOutDuration = 0
    private var fadeOutStartVolume = 0f

    /** 1 = full volume, 0 = silenced (battle music ducks us, but we keep playing silently). */
    private var duck = 1f
    private var duckTarget = 1f

    var isDone = false
        private set

    init {
        this.field_5446 = true
        this.field_18936 = true
        this.field_5440 = class_1113.class_1114.field_5478
    }

    override fun method_4785(): Boolean = true

    override fun method_4793(): Boolean = isDone

    override fun method_16896() {
        if (isFadingOut) {
            // Counted before the lerp, so a fade of N ticks reaches exactly 0 on tick N and marks
            // done that tick.
            fadeOutCount++
            baseVolume = class_3532.method_16436(
                (fadeOutCount.toDouble() / fadeOutDuration).coerceIn(0.0, 1.0),
                fadeOutStartVolume.toDouble(),
                0.0
            ).toFloat()
            if (fadeOutCount >= fadeOutDuration) {
                isDone = true
            }
        } else if (fadeInCount < fadeInTicks) {
            fadeInCount++
            baseVolume = class_3532.method_16436(
                (fadeInCount.toDouble() / fadeInTicks).coerceIn(0.0, 1.0),
                0.0,
                targetVolume.toDouble()
            ).toFloat()
        }

        // Ducking moves at most 0.1 per tick, so a full duck or restore takes 10 ticks (half a
        // second).
        if (duck != duckTarget) {
            duck = if (duckTarget > duck) {
                (duck + DUCK_STEP).coerceAtMost(duckTarget)
            } else {
                (duck - DUCK_STEP).coerceAtLeast(duckTarget)
            }
        }

        // Volume is recomputed every tick from both factors, so fade and duck combine
        // multiplicatively, e.g. 0.8 fade times 0.5 duck gives 0.4.
        this.field_5442 = baseVolume * duck
    }

    /** Smoothly silences the instance while ducked, restores it after. */
    fun setDucked(ducked: Boolean) {
        duckTarget = if (ducked) 0f else 1f
    }

    fun beginFadeOut(ticks: Int) {
        // A second fade-out request is ignored, so the first duration and start volume stay in
        // effect.
        if (isDone || isFadingOut) return
        // The fade is driven from the tick; stop looping so the sound is not repeated.
        this.field_5446 = false
        if (ticks <= 0) {
            isDone = true
        } else {
            isFadingOut = true
            fadeOutDuration = ticks
            // Captures the current, possibly mid-fade-in volume so fade-out starts from where it
            // is without a jump.
            fadeOutStartVolume = baseVolume
        }
    }

    /** Marks the instance done immediately, without a fade. */
    fun forceStop() {
        isDone = true
    }

    companion object {
        private const val DUCK_STEP = 0.1f
    }
}
