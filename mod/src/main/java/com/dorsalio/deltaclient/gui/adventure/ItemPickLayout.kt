/*
 * Computes window-space boxes for the item-choice screen from the window size, the card count, the
 * timer and back-button flags, and how many description lines the item needs. The sizing helpers
 * are public and are also used by compute, so a description wrapped to stripTextWidth fits the
 * strip that compute builds. compute stacks the timer, title, strip, card grid and back button
 * using one running y, and leaves the grid choice and per-card boxes to ReplacePickLayout.
 */
package com.dorsalio.deltaclient.gui.adventure

import kotlin.math.min

/**
 * The item-choice screen's geometry, resolution-scaled, with a strip naming and describing the
 * offered item above the grid of cards.
 */
object ItemPickLayout {
    const val MARGIN = 4
    const val SIDE_MARGIN = 8
    const val LINE_H = 9
    const val TIMER_GAP = 4
    const val TITLE_H = 14
    const val TITLE_GAP = 6

    /**
     * Pads the strip's height on both sides; the icon sits one pixel further in, at STRIP_PAD + 1.
     */
    const val STRIP_PAD = 3
    /** The strip's icon floor, so the item still reads on a small scaled window. */
    const val STRIP_ICON_MIN = 24

    /** The icon's ceiling. */
    const val STRIP_ICON_MAX = 36

    /** Wide enough that the description doesn't break its line on every word. */
    const val STRIP_W_MAX = 300

    const val STRIP_TEXT_GAP = 8

    const val NAME_DESCRIPTION_GAP = 2
    /**
     * Distance from one description line's top to the next line's top.
     */
    const val DESCRIPTION_PITCH = LINE_H + 1

    /** Taller descriptions are cut to this many lines rather than pushing the cards off the window. */
    const val DESCRIPTION_LINES_MAX = 2

    const val STRIP_GAP = 6
    const val BACK_GAP = 6
    const val BACK_W = 72
    const val BACK_H = 15

    /**
     * All boxes are in window coordinates; timer and back are null when their flags are off, and
     * columns is the chosen grid's column count.
     */
    data class Layout(
        val timer: ReplacePickLayout.Box?,
        val title: ReplacePickLayout.Box,
        val strip: ReplacePickLayout.Box,
        val stripIcon: ReplacePickLayout.Box,
        val stripName: ReplacePickLayout.Box,
        val stripDescription: List<ReplacePickLayout.Box>,
        val cards: List<ReplacePickLayout.Card>,
        val back: ReplacePickLayout.Box?,
        val columns: Int,
    )

    /** Grows with the window height, clamped between the icon floor and ceiling. */
    fun stripIconSize(height: Int): Int =
        (STRIP_ICON_MIN + (height - 240) / 6).coerceIn(STRIP_ICON_MIN, STRIP_ICON_MAX)

    /** Capped, so a description wraps instead of setting its own width. */
    fun stripWidth(width: Int): Int =
        (width - SIDE_MARGIN * 2).coerceAtMost(STRIP_W_MAX)

    /** What is left of the strip for the description once the icon and its gaps are taken. */
    fun stripTextWidth(width: Int, height: Int): Int =
        stripWidth(width) - (STRIP_PAD + 1 + stripIconSize(height)) - STRIP_TEXT_GAP * 2

    /** How much vertical room a name plus [lines] wrapped description lines needs. */
    fun textHeight(lines: Int): Int =
        if (lines <= 0) LINE_H else LINE_H + NAME_DESCRIPTION_GAP + (lines - 1) * DESCRIPTION_PITCH + LINE_H

