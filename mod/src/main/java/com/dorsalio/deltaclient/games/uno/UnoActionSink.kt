package com.dorsalio.deltaclient.games.uno

/** How a seat's controller hands an action to the engine. [LocalTable]'s sink forwards straight
 *  into [UnoGame.submit]. */
fun interface UnoActionSink {
    /** Submits [action] on behalf of [seat]. */
    fun submit(seat: Int, action: UnoAction): Boolean
}
