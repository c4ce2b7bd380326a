package com.dorsalio.deltaclient.games.connect4

/** Anything that can submit a seat's Connect 4 action. */
fun interface C4ActionSink {
    /**
     * Returns whether the action was accepted for that seat.
     */
    fun submit(
        seat: Int,
        action: C4Action,
    ): Boolean
}
