/*
 * Holds one wiki section as a record whose content lists default to null, so an absent part
 * differs from an empty one; two helpers filter media and modules.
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
    /**
     * Keeps only media typed "image" in any letter case; null media yields an empty list, never
     * null.
     */
    fun images(): List<WikiMedia> = media?.filter { it.type.equals("image", ignoreCase = true) } ?: emptyList()
    /**
     * True when any module has type "shoulderEffects", case ignored; null modules count as none.
     */
    internal val hasShoulderEffects: Boolean get() = (modules ?: emptyList()).any { it.type.equals("shoulderEffects", ignoreCase = true) }
}
