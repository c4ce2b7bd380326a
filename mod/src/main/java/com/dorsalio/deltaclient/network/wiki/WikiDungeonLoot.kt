package com.dorsalio.deltaclient.network.wiki

/** Treasure loot for one wiki page, split into named [WikiDropTable]s. */
data class WikiDungeonLoot(
    val drops: Map<String, WikiDropTable> = emptyMap(),
    /** The "Hard Mode"-only tables, for dungeons that split loot by mode. */
    val hardModeDrops: Map<String, WikiDropTable> = emptyMap(),
    /**
     * Alternate treasure modes on a single page.
     * Null/empty when the page has one treasure set.
     */
    val modes: List<WikiLootMode>? = null,
) {
    /**
     * True only when no table exists anywhere: drops, hard-mode drops and every mode's drops are
     * all empty. A null modes list counts as having no modes.
     */
    val isEmpty: Boolean
        get() = drops.isEmpty() && hardModeDrops.isEmpty() &&
            (modes ?: emptyList()).all { it.drops.isEmpty() }
}
