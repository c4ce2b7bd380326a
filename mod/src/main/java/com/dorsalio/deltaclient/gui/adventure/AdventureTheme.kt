/*
 * Holds the shared look of the adventure screens: colour constants, name and colour tables indexed
 * by tier or category, and drawing helpers. menuFrame paints a backing fill, an optional header
 * band and then a nine-sliced frame texture around a content rectangle. The lookup functions clamp
 * out-of-range indices to the nearest table end. Difficulty strings are normalised and matched
 * against the current tier tokens and names first, then the legacy names. Button drawing is passed
 * on to UltraSpaceTheme.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3532

object AdventureTheme {
    private val MENU_FRAME: class_2960 = assetResource("textures/gui/battlefactoryrogue/pokedex_base_blue.png")
    private const val FRAME_W = 345
    private const val FRAME_H = 207
    private const val SIDE_BEZEL = 18
    private const val TOP_BEZEL = 17
    private const val BOTTOM_BEZEL = 11
    /**
     * Column boundaries of the source texture's nine slices, [0, 18, 327, 345]; frameY gives the
     * rows, [0, 17, 196, 207].
     */
    private val frameX = intArrayOf(0, SIDE_BEZEL, FRAME_W - SIDE_BEZEL, FRAME_W)
    private val frameY = intArrayOf(0, TOP_BEZEL, FRAME_H - BOTTOM_BEZEL, FRAME_H)

    /**
     * Values written without an alpha byte are plain RGB. Values ending in .toInt() carry a full
     * alpha byte, because the literal does not fit in an Int.
     */
    const val PANEL_RGB = 0x0E1116
    const val HEADER_SHEEN_ARGB = 0x14FFFFFF
    const val CONTENT_SHADE_ARGB = 0x33000000
    const val BOARD_PANEL_RGB = 0x0D2133
    const val BOARD_PANEL = 0xFF0D2133.toInt()
    const val BOARD_BLUE = 0x9DDCFA
    const val BOARD_STEEL = 0x527B98
    const val GOLD = 0xFFC94A
    const val TEAL = 0x58E8E0
    const val GREEN = 0x55D96A
    const val RED = 0xE5533C
    const val RESTRICTION_RED = 0xFF5C5C
    const val LAB = 0xB58CFF
    const val SILVER = 0xCDD5E0
    const val HALLOWEEN = 0xFF8A2B
    const val QUEST = 0x6CB4FF
    const val SHOP = 0x8FD8FF

    val SHOP_TIER_NAMES = arrayOf("Common", "Rare", "Epic")
    val SHOP_TIER_COLORS = intArrayOf(0xFFFFFF, 0x55AAFF, 0xB45CFF)

    const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    const val TEXT_MUTED = 0xFF9AA3B2.toInt()
    const val WHITE = 0xFFFFFFFF.toInt()

    val TIER_NAMES = arrayOf("Stroll", "Excursion", "Expedition", "Odyssey", "Ordeal", "Abyss", "No Man's Journey")
    val TIER_TOKENS = arrayOf("stroll", "excursion", "expedition", "odyssey", "ordeal", "abyss", "nomansjourney")
    val TIER_COLORS = intArrayOf(0xB0B8C4, 0x8FE388, 0x6CC4FF, 0xFFE14A, 0xFF9F40, 0xE5533C, 0xC77DFF)

    // Older difficulty names, still recognised when parsing a difficulty string.
    val LEGACY_TIER_NAMES = arrayOf("Basic", "Medium", "Hard", "Extreme")
    val LEGACY_TIER_COLORS = intArrayOf(0xB0B8C4, 0xFFE14A, 0xFF9F40, 0xE5533C)

    val GACHA_TIER_COLORS = intArrayOf(0xD9DDE3, 0x9DEB9D, 0x8FCBFF, 0xFFA347, 0xC9A3FF)
    const val RAINBOW_PERIOD_MS = 2400L

    val CATEGORY_NAMES = arrayOf("Physical", "Special", "Status")
    val CATEGORY_COLORS = intArrayOf(0xC92112, 0x4F66D0, 0x999999)

    class DifficultyLabel(val name: String, val color: Int)

    fun menuFrame(g: class_332, left: Int, top: Int, right: Int, bottom: Int, headerHeight: Int = 0) {
        // Each outer edge moves out by its bezel but is held inside 0 and the bounds from
        // method_51421 and method_51443, and never inside the content rectangle. For example, left
        // = 10 gives max(0, 10 - 18) = 0, so the left bezel is only 10 wide.
        val outerLeft = (left - SIDE_BEZEL).coerceAtLeast(0).coerceAtMost(left)
        val outerTop = (top - TOP_BEZEL).coerceAtLeast(0).coerceAtMost(top)
        val outerRight = (right + SIDE_BEZEL).coerceAtMost(g.method_51421()).coerceAtLeast(right)
        val outerBottom = (bottom + BOTTOM_BEZEL).coerceAtMost(g.method_51443()).coerceAtLeast(bottom)

        val plate = 0xFF173954.toInt()
        // The backing reaches 2 px past the sides and bottom and 5 px above the top, clipped to
        // the outer rectangle, and is drawn before the frame so the frame lies over it.
        g.method_25296(
            Math.max(outerLeft, left - 2),
            Math.max(outerTop, top - 5),
            Math.min(outerRight, right + 2),
            Math.min(outerBottom, bottom + 2),
            plate,
            BOARD_PANEL,
        )

        // The header band starts 4 px above top and ends at top + headerHeight, where a 1 px line
        // is drawn. With headerHeight 0, neither is drawn.
        if (headerHeight > 0) {
            val divider = top + headerHeight
            g.method_25296(left, Math.max(outerTop, top - 4), right, divider, 0xFF2B526D.toInt(), 0xFF162E46.toInt())
            g.method_25294(left, divider, right, divider + 1, 0x909DDCFA.toInt())
        }

        // Nine-slice the frame texture: corners keep their size, edges and centre stretch.
        val xs = intArrayOf(outerLeft, left, right, outerRight)
        val ys = intArrayOf(outerTop, top, bottom, outerBottom)
        // Blending is turned on with the default function before the frame quads are drawn and is
        // not turned off here.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        for (row in 0 until 3) {
            for (col in 0 until 3) {
                val w = xs[col + 1] - xs[col]
                val h = ys[row + 1] - ys[row]
                // A slice has zero width when a bezel was clamped flat, for example when left is
                // 0, so it is skipped. A slice narrower than its source still samples the whole
                // source slice and is squashed.
                if (w <= 0 || h <= 0) continue
                g.method_25293(MENU_FRAME, xs[col], ys[row], w, h, frameX[col].toFloat(), frameY[row].toFloat(), frameX[col + 1] - frameX[col], frameY[row + 1] - frameY[row], FRAME_W, FRAME_H)
            }
        }
    }

    fun buttonBacking(g: class_332, r: IntArray, hovered: Boolean, enabled: Boolean = true, selected: Boolean = false) {
        buttonBacking(g, r[0], r[1], r[2], r[3], hovered, enabled, selected)
    }

    fun buttonBacking(g: class_332, left: Int, top: Int, right: Int, bottom: Int, hovered: Boolean, enabled: Boolean = true, selected: Boolean = false) {
        // Edges are turned into a width and height. Selected and hovered reach UltraSpaceTheme
        // only while enabled.
        UltraSpaceTheme.buttonBacking(g, UltraSpaceTheme.Rect(left, top, right - left, bottom - top), enabled, selected && enabled, enabled && hovered)
    }

    fun shopTierName(tier: Int): String {
        // For example, shopTierName(5) gives "Epic" and shopTierName(-1) gives "Common".
        val index = tier.coerceIn(0, SHOP_TIER_NAMES.size - 1)
        return SHOP_TIER_NAMES[index]
    }

    fun shopTierColor(tier: Int): Int {
        val index = tier.coerceIn(0, SHOP_TIER_COLORS.size - 1)
        return SHOP_TIER_COLORS[index]
    }

    fun tierName(tier: Int): String {
        val index = tier.coerceIn(0, TIER_NAMES.size - 1)
        return TIER_NAMES[index]
    }

    fun tierColor(tier: Int): Int {
        val index = tier.coerceIn(0, TIER_COLORS.size - 1)
        return TIER_COLORS[index]
    }

    private fun tierKey(raw: String): String {
        // Keeps only lowercase letters and digits, so "No Man's Journey" becomes "nomansjourney",
        // which is TIER_TOKENS[6].
        return raw.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
    }

    fun tierIndexFor(raw: String): Int? {
        val key = tierKey(raw)
        // Input with no letters or digits, such as "--", matches nothing.
        if (key.isEmpty()) return null
        val tokenIndex = TIER_TOKENS.indexOf(key)
        if (tokenIndex >= 0) return tokenIndex
        return TIER_NAMES.indexOfFirst { tierKey(it) == key }.takeIf { it >= 0 }
    }

    fun legacyTierIndexFor(raw: String): Int? {
        val key = tierKey(raw)
        if (key.isEmpty()) return null
        return LEGACY_TIER_NAMES.indexOfFirst { tierKey(it) == key }.takeIf { it >= 0 }
    }

    /**
     * Current tiers are tried before legacy ones. Unmatched text is shown as given in the muted
     * grey, and blank text shows empty instead.
     */
    fun difficultyLabel(raw: String, empty: String = ""): DifficultyLabel {
        tierIndexFor(raw)?.let { return DifficultyLabel(TIER_NAMES[it], TIER_COLORS[it]) }
        legacyTierIndexFor(raw)?.let { return DifficultyLabel(LEGACY_TIER_NAMES[it], LEGACY_TIER_COLORS[it]) }
        return if (raw.isBlank()) DifficultyLabel(empty, 0x9AA3B2) else DifficultyLabel(raw, 0x9AA3B2)
    }

    fun gachaTierColor(tier: Int, timeMs: Long, phase: Float = 0f): Int {
        // Tiers 1 to 5 map to indices 0 to 4, and tiers of 0 or below also use index 0. Tier 6 and
        // above cycle through hues.
        if (tier < 6) return GACHA_TIER_COLORS[(tier - 1).coerceIn(0, GACHA_TIER_COLORS.size - 1)]
        val fraction = (timeMs % RAINBOW_PERIOD_MS).toFloat() / RAINBOW_PERIOD_MS + phase
        // The double modulo keeps the hue in [0, 1) even when phase is negative. For example, 0.5
        // + (-0.7) = -0.2 becomes 0.8. The mask drops the alpha byte.
        return class_3532.method_15369(((fraction % 1f) + 1f) % 1f, 0.45f, 1f) and 0xFFFFFF
    }

    fun categoryName(ordinal: Int): String {
        return CATEGORY_NAMES[ordinal.coerceIn(0, CATEGORY_NAMES.size - 1)]
    }

    fun categoryColor(ordinal: Int): Int {
        return CATEGORY_COLORS[ordinal.coerceIn(0, CATEGORY_COLORS.size - 1)]
    }

    fun typeColor(name: String): Int {
        val t = ElementalTypes.get(name)
        // Unknown type names fall back to 0x888888, and any alpha bits of hue are masked off.
        return (t?.hue ?: 0x888888) and 0xFFFFFF
    }
}
