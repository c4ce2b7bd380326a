/*
 * Orders (String, MCItemStack) pairs by the String alone, ascending; pairs with equal strings
 * compare equal.
 */
package com.dorsalio.deltaclient.gui.wiki

import kotlin.comparisons.compareValues

class WikiScreenBuildSearchSuggestionsComparator1<T> : Comparator<Pair<String, MCItemStack>> {
    override fun compare(a: Pair<String, MCItemStack>, b: Pair<String, MCItemStack>) = compareValues(a.first, b.first)
}
