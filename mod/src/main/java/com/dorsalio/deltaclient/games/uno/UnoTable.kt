/*
 * Contract for an Uno table exposing seats, per-seat views, actions and events.
 */
package com.dorsalio.deltaclient.games.uno

interface UnoTable {
    val seatCount: Int
    val localSeat: Int
    fun view(seat: Int = localSeat): UnoView
    val sink: UnoActionSink
    fun drainEvents(): List<UnoEvent>
}
