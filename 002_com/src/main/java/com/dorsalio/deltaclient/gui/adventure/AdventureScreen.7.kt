/*
 * Draws and handles clicks for several parts of the adventure menu: a best-team tooltip and
 * compact list, a modal popup confirming a starter purchase, a three-column grid of Ogerpon mask
 * cards, and the Play page with a scrollable, toggleable restriction list, a derived stats band
 * and a Play button. Render methods read the state packet they are given and set pendingTooltip
 * when the pointer is over something, while click methods return true when they consumed the
 * click. Render and click code share the same rect helpers, so a layout number changed in one
 * helper moves both drawing and hit-testing. Restriction choices stay in selectedRestrictions on
 * the client until the Play button sends them with action 7; the popup and mask cards send actions
 * 12 and 13.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43470("Adventure Menu")) {

    /**
     * Latest menu state; only its currency name is read here, and a null snapshot makes the popup
     * price show no currency name.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /** Starter awaiting purchase confirmation, or null when the popup is closed. */
    private var starterBuyTarget: AdventureStarter? = null
    /** Vertical scroll offset of the Play restriction list. */
    private var playScroll = 0
    /** Restrictions currently pre-staged for the run, by server token. */
    private val selectedRestrictions = LinkedHashSet<String>()

    /**
     * Hover code in the draw methods assigns this during a frame, so a later hovered element in
     * the same frame replaces an earlier one's tooltip.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Builds the lines in order: white species name, an optional gold shiny line, then an optional
     * item line that is left out when the item id is blank.
     */
    private fun bestTeamTooltip(member: AdventureTeamMember): List<class_2561> {
        val tip = mutableListOf<class_2561>()
        tip.add(class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF))
        if (member.shiny) tip.add(class_2561.method_43470("✦ Shiny").method_54663(0xFFC94A))
        if (member.item.isNotBlank()) {
            // Prefer the stack's own name; otherwise capitalise the id path.
            val itemName = iconStack(member.item)?.method_7964()?.string
                ?: member.item.substringAfter(':').replaceFirstChar { it.uppercase() }
            // With no usable stack name, an id such as "mod:leftovers" shows as "Leftovers"; an id
            // without a colon is capitalised whole.
            tip.add(class_2561.method_43470("Item: " + itemName).method_54663(0x58E8E0))
        }
        return tip
    }

    /**
     * Shows a header and at most four entries, with a "+N more" line for the rest, while the hover
     * tooltip lists every entry paired by index with its description; a missing description
     * becomes an empty string after the dash.
     */
    private fun drawBestList(
        g: class_332, header: String, entries: List<Pair<String, Int>>, descriptions: List<String>,
        x: Int, top: Int, width: Int, mouseX: Int, mouseY: Int
    ) {
        drawScaled(g, header, x, top, 0xFF9AA3B2.toInt(), 0.62f)
        if (entries.isEmpty()) {
            drawScaled(g, "ɴᴏɴᴇ", x, top + 10, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        entries.take(4).forEachIndexed { i, (text, color) ->
            drawScaled(g, ellipsizeScaled(smallCaps(text), width, 0.62f), x, top + 10 + i * 8, argb(255, color), 0.62f)
        }
        if (entries.size > 4) drawScaled(g, "+${entries.size - 4} ᴍᴏʀᴇ", x, top + 10 + 4 * 8, 0xFF9AA3B2.toInt(), 0.62f)
        // Hover area spans the header and up to five text lines: seven entries give a height of 10
        // + 5 * 8 = 50, covering four rows plus the "more" line, while two entries give 10 + 2 * 8
        // = 26.
        val rect = intArrayOf(x, top, x + width, top + 10 + minOf(entries.size, 5) * 8)
        if (hit(rect, mouseX, mouseY)) {
            pendingTooltip = entries.mapIndexed { i, (text, color) ->
                class_2561.method_43470(text).method_54663(color)
                    .method_10852(class_2561.method_43470(" — ${descriptions.getOrNull(i).orEmpty()}").method_54663(0x9AA3B2))
            }
        }
    }

    /**
     * Only tiers 1 and 2 have their own colors; every other value, including 0 and 3, falls
     * through to the green.
     */
    private fun buffTierColor(tier: Int) = when (tier) { 1 -> 0x7EC8FA; 2 -> 0xE07EFF; else -> 0x90EE90 }

    /**
     * The popup is a fixed 220 by 104 box offset from the menu origin, not centred on the screen.
     */
    private fun buyPopupRect(): IntArray {
        val x = originX() + 70; val y = originY() + 63
        return intArrayOf(x, y, x + 220, y + 104)
    }
    /**
     * Both buttons are 80 by 16, inset 12 from their side and 8 from the popup bottom; confirm
     * sits on the left and cancel on the right.
     */
    private fun buyConfirmRect(): IntArray { val r = buyPopupRect(); return intArrayOf(r[0] + 12, r[3] - 24, r[0] + 12 + 80, r[3] - 8) }
    private fun buyCancelRect(): IntArray { val r = buyPopupRect(); return intArrayOf(r[2] - 12 - 80, r[3] - 24, r[2] - 12, r[3] - 8) }

    /** Full-screen-dim confirm modal that sits on top of the menu. */
    private fun drawStarterBuyPopup(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = starterBuyTarget ?: return
        val r = buyPopupRect()
        // This push must pair with the pop at the end; the z offset of 200 keeps the modal drawn
        // over the menu beneath it.
        g.method_51448().method_22903()   // lift the modal above the rest of the menu
        g.method_51448().method_46416(0f, 0f, 200f)
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt())   // dim the rest of the screen
        fillRounded(g, r[0], r[1], r[2], r[3], argb(246, 0x0E1116))
        g.method_25294(r[0] + 2, r[1], r[2] - 2, r[1] + 1, argb(230, 0xFFC94A))   // gold accent top edge
        drawBorder(g, r, argb(85, 0xFFC94A))
        drawScaled(g, "ᴘᴜʀᴄʜᴀsᴇ sᴛᴀʀᴛᴇʀ?", r[0] + 10, r[1] + 7, 0xFFE8ECF2.toInt(), 0.9f)
        drawMonPortrait(g, starter.speciesId, starter.aspects, r[0] + 10, r[1] + 20, 46)
        drawScaled(g, smallCaps(speciesDisplayName(starter.speciesId)), r[0] + 62, r[1] + 26, -1, 0.9f)
        drawScaled(g, smallCaps("Tier ${starter.tier}"), r[0] + 62, r[1] + 38, argb(255, 0x58E8E0), 0.75f)
        // "%,d" groups digits using the default locale, so 12500 prints as "12,500" followed by a
        // space and the currency name.
        val price = "%,d %s".format(starter.unlockPrice, snapshot?.currencyName ?: "")
        drawScaled(g, price, r[0] + 62, r[1] + 50, argb(255, 0xFFC94A), 0.75f)

        val cr = buyConfirmRect(); val confirmHovered = hit(cr, mouseX, mouseY)
        fillRounded(g, cr[0], cr[1], cr[2], cr[3], argb(if (confirmHovered) 96 else 53, 0x55D96A))
        drawCenteredScaled(g, "ᴄᴏɴғɪʀᴍ", (cr[0] + cr[2]) / 2, cr[1] + 4, 0xFFE8ECF2.toInt(), 0.75f)
        val xr = buyCancelRect(); val cancelHovered = hit(xr, mouseX, mouseY)
        fillRounded(g, xr[0], xr[1], xr[2], xr[3], argb(if (cancelHovered) 80 else 48, 0xE5533C))
        drawCenteredScaled(g, "ᴄᴀɴᴄᴇʟ", (xr[0] + xr[2]) / 2, xr[1] + 4, 0xFFE8ECF2.toInt(), 0.75f)
        g.method_51448().method_22909()
    }

    /**
     * Returns false only when no popup is open; otherwise every click is consumed. A confirm click
     * while actions are blocked does nothing, and confirm does not clear starterBuyTarget here.
     */
    private fun clickStarterBuyPopup(mx: Int, my: Int): Boolean {
        val starter = starterBuyTarget ?: return false
        if (hit(buyConfirmRect(), mx, my)) {
            if (!actionsBlocked()) { playClick(); sendAction(12, target = starter.speciesId) }
            return true
        }
        // Clicks inside the popup that miss both buttons are swallowed without closing it.
        if (hit(buyCancelRect(), mx, my) || !hit(buyPopupRect(), mx, my)) {   // outside closes it
            playClick(); starterBuyTarget = null
        }
        return true   // modal eats every click while open
    }

    // --- Ogerpon masks page ------------------------------------------------------------------

    /** Grid of mask cards, three per row, starting at the top-left of the content panel. */
    private fun maskCellRect(index: Int): IntArray {
        // Index 4 lands at column 1, row 1, so the cell is offset by 112 and 96; cells are 108 by
        // 92, which leaves a 4 px gap between neighbours.
        val col = index % 3
        val row = index / 3
        val x = contentLeft() + col * 112
        val y = contentTop() + row * 96
        return intArrayOf(x, y, x + 108, y + 92)
    }

    /**
     * Each mask option is laid out by its list index, so the order of maskOptions decides grid
     * position, and clicks map through the same indices.
     */
    private fun renderOgerponMask(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        s.maskOptions.forEachIndexed { i, mask ->
            val r = maskCellRect(i)
            val hovered = hit(r, mouseX, mouseY)
            // Selected mask gets a gold accent; otherwise a teal one.
            drawCell(g, r, if (mask.selected) 0xFFC94A else 0x58E8E0, hovered || mask.selected)
            // A blank aspect passes no aspects, so the portrait uses the species' default look.
            val aspects = if (mask.aspect.isBlank()) emptyList() else listOf(mask.aspect)
            // The portrait is 56 wide, so subtracting 28 from the cell's midpoint centres it.
            drawMonPortrait(g, "cobblemon:ogerpon", aspects, (r[0] + r[2]) / 2 - 28, r[1] + 2, 56)
            drawCenteredScaled(g, ellipsizeScaled(smallCaps(mask.name), 102, 0.62f), (r[0] + r[2]) / 2, r[3] - 10, if (mask.selected) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.62f)
            if (hovered) pendingTooltip = listOf(
                class_2561.method_43470(mask.name).method_54663(0xFFFFFF),
                class_2561.method_43470(if (mask.selected) "Currently selected." else "Free — click to select.")
                    .method_54663(if (mask.selected) 0xFFC94A else 0x55D96A)
            )
        }
    }

    /**
     * The first cell under the pointer consumes the click even when its mask is already selected
     * or actions are blocked; only an unselected mask sends action 13 with its id.
     */
    private fun clickOgerponMask(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        s.maskOptions.forEachIndexed { i, mask ->
            if (hit(maskCellRect(i), mx, my)) {
                if (!mask.selected && !actionsBlocked()) { playPick(); sendAction(13, target = mask.id) }
                return true
            }
        }
        return false
    }

    // --- Play page (restrictions + difficulty + bonuses) --------------------------------------

    private fun playListRect() = intArrayOf(contentLeft(), contentTop(), contentRight(), contentBottom() - 36 - 5)
    /**
     * Rows use a 30 px pitch, 26 tall plus a 4 px gap, and move up by the scroll offset.
     */
    private fun playRowTop(index: Int) = playListRect()[1] + index * 30 - playScroll
    /**
     * Content height is count * 30 minus the trailing gap; for 10 rows in a 200 px list the
     * maximum is 296 - 200 = 96, and it never goes below zero.
     */
    private fun playMaxScroll(count: Int): Int {
        val r = playListRect()
        return maxOf(0, count * 30 - 4 - (r[3] - r[1]))
    }
    /**
     * The button is 64 by 20, right-aligned in the 36 px band below the list and 8 px under the
     * band's top.
     */
    private fun playButtonRect(): IntArray {
        val y = contentBottom() - 36 + 8
        return intArrayOf(contentRight() - 64, y, contentRight(), y + 20)
    }

    private fun renderPlay(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val list = playListRect()
        // Clamping here keeps the offset valid after the restriction list shrinks; clicks between
        // frames use the value clamped on the last frame.
        playScroll = playScroll.coerceIn(0, playMaxScroll(s.restrictions.size))
        // Rows reserve a gutter on the right so the overflow scrollbar has a home.
        val rowRight = list[2] - 5 - 4
        if (s.restrictions.isEmpty()) g.method_25300(field_22793, "No restrictions available.", (list[0] + list[2]) / 2, (list[1] + list[3]) / 2 - 4, 0xFF9AA3B2.toInt())
        // Clipping to the list rect hides partly scrolled rows; it must be closed by the matching
        // call after the loop.
        g.method_44379(list[0], list[1], list[2], list[3])
        s.restrictions.forEachIndexed { i, r ->
            val y = playRowTop(i)
            // Rows entirely above or below the visible list are skipped.
            if (y + 26 < list[1] || y > list[3]) return@forEachIndexed
            val rect = intArrayOf(list[0], y, rowRight, y + 26)
            val on = selectedRestrictions.contains(r.token)
            // Row rects can reach past the clipped area, so hover also requires the pointer to be
            // inside the list vertically.
            val hovered = hit(rect, mouseX, mouseY) && mouseY in list[1] until list[3]
            fillRounded(g, rect[0], rect[1], rect[2], rect[3], argb(if (on) 90 else 102, if (on) 0x1A1408 else 0x000000))
            g.method_25294(rect[0], rect[1] + 2, rect[0] + 2, rect[3] - 2, argb(if (on) 230 else 144, if (on) 0xFFC94A else 0xFF5C5C))
            when {
                on -> { drawBorder(g, rect, argb(230, 0xFFC94A)); g.method_51433(field_22793, "✔", rect[2] - 12, rect[1] + 9, argb(255, 0xFFC94A), true) }
                hovered -> drawBorder(g, rect, argb(128, 0xFF5C5C))
            }
            drawScaled(g, ellipsizeScaled(smallCaps(r.name), rect[2] - 8 - (rect[0] + 7), 0.75f), rect[0] + 7, rect[1] + 5, argb(255, 0xFF5C5C), 0.75f)
            // The description is 14 px narrower than the name to leave room for the check mark.
            drawScaled(g, ellipsizeScaled(r.description, rect[2] - 8 - (rect[0] + 7) - 14, 0.62f), rect[0] + 7, rect[1] + 15, 0xFF9AA3B2.toInt(), 0.62f)
        }
        g.method_44380()
        drawPlayScrollbar(g, list, s.restrictions.size)

        // -- stats band: two rows of stat pairs, each a grey label + color-coded value, with the
        // (ᴍᴀx!) tag inlined after the boost value.
        val count = selectedRestrictions.size
        // Each restriction adds 5 difficulty and the boost is twice that, capped at 60: four picks
        // give difficulty 20, +40% and tier 2, and six picks give 30, +60% with the max tag and
        // tier 3.
        val difficulty = count * 5
        val totalBuff = minOf(difficulty * 2, 60)
        // Tier steps up every 10 difficulty points, up to 3.
        val tier = when { difficulty >= 30 -> 3; difficulty >= 20 -> 2; difficulty >= 10 -> 1; else -> 0 }
        val bandTop = contentBottom() - 36
        g.method_25294(contentLeft(), bandTop - 3, contentRight(), bandTop - 2, argb(48, 0xFFFFFF))
        val line1 = bandTop + 8

        var x = contentLeft()
        x = drawStatPair(g, x, line1, "ʀᴇsᴛʀɪᴄᴛɪᴏɴs: ", count.toString(), 0xFFE8ECF2.toInt())
        x += 12                       // column gap
        drawStatPair(g, x, line1, "ᴅɪғғɪᴄᴜʟᴛʏ sᴄᴏʀᴇ: ", difficulty.toString(), 0xFFE8ECF2.toInt())
        // second row: boost under restrictions, tier under difficulty
        val line2 = line1 + 12
        x = contentLeft()
        x = drawStatPair(g, x, line2, "ʙᴏᴏsᴛ: ", "+$totalBuff%", argb(255, 0xFFC94A))
        // The max tag is drawn after the boost value and x moves past it so the tier pair starts
        // after the tag.
        if (totalBuff >= 60) { g.method_51433(field_22793, "(ᴍᴀx!)", x + 3, line2, argb(255, 0xFFC94A), true); x += 3 + field_22793.method_1727("(ᴍᴀx!)") }
        x += 12
        drawStatPair(g, x, line2, "ᴛɪᴇʀ: ", "$tier ${smallCaps(AdventureTheme.tierName(tier))}", argb(255, AdventureTheme.tierColor(tier)))

        val r = playButtonRect()
        val hovered = hit(r, mouseX, mouseY)
        // The factor swings between 0.7 and 1.0, making the border alpha pulse between about 178
        // and 255.
        val pulse = 0.7f + 0.3f * (0.5f + 0.5f * sin(now() / 350.0).toFloat())
        fillRoundedButton(g, r, argb(if (hovered) 255 else 224, 0xFFC94A))
        drawRoundedButtonBorder(g, r, argb((pulse * 255).toInt(), 0xFFE9A8))
        drawCenteredScaled(g, "ᴘʟᴀʏ", (r[0] + r[2]) / 2, r[1] + 6, PLAY_INK, 1.0f, false)
    }

    /** Themed scrollbar along the Play list's right edge — gutter track, faint rail, gold thumb. */
    private fun drawPlayScrollbar(g: class_332, list: IntArray, count: Int) {
        // The thumb is proportional with a 16 px minimum: a 200 px view with max 96 gives 40000 /
        // 296 = 135 px, and at scroll 48 it sits (200 - 135) * 48 / 96 = 32 px down.
        val max = playMaxScroll(count)
        if (max <= 0) return  // everything fits — no scrollbar
        val barX = list[2] - 5
        val viewH = list[3] - list[1]
        val thumbH = maxOf(16, viewH * viewH / (viewH + max))
        val thumbY = list[1] + (viewH - thumbH) * playScroll / max
        g.method_25294(barX, list[1], barX + 5, list[3], argb(128, 0x000000))           // gutter track
        g.method_25294(barX, list[1], barX + 1, list[3], argb(48, 0xFFFFFF))            // faint rail line
        g.method_25294(barX, thumbY, barX + 5, thumbY + thumbH, argb(230, 0xFFC94A))    // gold thumb
    }

    /** Draws "label" (grey) immediately followed by "value" (colored); returns the x after the value. */
    private fun drawStatPair(g: class_332, x: Int, y: Int, label: String, value: String, valueColor: Int): Int {
        g.method_51433(field_22793, label, x, y, 0xFF9AA3B2.toInt(), false)   // grey label, shadowless
        val vx = x + field_22793.method_1727(label)
        g.method_51433(field_22793, value, vx, y, valueColor, true)              // colored value with shadow
        return vx + field_22793.method_1727(value)
    }

    /**
     * Checks in order: Play button, then scrollbar drag, then rows, so the button and scrollbar
     * take priority over row toggles.
     */
    private fun clickPlay(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        if (hit(playButtonRect(), mx, my)) {
            // Sends the selected tokens joined by commas, an empty string when none are chosen;
            // the selection is not cleared here.
            if (!actionsBlocked()) { playClick(); sendAction(7, target = selectedRestrictions.joinToString(",")) }
            return true
        }
        if (startPlayScrollDrag(s, mx, my)) return true
        val list = playListRect()
        val rowRight = list[2] - 5 - 4
        if (mx in list[0] until rowRight && my in list[1] until list[3]) {
            // Converts the pointer to content space: 10 px below the list top with scroll 45 gives
            // 55, which is row 1 at offset 25, still inside that row.
            val rel = my - list[1] + playScroll
            // Clicks in the 4 px gap between rows are consumed but toggle nothing.
            if (rel % 30 >= 26) return true
            // Clicks below the last row fall through as unhandled.
            val r = s.restrictions.getOrNull(rel / 30) ?: return false
            // Toggle the restriction in the pre-staged set.
            if (!selectedRestrictions.remove(r.token)) selectedRestrictions.add(r.token)
            playPick()
            return true
        }
        return false
    }

    companion object {
        /** Dark-on-gold ink for the Play button text. */
        private val PLAY_INK = 0x000000
    }

}
