/*
 * Holds a nested spawn map that is empty by default; isEmpty checks only the outer map.
 */
package com.dorsalio.deltaclient.network.wiki

data class WikiSpawnInfo(
    val types: Map<String, Map<String, List<String>>> = emptyMap()
) {
    val isEmpty: Boolean get() = types.isEmpty()
}
