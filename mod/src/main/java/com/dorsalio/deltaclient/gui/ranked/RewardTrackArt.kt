/*
 * Holds the textures, node sizes, colours and pixel glyphs for the ranked reward track, plus
 * helpers that draw its progress bar and plot status badges. The only mutable state is the
 * per-icon texture cache, filled the first time each icon is requested.
 */
package com.dorsalio.deltaclient.gui.ranked

import com.dorsalio.deltaclient.util.assetResource

import kotlin.math.roundToInt

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

object RewardTrackArt {
    // Node frame textures for the regular, next and completed tier states.
    val TIER_BACKGROUND: class_2960 = assetResource("textures/gui/ranked/tier_background.png")
    val TIER_BACKGROUND_NEXT: class_2960 = assetResource("textures/gui/ranked/tier_background_next.png")
    val TIER_BACKGROUND_COMPLETED: class_2960 = assetResource("textures/gui/ranked/tier_background_completed.png")

    const val NODE_W = 30
    const val NODE_H = 22
    const val ICON_DRAW = 16
    const val NUMBER_TOP = 3
    const val NUMBER_OVERHANG = 8

    const val BAR_BG_COLOR = 0x1B2A31
    const val BAR_TRACK_COLOR = 0x3A3A3A
    const val BAR_FILL_COLOR = 0x2FC7D9
    const val OPAQUE = -0x1000000

    const val CHECK_COLOR = 0x55FF55
    const val LOCK_COLOR = 0xAAAAAA

    /**
     * Each string is one glyph row; '#' marks a lit pixel, and any other character is left blank.
     */
    val CHECK_GLYPH = arrayOf(
        ".....##",
        "....##.",
        "#..##..",
        "##.#...",
        ".##....",
    )

    val LOCK_GLYPH = arrayOf(
        ".###.",
        "#...#",
        "#...#",
        "#####",
        "##.##",
        "##.##",
        "#####",
    )

    // Per-icon texture, probed once and cached; falls back to the placeholder
    // icon when the icon's own resource is missing.
    private val iconResourceCache = mutableMapOf<RewardIcon, class_2960>()
    /**
     * The resource check runs once per icon, so its outcome stays fixed for as long as the cache
     * lives.
     */
    fun iconTexture(icon: RewardIcon): class_2960 = iconResourceCache.getOrPut(icon) {
        if (class_310.method_1551().method_1478().method_14486(icon.texture).isPresent) icon.texture
        else RewardIcon.PLACEHOLDER.texture
    }

    // Progress bar: dark border, a 1px inset track, then a fill proportional
    // to `fraction`.
    fun drawBar(g: class_332, x0: Int, x1: Int, cy: Int, fraction: Float) {
        g.method_25294(x0, cy - 2, x1, cy + 2, 0xFF1B2A31.toInt())
        g.method_25294(x0 + 1, cy - 1, x1, cy + 1, 0xFF3A3A3A.toInt())
        val innerLen = x1 - (x0 + 1)
        // Example: x0=10 and x1=111 give innerLen 100; fraction 0.456 fills 46 pixels, and 1.5
        // clamps to 100. When x1 is at most x0+1, innerLen is zero or negative, so the fill is
        // zero.
        val fillW = (innerLen * fraction.coerceIn(0f, 1f)).roundToInt().coerceIn(0, innerLen.coerceAtLeast(0))
        if (fillW > 0) {
            g.method_25294(x0 + 1, cy - 1, x0 + 1 + fillW, cy + 1, 0xFF2FC7D9.toInt())
        }
    }

    // Status glyph whose bottom-right corner is at (right, bottom), plotted
    // pixel by pixel.
    fun drawStatusBadge(g: class_332, right: Int, bottom: Int, glyph: Array<String>, color: Int) {
        // OR-ing with OPAQUE sets the alpha byte to full, so callers can pass plain RGB such as
        // CHECK_COLOR.
        val c = color or OPAQUE
        // The width is the longest row, so shorter rows sit flush left; CHECK_GLYPH at right=100,
        // bottom=50 covers x 93..99 and y 45..49. An empty glyph throws here.
        val w = glyph.maxOf { it.length }
        val h = glyph.size
        val x0 = right - w
        val y0 = bottom - h
        for ((row, line) in glyph.withIndex()) {
            for ((col, ch) in line.withIndex()) {
                if (ch == '#') g.method_25294(x0 + col, y0 + row, x0 + col + 1, y0 + row + 1, c)
            }
        }
    }

}
