package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentRuleOption
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

class TournamentScreen : class_437(class_2561.method_43473()) {

    private var snapshot: TournamentStatePacket? = null
    private var page: Page
    private val pageHistory = ArrayDeque<Page>()
    private var selectedRuleId = TournamentRuleOption.STANDARD_ID
    private var participantPrompt: ParticipantPrompt? = null
    private var createConfirmation: CreateConfirmation? = null
    private var selectedMatchId: UUID? = null
    private var battleScrollbarDragging = false
    private var pendingUsageRequest: PendingUsageRequest? = null

    private var searchBox: class_342? = null
    private var searchOpen = false
    private var searchDraft = ""
    private var searchResultIndex = 0
    private var selectedSearchMatchId: UUID? = null
    private var searchInputRect: Rect? = null
    private var searchFrameRect: Rect? = null
    private val clickTargets = mutableListOf<ClickTarget>()

    private var bracketLayout = BracketLayout.EMPTY
    private var zoom = 0.72
    private var panX = 0.0
    private var panY = 0.0
    private var fitRequested = true
    private var bracketDragging = false
    private var lastDragX = 0.0
    private var lastDragY = 0.0
    private var pendingBracketView: BracketViewState? = null

    internal fun navigateBackOrClose() {
        val state = snapshot
        // Leaving the usage page always drops the pending request and tells the server to stop
        // projecting usage, before the page changes.
        if (page == Page.USAGE && state != null) {
            clearUsageProjection(state)
        }
        // Explicit history always wins; the fallback table below is only used when no page was
        // pushed, and a null or unchanged fallback closes the screen.
        if (pageHistory.isNotEmpty()) {
            page = pageHistory.removeLast()
            bracketDragging = false
            battleScrollbarDragging = false
            playClick()
            return
        }

        val fallback = when (page) {
            Page.REGISTRATION -> null
            Page.ADMIN -> null
            // Once the phase is 1 or higher the bracket exists, so leaving the participant list
            // returns there instead of to the admin page.
            Page.PARTICIPANTS -> if (state != null && state.phase >= 1) {
                Page.BRACKET
            } else {
                Page.ADMIN
            }
            Page.BRACKET -> if (state?.viewingArchive == true) Page.HISTORY else null
            Page.BATTLES -> Page.BRACKET
            Page.READY_BATTLES -> Page.BRACKET
            Page.SPECTATE -> Page.BRACKET
            Page.HISTORY -> null
            Page.RULES -> state?.let(::defaultPage)
            Page.SETTINGS -> state?.let(::defaultPage)
            Page.CREATE -> if (state?.tournamentId != null) Page.BRACKET else null
            Page.USAGE -> if (state?.viewingArchive == true) Page.BRACKET else state?.let(::defaultPage)
        }
        if (fallback != null && fallback != page) {
            page = fallback
            bracketDragging = false
            battleScrollbarDragging = false
            playClick()
        } else {
            method_25419()
        }
    }

    private fun clearUsageProjection(state: TournamentStatePacket) {
        pendingUsageRequest = null
        // Archived views need the tournament id in the action; without an id no action is sent at
        // all.
        if (state.viewingArchive) {
            val tournamentId = state.tournamentId ?: return
            sendAction(
                14,
                itemId = tournamentId,
                swap = true,
                shift = false
            )
        } else {
            sendAction(
                15,
                swap = true,
                shift = false
            )
        }
    }

    private fun selectedRule(state: TournamentStatePacket): TournamentRuleOption? {
        // A rule attached to the tournament takes precedence; archives never fall back to the
        // local choice, while live views try the server ruleset id and then the locally selected
        // rule.
        state.tournamentRule?.let { return it }
        if (state.viewingArchive) return null
        return state.ruleOptions.firstOrNull { it.id == state.rulesetId }
            ?: state.ruleOptions.firstOrNull { it.id == selectedRuleId }
    }

