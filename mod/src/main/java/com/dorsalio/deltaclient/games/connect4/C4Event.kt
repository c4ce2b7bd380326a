/*
 * Pieces, turns and round outcomes arrive as separate data classes; seats are indices, and cell
 * lists hold flat board indices.
 */
package com.dorsalio.deltaclient.games.connect4

/** Event stream for Connect4 — typed, redactable per viewer. */
sealed interface C4Event {
    /**
     * No subtype shown overrides this, so every event passes to the public log unchanged.
     */
    fun redactFor(viewerSeat: Int): C4Event = this

    data class RoundStarted(val startSeat: Int, val seatCount: Int) : C4Event

    data class TurnBegan(val seat: Int) : C4Event

    data class PieceDropped(val seat: Int, val column: Int, val row: Int, val piecesInColumn: Int) : C4Event

    data class RoundWon(val seat: Int, val winCells: List<Int>, val turns: Int) : C4Event

    data class RoundDrawn(val turns: Int) : C4Event
}
