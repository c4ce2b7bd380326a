/*
 * Orders pairs by their Int first component, ascending, and ignores the second component.
 */
package com.dorsalio.deltaclient.gui.adventure

/** Ordering for the perk ladder columns. */
class PerkLadderComparator : Comparator<Pair<Int, *>> {
    override fun compare(a: Pair<Int, *>, b: Pair<Int, *>) = a.first.compareTo(b.first)
}
