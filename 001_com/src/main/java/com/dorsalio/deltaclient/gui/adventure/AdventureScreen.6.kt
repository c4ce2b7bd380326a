/*
 * Draws the Adventure screen's Filters chip and its drop-down panel, handles clicks on that panel,
 * and lays out the hub's mode cards. The panel's rects all come from the chip: filterMenuRect
 * hangs below filtersRect, filterRowRect steps down the panel by row index, and filterPerkStepRect
 * sits at the right end of the Perk row. Drawing and clicking use the same rect functions, so what
 * is hit always matches what is drawn. The filtersOpen flag is shared by draw and click, and both
 * clear it once filtersShown is false. Hovered elements store their text in pendingTooltip during
 * drawing rather than drawing it at once.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** The Adventure screen. */
class AdventureScreen : class_437(class_2561.method_43470("Adventure")) {

    /**
     * The last menu state received; hubEntries falls back to the plain card list and
     * drawFilterMenu closes the panel while it is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Reset to 0 after every filter change that takes effect, so the filtered starter list is
     * shown from its top.
     */
    private var starterScroll = 0
    /** The tooltip set by hovered elements this frame. */
    private var pendingTooltip: List<class_2561>? = null

    // --- Filters ----------------------------------------------------------------------------
    /** Whether the filter panel is open. */
    private var filtersOpen: Boolean = false

