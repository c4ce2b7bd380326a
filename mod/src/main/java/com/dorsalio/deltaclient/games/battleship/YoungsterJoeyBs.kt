/*
 * A memoryless Battleship AI. In placement it submits a random fleet, and in any other phase it
 * fires at a random unshot cell. Its delay range depends on the phase.
 */
package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * Places fully at random and then fires at any unshot square, no memory.
 */
class YoungsterJoeyBs : BsAi {
    override val id = "joey"

    override fun decide(view: BsView, rng: Random): BsAction =
        when (view.phase) {
            BsGame.Phase.PLACEMENT -> BsAction.PlaceFleet(BsFleet.randomPlacement(rng))

            else ->
                BsAction.Fire(
                    BsAi.unshotCells(view).random(rng),
                )
        }

    override fun thinkTimeMs(
        view: BsView,
        rng: Random,
    ): Long =
        if (view.phase == BsGame.Phase.PLACEMENT) {
            rng.nextLong(900L, 1800L)
        } else if (rng.nextFloat() < 0.05f) {
            // After placement, about one turn in twenty pauses longer, for 2000 to 2499 ms.
            rng.nextLong(2000L, 2500L)
        } else {
            rng.nextLong(400L, 1100L)
        }
}
