package com.dorsalio.deltaclient.games.battleship

/**
 * What a player submits during a round. Placement submits the whole
 * fleet at once.
 */
sealed interface BsAction {
    /**
     * The whole fleet arrives in one action rather than ship by ship.
     */
    data class PlaceFleet(val placements: List<BsPlacement>) : BsAction
    /** Cell 0..99, row*10+col. */
    data class Fire(val cell: Int) : BsAction
}
