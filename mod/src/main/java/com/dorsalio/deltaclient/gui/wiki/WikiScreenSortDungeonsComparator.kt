package com.dorsalio.deltaclient.gui.wiki

import kotlin.comparisons.compareValues

// Names without any digit sort before names that contain one.
internal class WikiScreenSortDungeonsComparator<T> : Comparator<String> {
    private fun String.hasNumber(): Int = if (any { it.isDigit() }) 1 else 0
    /**
     * Returns zero when both names have digits or both lack them, so a stable sort keeps their
     * order.
     */
    override fun compare(a: String, b: String) = compareValues(a.hasNumber(), b.hasNumber())
}
