/*
 * Describes one search hit that points to a section of a wiki page, with an optional loot pool,
 * percentage and target.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiSearchReference(
    val pageId: String = "",
    val pageTitle: String = "",
    val sectionTitle: String = "",
    val context: String = "",
    val pool: String? = null,
    val percent: Float? = null,
    val target: WikiSearchTarget? = null,
) {
    /**
     * Whether this reference names a non-blank loot pool.
     */
    internal val isLootPool: Boolean
        get() = !pool.isNullOrBlank()
}
