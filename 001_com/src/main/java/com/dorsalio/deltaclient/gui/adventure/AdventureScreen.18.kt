/*
 * Draws and handles clicks for choosing and learning moves for the selected starter. It has three
 * parts: a grid of elemental types, a scrollable table of the chosen type's moves, and a popup
 * asking which move slot to replace. Clicking a type cell sends an action. Clicking an unlearned
 * move stores it in moveReplaceTarget, and the popup then draws and takes clicks until a slot,
 * Cancel or the area outside it is clicked. The scroll offset, drag state and move list are fields
 * shared by the render, click and drag methods, and a drag update relies on startMoveScrollDrag
 * having set sbGrab first.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen(
    private var s: AdventureMenuStatePacket,
) : class_437(class_2561.method_43470("Journey")) {

    /**
     * Rows in display order; clickMoveList turns a pixel position into an index into this list, so
     * it must match the order renderMoveList draws.
     */
    private var sortedMoves: List<AdventureMove> = emptyList()
    /**
     * Pixel offset of the move table, kept in 0..moveMaxScroll() by the clamp at render time and
     * in drag updates.
     */
    private var moveScroll = 0
    /**
     * Non-null while the replace popup is open; it is cleared on a slot pick, on Cancel, on an
     * outside click, or when no starter is selected.
     */
    private var moveReplaceTarget: AdventureMove? = null
    private var sbDragging = false
    /**
     * Gap between the thumb top and the cursor when the drag began, so the thumb does not jump
     * under the cursor.
     */
    private var sbGrab = 0
    /**
     * Tooltip lines built when a row is hovered while the starter is preview-locked.
     */
    private var pendingTooltip: List<class_2561>? = null

    // ─── MOVES PANEL ───────────────────────────────────────────────────
    private fun moveViewTop() = contentTop() + 24
    /**
     * Leaves 12 px when locked, room for the notice drawn at contentBottom() - 8.
     */
    private fun moveViewBottom() = contentBottom() - if (previewLocked()) 12 else 0

    /**
     * Content height minus visible height, floored at 0: 30 moves × 13 = 390 in a 150 px view
     * gives 240, while 10 moves (130 px) give 0.
     */
    private fun moveMaxScroll(): Int {
        // Same value as RH; both must change together.
        val rowH = 13
        val viewH = moveViewBottom() - moveViewTop()
        return max(0, sortedMoves.size * rowH - viewH)
    }

    /**
     * Hovered cells get a stronger fill (alpha 80 vs 48), a stronger top strip (230 vs 128) and a
     * border.
     */
    private fun renderMoveTypes(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter()
        val forTarget = starter?.let { " for ${speciesDisplayName(it.speciesId)}" } ?: ""
        drawScaled(g, "Pick a move type$forTarget", contentLeft(), contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)
        if (starter != null && previewLocked(starter)) {
            drawPreviewNotice(g, starter, contentBottom() - 8)
        }
        STANDARD_TYPES.forEachIndexed { index, type ->
            val r = typeCellRect(index)
            val hot = hit(r, mouseX, mouseY)
            // Drops the hue's alpha byte so argb can apply its own.
            val rgb = type.hue and 0x00FFFFFF
            fillRounded(g, r[0], r[1], r[2], r[3], argb(if (hot) 80 else 48, rgb))
            g.method_25294(r[0] + 2, r[1], r[2] - 2, r[1] + 1, argb(if (hot) 230 else 128, rgb))
            if (hot) drawBorder(g, r, argb(192, rgb))
            val icon = com.cobblemon.mod.common.client.gui.TypeIcon((r[0] + r[2]) / 2, r[1] + 7, type, null, true)
            icon.render(g)
            val label = ellipsizeScaled(type.displayName.string, 47, 0.7f)
            drawCenteredScaled(g, label, (r[0] + r[2]) / 2, r[3] - 11, if (hot) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.7f)
        }
    }

    /**
     * A hit cell consumes the click even when actions are blocked; nothing is sent in that case.
     */
    private fun clickMoveTypes(mx: Int, my: Int): Boolean {
        STANDARD_TYPES.forEachIndexed { index, type ->
            if (hit(typeCellRect(index), mx, my)) {
                if (!actionsBlocked()) {
                    playPick()
                    sendAction(0, 7, type.name)
                }
                return true
            }
        }
        return false
    }

    /**
     * Nothing is drawn without a selected starter; the header and column labels come first, then
     * only the visible rows, then the scrollbar.
     */
    private fun renderMoveList(g: class_332, state: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        // Clamped every frame because the list length or lock state can shrink the maximum between
        // frames.
        moveScroll = moveScroll.coerceIn(0, moveMaxScroll())
        val left = contentLeft()
        val right = contentRight() - SCROLLBAR_W - 2
        val top = moveViewTop()
        val bottom = moveViewBottom()
        // Blank ids are dropped so empty slots never mark a move as learned.
        val learned = effectiveMoves(starter).filter { it.isNotBlank() }.toSet()
        val typeName = typeDisplayName(state.selectedMoveType)
        val typeRgb = com.dorsalio.deltaclient.gui.adventure.AdventureTheme.typeColor(state.selectedMoveType)

        g.method_25294(left, contentTop() + 1, left + 3, contentTop() + 10, argb(255, typeRgb))
        drawScaled(g, "$typeName moves", left + 7, contentTop() + 2, argb(255, typeRgb), 1f)
        val countText = "${sortedMoves.size} moves"
        drawScaled(g, countText, right - sw(countText, 0.75f), contentTop() + 3, 0xFF9AA3B2.toInt(), 0.75f)

        // Table header
        val accX = right - 26
        // Columns are laid out right to left from the table edge: Acc 26 px, Pow 26, PP 24,
        // Category 46; the name takes whatever lies left of catX.
        val powX = accX - 26
        val ppX = powX - 24
        val catX = ppX - 46
        drawScaled(g, "Acc", accX + 2, contentTop() + 14, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, "Pow", powX + 2, contentTop() + 14, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, "PP", ppX + 2, contentTop() + 14, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, "Category", catX + 2, contentTop() + 14, 0xFF9AA3B2.toInt(), 0.62f)

        val locked = previewLocked(starter)
        if (locked) drawPreviewNotice(g, starter, contentBottom() - 8)
        if (sortedMoves.isEmpty()) {
            g.method_25300(field_22793, "No learnable $typeName moves.", (left + right) / 2, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        g.method_44379(left, top, right, bottom)
        sortedMoves.forEachIndexed { index, move ->
            val y = top + index * RH - moveScroll
            // Skips rows wholly outside the view: with top 50 and scroll 26, row 0 sits at y 24
            // and ends at 37, above the top.
            if (y + RH < top || y > bottom) return@forEachIndexed
            val isLearned = move.id in learned
            // Checks the view bounds as well as the row, so a partly hidden edge row is not
            // hovered outside the view; learned rows never hover.
            val hot = !isLearned && mouseX >= left && mouseX < right && mouseY >= y && mouseY < y + RH && mouseY >= top && mouseY < bottom
            val hotPanel = hot && !locked
            // When locked, hovering shows the name, price and lock lines instead of the highlight.
            if (hot && locked) {
                pendingTooltip = buildList {
                    add(class_2561.method_43470(moveDisplayName(move.id)).method_54663(0xFFFFFF))
                    add(
                        class_2561.method_43470("Price: ").method_54663(0x9AA3B2).method_10852(
                            class_2561.method_43470("%,d %s".format(starter.movePrice, state.currencyName)).method_54663(0xFFC94A),
                        ),
                    )
                    addAll(previewLockLines(starter))
                }
            }
            if (hotPanel) g.method_25294(left, y, right, y + RH - 1, 0x18FFFFFF)
            // Type color accent bar
            val moveTypeRgb = com.dorsalio.deltaclient.gui.adventure.AdventureTheme.typeColor(move.type)
            g.method_25294(left, y + 1, left + 3, y + RH - 2, argb(230, moveTypeRgb))
            val nameColor = if (isLearned) 0xFF9AA3B2.toInt() else 0xFFE8ECF2.toInt()
            val nameMaxWidth = catX - (left + 8) - 4
            // Learned names lose 34 px to leave room for the badge.
            val shownName = ellipsize(moveDisplayName(move.id), if (isLearned) nameMaxWidth - 34 else nameMaxWidth)
            g.method_51433(field_22793, shownName, left + 8, y + 2, nameColor, false)
            if (isLearned) {
                val badgeX = left + 8 + field_22793.method_1727(shownName) + 5
                drawScaled(g, "✔ Learned", badgeX, y + 4, argb(255, 0x55D96A), 0.62f)
            }
            // Category
            drawScaled(g, com.dorsalio.deltaclient.gui.adventure.AdventureTheme.categoryName(move.category), catX + 2, y + 4, argb(255, com.dorsalio.deltaclient.gui.adventure.AdventureTheme.categoryColor(move.category)), 0.75f)
            // PP
            drawScaled(g, "${move.pp}", ppX + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
            // Power
            drawScaled(g, if (move.power > 0) "${move.power}" else "—", powX + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
            // Accuracy
            drawScaled(g, if (move.accuracy < 0) "—" else "${move.accuracy}", accX + 2, y + 4, 0xFFE8ECF2.toInt(), 0.75f)
        }
        g.method_44380()
        drawVerticalScrollbar(g, contentRight() - SCROLLBAR_W, top, bottom, moveScroll, moveMaxScroll())
    }

    /**
     * The scrollbar is tested first so clicks on its track are not read as rows; learned or locked
     * rows consume the click without effect.
     */
    private fun clickMoveList(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        if (startMoveScrollDrag(mx, my)) return true
        val left = contentLeft()
        val right = contentRight() - SCROLLBAR_W - 2
        // Same horizontal and vertical span the rows are drawn in, excluding the scrollbar gutter.
        if (mx !in left until right || my !in moveViewTop() until moveViewBottom()) return false
        // Converts to content coordinates: 20 px below the top with scroll 26 gives 46 / 13 = row
        // 3.
        val index = (my - moveViewTop() + moveScroll) / RH
        val move = sortedMoves.getOrNull(index) ?: return false
        val learned = effectiveMoves(starter).filter { it.isNotBlank() }.toSet()
        if (move.id in learned) return true
        if (previewLocked(starter)) return true
        playPick()
        moveReplaceTarget = move
        return true
    }

    // ─── SCROLLBAR DRAG ────────────────────────────────────────────────
    private fun startMoveScrollDrag(mx: Int, my: Int): Boolean {
        // A drag starts only when the content overflows; the hit zone extends 3 px either side of
        // the bar.
        val maxScroll = moveMaxScroll()
        if (maxScroll <= 0) return false
        val x = contentRight() - SCROLLBAR_W
        if (mx !in x - 3..x + SCROLLBAR_W + 3 || my !in moveViewTop()..moveViewBottom()) return false
        val trackH = moveViewBottom() - moveViewTop()
        val totalH = sortedMoves.size * RH
        // Thumb size follows the visible fraction, at least 12: a 150 px track over 390 px of rows
        // gives 150 × 150 / 390 = 57.
        val thumb = max(12, trackH * trackH / max(totalH, 1))
        val thumbTop = moveViewTop() + (trackH - thumb) * moveScroll / maxScroll
        // Grabbing the thumb keeps the offset; a track click centres the thumb on the cursor and
        // the update below jumps there at once.
        sbGrab = if (my in thumbTop..thumbTop + thumb) my - thumbTop else thumb / 2
        sbDragging = true
        updateMoveScrollDrag(my)
        return true
    }

    /**
     * Inverts the thumb placement formula to get the scroll offset from the cursor.
     */
    private fun updateMoveScrollDrag(my: Int) {
        val maxScroll = moveMaxScroll()
        val trackTop = moveViewTop()
        val trackH = moveViewBottom() - trackTop
        val totalH = sortedMoves.size * RH
        val thumb = max(12, trackH * trackH / max(totalH, 1))
        val track = trackH - thumb
        if (track <= 0 || maxScroll <= 0) return
        val thumbTop = (my - sbGrab).coerceIn(trackTop, trackTop + track)
        // Multiplied as Long before dividing: with track 93 and maxScroll 240, a thumb 46 px down
        // gives 46 × 240 / 93 = 118.
        moveScroll = ((thumbTop - trackTop).toLong() * maxScroll / track).toInt().coerceIn(0, maxScroll)
    }

    // ─── MOVE-REPLACE POPUP ────────────────────────────────────────────
    private fun popupRect(): IntArray {
        val x = originX() + 60
        val y = originY() + 46
        return intArrayOf(x, y, x + 240, y + 138)
    }

    private fun popupSlotRect(slot: Int): IntArray {
        val r = popupRect()
        // Slots are 16 px tall and 18 apart, starting 36 px down; four slots end at 106, above
        // Cancel at 116..132 of the 138 px box.
        val y = r[1] + 36 + slot * 18
        return intArrayOf(r[0] + 10, y, r[2] - 10, y + 16)
    }

    private fun popupCancelRect(): IntArray {
        val r = popupRect()
        val x = (r[0] + r[2]) / 2 - 40
        return intArrayOf(x, r[3] - 22, x + 80, r[3] - 6)
    }

    /**
     * Drawn 200 units forward between a push and its matching pop, over a dimmed full-screen fill,
     * so it covers the panel beneath.
     */
    private fun drawMovePopup(g: class_332, mouseX: Int, mouseY: Int) {
        val move = moveReplaceTarget ?: return
        val starter = selectedStarter() ?: return
        val r = popupRect()
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000.toInt())
        com.dorsalio.deltaclient.gui.adventure.AdventureTheme.menuFrame(g, r[0], r[1], r[2], r[3], 17)
        drawScaled(g, "Replace which move?", r[0] + 10, r[1] + 7, 0xFFE8ECF2.toInt(), 0.9f)
        val cost = "%,d".format(starter.movePrice)
        g.method_51433(field_22793, cost, r[2] - 10 - field_22793.method_1727(cost), r[1] + 7, argb(255, 0xFFC94A), true)
        drawScaled(g, "Learning: ${moveDisplayName(move.id)}", r[0] + 10, r[1] + 20, argb(255, 0x58E8E0), 0.75f)
        // One row per entry of effectiveMoves; a blank id is offered as an empty slot.
        effectiveMoves(starter).forEachIndexed { slot, id ->
            val sr = popupSlotRect(slot)
            val hot = hit(sr, mouseX, mouseY)
            fillRounded(g, sr[0], sr[1], sr[2], sr[3], argb(if (hot) 64 else 102, 0))
            if (hot) drawBorder(g, sr, argb(192, 0xFFC94A))
            val label = if (id.isBlank()) "Set Slot ${slot + 1} (Empty)" else "Replace ${moveDisplayName(id)}"
            drawScaled(g, ellipsizeScaled(label, sr[2] - sr[0] - 12, 0.75f), sr[0] + 6, sr[1] + 5, if (hot) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.75f)
        }
        val cancel = popupCancelRect()
        drawActionButton(g, cancel, "Cancel", hit(cancel, mouseX, mouseY))
        pose.method_22909()
    }

    /**
     * While the popup is open every click returns true, so nothing beneath it reacts.
     */
    private fun clickMovePopup(mx: Int, my: Int): Boolean {
        val move = moveReplaceTarget ?: return false
        val starter = selectedStarter() ?: run {
            moveReplaceTarget = null
            return true
        }
        // Always tests four slot rectangles, whatever the length of effectiveMoves.
        for (slot in 0 until 4) {
            if (hit(popupSlotRect(slot), mx, my)) {
                // If actions are blocked or the starter is locked, the slot click is consumed and
                // the popup stays open.
                if (!actionsBlocked() && !previewLocked(starter)) {
                    playClick()
                    moveReplaceTarget = null
                    sendAction(6, slot, starter.speciesId, move.id)
                }
                return true
            }
        }
        // Only Cancel or a click outside the box closes it; other clicks inside do nothing.
        if (hit(popupCancelRect(), mx, my) || !hit(popupRect(), mx, my)) {
            playClick()
            moveReplaceTarget = null
        }
        return true
    }

    companion object {
        private const val RH = 13
        private const val SCROLLBAR_W = 3
        /**
         * Grid position comes from each type's index in this list via typeCellRect, in both
         * rendering and clicking.
         */
        private val STANDARD_TYPES: List<ElementalType> = ElementalTypes.all()
    }
}
