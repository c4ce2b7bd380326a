/*
 * Orders (String, MCItemStack) pairs ascending by their String; the item stack never affects the
 * result.
 */
package com.dorsalio.deltaclient.gui.wiki

import kotlin.comparisons.compareValues

class WikiScreenBuildSearchSuggestionsComparator2<T> : Comparator<Pair<String, MCItemStack>> {
    override fun compare(a: Pair<String, MCItemStack>, b: Pair<String, MCItemStack>) = compareValues(a.first, b.first)
}
