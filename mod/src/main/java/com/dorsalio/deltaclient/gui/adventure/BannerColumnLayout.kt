/*
 * Computes pixel boxes for a banner column that stacks a portrait, a name line, wrapped
 * description lines and an optional tier-5 label above a row of slots with captions. compute
 * limits the wanted description count, asks layout for the whole stack, and retries with one fewer
 * line while the stack's bottom passes the allowed bottom. layout places each element below the
 * exclusive bottom edge of the one above, so every y follows from top. No state is kept between
 * calls.
 */
package com.dorsalio.deltaclient.gui.adventure

import kotlin.math.ceil

/**
 * Banner body column: portrait, name, description, optional tier-5 label + icon row,
 * stacked vertically. Pure geometry with no rendering, so the numbers can be checked
 * directly.
 */
object BannerColumnLayout {

    /** Side of the rendered mob portrait, in pixels. */
    const val PORTRAIT = 108

    const val NAME_SCALE = 0.9f
    const val NAME_DY = 5

    const val DESC_SCALE = 0.7f
    const val DESC_PITCH = 8
    const val DESC_GAP = 1
    const val DESC_MAX_LINES = 4
    const val DESC_MAX_LINES_WITH_POOL = 2

    const val T5_CELL = 32
    /** Gap between tier-5 slots. */
    const val T5_GAP = 6
    const val T5_MAX_COLS = 4
    const val T5_LABEL_SCALE = 0.62f
    const val T5_GAP_ABOVE = 3
    const val T5_CELLS_DY = 7
    const val T5_NAME_SCALE = 0.62f
    const val T5_NAME_DY = 2

    /** Font line height at scale 1. */
    const val FONT_LINE_H = 9

    /**
     * Rounds up, so scale 0.7 gives 7 (from 6.3), 0.9 gives 9 (from 8.1) and 0.62 gives 6 (from
     * 5.58).
     */
    fun lineHeight(scale: Float): Int = ceil(FONT_LINE_H * scale).toInt()

    /**
     * x0/y0 inclusive, x1/y1 exclusive.
     */
    data class Box(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        val width: Int get() = x1 - x0
        val height: Int get() = y1 - y0
        val centerX: Int get() = (x0 + x1) / 2

        // Because edges are exclusive, boxes that only share an edge do not overlap.
        fun overlaps(other: Box): Boolean =
            x0 < other.x1 && other.x0 < x1 && y0 < other.y1 && other.y0 < y1

        /** `[x0, y0, x1, y1]`. */
        fun toArray(): IntArray = intArrayOf(x0, y0, x1, y1)
    }

    data class Layout(
        val portrait: Box,
        val name: Box,
        /** One box per drawn description line; empty when there is no (or no room for) description. */
        val description: List<Box>,
        /** Tier-5 label; null without tier-5 entries. */
        val tier5Label: Box?,
        /** Tier-5 slots; one cell box each. */
        val tier5Cells: List<Box>,
        /** Name boxes, one under each tier-5 cell. */
        val tier5Names: List<Box>,
        /** Lowest occupied y (exclusive) across the column. */
        val bottom: Int,
    )

    /**
     * Computes the column for a banner whose left edge sits at [left] and whose description
     * zone bottom is [bottom]. Drops description lines until the stack fits or none are left.
     *
     * @param descriptionLines wrapped description lines the column *wants* to show; it uses
     *   fewer if it does not fit.
     */
    fun compute(left: Int, top: Int, bottom: Int, descriptionLines: Int, tier5Count: Int): Layout {
        // Fewer description lines when a tier-5 row follows.
        val cap = if (tier5Count > 0) DESC_MAX_LINES_WITH_POOL else DESC_MAX_LINES
        var lines = descriptionLines.coerceIn(0, cap)
        var result = layout(left, top, lines, tier5Count)
        /**
         * The loop stops at zero lines even if the stack is still too tall, so the result can
         * extend below bottom; the tier-5 row is never removed.
         */
        while (lines > 0 && result.bottom > bottom) {
            lines--
            result = layout(left, top, lines, tier5Count)
        }
        return result
    }

    private fun layout(left: Int, top: Int, descLines: Int, tier5Count: Int): Layout {
        val right = left + PORTRAIT
        val portrait = Box(left, top, right, top + PORTRAIT)

        val nameY = portrait.y1 + NAME_DY
        val name = Box(left, nameY, right, nameY + lineHeight(NAME_SCALE))

        val descH = lineHeight(DESC_SCALE)
        // With top 0, the portrait spans 0..108 and the name spans 113..122, so the description
        // lines start at y 123, 131 and so on.
        val description = List(descLines) { i ->
            val y = name.y1 + DESC_GAP + i * DESC_PITCH
            Box(left, y, right, y + descH)
        }
        // With no description lines, the tier-5 label sits directly under the name.
        val descBottom = description.lastOrNull()?.y1 ?: name.y1
        if (tier5Count <= 0) {
            return Layout(portrait, name, description, null, emptyList(), emptyList(), descBottom)
        }

        val labelY = descBottom + T5_GAP_ABOVE
        val label = Box(left, labelY, right, labelY + lineHeight(T5_LABEL_SCALE))

        // Only the first T5_MAX_COLS entries get a slot.
        val cols = minOf(tier5Count, T5_MAX_COLS)
        // Shrink the cell so the row of cols slots fits within the portrait width.
        val cell = minOf(T5_CELL, (PORTRAIT - (cols - 1) * T5_GAP) / cols)
        val rowW = cols * cell + (cols - 1) * T5_GAP
        // Centres the row: 4 cells of 22 give rowW 106, so row0 is left + 1.
        val row0 = left + (PORTRAIT - rowW) / 2
        val cellY = labelY + T5_CELLS_DY
        val nameH = lineHeight(T5_NAME_SCALE)
        // Cells are cell + T5_GAP apart, so captions one pixel narrower than that spacing never
        // touch each other; with cell 22 the caption width is 27.
        val nameW = cell + T5_GAP - 1

        val cells = ArrayList<Box>(cols)
        val names = ArrayList<Box>(cols)
        repeat(cols) { i ->
            val x = row0 + i * (cell + T5_GAP)
            val c = Box(x, cellY, x + cell, cellY + cell)
            cells += c
            val nx = c.centerX - nameW / 2
            names += Box(nx, c.y1 + T5_NAME_DY, nx + nameW, c.y1 + T5_NAME_DY + nameH)
        }

        var colBottom = labelY
        // All captions share the same y1, so colBottom ends at that value, which is always below
        // labelY.
        names.forEach { if (colBottom < it.y1) colBottom = it.y1 }
        return Layout(portrait, name, description, label, cells, names, colBottom)
    }
}
