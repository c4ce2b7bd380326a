/*
 * Gathers the adventure HUD's colours and maps tier and move-category indices to names and
 * colours. Index lookups clamp out-of-range input to the nearest valid entry instead of throwing.
 * typeColor falls back to grey for names that ElementalTypes does not resolve.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalTypes

/**
 * The shared adventure palette + tier/category colour maps.
 */
object AdventureTheme {
    // --- surfaces -------------------------------------------------------
    const val PANEL_RGB: Int = 0x0E1116            // panel body colour
    const val HEADER_SHEEN_ARGB: Int = 0x14FFFFFF  // faint white sheen inside a panel
    const val CONTENT_SHADE_ARGB: Int = 0x33000000 // 20% black shade

    // --- accents --------------------------------------------------------
    const val GOLD: Int = 0xFFC94A
    const val TEAL: Int = 0x58E8E0
    const val GREEN: Int = 0x55D96A
    const val RED: Int = 0xE5533C
    const val RESTRICTION_RED: Int = 0xFF5C5C
    /**
     * These text colours include a full alpha byte, and the literal exceeds the Int range, hence
     * toInt. The accents and the panel colour are plain RGB.
     */
    const val TEXT_PRIMARY: Int = 0xFFE8ECF2.toInt()
    const val TEXT_MUTED: Int = 0xFF9AA3B2.toInt()
    const val WHITE: Int = 0xFFFFFFFF.toInt()

    // --- difficulty tiers (0 Basic, 1 Medium, 2 Hard, 3 Extreme) --------
    val TIER_NAMES: Array<String> = arrayOf("Basic", "Medium", "Hard", "Extreme")
    val TIER_COLORS: IntArray = intArrayOf(0xB0B8C4, 0xFFE14A, 0xFF9F40, 0xE5533C)

    /**
     * Clamping example: tier -1 gives Basic and tier 7 gives Extreme. categoryName and
     * categoryColor clamp ordinals in the same way.
     */
    fun tierName(tier: Int): String = TIER_NAMES[tier.coerceIn(0, TIER_NAMES.size - 1)]
    fun tierColor(tier: Int): Int = TIER_COLORS[tier.coerceIn(0, TIER_COLORS.size - 1)]

    // --- move categories (PHYSICAL / SPECIAL / STATUS) ------------------
    val CATEGORY_NAMES: Array<String> = arrayOf("Physical", "Special", "Status")
    val CATEGORY_COLORS: IntArray = intArrayOf(0xC92112, 0x4F66D0, 0x999999)

    fun categoryName(ordinal: Int): String = CATEGORY_NAMES[ordinal.coerceIn(0, CATEGORY_NAMES.size - 1)]
    fun categoryColor(ordinal: Int): Int = CATEGORY_COLORS[ordinal.coerceIn(0, CATEGORY_COLORS.size - 1)]

    /**
     * Elemental colour for a Cobblemon type name (unknown → neutral grey),
     * taken from the type's hue.
     */
    fun typeColor(name: String): Int {
        val t = ElementalTypes.get(name)
        // Masking to 24 bits strips any high byte from the hue, so callers get plain RGB like the
        // other accents.
        return (t?.hue ?: 0x888888) and 0xFFFFFF
    }
}
