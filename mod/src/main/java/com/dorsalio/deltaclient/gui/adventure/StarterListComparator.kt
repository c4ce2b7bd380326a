/*
 * Orders starter list cells by ascending tier, so lower tiers come earlier in a sorted list.
 */
package com.dorsalio.deltaclient.gui.adventure

/** Lowest tier first. */
internal class StarterListComparator : Comparator<AdventureScreen.StarterListCell> {
    override fun compare(a: AdventureScreen.StarterListCell, b: AdventureScreen.StarterListCell) =
        compareValues(a.tier, b.tier)
}
