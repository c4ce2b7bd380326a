/*
 * Draws the adventure menu's starter pages and handles clicks on them, reading everything from the
 * latest AdventureMenuStatePacket kept in snapshot. Grid clicks go through clickStarterPick, which
 * rebuilds the same StarterGrid layout used for drawing so hit rectangles line up with what is
 * shown. It then either opens the starter pick editor or sends a pick action. Locked starters get
 * a ribbon and notice, and hover text is queued in pendingTooltip while drawing. Detail rows are
 * stacked from fixed heights plus detailGap, which depends on whether page 4 carries an
 * ability:current row.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_4587

class AdventureScreen : class_437(class_2561.method_43470("Adventure")) {

    /**
     * Null until a packet is stored; every lookup below then yields null or false.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /** Hover text collected while drawing. */
    private var pendingTooltip: List<class_2561>? = null

    /** Laid-out starter grid: cell bounds, tier header positions and the total content height. */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    private fun fitPickExDescription(description: List<String>, otherLines: Int): List<class_2561> {
        val muted = 0x9AA3B2
        val kept = StarterPickExPassive.descriptionLinesThatFit(description.size, otherLines, field_22790)
        return description.take(kept).mapIndexed { i, line ->
            val text = if (kept < description.size && i == kept - 1) ellipsizeScaled("$line\u2026", 240, 1.0f) else line
            class_2561.method_43470(text).method_54663(muted)
        }
    }

    /**
     * Expects exactly one semicolon, with IVs before it and EVs after. Non-numeric entries are
     * dropped rather than rejected, so "1,x,2,3,4,5,6" still counts as six values and is accepted.
     */
    private fun statSpreads(payload: String): Pair<IntArray, IntArray>? {
        val halves = payload.split(';')
        if (halves.size != 2) return null
        val ivs = halves[0].split(',').mapNotNull { it.trim().toIntOrNull() }
        val evs = halves[1].split(',').mapNotNull { it.trim().toIntOrNull() }
        if (ivs.size != 6 || evs.size != 6) return null
        return ivs.toIntArray() to evs.toIntArray()
    }

    /**
     * Handles a click inside the starter pick grid; returns true when the click
     * is consumed.
     */
    private fun clickStarterPick(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Clicks outside the grid's vertical band are left for other handlers.
        if (my < gridTop() || my >= contentBottom()) return false
        if (duosPickLocked()) return true  // swallow grid clicks while the duos pick is locked
        // A scroll-bar drag takes priority over picking a cell.
        if (startGridScrollDrag(s, mx, my)) return true
        val cells = gridStarters(s)
        // The layout is built from tiers in the same order as cells, so cellRects[i] belongs to
        // cells[i].
        val grid = buildStarterGrid(cells.map { it.value.tier })
        for ((i, indexedStarter) in cells.withIndex()) {
            val (index, starter) = indexedStarter
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                // index is the starter's own index from gridStarters, not the loop position i. A
                // blocked pick is still consumed so it does not fall through.
                if (starterPickEditorEnabled(s)) navigate(4, index.toString())
                else if (!actionsBlocked()) { playPick(); sendAction(11, index, starter.speciesId) }
                return true
            }
        }
        return false
    }

    private fun starterPickEditorEnabled(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:starterpickeditor" }

    /**
     * Reads the index from the restriction's name. It is null when there is no snapshot, no editor
     * row, or the name is not an integer.
     */
    private fun starterPickEditorIndex(): Int? =
        snapshot?.restrictions?.firstOrNull { it.token == "cap:starterpickeditor" }?.name?.toIntOrNull()

    /** Bounds of the choose-starter button in the bottom-left corner of the content area. */
    private fun chooseStarterRect(): IntArray = intArrayOf(contentLeft(), contentBottom() - 20, contentLeft() + 64, contentBottom())

    /** The starter matching the packet's selected species, else the first
     *  offered one. Null when there are none. */
    private fun selectedStarter(): AdventureStarter? {
        val s = snapshot ?: return null
        // A selected species that is missing from the list falls back to the first starter.
        return s.starters.firstOrNull { it.speciesId == s.selectedStarter } ?: s.starters.firstOrNull()
    }

    /** True when the starter exists but is not unlocked. */
    private fun previewLocked(starter: AdventureStarter? = selectedStarter()): Boolean =
        starter != null && !starter.unlocked

    /** Tooltip lines explaining why a starter can only be previewed. */
    private fun previewLockLines(starter: AdventureStarter): List<class_2561> = listOf(
        class_2561.method_43470("Locked — preview only.").method_54663(0xFF5C5C),
        class_2561.method_43470("Research ${speciesDisplayName(starter.speciesId)} in Steven's Lab first.").method_54663(0xB58CFF),
    )

    /** Draws a one-line notice that upgrades for this starter are preview only. */
    private fun drawPreviewNotice(g: class_332, starter: AdventureStarter, y: Int) {
        val speciesName = speciesDisplayName(starter.speciesId)
        val raw = "Preview — research $speciesName in Steven's Lab to buy upgrades."
        val text = ellipsizeScaled(raw, contentRight() - contentLeft(), 0.75f)
        drawCenteredScaled(g, text, (contentLeft() + contentRight()) / 2, y, argb(0xFF, 0xB58CFF), 0.75f)
    }

    /** Draws a "Locked Preview" strip along the bottom of a grid cell and
     *  queues the lock tooltip when the cell is hovered. */
    private fun drawPreviewRibbon(g: class_332, starter: AdventureStarter, cell: IntArray, mouseX: Int, mouseY: Int) {
        // The strip is 10px tall and ends 1px above the cell bottom. For a bottom of 100, the fill
        // spans 89 to 99, the red top line is 89 to 90, and the text sits at 92.
        val y0 = cell[3] - 1 - 10
        val pose: class_4587 = g.method_51448()
        // The z lift stays between method_22903 and method_22909, so later drawing is not raised.
        pose.method_22903()
        // lift the strip above the cell contents
        pose.method_46416(0.0f, 0.0f, 200.0f)
        g.method_25294(cell[0] + 1, y0, cell[2] - 1, cell[3] - 1, argb(200, 0))
        g.method_25294(cell[0] + 1, y0, cell[2] - 1, y0 + 1, argb(192, 0xE5533C))
        drawCenteredScaled(g, "Locked Preview", (cell[0] + cell[2]) / 2, y0 + 3, argb(0xFF, 0xFF5C5C), 0.62f)
        pose.method_22909()
        // The hover test uses the whole cell, not just the strip.
        if (hit(cell, mouseX, mouseY)) {
            pendingTooltip = listOf<class_2561>(
                class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF)
            ) + previewLockLines(starter)
        }
    }

    // Detail panel geometry: rows stacked down the column to the right of the preview.
    private fun detailColumnLeft(): Int = contentLeft() + 64 + 12

    /**
     * The ability box always takes the first 58px, even when currentAbilityRow is null; only the
     * gap changes.
     */
    private fun detailAbilityRect(): IntArray =
        intArrayOf(detailColumnLeft(), contentTop(), contentRight(), contentTop() + 58)

    // 4px between rows when an ability row is present, 8px when not.
    private fun detailGap(): Int = if (currentAbilityRow() != null) 4 else 8

    /**
     * Rows are placed by summing fixed heights, so changing one height means updating every later
     * sum. With a gap of 4 the level row spans 62 to 88 below contentTop, and with a gap of 8 it
     * spans 66 to 92.
     */
    private fun detailLevelRect(): IntArray {
        val y = contentTop() + 58 + detailGap()
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 26)
    }

    private fun detailMovesRect(): IntArray {
        val y = contentTop() + 58 + 26 + detailGap() * 2
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 44)
    }

    private fun detailNatureRect(): IntArray {
        // With a gap of 4 this gives 140 to 164, and the change-ability row then follows at 168 to
        // 192.
        val y = contentTop() + 58 + 26 + 44 + detailGap() * 3
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 24)
    }

    /**
     * Chained off the nature row's bottom rather than summed, so it moves with any change to
     * detailNatureRect.
     */
    private fun detailChangeAbilityRect(): IntArray {
        val y = detailNatureRect()[3] + detailGap()
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 24)
    }

    /** The `ability:current` restriction row on page 4, or null when absent. */
    private fun currentAbilityRow(): AdventureRestriction? =
        snapshot?.takeIf { it.page == 4 }
            ?.restrictions?.firstOrNull { it.token == "ability:current" }

    /** The `item:current` restriction row on page 4, or null when absent. */
    private fun currentItemRow(): AdventureRestriction? =
        snapshot?.takeIf { it.page == 4 }
            ?.restrictions?.firstOrNull { it.token == "item:current" }

}
