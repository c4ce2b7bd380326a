/*
 * Holds the shared colours and labels for the adventure menus, with lookup helpers that turn tier,
 * category and type values into names and colours. Every array lookup clamps its index, so a value
 * out of range gets the first or last entry and never throws. Gacha tiers of 6 and above get a
 * colour from the clock instead of a table, so callers must pass the current time to animate it.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalTypes

import net.minecraft.class_3532

/**
 * Shared palette for the adventure-theme menus.
 */
object AdventureTheme {
    // ── Panel ────────────────────────────────────────────────────────────────
    /** Panel base colour. */
    const val PANEL_RGB = 0x0E1116
    /**
     * The alpha byte 0x14 is 20 of 255, about 8% opacity.
     */
    const val HEADER_SHEEN_ARGB = 0x14FFFFFF     // translucent white sheen
    const val CONTENT_SHADE_ARGB = 0x33000000.toInt()  // translucent black shade

    // ── Distinct named colours ───────────────────────────────────────────────
    const val GOLD               = 0xFFC94A
    /**
     * The named colours and tier tables are plain 0xRRGGBB values with no alpha byte, unlike the
     * ARGB text colours below.
     */
    const val TEAL               = 0x58E8E0
    const val GREEN              = 0x55D96A
    const val RED                = 0xE5533C
    const val RESTRICTION_RED    = 0xFF5C5C
    const val LAB                = 0xB58CFF
    const val SILVER             = 0xCDD5E0
    const val HALLOWEEN          = 0xFF8A2B
    const val QUEST              = 0x6CB4FF
    const val SHOP               = 0x8FD8FF

    // ── 4-tier palette ───────────────────────────────────────────────────────
    val TIER_NAMES  = arrayOf("Basic", "Medium", "Hard", "Extreme")
    /**
     * Entries line up by index with TIER_NAMES, so tier 3 is "Extreme" with 0xE5533C.
     */
    val TIER_COLORS = intArrayOf(0xB0B8C4, 0xFFE14A, 0xFF9F40, 0xE5533C)

    /** 3-tier shop palette: Common, Rare, Epic. */
    val SHOP_TIER_NAMES  = arrayOf("Common", "Rare", "Epic")
    val SHOP_TIER_COLORS = intArrayOf(0xFFFFFF, 0x55AAFF, 0xB45CFF)

    // ── Text colours (ARGB) ──────────────────────────────────────────────────
    const val TEXT_PRIMARY       = 0xFFE8ECF2.toInt()
    const val TEXT_MUTED         = 0xFF9AA3B2.toInt()
    const val WHITE              = 0xFFFFFFFF.toInt()

    /** Shop tier name, with the index clamped to the valid range. */
    fun shopTierName(tier: Int): String = SHOP_TIER_NAMES[tier.coerceIn(0, SHOP_TIER_NAMES.size - 1)]
    /** Shop tier colour, with the index clamped to the valid range. */
    fun shopTierColor(tier: Int): Int = SHOP_TIER_COLORS[tier.coerceIn(0, SHOP_TIER_COLORS.size - 1)]
    /** Tier name with a bounds-safe clamp. */
    fun tierName(tier: Int): String = TIER_NAMES[tier.coerceIn(0, TIER_NAMES.size - 1)]
    /**
     * Tier 7 clamps to index 3 (0xE5533C), and tier -1 clamps to index 0.
     */
    fun tierColor(tier: Int): Int = TIER_COLORS[tier.coerceIn(0, TIER_COLORS.size - 1)]

    /** Gacha tier → accent colour. index 0 = tier 1 … 4 = tier 5. */
    val GACHA_TIER_COLORS = intArrayOf(0xD9DDE3, 0x9DEB9D, 0x8FCBFF, 0xFFA347, 0xC9A3FF)
    /** Tier 6 and above cycle through the hues, one full sweep per [RAINBOW_PERIOD_MS].
     *
     *  [phase] offsets the sweep as a fraction of a turn. */
    const val RAINBOW_PERIOD_MS = 2_400L
    fun gachaTierColor(tier: Int, timeMs: Long, phase: Float = 0f): Int {
        // Tiers 1 to 5 map to indices 0 to 4. Tier 0 and negative tiers clamp to index 0.
        if (tier < 6) return GACHA_TIER_COLORS[(tier - 1).coerceIn(0, GACHA_TIER_COLORS.size - 1)]
        // With timeMs 3000 and phase 0: 3000 % 2400 = 600, and 600 / 2400 = 0.25 of a turn.
        val cycle = (timeMs % RAINBOW_PERIOD_MS).toFloat() / RAINBOW_PERIOD_MS + phase
        // The double modulo keeps the hue in [0, 1) when the phase is negative. For example, -0.3
        // % 1 = -0.3, then +1 gives 0.7, and % 1 leaves 0.7.
        val hue = (cycle % 1f + 1f) % 1f
        // The mask keeps only the low 24 bits, so the result is plain RGB like the table entries.
        return class_3532.method_15369(hue, 0.45f, 1f) and 0xFFFFFF
    }

    // ── Move-category badges ─────────────────────────────────────────────────
    val CATEGORY_NAMES  = arrayOf("Physical", "Special", "Status")
    val CATEGORY_COLORS = intArrayOf(0xC92112, 0x4F66D0, 0x999999)

    fun categoryName(ordinal: Int): String = CATEGORY_NAMES[ordinal.coerceIn(0, CATEGORY_NAMES.size - 1)]
    fun categoryColor(ordinal: Int): Int = CATEGORY_COLORS[ordinal.coerceIn(0, CATEGORY_COLORS.size - 1)]

    /** Cobblemon element type → colour, read from the registered element, grey if unknown. */
    fun typeColor(name: String): Int = (ElementalTypes.get(name)?.hue ?: 0x888888) and 0xFFFFFF
}
