/*
 * Plays at random: a pending trade is accepted or declined on a coin flip, and any other phase
 * picks uniformly among legal actions.
 */
package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/** Baseline that picks randomly among legal actions. */
class TycoonRandomBot : TycoonAi {
    override val id = "random"
    override fun decide(game: TycoonGame, seat: Int, rng: Random): TycoonAction {
        if (game.phase == TycoonGame.Phase.TRADE_PENDING) {
            return if (rng.nextBoolean()) TycoonAction.AcceptTrade else TycoonAction.DeclineTrade
        }
        val actions = game.legalActions(seat)
        // Kotlin's random throws NoSuchElementException if the legal action list is empty.
        return actions.random(rng)
    }
}
