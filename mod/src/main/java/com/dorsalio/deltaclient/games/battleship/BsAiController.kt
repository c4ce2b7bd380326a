package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * Drives ONE AI seat of a local [BsGame]. It decides once per decision
 * point and hands the action out only after the personality's
 * think-time has elapsed.
 */
class BsAiController(
    val seat: Int,
    val ai: BsAi,
    private val rng: Random,
    private val thinkDelays: Boolean = true,
) {
    /**
     * -1 matches no serial, so the first firing decision always runs.
     */
    private var decidedSerial = -1
    /**
     * Placement is decided only once per controller, since it has no serial to key on.
     */
    private var decidedPlacement = false
    private var actAtMs = 0L
    private var pending: BsAction? = null

    val thinking: Boolean get() = pending != null

    /** Returns the action to submit this frame, or null. */
    fun update(view: BsView, nowMs: Long): BsAction? {
        // A finished round or another seat's turn yields nothing and keeps any pending action.
        if (view.phase == BsGame.Phase.ROUND_OVER || !view.awaitingMe) return null
        if (view.phase == BsGame.Phase.PLACEMENT) {
            if (!decidedPlacement) {
                decidedPlacement = true
                pending = ai.decide(view, rng)
                actAtMs = nowMs + if (thinkDelays) ai.thinkTimeMs(view, rng) else 0L
            }
        } else if (decidedSerial != view.decisionSerial) {
            decidedSerial = view.decisionSerial
            pending = ai.decide(view, rng)
            actAtMs = nowMs + if (thinkDelays) ai.thinkTimeMs(view, rng) else 0L
        }
        val p = pending
        // The action is handed out once, then cleared so it is not submitted twice.
        if (p != null && nowMs >= actAtMs) {
            pending = null
            return p
        }
        return null
    }
}
