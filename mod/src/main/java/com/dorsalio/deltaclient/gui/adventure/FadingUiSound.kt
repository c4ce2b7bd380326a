/*
 * Wraps a sound instance that is ticked once per game tick. fadeOut records a starting volume and
 * length, and the tick override lowers the volume linearly until the sound stops itself.
 */
package com.dorsalio.deltaclient.gui.adventure

import net.minecraft.class_1101
import net.minecraft.class_1113
import net.minecraft.class_3414
import net.minecraft.class_3419

/**
 * A UI sound whose volume can be faded out linearly over game ticks (50 ms each),
 * after which it stops itself.
 */
class FadingUiSound(event: class_3414, pitch: Float, volume: Float) :
    class_1101(event, class_3419.field_15250, class_1113.method_43221()) {

    private var startVolume = 0f
    private var elapsedTicks = 0
    private var fadeTicks = 0

    init {
        // Starts at full volume; [fadeOut] starts the decay. Not attenuated by distance.
        field_5442 = volume
        field_5441 = pitch
        field_5440 = class_1113.class_1114.field_5478
        field_18936 = true
    }

    /** Start decaying the volume from its current level to zero over [ms]. Never lengthens an already-running fade. */
    fun fadeOut(ms: Long) {
        // Rounds up to whole ticks with a minimum of one, so 120 ms becomes 3 ticks and 0 ms
        // becomes 1.
        val ticks = ((ms + 49) / 50).toInt().coerceAtLeast(1)
        // A running fade with no more remaining ticks than requested is kept, so repeated calls
        // can only shorten it.
        if (fadeTicks > 0 && (fadeTicks - elapsedTicks) <= ticks) return
        startVolume = field_5442
        elapsedTicks = 0
        fadeTicks = ticks
    }

    override fun method_16896() {
        // With no fade requested, the volume stays unchanged.
        if (fadeTicks == 0) return
        elapsedTicks++
        field_5442 = startVolume * (fadeTicks - elapsedTicks).coerceAtLeast(0) / fadeTicks
        if (elapsedTicks >= fadeTicks) method_24876()
    }
}
