package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/**
 * A computer seat. Handed only its own [UnoView]; returns an [UnoAction].
 *
 * Timing is separate from judgment: [thinkTimeMs] is how long this character waits before acting,
 * while decide() picks the action from (view, rng).
 */
interface UnoAi {
    /** Identifier of this AI. */
    val id: String

    fun decide(view: UnoView, rng: Random): UnoAction

    /** Hesitation for this decision. Per-AI curves may override this. */
    fun thinkTimeMs(view: UnoView, rng: Random): Long = rng.nextLong(500, 1_000)

    companion object {
        /** The color held most in [hand], ties broken at random via [rng]. */
        fun majorityColor(hand: List<UnoCard>, rng: Random): UnoColor {
            // Counts are indexed by ordinal; cards whose color is null, such as wilds, are not
            // counted.
            val counts = IntArray(UnoColor.entries.size)
            for (card in hand) card.color?.let { counts[it.ordinal]++ }
            // For an empty or colorless hand every count is 0, so all colors tie and one is picked
            // at random.
            val top = counts.max()
            return UnoColor.entries.filter { counts[it.ordinal] == top }.random(rng)
        }

        /** True if any opponent holds [cards] or fewer. */
        fun anyOpponentAtMost(view: UnoView, cards: Int): Boolean =
            view.handCounts.withIndex().any { (seat, n) -> seat != view.seat && n <= cards }

        /** The opponent with the fewest cards (ties to the lower seat). */
        fun lowestOpponent(view: UnoView): Int =
            (0 until view.seatCount).filter { it != view.seat }.minBy { view.handCounts[it] }
    }
}
