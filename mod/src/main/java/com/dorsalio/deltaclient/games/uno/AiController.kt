package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/**
 * Bridges a pure [UnoAi] to a live match: when it's the tracked AI seat's turn, asks the
 * brain and emits the action once its think-time has elapsed.
 */
class AiController(
    val seat: Int,
    val ai: UnoAi,
    private val rng: Random,
    private val thinkDelays: Boolean = true,
) {
    /** The decision-serial we've already acted on, so a turn isn't decided twice. */
    private var decidedSerial = -1
    private var actAtMs = 0L
    private var pending: UnoAction? = null

    /** True while this seat has a decided action waiting out its think-time. */
    val thinking: Boolean get() = pending != null

    /**
     * Takes the current [view] and [nowMs]. Returns the action to submit when this seat
     * should act now, else null.
     */
    fun update(view: UnoView, nowMs: Long): UnoAction? {
        // Off-turn or once the round is over, nothing is decided and any pending action stays
        // held.
        if (view.currentSeat != seat || view.phase == UnoGame.Phase.ROUND_OVER) return null
        // A new decision serial means a fresh turn; the same serial reuses the stored action
        // instead of asking the AI again.
        if (decidedSerial != view.decisionSerial) {
            decidedSerial = view.decisionSerial
            pending = ai.decide(view, rng)
            // With think delays off the action is due on the same update.
            actAtMs = nowMs + if (thinkDelays) ai.thinkTimeMs(view, rng) else 0L
        }
        val action = pending
        return if (action != null && nowMs >= actAtMs) {
            // Clearing pending makes the action come out exactly once per decision serial.
            pending = null
            action
        } else null
    }
}
