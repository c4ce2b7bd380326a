package com.dorsalio.deltaclient.network.wiki

/** One loot entry from a wiki drop table. */
data class WikiLootEntry(
    val weight: Float,
    val itemId: String?,
    val commands: List<String> = emptyList(),
    /** Item id to render as the entry's icon when present. */
    val iconItem: String? = null,
    /** Wiki icon damage paired with [iconItem] (0 if unused). */
    val iconData: Int = 0,
    /** Display name override. */
    val displayName: String? = null,
    /** Wiki species name for the entry, if any. */
    val species: String? = null,
    /** Aspect names attached to the entry. */
    val aspects: List<String> = emptyList(),
)
