package com.dorsalio.deltaclient.network.wiki

/** One alternate treasure set on a page. */
data class WikiLootMode(
    val key: String = "",
    val label: String = "",
    val drops: Map<String, WikiDropTable> = emptyMap(),
)