    private fun drawButton(
        g: class_332,
        rect: Rect,
        label: String,
        accent: Int,
        enabled: Boolean,
        mouseX: Int,
        mouseY: Int,
        onClick: () -> Unit
    ) {
        val hovered = enabled && rect.contains(mouseX.toDouble(), mouseY.toDouble())
        // Disabled buttons fall back to a fixed grey fill and get no top highlight line.
        val alpha = if (!enabled) 48 else if (hovered) 160 else 98
        fillRounded(g, rect, argb(alpha, if (enabled) accent else 5002080))
        if (enabled) {
            g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 1, argb(if (hovered) 255 else 160, accent))
        }
        val text = if (enabled) -1512206 else -9866365
        g.method_25300(
            field_22793,
            ellipsize(label.smallCaps(), rect.width - 8),
            (rect.x0 + rect.x1) / 2,
            rect.y0 + (rect.height - 8) / 2,
            text
        )
        clickTargets += ClickTarget(rect, enabled, onClick)
    }

    private fun drawBracketSearch(g: class_332, canvas: Rect, mouseX: Int, mouseY: Int) {
        // Width is capped at 244 and floored at 170 even if the canvas is narrower than that, so
        // the frame can extend past the canvas left edge.
        val width = minOf(244, (canvas.width - 12).coerceAtLeast(170))
        val frame = Rect(canvas.x1 - width - 6, canvas.y0 + 6, canvas.x1 - 6, canvas.y0 + 34)
        searchFrameRect = frame
        fillRounded(g, frame, argb(240, 1120547))
        g.method_25294(frame.x0 + 2, frame.y0, frame.x1 - 2, frame.y0 + 2, argb(224, 16765286))

        val close = Rect(frame.x1 - 22, frame.y0 + 4, frame.x1 - 4, frame.y1 - 4)
        val results = bracketSearchResults()
        // The counter shows a dash with no query, 0 with no matches, otherwise a 1-based position
        // clamped into range, since the index can outlive a shrinking result list.
        val label = when {
            searchDraft.isBlank() -> "—"
            results.isEmpty() -> "0"
            else -> "${searchResultIndex.coerceIn(0, results.lastIndex) + 1}/${results.size}"
        }
        g.method_25300(field_22793, label, close.x0 - 23, frame.y0 + 10, -6642766)
        drawButton(g, close, "×", 15029052, true, mouseX, mouseY) {
            closeBracketSearch(true)
        }

        // The input stops 42 pixels left of the close button to leave room for the counter label.
        val input = Rect(frame.x0 + 7, frame.y0 + 5, close.x0 - 42, frame.y1 - 5)
        searchInputRect = input
        searchBox?.apply {
            method_46421(input.x0)
            method_46419(input.y0)
            method_25358(input.width)
        }
    }

    private fun openBracketSearch() {
        val state = snapshot ?: return
        // Search is refused off the bracket page and when the bracket is hidden from non-admins,
        // matching the rule that gates clicks on the canvas.
        if (
            page != Page.BRACKET ||
            (state.bracketHidden && !state.admin)
        ) {
            return
        }
        searchOpen = true
        val box = searchBox ?: return
        box.field_22764 = true
        box.field_22763 = true
        method_25395(box)
        box.method_25365(true)
        focusSearchResult(reset = true)
        playClick()
    }

    private fun closeBracketSearch(clear: Boolean, playBackClick: Boolean = true) {
        val wasOpen = searchOpen
        searchOpen = false
        selectedSearchMatchId = null
        searchResultIndex = 0
        val box = searchBox
        box?.method_25365(false)
        if (clear) {
            searchDraft = ""
            if (box != null && box.method_1882()?.isNotEmpty() == true) {
                box.method_1852("")
            }
        }
        // Focus is released only if the search box holds it, so closing the search never steals
        // focus from another widget.
        if (method_25399() === box) {
            method_25395(null)
        }
        if (wasOpen && playBackClick) {
            playClick()
        }
    }

    private fun bracketSearchResults(): List<MatchLayout> {
        val query = searchDraft.trim()
        // A blank or whitespace-only query yields no results; structural byes are excluded so
        // search only stops on real matches.
        if (!searchOpen || query.isEmpty()) return emptyList()
        return bracketLayout.matches.filter { layout ->
            !layout.structuralBye &&
                (
                    layout.player1.label.contains(query, ignoreCase = true) ||
                        layout.player2.label.contains(query, ignoreCase = true)
                    )
        }
    }

    private fun focusSearchResult(reset: Boolean, backwards: Boolean = false) {
        if (!searchOpen || page != Page.BRACKET) return
        val results = bracketSearchResults()
        if (results.isEmpty()) {
            searchResultIndex = 0
            selectedSearchMatchId = null
            return
        }

        searchResultIndex = when {
            reset -> 0
            // floorMod wraps instead of going negative: stepping back from index 0 with 5 results
            // lands on 4, and stepping forward from 4 lands on 0.
            backwards -> Math.floorMod(searchResultIndex - 1, results.size)
            else -> Math.floorMod(searchResultIndex + 1, results.size)
        }
        val layout = results[searchResultIndex]
        selectedSearchMatchId = layout.match.matchId

        // Center the view on the middle of the selected match card.
        val canvas = bracketCanvasRect()
        // The constants are half a match card (178 by 52 in world units), so the card's centre
        // lands at the canvas centre; for example a 400-wide canvas, layout.x 100 and zoom 1.0
        // give panX = 200 - 189 = 11.
        panX = canvas.width / 2.0 - (layout.x + 89.0) * zoom
        panY = canvas.height / 2.0 - (layout.y + 26.0) * zoom
        clampPan(canvas)
        snapshot?.let(::saveBracketView)
    }

    private fun saveBracketView(state: TournamentStatePacket) {
        val tournamentId = state.tournamentId ?: return
        if (bracketLayout.matches.isEmpty()) return
        val canvas = bracketCanvasRect(state)
        // Nothing is saved for a degenerate canvas or non-positive zoom, since the centre point
        // computed from them would be meaningless.
        if (canvas.width <= 0 || canvas.height <= 0 || zoom <= 0.0) return
        val centerWorld = screenToWorld(
            canvas,
            canvas.x0 + canvas.width / 2.0,
            canvas.y0 + canvas.height / 2.0
        )
        val key = BracketViewKey(tournamentId, state.viewingArchive)
        // Evict the oldest remembered view once 64 are stored.
        if (!BRACKET_VIEW_MEMORY.containsKey(key) && BRACKET_VIEW_MEMORY.size >= 64) {
            BRACKET_VIEW_MEMORY.keys.firstOrNull()?.let { BRACKET_VIEW_MEMORY.remove(it) }
        }
        BRACKET_VIEW_MEMORY[key] = BracketViewState(
            zoom = zoom,
            worldCenterX = centerWorld.first,
            worldCenterY = centerWorld.second
        )
    }

    private fun restoreBracketView(canvas: Rect, saved: BracketViewState) {
        // Saved zoom is clamped to 0.15 to 2.25 before it is used, and restoring cancels the
        // pending view and any automatic fit.
        zoom = saved.zoom.coerceIn(0.15, 2.25)
        panX = canvas.width / 2.0 - saved.worldCenterX * zoom
        panY = canvas.height / 2.0 - saved.worldCenterY * zoom
        pendingBracketView = null
        fitRequested = false
        clampPan(canvas)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The battle scrollbar only grabs the press when no modal prompt, confirmation or
            // match panel is open, because those overlays sit above it.
            if (
                createConfirmation == null &&
                participantPrompt == null &&
                selectedMatchId == null &&
                beginBattleScrollbarDrag(mouseX, mouseY)
            ) {
                return true
            }
            // Targets are scanned in reverse so the one drawn last, which sits on top, wins; a
            // disabled target still swallows the click so nothing underneath reacts.
            clickTargets.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }?.let { target ->
                if (target.enabled) target.click()
                return true
            }
            // Clicks inside the search frame are consumed so they never start a bracket drag; only
            // the input area is passed on so the text box can take focus and place its cursor.
            searchFrameRect?.let { frame ->
                if (frame.contains(mouseX, mouseY)) {
                    if (searchInputRect?.contains(mouseX, mouseY) == true) {
                        return super.method_25402(mouseX, mouseY, button)
                    }
                    return true
                }
            }
            if (createConfirmation != null) return true
            if (participantPrompt != null) return super.method_25402(mouseX, mouseY, button)
            if (selectedMatchId != null) return true

            val state = snapshot
            val canvas = bracketCanvasRect()
            if (
                page == Page.BRACKET &&
                state != null &&
                canvas.contains(mouseX, mouseY) &&
                (!state.bracketHidden || state.admin)
            ) {
                val hit = matchAt(canvas, mouseX, mouseY)
                // Admins on a live bracket open the clicked match's controls instead of panning;
                // archived brackets and non-admins always fall through to dragging.
                if (state.admin && !state.viewingArchive && hit != null) {
                    openMatchControls(hit.match.matchId)
                    return true
                }
                bracketDragging = true
                lastDragX = mouseX
                lastDragY = mouseY
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (battleScrollbarDragging && button == 0) {
            updateBattleScrollbar(mouseY)
            return true
        }
        if (bracketDragging && button == 0 && page == Page.BRACKET) {
            // Panning uses the absolute mouse position against the last recorded one rather than
            // the event deltas, and the view is saved on every drag step so the position survives
            // leaving the screen.
            panX += mouseX - lastDragX
            panY += mouseY - lastDragY
            lastDragX = mouseX
            lastDragY = mouseY
            clampPan(bracketCanvasRect())
            snapshot?.let(::saveBracketView)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Both drag flags are cleared on release whatever started the drag; only a scrollbar
            // drag consumes the release, so a bracket drag still lets the superclass see it.
            val wasDraggingScroll = battleScrollbarDragging
            battleScrollbarDragging = false
            bracketDragging = false
            if (wasDraggingScroll) return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    private enum class Page {
        REGISTRATION,
        ADMIN,
        BRACKET,
        BATTLES,
        READY_BATTLES,
        SPECTATE,
        PARTICIPANTS,
        RULES,
        SETTINGS,
        CREATE,
        HISTORY,
        USAGE
    }

    private companion object {
        private val BRACKET_VIEW_MEMORY = LinkedHashMap<BracketViewKey, BracketViewState>()
    }
}
