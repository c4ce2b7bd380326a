package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/**
 * Paces an AI seat: asks the personality once per decision serial and releases the action
 * after its [TycoonAi.thinkTimeMs] has passed on the caller's clock.
 */
class TycoonAiController(
    val seat: Int,
    val ai: TycoonAi,
    private val rng: Random,
    private val thinkDelays: Boolean = true
) {
    private var decidedSerial: Int = -1
    private var actAtMs: Long = 0
    private var pending: TycoonAction? = null

    val thinking: Boolean get() = pending != null

    fun update(game: TycoonGame, nowMs: Long): TycoonAction? {
        if (game.awaitedSeat != seat || game.phase == TycoonGame.Phase.GAME_OVER) return null
        // A new serial means a new decision point, so any pending action from the last one is
        // replaced.
        if (decidedSerial != game.decisionSerial) {
            decidedSerial = game.decisionSerial
            pending = ai.decide(game, seat, rng)
            // Without think delays the action is released on this same call.
            actAtMs = nowMs + if (thinkDelays) ai.thinkTimeMs(game, rng) else 0
        }
        val action = pending ?: return null
        // Until the think time passes the action stays pending and thinking stays true.
        if (nowMs < actAtMs) return null
        // Clearing pending makes the action return once per serial; later calls with the same
        // serial return null.
        pending = null
        return action
    }
}
