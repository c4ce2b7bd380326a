package com.dorsalio.deltaclient.gui.tycoon

/**
 * Where seated clicks go. Returns whether the action was accepted.
 */
fun interface TycoonActionSink {
    /**
     * A false return means the action was rejected for that seat.
     */
    fun submit(seat: Int, action: TycoonAction): Boolean
}
