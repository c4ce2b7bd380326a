/*
 * Draws and handles clicks for two pages of the adventure menu: a Stats page with lifetime
 * numbers, per-difficulty wins and a row of page buttons, and a scrollable Starter List grid.
 * Every render and click rebuilds its layout from the current AdventureMenuStatePacket, so drawing
 * and hit-testing see the same rectangles. Per-screen state is kept in a few fields: the starter
 * scroll offset, hover progress for the stats buttons and a tooltip that hovered elements assign
 * during rendering.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(null) {
    /**
     * Pixel offset into the starter grid; renderStarterList clamps it to 0..max scroll each frame,
     * so a list that shrank never leaves it past the end.
     */
    private var starterScroll = 0

    /** Hover progress for the stats page's action buttons. */
    private val statsHover = FloatArray(64)

    /**
     * Assigned during rendering when a hovered element has a tooltip; the render code here only
     * sets it and never clears it.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Cell rects, tier header positions (tier, y) and total height of the starter grid. */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    /** One Stats-page button; a non-null claimHint marks something to claim behind it. */
    private class StatsButton(val label: String, val page: Int, val claimHint: String? = null)

    /**
     * The tiers array is always sized to AdventureTheme.TIER_NAMES, so renderStats can index it
     * for every tier.
     */
    private class StatsWins(val tiers: IntArray)

    /**
     * Stats page: lifetime numbers on the left and per-difficulty win counts on the right, with
     * the page buttons running beneath both panels.
     */
    private fun renderStats(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int, dt: Float) {
        // Left column: labeled rows.
        val highest = AdventureTheme.difficultyLabel(s.statsHighestTier, "None yet")
        val rows = listOf(
            Triple("Runs Attempted", String.format("%,d", s.statsRunsAttempted), 0xFFE8ECF2.toInt()),
            Triple("Runs Completed", String.format("%,d", s.statsRunsCompleted), argb(255, 0x55D96A)),
            Triple("Highest Difficulty Cleared", highest.name, argb(255, highest.color)),
            Triple("Highscore", String.format("%,d", s.statsHighscore), argb(255, 0xFFC94A)),
            Triple(
                "Most Used Starter",
                s.statsMostUsedStarter.ifBlank { "None yet" }
                    .let { if (s.statsMostUsedStarter.isNotBlank()) "${it} \u00D7${s.statsMostUsedStarterCount}" else it },
                argb(255, 0x58E8E0),
            ),
        )
        // The button row is laid out first so both panels end just above it.
        val buttons = statsButtons(s)
        /**
         * The panels stop 6px above the top of the first button, and that top is the same for
         * every button.
         */
        val panelBottom = statsButtonRect(0, buttons.size)[1] - 6

        val divider = contentLeft() + 192
        val leftPanel = intArrayOf(contentLeft(), contentTop(), divider, panelBottom)
        drawPlate(g, leftPanel)
        rows.forEachIndexed { i, (label, value, color) ->
            val rowTop = contentTop() + 7 + i * 30
            val rowRect = intArrayOf(contentLeft() + 6, rowTop, divider - 6, rowTop + 24)
            drawPlate(g, rowRect)
            drawScaled(g, label, rowRect[0] + 8, rowTop + 9, 0xFF9AA3B2.toInt(), 0.75f)
            // The value shrinks to fit the row's room right of the label.
            drawStatsValue(g, value, rowRect[2] - 8, rowTop, rowRect[2] - rowRect[0] - 20 -
                sw(label, 0.75f), color)
        }

        // Right column: per-difficulty win counts in each tier's color, at a fixed stride.
        val rightPanel = intArrayOf(divider + 8, contentTop(), contentRight(), panelBottom)
        drawPlate(g, rightPanel)
        drawCenteredScaled(g, "Wins by Difficulty", (rightPanel[0] + rightPanel[2]) / 2,
            rightPanel[1] + 8, 0xFFE8ECF2.toInt(), 0.85f)
        val wins = statsWinsByTier(s)
        for (i in AdventureTheme.TIER_NAMES.indices) {
            // Rows are 14px tall on a 17px stride, starting 20px below the panel top to leave
            // space for the title.
            val rowTop = rightPanel[1] + 20 + i * 17
            val color = AdventureTheme.tierColor(i)
            val rowRect = intArrayOf(rightPanel[0] + 6, rowTop, rightPanel[2] - 6,
                rowTop + 14)
            drawPlate(g, rowRect, color)
            drawScaled(g, AdventureTheme.tierName(i), rightPanel[0] + 12, rowTop + 4,
                argb(255, color), 0.75f)
            drawStatsWinCount(g, wins.tiers[i], rightPanel[2] - 12, rowTop + 3 + 1)
        }

        // The button row; a claimable button glows and says where to claim on hover.
        buttons.forEachIndexed { i, b ->
            val box = statsButtonRect(i, buttons.size)
            val hovered = hit(box, mouseX, mouseY)
            // statsHover is indexed by the button's position in the row, so its 64 slots easily
            // cover the three buttons built here.
            advanceHover(statsHover, i, hovered, dt)
            drawActionButton(g, box, b.label, hovered)
            if (b.claimHint != null) {
                drawClaimHighlight(g, box, statsHover[i], false)
                if (hovered) pendingTooltip = listOf(
                    class_2561.method_43470(b.claimHint).method_54663(0xFFC94A)
                )
            }
        }
    }

    /** This page's button row: Starter List, the Pokémon List when capable, then History or
     *  Best Attempt; shared with the click hit-test. */
    private fun statsButtons(s: AdventureMenuStatePacket): List<StatsButton> = buildList {
        // The second argument is the page passed to navigate when this button is clicked.
        add(StatsButton("Starter List", 13,
            if (starterListClaimable(s, 9)) "Tickets to claim in the Starter List!" else null))
        if (pokemonListCapable(s)) add(StatsButton("Pok\u00E9mon List", 31,
            if (pokemonListClaimable(s, 9)) "Rogue Points to claim in the Pokemon List!" else null))
        if (historyCapable(s)) add(StatsButton("History", 27))
        else add(StatsButton("Best Attempt", 14))
    }

    /**
     * Splits the content width into count equal buttons with 6px gaps. For a width of 360 and
     * three buttons, available is 348, so button 0 covers left..left+116 and button 1 covers
     * left+122..left+238.
     */
    private fun statsButtonRect(index: Int, count: Int): IntArray {
        val available = contentRight() - contentLeft() - (count - 1) * 6
        val x = contentLeft() + index * 6
        val bottom = contentBottom()
        return intArrayOf(x + available * index / count, bottom - 24, x + available * (index + 1) / count, bottom)
    }

    /** Client-side capability gate for the History page. */
    private fun historyCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:history" }

    /** Client-side capability gate for the Pokémon List page. */
    private fun pokemonListCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:pokemonlist" }

    /** Stats-page buttons; returns whether it consumed the click. Mirrors [statsButtons]' order. */
    private fun clickStats(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Rebuilt from the same packet as renderStats, so each index maps to the same rectangle
        // that was drawn. The first hit navigates and consumes the click.
        val buttons = statsButtons(s)
        buttons.forEachIndexed { i, b ->
            if (hit(statsButtonRect(i, buttons.size), mx, my)) {
                navigate(b.page)
                return true
            }
        }
        return false
    }

    /**
     * A right-aligned row value that shrinks to fit a width budget, vertically centered in its
     * 24px row, so long values never overlap the label.
     */
    private fun drawStatsValue(g: class_332, value: String, right: Int, rowTop: Int, room: Int,
                               color: Int) {
        // Values that fit are drawn at full scale, 8px below the row top.
        val width = field_22793.method_1727(value)
        if (width <= room) {
            g.method_51433(field_22793, value, right - width, rowTop + 8, color, true)
            return
        }
        // The scale is clamped between 0.6 and 1. A 100px value in 70px of room scales to 0.7,
        // which gives exactly 70px and fits. A 200px value would need 0.35, which is clamped to
        // 0.6 and still gives 120px, so the text is ellipsized.
        val scale = (room.toFloat() / width.coerceAtLeast(1)).coerceIn(0.6f, 1f)
        // If even the minimum scale doesn't fit, the value is ellipsized to `room`.
        val text = if (width * scale <= room + 0.01f) value else ellipsizeScaled(value, room, scale)
        val scaledWidth = sw(text, scale)
        // Centers text of scaled height 8*scale in the 24px row. At scale 0.6 this gives
        // round(9.6) = 10px below the row top.
        val textY = rowTop + ((24 - 8 * scale) / 2).roundToInt()
        drawScaled(g, text, right - scaledWidth, textY, color, scale)
    }

    /** Right-aligned win count for one difficulty row, dim when zero. */
    private fun drawStatsWinCount(g: class_332, wins: Int, right: Int, y: Int) {
        val text = String.format("%,d", wins)
        // Counts above zero use -1 as their color; zero uses the dim label color.
        val color = if (wins > 0) -1 else 0xFF9AA3B2.toInt()
        drawScaled(g, text, right - sw(text, 0.85f), y, color, 0.85f)
    }

    /**
     * Per-difficulty win counts by tier index; a list with 4 or fewer entries reads as zero wins
     * everywhere.
     */
    private fun statsWinsByTier(s: AdventureMenuStatePacket): StatsWins {
        val wins = s.statsWins
        val tierCount = AdventureTheme.TIER_NAMES.size
        // A short list is never partly used: with four or fewer entries every tier reads zero.
        // With a longer list, tiers beyond its end also read zero.
        if (wins.size <= 4) return StatsWins(IntArray(tierCount))
        return StatsWins(IntArray(tierCount) { wins.getOrNull(it)?.toInt() ?: 0 })
    }

    private fun starterListCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:starterlist" }

    /**
     * cells and grid.cellRects share indices, so cell i is drawn in rect i.
     */
    private class StarterList(val cells: List<StarterListCell>, val grid: StarterGrid,
                              val capable: Boolean)

    /**
     * This save's starter list in the wire's order, or sorted by tier when every entry carries
     * one, with its grid layout.
     */
    private fun starterList(s: AdventureMenuStatePacket): StarterList {
        val capable = starterListCapable(s)
        /**
         * Without the cap:starterlist restriction the lookup map is empty, every tier is null and
         * the list stays in wire order. When several restrictions share a token, associateBy keeps
         * the last one.
         */
        val borderIndex = if (capable) s.restrictions.associateBy { it.token } else emptyMap()
        /**
         * A record is matched to the restriction whose token equals its species id. That
         * restriction's name, trimmed, must parse as an integer to give a tier, and its
         * description is parsed into borders.
         */
        val cells = s.starterWins.map { record ->
            val restriction = borderIndex[record.speciesId]
            StarterListCell(
                record,
                restriction?.name?.trim()?.toIntOrNull(),
                restriction?.let { AdventureListBorders.parse(it.description) },
            )
        }
        // Grouping only when EVERY entry carries a tier (an untiered entry has no group).
        val grouped = cells.isNotEmpty() && cells.all { it.tier != null }
        /**
         * sortedBy is stable, so entries in the same tier keep their wire order.
         */
        val ordered = if (grouped) cells.sortedBy { it.tier } else cells
        /**
         * The 0 for an untiered entry only occurs when grouped is false, and that flag is passed
         * alongside.
         */
        val source = ordered.map { it.tier ?: 0 }
        val grid = buildStarterGrid(source, grouped)
        return StarterList(ordered, grid, capable)
    }

    /**
     * Computes the same maximum as renderStarterList. For example, a grid 400px tall in a 250px
     * viewport gives 150, and a grid shorter than the viewport gives 0.
     */
    private fun starterListMaxScroll(s: AdventureMenuStatePacket): Int =
        (starterList(s).grid.totalHeight - (contentBottom() - gridTop())).coerceAtLeast(0)

    private fun renderStarterList(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val list = starterList(s)
        val now = now()
        val top = gridTop()
        val bottom = contentBottom()
        val maxScroll = (list.grid.totalHeight - (bottom - top)).coerceAtLeast(0)
        // The clamp runs before the empty check, so an empty list also resets the scroll to 0.
        starterScroll = starterScroll.coerceIn(0, maxScroll)
        if (list.cells.isEmpty()) {
            val midY = (top + bottom) / 2 - 4
            g.method_25300(field_22793, "No starters available.", originX() + 180, midY, 0xFF9AA3B2.toInt())
            return
        }
        val scrollOffset = top - starterScroll
        // Paired with the method_44380 call after the cell loop; all scrolled headers and cells
        // are drawn between the two calls.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, y) in list.grid.headers) {
            val headerY = y + scrollOffset
            // Headers are treated as 14px tall when deciding whether any part is inside the
            // viewport.
            if (headerY + 14 < top || headerY > bottom) continue // off-viewport
            drawTierHeader(g, tier, headerY)
        }
        for ((i, cell) in list.cells.withIndex()) {
            val r = offsetGridRect(list.grid.cellRects[i])
            if (r[3] < top || r[1] > bottom) continue // off-viewport
            // Partly hidden cells can extend past the viewport, so hovering also requires the
            // pointer to be inside the grid's vertical range.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            drawStarterListCell(g, cell, r, hovered, voucherWiggle(now, i), now, i)
            if (hovered) pendingTooltip = starterListTooltip(cell)
        }
        g.method_44380()
        // Drawn after method_44380 so the scrollbar sits outside the grid's drawing bounds.
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxScroll)
    }
}
