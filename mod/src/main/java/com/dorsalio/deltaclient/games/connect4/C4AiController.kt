package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/**
 * Steps one Connect 4 AI seat: on each of its turns it decides once, then acts after the
 * AI's think delay. A new turn (decision serial) makes it decide again.
 */
class C4AiController(
    val seat: Int,
    val ai: C4Ai,
    private val rng: Random,
    private val thinkDelays: Boolean = true,
) {
    /**
     * Starts at -1 so the first turn always triggers a decision.
     */
    private var decidedSerial = -1
    private var actAtMs: Long = 0L
    private var pending: C4Action? = null

    val thinking: Boolean get() = pending != null

    fun update(view: C4View, nowMs: Long): C4Action? {
        if (view.seat != seat || !view.awaitingMe) return null
        // Decides once per decision serial; later calls in the same turn only wait out the delay.
        if (decidedSerial != view.decisionSerial) {
            decidedSerial = view.decisionSerial
            pending = ai.decide(view, rng)
            actAtMs = nowMs + if (thinkDelays) ai.thinkTimeMs(view, rng) else 0L
        }
        val action = pending
        // The action is handed out once, then cleared, so one turn never submits twice.
        return if (action != null && nowMs >= actAtMs) { pending = null; action } else null
    }
}
