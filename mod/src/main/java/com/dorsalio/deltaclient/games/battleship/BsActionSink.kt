package com.dorsalio.deltaclient.games.battleship

/**
 * How a seat's decisions are submitted to the game.
 */
fun interface BsActionSink {
    /**
     * The Boolean reports whether the action was accepted.
     */
    fun submit(seat: Int, action: BsAction): Boolean
}
