/*
 * Draws the adventure menu's starter browse grid and starter pick grid, handles clicks on the
 * browse grid and builds the tooltips for their cells. Each render and click call rebuilds the
 * layout from gridStarters and buildStarterGrid, so the i-th filtered starter always pairs with
 * grid.cellRects[i]. Both grids share starterScroll, which every render clamps before use.
 * Hovering a cell does not draw a tooltip; it stores the lines in pendingTooltip for drawing
 * elsewhere. Perk values on AdventureStarter decide the badge color, the tooltip lines and the
 * start level.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437 {

    /**
     * Pixel offset into the grid content, shared by the browse and pick views. It is only clamped
     * when a render runs, so between frames it can exceed the range, for example after filters
     * shrink the list.
     */
    private var starterScroll = 0
    /**
     * Written by both render paths when a cell is hovered; nothing in these methods clears it.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Layout of the starter grid: cell rects, tier headers as (tier, y offset) and the total content height. */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    /**
     * The scroll clamp runs before the empty check, so an empty result still resets the scroll to
     * 0.
     */
    private fun renderStarters(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawScaled(
            g, STARTER_UPGRADES_LABEL, contentLeft() + 2, contentTop() + 2, argb(255, 0x9DDCFA), 1f,
        )

        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        val top = gridTop()
        val bottom = contentBottom()
        /**
         * Clamps to 0 up to the content height minus the visible band. Example: totalHeight 300
         * and a band of 200 allow 0..100; content that fits gives a maximum of 0.
         */
        starterScroll = starterScroll.coerceIn(0, maxOf(0, grid.totalHeight - (bottom - top)))
        /**
         * Adds layout y offsets to this to get screen y, so scrolling moves every header and cell
         * together.
         */
        val dy = top - starterScroll

        if (cells.isEmpty()) {
            // Tells an empty roster apart from one the filters emptied.
            val empty = if (s.starters.isEmpty()) "No starters available." else "No starters match these filters."
            g.method_25300(field_22793, empty, originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }

        /**
         * Bounds the header and cell drawing to the content area between top and bottom until
         * method_44380 below.
         */
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, yOff) in grid.headers) {
            val y = yOff + dy
            // Draws a header when any part of its 14 px height overlaps the band.
            if (y + 14 >= top && y <= bottom) drawTierHeader(g, tier, y)
        }
        for ((i, indexed) in cells.withIndex()) {
            val starter = indexed.value
            val r = offsetGridRect(grid.cellRects[i])
            // r holds left, top, right, bottom; this skips cells wholly above or below the visible
            // band.
            if (r[3] < top || r[1] > bottom) continue
            // The extra mouseY check keeps a partly clipped cell from reacting where its hidden
            // part sits outside the band.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            drawStarterRosterCell(g, starter, r, hovered, showPerk = true)
            if (hovered) {
                pendingTooltip = if (starter.unlocked) starterTooltip(starter) else starterLockedTooltip(starter)
            }
        }
        g.method_44380()
        /**
         * Uses the same maximum as the clamp above, so the thumb position matches the real scroll
         * range.
         */
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxOf(0, grid.totalHeight - (bottom - top)))
    }

    /**
     * The shared starter roster cell used by both the browse grid and the starter pick:
     * portrait, name and perk badge. [showPerk] is always true on the browse grid; on the
     * pick it is false for starters without perk levels.
     */
    private fun drawStarterRosterCell(g: class_332, starter: AdventureStarter, r: IntArray, hovered: Boolean, showPerk: Boolean) {
        // Green accent for unlocked starters and red for locked ones; hover draws the ring fully
        // opaque instead of at alpha 200.
        val accent = if (starter.unlocked) 0x55D96A else 0xE5533C
        drawPlate(g, r, accent, if (hovered) 1f else 0f)
        drawRoundedRing(g, r[0], r[1], r[2], r[3], argb(if (hovered) 255 else 200, accent))
        drawMonPortrait(g, starter.speciesId, starter.aspects, r[0] + 9, r[1] + 1, 46)
        // Name strip drawn over the portrait's bottom edge.
        drawRosterName(g, r, speciesDisplayName(starter.speciesId), hovered)
        // Locked starters never show a perk badge, whatever showPerk says.
        if (starter.unlocked && showPerk) drawPerkBadge(g, starter, r)
    }

    // Single-line name strip; names ellipsize instead of wrapping.
    private fun drawRosterName(g: class_332, r: IntArray, name: String, hovered: Boolean) {
        val plateBottom = r[3] - 2
        // The strip is 9 px tall and ends 2 px above the cell bottom, so it overlaps the
        // portrait's lower edge.
        val plateTop = plateBottom - 7 - 2
        fillRounded(g, r[0] + 3, plateTop, r[2] - 3, plateBottom, argb(208, if (hovered) 0x335976 else 0x203D55))
        // Fits the name to 54 px at scale 0.62 before centering it.
        val label = ellipsizeScaled(name, 54, 0.62f)
        drawCenteredScaled(g, label, (r[0] + r[2]) / 2, plateTop + 3, if (hovered) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.62f)
    }

    /** `PN` at the cell's top-right corner, colored by how far the perk level has progressed. */
    private fun drawPerkBadge(g: class_332, starter: AdventureStarter, r: IntArray) {
        val perk = starter.levelUpgrades
        val label = "P$perk"
        // Example: with maxLevelUpgrades 0, perkMax is 1, so P0 draws gray and P1 draws as maxed.
        val color = when {
            perk >= perkMax(starter) -> argb(255, 0x58E8E0) // maxed
            perk > 0 -> argb(255, 0xFFC94A)                 // in progress
            else -> 0xFF9AA3B2.toInt()                      // no perks yet
        }
        // Right-aligns the label 4 px in from the cell's right edge, using its width at the same
        // 0.75 scale.
        drawScaled(g, label, r[2] - 4 - sw(label, 0.75f), r[1] + 3, color, 0.75f)
    }

    /**
     * The floor of 1 means a starter without an upgrade cap is not shown as maxed at P0.
     */
    private fun perkMax(starter: AdventureStarter): Int = maxOf(starter.maxLevelUpgrades, 1)
    /**
     * Perk 0–4 starts at 75, perk 5–6 at 80 and perk 7 or more at 85; for example, perk 6 gives
     * 80.
     */
    private fun perkStartLevel(perk: Int) = if (perk >= 7) 85 else if (perk >= 5) 80 else 75

    /** Locked roster tile: tier, EX passive and a pointer to Steven's Lab. */
    private fun starterLockedTooltip(starter: AdventureStarter): List<class_2561> {
        val muted = 0x9AA3B2
        // An empty abilityId means no EX passive, shown muted.
        val ability = if (starter.abilityId.isEmpty())
            class_2561.method_43470("None Available").method_54663(muted)
        else class_2561.method_43470(starter.abilityName).method_54663(0x58E8E0)
        return listOf(
            class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF),
            class_2561.method_43470("${shopTierLabel(starter.tier)} — Locked").method_54663(0xFF5C5C),
            class_2561.method_43470("EX Passive: ").method_54663(muted).method_10852(ability),
            class_2561.method_43470("Research it in Steven's Lab.").method_54663(0xB58CFF),
            class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to preview its upgrades.").method_54663(0x41D247)),
        )
    }

    private fun starterTooltip(starter: AdventureStarter): List<class_2561> {
        val lines = mutableListOf<class_2561>()
        lines.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        lines.add(class_2561.method_43470("Perk Level: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("${starter.levelUpgrades}/${perkMax(starter)}").method_54663(0xFFC94A)))
        // Branch order matters: an empty ability wins over abilityOwned, and only an existing but
        // unowned ability shows the Perk 2 requirement.
        val ability = when {
            starter.abilityId.isEmpty() -> class_2561.method_43470("None Available").method_54663(0x9AA3B2)
            starter.abilityOwned -> class_2561.method_43470("${starter.abilityName} ✔").method_54663(0x55D96A)
            else -> class_2561.method_43470("Unlocks at Perk 2").method_54663(0xFF5C5C)
        }
        lines.add(class_2561.method_43470("EX Passive: ").method_54663(0x9AA3B2).method_10852(ability))
        lines.add(class_2561.method_43470("Nature: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0x58E8E0)))
        lines.add(class_2561.method_43470("Custom Moves: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("${starter.customMoveCount}").method_54663(0xFFC94A)))
        lines.add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470("Click to upgrade!").method_54663(0x41D247)))
        return lines
    }

    /**
     * Checks a scrollbar drag first, so grabbing the bar never also selects a cell. Clicks outside
     * the visible band are refused, matching the render's hover rule.
     */
    private fun clickStarters(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        if (startGridScrollDrag(s, mx, my)) return true
        if (my < gridTop() || my >= contentBottom()) return false
        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        for ((i, indexed) in cells.withIndex()) {
            val starter = indexed.value
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                if (!actionsBlocked()) {
                    playPick()
                    sendAction(0, 4, starter.speciesId)
                }
                // Returns true even when actions are blocked, so a click on a cell is consumed
                // without sending anything.
                return true
            }
        }
        return false
    }

    /**
     * Starter pick grid: the same tier grid and roster cells as the browse view, with
     * pick tooltips that resolve EX passives from the menu's restrictions. While the
     * Duos pick is locked, hovering is disabled and the Duos overlay covers the grid.
     */
    private fun renderStarterPick(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val duos = duosPick()
        val locked = duosPickLocked()
        // Passed to both tooltip builders to choose between the click hints.
        val opensEditor = starterPickEditorEnabled(s)

        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        val top = gridTop()
        val bottom = contentBottom()
        starterScroll = starterScroll.coerceIn(0, maxOf(0, grid.totalHeight - (bottom - top)))
        val dy = top - starterScroll

        if (duos != null && !locked) drawDuosPickNotice(g, duos)
        // The filter message shows only when filters removed every starter and the Duos pick is
        // not locked; an empty roster shows no message.
        if (cells.isEmpty() && s.starters.isNotEmpty() && !locked) {
            g.method_25300(field_22793, "No starters match these filters.", originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
        }

        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, yOff) in grid.headers) {
            val y = yOff + dy
            if (y + 14 >= top && y <= bottom) drawTierHeader(g, tier, y)
        }
        for ((i, indexed) in cells.withIndex()) {
            // The index carried from gridStarters can differ from the filtered position i; the EX
            // passive lookup in the restrictions uses it.
            val offerIndex = indexed.index
            val starter = indexed.value
            val r = offsetGridRect(grid.cellRects[i])
            if (r[3] < top || r[1] > bottom) continue
            // A locked Duos pick disables hovering, so no tooltip is set while its overlay covers
            // the grid.
            val hovered = !locked && hit(r, mouseX, mouseY) && mouseY in top until bottom
            // Same cell as the browse grid.
            drawStarterRosterCell(g, starter, r, hovered, showPerk = starter.maxLevelUpgrades > 0)
            if (hovered) {
                pendingTooltip = if (starter.unlocked) starterPickTooltip(
                    starter, StarterPickExPassive.find(s.restrictions, offerIndex), opensEditor,
                ) else pickLockedTooltip(starter, opensEditor)
            }
        }
        g.method_44380()
        // The scrollbar is hidden while the Duos pick is locked; the scroll value is still clamped
        // above.
        if (!locked) {
            drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxOf(0, grid.totalHeight - (bottom - top)))
        }

        // A locked Duos pick draws its overlay over the grid.
        if (duos != null && locked) drawDuosPickOverlay(g, s, duos)
    }

    private fun pickLockedTooltip(starter: AdventureStarter, opensEditor: Boolean = false): List<class_2561> {
        val out = mutableListOf<class_2561>()
        out.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        out.add(class_2561.method_43470("${shopTierLabel(starter.tier)} — Not unlocked yet").method_54663(0xFF5C5C))
        out.add(class_2561.method_43470("Research it in Steven's Lab between runs.").method_54663(0x9AA3B2))
        // The preview hint appears only when the click opens the editor.
        if (opensEditor) out.add(class_2561.method_43470("Click to preview this starter.").method_54663(0x9DDCFA))
        return out
    }

    /**
     * Tooltip for an unlocked starter on the pick screen: perk level and start level,
     * ability, EX passive, item, nature, IV/EV spreads and moves, then the click hint.
     */
    private fun starterPickTooltip(starter: AdventureStarter, exPassive: AdventureRestriction?, opensEditor: Boolean): List<class_2561> {
        val muted = 0x9AA3B2
        val out = mutableListOf<class_2561>()
        out.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        // Tests the raw maxLevelUpgrades instead of perkMax, so a starter with no cap gets neither
        // perk line.
        if (starter.maxLevelUpgrades > 0) {
            out.add(class_2561.method_43470("Perk Level: ").method_54663(muted)
                .method_10852(class_2561.method_43470("${starter.levelUpgrades}/${starter.maxLevelUpgrades}").method_54663(0xFFC94A)))
            out.add(class_2561.method_43470("Starts at: ").method_54663(muted)
                .method_10852(class_2561.method_43470("Lv. ${perkStartLevel(starter.levelUpgrades)}").method_54663(0xFFFFFF)))
        }
        if (starter.abilityName.isNotBlank()) {
            out.add(
                class_2561.method_43470("Ability: ").method_54663(muted)
                    .method_10852(class_2561.method_43470(starter.abilityName).method_54663(0xFFFFFF))
            )
        }
        // -1 marks that no EX passive line was added, so no description is inserted later.
        var exDescriptionAt = -1
        var exDescription = emptyList<String>()
        if (exPassive != null) {
            out.add(class_2561.method_43470("EX Passive: ").method_54663(muted)
                .method_10852(class_2561.method_43470(exPassive.name).method_54663(0x58E8E0)))
            // The description is inserted here once the rest is laid out, so it can be
            // fitted to the space the other lines leave.
            exDescriptionAt = out.size
            // Wraps to 240 px at scale 1 and drops blank lines.
            exDescription = wrapStrings(exPassive.description, 240, 1f).filter(String::isNotBlank)
        }
        // The Item line appears only when abilityId is not blank, named through itemDisplayName.
        if (starter.abilityId.isNotBlank()) {
            out.add(class_2561.method_43470("Item: ").method_54663(muted)
                .method_10852(class_2561.method_43470(itemDisplayName(starter.abilityId)).method_54663(0xFFFFFF)))
        }
        out.add(class_2561.method_43470("Nature: ").method_54663(muted)
            .method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0xFFFFFF)))
        // statSpreads reads abilityDescription; a null result skips all four spread lines. Each
        // header gets the sum of its spread and a fixed value.
        statSpreads(starter.abilityDescription)?.let { (ivs, evs) ->
            out.add(spreadHeader("IVs", ivs.sum(), 186))
            out.add(spreadLine(ivs))
            out.add(spreadHeader("EVs", evs.sum(), 510))
            out.add(spreadLine(evs))
        }
        val moves = starter.currentMoves.filter(String::isNotBlank)
        if (moves.isNotEmpty()) {
            out.add(class_2561.method_43470("Moves:").method_54663(muted))
            // Two moves per line; an odd count leaves the last move alone. Example: three moves
            // give two lines.
            for (pair in moves.chunked(2)) {
                out.add(class_2561.method_43470(pair.joinToString(" - ") { moveLabel(it) }).method_54663(0xFFFFFF))
            }
        }
        val hint = if (opensEditor) "Click to open this starter's setup." else "Click to choose this starter!"
        out.add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470(hint).method_54663(0x41D247)))
        if (exDescriptionAt >= 0) {
            // Inserting at the saved index puts the description right after the EX Passive line.
            // fitPickExDescription gets the count of all other lines so it can size the
            // description to what is left.
            out.addAll(exDescriptionAt, fitPickExDescription(exDescription, out.size))
        }
        return out
    }

    companion object {
        private val STARTER_UPGRADES_LABEL = "Starter Upgrades"
    }
}
