/*
 * Orders map entries by their Int key, ascending; the String value is ignored, so equal keys tie.
 */
package com.dorsalio.deltaclient.gui.wiki

import kotlin.comparisons.compareValues

class WikiScreenBuildInfoRowsComparator<T> : Comparator<Map.Entry<Int, String>> {
    override fun compare(a: Map.Entry<Int, String>, b: Map.Entry<Int, String>) = compareValues(a.key, b.key)
}
