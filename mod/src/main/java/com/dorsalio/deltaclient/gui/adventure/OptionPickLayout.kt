/*
 * Works out, in integer gui pixels, where the option-pick screen draws its title, prompt, one page
 * of option cards, an optional page label and its Back, previous and next buttons. The paging
 * helpers turn a total option count into page counts and per-page slices. columns and cardWidth
 * fix the grid shape, and textWidth reuses them so callers can wrap description text before
 * calling compute. compute then splits the leftover height between icon size and description
 * lines, centres the whole block vertically and hands each card's inner boxes to card. Nothing is
 * kept between calls.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.adventure.ReplacePickLayout.Box

/**
 * The option pick modelled as a paged **card grid**. Owns everything the screen
 * lays out or hit-tests, in gui pixels.
 *
 * A page shows up to [PAGE_SIZE] options as a grid of cards, each carrying a
 * name, a few description lines, an icon and a cost pill at once.
 *
 * This works out an adaptive column count, vertical centring and the one card
 * size every card shares.
 */
object OptionPickLayout {

    /** Options one page shows — at most six cards. */
    const val PAGE_SIZE = 6
    /** No layout is wider than this many columns. */
    const val MAX_COLUMNS = 4

    // ---- spacing, in gui pixels --------------------------------------------

    const val MARGIN = 4
    /** Horizontal inset of the title, prompt, page label and grid. */
    const val SIDE_MARGIN = 8
    /**
     * Height of one text line, used for the prompt, the page label, each card's name and each
     * description line.
     */
    const val LINE_H = 9
    /** Vertical step from one description line to the next. */
    const val LINE_PITCH = 10
    const val TITLE_H = 14
    /** Gap between the title and the prompt. */
    const val TITLE_GAP = 3
    /** Gap between the prompt and the first card. */
    const val PROMPT_GAP = 6
    /** Column gap between cards. */
    const val CARD_GAP = 6
    /** Vertical gap between card rows. */
    const val ROW_GAP = 4
    /** Narrowest card the column count allows for. */
    const val CARD_W_MIN = 96
    /** A card is never wider than this, however few cards are on the page. */
    const val CARD_W_MAX = 160

    /**
     * Space above the icon inside a card, so the icon box starts this far below the card's top
     * edge.
     */
    const val CARD_PAD_TOP = 4
    /** Horizontal inset of each card's text/icon area. */
    const val CARD_SIDE_PAD = 5
    /**
     * These gaps, the name's LINE_H, PILL_H and the two pads are all summed into CARD_FIXED_H, so
     * changing any one of them changes every card's height.
     */
    const val ICON_NAME_GAP = 3
    const val NAME_LINES_GAP = 1
    const val LINES_PILL_GAP = 3
    const val PILL_H = 13
    /** Widest a cost pill grows. */
    const val PILL_W_MAX = 64
    const val CARD_PAD_BOTTOM = 4

    /**
     * Gap between the grid and the page label, applied only when the layout is paged.
     */
    const val PAGE_LABEL_GAP = 4
    /** Gap ahead of the Back button. */
    const val BACK_GAP = 6
    /**
     * The Back button is centred horizontally, and the pager buttons share its height.
     */
    const val BACK_W = 72
    const val BACK_H = 15
    /** Previous / next buttons. */
    const val PAGER_W = 56
    const val PAGER_GAP = 6

    /**
     * One option's card and everything drawn inside it.
     *
     * @property box the whole card interior
     * @property icon the option's render, centred near the top
     * @property name the option name beneath the icon
     * @property lines the description text, up to [LINES_MAX] lines of it
     * @property pill the cost pill
     */
    data class Card(
        val box: Box,
        val icon: Box,
        val name: Box,
        val lines: List<Box>,
        val pill: Box,
    )

    /**
     * The full screen layout.
     *
     * @property columns cards per grid row
     * @property rows grid rows on this page
     * @property lineSlots description lines each card reserves
     */
    data class Layout(
        val title: Box,
        val prompt: Box,
        val cards: List<Card>,
        val pageLabel: Box?,
        val prev: Box?,
        val back: Box,
        val next: Box?,
        val columns: Int,
        val rows: Int,
        val lineSlots: Int,
    )

    /** Pages [total] options spread over; always at least one. */
    fun pageCount(total: Int): Int = ((maxOf(0, total) + PAGE_SIZE - 1) / PAGE_SIZE).coerceAtLeast(1)

    /** Global index of the first option on page [page]. */
    fun pageStart(page: Int): Int = page.coerceAtLeast(0) * PAGE_SIZE

    /** Options shown on page [page] of a [total]-option list. */
    fun countOnPage(total: Int, page: Int): Int = (total - pageStart(page)).coerceIn(0, PAGE_SIZE)

