package com.dorsalio.deltaclient.network.wiki

/**
 * The drop structure for a dungeon: general loot, puzzle loot, and Pokémon
 * loot pools keyed by an integer.
 */
data class WikiDropTable(
    val generalLoot: List<WikiLootEntry> = emptyList(),
    val puzzleLoot: List<WikiLootEntry> = emptyList(),
    val pokeLoot: Map<Int, List<WikiLootEntry>> = emptyMap()
)
