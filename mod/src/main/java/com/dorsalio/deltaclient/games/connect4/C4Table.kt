package com.dorsalio.deltaclient.games.connect4

/**
 * The seam the Connect 4 UI draws against.
 *
 * [localSeat] is the seat this client plays; [view] defaults to it.
 */
interface C4Table {
    val localSeat: Int
    val seatCount: Int
    /**
     * Where the UI sends the local player's actions.
     */
    val sink: C4ActionSink

    /** What the given player is currently able to see. */
    fun view(seat: Int = localSeat): C4View

    /** Events that have occurred since the last call. */
    fun drainEvents(): List<C4Event>
}
