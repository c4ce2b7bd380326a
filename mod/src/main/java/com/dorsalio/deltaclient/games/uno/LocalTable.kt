package com.dorsalio.deltaclient.games.uno

/**
 * Same-device table: a [UnoTable] over an in-process [UnoGame]. Every event is drained straight
 * off the engine and redacted to [localSeat], and every action goes straight back into
 * [UnoGame.submit].
 */
class LocalTable(
    val game: UnoGame,
    override val localSeat: Int,
) : UnoTable {

    /**
     * The sink is game::submit itself, so the Boolean returned is whatever the engine reports.
     */
    override val sink = UnoActionSink(game::submit)

    override val seatCount: Int get() = game.seatCount

    override fun view(seat: Int): UnoView = game.view(seat)

    /**
     * Events are redacted for localSeat only, which fits one human seat sharing the device.
     */
    override fun drainEvents(): List<UnoEvent> = game.drainEvents().map { it.redactFor(localSeat) }
}
