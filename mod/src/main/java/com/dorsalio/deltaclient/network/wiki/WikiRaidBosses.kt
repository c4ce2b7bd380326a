/*
 * Wraps a list of WikiBoss entries, empty by default; isEmpty is true when the list has none.
 */
package com.dorsalio.deltaclient.network.wiki

data class WikiRaidBosses(
    val bosses: List<WikiBoss> = emptyList()
) {
    val isEmpty: Boolean get() = bosses.isEmpty()
}
