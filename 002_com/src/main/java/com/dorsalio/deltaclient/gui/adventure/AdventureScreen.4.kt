/*
 * Draws and handles clicks for part of the adventure hub: a tier-grouped starter grid, a detail
 * panel for the selected starter, and a nature picker, plus layout for a type grid. Every view
 * reads the latest menu state in snapshot, and selectedStarter resolves which starter the detail
 * and nature views show. Render and click methods build their rectangles from the same helpers
 * relative to contentLeft/contentTop, so hit tests line up with what was drawn. A click either
 * sends a numbered action carrying the species id or calls navigate; purchase clicks are consumed
 * but not sent while actionsBlocked() is true.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.Natures
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The Adventure hub — a custom-drawn screen.
 */
class AdventureScreen : class_437(class_2561.method_43470("Adventure")) {

    /**
     * Latest menu state. While it is null, selectedStarter returns null, so the detail and nature
     * views draw nothing and ignore clicks.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    // ---- Starter grid layout ----------------------------------------------------------------

    /** Cell rects plus header entries for a tier-grouped starter grid. */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        /** Height of the whole grid. */
        val totalHeight: Int,
    )

    /** Parses "i0,i1,…i5;e0,…e5" into the 6-long IV and EV arrays, or null when malformed. */
    private fun statSpreads(payload: String): Pair<IntArray, IntArray>? {
        /**
         * Example: "31,31,31,31,31,31;0,252,0,252,4,0" yields an IV array of six 31s and the EV
         * array 0,252,0,252,4,0.
         */
        val halves = payload.split(';')
        /**
         * Exactly one ';' is required. Input with no separator or with two of them, such as
         * "a;b;c", returns null.
         */
        if (halves.size != 2) return null
        /**
         * mapNotNull silently skips tokens that do not parse. A half with seven tokens, one of
         * them non-numeric, still yields six numbers.
         */
        val iv = halves[0].split(',').mapNotNull { it.trim().toIntOrNull() }
        val ev = halves[1].split(',').mapNotNull { it.trim().toIntOrNull() }
        /**
         * Each half must produce exactly six numbers, or the whole payload is rejected.
         */
        if (iv.size != 6 || ev.size != 6) return null
        return iv.toIntArray() to ev.toIntArray()
    }

    /**
     * Returns true when the click landed on a starter cell. The click is consumed even if
     * actionsBlocked() stops the action from being sent.
     */
    private fun clickStarterPick(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val top = contentTop()
        // contentBottom is exclusive, so a click on that row falls through to other handlers.
        if (my < top || my >= contentBottom()) return false
        // The grid is rebuilt from the tiers in s.starters order, so cellRects[i] belongs to
        // starters[i].
        val grid = buildStarterGrid(s.starters.map { it.tier })
        s.starters.forEachIndexed { i, starter ->
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                if (!actionsBlocked()) {
                    playPick()
                    // Action 11 sends both the starter's index and its species id.
                    sendAction(11, index = i, aspect = starter.speciesId)
                }
                return true
            }
        }
        return false
    }

    /** The starter feeding the detail panel — the server's pick, else the first on the shelf. */
    private fun selectedStarter(): AdventureStarter? =
        snapshot?.let { s -> s.starters.firstOrNull { it.speciesId == s.selectedStarter } ?: s.starters.firstOrNull() }

    /** Left edge of the detail panel's upgrade column — just right of the portrait. */
    private fun detailColumnLeft(): Int = contentLeft() + 64 + 12

    /**
     * All rects are [left, top, right, bottom]. The ability plate spans top to top+58 and runs
     * from just right of the portrait to contentRight.
     */
    private fun detailAbilityRect(): IntArray {
        val x = detailColumnLeft()
        return intArrayOf(x, contentTop(), contentRight(), contentTop() + 58)
    }

    /**
     * Starts at top+66, leaving an 8px gap below the ability plate, and ends at top+92.
     */
    private fun detailLevelRect(): IntArray {
        val y = contentTop() + 58 + 8
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 26)
    }

    /**
     * Spans top+100 to top+144, again 8px below the level plate.
     */
    private fun detailMovesRect(): IntArray {
        val y = contentTop() + 58 + 26 + 16
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 44)
    }

    /**
     * Spans top+152 to top+176, 8px below the moves plate.
     */
    private fun detailNatureRect(): IntArray {
        val y = contentTop() + 58 + 26 + 44 + 24
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 24)
    }

    /**
     * Stacks the rows in the same rects that clickStarterDetail tests. Hover highlights follow the
     * same enablement rules as the clicks.
     */
    private fun renderStarterDetail(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        val left = contentLeft()
        val top = contentTop()

        // Selected-starter cell — portrait on top, name beneath.
        val detailCell = intArrayOf(left, top, left + 64, top + 64)
        drawCell(g, detailCell, 0x58E8E0, false)
        drawMonPortrait(g, starter.speciesId, starter.aspects, left, top, 64)
        // The name is cut to fit 68px at 0.75 scale, slightly wider than the 64px cell.
        val name = ellipsizeScaled(smallCaps(speciesDisplayName(starter.speciesId)), 68, 0.75f)
        drawCenteredScaled(g, name, left + 32, top + 64 + 5, -1512206, 0.75f)
        drawCenteredScaled(
            g, "+${starter.levelUpgrades} ʟᴇᴠᴇʟs", left + 32, top + 64 + 15,
            argb(255, 0xFFC94A), 0.75f,
        )

        // Right-aligns text 8px inside the rect's right edge and 13px above its bottom. It is used
        // only for the ability price.
        fun bottomRow(text: String, rect: IntArray, color: Int) =
            g.method_51433(
                field_22793, text,
                rect[2] - 8 - field_22793.method_1727(text), rect[3] - 13, color, true,
            )

        // Upgrade rows stacked down the column.
        val ar = detailAbilityRect()
        var abilityHovered = false
        // An empty abilityId means there is nothing to unlock.
        val hasAbility = starter.abilityId.isNotEmpty()
        val abilityBuyable = hasAbility && !starter.abilityOwned
        // The plate highlights only when the ability can still be bought, so owned or missing
        // abilities never look clickable.
        if (abilityBuyable) { abilityHovered = hit(ar, mouseX, mouseY) }
        drawPlate(g, ar, 0x58E8E0, if (abilityHovered) 1f else 0f)
        if (!hasAbility) {
            // No EX ability to unlock — nothing to offer, so show a placeholder and never enable.
            drawScaled(g, "ɴᴏ ᴇx ᴀʙɪʟɪᴛʏ ᴀᴠᴀɪʟᴀʙʟᴇ", ar[0] + 8, ar[1] + 8, -6642766, 1.1f)
            drawScaled(g, "This starter has no EX ability to unlock.", ar[0] + 8, ar[1] + 24, -6642766, 0.7f)
        } else {
            drawScaled(g, smallCaps(starter.abilityName), ar[0] + 8, ar[1] + 6, argb(255, 0x58E8E0), 1.1f)
            // The text width is the plate width minus 8px of padding on each side. At most three
            // wrapped lines are drawn, 8px apart.
            val descWidth = ar[2] - ar[0] - 16
            wrap(starter.abilityDescription, descWidth, 0.7f).take(3).forEachIndexed { i, line ->
                drawScaled(g, line, ar[0] + 8, ar[1] + 20 + i * 8, -6642766, 0.7f)
            }
            if (starter.abilityOwned) {
                val owned = "ᴜɴʟᴏᴄᴋᴇᴅ ✔"
                g.method_51433(
                    field_22793, owned, ar[2] - 8 - field_22793.method_1727(owned), ar[3] - 13, argb(255, 0x55D96A), true,
                )
            } else {
                // "%,d" groups digits with the default locale, e.g. 12500 becomes "12,500".
                bottomRow(String.format("%,d", starter.abilityPrice), ar, argb(255, 0xFFC94A))
            }
        }

        val lr = detailLevelRect()
        // Reaching the maximum disables the hover and shows the maxed label instead of a price.
        val levelMaxed = starter.levelUpgrades >= starter.maxLevelUpgrades
        val levelHovered = !levelMaxed && hit(lr, mouseX, mouseY)
        drawPlate(g, lr, 0xFFC94A, if (levelHovered) 1f else 0f)
        drawScaled(g, "ᴜᴘɢʀᴀᴅᴇ ʟᴇᴠᴇʟ", lr[0] + 8, lr[1] + 5, -1512206, 0.9f)
        // maxOf(..., 1) keeps the bar at one or more segments when the maximum is zero.
        drawSegmentedBar(
            g, lr[0] + 8, lr[3] - 10, 160, 5, maxOf(starter.maxLevelUpgrades, 1), starter.levelUpgrades, 0xFFC94A,
        )
        if (levelMaxed) {
            val maxed = "ᴍᴀxᴇᴅ"
            g.method_51433(
                field_22793, maxed, lr[2] - 8 - field_22793.method_1727(maxed), lr[1] + 9, argb(255, 0x58E8E0), true,
            )
        } else {
            val price = String.format("%,d", starter.levelPrice)
            g.method_51433(
                field_22793, price, lr[2] - 8 - field_22793.method_1727(price), lr[1] + 9, argb(255, 0xFFC94A), true,
            )
        }

        // Move list — click to open the move page.
        val mr = detailMovesRect()
        val movesHovered = hit(mr, mouseX, mouseY)
        drawPlate(g, mr, 0x58E8E0, if (movesHovered) 1f else 0f)
        drawScaled(g, "ᴄʜᴀɴɢᴇ ᴍᴏᴠᴇs", mr[0] + 8, mr[1] + 5, -1512206, 0.9f)
        drawChevron(g, mr[2] - 12, (mr[1] + mr[3]) / 2, movesHovered)
        // Entries in two columns, each bulleted.
        val moves = effectiveMoves(starter)
        // Each column gets half the width left after 24px of padding. For a 200px plate that is
        // (200-24)/2 = 88.
        val colW = (mr[2] - mr[0] - 24) / 2
        moves.forEachIndexed { i, id ->
            val label = if (id.isBlank()) "—" else moveDisplayName(id)
            // Entry i sits in column i % 2 and row i / 2. Index 3 lands in the right column,
            // second row, at y = top+17+9.
            val x = mr[0] + 8 + (i % 2) * colW
            val y = mr[1] + 17 + (i / 2) * 9
            drawScaled(g, "• ${ellipsizeScaled(label, colW - 10, 0.7f)}", x, y, -6642766, 0.7f)
        }

        // Nature row — current nature plus an arrow, opens a nature picker.
        val nr = detailNatureRect()
        val natureHovered = hit(nr, mouseX, mouseY)
        drawPlate(g, nr, 0x58E8E0, if (natureHovered) 1f else 0f)
        drawScaled(g, "ᴄʜᴀɴɢᴇ ɴᴀᴛᴜʀᴇ", nr[0] + 8, nr[1] + 8, -1512206, 0.9f)
        val nature = natureDisplayName(starter.nature)
        // The nature name is right-aligned 14px in, leaving room for the chevron drawn at right-8.
        g.method_51433(field_22793, nature, nr[2] - 14 - field_22793.method_1727(nature), nr[1] + 8, argb(255, 0x58E8E0), true)
        drawChevron(g, nr[2] - 8, (nr[1] + nr[3]) / 2, natureHovered)

        // Ogerpon-only mask row — opens the mask picker.
        if (starter.speciesId == "cobblemon:ogerpon") {
            // This row is drawn only for that one species id, and clickStarterDetail tests the
            // same rect under the same condition.
            val kr = detailMaskRect()
            val maskHovered = hit(kr, mouseX, mouseY)
            drawPlate(g, kr, 0xFFC94A, if (maskHovered) 1f else 0f)
            drawCenteredScaled(g, "ᴄʜᴏᴏsᴇ ᴍᴀsᴋ", (kr[0] + kr[2]) / 2, kr[1] + 4, if (maskHovered) -1 else -1512206, 0.75f)
        }
    }

    /** A small mask-picker button under the starter cell. */
    private fun detailMaskRect(): IntArray {
        val left = contentLeft()
        // top+90 puts the button below the name at top+69 and the level line at top+79.
        val y = contentTop() + 64 + 26
        return intArrayOf(left, y, left + 64, y + 16)
    }

    /**
     * Checks the rects in a fixed order and returns true on the first hit. The ability and level
     * rows consume the click even when the purchase is not allowed.
     */
    private fun clickStarterDetail(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        if (hit(detailAbilityRect(), mx, my)) {
            // These are the same conditions that enable the ability hover in renderStarterDetail.
            if (starter.abilityId.isNotEmpty() && !starter.abilityOwned && !actionsBlocked()) {
                playClick()
                sendAction(3, aspect = starter.speciesId)
            }
            return true
        }
        if (hit(detailLevelRect(), mx, my)) {
            // Purchases are sent only below the maximum, matching the disabled hover once maxed.
            if (starter.levelUpgrades < starter.maxLevelUpgrades && !actionsBlocked()) {
                playClick()
                sendAction(4, aspect = starter.speciesId)
            }
            return true
        }
        // The moves and nature rows always navigate, with no blocking check.
        if (hit(detailMovesRect(), mx, my)) { navigate(6, starter.speciesId); return true }
        if (hit(detailNatureRect(), mx, my)) { navigate(5, starter.speciesId); return true }
        if (starter.speciesId == "cobblemon:ogerpon" && hit(detailMaskRect(), mx, my)) {
            navigate(15, starter.speciesId); return true
        }
        return false
    }

    // ---- Nature pick tab ---------------------------------------------------------------------

    /** Seven columns of nature cells. */
    private fun natureCellRect(index: Int): IntArray {
        // Cells are 46x40 on a 48x42 pitch, giving 2px gaps. For example, index 9 is column 2, row
        // 1, at x = left+96, y = top+56.
        val col = index % 7
        val row = index / 7
        val x = contentLeft() + col * 48
        // The 14px offset leaves room for the header line drawn at top+2.
        val y = contentTop() + 14 + row * 42
        return intArrayOf(x, y, x + 46, y + 40)
    }

    private fun renderNatures(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        // With no snapshot the currency shows as empty after the price.
        val currency = snapshot?.currencyName ?: ""
        val header = String.format(
            "Pick a nature for ${speciesDisplayName(starter.speciesId)} — Price: %,d %s",
            starter.naturePrice, currency,
        )
        drawScaled(g, header, contentLeft(), contentTop() + 2, -6642766, 0.75f)

        // Natures.all() is iterated in the same order in clickNatures, so index i maps to the same
        // cell in both.
        Natures.all().forEachIndexed { i, nature ->
            val r = natureCellRect(i)
            val path = nature.name.method_12832()
            // The identifier path is compared with starter.nature, ignoring case.
            val selected = path.equals(starter.nature, ignoreCase = true)
            val hovered = hit(r, mouseX, mouseY)
            drawCell(g, r, if (selected) 0xFFC94A else 0x58E8E0, hovered || selected)
            // The icon is placed 8px left of the cell's centre, which centres a 16px item icon.
            renderScaledGuiItemIcon(
                mintStack(path),
                (r[0] + r[2]) / 2.0 - 8.0,
                r[1] + 4.0,
                1.0,
                matrixStack = g.method_51448(),
            )
            if (selected) drawScaled(g, "✔", r[2] - 8, r[1] + 3, argb(255, 0xFFC94A), 0.75f)
            val label = ellipsizeScaled(natureDisplayName(path), 42, 0.62f)
            drawCenteredScaled(
                g, label, (r[0] + r[2]) / 2, r[3] - 10,
                if (selected) argb(255, 0xFFC94A) else if (hovered) -1 else -6642766, 0.62f,
            )
        }
    }

    private fun clickNatures(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        Natures.all().forEachIndexed { i, nature ->
            if (hit(natureCellRect(i), mx, my)) {
                val path = nature.name.method_12832()
                val selected = path.equals(starter.nature, ignoreCase = true)
                // Clicking the nature already chosen does nothing but still consumes the click.
                if (!selected && !actionsBlocked()) {
                    playPick()
                    // The nature's identifier path is sent in the statPlan field.
                    sendAction(5, aspect = starter.speciesId, statPlan = path)
                }
                return true
            }
        }
        return false
    }

    // ---- Type pick tab -----------------------------------------------------------------------

    /** Six columns of type cells. */
    private fun typeCellRect(index: Int): IntArray {
        // Cells are 51x50 on a 56x55 pitch. For example, index 7 is column 1, row 1, at x =
        // left+56, y = top+69.
        val col = index % 6
        val row = index / 6
        val x = contentLeft() + col * 56
        val y = contentTop() + 14 + row * 55
        return intArrayOf(x, y, x + 51, y + 50)
    }

}
