package com.dorsalio.deltaclient.network.wiki

/** Loot for a page using another wiki record type, keyed by type and then by table name. */
data class WikiExtraLoot(
    val tables: Map<String, Map<String, List<WikiLootEntry>>> = emptyMap(),
) {
    /**
     * Returns null when the page has no tables of this type, not an empty map.
     */
    fun table(type: String): Map<String, List<WikiLootEntry>>? = tables[type]
}
