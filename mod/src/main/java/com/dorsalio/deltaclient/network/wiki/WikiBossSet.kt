package com.dorsalio.deltaclient.network.wiki

/**
 * The bosses of a single dungeon, split into regular bosses and hard-mode bosses.
 */
data class WikiBossSet(
    val regular: List<WikiBoss> = emptyList(),
    val hard: List<WikiBoss> = emptyList()
)
