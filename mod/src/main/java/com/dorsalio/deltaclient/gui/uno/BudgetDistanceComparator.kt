package com.dorsalio.deltaclient.gui.uno

import kotlin.math.abs

/** Compares two values by their distance from the [mid] point. */
class BudgetDistanceComparator(private val mid: Float) : Comparator<Int> {
    /**
     * Int minus Float gives a Float distance. With mid 5f, 3 and 7 compare equal (both 2), and 4
     * sorts before 8.
     */
    override fun compare(a: Int, b: Int): Int =
        compareValues(abs(a - mid), abs(b - mid))
}
