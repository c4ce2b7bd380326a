package com.dorsalio.deltaclient.gui.tournament

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.assetResource
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.min
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

class TournamentScreen(
    private val parent: class_437?,
    val viewId: UUID,
) : class_437(class_2561.method_43470("Tournament")) {
    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private var snapshot: TournamentStatePacket? = null
    private var page = Page.REGISTRATION
    private val pageHistory = ArrayDeque<Page>()
    private var matchShape = ""
    private var closeSent = false
    private var suppressClose = false
    private var pendingAt = 0L
    private var toast = ""
    private var toastError = false
    private var toastAt = 0L

    private var nameDraft = ""
    private var usernameDraft = ""
    private var selectedRuleId = ""
    private var nameBox: class_342? = null
    private var usernameBox: class_342? = null
    private var participantPrompt: ParticipantPrompt? = null
    private var createConfirmation: CreateConfirmation? = null
    private var selectedMatchId: UUID? = null
    private var pendingWinnerSlotId: UUID? = null
    private var pendingUndoResult = false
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
    private var selectedUsagePokemonKey: String? = null
    private var usageScrollTargetKey: String? = null
    private var pendingUsageRequest: PendingUsageRequest? = null
    private var searchBox: class_342? = null
    private var searchOpen = false
    private var searchDraft = ""
    private var searchResultIndex = 0
    private var selectedSearchMatchId: UUID? = null
    private var searchInputRect: Rect? = null
    private var searchFrameRect: Rect? = null
    private val clickTargets: MutableList<ClickTarget> = ArrayList()
    private var pendingTooltip: List<class_2561>? = null
    private val pokemonPortraitStates = HashMap<String, FloatingState>()
    private var lastPartialTick = 0f

    private var bracketLayout = BracketLayout(emptyList(), emptyList(), 1.0, 1.0)
    private var zoom = 1.0
    private var panX = 0.0
    private var panY = 0.0
    private var fitRequested = true
    private var bracketDragging = false
    private var lastDragX = 0.0
    private var lastDragY = 0.0
    private var pendingBracketView: BracketViewState? = null

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        val content = contentRect()
        // The width is capped at 330 and otherwise fits the content minus both insets. Typed text
        // goes into nameDraft, so it survives re-initialisation when this method runs again.
        nameBox = method_37063(class_342(field_22793, content.x0 + PANEL_INSET, content.y0 + HEADER_H + 17, min(330, content.width - PANEL_INSET * 2), 18, class_2561.method_43470("Tournament name"))).apply {
            method_1880(96)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Tournament name"))
            method_1852(nameDraft)
            method_1863 { nameDraft = it }
        }
        usernameBox = method_37063(class_342(field_22793, field_22789 / 2 - 112, field_22790 / 2 - 5, 224, 18, class_2561.method_43470("Minecraft username"))).apply {
            method_1880(64)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Minecraft username"))
            method_1852(usernameDraft)
            method_1863 { usernameDraft = it }
        }
        searchBox = method_37063(class_342(field_22793, 0, 0, SEARCH_BOX_WIDTH, SEARCH_BOX_HEIGHT, class_2561.method_43470("Search bracket"))).apply {
            method_1880(64)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Search player name"))
            method_1852(searchDraft)
            // Each edit restarts from the first result and drops the previous pick before jumping
            // to the new match.
            method_1863 { value ->
                searchDraft = value
                searchResultIndex = 0
                selectedSearchMatchId = null
                focusSearchResult(true)
            }
            // The search box starts hidden and inactive; it is shown only when bracket search
            // opens.
            field_22764 = false
            field_22763 = false
        }
    }

    fun applyState(packet: TournamentStatePacket) {
        if (packet.viewId != viewId) return
        val previous = snapshot
        // A refit is forced only when a later packet carries a different revision; the first
        // packet after opening never counts here, since fitRequested already starts true.
        val shouldRefit = previous != null && previous.revision != packet.revision
        // The screen resets as if freshly opened on the first packet, on a switch to another
        // tournament, or when toggling between the live view and an archive. All per-view scroll,
        // selection and prompt state below is cleared in that case.
        val openRegistration = previous == null || previous.tournamentId != packet.tournamentId || previous.viewingArchive != packet.viewingArchive
        // Any phase change into phase 1 or later jumps to the bracket page. The first packet never
        // counts, because previous is null.
        val bracketStarted = previous != null && previous.phase != packet.phase && packet.phase >= 1
        val requestedUsage = pendingUsageRequest
        // A pending usage request is applied only once the packet matches its tournament, is at
        // phase 2 or later, and carries stats. A blank pokemonKey accepts any detail; otherwise
        // the detail key must equal the requested one.
        val requestedUsageApplied = requestedUsage != null
            && packet.phase >= 2
            && packet.tournamentId == requestedUsage.tournamentId
            && packet.usageStats != null
            && (requestedUsage.pokemonKey.isBlank() || packet.usageStats.detailPokemonKey == requestedUsage.pokemonKey)
        // Fingerprint of the bracket structure; a change forces the view to refit.
        val shape = packet.matches.joinToString("|") { it.id.toString() }
        // The outgoing bracket's pan and zoom are saved before the snapshot is replaced, so they
        // can be restored when that same tournament and archive flag comes back.
        if (openRegistration && previous != null) saveBracketView(previous)
        snapshot = packet
        // Any incoming state clears the pending marker, so actions unblock without waiting for
        // PENDING_TIMEOUT_MS.
        pendingAt = 0L
        if (shouldRefit) createConfirmation = null
        if (packet.notice.isNotBlank()) {
            toast = packet.notice
            toastError = packet.noticeError
            toastAt = now()
        }
        // The rule selection is kept while it is still offered. Otherwise it falls back to the
        // packet's rulesetId if offered, then to the first option, and to "" when there are none.
        if (selectedRuleId.isBlank() || packet.ruleOptions.none { it.id == selectedRuleId }) {
            selectedRuleId = packet.rulesetId.takeIf { id -> packet.ruleOptions.any { it.id == id } } ?: packet.ruleOptions.firstOrNull()?.id.orEmpty()
        }
        if (openRegistration) {
            // Opening an archive from the history page keeps HISTORY as the back target, so going
            // back returns there.
            val preserveArchivePage = packet.viewingArchive && page == Page.HISTORY
            pageHistory.clear()
            if (preserveArchivePage) pageHistory.addLast(Page.HISTORY)
            page = if (requestedUsageApplied && requestedUsage?.openWhenLoaded == true) Page.USAGE else defaultPage(packet)
            participantScroll = 0
            rulesScroll = 0
            createRulesScroll = 0
            battleScroll = 0
            battleScrollbarDragging = false
            historyScroll = 0
            usagePokemonScroll = 0
            usageDetailScroll = 0
            usageScrollTargetKey = null
            participantPrompt = null
            createConfirmation = null
            selectedMatchId = null
            pendingWinnerSlotId = null
            pendingUndoResult = false
            pokemonPortraitStates.clear()
            closeBracketSearch(clear = true, playSound = false)
            bracketLayout = BracketLayout(emptyList(), emptyList(), 1.0, 1.0)
            // A remembered view for this tournament and archive flag suppresses the automatic fit;
            // with none, the bracket is fitted.
            pendingBracketView = packet.tournamentId?.let { BRACKET_VIEW_MEMORY[BracketViewKey(it, packet.viewingArchive)] }
            fitRequested = pendingBracketView == null
        } else if (bracketStarted) {
            pageHistory.clear()
            page = Page.BRACKET
            // Entering the bracket keeps a remembered view if one is still pending, and refits
            // otherwise.
            fitRequested = pendingBracketView == null
        }
        reconcileUsageSelection(packet, openRegistration)
        if (requestedUsageApplied) {
            if (requestedUsage?.scrollIntoView == true) {
                packet.usageStats?.detailPokemonKey?.let { usageScrollTargetKey = it }
            }
            pendingUsageRequest = null
            // When the request asked to open the page and the reset above did not already land on
            // USAGE, the current page is pushed so back returns to it.
            if (requestedUsage?.openWhenLoaded == true && page != Page.USAGE) {
                pageHistory.addLast(page)
                page = Page.USAGE
                usageDetailScroll = 0
            }
        } else if (requestedUsage != null && packet.noticeError) {
            pendingUsageRequest = null
        }
        // Usage data is gone and not on its way: leave the usage page.
        if (page == Page.USAGE && !hasLoadedUsage(packet) && !isUsageLoading(packet)) {
            // Every USAGE entry is purged from the back stack, so back navigation cannot land on
            // the empty page again.
            pageHistory.removeAll { it == Page.USAGE }
            page = if (packet.viewingArchive) Page.BRACKET else defaultPage(packet)
        }
        // On a reset, the remembered view decided above takes precedence. Otherwise a change in
        // the set or order of match ids discards that view and refits.
        if (!openRegistration && shape != matchShape) {
            pendingBracketView = null
            fitRequested = true
        }
        // Search is closed whenever the bracket is hidden from a non-admin viewer, so it cannot
        // reveal hidden names.
        if (packet.bracketHidden && !packet.admin) closeBracketSearch(clear = true, playSound = false)
        // The shape is updated last so the comparison above sees the previous packet's value.
        matchShape = shape
    }

    /**
     * With no tournament, admins land on CREATE, then others on HISTORY if any exists, then
     * REGISTRATION. With a tournament, phase 1 or later shows the bracket before the admin page is
     * considered.
     */
    private fun defaultPage(state: TournamentStatePacket): Page = when {
        state.tournamentId == null && state.admin -> Page.CREATE
        state.tournamentId == null && state.history.isNotEmpty() -> Page.HISTORY
        state.tournamentId == null -> Page.REGISTRATION
        state.phase >= 1 -> Page.BRACKET
        state.admin -> Page.ADMIN
        else -> Page.REGISTRATION
    }

    internal fun replacementParent(): class_437? = parent

    internal fun replacedByServer() {
        suppressClose = true
    }

    /**
     * Prompts, selections and any pending usage request refer to the old connection, so all are
     * dropped. suppressClose is also set, as in replacedByServer.
     */
    internal fun connectionChanged() {
        suppressClose = true
        participantPrompt = null
        createConfirmation = null
        selectedMatchId = null
        pendingWinnerSlotId = null
        pendingUndoResult = false
        pendingUsageRequest = null
        closeBracketSearch(clear = true, playSound = false)
    }

    // Actions stay blocked while a request is pending, until it times out.
    private fun actionsBlocked(): Boolean = pendingAt > 0L && now() - pendingAt < PENDING_TIMEOUT_MS

    companion object {
        private const val PANEL_MAX_W = 464
        private const val PANEL_MAX_H = 275
        private const val PANEL_INSET = 18
        private const val HEADER_H = 30
        private const val HEADER_ACTION_HEIGHT = 14
        private const val HEADER_ACTION_HORIZONTAL_PADDING = 10
        private const val HEADER_ACTION_GAP = 4
        private const val HEADER_ACTION_NAME_GAP = 6
        private const val HEADER_ACTION_STATUS_GAP = 4
        private const val HEADER_ACTION_COMPLETE_TOP_INSET = 2
        private const val HEADER_ACTION_ACTIVE_TOP_INSET = 6
        private const val BRACKET_CONTROL_ROW_HEIGHT = 29
        private const val PARTICIPANT_INLINE_HEADER_MIN_W = 330
        private const val MODAL_Z = 200.0f
        private const val MIN_PARTICIPANTS = 4
        private const val PENDING_TIMEOUT_MS = 1250L
        private const val TOAST_MS = 3200L
        private const val TOAST_FADE_MS = 500L
        private const val PARTICIPANT_ROW_H = 27
        private const val PARTICIPANT_ROW_PITCH = 31
        private const val CREATE_RULE_H = 38
        private const val CREATE_RULE_PITCH = 44
        private const val RULE_SECTION_HEADER_H = 17
        private const val RULE_SECTION_GAP = 8
        private const val RULE_TEXT_LINE_H = 11
        private const val RULE_POKEMON_TILE = 22
        private const val RULE_ITEM_CELL = 20
        private const val BATTLE_ROW_H = 40
        private const val BATTLE_ROW_PITCH = 45
        private const val READY_START_BUTTON_W = 64
        private const val SPECTATE_BUTTON_W = 74
        private const val HISTORY_ROW_H = 40
        private const val HISTORY_ROW_PITCH = 45
        private const val HISTORY_USAGE_BUTTON_W = 45
        private const val USAGE_TITLE_HEIGHT = 22
        private const val USAGE_PANE_GAP = 8
        private const val USAGE_PANE_HEADER_HEIGHT = 21
        private const val USAGE_POKEMON_TILE = 32
        private const val USAGE_PARTNER_TILE = 28
        private const val USAGE_SECTION_HEADER_HEIGHT = 15
        private const val USAGE_VALUE_LINE_HEIGHT = 11
        private const val USAGE_SECTION_GAP = 7
        private const val SCROLL_STEP = 24
        private const val SCROLLBAR_WIDTH = 3
        private const val SCROLLBAR_HIT_PADDING = 1
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        private const val BACK_ICON_TEXTURE_HEIGHT = 14
        private const val BACK_ICON_RIGHT_INSET = 6
        private const val BACK_ICON_TOP_INSET = 8
        private const val MATCH_W = 178.0
        private const val MATCH_H = 52.0
        private const val BASE_MATCH_PITCH = 72.0
        private const val ROUND_STEP = 252.0
        private const val GRAPH_PAD = 34.0
        private const val PAN_MARGIN = 52.0
        private const val MIN_ZOOM = 0.15
        private const val MAX_ZOOM = 2.25
        private const val ZOOM_STEP = 1.15
        private const val BRONZE = 13075274
        private const val READY_ACCENT = 10980346
        private const val SEARCH_ACCENT = 16765286
        private const val SEARCH_FRAME_WIDTH = 244
        private const val SEARCH_FRAME_MIN_WIDTH = 170
        private const val SEARCH_BOX_WIDTH = 168
        private const val SEARCH_BOX_HEIGHT = 18
        private const val SEARCH_RESULT_WIDTH = 38
        private const val MAX_REMEMBERED_BRACKETS = 64
        /**
         * Shared across screen instances and keyed by tournament and archive flag;
         * MAX_REMEMBERED_BRACKETS suggests it is trimmed to 64 entries when views are saved.
         */
        private val BRACKET_VIEW_MEMORY = LinkedHashMap<BracketViewKey, BracketViewState>()
        /**
         * Dates are shown in the player's system time zone.
         */
        private val HISTORY_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault())
        private val BACKGROUND_TEXTURE: class_2960 = assetResource("textures/gui/roguelike/background.png")
        private val BACK_ICON: class_2960 = assetResource("textures/gui/currency/back_icon.png")
        private const val BG_TEX_W = 345.0f
        private const val BG_TEX_H = 207.0f
        /**
         * The hole is the inner area of the background texture, in texture pixels: 18 + 309 + 18 =
         * 345 wide and 13 + 183 + 11 = 207 tall.
         */
        private const val BG_HOLE_X = 18.0f
        private const val BG_HOLE_Y = 13.0f
        private const val BG_HOLE_W = 309.0f
        private const val BG_HOLE_H = 183.0f
    }
}
