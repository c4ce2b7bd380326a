/*
 * Holds the adventure UI's colors and the lookups for tier, gacha rarity, move category and
 * elemental type. Most lookups clamp their index into the palette. Out-of-range inputs therefore
 * reuse the first or last entry instead of throwing. The rarity lookup switches to a time-driven
 * hue for high tiers, so callers must pass the current time to animate it.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalTypes

import net.minecraft.class_3532

/** The shared visual language: derived colors, palettes, and captions in one place. */
object AdventureTheme {
    // Base panel: shared dark surface (0x0E1116).
    const val PANEL_RGB = 0x0E1116
    const val HEADER_SHEEN_ARGB = 0x14FFFFFF // faint white sheen
    const val CONTENT_SHADE_ARGB = 0x33000000 // 20% black shade
    // Semantic accents.
    const val GOLD = 0xFFC94A
    const val TEAL = 0x58E8E0
    const val GREEN = 0x55D96A
    const val RED = 0xE5533C
    const val RESTRICTION_RED = 0xFF5C5C
    const val LAB = 0xB58CFF
    const val SILVER = 0xCDD5E0
    const val HALLOWEEN = 0xFF8A2B
    const val QUEST = 0x6CB4FF
    const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    const val TEXT_MUTED = 0xFF9AA3B2.toInt()
    const val WHITE = -1

    /** Names for tiers 0-3. */
    val TIER_NAMES = arrayOf("Basic", "Medium", "Hard", "Extreme")
    /**
     * Indexed by tier 0-3, in parallel with TIER_NAMES.
     */
    val TIER_COLORS = intArrayOf(0xB0B8C4, 0xFFE14A, 0xFF9F40, 0xE5533C)

    /** Gacha colors for tiers 1-5. */
    val GACHA_TIER_COLORS = intArrayOf(0xD9DDE3, 0x9DEB9D, 0x8FCBFF, 0xFFA347, 0xC9A3FF)

    /** Length of one rainbow hue cycle for tiers 6+. */
    const val RAINBOW_PERIOD_MS = 2400L

    /**
     * A tier of 7 clamps to index 3 and returns "Extreme"; negative tiers return "Basic".
     */
    fun tierName(tier: Int) = TIER_NAMES[tier.coerceIn(0, TIER_NAMES.lastIndex)]

    fun tierColor(tier: Int) = TIER_COLORS[tier.coerceIn(0, TIER_COLORS.lastIndex)]

    /**
     * Tier-rarity color: the fixed gacha palette for the normal tiers, and a sweeping HSV
     * rainbow at 6+. [phase] offsets a band's hue.
     */
    fun gachaTierColor(tier: Int, timeMs: Long, phase: Float = 0f): Int {
        // Tiers are 1-based here: tier 1 maps to index 0, and tier 0 or below also gets the first
        // color.
        if (tier < 6) return GACHA_TIER_COLORS[(tier - 1).coerceIn(0, GACHA_TIER_COLORS.lastIndex)]
        // At 3000 ms, 600 ms of the 2400 ms period has passed, giving 0.25 before the phase is
        // added.
        val cycle = (timeMs % RAINBOW_PERIOD_MS).toFloat() / RAINBOW_PERIOD_MS + phase
        // Wrap into [0, 1) even for negative values.
        val hue = (cycle % 1f + 1f) % 1f
        // Uses saturation 0.45 and full value, then masks off the top byte so callers get plain
        // RGB.
        return class_3532.method_15369(hue, 0.45f, 1f) and 0xFFFFFF
    }

    val CATEGORY_NAMES = arrayOf("Physical", "Special", "Status")
    /**
     * Indexed by the same ordinal as CATEGORY_NAMES.
     */
    val CATEGORY_COLORS = intArrayOf(0xC92112, 0x4F66D0, 0x999999)

    fun categoryName(ordinal: Int) = CATEGORY_NAMES[ordinal.coerceIn(0, CATEGORY_NAMES.lastIndex)]

    fun categoryColor(ordinal: Int) = CATEGORY_COLORS[ordinal.coerceIn(0, CATEGORY_COLORS.lastIndex)]

    /** Elemental Type color from the registry's hue (gray fallback). */
    fun typeColor(name: String): Int =
        (ElementalTypes.get(name)?.hue ?: 0x888888) and 0xFFFFFF
}
