package com.dorsalio.deltaclient.games.battleship

/** Events of a battleship round. [redactFor] strips another seat's [FleetPlaced]
 *  placements so a viewer only learns that the opponent's fleet is placed, not where. */
sealed interface BsEvent {

    /** The round opens with [seatCount] seats. */
    data class RoundStarted(val seatCount: Int) : BsEvent

    /** [seat] has placed its fleet. [placements] is `null` when this event is redacted
     *  for another seat. */
    data class FleetPlaced(
        val seat: Int,
        val placements: List<BsPlacement>?,
        val ready: Boolean,
    ) : BsEvent

    /** All fleets are in; shooting starts with [startSeat]. */
    data class AllFleetsReady(val startSeat: Int) : BsEvent

    /** New turn: [seat] now shoots. */
    data class TurnBegan(val seat: Int) : BsEvent

    /** A shot by [seat] at [cell] resolved. [sunkShipId] and [sunkCells] describe a ship
     *  sunk by this shot; [shipsRemaining] is what the defender has left. */
    data class ShotResolved(
        val seat: Int,
        val cell: Int,
        val hit: Boolean,
        val sunkShipId: Int,
        val sunkCells: List<Int>?,
        val shipsRemaining: Int,
    ) : BsEvent

    /** [seat] has won after [turns] turns. [winnerFleetRevealed] carries the winner's
     *  full fleet placements. */
    data class RoundWon(
        val seat: Int,
        val turns: Int,
        val winnerFleetRevealed: List<BsPlacement>,
    ) : BsEvent

    /** Redact this event for [viewerSeat]: another seat's fleet placements are removed,
     *  everything else passes through unchanged. */
    fun redactFor(viewerSeat: Int): BsEvent = when (this) {
        is FleetPlaced ->
            if (seat == viewerSeat) this else copy(placements = null)
        else -> this
    }
}
