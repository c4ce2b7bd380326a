package com.dorsalio.deltaclient.distortion

import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.roundToLong
import net.minecraft.class_310

/**
 * Client-side time-of-day offset for the Distortion Dome. Entering a dome eases the offset forward so
 * the shown time reaches night; leaving eases it forward to the next whole day, after which the offset
 * drops back to zero.
 */
object DistortionTimeShift {
    /** Ticks per Minecraft day. */
    private const val DAY_LENGTH = 24_000L
    private const val NIGHT_TIME = 18_000L // vanilla midnight
    /** Duration of the eased blend between offsets. */
    private const val TRANSITION_MS = 4_000.0

    private var fromOffset = 0.0
    private var toOffset = 0.0
    private var transitionStartMs = 0L
    private var inside = false

    @JvmStatic
    var suppressOffset = false

    /** Edge-triggered: starts a transition only when containment changes; clears state without a level. */
    fun tick(insideNow: Boolean) {
        val level = class_310.method_1551().field_1687 ?: run {
            clear()
            return
        }
        // Repeated calls with the same state do nothing, so an active transition is not restarted
        // every tick.
        if (insideNow == inside) return
        inside = insideNow
        // New transition starts from the currently shown eased offset, so reversing midway does
        // not jump.
        fromOffset = currentOffsetTicks().toDouble()
        toOffset = if (insideNow) {
            val shownTime = level.method_8532() % DAY_LENGTH
            // Forward distance to the next midnight, always 0..23999; e.g. shown time 20000 gives
            // (−2000 + 24000) % 24000 = 22000 more ticks.
            fromOffset + ((NIGHT_TIME - shownTime) + DAY_LENGTH) % DAY_LENGTH
        } else {
            (floor(fromOffset / DAY_LENGTH) + 1.0) * DAY_LENGTH
        }
        transitionStartMs = System.currentTimeMillis()
    }

    /** Current offset in ticks, smoothstep-eased across the transition. */
    @JvmStatic
    fun currentOffsetTicks(): Long {
        // Settled state returns the stored offset without reading the clock.
        if (fromOffset == toOffset) return fromOffset.roundToLong()
        val elapsed = (System.currentTimeMillis() - transitionStartMs) / TRANSITION_MS
        val progress = elapsed.coerceIn(0.0, 1.0)
        if (progress >= 1.0) {
            fromOffset = toOffset
            // Only an exit that lands on a whole day resets to zero; that is invisible because a
            // whole-day offset shows the same time as none.
            if (!inside && (toOffset % DAY_LENGTH) == 0.0) { // exit transition complete: drop the offset
                fromOffset = 0.0
                toOffset = 0.0
            }
            return fromOffset.roundToLong()
        }
        val smooth = progress * progress * (3.0 - 2.0 * progress)
        return (fromOffset + (toOffset - fromOffset) * smooth).roundToLong()
    }

    /** Resets the offset state; [suppressOffset] is left untouched. */
    fun clear() {
        fromOffset = 0.0
        toOffset = 0.0
        inside = false
    }
}
