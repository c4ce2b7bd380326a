package com.dorsalio.deltaclient.games.uno

import com.dorsalio.deltaclient.games.uno.UnoGame.Phase

/**
 * Everything one player is allowed to know: their own hand plus the public board. Other seats'
 * hands are visible only as counts. This is also what the AI reasons over.
 */
data class UnoView(
    val seat: Int,
    val seatCount: Int,
    val rules: UnoRules,
    val phase: Phase,

    val currentSeat: Int,
    val direction: Int,
    val activeColor: UnoColor?,
    val topCard: UnoCard,
    val pendingDraw: Int,
    val drawPileCount: Int,
    val discardCount: Int,

    val hand: List<UnoCard>,
    /** Card count per seat. */
    val handCounts: List<Int>,
    /** The card just drawn, offered in [Phase.AWAIT_DRAWN_DECISION]. */
    val drawnCard: UnoCard?,
    val playedCounts: List<Int>,
    val publicLog: List<UnoEvent>,
    val decisionSerial: Int,
) {
    /**
     * True when no card can be drawn: the draw pile is empty and the discard pile holds at most
     * the top card, so there is nothing left to reshuffle.
     */
    val economyExhausted: Boolean get() = drawPileCount == 0 && discardCount <= 1

    /** It's this seat's move; a round-over game has no turn. */
    val isMyTurn: Boolean get() = currentSeat == seat && phase != Phase.ROUND_OVER

    /** The seat [steps] along the play direction, wrapping around the table. */
    fun seatAfter(from: Int, steps: Int = 1): Int = (from + direction * steps).mod(seatCount)

    /** Own cards that can be played *right now* under the current phase. Empty off-turn. */
    fun playableCards(): List<UnoCard> = when {
        // Checks only the current seat, not the phase; legalActions also filters out a round-over
        // game through isMyTurn.
        currentSeat != seat -> emptyList()
        phase == Phase.AWAIT_PLAY -> hand.filter { UnoCard.matches(it, activeColor, topCard) }
        phase == Phase.AWAIT_STACK_RESPONSE -> hand.filter { UnoCard.stacksOn(it, activeColor, topCard) }
        // After a draw only the drawn card may be played; the rest of the hand is not offered.
        phase == Phase.AWAIT_DRAWN_DECISION -> listOfNotNull(drawnCard)
        else -> emptyList()
    }

    /**
     * The decisions that can be taken right now. Wild cards expand per chosen color; draw cards
     * expand per target under [UnoRules.targetedDraws].
     */
    fun legalActions(): List<UnoAction> {
        if (!isMyTurn) return emptyList()
        val plays = playableCards().flatMap { card ->
            val colors = if (card.kind.isWild) UnoColor.entries else listOf(null)
            // One action per color and target pair: a wild draw card with targeted draws in a
            // four-seat game yields 4 colors times 3 targets, 12 actions per card.
            val targets = when {
                !card.kind.isDrawKind -> listOf<Int?>(null)
                !rules.targetedDraws -> listOf<Int?>(null)
                else -> (0 until seatCount).filter { it != seat }
            }
            colors.flatMap { color -> targets.map { target -> UnoAction.PlayCard(card.id, color, target) } }
        }
        return when (phase) {
            // Drawing is offered only when no card can be played, so a player holding a match must
            // play.
            Phase.AWAIT_PLAY -> plays.ifEmpty { listOf(UnoAction.DrawCard) }
            // An empty list here would leave no legal action; the phase relies on the drawn card
            // being set.
            Phase.AWAIT_DRAWN_DECISION -> plays
            Phase.AWAIT_STACK_RESPONSE -> plays + UnoAction.AcceptPenalty
            Phase.ROUND_OVER -> emptyList()
        }
    }
}
