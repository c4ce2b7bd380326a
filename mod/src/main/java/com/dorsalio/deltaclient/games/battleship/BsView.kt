package com.dorsalio.deltaclient.games.battleship

/**
 * A seat's view of the board.
 */
data class BsView(
    val seat: Int,
    val seatCount: Int,
    val phase: BsGame.Phase,
    val currentSeat: Int,
    val myFleet: List<BsPlacement>,
    /** Shots this seat has fired. */
    val myShots: List<BsShot>,
    /** Shots fired at this seat. */
    val theirShots: List<BsShot>,
    /** Sunk enemy ships, each as a pair of an index and the ship's cells. */
    val sunkEnemy: List<Pair<Int, List<Int>>>,
    val enemyShipsRemaining: Int,
    val myShipsRemaining: Int,
    val placedSeats: List<Boolean>,
    val winner: Int,
    val winnerFleetRevealed: List<BsPlacement>,
    val turnCount: Int,
    val decisionSerial: Int,
    /** This seat's copy of the event log. */
    val publicLog: List<BsEvent>,
) {
    /**
     * Unlike awaitingMe, this is false during placement.
     */
    val isMyTurn: Boolean get() = phase == BsGame.Phase.AWAIT_SHOT && currentSeat == seat

    /** True when this seat has to act: placing its fleet or taking its shot. */
    val awaitingMe: Boolean
        get() = (phase == BsGame.Phase.PLACEMENT && !placedSeats[seat]) ||
                (phase == BsGame.Phase.AWAIT_SHOT && currentSeat == seat)

    /** The next seat, which is the opponent in a 2-seat game. */
    val opponent: Int get() = (seat + 1) % seatCount

    /**
     * Only offers Fire actions, one per unfired cell of the 10x10 board (cell = y * 10 + x).
     * Outside this seat's shot turn, including placement, the list is empty.
     */
    fun legalActions(): List<BsAction> = when {
        phase == BsGame.Phase.AWAIT_SHOT && currentSeat == seat -> {
            val fired = BooleanArray(100)
            for (s in myShots) fired[s.cell] = true
            (0 until 100).filterNot { fired[it] }.map { BsAction.Fire(it) }
        }
        else -> emptyList()
    }
}
