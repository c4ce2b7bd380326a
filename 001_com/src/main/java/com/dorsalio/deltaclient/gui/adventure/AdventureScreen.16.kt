/*
 * Draws and handles an ability-choice page with a header of the highest open prices, one plate per
 * run-upgrade row, a hover tooltip and a confirmation popup, plus helpers for an item grid.
 * renderAbilities and clickAbilities both place rows through abilityPlateRect, so the areas drawn
 * and the areas clicked always match. A click on an unowned plate stores the row in
 * abilityConfirm. While that is set, drawAbilityConfirm shows the popup and clickAbilityConfirm
 * takes every click, sending action 22 on Confirm. snapshot is the shared state those draw and
 * click paths read.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_1074
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43473()) {

    /**
     * Latest menu state; drawAbilityConfirm draws nothing and itemPerkLock finds no lock while
     * this is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * A non-null value means the popup is open; only clickAbilities sets it, and only for an
     * unowned row while actions are allowed and the preview is unlocked.
     */
    private var abilityConfirm: AdventureRunUpgrade? = null
    // Tooltip lines of the plate under the cursor, set while rendering.
    private var pendingTooltip: List<class_2561>? = null

    private fun renderAbilities(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        // While the preview is locked, plates never highlight on hover and a notice is drawn near
        // the bottom.
        val locked = previewLocked(starter)
        val rows = s.runUpgrades
        // Highest open price per category: regular, then hidden.
        val regularPrice = rows.filter { it.level == 0 && it.maxLevel == 0 }.maxOfOrNull { it.nextPrice }
        // A row with maxLevel 0 counts as regular and one above 0 as hidden; owned rows (level
        // above 0) are left out of both maxima.
        val hiddenPrice = rows.filter { it.level == 0 && it.maxLevel > 0 }.maxOfOrNull { it.nextPrice }
        // For example, unowned regular rows at 500 and 1200 and a hidden row at 3000 give the
        // suffix "1,200   Hidden 3,000" followed by the currency name; with no unowned rows the
        // header ends after the species name.
        val prices = listOfNotNull(
            regularPrice?.let { "%,d".format(it) },
            hiddenPrice?.let { "Hidden %,d".format(it) },
        )
        val header = "Abilities for ${speciesDisplayName(starter.speciesId)}" +
            if (prices.isEmpty()) "" else " — ${prices.joinToString("   ")} ${s.currencyName}"
        drawScaled(g, ellipsizeScaled(header, contentRight() - contentLeft(), 0.75f), contentLeft(), contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)

        if (locked) drawPreviewNotice(g, starter, contentBottom() - 8)
        // The preview notice has already been drawn, so it stays visible even when there are no
        // rows.
        if (rows.isEmpty()) {
            g.method_25300(field_22793, "No abilities to choose from.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        rows.forEachIndexed { i, row ->
            val r = abilityPlateRect(i, rows.size)
            val owned = row.level > 0
            val hidden = row.maxLevel > 0
            // An owned plate always gets the full-strength border; an unowned one gets it only
            // while hovered and unlocked.
            val hover = hit(r, mouseX, mouseY) && !owned && !locked
            drawPlate(g, r, if (owned) 0xFFC94A else 0x58E8E0, if (owned || hover) 1f else 0f)
            val price = if (owned) "✔ Current" else "%,d".format(row.nextPrice)
            // The price turns red only for an unowned row the balance can't cover.
            val priceColor = if (!owned && s.balance < row.nextPrice) 0xFF5C5C else 0xFFC94A
            g.method_51433(field_22793, price, r[2] - 8 - field_22793.method_1727(price), r[1] + 7, argb(255, priceColor), true)
            val nameL = r[0] + 8
            val name = abilityDisplayName(row)
            // The name budget leaves room for the Hidden badge drawn after it.
            val badgeW = if (hidden) 4 + sw("Hidden", 0.62f) else 0
            // Only the price clears the right edge; the badge follows the name.
            val shownName = ellipsize(name, r[2] - 8 - field_22793.method_1727(price) - 8 - nameL - badgeW)
            val nameColor = when { owned -> argb(255, 0xFFC94A); hover -> -1; else -> argb(255, 0x58E8E0) }
            g.method_51433(field_22793, shownName, nameL, r[1] + 7, nameColor, true)
            if (hidden) drawScaled(g, "Hidden", nameL + field_22793.method_1727(shownName) + 4, r[1] + 9, argb(255, 0xF2D08D), 0.62f)
            // The description goes up to three lines deep; a cut last line ends in an ellipsis.
            val desc = abilityDescription(row)
            // Lines that fit below the name, at 8 px each: a 50 px plate gives (50-23)/8 = 3, a 40
            // px plate gives 2, and very short plates give 0.
            val lines = ((r[3] - r[1] - 20 - 3) / 8).coerceIn(0, 3)
            val wrapped = wrapStrings(desc, r[2] - nameL - 8, 0.7f)
            // cut tells the tooltip to repeat the full description only when the plate had to
            // shorten it.
            val cut = wrapped.size > lines
            wrapped.take(lines).forEachIndexed { i, line ->
                val text = if (cut && i == lines - 1) ellipsizeScaled("$line…", r[2] - nameL - 8, 0.7f) else line
                drawScaled(g, text, nameL, r[1] + 20 + i * 8, 0xFF9AA3B2.toInt(), 0.7f)
            }
            // The tooltip is built for any plate under the cursor, owned or locked too; when
            // several plates overlap, the last one in the list wins.
            if (hit(r, mouseX, mouseY)) pendingTooltip = abilityTooltip(s, starter, row, name, desc, cut)
        }
    }

    /**
     * Builds the lines in this order: name, a Hidden tag, the full description if it was cut, and
     * then either "Current ability." or the price followed by the lock lines or the click hint.
     */
    private fun abilityTooltip(
        s: AdventureMenuStatePacket,
        starter: AdventureStarter,
        row: AdventureRunUpgrade,
        name: String,
        desc: String,
        cut: Boolean,
    ): List<class_2561> {
        val muted = 0x9AA3B2
        val bld = ArrayList<class_2561>()
        bld += class_2561.method_43470(name).method_54663(0xFFFFFF)
        if (row.maxLevel > 0) bld += class_2561.method_43470("Hidden Ability").method_54663(0xF2D08D)
        if (cut) wrapStrings(desc, 240, 1.0f).forEach { bld += class_2561.method_43470(it).method_54663(muted) }
        if (row.level > 0) bld += class_2561.method_43470("Current ability.").method_54663(0xFFC94A)
        else {
            bld += class_2561.method_43470("Price: ").method_54663(muted)
                .method_10852(class_2561.method_43470("%,d %s".format(row.nextPrice, s.currencyName)).method_54663(0xFFC94A))
            if (previewLocked(starter)) bld += previewLockLines(starter)
            else bld += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Click to switch to it.").method_54663(0x41D247))
        }
        return bld
    }

    /**
     * Any click on a plate returns true even when nothing happens, so the click is consumed; false
     * means no starter or a click outside every plate.
     */
    private fun clickAbilities(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        s.runUpgrades.forEachIndexed { i, row ->
            if (hit(abilityPlateRect(i, s.runUpgrades.size), mx, my)) {
                if (row.level == 0 && !actionsBlocked() && !previewLocked(starter)) {
                    playPick(); abilityConfirm = row
                }
                return true
            }
        }
        return false
    }

    /**
     * A fixed 240×96 box placed from the screen origin, e.g. originX 100 gives x 160..400.
     */
    private fun confirmRect(): IntArray {
        val w = 240; val h = 96
        val x0 = originX() + 60
        val y0 = originY() + 67
        return intArrayOf(x0, y0, x0 + w, y0 + h)
    }

    /**
     * Two 80×16 buttons sit 4 px either side of the centre, 6 px above the bottom edge; with x
     * 160..400 the centre is 280, so Confirm spans 196..276 and Cancel 284..364.
     */
    private fun confirmButtonRect(confirm: Boolean): IntArray {
        val r = confirmRect()
        val mid = (r[0] + r[2]) / 2
        val x0 = if (confirm) mid - 4 - 80 else mid + 4
        val y0 = r[3] - 22
        return intArrayOf(x0, y0, x0 + 80, y0 + 16)
    }

    /**
     * The null entry left when the starter has no EX Passive is dropped by filterNotNull.
     */
    private fun abilityConfirmNotes(starter: AdventureStarter): List<String> {
        return listOf(
            "Every switch is paid — switching back too.",
            // Only a starter with an EX Passive gets the second note.
            if (starter.abilityId.isNotEmpty()) {
                if (starter.abilityOwned) "Its EX Passive, ${starter.abilityName}, still applies."
                else "Its EX Passive, ${starter.abilityName}, applies from Perk 2."
            } else null,
        ).filterNotNull()
    }

    /**
     * Draws nothing unless a row, a snapshot and a selected starter are all present.
     */
    private fun drawAbilityConfirm(g: class_332, mouseX: Int, mouseY: Int) {
        val row = abilityConfirm ?: return
        val s = snapshot ?: return
        val starter = selectedStarter() ?: return
        drawConfirmPopup(
            g, "Change Ability?", "%,d".format(row.nextPrice),
            "Change ${speciesDisplayName(starter.speciesId)}'s ability to ${abilityDisplayName(row)} for " +
                "%,d %s?".format(row.nextPrice, s.currencyName),
            abilityConfirmNotes(starter), mouseX, mouseY,
        )
    }

    private fun drawConfirmPopup(
        g: class_332, title: String, total: String, question: String, notes: List<String>,
        mouseX: Int, mouseY: Int,
    ) {
        val r = confirmRect()
        val pose = g.method_51448()
        // The push here and the pop at the end must stay paired; the offset of 200 lifts the whole
        // popup above the page drawn beneath.
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        // Dims the whole screen behind the popup.
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt())
        AdventureTheme.menuFrame(g, r[0], r[1], r[2], r[3], 18)
        drawScaled(g, title, r[0] + 10, r[1] + 7, 0xFFE8ECF2.toInt(), 0.9f)
        g.method_51433(field_22793, total, r[2] - 10 - field_22793.method_1727(total), r[1] + 7, argb(255, 0xFFC94A), true)
        var y = r[1] + 22
        val wrapped = wrapStrings(question, r[2] - r[0] - 20, 0.75f)
        // The question is capped at three lines, and the third ends in an ellipsis when more text
        // follows.
        val cut = wrapped.size > 3
        wrapped.take(3).forEachIndexed { i, line ->
            drawScaled(g, if (cut && i == 2) ellipsizeScaled("$line…", r[2] - r[0] - 20, 0.75f) else line,
                r[0] + 10, y, 0xFFE8ECF2.toInt(), 0.75f)
            y += 9
        }
        y += 3
        // Each note gets one 0.62-scale line, cut with an ellipsis, spaced 8 px apart.
        notes.forEach { drawScaled(g, ellipsizeScaled(it, r[2] - r[0] - 20, 0.62f), r[0] + 10, y, 0xFF9AA3B2.toInt(), 0.62f); y += 8 }

        val yes = confirmButtonRect(true)
        drawActionButton(g, yes, "Confirm", hit(yes, mouseX, mouseY))

        val no = confirmButtonRect(false)
        drawActionButton(g, no, "Cancel", hit(no, mouseX, mouseY))
        pose.method_22909()
    }

    // Swallows every click while open: Yes/No, otherwise cancel.
    private fun clickAbilityConfirm(mx: Int, my: Int): Boolean {
        val row = abilityConfirm ?: return false
        // No starter selected any more: just close the popup.
        val starter = selectedStarter() ?: run { abilityConfirm = null; return true }
        if (hit(confirmButtonRect(true), mx, my)) {
            // When blocked or locked, Confirm is consumed but the popup stays open.
            if (!actionsBlocked() && !previewLocked(starter)) {
                playClick(); abilityConfirm = null
                // Second argument is 1 for a Hidden Ability, 0 otherwise.
                sendAction(22, if (row.maxLevel > 0) 1 else 0, starter.speciesId, row.key)
            }
            return true
        }
        // Cancel or a click outside the box closes the popup; a click inside the box on neither
        // button is consumed and does nothing.
        if (hit(confirmButtonRect(false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick(); abilityConfirm = null
        }
        return true
    }

    // ---------- item grid ----------

    // The "item:locked" restriction, only looked up on page 25.
    private fun itemPerkLock(s: AdventureMenuStatePacket? = snapshot): AdventureRestriction? =
        s?.takeIf { it.page == 25 }?.restrictions?.firstOrNull { it.token == "item:locked" }

    /**
     * Only unowned rows with maxLevel 0 or 1 are locked, and only while itemPerkLock finds the
     * restriction.
     */
    private fun itemOptionLocked(row: AdventureRunUpgrade): Boolean =
        row.level == 0 && (row.maxLevel == 0 || row.maxLevel == 1) && itemPerkLock() != null

    // Falls back to the item named by `description`, then to the key, then to "Default".
    private fun itemOptionName(row: AdventureRunUpgrade): String =
        row.name.ifBlank {
            row.description.takeIf { it.isNotBlank() }?.let { itemDisplayName(it) } ?: row.key.ifBlank { "Default" }
        }

    // The item's translated tooltip text, wrapped; empty when it has none.
    private fun itemEffectLines(row: AdventureRunUpgrade): List<String> {
        // The item is looked up by description, or by key when the description is blank; no stack
        // means no lines.
        val stack = iconStack(row.description.ifBlank { row.key }) ?: return emptyList()
        val key = stack.method_7909().method_7876() + ".tooltip"
        // The key is built from the stack's item with a ".tooltip" suffix; if
        // class_1074.method_4663 rejects it, there are no lines.
        if (!class_1074.method_4663(key)) return emptyList()
        return wrapStrings(class_2561.method_43471(key).string, 240, 1.0f)
    }

    /**
     * Starts 14 px below the content top, below the page header.
     */
    private fun itemGridTop(): Int = contentTop() + 14

    /**
     * Keeps 12 px free at the bottom when the preview is locked or the item restriction is
     * present.
     */
    private fun itemGridBottom(s: AdventureMenuStatePacket?): Int =
        contentBottom() - if (previewLocked() || itemPerkLock(s) != null) 12 else 0
}
