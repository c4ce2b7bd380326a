/*
 * Adapts an in-process BsGame to BsTable: actions go through the sink to game.submit, and drained
 * events are redacted for localSeat.
 */
package com.dorsalio.deltaclient.games.battleship

class LocalBsTable(val game: BsGame, override val localSeat: Int) : BsTable {
    override val sink: BsActionSink = BsActionSink(game::submit)
    override val seatCount: Int get() = game.seatCount
    override fun view(seat: Int) = game.view(seat)
    override fun drainEvents(): List<BsEvent> = game.drainEvents().map { it.redactFor(localSeat) }
}
