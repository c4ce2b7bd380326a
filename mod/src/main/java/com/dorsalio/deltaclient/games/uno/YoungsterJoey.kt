package com.dorsalio.deltaclient.games.uno

import com.dorsalio.deltaclient.games.uno.UnoGame.Phase
import kotlin.random.Random

/**
 * Easy: plays a uniformly random *legal* card and draws only when nothing in hand matches.
 * Stacks on a penalty only about half the time when it could. Picks colors and targets at random.
 */
class YoungsterJoey : UnoAi {
    override val id = "joey"

    /**
     * About 5% of decisions take a long pause of 2 to 2.5 seconds; the rest take 0.4 to 1.2
     * seconds.
     */
    override fun thinkTimeMs(view: UnoView, rng: Random): Long =
        if (rng.nextFloat() < 0.05f) rng.nextLong(2000, 2500) else rng.nextLong(400, 1200)

    override fun decide(view: UnoView, rng: Random): UnoAction {
        val plays = view.legalActions().filterIsInstance<UnoAction.PlayCard>()
        return when (view.phase) {
            // Stacks about half the time when it can; otherwise accepts the penalty.
            Phase.AWAIT_STACK_RESPONSE ->
                if (plays.isNotEmpty() && rng.nextFloat() < 0.5f) plays.random(rng) else UnoAction.AcceptPenalty
            // Always plays the drawn card.
            Phase.AWAIT_DRAWN_DECISION -> plays.random(rng)
            else -> if (plays.isEmpty()) UnoAction.DrawCard else plays.random(rng)
        }
    }
}
