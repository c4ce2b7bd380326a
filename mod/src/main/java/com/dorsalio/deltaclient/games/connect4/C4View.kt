/*
 * Holds an immutable snapshot of one seat's view of a round, with helpers that decide whether that
 * seat may act and which drops it has.
 */
package com.dorsalio.deltaclient.games.connect4

data class C4View(
    val seat: Int,
    val seatCount: Int,
    val phase: C4Game.Phase,
    val currentSeat: Int,
    val board: List<Int>,
    val heights: List<Int>,
    val winner: Int,
    val winCells: List<Int>,
    val turnCount: Int,
    val decisionSerial: Int,
    val publicLog: List<C4Event>,
) {
    val isMyTurn: Boolean get() = currentSeat == seat && phase != C4Game.Phase.ROUND_OVER
    val awaitingMe: Boolean get() = isMyTurn && phase == C4Game.Phase.AWAIT_DROP

    fun legalActions(): List<C4Action> {
        if (!awaitingMe) return emptyList()
        // Gives one Drop per column below height 6, so with only column 2 open this yields
        // [Drop(2)]; it is empty whenever awaitingMe is false.
        return (0 until 7).filter { heights[it] < 6 }.map(C4Action::Drop)
    }
}
