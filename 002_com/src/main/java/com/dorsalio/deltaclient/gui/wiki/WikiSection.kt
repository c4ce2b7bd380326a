/*
 * Describes one wiki section; every content list is nullable rather than defaulting to empty.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiSection(
    val id: String? = null,
    val title: String = "",
    val description: String? = null,
    val blocks: List<WikiBlock>? = null,
    val media: List<WikiMedia>? = null,
    val spoilers: List<WikiSpoiler>? = null,
    val cta: WikiCta? = null,
    val modules: List<WikiModuleRef>? = null,
    val items: List<WikiItem>? = null,
    val itemsHeading: String? = null,
    val portraits: List<WikiPortrait>? = null,
    val tiers: List<WikiTier>? = null,
    val quickFacts: List<WikiFact>? = null,
    val imageSide: String? = null
) {
    fun images(): List<WikiMedia> {
        // Keeps media whose type is "image" in any letter case; a null media list yields an empty
        // list.
        return media?.filter { it.type.equals("image", ignoreCase = true) } ?: emptyList()
    }
}
