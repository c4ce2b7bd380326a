/*
 * Holds the entries from the last shift packet and the wall-clock time they expire; show and clear
 * are the only writers. The renderer polls active, fillAlpha and fade with one shared timestamp
 * each frame.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.network.dungeonhud.DungeonShiftOverlayPacket
import kotlin.math.PI
import kotlin.math.sin

object DungeonShiftOverlayState {
    var entries: List<DungeonShiftOverlayPacket.Entry> = emptyList()
        private set
    private var expiresAtMillis: Long = 0L

    fun show(packet: DungeonShiftOverlayPacket) {
        entries = packet.entries
        // Ticks are converted at 50 ms each, so durationTicks of 40 keeps the preview up for 2000
        // ms.
        expiresAtMillis = System.currentTimeMillis() + packet.durationTicks * 50L
    }

    fun clear() {
        entries = emptyList()
        expiresAtMillis = 0L
    }

    fun active(now: Long = System.currentTimeMillis()): Boolean {
        return now < expiresAtMillis && entries.isNotEmpty()
    }

    /**
     * Pulsing fill alpha, scaled by the remaining show-duration fade and clamped to 0..1.
     */
    fun fillAlpha(now: Long = System.currentTimeMillis()): Float {
        // The pulse completes one cycle every 500 ms, so the alpha before fading swings between
        // 0.16 and 0.40.
        val pulse = sin(now * 2.0 * PI / PULSE_PERIOD_MILLIS).toFloat()
        val alpha = (BASE_FILL_ALPHA + PULSE_ALPHA * pulse) * fade(now)
        return alpha.coerceIn(0f, 1f)
    }

    /** Linear 1 -> 0 ease over the final [FADE_OUT_MILLIS] of the show duration. */
    fun fade(now: Long = System.currentTimeMillis()): Float {
        val remaining = expiresAtMillis - now
        if (remaining <= 0L) return 0f
        // Inside the last second the fade is linear; 250 ms remaining gives 0.25.
        if (remaining >= FADE_OUT_MILLIS) return 1f
        return remaining.toFloat() / FADE_OUT_MILLIS
    }

    private const val PULSE_PERIOD_MILLIS = 500.0
    private const val BASE_FILL_ALPHA = 0.28f
    private const val PULSE_ALPHA = 0.12f
    private const val FADE_OUT_MILLIS = 1000L
}
