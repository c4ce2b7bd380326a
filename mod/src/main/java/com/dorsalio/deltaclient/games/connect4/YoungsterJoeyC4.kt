package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/**
 * Youngster Joey.
 *
 * Joey knows exactly one trick: the winning drop. On his turn he scans for any column that
 * wins on the spot and takes it immediately — forced blocks and forks are above his pay
 * grade. With no win in front of him he just picks a random legal column. A little dawdle
 * now and then keeps him human-slow.
 */
class YoungsterJoeyC4 : C4Ai {
    override val id: String = "joey"

    override fun decide(view: C4View, rng: Random): C4Action {
        // A winning column is taken before anything else; with several, one is picked at random.
        C4Ai.winningColumns(view, view.seat).randomOrNull(rng)
            ?.let { return C4Action.Drop(it) }
        // With no win available the move is a uniformly random legal action.
        return view.legalActions().random(rng)
    }

    /**
     * About one turn in twenty waits 2000–2500 ms; the rest wait 400–1200 ms.
     */
    override fun thinkTimeMs(view: C4View, rng: Random): Long =
        if (rng.nextFloat() < 0.05f) rng.nextLong(2000, 2500) else rng.nextLong(400, 1200)
}
