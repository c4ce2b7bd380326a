/*
 * Computes every on-screen rectangle of the replace-pick screen from the screen size, the party
 * count and whether a timer line is shown, with no drawing involved. compute stacks the blocks
 * from top to bottom in a fixed order: timer, title, strip, card grid, back button. It threads one
 * running y through them, so each block starts where the previous one plus its gap ended. Before
 * placing anything, compute measures the fixed blocks and hands the leftover height to chooseGrid,
 * which picks the column count, card width and portrait size. card then fills each card's interior
 * from its outer box.
 */
package com.dorsalio.deltaclient.gui.adventure

/**
 * Pure layout for the replace-pick screen. Every coordinate comes from
 * [compute]; all screen dimensions are passed in as plain `Int`s, so the
 * layout can be computed without a renderer.
 */
object ReplacePickLayout {
    /** Boxes are screen-relative, top-left–inclusive, bottom-right–exclusive (left/top/right/bottom). */
    data class Box(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        /**
         * Derived from the corners on each read, so width and height are zero for an empty box and
         * negative if x1 < x0 or y1 < y0.
         */
        val width get() = x1 - x0
        val height get() = y1 - y0
        /**
         * Integer division, so a box from 0 to 5 has centerX 2.
         */
        val centerX get() = (x0 + x1) / 2
        val centerY get() = (y0 + y1) / 2
        /**
         * Uses `until`, so a point on x1 or y1 misses, matching the exclusive right and bottom
         * edges.
         */
        fun hit(x: Int, y: Int) = x in x0 until x1 && y in y0 until y1
        /**
         * Strict comparisons, so two boxes that only share an edge (one's x1 equals the other's
         * x0) do not overlap.
         */
        fun overlaps(other: Box) = x0 < other.x1 && other.x0 < x1 && y0 < other.y1 && other.y0 < y1
        fun contains(other: Box) =
            other.x0 >= x0 && other.y0 >= y0 && other.x1 <= x1 && other.y1 <= y1
    }

    /**
     * One compact party card: the outer [box], the [portrait], the name
     * [label], the level line [level] and the hint [pill], all inside [box].
     */
    data class Card(
        val box: Box,
        val portrait: Box,
        val label: Box,
        val level: Box,
        val pill: Box,
    )

    /**
     * The result of compute; timer is null exactly when hasTimer was false, and cards holds one
     * entry per party member in index order.
     */
    data class Layout(
        val timer: Box?,
        val title: Box,
        val strip: Box,
        val stripPortrait: Box,
        val stripCaption: Box,
        val stripLabel: Box,
        val cards: List<Card>,
        val back: Box,
        /** The number of card columns the grid uses. */
        val columns: Int,
    )

    /** Margin off the top and bottom screen edges. */
    const val MARGIN = 4
    /**
     * Kept clear on the left and right of the title, the timer and the grid width budget; the
     * strip is narrowed to stay inside it.
     */
    const val SIDE_MARGIN = 8
    const val LINE_H = 9
    const val TIMER_GAP = 4
    const val TITLE_H = 14
    const val TITLE_GAP = 6
    const val STRIP_PAD = 3
    const val STRIP_PORTRAIT_MIN = 24
    const val STRIP_PORTRAIT_MAX = 36
    const val STRIP_W_MIN = 200
    const val STRIP_W_MAX = 260
    const val STRIP_TEXT_GAP = 8
    const val STRIP_GAP = 6
    const val CARD_GAP = 6
    const val ROW_GAP = 4
    const val CARD_W_MIN = 58
    const val CARD_W_MAX = 112
    const val CARD_PAD_TOP = 4
    const val CARD_SIDE_PAD = 5
    const val CARD_TEXT_PAD = 4
    const val PORTRAIT_LABEL_GAP = 3
    const val LABEL_PITCH = 10
    const val LEVEL_PILL_GAP = 3
    const val PILL_H = 13
    const val PILL_W_MAX = 60
    const val CARD_PAD_BOTTOM = 4
    /** top pad (4) + portrait gap (3) + label line (9) + gap (1) + "Lv N" line (9) + gap (3) + pill (13) + bottom pad (4). */
    const val CARD_FIXED_H =
        CARD_PAD_TOP + PORTRAIT_LABEL_GAP + LINE_H + 1 + LINE_H + LEVEL_PILL_GAP + PILL_H + CARD_PAD_BOTTOM
    const val PORTRAIT_MIN = 20
    const val PORTRAIT_MAX = 56
    const val BACK_GAP = 6
    const val BACK_W = 72
    const val BACK_H = 15