    /** The Filters chip: a funnel, the label and a badge with the number of active filters. */
    private fun drawFiltersChip(graphics: class_332, state: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Rects are int arrays of left, top, right, bottom, the form that hit and every fill call
        // here take.
        val r = filtersRect(state)
        val active = activeFilterLabels(state)
        val hovered = hit(r, mouseX, mouseY)
        val lit = hovered || filtersOpen
        AdventureTheme.buttonBacking(graphics, r, hovered, active = filtersOpen)

        // A green ink for any active filter takes precedence over the white hover or open ink, so
        // the chip stays green while filters apply.
        val ink = if (active.isNotEmpty()) argb(255, 0x55D96A) else if (lit) -1 else 0xFFE8ECF2.toInt()
        val mx = r[0] + 4
        // Centres the 6-pixel-tall funnel vertically; a 14-pixel chip gives (14 - 6) / 2 = 4.
        val funnelY = r[1] + (r[3] - r[1] - 6) / 2
        drawFunnel(graphics, mx, funnelY, ink)
        drawScaled(graphics, FILTERS_LABEL, mx + 7 + 3, r[1] + 4, ink, 0.75f)

        if (active.isNotEmpty()) {
            // The badge follows the funnel's 7-pixel width, a 3-pixel gap, the scaled label and
            // another 3-pixel gap, the same offsets used to place the label.
            val bx = mx + 7 + 3 + sw(FILTERS_LABEL, 0.75f) + 3
            val bw = filterBadgeW(active.size)
            graphics.method_25294(bx, r[1] + 2, bx + bw, r[3] - 2, argb(255, 0x55D96A))
            drawCenteredScaled(graphics, active.size.toString(), bx + bw / 2, r[1] + 4, PLAY_INK, 0.75f, false)
        }

        // The chip's tooltip is only set while the panel is closed, so it never covers the open
        // panel.
        if (hovered && !filtersOpen) {
            val tt = mutableListOf<class_2561>(class_2561.method_43470("Filters").method_54663(0xFFFFFF))
            if (active.isEmpty()) {
                tt.add(class_2561.method_43470("Showing every starter.").method_54663(0x9AA3B2))
            } else {
                for (a in active) {
                    tt.add(class_2561.method_43470("\u2714 $a").method_54663(0x55D96A))
                }
            }
            tt.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to change the filters.").method_54663(0x41D247))
            )
            pendingTooltip = tt
        }
    }

    /** A tiny chamfered funnel glyph, pixel-art, at ({@code x}, {@code y}). */
    private fun drawFunnel(graphics: class_332, x: Int, y: Int, ink: Int) {
        // Bars 7, 5 and 3 wide, each one row high, then a 1-wide stem 3 rows tall give a 6-row
        // glyph, the height that funnelY centres.
        graphics.method_25294(x, y, x + 7, y + 1, ink)
        graphics.method_25294(x + 1, y + 1, x + 6, y + 2, ink)
        graphics.method_25294(x + 2, y + 2, x + 5, y + 3, ink)
        graphics.method_25294(x + 3, y + 3, x + 4, y + 6, ink)
    }

    /** The rows of the filter panel, in order. */
    private fun filterMenuRows(state: AdventureMenuStatePacket): List<FilterRow> =
        buildList {
            // Order matters: filterRowRect places each row by its index here, and both
            // drawFilterMenu and clickFilterMenu walk this same list.
            add(FilterRow.UNLOCKED)
            add(FilterRow.SHINY)
            add(FilterRow.RADIANT)
            add(FilterRow.PERK)
            add(FilterRow.CLEAR)
        }

    /** The panel's rect: under the chip, kept inside the menu's right edge. */
    private fun filterMenuRect(state: AdventureMenuStatePacket): IntArray {
        val chip = filtersRect(state)
        val w = 116
        // Keeps the panel's right edge at or left of originX() + 360 - 12; for a chip starting 300
        // pixels past the origin, x becomes the origin plus 232.
        val x = minOf(chip[0], originX() + 360 - 12 - w)
        val y = chip[3] + 2
        // Height is 6 plus 14 per row; five rows give 76, which is 3 pixels of padding above the
        // first row and 3 below the last.
        return intArrayOf(x, y, x + w, y + 6 + filterMenuRows(state).size * 14)
    }

    private fun filterRowRect(state: AdventureMenuStatePacket, index: Int): IntArray {
        val m = filterMenuRect(state)
        // Row i spans 14 pixels starting 3 below the panel top and is inset 3 pixels on each side.
        val y = m[1] + 3 + index * 14
        return intArrayOf(m[0] + 3, y, m[2] - 3, y + 14)
    }

    /** A perk-level control's –/+ hit rect. Both are fixed on the row's right. */
    private fun filterPerkStepRect(r: IntArray, plus: Boolean): IntArray {
        val s = 11
        // For a row whose right edge is 200, plus spans 187 to 198 and minus spans 164 to 175,
        // leaving a 12-pixel gap for the level number.
        val plusX = r[2] - 2 - s
        val x = if (plus) plusX else plusX - 12 - s
        return intArrayOf(x, r[1] + 2, x + s, r[3] - 2)
    }

    private fun filterOn(row: FilterRow): Boolean = when (row) {
        FilterRow.UNLOCKED -> unlockedOnly
        FilterRow.SHINY -> filterShiny
        FilterRow.RADIANT -> filterRadiant
        FilterRow.PERK -> filterMinPerk > 0
        // Clear is an action, so it never reports itself as on.
        FilterRow.CLEAR -> false
    }

    /** The open filter panel; closes it once the filters are no longer shown. */
    private fun drawFilterMenu(graphics: class_332, mouseX: Int, mouseY: Int) {
        if (!filtersOpen) {
            return
        }
        val s = snapshot
        // The panel closes itself from the draw pass when there is no state or the filters are no
        // longer shown.
        if (s == null || !filtersShown(s)) {
            filtersOpen = false
            return
        }
        val m = filterMenuRect(s)
        // Raised above the rest of the screen.
        graphics.method_51448().method_22903()
        // Pushes the matrix stack and lifts the panel 200 units in z so it draws over the cards;
        // the pop at the end of this method must stay paired with this push.
        graphics.method_51448().method_46416(0f, 0f, 200f)
        drawPlate(graphics, m, 0x55D96A)

        // Clear is drawn disabled when no filter is active, the same test clickFilterMenu uses to
        // ignore it.
        val clearable = activeFilterLabels(s).isNotEmpty()
        for ((i, row) in filterMenuRows(s).withIndex()) {
            val r = filterRowRect(s, i)
            val hovered = hit(r, mouseX, mouseY)
            val ty = r[1] + 4
            when (row) {
                FilterRow.CLEAR -> {
                    AdventureTheme.buttonBacking(graphics, r, hovered, clearable)
                    val ink = if (!clearable) argb(128, 0xFF9AA3B2.toInt())
                        else if (hovered) -1 else 0xFFE8ECF2.toInt()
                    drawCenteredScaled(graphics, row.label, (r[0] + r[2]) / 2, ty, ink, 0.75f)
                }
                FilterRow.PERK -> {
                    val on = filterMinPerk > 0
                    val ink = if (on) argb(255, 0x55D96A) else 0xFFE8ECF2.toInt()
                    drawScaled(graphics, row.label, r[0] + 4 + 7 + 4, ty, ink, 0.75f)
                    val minus = filterPerkStepRect(r, plus = false)
                    val plus = filterPerkStepRect(r, plus = true)
                    drawFilterStep(graphics, minus, "\u2212", enabled = filterMinPerk > 0, hovered = hit(minus, mouseX, mouseY))
                    // Minus is enabled above 0 and plus below 8, the same bounds the click path
                    // clamps to.
                    drawFilterStep(graphics, plus, "+", enabled = filterMinPerk < 8, hovered = hit(plus, mouseX, mouseY))
                    // The level between the steps — the value you are editing, accented once set.
                    val value = if (on) argb(255, 0x55D96A) else 0xFF9AA3B2.toInt()
                    // Centred 6 pixels past the minus button, the middle of the 12-pixel gap
                    // before plus.
                    drawCenteredScaled(graphics, filterMinPerk.toString(), (minus[2] + 6), r[1] + 3, value, 1.0f)
                    if (hovered) {
                        val hint = if (on) "Only starters at Perk $filterMinPerk or higher."
                            else "Any Perk Level, locked starters included."
                        pendingTooltip = listOf(
                            class_2561.method_43470("${row.label} $filterMinPerk").method_54663(0xFFFFFF),
                            class_2561.method_43470(hint).method_54663(0x9AA3B2),
                        )
                    }
                }
                else -> {
                    val on = filterOn(row)
                    if (hovered) {
                        // A faint translucent white wash marks the hovered row.
                        graphics.method_25294(r[0], r[1], r[2], r[3], 0x18FFFFFF)
                    }
                    val bx = r[0] + 4
                    val by = r[1] + 3
                    val box = intArrayOf(bx, by, bx + 7, by + 7)
                    drawBorder(graphics, box, argb(200, if (on) 0x55D96A else 0xFFFFFF))
                    if (on) {
                        graphics.method_25294(bx + 2, by + 2, bx + 7 - 2, by + 7 - 2, argb(255, 0x55D96A))
                    }
                    val ink = if (on) argb(255, 0x55D96A) else if (hovered) -1 else 0xFFE8ECF2.toInt()
                    drawScaled(graphics, row.label, bx + 7 + 4, ty, ink, 0.75f)
                    if (hovered) {
                        pendingTooltip = listOf(class_2561.method_43470(row.label).method_54663(0xFFFFFF)) +
                            row.hint.map { class_2561.method_43470(it).method_54663(0x9AA3B2) }
                    }
                }
            }
        }
        graphics.method_51448().method_22909()
    }

    private fun drawFilterStep(graphics: class_332, r: IntArray, glyph: String, enabled: Boolean, hovered: Boolean) {
        AdventureTheme.buttonBacking(graphics, r, hovered, enabled)
        val ink = if (!enabled) argb(128, 0xFF9AA3B2.toInt())
            else if (hovered) -1 else 0xFFE8ECF2.toInt()
        drawCenteredScaled(graphics, glyph, (r[0] + r[2]) / 2 + 1, r[1] + 2, ink, 1.0f)
    }

    /**
     * A click while the panel is up; always consumed. Rows apply live and the panel stays
     * open; a click outside the panel closes it.
     */
    private fun clickFilterMenu(state: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Every path returns true, so no click falls through to the screen while the panel is up.
        if (!filtersShown(state)) {
            filtersOpen = false
            return true
        }
        if (!hit(filterMenuRect(state), mx, my)) {
            // A click outside the panel only closes it; it does not reach whatever lies under the
            // cursor.
            playClick()
            filtersOpen = false
            return true
        }
        for ((i, row) in filterMenuRows(state).withIndex()) {
            val r = filterRowRect(state, i)
            if (!hit(r, mx, my)) {
                continue
            }
            when (row) {
                FilterRow.CLEAR -> {
                    // Clear with nothing active is consumed silently, without a sound or a scroll
                    // reset.
                    if (activeFilterLabels(state).isEmpty()) {
                        return true
                    }
                    unlockedOnly = false
                    filterShiny = false
                    filterRadiant = false
                    filterMinPerk = 0
                }
                FilterRow.PERK -> {
                    val dir = when {
                        hit(filterPerkStepRect(r, plus = true), mx, my) -> 1
                        hit(filterPerkStepRect(r, plus = false), mx, my) -> -1
                        else -> return true
                    }
                    // At 8, plus gives coerceIn(9, 0, 8) = 8, equal to the current level, so
                    // nothing changes and no click sounds.
                    val next = (filterMinPerk + dir).coerceIn(0, 8)
                    if (next == filterMinPerk) {
                        return true
                    }
                    filterMinPerk = next
                }
                FilterRow.UNLOCKED -> unlockedOnly = !unlockedOnly
                FilterRow.SHINY -> filterShiny = !filterShiny
                FilterRow.RADIANT -> filterRadiant = !filterRadiant
            }
            // Reached only when a filter really changed.
            starterScroll = 0
            playClick()
            return true
        }
        // A click on the panel's padding, inside the panel but on no row, is still consumed.
        return true
    }

    // ===== Adventure hub (mode cards) ===============================================

    /**
     * The hub's cards on page 0: the lab set when the lab is unlocked, with the Rogue Path card
     * inserted before the page-8 entry (or at the end) when that is unlocked too.
     */
    private fun hubEntries(): List<HubEntry> {
        // Capability tokens in the snapshot's restrictions pick the card set, but only on page 0;
        // elsewhere the base list is used.
        val s = snapshot?.takeIf { it.page == 0 } ?: return HUB_ENTRIES
        val lab = s.restrictions.any { it.token == "cap:oaklab" }
        val roguePath = s.restrictions.any { it.token == "cap:roguepath" }
        val base = if (lab) HUB_ENTRIES_LAB else HUB_ENTRIES
        if (!roguePath) {
            return base
        }
        // The Rogue Path card goes just before the first card whose page is 8, or at the end when
        // none has page 8.
        val at = base.indexOfFirst { it.page == 8 }.takeIf { it >= 0 } ?: base.size
        return base.toMutableList().apply { add(at, HUB_ROGUE_PATH_ENTRY) }
    }

    /** Card [index] of [count]: two per row up to four cards, else three, short rows centred. */
    private fun hubCardRect(index: Int, count: Int): IntArray {
        // For five cards, perRow is 3 and rows is 2, so row 0 holds three cards and row 1 holds
        // two.
        val perRow = if (count <= 4) 2 else 3
        val rows = (count + perRow - 1) / perRow
        val row = index / perRow
        val cols = minOf(perRow, count - row * perRow)
        val col = index - row * perRow
        val span = contentRight() - contentLeft()
        // Each row divides the full span among its own cards, so a short row gets wider cards
        // rather than gaps.
        val w = (span - (cols - 1) * 8) / cols
        // Height keeps 14 pixels free below the cards and 8 between rows.
        val h = (contentBottom() - contentTop() - 14 - (rows - 1) * 8) / rows
        // Centres the leftover from integer division; with a span of 300 and three columns, w = 94
        // and the row is 298 wide, so it starts 1 pixel in.
        val x = contentLeft() + (span - (cols * w + (cols - 1) * 8)) / 2 + col * (w + 8)
        val y = contentTop() + row * (h + 8)
        return intArrayOf(x, y, x + w, y + h)
    }
}
