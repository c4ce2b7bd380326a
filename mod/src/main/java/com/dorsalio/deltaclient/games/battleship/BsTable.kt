package com.dorsalio.deltaclient.games.battleship

/**
 * Transport-agnostic host surface. Shells hold this, never how it is fed; the board is driven purely by the
 * [BsView] it returns.
 */
interface BsTable {
    /**
     * This is the seat whose view view() returns when no seat is given.
     */
    val localSeat: Int
    val seatCount: Int

    /** The seat's redacted view. */
    fun view(seat: Int = localSeat): BsView

    /** Where a seat's actions are sent toward the host. */
    val sink: BsActionSink

    /** Redacted per-seat events since the last drain. */
    fun drainEvents(): List<BsEvent>
}
