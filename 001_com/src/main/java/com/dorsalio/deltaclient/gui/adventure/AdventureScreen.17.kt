/*
 * Draws and handles clicks for a starting-item picker: run upgrades from the latest menu-state
 * snapshot appear in a scrollable five-column grid, with a price, a lock state and a tooltip for
 * each cell. A free option is sent as action 23 as soon as it is clicked. A paid option is held in
 * itemConfirm instead, which drawItemConfirm shows as a popup and clickItemConfirm resolves.
 * Rendering and clicking share one cell layout, shifted by starterScroll. Tooltip lines are stored
 * in pendingTooltip rather than drawn on the spot.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437 {
    /**
     * Latest menu state; drawItemConfirm draws nothing while this is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Pixel offset subtracted from every item cell's y; renderStarterItems clamps it to
     * 0..itemMaxScroll.
     */
    private var starterScroll = 0
    /**
     * A priced option waiting for confirmation; while it is non-null, clickItemConfirm takes every
     * click.
     */
    private var itemConfirm: AdventureRunUpgrade? = null
    /**
     * Filled by renderStarterItems with the tooltip of the cell under the pointer.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Rows are the ceiling of count/5, each 38 px tall with 4 px gaps. For example, 7 upgrades
     * give 2 rows and 80 px; with a 60 px grid the result is 20. An empty list gives 0.
     */
    private fun itemMaxScroll(s: AdventureMenuStatePacket): Int {
        val rows = (s.runUpgrades.size + 5 - 1) / 5
        val contentH = if (rows == 0) 0 else rows * 38 + (rows - 1) * 4
        return max(0, contentH - (itemGridBottom(s) - itemGridTop()))
    }

    /**
     * Cells are 64x38 on a 68 px column pitch and a 42 px row pitch. For example, index 7 is
     * column 2, row 1: x = left+136, y = gridTop+42-starterScroll. Returns left, top, right,
     * bottom.
     */
    private fun itemCellRect(index: Int): IntArray {
        val col = index % 5
        val row = index / 5
        val x = contentLeft() + col * 68
        val y = itemGridTop() + row * 42 - starterScroll
        return intArrayOf(x, y, x + 64, y + 38)
    }

    /**
     * maxLevel acts as an item-kind code here, as in the tooltip: 1 is a Mega Stone and 2 an
     * Ogerpon mask.
     */
    private fun itemKindAccent(row: AdventureRunUpgrade): Int = when (row.maxLevel) {
        1 -> 0xE07EFF
        2 -> 0x55D96A
        else -> 0x58E8E0
    }

    private fun renderStarterItems(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        val locked = previewLocked(starter)
        val perkLock = itemPerkLock(s)
        // True when the list holds any mask rows, which switches both the heading and the perk
        // notice to their mask wording.
        val ogerpon = s.runUpgrades.any { it.maxLevel == 2 }
        // Highest next price among unowned kind-0 or kind-1 rows. When there are none, or that
        // price is 0, priceNote is null and the heading gets no suffix.
        val maxPrice = s.runUpgrades.filter { it.level == 0 && (it.maxLevel == 0 || it.maxLevel == 1) }.maxOfOrNull { it.nextPrice }
        val priceNote = maxPrice?.takeIf { it > 0 }?.let { price -> "%,d %s".format(price, s.currencyName) }
        val heading = "Starting item for ${speciesDisplayName(starter.speciesId)}" + when {
            priceNote == null -> ""
            ogerpon -> " — masks free   items $priceNote"
            else -> " — $priceNote per change"
        }
        drawScaled(g, ellipsizeScaled(heading, contentRight() - contentLeft(), 0.75f), contentLeft(), contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)
        // The preview-lock notice takes priority over the perk-lock notice.
        if (locked) {
            drawPreviewNotice(g, starter, contentBottom() - 8)
        } else if (perkLock != null) {
            val notice = "Held items unlock at Perk 1 — " + if (ogerpon) {
                "its masks are free at any Perk."
            } else {
                "research duplicates in Steven's Lab."
            }
            drawCenteredScaled(g, ellipsizeScaled(notice, contentRight() - contentLeft(), 0.75f), (contentLeft() + contentRight()) / 2, contentBottom() - 8, argb(255, 0xFF5C5C), 0.75f)
        }
        // Returns before clipping starts, so no scissor region is left open and no scrollbar is
        // drawn.
        if (s.runUpgrades.isEmpty()) {
            g.method_25300(field_22793, "No items to choose from.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val top = itemGridTop()
        val bottom = itemGridBottom(s)
        val maxScroll = itemMaxScroll(s)
        // Clamped on every frame, so a shorter list never leaves the grid scrolled past its end.
        starterScroll = starterScroll.coerceIn(0, maxScroll)
        // Clipping to the grid band starts here and is ended by method_44380 after the loop.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        s.runUpgrades.forEachIndexed { index, row ->
            val r = itemCellRect(index)
            // Skips cells that lie wholly above or below the visible band.
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            val owned = row.level > 0
            val lockedRow = itemOptionLocked(row)
            // Only actionable cells highlight. The mouseY check ignores parts of a cell that are
            // scrolled outside the clip.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom && !owned && !locked && !lockedRow
            // Unlike hovered, this ignores ownership and locks, so owned and locked cells still
            // get a tooltip.
            val pointedRow = hit(r, mouseX, mouseY) && mouseY in top until bottom
            val selected = owned
            drawCell(g, r, if (owned) 0xFFC94A else itemKindAccent(row), hovered || selected)
            val cx = (r[0] + r[2]) / 2
            val key = row.key
            // The icon comes from a non-blank description. Failing that, mask rows show an Ogerpon
            // portrait, with the key as an aspect only if it is a known mask aspect. Anything else
            // gets a placeholder glyph.
            val stack = row.description.takeIf { it.isNotBlank() }?.let(::iconStack)
            if (stack != null) {
                renderScaledGuiItemIcon(stack, cx - 8, r[1] + 3, 1.0, matrixStack = g.method_51448())
            } else if (row.maxLevel == 2) {
                drawMonPortrait(g, "cobblemon:ogerpon",
                    listOfNotNull(key.takeIf { it in OGERPON_MASK_ASPECTS }), cx - 9, r[1] + 1, 18)
            } else {
                drawCenteredScaled(g, "∅", cx, r[1] + 3 + 4, 0xFF9AA3B2.toInt(), 1.0f)
            }
            val nameColor = when {
                selected -> argb(255, 0xFFC94A)
                lockedRow -> 0xFF9AA3B2.toInt()
                hovered -> 0xFFFFFFFF.toInt()
                else -> 0xFFE8ECF2.toInt()
            }
            drawCenteredScaled(g, ellipsizeScaled(itemOptionName(row), 60, 0.62f), cx, r[1] + 22, nameColor, 0.62f)
            // The first match wins: owned, then locked, then free, then the price. The price is
            // gold when the balance covers it and red otherwise, so a balance of 500 shows "1,200"
            // in red.
            val price = when {
                owned -> "✔ Current" to 0xFFC94A
                lockedRow -> "Perk 1" to 0xFF5C5C
                row.nextPrice <= 0L -> "Free" to 0x55D96A
                else -> "%,d".format(row.nextPrice) to if (s.balance >= row.nextPrice) 0xFFC94A else 0xFF5C5C
            }
            drawCenteredScaled(g, price.first, cx, r[1] + 29, argb(255, price.second), 0.62f)
            // When cells overlap the pointer, the last one in the list wins.
            if (pointedRow) pendingTooltip = itemOptionTooltip(s, starter, row)
        }
        g.method_44380()
        // Drawn after clipping ends, so the bar is not cut off.
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxScroll)
    }

    /**
     * Builds the name, then one line for the kind chosen by maxLevel, then mask passives when the
     * starter is Ogerpon. It ends with a status block chosen by the first match: owned,
     * preview-locked, perk-locked, free, or priced.
     */
    private fun itemOptionTooltip(s: AdventureMenuStatePacket, starter: AdventureStarter, row: AdventureRunUpgrade): List<class_2561> {
        val body = 0x9AA3B2
        // Depends on the starter's species, whereas renderStarterItems checks for mask rows.
        val ogerpon = starter.speciesId == "cobblemon:ogerpon"
        val lines = mutableListOf<class_2561>()
        lines += class_2561.method_43470(itemOptionName(row)).method_54663(0xFFFFFF)
        when (row.maxLevel) {
            1 -> lines += class_2561.method_43470("Mega Stone — lets it Mega Evolve in battle.").method_54663(0xE07EFF)
            2 -> lines += class_2561.method_43470(
                if (row.key == "none") "No mask — Ogerpon keeps its Teal form." else "Ogerpon takes this mask's form.",
            ).method_54663(body)
            3 -> {
                lines += class_2561.method_43470("Restores the item its battle set holds.").method_54663(body)
                // The "starts without an item" note is skipped for Ogerpon.
                if (!ogerpon && itemPerkLock(s) != null) {
                    lines += class_2561.method_43470("Below Perk 1 it starts without an item.").method_54663(body)
                }
            }
            else -> {
                itemEffectLines(row).forEach { lines += class_2561.method_43470(it).method_54663(body) }
                if (ogerpon) {
                    lines += class_2561.method_43470("Ogerpon stays in its Teal form while holding it.").method_54663(body)
                }
            }
        }
        if (ogerpon) lines += itemPassiveLines(s, row)
        when {
            row.level > 0 -> lines += class_2561.method_43470("Current starting item.").method_54663(0xFFC94A)
            previewLocked(starter) -> lines += previewLockLines(starter)
            itemOptionLocked(row) -> {
                // Uses the perk restriction's description, or a fixed fallback when there is none
                // or it is blank.
                lines += class_2561.method_43470(itemPerkLock(s)?.description?.takeIf { it.isNotBlank() } ?: "Unlocks at Perk 1").method_54663(0xFF5C5C)
                lines += class_2561.method_43470("Duplicate research results in Steven's Lab").method_54663(body)
                lines += class_2561.method_43470("raise the Perk Level.").method_54663(body)
            }
            row.nextPrice <= 0L -> lines += class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Free — click to select.").method_54663(0x41D247))
            else -> {
                lines += class_2561.method_43470("Price: ").method_54663(body)
                    .method_10852(class_2561.method_43470("%,d %s".format(row.nextPrice, s.currencyName)).method_54663(0xFFC94A))
                lines += class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to switch to it.").method_54663(0x41D247))
            }
        }
        return lines
    }

    /**
     * A scrollbar drag is tried first. Any click on a cell is consumed even when it cannot act, so
     * it does not fall through to other handlers.
     */
    private fun clickStarterItems(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        if (startGridScrollDrag(s, mx, my)) return true
        // Keeps clicks from reaching cells scrolled outside the visible band.
        if (my < itemGridTop() || my >= itemGridBottom(s)) return false
        s.runUpgrades.forEachIndexed { index, row ->
            if (hit(itemCellRect(index), mx, my)) {
                if (row.level == 0 && !actionsBlocked() && !previewLocked(starter) && !itemOptionLocked(row)) {
                    playPick()
                    // Paid choices open the confirm popup; free ones are sent at once.
                    if (row.nextPrice > 0L) itemConfirm = row else sendAction(23, speciesId = starter.speciesId, key = row.key)
                }
                return true
            }
        }
        return false
    }

    /**
     * Mask rows list their own passive; other items list the teal passive, or nothing if there is
     * no such restriction.
     */
    private fun itemPassiveLines(s: AdventureMenuStatePacket, row: AdventureRunUpgrade): List<class_2561> =
        if (row.maxLevel == 2) {
            maskPassiveLines(s, row.key)
        } else {
            itemTealPassive(s)?.let { maskPassiveLines(s, it.token) } ?: emptyList()
        }

    // Prefers the teal passive restriction, otherwise the one whose token is "none".
    private fun itemTealPassive(s: AdventureMenuStatePacket): AdventureRestriction? =
        s.restrictions.firstOrNull { it.token == "item:passive:teal" }
            ?: s.restrictions.firstOrNull { it.token == "none" }

    /**
     * The second note depends on the species: a plain free-restore note, or, for Ogerpon, the teal
     * passive it would gain.
     */
    private fun itemConfirmNotes(s: AdventureMenuStatePacket, starter: AdventureStarter): List<String> = listOf(
        "Every change is paid — switching back too.",
        if (starter.speciesId != "cobblemon:ogerpon") {
            "Restoring the default item is free."
        } else {
            // The passive is named only when it is non-blank and differs from the starter's
            // current ability name.
            itemTealPassive(s)?.name
                ?.takeIf { it.isNotBlank() && it != starter.abilityName }
                ?.let { "Ogerpon turns Teal: EX Passive (Perk 2) becomes $it." }
                ?: "Ogerpon stays in its Teal form while it holds it."
        },
    )

    /**
     * Draws only when a pending option, a snapshot and a selected starter all exist.
     */
    private fun drawItemConfirm(g: class_332, mouseX: Int, mouseY: Int) {
        val row = itemConfirm ?: return
        val s = snapshot ?: return
        val starter = selectedStarter() ?: return
        val price = "%,d".format(row.nextPrice)
        val question = "Give ${speciesDisplayName(starter.speciesId)} ${itemOptionName(row)} as its starting item for $price ${s.currencyName}?"
        drawConfirmPopup(g, "Change Item?", price, question, itemConfirmNotes(s, starter), mouseX, mouseY)
    }

    /**
     * Acts as a modal: once an option is pending, every click returns true.
     */
    private fun clickItemConfirm(mx: Int, my: Int): Boolean {
        val row = itemConfirm ?: return false
        // With no selected starter, the pending choice is dropped.
        val starter = selectedStarter() ?: run {
            itemConfirm = null
            return true
        }
        if (hit(confirmButtonRect(true), mx, my)) {
            // Locks are checked again at confirm time. If they now block, the popup stays open and
            // nothing is sent.
            if (!actionsBlocked() && !previewLocked(starter) && !itemOptionLocked(row)) {
                playClick()
                itemConfirm = null
                sendAction(23, speciesId = starter.speciesId, key = row.key)
            }
            return true
        }
        // Cancel, or any click outside the popup, closes it without sending.
        if (hit(confirmButtonRect(false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick()
            itemConfirm = null
        }
        return true
    }

    /**
     * Six columns on a 56 px pitch and rows on a 55 px pitch, 51x50 each, starting 14 px below
     * contentTop and never scrolled. For example, index 8 gives x = left+112, y = top+69.
     */
    private fun typeCellRect(index: Int): IntArray {
        val x = contentLeft() + index % 6 * 56
        val y = contentTop() + 14 + index / 6 * 55
        return intArrayOf(x, y, x + 51, y + 50)
    }
}
