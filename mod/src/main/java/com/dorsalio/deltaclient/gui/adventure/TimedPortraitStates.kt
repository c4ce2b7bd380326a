/*
 * Keeps one FloatingState per string key and hands each the time since the previous frame,
 * measured in ticks. beginFrame must run once per frame before any advance. retain drops keys no
 * longer wanted, and clear forgets both the states and the timing.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState

class TimedPortraitStates {
    private class Entry(val state: FloatingState) {
        var lastAdvancedFrame = Long.MIN_VALUE
    }

    private val entries = HashMap<String, Entry>()
    private var frame = 0L
    private var frameDeltaTicks = 0f
    private var lastFrameNanos: Long? = null

    fun beginFrame() {
        val now = System.nanoTime()
        val previous = lastFrameNanos
        frame++
        frameDeltaTicks = when (previous) {
            null -> 0f
            else -> ((now - previous).coerceAtLeast(0L) / NANOS_PER_TICK)
                .toFloat()
                .coerceAtMost(MAX_FRAME_DELTA_TICKS)
        }
        lastFrameNanos = now
    }

    fun advance(key: String): Pair<FloatingState, Float> {
        val entry = entries.getOrPut(key) { Entry(FloatingState()) }
        // Only a key's first advance in a frame gets the delta, so using it twice in one frame
        // does not advance it twice.
        val delta = if (entry.lastAdvancedFrame == frame) {
            0f
        } else {
            entry.lastAdvancedFrame = frame
            frameDeltaTicks
        }
        return entry.state to delta
    }

    fun retain(keys: Collection<String>) {
        if (entries.isEmpty()) return
        entries.keys.retainAll(keys.toHashSet())
    }

    fun clear() {
        entries.clear()
        lastFrameNanos = null
    }

    private companion object {
        const val NANOS_PER_TICK = 50_000_000.0
        const val MAX_FRAME_DELTA_TICKS = 5f
    }
}
