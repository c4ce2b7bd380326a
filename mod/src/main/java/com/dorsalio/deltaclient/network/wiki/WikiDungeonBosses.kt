package com.dorsalio.deltaclient.network.wiki

/**
 * Map of dungeon id -> boss set.
 */
data class WikiDungeonBosses(
    val dungeons: Map<String, WikiBossSet> = emptyMap()
) {
    /**
     * True when no dungeon ids are present; a dungeon with empty boss lists still counts as
     * present.
     */
    val isEmpty: Boolean
        get() = dungeons.isEmpty()
}
