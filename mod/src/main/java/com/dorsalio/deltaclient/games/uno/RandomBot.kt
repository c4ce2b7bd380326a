package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/** Picks uniformly among the seat's legal actions. */
class RandomBot : UnoAi {
    override val id = "random"
    /**
     * Throws if legalActions() is ever empty.
     */
    override fun decide(view: UnoView, rng: Random): UnoAction = view.legalActions().random(rng)
}