    /**
     * Columns a page of [count] cards wants in a [width]-wide panel.
     */
    fun columns(width: Int, count: Int): Int {
        val n = count.coerceIn(1, PAGE_SIZE)
        val minWidth = CARD_W_MIN
        // Counts how many minimum-width cards and their gaps fit inside the side margins. The
        // extra CARD_GAP is there because n cards have only n-1 gaps. A 430-wide panel gives 420 /
        // 102 = 4.
        val maxColumns = ((width - 2 * SIDE_MARGIN + CARD_GAP) / (minWidth + CARD_GAP))
            .coerceIn(1, MAX_COLUMNS)
        // Fit as many columns as the card minimum allows, then spread the cards
        // evenly over the rows that needs: 6 cards with room for four become
        // two rows of three.
        val rows = (n + maxColumns - 1) / maxColumns
        // Five cards with room for four columns also give two rows of three, leaving the second
        // row with two cards.
        return ((n + rows - 1) / rows)
    }

    /**
     * Splits the width inside the side margins evenly among the columns after the gaps, rounding
     * down: 430 wide with three columns gives (430 - 16 - 12) / 3 = 134. Width lost to the
     * CARD_W_MAX cap is absorbed by compute, which centres each row.
     */
    fun cardWidth(width: Int, columns: Int): Int =
        ((width - 2 * SIDE_MARGIN - (columns - 1) * CARD_GAP) / columns.coerceAtLeast(1))
            .coerceAtMost(CARD_W_MAX)

    /**
     * Width available for wrapping a card's description text at this page's grid
     * shape, so text wraps to exactly the card [compute] will draw.
     */
    fun textWidth(width: Int, count: Int): Int =
        cardWidth(width, columns(width, count)) - 2 * CARD_TEXT_PAD

    /**
     * textWidth subtracts this on both sides; it has the same value as CARD_SIDE_PAD, which card
     * uses for the name and line boxes.
     */
    const val CARD_TEXT_PAD = 5

