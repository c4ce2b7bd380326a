/*
 * Lays out, draws and handles clicks on a scrollable grid of adventure starters grouped by tier,
 * in two modes: a shop view with prices and upgrade levels, and a pick view with stat and move
 * tooltips. Each render or click pass rebuilds the same unscrolled layout from the starters'
 * tiers, so cell i always belongs to starter i, then shifts it by the content top and
 * starterScroll. Render passes clamp starterScroll to the grid's overflow and store the hovered
 * cell's tooltip lines in pendingTooltip. A click on a locked starter in the shop view stores it
 * in starterBuyTarget, which then turns off hover highlighting in that view.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max

class AdventureScreen : class_437(class_2561.method_43473()) {
    /**
     * Latest menu state; in this code it is read only for the currency name in the locked tooltip.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Pixel offset into the grid, kept between 0 and the grid's overflow by the render methods.
     */
    private var starterScroll = 0
    /**
     * Locked starter chosen for purchase by clickStarters; while set, renderStarters shows no
     * hover or tooltip.
     */
    private var starterBuyTarget: AdventureStarter? = null
    /**
     * Tooltip lines for the hovered cell, written during rendering; the last hovered cell drawn
     * wins.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Cell rects and tier header offsets of the starter grid, before scrolling. */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    /** Five cells per row per tier group, each group under a 14 px header; cells are 64×58 with 4 px gaps. */
    private fun buildStarterGrid(tiers: List<Int>): StarterGrid {
        /**
         * One rect per tier entry, in input order, so indexes match the starters list.
         */
        val rects = ArrayList<IntArray>(tiers.size)
        val headers = ArrayList<Pair<Int, Int>>()
        var y = 0
        var col = 0
        /**
         * Sentinel so the first tier always opens a header.
         */
        var currentTier = Int.MIN_VALUE
        for (tier in tiers) {
            // Tiers are grouped only by adjacency: a tier that appears again later gets a second
            // header.
            if (tier != currentTier) {
                // A partly filled row is closed (62 = 58 cell + 4 gap) before the next header.
                // Example with tiers [1,1,1,1,1,1,2]: header 1 at y 0, cells at y 14 and 76,
                // header 2 at y 138, its cell at 152, total height 214.
                if (col != 0) {
                    y += 62
                    col = 0
                }
                headers += tier to y
                y += 14
                currentTier = tier
            }
            // 68 = 64 px cell width + 4 px gap.
            val x = contentLeft() + col * 68
            rects += intArrayOf(x, y, x + 64, y + 58)
            col++
            if (col >= 5) { col = 0; y += 62 }
        }
        /**
         * Counts the height of a trailing partial row.
         */
        if (col != 0) y += 62
        return StarterGrid(rects, headers, y)
    }

    /**
     * Overflow of the grid beyond the content area, floored at 0; for example, 214 px of grid in a
     * 150 px area gives 64.
     */
    private fun starterGridMaxScroll(tiers: List<Int>): Int =
        max(0, buildStarterGrid(tiers).totalHeight - (contentBottom() - contentTop()))

    private fun offsetGridRect(r: IntArray): IntArray {
        // Grid y to screen y: with contentTop 40 and scroll 30, a cell at grid y 14 lands at 24.
        val dy = contentTop() - starterScroll
        return intArrayOf(r[0], r[1] + dy, r[2], r[3] + dy)
    }

    private fun drawTierHeader(g: class_332, tier: Int, y: Int) {
        val label = "Tier $tier".smallCaps()
        drawScaled(g, label, contentLeft() + 2, y + 3, argb(0xFF, 0xFFC94A), 0.75f)
        // The rule starts 4 px after the label, which is drawn at left + 2, and is 1 px tall.
        val lineX = contentLeft() + 6 + sw(label, 0.75f)
        g.method_25294(lineX, y + 6, contentRight() - 8, y + 7, argb(80, 0xFFC94A))
    }

    private fun renderStarters(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val grid = buildStarterGrid(s.starters.map { it.tier })
        // Clamped before drawing so a shrunk list or a resize cannot leave the view scrolled past
        // the end.
        starterScroll = starterScroll.coerceIn(0, max(0, grid.totalHeight - (contentBottom() - contentTop())))
        val top = contentTop(); val bottom = contentBottom()
        val dy = top - starterScroll
        // Drawing is wrapped between method_44379 and method_44380 using the content bounds.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        // Headers are 14 px tall; any header overlapping the content area is drawn.
        for ((tier, yy) in grid.headers) if (yy + dy + 14 >= top && yy + dy <= bottom) drawTierHeader(g, tier, yy + dy)
        s.starters.forEachIndexed { i, starter ->
            val r = offsetGridRect(grid.cellRects[i])
            // Skips cells entirely above or below the content area; partly visible ones are still
            // drawn.
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            // The y bound keeps clipped parts of edge cells from counting as hovered.
            val hovered = starterBuyTarget == null && hit(r, mouseX, mouseY) && mouseY in top until bottom
            g.method_25294(r[0], r[1], r[2], r[3], argb(0x66, 0x000000))
            // Green border for unlocked, red for locked; full alpha only when hovered.
            drawBorder(g, r, argb(if (hovered) 0xFF else 0xC8, if (starter.unlocked) 0x55D96A else 0xE5533C))
            drawMonPortrait(g, starter.speciesId, starter.aspects, r[0] + 9, r[1] + 1, 46)
            if (starter.unlocked && starter.levelUpgrades > 0) {
                val upLabel = "+${starter.levelUpgrades}"
                // Right-aligned 4 px inside the cell's right edge at 0.75 scale.
                drawScaled(g, upLabel, r[2] - 4 - sw(upLabel, 0.75f), r[1] + 3, argb(0xFF, 0xFFC94A), 0.75f)
            }
            // Grouping separators come from the default locale.
            if (!starter.unlocked) drawScaled(g, "%,d".format(starter.unlockPrice), r[0] + 3, r[1] + 3, argb(0xFF, 0xFFC94A), 0.62f)
            // Names are cut to 60 px at 0.62 scale and centred 8 px above the cell bottom.
            val name = ellipsizeScaled(speciesDisplayName(starter.speciesId).smallCaps(), 60, 0.62f)
            drawCenteredScaled(g, name, (r[0] + r[2]) / 2, r[3] - 8, if (hovered) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt(), 0.62f)
            if (hovered) pendingTooltip = if (starter.unlocked) starterTooltip(starter) else starterLockedTooltip(starter)
        }
        g.method_44380()
        drawVerticalScrollbar(g, contentRight() - 3, top, bottom, starterScroll, max(0, grid.totalHeight - (bottom - top)))
    }

    private fun starterLockedTooltip(starter: AdventureStarter): List<class_2561> {
        // Falls back to an empty currency label when no snapshot is held.
        val currency = snapshot?.currencyName.orEmpty()
        return listOf(
            class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF),
            class_2561.method_43470("Tier ${starter.tier} — Locked").method_54663(0xFF5C5C),
            class_2561.method_43470("Price: %,d %s".format(starter.unlockPrice, currency)).method_54663(0xFFC94A),
            class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to purchase!").method_54663(0x41D247)),
        )
    }

    private fun starterTooltip(starter: AdventureStarter): List<class_2561> = buildList {
        add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        add(class_2561.method_43470("Level: ").method_54663(0x9AA3B2).method_10852(class_2561.method_43470("+${starter.levelUpgrades}").method_54663(0xFFC94A)))
        // Three states: no ability id, ability owned (name with a check mark), or not yet
        // upgraded.
        val abilityStatus: class_2561 = if (starter.abilityId.isEmpty()) class_2561.method_43470("None Available").method_54663(0x9AA3B2)
        else if (starter.abilityOwned) class_2561.method_43470("${starter.abilityName} ✔").method_54663(0x55D96A)
        else class_2561.method_43470("Not Upgraded").method_54663(0xFF5C5C)
        add(class_2561.method_43470("Ability: ").method_54663(0x9AA3B2).method_10852(abilityStatus))
        add(class_2561.method_43470("Nature: ").method_54663(0x9AA3B2).method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0x58E8E0)))
        add(class_2561.method_43470("Custom Moves: ").method_54663(0x9AA3B2).method_10852(class_2561.method_43470(starter.customMoveCount.toString()).method_54663(0xFFC94A)))
        add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to upgrade!").method_54663(0x41D247)))
    }

    private fun clickStarters(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Clicks outside the content band are ignored, so clipped parts of cells cannot be
        // clicked.
        if (my !in contentTop() until contentBottom()) return false
        // Uses the scroll as last clamped by a render pass; no clamp is applied here.
        val grid = buildStarterGrid(s.starters.map { it.tier })
        s.starters.forEachIndexed { i, starter ->
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                if (!actionsBlocked()) {
                    playPick()
                    // Owned starters send an action for their species; locked ones become the pending purchase.
                    if (starter.unlocked) sendAction(0, 4, starter.speciesId)
                    else starterBuyTarget = starter
                }
                // A hit consumes the click even when actions are blocked.
                return true
            }
        }
        return false
    }

    /**
     * Same layout and clipping as renderStarters, but hover ignores starterBuyTarget and no price
     * or upgrade labels are drawn.
     */
    private fun renderStarterPick(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val grid = buildStarterGrid(s.starters.map { it.tier })
        starterScroll = starterScroll.coerceIn(0, max(0, grid.totalHeight - (contentBottom() - contentTop())))
        val top = contentTop(); val bottom = contentBottom()
        val dy = top - starterScroll
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, yy) in grid.headers) if (yy + dy + 14 >= top && yy + dy <= bottom) drawTierHeader(g, tier, yy + dy)
        s.starters.forEachIndexed { i, starter ->
            val r = offsetGridRect(grid.cellRects[i])
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            g.method_25294(r[0], r[1], r[2], r[3], argb(0x66, 0x000000))
            drawBorder(g, r, argb(if (hovered) 0xFF else 0xC8, if (starter.unlocked) 0x55D96A else 0xE5533C))
            drawMonPortrait(g, starter.speciesId, starter.aspects, r[0] + 9, r[1] + 1, 46)
            val name = ellipsizeScaled(speciesDisplayName(starter.speciesId).smallCaps(), 60, 0.62f)
            drawCenteredScaled(g, name, (r[0] + r[2]) / 2, r[3] - 8, if (hovered) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt(), 0.62f)
            if (hovered) pendingTooltip = if (starter.unlocked) starterPickTooltip(starter) else pickLockedTooltip(starter)
        }
        g.method_44380()
        drawVerticalScrollbar(g, contentRight() - 3, top, bottom, starterScroll, max(0, grid.totalHeight - (bottom - top)))
    }

    private fun pickLockedTooltip(starter: AdventureStarter): List<class_2561> = listOf(
        class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF),
        class_2561.method_43470("Tier ${starter.tier} — Not purchased yet").method_54663(0xFF5C5C),
        class_2561.method_43470("Unlock it in the shop between runs.").method_54663(0x9AA3B2),
    )

    /** Ability / nature / IV-EV spreads parsed from [AdventureStarter.abilityDescription]
     *  / current moves. Spread maxima: 6 × 31 = 186 IVs, 510 EVs. */
    private fun starterPickTooltip(starter: AdventureStarter): List<class_2561> {
        val muted = 0x9AA3B2
        return buildList {
            add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
            if (starter.abilityName.isNotBlank()) add(
                class_2561.method_43470("Ability: ").method_54663(muted)
                    .method_10852(class_2561.method_43470(starter.abilityName).method_54663(0xFFFFFF)),
            )
            add(
                class_2561.method_43470("Nature: ").method_54663(muted)
                    .method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0xFFFFFF)),
            )
            // When statSpreads yields null, both IV and EV lines are left out.
            statSpreads(starter.abilityDescription)?.let { (iv, ev) ->
                add(spreadHeader("IVs", iv.sum(), 31 * 6))
                add(spreadLine(iv))
                add(spreadHeader("EVs", ev.sum(), 510))
                add(spreadLine(ev))
            }
            // Blank move slots are dropped, then moves are shown two per row, so three moves give
            // one row of two and one of one.
            val moves = starter.currentMoves.filter { it.isNotBlank() }
            if (moves.isNotEmpty()) {
                add(class_2561.method_43470("Moves:").method_54663(muted))
                for (row in moves.chunked(2)) {
                    add(class_2561.method_43470(row.joinToString(" - ") { movePairLabel(it) }).method_54663(0xFFFFFF))
                }
            }
            add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to choose this starter!").method_54663(0x41D247)))
        }
    }

    /**
     * Integer percentage, truncated: 93 of 186 gives 50%, and 509 of 510 gives 99%. Callers pass
     * the fixed nonzero maxima 186 and 510.
     */
    private fun spreadHeader(label: String, total: Int, max: Int): class_2561 =
        class_2561.method_43470("$label: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("$total/$max").method_54663(0xFFFFFF))
            .method_10852(class_2561.method_43470(" (${total * 100 / max}%)").method_54663(0x9AA3B2))

    private fun spreadLine(values: IntArray): class_2561 {
        val line = class_2561.method_43470("")
        // The row has one entry per STAT_LABELS item; STAT_COLORS is read at the same index, so it
        // needs at least as many entries.
        STAT_LABELS.forEachIndexed { i, label ->
            if (i > 0) line.method_10852(class_2561.method_43470("  "))
            line.method_10852(class_2561.method_43470(label).method_54663(0x9AA3B2))
            // Missing values show as 0 and extra values are ignored.
            val v = if (i in values.indices) values[i] else 0
            line.method_10852(class_2561.method_43470(" $v").method_54663(STAT_COLORS[i]))
        }
        return line
    }

}
