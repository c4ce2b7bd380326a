package com.dorsalio.deltaclient.vr

/** Converts repeated shoulder callback ticks from one frame to one physical clock pass. */
class VrShoulderFrameClock {
    private var lastFrame: Long? = null

    fun delta(frame: Long, elapsedTicks: Float): Float {
        // A repeated call within the same frame yields 0, so the clock advances once per frame.
        if (lastFrame == frame) return 0f
        lastFrame = frame
        // NaN, infinite, zero or negative elapsed ticks count as no time passed.
        return elapsedTicks.takeIf { it.isFinite() && it > 0f } ?: 0f
    }
}