    /**
     * Lays out the whole screen for the given size, party count and whether a
     * timer line is shown. Pure function of its inputs.
     */
    fun compute(width: Int, height: Int, partyCount: Int, hasTimer: Boolean): Layout {
        // A negative partyCount yields no cards, but nGrid stays at least 1 so grid() never
        // divides by a zero column count.
        val n = partyCount.coerceAtLeast(0)
        val nGrid = n.coerceAtLeast(1)

        // ---- Sizing -----------------------------------------------------
        // Grow the strip portrait with the screen height, inside a fixed band.
        val stripPortraitSize = ((height - 240) / 6 + STRIP_PORTRAIT_MIN)
            .coerceIn(STRIP_PORTRAIT_MIN, STRIP_PORTRAIT_MAX)
        // With the portrait band of 24 to 36, the strip is 30 to 42 tall; at height 312 the
        // portrait is (72 / 6) + 24 = 36.
        val stripH = (STRIP_PAD * 2) + stripPortraitSize

        // 33 with a timer (9 + 4 + 14 + 6), 20 without.
        val headH = (if (hasTimer) LINE_H + TIMER_GAP else 0) + TITLE_H + TITLE_GAP

        // ---- Column / card geometry ------------------------------------
        // Vertical budget of every fixed block except the grid.
        val fixedH = headH + stripH + STRIP_GAP + BACK_GAP + BACK_H
        // Example: with a timer, a 30-tall strip and height 300, fixedH is 33 + 30 + 6 + 6 + 15 =
        // 90 and gridRoom is 300 - 8 - 90 = 202.
        val gridRoom = height - MARGIN * 2 - fixedH

        // Four or more Pokémon may wrap into two rows when that gives bigger
        // portraits; otherwise the party stays on one row.
        val grid = chooseGrid(width, nGrid, gridRoom)
        val nColumns = grid.columns
        val nRows = grid.rows
        val cardW = grid.cardW
        val portraitSize = grid.portrait

        // ---- Content heights, then the centered block ------------------
        // Center the block vertically; if it doesn't fit, it starts at the top margin.
        val cardH = CARD_FIXED_H + portraitSize
        // A single row adds no ROW_GAP; two rows add one.
        val gridH = (nRows * cardH) + ((nRows - 1) * ROW_GAP)
        val contentH = fixedH + gridH
        // Clamped at zero, so a too-tall block starts at MARGIN and runs past the bottom edge
        // rather than going above the top.
        val freeH = (height - MARGIN * 2 - contentH).coerceAtLeast(0)
        var y = MARGIN + freeH / 2

        // ---- Timer / title ----------------------------------------------
        val timer = if (hasTimer) {
            // Advancing y inside also keeps the title directly below the timer line plus
            // TIMER_GAP.
            val t = Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + LINE_H).also { y += LINE_H + TIMER_GAP }
            t
        } else {
            null
        }
        val title = Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + TITLE_H).also { y += TITLE_H + TITLE_GAP }

        // ---- Strip ------------------------------------------------------
        // The strip follows the party grid's width, clamped to a band and so it
        // never touches the screen edge.
        val gridW = nColumns * cardW + (nColumns - 1) * CARD_GAP
        // coerceAtMost runs after coerceIn, so on a narrow screen the strip can end up narrower
        // than STRIP_W_MIN.
        val stripW = gridW.coerceIn(STRIP_W_MIN, STRIP_W_MAX).coerceAtMost(width - SIDE_MARGIN * 2)
        val stripX = (width - stripW) / 2
        val strip = Box(stripX, y, stripX + stripW, y + stripH)
        // Inset by STRIP_PAD on the top and by STRIP_PAD + 1 on the left.
        val stripPortrait = Box(
            strip.x0 + STRIP_PAD + 1,
            strip.y0 + STRIP_PAD,
            strip.x0 + STRIP_PAD + 1 + stripPortraitSize,
            strip.y0 + STRIP_PAD + stripPortraitSize,
        )
        // Two caption lines off the portrait's right edge, vertically centered
        // in the strip together.
        val textX0 = stripPortrait.x1 + STRIP_TEXT_GAP
        val textX1 = strip.x1 - STRIP_TEXT_GAP
        // Two 9-tall lines with a 2-pixel gap, 20 in all; lineTopY sits 10 above the strip's
        // center, so the pair straddles it.
        val totalTextLines = 2 * LINE_H + 2
        val lineTopY = strip.centerY - totalTextLines / 2
        val stripCaption = Box(textX0, lineTopY, textX1, lineTopY + LINE_H)
        val stripLabel = Box(textX0, lineTopY + LINE_H + 2, textX1, lineTopY + LINE_H + 2 + LINE_H)
        y += stripH + STRIP_GAP

        // ---- Party cards ------------------------------------------------
        val cards = ArrayList<Card>(n)
        run {
            for (index in 0 until n) {
                // Cards fill row by row: with 3 columns, index 4 is at column 1 of row 1.
                val col = index % nColumns
                val row = index / nColumns
                // Center the last (possibly short) row, so a lone leftover card isn't
                // stranded at the left.
                val rowItems = minOf(nColumns, n - row * nColumns)
                val rowW = rowItems * cardW + (rowItems - 1) * CARD_GAP
                val rowX0 = (width - rowW) / 2
                val x0 = rowX0 + col * (cardW + CARD_GAP)
                val y0 = y + row * (cardH + ROW_GAP)
                cards.add(card(Box(x0, y0, x0 + cardW, y0 + cardH), portraitSize))
            }
        }
        // Uses gridH, so the back button sits below the full grid height even when the last row is
        // short.
        y += gridH + BACK_GAP

        // ---- Back -------------------------------------------------------
        val back = Box((width - BACK_W) / 2, y, (width + BACK_W) / 2, y + BACK_H)

        return Layout(
            timer = timer,
            title = title,
            strip = strip,
            stripPortrait = stripPortrait,
            stripCaption = stripCaption,
            stripLabel = stripLabel,
            cards = cards,
            back = back,
            columns = nColumns,
        )
    }

    /**
     * What chooseGrid returns: column and row counts plus the per-card width and portrait size
     * compute then uses for every card.
     */
    data class Grid(val columns: Int, val rows: Int, val cardW: Int, val portrait: Int)

    /**
     * Picks the card grid shape. Only candidates whose cards are at least
     * [CARD_W_MIN] wide count; among those it takes the one with the biggest
     * portrait, then more columns. If none is wide enough it returns the last
     * candidate.
     */
    internal fun chooseGrid(width: Int, count: Int, gridRoom: Int): Grid {
        val candidates = buildList {
            add(grid(width, count, count, gridRoom)) // single row
            // (count + 1) / 2 columns puts the extra card of an odd count on the top row: 5 cards
            // give 3 columns and 2 rows.
            if (count >= 4) add(grid(width, count, (count + 1) / 2, gridRoom)) // two rows
        }
        val legible = candidates.filter { it.cardW >= CARD_W_MIN }
        /**
         * When portraits tie, the candidate with more columns (the single row) wins. When neither
         * is legible, last() is the two-row option if it exists, since its cards are wider.
         */
        return legible.maxWithOrNull(compareBy({ it.portrait }, { it.columns })) ?: candidates.last()
    }

    private fun grid(width: Int, count: Int, columns: Int, gridRoom: Int): Grid {
        // Ceiling division: 5 cards in 3 columns need 2 rows.
        val rows = (count + columns - 1) / columns
        // Example: width 320 with 6 columns gives (320 - 16 - 30) / 6 = 45, below CARD_W_MIN; 3
        // columns give (320 - 16 - 12) / 3 = 97.
        val cardW = ((width - SIDE_MARGIN * 2 - (columns - 1) * CARD_GAP) / columns)
            .coerceAtMost(CARD_W_MAX)
        val cardRoomH = (gridRoom - (rows - 1) * ROW_GAP) / rows
        // Continuing with gridRoom 150: the single row gets min(150 - 46, 45 - 10) = 35, the two
        // rows get (150 - 4) / 2 - 46 = 27. Only the two-row grid is legible, so it wins. coerceIn
        // runs last, so the portrait never drops below PORTRAIT_MIN even if it overflows a narrow
        // card.
        val portraitSize = (cardRoomH - CARD_FIXED_H)
            .coerceAtMost(cardW - CARD_SIDE_PAD * 2)
            .coerceIn(PORTRAIT_MIN, PORTRAIT_MAX)
        return Grid(columns, rows, cardW, portraitSize)
    }

    /** Lay out one party card's interior. */
    internal fun card(box: Box, portrait: Int): Card {
        // Centered horizontally, so the portrait may extend past a card narrower than it.
        val portraitX0 = box.centerX - portrait / 2
        val portraitBox = Box(portraitX0, box.y0 + CARD_PAD_TOP, portraitX0 + portrait, box.y0 + CARD_PAD_TOP + portrait)
        val labelY = portraitBox.y1 + PORTRAIT_LABEL_GAP
        val label = Box(box.x0 + CARD_TEXT_PAD, labelY, box.x1 - CARD_TEXT_PAD, labelY + LINE_H)
        // LABEL_PITCH equals LINE_H plus the 1-pixel gap counted in CARD_FIXED_H.
        val levelY = labelY + LABEL_PITCH
        val level = Box(box.x0 + CARD_TEXT_PAD, levelY, box.x1 - CARD_TEXT_PAD, levelY + LINE_H)
        // At most PILL_W_MAX, shrinking to the card's text width on narrow cards.
        val pillW = PILL_W_MAX.coerceAtMost(box.width - CARD_TEXT_PAD * 2)
        // The pill is anchored to the card bottom; because card height is exactly CARD_FIXED_H
        // plus the portrait, this leaves LEVEL_PILL_GAP between the level line and the pill.
        val pillY1 = box.y1 - CARD_PAD_BOTTOM
        val pill = Box(box.centerX - pillW / 2, pillY1 - PILL_H, box.centerX - pillW / 2 + pillW, pillY1)
        return Card(box, portraitBox, label, level, pill)
    }

    /**
     * The text of the strip caption: the holder's team, or your own when the
     * holder is you or has no name.
     */
    fun joiningCaption(holderName: String, holderIsYou: Boolean): String {
        // Trimming sends a whitespace-only name to the "your team" wording as well.
        val holder = holderName.trim()
        return if (holder.isNotEmpty() && !holderIsYou) {
            "Joining $holder's team"
        } else {
            "Joining your team"
        }
    }
}
