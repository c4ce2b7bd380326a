package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/**
 * Morrigan aims every effect at the opponent lowest on cards and names the color she holds most.
 * When stacked onto she chains a draw of her own, and she presses harder once her victim is down
 * to three cards or fewer.
 */
class HexManiacMorrigan : UnoAi {
    override val id = "morrigan"

    /**
     * Victim and majority color are computed once up front, so every branch below aims at the same
     * seat and names the same color.
     */
    override fun decide(view: UnoView, rng: Random): UnoAction {
        val legal = view.legalActions()
        val plays = legal.filterIsInstance<UnoAction.PlayCard>()
        val majority = UnoAi.majorityColor(view.hand, rng)
        val victim = UnoAi.lowestOpponent(view)

        return when (view.phase) {
            UnoGame.Phase.AWAIT_STACK_RESPONSE -> {
                // Chain a Draw Two; else a Draw Four in our color aimed at the victim; else take it.
                ofKind(plays, majority, victim, UnoKind.DRAW_TWO).randomOrNull(rng)
                    ?: ofKind(plays, majority, victim, UnoKind.WILD_DRAW_FOUR).randomOrNull(rng)
                    ?: UnoAction.AcceptPenalty
            }
            UnoGame.Phase.AWAIT_DRAWN_DECISION -> {
                // Prefer a play in our color aimed at the victim, else any play.
                plays.firstOrNull { p ->
                    (p.chosenColor ?: majority) == majority && (p.targetSeat ?: victim) == victim
                } ?: plays.random(rng)
            }
            else -> {
                // With no legal play the only sensible turn is to draw; everything after this
                // assumes plays is non-empty.
                if (plays.isEmpty()) return UnoAction.DrawCard
                // A victim close to going out? Slow them down before playing a safe card.
                val threat = view.handCounts[victim] <= 3
                // At three cards or fewer, a Draw Two, then Skip, then Reverse is tried first,
                // each aimed at the victim and naming our color.
                if (threat) {
                    ofKind(plays, majority, victim, UnoKind.DRAW_TWO)
                        .randomOrNull(rng)?.let { return it }
                    ofKind(plays, majority, victim, UnoKind.SKIP)
                        .randomOrNull(rng)?.let { return it }
                    ofKind(plays, majority, victim, UnoKind.REVERSE)
                        .randomOrNull(rng)?.let { return it }
                }
                val wildsHeld = view.hand.count { it.kind.isWild }
                // A null chosenColor or targetSeat counts as matching, so cards that need neither
                // pass the color and target checks.
                val quiet = plays.filter { p ->
                    val k = kindOf(p)
                    when {
                        // Draws only against a threatening victim, and only aimed at them.
                        k.isDrawKind -> threat && (p.targetSeat ?: victim) == victim &&
                            (p.chosenColor ?: majority) == majority
                        // Keep a lone wild while the hand is still large; otherwise name our color.
                        k.isWild -> (wildsHeld > 1 || view.hand.size <= 4) && (p.chosenColor ?: majority) == majority
                        else -> true
                    }
                }
                // If every play was filtered out, drawing is preferred to spending a held-back
                // card; a play is forced only when drawing isn't legal.
                quiet.randomOrNull(rng)
                    ?: if (legal.contains(UnoAction.DrawCard)) UnoAction.DrawCard else plays.random(rng)
            }
        }
    }

    // Answers stacks quickly and takes longer over ordinary plays.
    override fun thinkTimeMs(view: UnoView, rng: Random): Long = when (view.phase) {
        // Both ranges are half-open: 250 to 499 ms for stacks, 600 to 1,499 ms otherwise.
        UnoGame.Phase.AWAIT_STACK_RESPONSE -> rng.nextLong(250, 500)
        else -> rng.nextLong(600, 1_500)
    }

    private fun kindOf(p: UnoAction.PlayCard): UnoKind = UnoCard.fromId(p.cardId).kind

    /**
     * Plays of the given kind whose color and target, when set, match our majority color and the
     * victim.
     */
    private fun ofKind(
        plays: List<UnoAction.PlayCard>, majority: UnoColor, victim: Int, kind: UnoKind,
    ): List<UnoAction.PlayCard> = plays.filter { p ->
        kindOf(p) == kind &&
            (p.chosenColor ?: majority) == majority &&
            (p.targetSeat ?: victim) == victim
    }
}