    /**
     * Lays the pick layer out, centring the whole block vertically and dropping
     * any description line a card has no room to show.
     *
     * @param width the drawable zone
     * @param height the full gui height the block is centred in
     * @param linesWanted the wanted line budget; the card grows to fit so long as
     *   it still leaves the icon room to render
     */
    fun compute(width: Int, height: Int, count: Int, paged: Boolean, linesWanted: Int): Layout {
        val n = count.coerceIn(0, PAGE_SIZE)
        // Uses the same column count that textWidth derives, so text wrapped beforehand fits these
        // cards.
        val columns = columns(width, n.coerceAtLeast(1))
        val rows = ((n.coerceAtLeast(1) + columns - 1) / columns)
        val cardWidth = cardWidth(width, columns)

        // The header is the title, its gap, one prompt line and the gap before the grid, 32
        // pixels. footH adds the page label and its gap when paged, then the Back row: 34 pixels
        // paged, 21 otherwise.
        val headH = TITLE_H + TITLE_GAP + LINE_H + PROMPT_GAP
        val pagerH = if (paged) LINE_H + PAGE_LABEL_GAP else 0
        val footH = pagerH + BACK_GAP + BACK_H
        // Height left for card rows after the outer margins, header and footer; cardRoomH is each
        // row's share once the row gaps are removed.
        val gridRoom = height - 2 * MARGIN - headH - footH
        val cardRoomH = (gridRoom - (rows - 1) * ROW_GAP) / rows

        // The icon shrinks rather than vanishing: on low scales the card is short
        // and the icon earns back what extra lines would have taken. It never
        // goes below ICON_MIN (or the cap, on a narrower card), so a growing
        // description cannot crush it.
        val iconMax = minOf(ICON_MAX, cardWidth - 2 * CARD_SIDE_PAD)
        val iconFloor = minOf(ICON_MIN, iconMax)
        // Worked case: height 240, paged, two rows gives gridRoom 166 and cardRoomH 81. With
        // CARD_FIXED_H 37 and a floor of 24, (81 - 37 - 24) / 10 = 2 lines fit, so a wanted 4
        // becomes 2.
        val lineSlots = minOf(
            linesWanted.coerceIn(0, LINES_MAX),
            ((cardRoomH - CARD_FIXED_H - iconFloor) / LINE_PITCH).coerceAtLeast(0),
        )
        // The icon takes whatever height the kept lines leave, clamped between the floor and
        // iconMax: in the case above, 81 - 37 - 20 = 24. If the room is too small even for the
        // floor, the icon stays at the floor and the card grows taller than its share.
        val icon = (cardRoomH - CARD_FIXED_H - lineSlots * LINE_PITCH)
            .coerceAtMost(iconMax).coerceAtLeast(iconFloor)

        // Every card on the page uses this one height, so the rows line up.
        val cardH = CARD_FIXED_H + icon + lineSlots * LINE_PITCH

        val gridH = rows * cardH + (rows - 1) * ROW_GAP
        val blockH = headH + gridH + footH

        // Centres the block between the margins. When the block is taller than the room, the
        // offset clamps to zero and the block starts at the top margin and runs downward.
        var y = MARGIN + ((height - 2 * MARGIN - blockH) / 2).coerceAtLeast(0)

        val title = Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + TITLE_H); y += TITLE_H + TITLE_GAP
        val prompt = Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + LINE_H); y += LINE_H + PROMPT_GAP

        val cards = ArrayList<Card>(n)
        for (i in 0 until n) {
            val row = i / columns
            // Only the last row can hold fewer cards than columns.
            val inRow = minOf(columns, n - row * columns)
            val rowW = inRow * cardWidth + (inRow - 1) * CARD_GAP
            // Each row is centred on its own width, so a short last row sits in the middle: with
            // five cards in three columns, the second row's two cards are centred.
            val x0 = (width - rowW) / 2 + (i % columns) * (cardWidth + CARD_GAP)
            val y0 = y + row * (cardH + ROW_GAP)
            cards += card(Box(x0, y0, x0 + cardWidth, y0 + cardH), icon, lineSlots)
        }
        // With no options the loop adds no cards, but gridH still reserves one row of card height.
        y += gridH

        val pageLabel = if (paged) {
            y += PAGE_LABEL_GAP
            Box(SIDE_MARGIN, y, width - SIDE_MARGIN, y + LINE_H).also { y += LINE_H }
        } else null

        y += BACK_GAP
        val back = Box((width - BACK_W) / 2, y, (width - BACK_W) / 2 + BACK_W, y + BACK_H)
        // The pager buttons flank the Back button, PAGER_GAP away on each side. Like pageLabel,
        // they are null when the layout is not paged.
        val prev = if (paged) Box(back.x0 - PAGER_GAP - PAGER_W, y, back.x0 - PAGER_GAP, y + BACK_H) else null
        val next = if (paged) Box(back.x1 + PAGER_GAP, y, back.x1 + PAGER_GAP + PAGER_W, y + BACK_H) else null

        return Layout(title, prompt, cards, pageLabel, prev, back, next, columns, rows, lineSlots)
    }

    /** Most description lines a card reserves. */
    const val LINES_MAX = 5

    /**
     * Everything that is not the icon or description lines: the top pad, the
     * name, the pill and the gaps around them, and the bottom pad.
     */
    const val CARD_FIXED_H =
        CARD_PAD_TOP + ICON_NAME_GAP + LINE_H + NAME_LINES_GAP +
            LINES_PILL_GAP + PILL_H + CARD_PAD_BOTTOM

    /** The icon never shrinks below this square before a description line
     *  is dropped instead. */
    const val ICON_MIN = 24

    const val ICON_MAX = 56

    /**
     * The icon and name stack down from the top while the pill is anchored to the bottom. Because
     * the card height already counts every line slot, the pill lands just below the last line.
     */
    private fun card(box: Box, icon: Int, lineSlots: Int): Card {
        val iconBox = Box(
            box.x0 + (box.width - icon) / 2, box.y0 + CARD_PAD_TOP,
            box.x0 + (box.width - icon) / 2 + icon, box.y0 + CARD_PAD_TOP + icon,
        )
        val textX0 = box.x0 + CARD_SIDE_PAD
        val textX1 = box.x1 - CARD_SIDE_PAD

        val name = Box(textX0, iconBox.y1 + ICON_NAME_GAP, textX1, iconBox.y1 + ICON_NAME_GAP + LINE_H)
        val linesTop = name.y1 + NAME_LINES_GAP
        // Each line box is LINE_H tall at LINE_PITCH spacing, leaving one pixel between
        // neighbouring lines.
        val lines = (0 until lineSlots).map { i ->
            Box(textX0, linesTop + i * LINE_PITCH, textX1, linesTop + i * LINE_PITCH + LINE_H)
        }

        // The pill is as wide as the text area, up to PILL_W_MAX, and is centred in the card.
        val pillW = minOf(box.width - 2 * CARD_SIDE_PAD, PILL_W_MAX)
        val pillX0 = box.x0 + (box.width - pillW) / 2
        val pillY1 = box.y1 - CARD_PAD_BOTTOM
        val pill = Box(pillX0, pillY1 - PILL_H, pillX0 + pillW, pillY1)

        return Card(box, iconBox, name, lines, pill)
    }
}
