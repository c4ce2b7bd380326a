package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class TournamentScreen : class_437(class_2561.method_43470("Tournament")) {
    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private var snapshot: TournamentStatePacket? = null
    private var page = Page.REGISTRATION
    private var usernameDraft = ""
    private var participantPrompt: ParticipantPrompt? = null
    private var createConfirmation: CreateConfirmation? = null
    private var selectedMatchId: UUID? = null
    private var pendingWinnerSlotId: UUID? = null
    private var pendingUndoResult: Boolean = false

    private var participantScroll = 0
    private var participantMaxScroll = 0
    private var participantRect: Rect? = null
    private var rulesScroll = 0
    private var rulesMaxScroll = 0
    private var rulesRect: Rect? = null
    private var createRulesScroll = 0
    private var createRulesMaxScroll = 0
    private var createRulesRect: Rect? = null
    private var battleScroll = 0
    private var battleMaxScroll = 0
    private var battleRect: Rect? = null
    private var battleScrollbarDragging = false
    private var battleScrollbarGrab = 0
    private var historyScroll = 0
    private var historyMaxScroll = 0
    private var historyRect: Rect? = null
    private var usagePokemonScroll = 0
    private var usagePokemonMaxScroll = 0
    private var usagePokemonRect: Rect? = null
    private var usageDetailScroll = 0
    private var usageDetailMaxScroll = 0
    private var usageDetailRect: Rect? = null
    private var searchOpen = false

    private lateinit var bracketLayout: BracketLayout
    private var zoom = 0.0
    private var panX = 0.0
    private var panY = 0.0
    private var fitRequested = false

    override fun method_25401(mouseX: Double, mouseY: Double, scrollDeltaX: Double, scrollDeltaY: Double): Boolean {
        // Wheel scrolling is ignored while any modal is open; otherwise the first region under the
        // cursor takes it, in this order.
        if (scrollDeltaY != 0.0 && createConfirmation == null && participantPrompt == null && selectedMatchId == null) {
            // The battle list is checked before the bracket canvas, since a hidden bracket for a
            // non-admin shows the battle list on the bracket page.
            if (battleListAcceptsInput() && battleRect?.contains(mouseX, mouseY) == true) {
                // Each wheel notch moves 24px, up for a positive delta, clamped to the list's
                // range.
                battleScroll = (battleScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, battleMaxScroll)
                return true
            }
            val canvas = bracketCanvasRect()
            if (page == Page.BRACKET && canvas.contains(mouseX, mouseY)) {
                // Each wheel notch scales zoom by 1.15 in or out around the cursor.
                zoomAt(canvas, mouseX, mouseY, zoom * if (scrollDeltaY > 0) 1.15 else 1.0 / 1.15)
                return true
            }
            if (participantRect?.contains(mouseX, mouseY) == true) {
                participantScroll = (participantScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, participantMaxScroll)
                return true
            }
            if (rulesRect?.contains(mouseX, mouseY) == true) {
                rulesScroll = (rulesScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, rulesMaxScroll)
                return true
            }
            if (createRulesRect?.contains(mouseX, mouseY) == true) {
                createRulesScroll = (createRulesScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, createRulesMaxScroll)
                return true
            }
            if (historyRect?.contains(mouseX, mouseY) == true) {
                historyScroll = (historyScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, historyMaxScroll)
                return true
            }
            if (usagePokemonRect?.contains(mouseX, mouseY) == true) {
                usagePokemonScroll = (usagePokemonScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, usagePokemonMaxScroll)
                return true
            }
            if (usageDetailRect?.contains(mouseX, mouseY) == true) {
                usageDetailScroll = (usageDetailScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, usageDetailMaxScroll)
                return true
            }
        }
        return super.method_25401(mouseX, mouseY, scrollDeltaX, scrollDeltaY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The create confirmation takes every key; only Escape does anything.
        if (createConfirmation != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) closeCreateConfirmation()
            return true
        }
        if (selectedMatchId != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                // Escape backs out one level at a time: the pending winner pick, then the pending
                // undo, then the match controls.
                if (pendingWinnerSlotId != null) {
                    pendingWinnerSlotId = null
                } else if (pendingUndoResult) {
                    pendingUndoResult = false
                } else {
                    closeMatchControls()
                }
                return true
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }

        if (participantPrompt != null) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> {
                    closeParticipantPrompt()
                    return true
                }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    val prompt = participantPrompt ?: return true
                    val name = usernameDraft.trim()
                    // Enter on a blank name, or while actions are blocked, keeps the prompt open
                    // and sends nothing.
                    if (name.isNotEmpty() && !actionsBlocked()) {
                        // The prompt is closed before sending, and its action and target were read
                        // beforehand.
                        closeParticipantPrompt()
                        sendAction(prompt.action, prompt.targetId, name)
                    }
                    return true
                }
                else -> return super.method_25404(keyCode, scanCode, modifiers)
            }
        }

        // Ctrl+F opens bracket search on the bracket page before the open search handles Escape or
        // Enter.
        if (page == Page.BRACKET && keyCode == GLFW.GLFW_KEY_F && class_437.method_25441()) {
            openBracketSearch()
            return true
        }
        if (searchOpen && page == Page.BRACKET) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> {
                    closeBracketSearch(true)
                    return true
                }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Enter jumps to a search result; Shift is passed through with it.
                    focusSearchResult(false, class_437.method_25442())
                    playClick()
                    return true
                }
            }
        }
        // Escape otherwise goes back a level or closes the screen, and is always consumed.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            navigateBackOrClose()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun screenToWorld(canvas: Rect, screenX: Double, screenY: Double): Pair<Double, Double> =
        (screenX - canvas.x0 - panX) / zoom to (screenY - canvas.y0 - panY) / zoom

    private fun matchAt(canvas: Rect, screenX: Double, screenY: Double): MatchLayout? {
        val (worldX, worldY) = screenToWorld(canvas, screenX, screenY)
        // Searched in reverse so the match drawn last, and so on top, wins; structural byes are
        // skipped, and 178x52 is the card size in world units.
        return bracketLayout.matches.asReversed().firstOrNull {
            !it.structuralBye &&
                worldX >= it.x &&
                worldX < it.x + 178.0 &&
                worldY >= it.y &&
                worldY < it.y + 52.0
        }
    }

    // Keeps the world point under the cursor in place while the zoom changes.
    private fun zoomAt(canvas: Rect, screenX: Double, screenY: Double, requestedZoom: Double) {
        val oldZoom = zoom
        // Zoom stays within 0.15 to 2.25; an unchanged result returns early, so nothing is
        // re-clamped or saved.
        val newZoom = requestedZoom.coerceIn(0.15, 2.25)
        if (oldZoom == newZoom) return
        // The world point under the cursor is taken with the old zoom before zoom is replaced,
        // since the new pan depends on it.
        val worldX = (screenX - canvas.x0 - panX) / oldZoom
        val worldY = (screenY - canvas.y0 - panY) / oldZoom
        zoom = newZoom
        panX = screenX - canvas.x0 - worldX * newZoom
        panY = screenY - canvas.y0 - worldY * newZoom
        clampPan(canvas)
        // The view is saved only when a snapshot exists.
        snapshot?.let { saveBracketView(it) }
    }

    private fun fitBracket(canvas: Rect) {
        // Leaves 56px horizontal and 42px vertical margin, with floors of 100 and 80 so a tiny
        // canvas still gives a positive zoom.
        val availableW = (canvas.width - 56).coerceAtLeast(100)
        val availableH = (canvas.height - 42).coerceAtLeast(80)
        zoom = minOf(
            availableW / bracketLayout.graphWidth,
            availableH / bracketLayout.graphHeight,
        ).coerceIn(0.15, 1.25)
        // Centres the scaled graph in the canvas.
        panX = (canvas.width - bracketLayout.graphWidth * zoom) / 2.0
        panY = (canvas.height - bracketLayout.graphHeight * zoom) / 2.0
        fitRequested = false
    }

    // A graph smaller than the canvas may move freely but keeps 52px visible; a larger one
    // may not leave more than 52px of empty margin on either side.
    private fun clampPan(canvas: Rect) {
        val scaledW = bracketLayout.graphWidth * zoom
        val scaledH = bracketLayout.graphHeight * zoom
        // The 104px threshold is two 52px margins, so a graph is treated as small only if it fits
        // with both margins.
        panX = if (scaledW <= canvas.width - 104.0) panX.coerceIn(-scaledW + 52.0, canvas.width - 52.0)
               else panX.coerceIn(canvas.width - scaledW - 52.0, 52.0)
        panY = if (scaledH <= canvas.height - 104.0) panY.coerceIn(-scaledH + 52.0, canvas.height - 52.0)
               else panY.coerceIn(canvas.height - scaledH - 52.0, 52.0)
    }

    private fun panelRect(): Rect {
        val availableW = field_22789 - 18
        val availableH = field_22790 - 18
        // Width is at most 464 and at least 300 even when the window is narrower, so the panel may
        // overflow a very small window; height works the same with 275 and 220.
        val w = minOf(464, availableW.coerceAtLeast(300))
        val h = minOf(275, availableH.coerceAtLeast(220))
        return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, (field_22789 + w) / 2, (field_22790 + h) / 2)
    }

    private fun contentRect(): Rect {
        val p = panelRect()
        // Leaves 13px side margins, a 30px header plus 8px gap on top, and 12px at the bottom.
        return Rect(p.x0 + 13, p.y0 + 30 + 8, p.x1 - 13, p.y1 - 12)
    }

    private fun bracketCanvasRect(state: TournamentStatePacket? = snapshot): Rect {
        val c = contentRect()
        // With no snapshot there is no control row; otherwise a 29px row sits above the canvas for
        // admins, archives, or visible spectatable matches.
        val hasControlRow = state?.let { current ->
            current.admin || current.viewingArchive ||
                (!current.bracketHidden && current.spectatableMatches.isNotEmpty())
        } ?: false
        return Rect(c.x0, c.y0 + if (hasControlRow) 29 else 0, c.x1, c.y1)
    }

    private fun fillRounded(g: class_332, r: Rect, color: Int) {
        // Panels under 6px on a side are filled as plain rectangles, since the rounded-corner
        // insets need 2px on each side.
        if (r.width < 6 || r.height < 6) {
            g.method_25294(r.x0, r.y0, r.x1, r.y1, color)
            return
        }
        // The centre band plus two 1px columns per side cut a 2px stepped corner.
        g.method_25294(r.x0 + 2, r.y0, r.x1 - 2, r.y1, color)
        g.method_25294(r.x0 + 1, r.y0 + 1, r.x0 + 2, r.y1 - 1, color)
        g.method_25294(r.x1 - 2, r.y0 + 1, r.x1 - 1, r.y1 - 1, color)
        g.method_25294(r.x0, r.y0 + 2, r.x0 + 1, r.y1 - 2, color)
        g.method_25294(r.x1 - 1, r.y0 + 2, r.x1, r.y1 - 2, color)
    }

    private fun scrollbarThumb(top: Int, bottom: Int, scroll: Int, maxScroll: Int): ScrollbarThumb? {
        if (maxScroll <= 0) return null
        val viewH = bottom - top
        // Thumb height is the visible share of the content, never under 12px; e.g. view 200 with
        // maxScroll 300 gives 200*200/500 = 80.
        val thumbH = max(12, viewH * viewH / (viewH + maxScroll))
        // Thumb top moves over the leftover track in proportion to scroll; maxScroll is above zero
        // here, so the division is defined.
        val thumbY = top + ((viewH - thumbH) * scroll) / maxScroll
        return ScrollbarThumb(thumbY, thumbH)
    }

    private fun drawScrollbar(g: class_332, x: Int, top: Int, bottom: Int, scroll: Int, maxScroll: Int) {
        val thumb = scrollbarThumb(top, bottom, scroll, maxScroll) ?: return
        g.method_25294(x, top, x + 3, bottom, argb(80, 0x000000))
        g.method_25294(x, thumb.top, x + 3, thumb.top + thumb.height, argb(200, 0xFFC94A))
    }

    private fun beginBattleScrollbarDrag(mouseX: Double, mouseY: Double): Boolean {
        if (!battleListAcceptsInput()) return false
        val view = battleRect ?: return false
        val thumb = scrollbarThumb(view.y0, view.y1, battleScroll, battleMaxScroll) ?: return false
        val scrollbarX = view.x1 - 3
        // The hit area is the 3px scrollbar strip at the list's right edge plus 1px of slack on
        // each side.
        if (mouseX < scrollbarX - 1 || mouseX >= view.x1 + 1 || mouseY < view.y0 || mouseY >= view.y1) {
            return false
        }
        val y = mouseY.roundToInt()
        // Grabbing inside the thumb keeps the cursor's offset within it; clicking elsewhere on the
        // track centres the thumb on the cursor.
        battleScrollbarGrab =
            if (y in thumb.top until thumb.top + thumb.height) y - thumb.top
            else thumb.height / 2
        battleScrollbarDragging = true
        updateBattleScrollbar(mouseY)
        return true
    }

    private fun battleListAcceptsInput(): Boolean = when (page) {
        Page.BATTLES, Page.READY_BATTLES, Page.SPECTATE -> true
        Page.BRACKET -> snapshot?.let { it.bracketHidden && !it.admin } ?: false
        else -> false
    }

    private fun updateBattleScrollbar(mouseY: Double) {
        val view = battleRect
        // A vanished list or one with nothing to scroll ends the drag, so later mouse moves no
        // longer drive it.
        if (view == null || battleMaxScroll <= 0) {
            battleScrollbarDragging = false
            return
        }
        val thumb = scrollbarThumb(view.y0, view.y1, battleScroll, battleMaxScroll) ?: return
        val travel = view.height - thumb.height
        // Travel can only be zero or less when the thumb fills the whole view, so the list is
        // pinned to the top.
        if (travel <= 0) {
            battleScroll = 0
            return
        }
        val thumbTop = (mouseY.roundToInt() - battleScrollbarGrab).coerceIn(view.y0, view.y0 + travel)
        // Widens to Long before multiplying so a tall list cannot overflow Int; e.g. thumb offset
        // 50 of travel 100 with maxScroll 400 gives scroll 200.
        battleScroll = (((thumbTop - view.y0).toLong() * battleMaxScroll) / travel).toInt()
            .coerceIn(0, battleMaxScroll)
    }

    private fun drawScaled(
        g: class_332,
        text: String,
        x: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Position is divided by scale because the pose is already scaled, so the text lands at
        // the unscaled x and y.
        g.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        pose.method_22909()
    }

    private fun drawCenteredScaled(
        g: class_332,
        text: String,
        cx: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        val pose = g.method_51448()
        pose.method_22903()
        // The pose is translated before scaling, so the centre and y stay in screen units and only
        // the text is scaled, centred on cx.
        pose.method_46416(cx.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        g.method_51433(field_22793, text, -field_22793.method_1727(text) / 2, 0, color, true)
        pose.method_22909()
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (maxWidth <= 0) return ""
        if (field_22793.method_1727(text) <= maxWidth) return text
        // Trims to the width left after the ellipsis, never below zero, so the result with the
        // ellipsis fits maxWidth.
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727("…")).coerceAtLeast(0)) + "…"
    }

    private fun plainTooltip(text: String): List<class_2561> =
        wrapTooltipText(text).map(class_2561::method_43470)

    private fun issueTooltip(match: TournamentMatch): List<class_2561> {
        // Severity 2 gets the red header; any other value gets yellow.
        val color = if (match.issueSeverity == 2) 0xE5533C else 0xFFC94A
        val lines = mutableListOf<class_2561>()
        val header = match.issueCode.ifBlank { "MATCH ISSUE" }
        lines.add(class_2561.method_43470(header).method_54663(color))
        val reason = match.issueReason.ifBlank { "No additional details were supplied." }
        wrapTooltipText(reason).forEach { line ->
            lines.add(class_2561.method_43470(line).method_54663(0xE5E9EF))
        }
        match.issueAtEpochMillis?.let { timestamp ->
            lines.add(class_2561.method_43470(issueAge(timestamp)).method_54663(0x8D98A8))
        }
        return lines
    }
}
