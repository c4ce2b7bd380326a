/*
 * Draws the move-type picker, the scrollable move list, the move replacement popup and the
 * leaderboard, and handles their clicks. Picking a type sends it to the server. The list then
 * shows sortedMoves in 13-pixel rows under a scroll offset. Clicking a move that is not yet
 * learned stores it in moveReplaceTarget, which opens the popup. The popup's slot buttons send the
 * species, slot and move and clear the target; cancel or an outside click also clears it.
 * moveScroll and sbGrab are shared by rendering, clicking and dragging, so all three must use the
 * same row height, view bounds and right edge.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7532
import java.util.UUID
import kotlin.math.max

class AdventureScreen : class_437(class_2561.method_43470("Adventure")) {

    /**
     * Row order on screen: row i starts at content-space y i * ROW_H, and clickMoveList reverses
     * this by dividing by ROW_H.
     */
    private var sortedMoves: List<AdventureMove> = emptyList()
    /**
     * Pixels scrolled from the list top. renderMoveList clamps it to 0..moveMaxScroll() every
     * frame, so a shorter list cannot leave it past the end.
     */
    private var moveScroll = 0
    /**
     * Move awaiting a slot choice. While it is set, drawMovePopup draws the popup and
     * clickMovePopup consumes every click it gets.
     */
    private var moveReplaceTarget: AdventureMove? = null

    /** Scrollbar drag; the grab keeps the thumb's offset so it never jumps. */
    private var sbDragging = false
    /**
     * Pointer offset from the thumb's top at grab time. It is half the thumb height when the press
     * lands off the thumb, so the thumb centres under the pointer.
     */
    private var sbGrab = 0

    companion object {
        /**
         * Number of slot buttons clickMovePopup tests. drawMovePopup instead draws one button per
         * entry of effectiveMoves.
         */
        private const val MAX_MOVES = 4
        /**
         * Also the unit of all scroll math: for example, 20 moves make 260 pixels of content.
         */
        private const val ROW_H = 13

        /** Types offered in the move-type picker. */
        private val STANDARD_TYPES: List<ElementalType> = ElementalTypes.all()
    }

    // ────────────────────────────────────────────── MOVES

    /** Grid of move types to pick from. */
    private fun renderMoveTypes(g: class_332, mouseX: Int, mouseY: Int) {
        val base = selectedStarter()
        // The species suffix is added only when a starter is selected.
        val name = base?.let { " for ${speciesDisplayName(it.speciesId)}" } ?: ""
        drawScaled(g, "Pick a move type$name", contentLeft(), contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)

        STANDARD_TYPES.forEachIndexed { i, type ->
            val r = typeCellRect(i)
            val hover = hit(r, mouseX, mouseY)
            // The alpha byte is masked off so argb supplies its own: hover raises the tile from 48
            // to 80 and the top bar from 128 to 230.
            val hue = type.hue and 0xFFFFFF
            // tinted tile with a type-colour bar along the top
            fillRounded(g, r[0], r[1], r[2], r[3], argb(if (hover) 80 else 48, hue))
            g.method_25294(r[0] + 2, r[1], r[2] - 2, r[1] + 1, argb(if (hover) 230 else 128, hue))
            if (hover) drawBorder(g, r, argb(192, hue))

            TypeIcon((r[0] + r[2]) / 2, r[1] + 7, type, null, true).render(g)

            // The name is shortened to 47 pixels at 0.7 scale before it is centred under the icon.
            val label = ellipsizeScaled(type.displayName.string, 47, 0.7f)
            drawCenteredScaled(g, label, (r[0] + r[2]) / 2, r[3] - 11, if (hover) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.7f)
        }
    }

    /**
     * Tests cells in the same index order as renderMoveTypes, so cell i is STANDARD_TYPES[i]. A
     * hit returns true even when actionsBlocked() is true; only the sound and the send are
     * skipped.
     */
    private fun clickMoveTypes(mx: Int, my: Int): Boolean {
        STANDARD_TYPES.forEachIndexed { i, type ->
            if (hit(typeCellRect(i), mx, my)) {
                if (!actionsBlocked()) { playPick(); sendAction(0, 7, type.name) }
                return true
            }
        }
        return false
    }

    /** Vertical bounds of the scrollable move list. */
    private fun moveViewTop(): Int = contentTop() + 24
    private fun moveViewBottom(): Int = contentBottom()
    /**
     * Content height minus view height, never below 0. For example, 20 rows (260 px) in a 200 px
     * view give 60, and a list that fits gives 0.
     */
    private fun moveMaxScroll(): Int =
        max(0, sortedMoves.size * ROW_H - (moveViewBottom() - moveViewTop()))

    private fun renderMoveList(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val base = selectedStarter() ?: return
        moveScroll = moveScroll.coerceIn(0, moveMaxScroll())
        val left = contentLeft()
        // The 5 pixels held back hold the scrollbar at contentRight() - 3 plus a 2-pixel gap.
        // clickMoveList uses the same edge.
        val right = contentRight() - 3 - 2 // keep a slim strip for the scrollbar
        val top = moveViewTop()
        val bottom = moveViewBottom()
        // Blank slot entries are dropped so an empty slot never matches a move id.
        val learned = effectiveMoves(base).filter { it.isNotBlank() }.toSet()
        val typeName = typeDisplayName(s.selectedMoveType)
        val typeHue = AdventureTheme.typeColor(s.selectedMoveType)
        g.method_25294(left, contentTop() + 1, left + 3, contentTop() + 10, argb(255, typeHue))
        drawScaled(g, (typeName + " moves").smallCaps(), left + 7, contentTop() + 2, argb(255, typeHue), 1.0f)
        val count = "${sortedMoves.size} moves"
        drawScaled(g, count, right - sw(count, 0.75f), contentTop() + 3, 0xFF9AA3B2.toInt(), 0.75f)
        // Columns are placed right to left by subtracting each width from `right`: ACC starts at
        // right-26, POW at right-52, PP at right-76 and CATEGORY at right-122.
        val col = intArrayOf(26, 26, 24, 46) // ACC / POW / PP / CATEGORY — each entry its own width
        var cx = right
        val hdrY = contentTop() + 14
        listOf("ᴀᴄᴄ", "ᴘᴏᴡ", "ᴘᴘ", "ᴄᴀᴛᴇɢᴏʀʏ").forEachIndexed { i, head ->
            cx -= col[i]
            drawScaled(g, head, cx + 2, hdrY, 0xFF9AA3B2.toInt(), 0.62f)
        }
        // With no moves, the headers and a message are still drawn, and the method returns before
        // the row loop and the scrollbar.
        if (sortedMoves.isEmpty()) {
            g.method_25300(field_22793, "No learnable $typeName moves.",
                (left + right) / 2, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        g.method_44379(left, top, right, bottom) // clip rows to the scroll window
        sortedMoves.forEachIndexed { i, mv ->
            val y = top + i * ROW_H - moveScroll
            // Skips rows wholly outside the window; rows that straddle an edge are still drawn.
            if (y + ROW_H < top || y > bottom) return@forEachIndexed
            val isLearned = mv.id in learned
            // The mouse must be inside the view as well as the row, because a straddling row
            // extends past top or bottom. Learned rows never hover.
            val hover = !isLearned && left <= mouseX && mouseX < right &&
                    y <= mouseY && mouseY < y + ROW_H && top <= mouseY && mouseY < bottom
            // Hovered rows get a translucent highlight; the left bar shows the move's type colour.
            if (hover) g.method_25294(left, y, right, y + ROW_H - 1, 0x18FFFFFF)
            g.method_25294(left, y + 1, left + 3, y + ROW_H - 2, argb(230, AdventureTheme.typeColor(mv.type)))
            val nameCol = if (isLearned) 0xFF9AA3B2.toInt() else 0xFFE8ECF2.toInt()
            // Name width is what remains after the four 122-pixel columns, the 8-pixel indent and
            // a 4-pixel gap. Learned rows give up 34 more for the tag.
            val nameMax = right - 26 - 26 - 24 - 46 - (left + 8) - 4
            val shownName = ellipsize(
                moveDisplayName(mv.id), if (isLearned) nameMax - 34 else nameMax
            )
            g.method_51433(field_22793, shownName, left + 8, y + 2, nameCol, false)
            if (isLearned) {
                // The tag starts 5 pixels after the measured width of the shortened name.
                drawScaled(g, "✔ ʟᴇᴀʀɴᴇᴅ", left + 8 + field_22793.method_1727(shownName) + 5, y + 4,
                    argb(255, 0x55D96A), 0.62f)
            }
            cx = right
            // Negative accuracy and non-positive power print a dash instead of the number.
            cx -= col[0]; drawScaled(g, if (mv.accuracy < 0) "—" else mv.accuracy.toString(), cx + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
            cx -= col[1]; drawScaled(g, if (mv.power > 0) mv.power.toString() else "—", cx + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
            cx -= col[2]; drawScaled(g, mv.pp.toString(), cx + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
            cx -= col[3]; drawScaled(g, AdventureTheme.categoryName(mv.category), cx + 2, y + 4,
                argb(255, AdventureTheme.categoryColor(mv.category)), 0.75f)
        }
        // Closes the region opened before the loop; the scrollbar is drawn after it because it
        // lies outside `right`.
        g.method_44380()

        // Thin scrollbar along the slim strip left open inside `right`
        drawVerticalScrollbar(g, contentRight() - 3, top, bottom, moveScroll, moveMaxScroll())
    }

    /**
     * Returns false when no starter is selected, when the click misses the view, or when it lands
     * below the last row. A click on an already learned move is consumed but changes nothing.
     */
    private fun clickMoveList(mx: Int, my: Int): Boolean {
        val base = selectedStarter() ?: return false
        // Scrollbar gets first pick of the strip before the click reads as a row
        if (startMoveScrollDrag(mx, my)) return true
        val left = contentLeft()
        val right = contentRight() - 3 - 2
        val top = moveViewTop()
        if (mx < left || mx >= right || my < top || my >= moveViewBottom()) return false
        val y = my - top + moveScroll // content-space — survives scrolling
        // For example, with moveScroll 30, a click 10 px below top gives y 40 and row 3.
        val moveIdx = y / ROW_H
        val mv = sortedMoves.getOrNull(moveIdx) ?: return false
        val learned = effectiveMoves(base).filter { it.isNotBlank() }.toSet()
        if (mv.id in learned) return true // already known — consumed without action
        playPick()
        // Only the target is stored here; nothing is sent until a slot is picked in the popup.
        moveReplaceTarget = mv
        return true
    }

    /** Grab the move-list scrollbar; returns true if the click landed on its strip. */
    private fun startMoveScrollDrag(mx: Int, my: Int): Boolean {
        val max = moveMaxScroll()
        // A list that fits cannot be dragged, which also keeps max from being zero in the division
        // below.
        if (max <= 0) return false
        val bx = contentRight() - 3
        // Accepts x from 3 pixels left of the bar to 6 pixels right of it.
        if (mx < bx - 3 || mx > bx + 3 + 3) return false
        val top = moveViewTop()
        val bottom = moveViewBottom()
        if (my < top || my > bottom) return false
        val viewH = bottom - top
        val total = sortedMoves.size * ROW_H
        // Thumb height is view²/content, at least 12. For example, a 200 px view over 260 px of
        // content gives 153, leaving a 47-pixel travel range.
        val thumbH = Math.max(12, viewH * viewH / Math.max(total, 1))
        val thumbY = top + (viewH - thumbH) * moveScroll / max
        sbGrab = if (thumbY <= my && my <= thumbY + thumbH) my - thumbY else thumbH / 2
        sbDragging = true
        // Applied at once, so a press on the track moves the thumb to the pointer.
        updateMoveScrollDrag(my)
        return true
    }

    /**
     * Inverse of the thumb placement. For example, with range 47 and max 60, a thumb 23 px down
     * gives 23 * 60 / 47 = 29. Long math keeps the product from overflowing.
     */
    private fun updateMoveScrollDrag(my: Int) {
        val max = moveMaxScroll()
        val top = moveViewTop()
        val viewH = moveViewBottom() - top
        val total = sortedMoves.size * ROW_H
        val thumbH = Math.max(12, viewH * viewH / Math.max(total, 1))
        val range = viewH - thumbH
        if (range <= 0 || max <= 0) return
        val thumbY = (my - sbGrab).coerceIn(top, top + range)
        moveScroll = (((thumbY - top).toLong() * max) / range).toInt().coerceIn(0, max)
    }

    // ────────────────────────────────────────────── MOVE REPLACEMENT POPUP

    private fun popupRect(): IntArray {
        // A fixed 240 by 138 box at (60, 46) from the screen origin. The slot and cancel rects are
        // derived from it.
        val x = originX() + 60
        val y = originY() + 46
        return intArrayOf(x, y, x + 240, y + 138)
    }

    private fun popupSlotRect(slot: Int): IntArray {
        val r = popupRect()
        // Buttons start 36 px below the top, 16 px high on an 18-pixel pitch. Slot 3 spans
        // 90..106, above the cancel button at 116..132.
        val y = r[1] + 36 + slot * 18
        return intArrayOf(r[0] + 10, y, r[2] - 10, y + 16)
    }

    private fun popupCancelRect(): IntArray {
        val r = popupRect()
        val x = (r[0] + r[2]) / 2 - 40
        return intArrayOf(x, r[3] - 22, x + 80, r[3] - 6)
    }

    private fun drawMovePopup(g: class_332, mouseX: Int, mouseY: Int) {
        // Both early returns come before the pose calls, so the call at the end always pairs with
        // the one below.
        val tgt = moveReplaceTarget ?: return
        val base = selectedStarter() ?: return
        val r = popupRect()
        // Lift the popup above the rest of the screen.
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt()) // dim the menu
        fillRounded(g, r[0], r[1], r[2], r[3], argb(246, 0x0E1116))
        g.method_25294(r[0] + 2, r[1], r[2] - 2, r[1] + 1, argb(230, 0xFFC94A))
        drawBorder(g, r, argb(85, 0xFFC94A))
        drawScaled(g, "ʀᴇᴘʟᴀᴄᴇ ᴡʜɪᴄʜ ᴍᴏᴠᴇ?", r[0] + 10, r[1] + 7, 0xFFE8ECF2.toInt(), 0.9f)
        // Uses the default locale's grouping, so 1500 shows as 1,500 where commas are used.
        val costStr = "%,d".format(base.movePrice)
        g.method_51433(field_22793, costStr, r[2] - 10 - field_22793.method_1727(costStr), r[1] + 7, argb(255, 0xFFC94A), true)
        drawScaled(g, "Learning: ${moveDisplayName(tgt.id)}", r[0] + 10, r[1] + 20, argb(255, 0x58E8E0), 0.75f)

        // Slot button i is the slot index that clickMovePopup sends for a click on it.
        effectiveMoves(base).forEachIndexed { i, moveId ->
            val sr = popupSlotRect(i)
            val hover = hit(sr, mouseX, mouseY)
            fillRounded(g, sr[0], sr[1], sr[2], sr[3], argb(if (hover) 64 else 102, 0x000000))
            if (hover) drawBorder(g, sr, argb(192, 0xFFC94A))
            val label = if (moveId.isBlank()) "Set Slot ${i + 1} (Empty)" else "Replace ${moveDisplayName(moveId)}"
            drawScaled(g, ellipsizeScaled(label, sr[2] - sr[0] - 12, 0.75f), sr[0] + 6, sr[1] + 5,
                if (hover) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.75f)
        }

        val cr = popupCancelRect()
        val hoverCancel = hit(cr, mouseX, mouseY)
        fillRounded(g, cr[0], cr[1], cr[2], cr[3], argb(if (hoverCancel) 80 else 48, 0xE5533C))
        drawCenteredScaled(g, "ᴄᴀɴᴄᴇʟ", (cr[0] + cr[2]) / 2, cr[1] + 4, 0xFFE8ECF2.toInt(), 0.75f)
        pose.method_22909()
    }

    /**
     * Returns false only when no popup is open; otherwise every click is consumed. If the starter
     * is gone, the popup simply closes.
     */
    private fun clickMovePopup(mx: Int, my: Int): Boolean {
        val tgt = moveReplaceTarget ?: return false
        val base = selectedStarter() ?: run { moveReplaceTarget = null; return true }
        for (i in 0 until MAX_MOVES) {
            if (hit(popupSlotRect(i), mx, my)) {
                // While actions are blocked, a slot click is consumed and the popup stays open.
                if (!actionsBlocked()) {
                    playClick()
                    moveReplaceTarget = null
                    // The target is cleared before sending, so the popup closes whatever the
                    // server answers.
                    sendAction(6, i, base.speciesId, tgt.id)
                }
                return true
            }
        }
        // Clicks inside the popup but off every button do nothing.
        if (hit(popupCancelRect(), mx, my) || !hit(popupRect(), mx, my)) {
            // Cancel or a click outside dismisses the popup
            playClick()
            moveReplaceTarget = null
        }
        return true
    }

    // ────────────────────────────────────────────── LEADERBOARD

    private fun renderLeaderboard(g: class_332, s: AdventureMenuStatePacket) {
        val left = contentLeft()
        val right = contentRight()
        // When this is null, no row is highlighted and the player's own row is never appended.
        val localUuid = field_22787?.field_1724?.method_5667()
        var y = contentTop()
        if (s.leaderboard.isEmpty()) {
            g.method_25300(field_22793, "No runs completed yet — be the first!",
                (left + right) / 2, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        // Only the first ten entries are drawn, 16 px apart.
        s.leaderboard.take(10).forEachIndexed { i, entry ->
            drawLeaderboardRow(g, left, right, y, i + 1, entry.uuid, entry.name, entry.score,
                entry.uuid == localUuid)
            y += 16
        }
        val meOnBoard = localUuid != null && s.leaderboard.take(10).any { it.uuid == localUuid }
        // The player's own row is appended under a divider only when they are outside the top ten
        // and the server reports a positive rank and score. Otherwise a zero score shows the
        // unranked hint at the bottom.
        if (!meOnBoard && s.myRank > 0 && s.myScore > 0 && localUuid != null) {
            y += 3
            g.method_25294(left + 20, y, right - 20, y + 1, argb(64, 0xFFFFFF))
            y += 5
            val myName = field_22787?.field_1724?.method_7334()?.name ?: "You"
            drawLeaderboardRow(g, left, right, y, s.myRank, localUuid, myName, s.myScore, true)
        } else if (s.myScore == 0) {
            g.method_25300(field_22793, "ᴜɴʀᴀɴᴋᴇᴅ — ᴄᴏᴍᴘʟᴇᴛᴇ ᴀ ʀᴜɴ!",
                (left + right) / 2, contentBottom() - 10, 0xFF9AA3B2.toInt())
        }
    }

    private fun drawLeaderboardRow(
        g: class_332, left: Int, right: Int, y: Int,
        rank: Int, uuid: UUID, name: String, score: Int, highlight: Boolean,
    ) {
        if (highlight) fillRounded(g, left, y - 1, right, y + 16 - 2, argb(40, 0xFFC94A))
        // Ranks 1 to 3 get their own colours; all others share grey.
        val rankColor = when (rank) {
            1 -> 0xFFC94A
            2 -> 0xD7DCE5
            3 -> 0xD98A45
            else -> 0x9AA3B2
        }
        // The rank is right-aligned to left+24, so "#1" and "#10" end at the same x.
        g.method_51433(field_22793, "#$rank", left + 24 - field_22793.method_1727("#$rank"), y + 2, argb(255, rankColor), true)
        class_7532.method_52722(g, skinFor(uuid), left + 30, y, 12)

        // The name gets the row width minus 130 pixels, leaving room for the rank, the head icon
        // and the score.
        g.method_51433(field_22793, ellipsize(name, right - left - 130), left + 47, y + 2,
            if (highlight) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), false)
        val s = "%,d".format(score)
        g.method_51433(field_22793, s, right - 4 - field_22793.method_1727(s), y + 2, argb(255, 0xFFC94A), true)
    }
}
