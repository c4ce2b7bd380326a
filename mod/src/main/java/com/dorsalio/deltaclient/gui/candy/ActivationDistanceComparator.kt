package com.dorsalio.deltaclient.gui.candy

import kotlin.math.abs

/** Orders board indices by Manhattan distance from the activated special, nearest first. */
internal class ActivationDistanceComparator(private val event: CandyEvent.SpecialActivated) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        // Distance in whole cells, e.g. from (2,3) to (5,1) is 3 + 2 = 5.
        val da = abs(CandyBoard.colOf(a) - CandyBoard.colOf(event.index)) + abs(CandyBoard.rowOf(a) - CandyBoard.rowOf(event.index))
        val db = abs(CandyBoard.colOf(b) - CandyBoard.colOf(event.index)) + abs(CandyBoard.rowOf(b) - CandyBoard.rowOf(event.index))

        // Equal distances compare as 0, so ties keep whatever order a stable sort received.
        return da.compareTo(db)
    }
}
