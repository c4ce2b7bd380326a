/*
 * Shows a centred card in which the player answers a server-driven question in three steps: choose
 * a type, choose a move of that type, then choose which of four slots the move takes. Each server
 * packet replaces the whole state through applyState. Every draw pass rebuilds the clickable
 * rectangles that the mouse handlers later test, so a click always matches the layout last drawn.
 * Each pick, Back or decline goes out through send or sendRaw. After a pick, input stays locked
 * until the next state arrives or PENDING_MS passes. The serverClosing and userClosing flags make
 * sure each session sends at most one decline, whichever way the screen closes.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickMove
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickPacket

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * The move picker: pick a type, then a move, then the known move it replaces. Every choice
 * goes to the server as an adventure action packet.
 */
class AdventureMovePickScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Move Picker")) {
    /**
     * Returns 0 until a first packet has arrived.
     */
    val sessionId: Int get() = state?.sessionId ?: 0

    override fun method_25421(): Boolean = false

    private var state: AdventureMovePickPacket? = null

    /** Set when the server closes the picker itself. */
    private var serverClosing = false

    /** Set when the user cancels, so [method_25432] does not send a second decline. */
    private var userClosing = false

    /** Debounce so a double-click or key-repeat cannot send one pick twice. */
    private var pendingAt = 0L

    private var scroll = 0
    private var maxScroll = 0

    private var buttons = emptyList<Button>()
    /**
     * Type boxes drawn on the type step, each paired with the type string that a click sends as
     * the op 1 choice.
     */
    private var typeButtons = emptyList<Pair<IntArray, String>>()

    /** Clickable move rows on the move step, paired with their move. */
    private var moveRows = emptyList<Pair<IntArray, AdventureMovePickMove>>()

    /**
     * Replace-step rows paired with their slot index, 0 to 3; a click sends that index as the op 3
     * choice.
     */
    private var slotRows = emptyList<Pair<IntArray, Int>>()
    /**
     * Bounds of the visible move rows, set only on the move step; the scroll handler uses it so
     * the wheel scrolls only over the list.
     */
    private var listRect: IntArray? = null
    /**
     * Collected during the row drawing and drawn last, after the superclass pass, so the tooltip
     * sits above everything else.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Resetting pendingAt here unlocks input as soon as the server replies, without waiting out
     * PENDING_MS.
     */
    fun applyState(packet: AdventureMovePickPacket) {
        val previous = state
        state = packet
        pendingAt = 0
        // A refreshed list after a step change starts at the top; an in-place update keeps
        // the player's scroll position so the list does not jump under their cursor.
        if (previous == null || previous.sessionId != packet.sessionId
            || previous.step != packet.step
            || previous.moves.firstOrNull()?.type != packet.moves.firstOrNull()?.type
        ) {
            // For example, a player who goes Back and picks a different type gets a list whose
            // first move has a different type, so the scroll starts again at 0.
            scroll = 0
        }
    }

    /** The server resolved the picker, so stand down instead of sending a decline. */
    fun serverClosed() {
        // The flag is set before switching screens so that the removal path sends no decline for a
        // session the server already ended.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Every hit list is cleared before drawing, so rectangles from a previous step or layout
        // can never take a click.
        buttons = emptyList()
        typeButtons = emptyList()
        moveRows = emptyList()
        slotRows = emptyList()
        listRect = null
        pendingTooltip = null
        g.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())
        state?.let { drawCard(g, it, mouseX, mouseY) }
        super.method_25394(g, mouseX, mouseY, partialTick)
        // Only the last row under the mouse in this pass sets pendingTooltip.
        pendingTooltip?.let { g.method_51434(field_22793, it, mouseX, mouseY) }
    }

    private fun drawCard(g: class_332, s: AdventureMovePickPacket, mouseX: Int, mouseY: Int) {
        val accent = 0x8FD8FF
        val cardW = minOf(CARD_W, field_22789 - SIDE_MARGIN * 2)
        val innerW = cardW - CARD_PAD * 2
        val headerH = 46
        val footerH = 34
        val maxBodyH = field_22790 - MARGIN * 2 - headerH - footerH
        // Stays false while a pick is pending, so hover highlights and clicks both stop until the
        // reply arrives.
        val active = live()

        // Enough type columns that every type box fits in the body height.
        val typeRowsFit = ((maxBodyH + TYPE_GAP) / (TYPE_H + TYPE_GAP)).coerceAtLeast(1)
        // With maxBodyH 148, typeRowsFit is (148 + 4) / 26 = 5. Eighteen types then need (18 + 4)
        // / 5 = 4 columns, which is more than the 3 a wide card would use.
        val cols = maxOf(if (innerW >= 270) 3 else 2, (s.types.size + typeRowsFit - 1) / typeRowsFit)

        val bodyH = when (s.step) {
            1 -> {
                // The height is capped at maxBodyH. Boxes that would fall below it are skipped
                // when drawn, not scrolled.
                val rows = (s.types.size + cols - 1) / cols
                (rows * (TYPE_H + TYPE_GAP) - TYPE_GAP).coerceAtLeast(LINE_H).coerceAtMost(maxBodyH)
            }
            // Learning caption and row, a gap, then the replace caption and four slot rows.
            3 -> 104
            else -> {
                // With maxBodyH 148, (148 - 9) / 16 gives 8 rows. Twenty moves then show 8 at a
                // time, and maxScroll is 12.
                val fit = ((maxBodyH - CAPTION_H) / ROW_H).coerceAtLeast(1)
                val visibleRows = minOf(s.moves.size, fit).coerceAtLeast(1)
                maxScroll = (s.moves.size - visibleRows).coerceAtLeast(0)
                // Clamping here keeps an old scroll value in range after the list shrinks.
                scroll = scroll.coerceIn(0, maxScroll)
                CAPTION_H + visibleRows * ROW_H
            }
        }

        val cardH = headerH + bodyH + footerH
        val x = (field_22789 - cardW) / 2
        // The top never goes above MARGIN, so a card taller than the screen runs off the bottom,
        // never the top.
        val y = maxOf(MARGIN, (field_22790 - cardH) / 2)
        val cx = x + cardW / 2
        AdventureTheme.menuFrame(g, x, y, x + cardW, y + cardH, headerH)

        var cy = y + CARD_PAD
        drawCenteredScaled(g, s.title.ifBlank { "Move" }, cx, cy, argb(0xFF, accent), TITLE_SCALE)
        cy += TITLE_H

        val name = displayName(s.pokemonName)
        val question = when (s.step) {
            1 -> "$name: which type?"
            3 -> "$name: replace which move?"
            else -> "$name: which move?"
        }
        g.method_25300(field_22793, ellipsize(question, innerW), cx, cy, TEXT_PRIMARY)
        cy += LINE_H + RULE_GAP
        // A thin divider spanning two thirds of the inner width, centred under the question.
        g.method_25294(cx - innerW / 3, cy, cx + innerW / 3, cy + 1, argb(0x60, accent))
        cy += SECTION_GAP

        val contentX = x + CARD_PAD
        val contentR = x + cardW - CARD_PAD
        when (s.step) {
            1 -> drawTypePicker(g, s, contentX, contentR, cy, cols, bodyH, mouseX, mouseY, active)
            3 -> drawSlotPicker(g, s, contentX, contentR, cy, mouseX, mouseY, active)
            else -> drawMoveList(g, s, contentX, contentR, cy, bodyH, mouseX, mouseY, active)
        }

        // The footer buttons sit right under the body, so their position follows each step's
        // bodyH.
        val by = cy + bodyH + BUTTON_TOP_GAP

        val defs = buildList<Triple<String, Int, () -> Unit>> {
            if (s.canBack) {
                add(Triple("Back", 0xFFC94A, { back() }))
            }
            add(Triple("Cancel", CLOSE_RGB, { cancel() }))
        }
        val btnW = defs.map { maxOf(BUTTON_MIN_W, field_22793.method_1727(it.first) + BUTTON_PAD) }
        // Centres the row of buttons. Two 64-wide buttons with a 10 gap total 138, so the first
        // starts at cx - 69.
        var bx = cx - (btnW.sum() + BUTTON_GAP * (defs.size - 1)) / 2
        buttons = defs.mapIndexed { i, def ->
            val rect = intArrayOf(bx, by, bx + btnW[i], by + BUTTON_H)
            bx += btnW[i] + BUTTON_GAP
            drawPill(g, rect, def.first, def.second, mouseX, mouseY, active)
            Button(rect, def.first, def.second, def.third)
        }
    }

    // -- type step --

    private fun drawTypePicker(
        g: class_332, s: AdventureMovePickPacket,
        x: Int, right: Int, y: Int, cols: Int, bodyH: Int, mouseX: Int, mouseY: Int, live: Boolean
    ) {
        // With no types there is nothing to click, and typeButtons stays empty from the frame
        // reset.
        if (s.types.isEmpty()) {
            g.method_25300(field_22793, "No new moves.", (x + right) / 2, y + 2, TEXT_MUTED)
            return
        }

        // For a 300-wide content area and 3 columns this is (300 - 8) / 3 = 97 pixels per box.
        val boxW = (right - x - TYPE_GAP * (cols - 1)) / cols

        val rects = mutableListOf<Pair<IntArray, String>>()
        s.types.forEachIndexed { i, choice ->
            val row = i / cols
            val col = i % cols
            val rowY = y + row * (TYPE_H + TYPE_GAP)
            // A box that would cross the body's bottom edge is neither drawn nor recorded, so it
            // cannot be clicked.
            if (rowY + TYPE_H > y + bodyH) {
                return@forEachIndexed
            }
            val bx = x + col * (boxW + TYPE_GAP)
            val rect = intArrayOf(bx, rowY, bx + boxW, rowY + TYPE_H)
            val accent = AdventureTheme.typeColor(choice.type)
            val hover = live && hit(rect, mouseX, mouseY)
            fillRounded(g, rect[0], rect[1], rect[2], rect[3], argb(if (hover) 0xF0 else 0xC8, 0x0D2133))
            g.method_25294(rect[0] + 1, rect[1], rect[2] - 1, rect[1] + 1, argb(if (hover) 0xFF else 0xB0, accent))
            if (hover) {
                g.method_25294(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] - 1, argb(0x30, accent))
            }
            g.method_25294(rect[0] + 1, rect[1] + 2, rect[0] + 4, rect[3] - 2, argb(0xE6, accent))
            g.method_51433(field_22793, ellipsize(typeName(choice.type), boxW - 12), rect[0] + 8, rect[1] + 3, argb(0xFF, accent), false)
            val count = if (choice.count == 1) "1 move" else "${choice.count} moves"
            drawScaled(g, count, rect[0] + 8, rect[1] + 13, TEXT_MUTED, 0.75f)
            // Only boxes that were drawn are recorded, so the click lookup matches what is on
            // screen.
            rects.add(rect to choice.type)
        }
        typeButtons = rects
    }

    // -- move step --

    private fun drawMoveList(
        g: class_332, s: AdventureMovePickPacket,
        x: Int, right: Int, y: Int, bodyH: Int, mouseX: Int, mouseY: Int, live: Boolean
    ) {
        // Column captions sit in a strip above the rows.
        drawColumnCaptions(g, right, y + 1)

        val listY = y + CAPTION_H
        // Derived from bodyH just as drawCard derived it, so this count equals visibleRows from
        // there.
        val visible = (bodyH - CAPTION_H) / ROW_H
        val listBottom = listY + visible * ROW_H
        listRect = intArrayOf(x, listY, right, listBottom)

        // Reserve the scrollbar's width only when there is something to scroll to.
        val scrolled = maxScroll > 0
        val rowRight = if (scrolled) right - SCROLLBAR_W - 2 else right

        val rows = mutableListOf<Pair<IntArray, AdventureMovePickMove>>()
        for (i in 0 until visible) {
            // Stops at the end of the list when fewer moves than visible rows remain.
            val move = s.moves.getOrNull(scroll + i) ?: break
            val row = intArrayOf(x, listY + i * ROW_H, rowRight, listY + (i + 1) * ROW_H)
            // Known moves never highlight, and the click handler ignores them too. Their tooltip
            // still shows at the next check, even while input is locked.
            val hover = live && !move.known && hit(row, mouseX, mouseY)
            drawMoveRow(g, move, row, hover, move.known, if (move.known) "Known" else null)
            if (hit(row, mouseX, mouseY)) {
                pendingTooltip = moveTooltip(move)
            }
            rows.add(row to move)
        }
        moveRows = rows

        if (scrolled) {
            val trackX = right - SCROLLBAR_W
            val trackH = visible * ROW_H - 2
            // The thumb scales with the visible share of the list, but is never under 8 pixels.
            // With 20 moves, 8 visible and trackH 126, it is 126 × 8 / 20 = 50.
            val thumbH = (trackH * visible / s.moves.size).coerceAtLeast(8)
            // maxScroll is above 0 on this path, so the division is defined. At scroll 6 of 12 the
            // thumb sits (126 - 50) × 6 / 12 = 38 pixels down.
            val thumbY = listY + (trackH - thumbH) * scroll / maxScroll
            g.method_25294(trackX, listY, trackX + SCROLLBAR_W, listY + trackH, argb(0x40, 0x000000))
            g.method_25294(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, argb(0xB0, 0x8FD8FF))
        }
    }

    // -- slot step --

    private fun drawSlotPicker(
        g: class_332, s: AdventureMovePickPacket,
        x: Int, right: Int, y: Int, mouseX: Int, mouseY: Int, live: Boolean
    ) {
        // The move being learned comes first, then the four slots it can replace.
        var cy = y
        drawScaled(g, "Learning", x + 1, cy + 1, argb(0xFF, 0x55D96A), 0.75f)
        cy += CAPTION_H
        // The learned row is for display only: it gets no hover and is not added to any hit list.
        s.learning?.let { move ->
            val row = intArrayOf(x, cy, right, cy + ROW_H)
            drawMoveRow(g, move, row, false, false, null)
            if (hit(row, mouseX, mouseY)) {
                pendingTooltip = moveTooltip(move)
            }
        }
        cy += ROW_H + 6

        drawColumnCaptions(g, right, cy + 1)
        drawScaled(g, "Replace", x + 1, cy + 1, argb(0xFF, 0xE5533C), 0.75f)
        cy += CAPTION_H

        val rows = mutableListOf<Pair<IntArray, Int>>()
        for (i in 0 until 4) {
            // Indices the server did not fill fall back to EMPTY, so four rows are always drawn.
            val move = s.moves.getOrNull(i) ?: EMPTY
            val row = intArrayOf(x, cy + i * ROW_H, right, cy + (i + 1) * ROW_H)
            val hover = live && hit(row, mouseX, mouseY)
            // A move with no id is drawn as an empty slot without stats, but it is still
            // clickable.
            if (move.id.isEmpty()) {
                fillRounded(g, row[0], row[1], row[2], row[3] - 1, argb(if (hover) 0xF0 else 0xA0, 0x0D2133))
                if (hover) {
                    g.method_25294(row[0] + 1, row[1] + 1, row[2] - 1, row[3] - 2, 0x22FFFFFF)
                }
                g.method_51433(field_22793, "Empty slot", row[0] + 8, row[1] + (ROW_H - 1 - field_22793.field_2000) / 2 + 1, TEXT_MUTED, false)
            } else {
                drawMoveRow(g, move, row, hover, false, null)
                if (hit(row, mouseX, mouseY)) {
                    pendingTooltip = moveTooltip(move)
                }
            }
            // The index is recorded for empty slots too, so choosing an empty slot sends its
            // number just like a filled one.
            rows.add(row to i)
        }
        slotRows = rows
    }

    /** The column headers at the list's right edge: Category, PP, Power and Accuracy. */
    private fun drawColumnCaptions(g: class_332, right: Int, y: Int) {
        val c = TEXT_MUTED
        val pad = 2

        // The offsets add up from the right edge: Acc at right - 26, Pow at right - 52, PP at
        // right - 74, Category at right - 120.
        drawScaled(g, "Acc", right - COL_ACC + pad, y, c, 0.62f)
        drawScaled(g, "Pow", right - COL_ACC - COL_POW + pad, y, c, 0.62f)
        drawScaled(g, "PP", right - COL_ACC - COL_POW - COL_PP + pad, y, c, 0.62f)
        drawScaled(g, "Category", right - COL_ACC - COL_POW - COL_PP - COL_CAT + pad, y, c, 0.62f)
    }

    /**
     * One move row. Used by the move step (where [dim] greys out a move already known and
     * [note] labels it) and by the replace-a-slot step.
     */
    private fun drawMoveRow(
        g: class_332, move: AdventureMovePickMove, r: IntArray,
        hover: Boolean, dim: Boolean, note: String?
    ) {
        val x = r[0]
        val right = r[2]
        val y = r[1]
        // Hover wins over dim for the fill alpha, though callers never pass both.
        fillRounded(g, x, y, right, r[3] - 1, argb(if (hover) 0xF0 else if (dim) 0x90 else 0xC8, 0x0D2133))
        if (hover) {
            g.method_25294(x + 1, y + 1, right - 1, r[3] - 2, 0x22FFFFFF)
        }

        // Type colour swatch at the row's left edge.
        g.method_25294(x + 1, y + 2, x + 4, r[3] - 3, argb(if (dim) 0x60 else 0xE6, AdventureTheme.typeColor(move.type)))

        val textY = y + (ROW_H - 1 - field_22793.field_2000) / 2 + 1
        val statY = textY + 2
        // Left edge of the Category column. The name is cut off before it, leaving room for the
        // note.
        val category = right - COL_ACC - COL_POW - COL_PP - COL_CAT
        // The note is drawn at 0.75 scale, so its width is scaled the same way, plus 6 pixels of
        // padding.
        val noteW = note?.let { (field_22793.method_1727(it) * 0.75f).toInt() + 6 } ?: 0
        g.method_51433(
            field_22793, ellipsize(moveName(move), category - (x + 8) - 4 - noteW),
            x + 8, textY, if (dim) TEXT_MUTED else TEXT_PRIMARY, false
        )
        note?.let { drawScaled(g, it, category - noteW, statY, argb(0xFF, 0x58E8E0), 0.75f) }

        val statColor = if (dim) TEXT_MUTED else TEXT_PRIMARY
        val catColor = AdventureTheme.categoryColor(move.category)
        drawScaled(g, AdventureTheme.categoryName(move.category), category + 2, statY, argb(if (dim) 0x90 else 0xFF, catColor), 0.75f)
        drawScaled(g, move.pp.toString(), right - COL_ACC - COL_POW - COL_PP + 2, statY, statColor, 0.75f)
        // A power of 0 or below shows a dash.
        drawScaled(g, if (move.power > 0) move.power.toString() else "—", right - COL_ACC - COL_POW + 2, statY, statColor, 0.75f)
        // A negative accuracy shows a dash. That is why EMPTY carries -1.
        drawScaled(g, if (move.accuracy < 0) "—" else move.accuracy.toString(), right - COL_ACC + 2, statY, statColor, 0.75f)
    }

    /** The full detail card for a move, shown on hover so the compact row stays scannable. */
    private fun moveTooltip(move: AdventureMovePickMove): List<class_2561> = buildList {
        add(class_2561.method_43470(moveName(move)).method_54663(AdventureTheme.typeColor(move.type)))
        add(class_2561.method_43470("${typeName(move.type)}  ${AdventureTheme.categoryName(move.category)}").method_54663(TEXT_MUTED))
        // Any failure in the lookup leaves an empty description, so the tooltip simply omits it.
        val description = runCatching { Moves.getByName(move.id)?.description?.string }.getOrNull().orEmpty()
        // A description that still starts with the move key prefix is skipped rather than shown
        // raw.
        if (description.isNotBlank() && !description.startsWith("cobblemon.move.")) {
            // Wraps the description to TOOLTIP_W pixels. Each wrapped line is then rebuilt as
            // plain text one code point at a time, which drops its styling.
            for (line in field_22793.method_1728(class_2561.method_43470(description), TOOLTIP_W)) {
                val text = StringBuilder()
                line.accept { _, _, codePoint ->
                    text.appendCodePoint(codePoint)
                    true
                }
                add(class_2561.method_43470(text.toString()).method_54663(TEXT_PRIMARY))
            }
        }
        if (move.known) {
            add(class_2561.method_43470("Already known").method_54663(0x58E8E0))
        }
    }

    // -- input --

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button)
        }
        // Left clicks are always consumed, even when they hit nothing or input is locked.
        val s = state ?: return true
        if (!live()) {
            return true
        }
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        // Footer buttons are tested first, so they take priority over any row under them.
        buttons.firstOrNull { hit(it.rect, mx, my) }?.let {
            it.onClick()
            return true
        }
        when (s.step) {
            1 -> typeButtons.firstOrNull { hit(it.first, mx, my) }?.let { send(1, it.second) }
            2 -> moveRows.firstOrNull { hit(it.first, mx, my) }?.let { (_, move) ->
                if (!move.known) {
                    send(2, move.id)
                }
            }
            3 -> slotRows.firstOrNull { hit(it.first, mx, my) }?.let { send(3, it.second.toString()) }
        }
        return true
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val rect = listRect
        if (rect != null && scrollY != 0.0 && maxScroll > 0 && hit(rect, mouseX.toInt(), mouseY.toInt())) {
            // One row per wheel notch. A positive scrollY moves up the list.
            scroll = (scroll + if (scrollY > 0) -1 else 1).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    private fun back() {
        // Checks canBack again so that a stale button cannot send op 4.
        if (state?.canBack == true) {
            send(4, "")
        }
    }

    private fun cancel() {
        // Decline so the server can end the session.
        val s = state
        // When the server already closed the session, no click sound or decline is sent, but the
        // screen still returns to parent.
        if (s != null && !serverClosing) {
            playClick(0.9f)
            sendRaw(s, 5, "")
            AdventureClientHooks.onMovePickDismissed(s.sessionId)
        }
        // Set before switching screens, so the removal path sees it and does not send a second
        // decline.
        userClosing = true
        field_22787?.method_1507(parent)
    }

    /**
     * Routes this close path through cancel, so it declines exactly as the Cancel button does.
     */
    override fun method_25419() {
        cancel()
    }

    /**
     * Every close ends the session: [cancel] when the user chose to, and this for every other
     * way the screen is removed.
     */
    override fun method_25432() {
        val s = state
        // Covers any removal that went through neither cancel nor serverClosed. The two flags keep
        // a session from getting more than one decline.
        if (s != null && !serverClosing && !userClosing) {
            sendRaw(s, 5, "")
            AdventureClientHooks.onMovePickDismissed(s.sessionId)
        }
        super.method_25432()
    }

    /**
     * Only picks and Back go through here and start the input lock. Declines use sendRaw directly
     * and never lock.
     */
    private fun send(op: Int, choice: String) {
        val s = state ?: return
        playClick(1.2f)
        pendingAt = System.currentTimeMillis()
        sendRaw(s, op, choice)
    }

    private fun sendRaw(s: AdventureMovePickPacket, op: Int, choice: String) {
        // Any failure while sending is swallowed. When the channel cannot send, nothing goes out
        // and no error shows.
        runCatching {
            if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                TestMenuNet.send(AdventureActionPacket(s.sessionId, 37, op, s.token, choice))
            }
        }
    }

    // -- helpers --

    private fun moveName(move: AdventureMovePickMove): String =
        if (move.name.startsWith("cobblemon.move.")) class_2561.method_43471(move.name).string else move.name

    /**
     * Falls back to the raw id with its first letter upper-cased when the type is unknown, for
     * example "fire" becomes "Fire".
     */
    private fun typeName(type: String): String =
        ElementalTypes.get(type)?.displayName?.string ?: type.replaceFirstChar { it.uppercase() }

    private fun displayName(name: String): String =
        name.ifBlank { "Pokémon" }

    private fun drawPill(g: class_332, r: IntArray, label: String, accent: Int, mouseX: Int, mouseY: Int, enabled: Boolean) {
        val hover = enabled && hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hover, enabled)
        // A disabled pill uses a half-transparent muted label, a hovered one the primary text
        // colour, and otherwise the button's accent.
        val text = if (!enabled) argb(0x80, TEXT_MUTED) else if (hover) TEXT_PRIMARY else argb(0xFF, accent)
        g.method_25300(field_22793, label, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 - 4, text)
    }

    private fun drawScaled(g: class_332, text: String, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1.0f)
        // The pose is scaled, so coordinates are divided by scale to land at the same screen
        // position. At 0.75, x = 100 is drawn at 133, which the scale maps back to about 100.
        g.method_51433(field_22793, text, Math.round(x / scale), Math.round(y / scale), color, true)
        pose.method_22909()
    }

    private fun drawCenteredScaled(g: class_332, text: String, centerX: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        // Translates to the scaled text's left edge before scaling, then draws at the origin, so
        // the centring uses the scaled width.
        pose.method_46416(centerX - (field_22793.method_1727(text) * scale) / 2f, y.toFloat(), 0.0f)
        pose.method_22905(scale, scale, 1.0f)
        g.method_51433(field_22793, text, 0, 0, color, true)
        pose.method_22909()
    }

    /** Clip text to a width instead of running off the card. */
    private fun ellipsize(text: String, maxW: Int): String {
        // Text that fits is returned unchanged.
        if (field_22793.method_1727(text) <= maxW) {
            return text
        }
        val ellipsis = "…"
        // Trims to the width left after the ellipsis, never below 0, so a very narrow box shows
        // just the ellipsis.
        return field_22793.method_27523(text, (maxW - field_22793.method_1727(ellipsis)).coerceAtLeast(0)) + ellipsis
    }

    /**
     * Right and bottom edges are exclusive, so rectangles that touch never both claim one pixel.
     */
    private fun hit(r: IntArray, x: Int, y: Int): Boolean =
        x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    private fun live(): Boolean =
        state != null && !serverClosing && (pendingAt == 0L || System.currentTimeMillis() - pendingAt > PENDING_MS)

    private fun playClick(pitch: Float) {
        runCatching {
            field_22787?.method_1483()?.method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, 0.8f))
        }
    }

    private fun argb(alpha: Int, rgb: Int): Int =
        alpha.coerceIn(0, 255) shl 24 or (rgb and 0xFFFFFF)

    /** Fills a rectangle with its corner pixels cut off when it is large enough. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Three fills: the top and bottom strips are inset by one pixel, and the full-width middle
        // covers the rest. Below 3 pixels in either direction, a plain rectangle is drawn.
        if (x1 - x0 >= 3 && y1 - y0 >= 3) {
            g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
            g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
            g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
            return
        }
        g.method_25294(x0, y0, x1, y1, color)
    }

    /** No default backdrop passes; [method_25394] draws its own gradient. */
    override fun method_57734(partialTick: Float) {}

    /**
     * Left empty, so the superclass pass draws no extra backdrop over this screen's own gradient.
     */
    override fun method_57735(graphics: class_332) {}

    /**
     * Records a drawn footer button for click lookup. Only rect and onClick are read, by the click
     * handler.
     */
    private class Button(val rect: IntArray, val label: String, val accent: Int, val onClick: () -> Unit)

    companion object {
        /** How long input stays blocked after a pick while waiting for the server's reply. */
        private const val PENDING_MS = 3000L

        private const val MARGIN = 6
        private const val SIDE_MARGIN = 16

        private const val CARD_W = 320
        private const val CARD_PAD = 10
        private const val LINE_H = 10

        private const val TITLE_SCALE = 1.4f
        private const val TITLE_H = 15
        private const val RULE_GAP = 5
        private const val SECTION_GAP = 6

        private const val CAPTION_H = 9

        private const val ROW_H = 16

        private const val TYPE_H = 22
        private const val TYPE_GAP = 4

        private const val SCROLLBAR_W = 2
        private const val TOOLTIP_W = 200

        /** Columns drawn at the list's right edge. Right to left: accuracy, power, PP, category. */
        private const val COL_ACC = 26
        private const val COL_POW = 26
        private const val COL_PP = 22
        private const val COL_CAT = 46

        private const val BUTTON_TOP_GAP = 8
        private const val BUTTON_H = 16
        private const val BUTTON_PAD = 24
        private const val BUTTON_MIN_W = 64
        private const val BUTTON_GAP = 10

        private const val CLOSE_RGB = 0x9AA3B2

        private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()

        private val TEXT_MUTED = 0xFF9AA3B2.toInt()

        /** Stands in for a missing slot, which is drawn as an empty slot. */
        private val EMPTY = AdventureMovePickMove("", "", "", 2, 0, 0, -1, false)
    }
}
