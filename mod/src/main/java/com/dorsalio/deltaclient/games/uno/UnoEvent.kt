/*
 * Defines the closed set of events a round of this card game reports, each an immutable record of
 * seats, cards and counts. redactFor builds a per-viewer copy of any event. It blanks card ids
 * only on dealt or drawn events that belong to another seat, and returns every other event
 * unchanged.
 */
package com.dorsalio.deltaclient.games.uno

sealed interface UnoEvent {
    data class RoundStarted(val startSeat: Int, val seatCount: Int) : UnoEvent
    /**
     * cardIds is nullable so that redactFor can blank it, while count still reports how many cards
     * the seat received.
     */
    data class HandDealt(val seat: Int, val cardIds: List<Int>?, val count: Int) : UnoEvent
    data class FirstFlipTuckedBack(val card: UnoCard) : UnoEvent
    data class FirstCardFlipped(val card: UnoCard) : UnoEvent
    data class TurnBegan(val seat: Int) : UnoEvent
    data class SeatSkipped(val seat: Int) : UnoEvent
    data class DirectionReversed(val direction: Int) : UnoEvent
    data class TurnPassed(val seat: Int, val noDraw: Boolean) : UnoEvent
    data class CardPlayed(
        val seat: Int,
        val card: UnoCard,
        val chosenColor: UnoColor?,
        val fromStack: Boolean,
        val fromDrawnWindow: Boolean,
        val handRemaining: Int,
    ) : UnoEvent
    /**
     * As with HandDealt, count survives redaction when cardIds is set to null, so other viewers
     * still learn how many cards were drawn.
     */
    data class CardsDrawn(
        val seat: Int,
        val cardIds: List<Int>?,
        val count: Int,
        val penalty: Boolean,
        val shorted: Int,
    ) : UnoEvent
    data class DrawnCardPlayable(val seat: Int) : UnoEvent
    data class StackGrew(val pendingDraw: Int, val targetSeat: Int) : UnoEvent
    data class PenaltyEaten(val seat: Int, val count: Int) : UnoEvent
    data class DeckReshuffled(val count: Int) : UnoEvent
    data class OneCardLeft(val seat: Int) : UnoEvent
    data class RoundWon(val seat: Int, val turns: Int, val finalHandCounts: List<Int>) : UnoEvent

    /** Hides the card ids of other seats' dealt or drawn cards from the viewer. */
    fun redactFor(viewerSeat: Int): UnoEvent = when (this) {
        is HandDealt ->
            if (seat == viewerSeat) this else copy(cardIds = null)
        is CardsDrawn ->
            if (seat == viewerSeat) this else copy(cardIds = null)
        else -> this
    }
}
