/*
 * Shared effects of the Adventure reveals (banner pulls, item picks, the shop and the subjugate
 * throw): easing curves first. Missing from every part; written from its callers.
 */
package com.dorsalio.deltaclient.gui.adventure

object PullRevealFx {
    /** Eases out: fast at the start, settling at exactly 1 at t = 1 (t is clamped to 0..1). */
    fun easeOutCubic(t: Float): Float {
        val x = 1.0f - t.coerceIn(0.0f, 1.0f)
        return 1.0f - x * x * x
    }

    /** Eases out past 1 near the end, settling at exactly 1 at t = 1 (t is clamped to 0..1). */
    fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1.0f
        val x = t.coerceIn(0.0f, 1.0f) - 1.0f
        return 1.0f + c3 * x * x * x + c1 * x * x
    }
}
