package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/**
 * Ace Trainer Blanche.
 *
 * Blanche scores every legal card play — color continuity, draw and action cards aimed at
 * low hands, wild conservation — and plays the best one. With nothing to play she draws,
 * or accepts the penalty when a stack is waiting on her.
 */
class AceTrainerBlanche : UnoAi {
    override val id: String = "blanche"

    override fun decide(view: UnoView, rng: Random): UnoAction {
        val plays = scoreCandidates(view, view.legalActions(), rng)
        plays.maxByOrNull { it.second }?.let { return it.first }
        // While a stack waits on her, accepting the penalty is the only non-play answer; otherwise
        // she draws.
        return if (view.phase == UnoGame.Phase.AWAIT_STACK_RESPONSE) {
            UnoAction.AcceptPenalty
        } else UnoAction.DrawCard
    }

    /**
     * The shortlist: legal card plays whose wild color is [bestWildColor] and whose target,
     * if any, is the lowest-hand opponent, each paired with its score.
     */
    private fun scoreCandidates(
        view: UnoView,
        legal: List<UnoAction>,
        rng: Random,
    ): List<Pair<UnoAction.PlayCard, Float>> {
        val wildColor = bestWildColor(view)
        val victim = UnoAi.lowestOpponent(view)
        // Only card plays are scored, so an empty result means nothing playable and decide falls
        // back to drawing or accepting.
        return legal.filterIsInstance<UnoAction.PlayCard>()
            .filter { it.chosenColor == null || it.chosenColor == wildColor }
            .filter { it.targetSeat == null || it.targetSeat == victim }
            .map { it to score(view, it, rng) }
    }

    private fun score(view: UnoView, play: UnoAction.PlayCard, rng: Random): Float {
        val card = UnoCard.fromId(play.cardId)
        // A play without a chosen color is assumed to be a colored card.
        val resultColor = play.chosenColor ?: card.color!!
        val remaining = view.hand.filterNot { it.id == card.id }

        // Favor plays that leave the rest of the hand rich in the resulting color.
        var s = rng.nextFloat() * 0.01f  // tie-noise
        // Example: four of six remaining cards share the result color, giving 3.0 × 4 / 6 = 2.0;
        // maxOf keeps an emptied hand from dividing by zero.
        s += 3.0f * remaining.count { it.color == resultColor } / maxOf(1, remaining.size)

        // Action cards are weighed against the seat they hit: the named target, or the
        // next seat when the play names none.
        val draws = play.targetSeat ?: view.seatAfter(view.seat)
        // A victim holding three or fewer cards makes hitting them worth more.
        val victimLow = view.handCounts[draws] <= 3
        val heads = view.seatCount == 2
        val epics = view.hand.count { it.kind.isDrawKind }
        when (card.kind) {
            // Branches are checked in order, so only the first matching bonus or penalty applies.
            UnoKind.DRAW_TWO -> when {
                victimLow && epics >= 2 -> s += 3.0f
                victimLow -> s += 2.5f
                heads && view.hand.size <= 4 -> s += 2.4f
                // Heads-up with a big hand, spending a lone draw card is penalised.
                heads && epics < 2 -> s -= 3.0f
                heads -> s -= 1.0f
            }
            UnoKind.SKIP -> {
                if (heads) s += 1.8f   // heads-up, a skip is an extra turn
                if (victimLow) s += 2.5f
            }
            UnoKind.WILD_DRAW_FOUR -> when {
                victimLow -> s += 2.0f
                heads && view.hand.size > 4 -> s -= 3.0f
            }
            UnoKind.REVERSE -> {
                when {
                    heads -> s += 1.8f  // reverse into her own extra turn
                    // Compares the seat before her with the seat the play would hit.
                    view.handCounts[view.seatAfter(view.seat, -1)] >
                        view.handCounts[draws] -> s += 1.2f  // hand the turn to the bigger hand behind
                }
                if (victimLow) s += if (heads) 2.5f else 1.0f
            }
            else -> Unit
        }
        // Prefer number cards, then colored action cards, over wilds.
        s += if (card.kind == UnoKind.NUMBER) 1.5f else if (!card.kind.isWild) 0.7f else 0f
        // Wild conservation: hold wilds while two or more ordinary plays exist and the hand
        // is still large.
        val real = view.playableCards().count { !it.kind.isWild }
        // Applies only to wilds, so ordinary plays keep their lead while the hand has more than
        // three cards.
        if (real >= 2 && view.hand.size > 3 && card.kind.isWild) s -= 4.0f
        // A lone draw card is held back while a stack war has been going on.
        if (card.kind.isDrawKind && epics == 1 && recentDrawPressure(view)) s -= 2.0f
        return s
    }

    /** True if a stack grew within the last 12 public events. */
    private fun recentDrawPressure(view: UnoView): Boolean =
        view.publicLog.takeLast(12).any { e ->
            e is UnoEvent.StackGrew
        }

    /**
     * The color she wants on the wild: her hand colors, plus half weight for the active
     * color whenever another seat had to draw a card (not a penalty) on it.
     */
    private fun bestWildColor(view: UnoView): UnoColor {
        val weights = FloatArray(UnoColor.entries.size)
        view.hand.forEach { it.color?.let { c -> weights[c.ordinal] += 1f } }
        var lastColor: UnoColor? = null
        // Replays the whole log in order, so lastColor tracks the active color at each draw.
        view.publicLog.forEach { e ->
            when (e) {
                is UnoEvent.CardPlayed -> lastColor = e.chosenColor ?: e.card.color ?: lastColor
                is UnoEvent.CardsDrawn -> if (!e.penalty && e.seat != view.seat) {
                    // Draws before any card has been played add no weight.
                    lastColor?.let { weights[it.ordinal] += 0.5f }
                }
                else -> {}
            }
        }
        // On equal weights the first color in declaration order wins.
        return UnoColor.entries.maxBy { weights[it.ordinal] }
    }

    // A longer think when three or more cards are playable.
    override fun thinkTimeMs(view: UnoView, rng: Random): Long =
        rng.nextLong(800, 1800) + if (view.playableCards().size >= 3) 400 else 0
}
