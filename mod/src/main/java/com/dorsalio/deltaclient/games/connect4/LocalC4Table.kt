/*
 * Exposes an in-process C4Game through the table interface, forwarding seat count, views and
 * submissions directly while redacting drained events for the local seat.
 */
package com.dorsalio.deltaclient.games.connect4

/**
 * A [C4Table] backed by a [C4Game] running in this process.
 */
class LocalC4Table(
    val game: C4Game,
    override val localSeat: Int,
) : C4Table {

    override val seatCount: Int get() = game.seatCount
    override val sink: C4ActionSink = object : C4ActionSink {
        override fun submit(seat: Int, action: C4Action): Boolean = game.submit(seat, action)
    }

    override fun view(seat: Int): C4View = game.view(seat)

    /**
     * Events are passed through redactFor with localSeat, not with whichever seat view was called
     * for.
     */
    override fun drainEvents(): List<C4Event> =
        game.drainEvents().map { it.redactFor(localSeat) }
}
