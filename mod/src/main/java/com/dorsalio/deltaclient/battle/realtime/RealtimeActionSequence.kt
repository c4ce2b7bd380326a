package com.dorsalio.deltaclient.battle.realtime

/**
 * Hands out increasing sequence numbers starting from `1`, wrapping back to
 * `1` after [Int.MAX_VALUE].
 */
object RealtimeActionSequence {

    private var next: Int = 1

    fun next(): Int {
        val current = next
        // Wrapping to 1 instead of overflowing keeps numbers positive and never zero.
        next = if (next == Int.MAX_VALUE) 1 else next + 1
        return current
    }

    fun reset() {
        next = 1
    }
}