    /**
     * Lays out the optional timer, the title, the item strip, the card grid and the optional back
     * button, centred vertically in the window.
     */
    fun compute(
        width: Int,
        height: Int,
        memberCount: Int,
        hasTimer: Boolean,
        hasBack: Boolean,
        descriptionLines: Int,
    ): Layout {
        // A negative count draws no cards, but chooseGrid is always asked to fit at least one.
        val count = memberCount.coerceAtLeast(0)
        val cardCount = count.coerceAtLeast(1)
        // Clamped to 0..2, so a five-line description gets only two line boxes.
        val wrapped = descriptionLines.coerceIn(0, DESCRIPTION_LINES_MAX)

        val iconSize = stripIconSize(height)
        val stripTextH = textHeight(wrapped)
        // Example: height 300 gives a 34-pixel icon, and two lines give 9+2+10+9 = 30 of text, so
        // the strip is 34 + 6 = 40 tall.
        val stripH = maxOf(iconSize, stripTextH) + STRIP_PAD * 2

        val headH = (if (hasTimer) LINE_H + TIMER_GAP else 0) + TITLE_H + TITLE_GAP
        val footH = if (hasBack) BACK_GAP + BACK_H else 0
        val fixedH = headH + stripH + STRIP_GAP + footH

        // Continuing with a timer (head 33) and a back button (foot 21), fixedH is 33+40+6+21 =
        // 100, which leaves 300-8-100 = 192 for the grid.
        val available = height - MARGIN * 2 - fixedH
        val grid = ReplacePickLayout.chooseGrid(width, cardCount, available)
        val cardH = grid.portrait + 46
        val gridH = grid.rows * cardH + (grid.rows - 1) * 4
        val total = fixedH + gridH
        // Centres the whole stack; if it is taller than the space inside the margins, the offset
        // clamps to zero and the content overflows the bottom edge.
        var y = MARGIN + ((height - MARGIN * 2 - total) / 2).coerceAtLeast(0)

        val timer = if (hasTimer) {
            ReplacePickLayout.Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + LINE_H).also { y += LINE_H + TIMER_GAP }
        } else { null }
        val title = ReplacePickLayout.Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + TITLE_H).also { y += TITLE_H + TITLE_GAP }

        val stripW = stripWidth(width)
        val stripX = (width - stripW) / 2
        val strip = ReplacePickLayout.Box(stripX, y, stripX + stripW, y + stripH)
        val stripIcon = ReplacePickLayout.Box(
            strip.x0 + STRIP_PAD + 1,
            strip.y0 + (stripH - iconSize) / 2,
            strip.x0 + STRIP_PAD + 1 + iconSize,
            strip.y0 + (stripH - iconSize) / 2 + iconSize,
        )
        // The name and the description lines under it form one block, centred vertically in the strip.
        val textX0 = stripIcon.x1 + STRIP_TEXT_GAP
        val textX1 = strip.x1 - STRIP_TEXT_GAP
        // Centres a block of stripTextH; with no description lines, that block is just the name.
        val nameY = strip.y0 + (stripH - stripTextH) / 2
        val stripName = ReplacePickLayout.Box(textX0, nameY, textX1, nameY + LINE_H)
        val stripDescription = List(wrapped) { line ->
            val lineY = stripName.y1 + NAME_DESCRIPTION_GAP + line * DESCRIPTION_PITCH
            ReplacePickLayout.Box(textX0, lineY, textX1, lineY + LINE_H)
        }
        y += stripH + STRIP_GAP

        val cards = ArrayList<ReplacePickLayout.Card>(count)
        var contentX0 = strip.x0
        for (index in 0 until count) {
            val row = index / grid.columns
            // Each row is centred on its own, so a short last row sits in the middle; 5 cards in 3
            // columns leave 2 in row two, a band 2*cardW + 6 wide.
            val inRow = min(grid.columns, count - row * grid.columns)
            val rowW = inRow * grid.cardW + (inRow - 1) * 6
            val x0 = (width - rowW) / 2 + (index % grid.columns) * (grid.cardW + 6)
            val y0 = y + row * (cardH + 4)
            // Keeps the leftmost edge of the strip or of any card so the back button lines up with
            // it.
            contentX0 = minOf(contentX0, x0)
            cards += ReplacePickLayout.card(ReplacePickLayout.Box(x0, y0, x0 + grid.cardW, y0 + cardH), grid.portrait)
        }
        y += gridH

        val back = if (hasBack) {
            y += BACK_GAP
            ReplacePickLayout.Box(contentX0, y, contentX0 + BACK_W, y + BACK_H)
        } else null

        return Layout(timer, title, strip, stripIcon, stripName, stripDescription, cards, back, grid.columns)
    }
}
