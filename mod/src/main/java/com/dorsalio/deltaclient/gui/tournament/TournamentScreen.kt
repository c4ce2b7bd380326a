/*
 * Client screen for a server-run tournament, bound to one server view id. applyState takes each
 * TournamentStatePacket, keeps it as the snapshot, and resets or keeps page, scroll, dialog and
 * bracket-view state. Every render then draws the panel header and one page per Page value,
 * recording each clickable rectangle in clickTargets; method_25402 hit-tests them newest first.
 * User actions go out as TournamentActionPacket with a numeric code, the tournament id and
 * revision, and block further actions until the next snapshot or 1250 ms pass. The bracket page is
 * a pannable, zoomable world-space graph whose view is remembered per tournament.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.network.tournament.TournamentActionPacket
import com.dorsalio.deltaclient.network.tournament.TournamentHistoryEntry
import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import com.dorsalio.deltaclient.network.tournament.TournamentParticipant
import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage
import com.dorsalio.deltaclient.network.tournament.TournamentRuleItem
import com.dorsalio.deltaclient.network.tournament.TournamentRuleOption
import com.dorsalio.deltaclient.network.tournament.TournamentRulePokemon
import com.dorsalio.deltaclient.network.tournament.TournamentSpectatableMatch
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.network.tournament.TournamentUsagePartner
import com.dorsalio.deltaclient.network.tournament.TournamentUsageStats
import com.dorsalio.deltaclient.network.tournament.TournamentUsageValue
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import com.mojang.blaze3d.systems.RenderSystem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Bound to one server view: applyState ignores packets whose viewId differs, and every outgoing
 * action carries viewId. parent is the screen shown again on close, and replacementParent hands it
 * to a screen that takes this one's place.
 */
class TournamentScreen(
    private val parent: class_437?,
    val viewId: UUID,
) : class_437(class_2561.method_43470("Tournament")) {
    /**
     * Pages the panel can show. openPage pushes the page being left onto pageHistory so Escape can
     * walk back. Several draw methods also switch page on their own when the snapshot no longer
     * suits it; for example, REGISTRATION becomes BRACKET once phase reaches 1.
     */
    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    /**
     * Latest server state. It is null until the first packet, and while it is null method_25394
     * draws only the connecting message.
     */
    private var snapshot: TournamentStatePacket? = null
    private var page = Page.REGISTRATION
    /**
     * Pages to return to on Escape, newest last. It is cleared whenever applyState opens a new
     * tournament or the bracket starts.
     */
    private val pageHistory = ArrayDeque<Page>()
    /**
     * Match ids of the last applied snapshot, joined by "|". If a later packet for the same
     * tournament gives a different string, any remembered view is dropped and the bracket refits.
     */
    private var matchShape = ""
    /**
     * Guards sendClose so the close action and the client hook run at most once per screen.
     */
    private var closeSent = false
    /**
     * Set when the server has replaced this screen or the connection has changed; sendClose then
     * does nothing.
     */
    private var suppressClose = false
    /**
     * Time the last action was sent, or 0 when none is pending. applyState resets it on every
     * accepted snapshot, and actionsBlocked compares it with PENDING_TIMEOUT_MS.
     */
    private var pendingAt = 0L
    /**
     * Message shown by drawToast, coloured as an error when toastError is set, plus the time it
     * started. A blank toast draws nothing.
     */
    private var toast = ""
    private var toastError = false
    private var toastAt = 0L

    /**
     * Text of the name and username boxes, kept outside the widgets so that method_25426, which
     * builds new boxes, can refill them.
     */
    private var nameDraft = ""
    private var usernameDraft = ""
    private var selectedRuleId = ""
    private var nameBox: class_342? = null
    private var usernameBox: class_342? = null
    /**
     * Open add or replace dialog. While it is set, clicks and keys go to it first.
     */
    private var participantPrompt: ParticipantPrompt? = null
    /**
     * Open create confirmation. While it is set, the name box is hidden and every other click or
     * key is swallowed.
     */
    private var createConfirmation: CreateConfirmation? = null
    /**
     * Match whose control dialog is open. Render closes the dialog again if the match vanishes,
     * becomes a structural bye, or the viewer is no longer an admin of the live tournament.
     */
    private var selectedMatchId: UUID? = null
    /**
     * Winner entry and undo request each waiting for confirmation. Both are cleared when the
     * dialog opens or closes.
     */
    private var pendingWinnerSlotId: UUID? = null
    private var pendingUndoResult = false
    /**
     * Each scrollable area keeps an offset, a maximum computed while drawing, and the rectangle
     * drawn this frame. Render nulls every rectangle first, so the wheel only scrolls an area the
     * current page actually drew.
     */
    private var participantScroll = 0
    private var participantMaxScroll = 0
    private var participantRect: Rect? = null
    private var rulesScroll = 0
    private var rulesMaxScroll = 0
    private var rulesRect: Rect? = null
    private var createRulesScroll = 0
    private var createRulesMaxScroll = 0
    private var createRulesRect: Rect? = null
    /**
     * Shared by the three battle lists and the hidden-bracket dashboard, which are never shown
     * together.
     */
    private var battleScroll = 0
    private var battleMaxScroll = 0
    private var battleRect: Rect? = null
    /**
     * True while the battle list's scrollbar thumb is held. battleScrollbarGrab is the cursor's
     * pixel offset inside the thumb at the moment of the grab.
     */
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
    /**
     * Key of the Pokémon highlighted in the usage grid. reconcileUsageSelection keeps it equal to
     * the server's detail key.
     */
    private var selectedUsagePokemonKey: String? = null
    /**
     * One-shot request to scroll the usage grid so this key's row is centred; drawUsagePokemonPane
     * consumes it.
     */
    private var usageScrollTargetKey: String? = null
    /**
     * Usage request still waiting for its snapshot. pendingUsageFor lets it lapse after 1250 ms.
     */
    private var pendingUsageRequest: PendingUsageRequest? = null
    /**
     * Bracket search state: the box, whether the overlay is open, its text, the index of the
     * focused hit and that hit's match id, plus the input and frame rectangles drawn this frame.
     */
    private var searchBox: class_342? = null
    private var searchOpen = false
    private var searchDraft = ""
    private var searchResultIndex = 0
    private var selectedSearchMatchId: UUID? = null
    private var searchInputRect: Rect? = null
    private var searchFrameRect: Rect? = null
    /**
     * Clickable areas registered while drawing, in draw order. They are cleared at the start of
     * each render, and dialogs clear them again so only the dialog's own buttons stay live.
     */
    private val clickTargets: MutableList<ClickTarget> = ArrayList()
    /**
     * Tooltip drawn after everything else this frame. The last hover handler to set it wins.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Animation state for each portrait, keyed by a string naming the portrait's place. It is
     * cleared when a new tournament loads.
     */
    private val pokemonPortraitStates = HashMap<String, FloatingState>()
    /**
     * Partial tick of the current frame, handed to portrait rendering from methods that receive no
     * render arguments.
     */
    private var lastPartialTick = 0f

    /**
     * World-space bracket, rebuilt from the snapshot on every bracket draw.
     */
    private var bracketLayout = BracketLayout(emptyList(), emptyList(), 1.0, 1.0)
    /**
     * Bracket view mapping: screen = canvas origin + pan + world × zoom. zoom stays within 0.15 to
     * 2.25; fitting caps it at 1.25.
     */
    private var zoom = 1.0
    private var panX = 0.0
    private var panY = 0.0
    /**
     * When true, the next bracket draw fits the whole graph into the canvas.
     */
    private var fitRequested = true
    /**
     * Whether a left-button drag is panning the bracket, plus the last cursor position of that
     * drag.
     */
    private var bracketDragging = false
    private var lastDragX = 0.0
    private var lastDragY = 0.0
    /**
     * Saved view to apply on the next bracket draw, taken from BRACKET_VIEW_MEMORY when a
     * tournament opens. Applying it also clears the fit request.
     */
    private var pendingBracketView: BracketViewState? = null

    /**
     * Both background hooks draw nothing; method_25394 paints its own gradient and panel.
     */
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    /**
     * Reports false, so the game keeps running behind this screen.
     */
    override fun method_25421(): Boolean = false

    /**
     * Builds the three text boxes as drawable children. Each box is refilled from its draft and
     * writes edits back. Render decides every frame whether each box is visible and active.
     */
    override fun method_25426() {
        super.method_25426()
        val content = contentRect()
        // Name box: up to 96 characters, no built-in background. drawCreate paints its frame and
        // moves the box into it each frame.
        nameBox = method_37063(class_342(field_22793, content.x0 + PANEL_INSET, content.y0 + HEADER_H + 17, min(330, content.width - PANEL_INSET * 2), 18, class_2561.method_43470("Tournament name"))).apply {
            method_1880(96)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Tournament name"))
            method_1852(nameDraft)
            method_1863 { nameDraft = it }
        }
        // Username box for the participant dialog, up to 64 characters. drawParticipantPrompt
        // repositions and resizes it.
        usernameBox = method_37063(class_342(field_22793, field_22789 / 2 - 112, field_22790 / 2 - 5, 224, 18, class_2561.method_43470("Minecraft username"))).apply {
            method_1880(64)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Minecraft username"))
            method_1852(usernameDraft)
            method_1863 { usernameDraft = it }
        }
        // Search box, placed at 0,0 and sized later by drawBracketSearch. Each edit restarts at
        // the first hit and pans to it.
        searchBox = method_37063(class_342(field_22793, 0, 0, SEARCH_BOX_WIDTH, SEARCH_BOX_HEIGHT, class_2561.method_43470("Search bracket"))).apply {
            method_1880(64)
            method_1858(false)
            method_1868(-1512206)
            method_47404(class_2561.method_43470("Search player name"))
            method_1852(searchDraft)
            method_1863 { value ->
                searchDraft = value
                searchResultIndex = 0
                selectedSearchMatchId = null
                focusSearchResult(true)
            }
            // Hidden and inactive until openBracketSearch shows it.
            field_22764 = false
            field_22763 = false
        }
    }

    /**
     * Applies a server snapshot for this view. It compares the packet with the previous snapshot,
     * stores it, and clears the pending action. It then either resets page, scrolls, dialogs and
     * bracket view for a freshly opened tournament, or jumps to the bracket when the phase has
     * just reached 1 or more. Finally it settles any usage request and refits the bracket if the
     * match set changed.
     */
    fun applyState(packet: TournamentStatePacket) {
        if (packet.viewId != viewId) return
        val previous = snapshot
        // True when the revision moved. It is used only to drop an open create confirmation that
        // was built from older state.
        val shouldRefit = previous != null && previous.revision != packet.revision
        // First snapshot, a different tournament, or a switch between live and archived view. Each
        // of these counts as opening fresh and triggers the full reset below.
        val openRegistration = previous == null || previous.tournamentId != packet.tournamentId || previous.viewingArchive != packet.viewingArchive
        // A phase change on an already open tournament into phase 1 or later, e.g. 0 to 1 ("IN
        // PROGRESS") or 1 to 2 ("COMPLETE").
        val bracketStarted = previous != null && previous.phase != packet.phase && packet.phase >= 1
        val requestedUsage = pendingUsageRequest
        // The pending usage request counts as answered when all of these hold: the tournament is
        // in phase 2 or later, the ids match, stats arrived, and either no Pokémon was asked for
        // or the detail key equals the one asked for.
        val requestedUsageApplied = requestedUsage != null
            && packet.phase >= 2
            && packet.tournamentId == requestedUsage.tournamentId
            && packet.usageStats != null
            && (requestedUsage.pokemonKey.isBlank() || packet.usageStats.detailPokemonKey == requestedUsage.pokemonKey)
        // Fingerprint of the bracket structure; a change forces the view to refit.
        val shape = packet.matches.joinToString("|") { it.matchId.toString() }
        // Remembers the old bracket view before its tournament is swapped out, so returning to it
        // later restores pan and zoom.
        if (openRegistration && previous != null) saveBracketView(previous)
        snapshot = packet
        // Any accepted snapshot counts as the reply to the pending action, which unblocks input.
        pendingAt = 0L
        if (shouldRefit) createConfirmation = null
        // A non-blank notice becomes a toast; a blank notice leaves the current toast alone.
        if (packet.notice.isNotBlank()) {
            toast = packet.notice
            toastError = packet.noticeError
            toastAt = now()
        }
        // Keeps the chosen ruleset valid. When it is blank or no longer offered, the tournament's
        // own ruleset is preferred if offered, then the first option, then blank. E.g. with
        // options [a, b], rulesetId "c" and selection "x", the selection becomes "a".
        if (selectedRuleId.isBlank() || packet.ruleOptions.none { it.id == selectedRuleId }) {
            selectedRuleId = packet.rulesetId.takeIf { id -> packet.ruleOptions.any { it.id == id } } ?: packet.ruleOptions.firstOrNull()?.id.orEmpty()
        }
        if (openRegistration) {
            // Loading an archive from the History page keeps History on the back stack, so Escape
            // from the archived bracket returns to the list.
            val preserveArchivePage = packet.viewingArchive && page == Page.HISTORY
            pageHistory.clear()
            if (preserveArchivePage) pageHistory.addLast(Page.HISTORY)
            // A usage request that asked to open on arrival lands straight on USAGE; otherwise the
            // default page for the new state is used.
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
            // A new tournament needs new portraits, so the old animation states are dropped.
            pokemonPortraitStates.clear()
            closeBracketSearch(clear = true, playSound = false)
            bracketLayout = BracketLayout(emptyList(), emptyList(), 1.0, 1.0)
            // Restores the view remembered for this tournament and view kind if there is one. A
            // fresh fit is requested only when there is none.
            pendingBracketView = packet.tournamentId?.let { BRACKET_VIEW_MEMORY[BracketViewKey(it, packet.viewingArchive)] }
            fitRequested = pendingBracketView == null
        } else if (bracketStarted) {
            pageHistory.clear()
            page = Page.BRACKET
            fitRequested = pendingBracketView == null
        }
        // Runs after the page decision, so a fresh open also resets the grid scroll.
        reconcileUsageSelection(packet, openRegistration)
        if (requestedUsageApplied) {
            // Partner clicks ask for scrolling; the grid centres the returned detail Pokémon on
            // its next draw.
            if (requestedUsage?.scrollIntoView == true) {
                packet.usageStats?.detailPokemonKey?.let { usageScrollTargetKey = it }
            }
            pendingUsageRequest = null
            // Stats requested with openWhenLoaded from the bracket or History push the current
            // page first, so Escape comes back to it.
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
            // Drops every USAGE entry so back navigation cannot reopen a page that has no data.
            pageHistory.removeAll { it == Page.USAGE }
            page = if (packet.viewingArchive) Page.BRACKET else defaultPage(packet)
        }
        // Same tournament with different match ids means the graph is no longer what was framed.
        // Any remembered view is discarded and the next bracket draw refits.
        if (!openRegistration && shape != matchShape) {
            pendingBracketView = null
            fitRequested = true
        }
        // Non-admin viewers lose the search when the bracket becomes hidden for them.
        if (packet.bracketHidden && !packet.admin) closeBracketSearch(clear = true, playSound = false)
        matchShape = shape
    }

    /**
     * Landing page for a state. Without a tournament: admins go to create, others see history if
     * there is any, otherwise registration. With a tournament: the bracket from phase 1 on, admin
     * control for admins during registration, registration for everyone else.
     */
    private fun defaultPage(state: TournamentStatePacket): Page = when {
        state.tournamentId == null && state.admin -> Page.CREATE
        state.tournamentId == null && state.history.isNotEmpty() -> Page.HISTORY
        state.tournamentId == null -> Page.REGISTRATION
        state.phase >= 1 -> Page.BRACKET
        state.admin -> Page.ADMIN
        else -> Page.REGISTRATION
    }

    /**
     * Parent to pass on to a screen that takes this one's place.
     */
    internal fun replacementParent(): class_437? = parent

    /**
     * Called when the server replaces this screen. The later removal then sends no close action.
     */
    internal fun replacedByServer() {
        suppressClose = true
    }

    /**
     * Connection lost or changed: closing will not report to the server, and every dialog, pending
     * confirmation, usage request and the search are dropped.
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

    /**
     * Sends one tournament action and returns whether it was sent. It refuses while another action
     * is pending unless ignorePending is set. The packet carries viewId, the snapshot's tournament
     * id, its revision (or -1 with no snapshot), a fresh random request id, the code and the
     * optional arguments. On success the action becomes pending. When DeltaClient is disabled or
     * the channel cannot send, an error toast appears and the method returns false.
     */
    private fun sendAction(
        action: Int,
        targetId: UUID? = null,
        text: String = "",
        secondaryText: String = "",
        flag: Boolean = false,
        ignorePending: Boolean = false,
        clickSound: Boolean = true,
    ): Boolean {
        if (!ignorePending && actionsBlocked()) return false

        val packet = snapshot

        // Both checks run before anything changes, so a refused send leaves pendingAt as it was.
        return if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(TournamentActionPacket.ID)) {
            ClientPlayNetworking.send(
                TournamentActionPacket(
                    viewId,
                    packet?.tournamentId,
                    packet?.revision ?: -1L,
                    UUID.randomUUID(),
                    action,
                    targetId,
                    text,
                    secondaryText,
                    flag,
                )
            )
            // Blocks further actions until the next snapshot arrives or PENDING_TIMEOUT_MS passes.
            pendingAt = now()
            if (clickSound) playClick()

            true
        } else {
            localToast("Tournament connection is unavailable.", true)
            false
        }
    }

    /**
     * Tells the server this view closed, using action 0 with no target, then tells
     * TournamentClientHooks. The hook runs even when the packet cannot be sent. Nothing runs after
     * a replacement or a connection change, or on a second call.
     */
    private fun sendClose() {
        if (closeSent || suppressClose) return
        closeSent = true
        val packet = snapshot
        if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(TournamentActionPacket.ID)) {
            ClientPlayNetworking.send(
                TournamentActionPacket(
                    viewId,
                    packet?.tournamentId,
                    packet?.revision ?: -1L,
                    UUID.randomUUID(),
                    0,
                    null,
                )
            )
        }
        TournamentClientHooks.onUserClosed(viewId)
    }

    /**
     * Reached from the header close icon and from navigateBackOrClose. It reports the close, then
     * returns to the parent screen.
     */
    override fun method_25419() {
        sendClose()
        field_22787?.method_1507(parent)
    }

    /**
     * Also runs when the screen is removed by some other path. The bracket view is saved first,
     * and sendClose's guard means the close is never reported twice.
     */
    override fun method_25432() {
        snapshot?.let(::saveBracketView)
        sendClose()
        super.method_25432()
    }

    /**
     * Frame order: reset per-frame state, set text box visibility, then draw the background, panel
     * and page, then the dialogs, toast, child widgets and finally the tooltip. Click targets are
     * registered in the same order, so later layers win hits.
     */
    override fun method_25394(
        guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float
    ) {
        lastPartialTick = partialTick
        // Targets and scroll rectangles are rebuilt from scratch, so nothing from a page that is
        // no longer drawn can receive input.
        clickTargets.clear()
        pendingTooltip = null
        participantRect = null
        rulesRect = null
        createRulesRect = null
        battleRect = null
        historyRect = null
        usagePokemonRect = null
        usageDetailRect = null
        searchInputRect = null
        searchFrameRect = null

        // The name box appears only on the create page for admins, and not behind the
        // confirmation.
        val creating = page == Page.CREATE && snapshot?.admin == true && createConfirmation == null
        nameBox?.field_22764 = creating
        nameBox?.field_22763 = creating

        val prompting = participantPrompt != null
        usernameBox?.field_22764 = prompting
        usernameBox?.field_22763 = prompting
        val currentSnapshot = snapshot
        // Search shows only on a bracket the viewer may see, and only with no dialog open.
        val searching =
            searchOpen &&
                    page == Page.BRACKET &&
                    currentSnapshot != null &&
                    (!currentSnapshot.bracketHidden || currentSnapshot.admin) &&
                    participantPrompt == null &&
                    createConfirmation == null &&
                    selectedMatchId == null
        searchBox?.apply {
            field_22764 = searching
            field_22763 = searching
        }

        // Full-screen vertical gradient behind the panel.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, -1610216686, -536474862)
        drawPanel(guiGraphics, mouseX, mouseY)

        val state = snapshot
        // Nothing more to draw until the first snapshot arrives.
        if (state == null) {
            drawConnecting(guiGraphics)
        } else {
            when (page) {
                Page.REGISTRATION -> drawRegistration(guiGraphics, state, mouseX, mouseY)
                Page.ADMIN -> drawAdmin(guiGraphics, state, mouseX, mouseY)
                Page.BRACKET -> drawBracket(guiGraphics, state, mouseX, mouseY)
                Page.BATTLES -> drawBattleMonitor(guiGraphics, state, mouseX, mouseY)
                Page.READY_BATTLES -> drawReadyBattles(guiGraphics, state, mouseX, mouseY)
                Page.SPECTATE -> drawSpectatorBattles(guiGraphics, state, mouseX, mouseY)
                Page.PARTICIPANTS -> drawParticipantsPage(guiGraphics, state, mouseX, mouseY)
                Page.RULES -> drawRules(guiGraphics, state, mouseX, mouseY)
                Page.SETTINGS -> drawSettings(guiGraphics, state, mouseX, mouseY)
                Page.CREATE -> drawCreate(guiGraphics, state, mouseX, mouseY)
                Page.HISTORY -> drawHistory(guiGraphics, state, mouseX, mouseY)
                Page.USAGE -> drawUsage(guiGraphics, state, mouseX, mouseY)
            }
        }

        // Match controls stay open only for admins of the live tournament on a real match; any
        // other case closes them silently.
        selectedMatchId?.let { matchId ->
            val match = state?.matches?.firstOrNull { it.matchId == matchId }
            if (state?.admin == true && !state.viewingArchive && match != null && !isStructuralBye(match)) {
                drawModalLayer(guiGraphics) { drawMatchControls(guiGraphics, state, match, mouseX, mouseY) }
            } else {
                closeMatchControls(playSound = false)
            }
        }
        // The participant dialog is drawn after the page and clears the page's targets, so only
        // its own buttons react.
        participantPrompt?.let { drawParticipantPrompt(guiGraphics, it, mouseX, mouseY) }
        createConfirmation?.let { confirmation ->
            drawModalLayer(
                guiGraphics
            ) { drawCreateConfirmation(guiGraphics, confirmation, mouseX, mouseY) }
        }
        drawToast(guiGraphics)
        // Child widgets, i.e. the text boxes, draw after the page so they sit on top of their
        // painted frames.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Tooltip last, above everything else.
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    /**
     * Draws the panel frame, background art and header: the title, the status chip or top-three
     * placements, the bracket page's shortcut buttons and the close icon. Space is allotted from
     * the right, so the title is ellipsized before it can overlap the buttons or the chip.
     */
    private fun drawPanel(g: class_332, mouseX: Int, mouseY: Int) {
        val p = panelRect()
        // A 2-pixel dark border outside the panel, then a light header strip 30 pixels tall over a
        // darker body.
        g.method_25294(p.x0 - 2, p.y0 - 2, p.x1 + 2, p.y1 + 2, argb(238, 0x0E1116))

        g.method_25294(p.x0, p.y0, p.x1, p.y0 + 30, 0x14FFFFFF)
        g.method_25294(p.x0, p.y0 + 30, p.x1, p.y1, 0x33000000)

        // Blending is switched on before the background art is drawn over the fills.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()

        // The 345x207 background art frames a 309x183 panel; scale it to the panel's actual size.
        val s = p.width / 309f
        val v = p.height / 183f
        // E.g. a 464 × 275 panel gives s ≈ 1.502 and v ≈ 1.503, so the art is drawn 518 × 311,
        // starting 27 pixels left of the panel and 20 above it.
        g.method_25293(
            BACKGROUND_TEXTURE,
            (p.x0 - 18f * s).roundToInt(),
            (p.y0 - 13f * v).roundToInt(),
            (345f * s).roundToInt(),
            (207f * v).roundToInt(),
            0f, 0f, 345, 207, 345, 207
        )

        val state = snapshot
        // A tournament in phase 2 or later gets a smaller title, higher buttons, and the
        // placements instead of a status chip.
        val completedHeader = state != null && state.tournamentId != null && state.phase >= 2
        val headerScale = if (completedHeader) 1f else 1.18f

        val tournament = state?.takeIf { it.tournamentId != null }
        val fallbackTitle = if (page == Page.CREATE) "New Tournament" else "Tournament"

        val title = tournament?.name?.ifBlank { "Tournament" } ?: fallbackTitle

        // Phase 0 shows whether registration is open; phases 1 and 2 have fixed labels, and any
        // other value reads "TOURNAMENT".
        val status =
            tournament?.let {
                when (it.phase) {
                    0 -> if (it.registrationOpen) "REGISTRATION OPEN" else "REGISTRATION CLOSED"
                    1 -> "IN PROGRESS"
                    2 -> "COMPLETE"
                    else -> "TOURNAMENT"
                }
            }
        val statusColor =
            tournament?.let {
                when (it.phase) {
                    1 -> 0x58E8E0
                    2 -> 0x55D96A
                    else -> if (it.registrationOpen) 0x55D96A else 0xE5533C
                }
            }
        // The chip is sized to its text plus 12 pixels and ends 30 pixels in from the panel edge,
        // which leaves room for the close icon. A complete tournament has no chip.
        val statusChip =
            status
                ?.takeIf { !completedHeader }
                ?.let { text ->
                    val chipWidth =
                        field_22793.method_1727(smallCaps(text)) + 12
                    Rect(p.x1 - chipWidth - 34, p.y0 + 6, p.x1 - 30, p.y0 + 21)
                }
        // Header shortcuts exist only on the bracket page of a loaded tournament. Usage is added
        // once stats are available, and it requests them with openWhenLoaded.
        val actions =
            buildList {
                if (state != null && state.tournamentId != null && page == Page.BRACKET) {
                    add(Triple("Rules", 0x58E8E0) { openPage(Page.RULES) })
                    add(
                        Triple("History", 0xFFC94A) { openPage(Page.HISTORY) }
                    )
                    if (usageAvailable(state)) {
                        add(
                            Triple("Usage", 0x55D96A) {
                                state.tournamentId?.let {
                                    requestUsage(
                                        it,
                                        openWhenLoaded = true,
                                    )
                                }
                            }
                        )
                    }
                }
            }
        val actionWidths =
            actions.map { field_22793.method_1727(smallCaps(it.first)) + 10 }
        // Buttons are 10 pixels wider than their text, with 4-pixel gaps. E.g. widths 30, 40 and
        // 35 make a 113-pixel group.
        val actionGroupWidth = actionWidths.sum() + 4 * (actionWidths.size - 1).coerceAtLeast(0)
        // The right edge for buttons is 4 pixels left of the chip, or 30 pixels in from the panel
        // edge when there is no chip.
        val eventLimit = if (statusChip != null) statusChip.x0 - 4 else p.x1 - 30
        val actionStart = eventLimit - actionGroupWidth
        val titleStart = p.x0 + 13
        val titleEnd = if (actions.isEmpty()) eventLimit else actionStart - 6
        // The width is divided by the scale because the title is drawn scaled: 100 screen pixels
        // at 1.18 allow 84 pixels of unscaled text.
        val maxTitleWidth = ((titleEnd - titleStart) / headerScale).toInt().coerceAtLeast(0)
        val drawnTitle = ellipsize(
            smallCaps(title),
            maxTitleWidth
        )
        drawScaled(
            g,
            drawnTitle,
            titleStart,
            p.y0 + if (completedHeader) 4 else 8, argb(255, 0xFFC94A), headerScale
        )
        if (actions.isNotEmpty()) {
            // Buttons start 6 pixels after the drawn title ends, but never right of actionStart. A
            // short title therefore pulls them left, and a long one has already been ellipsized to
            // fit.
            val titleEndX = titleStart + (field_22793.method_1727(drawnTitle) * headerScale).roundToInt() + 6
            var actionX = min(titleEndX, actionStart)
            val actionY = p.y0 + if (completedHeader) 2 else 6

            actions.forEachIndexed { index, (label, color, click) ->
                val width = actionWidths[index]
                drawButton(
                    g,
                    Rect(actionX, actionY, actionX + width, actionY + 14),
                    label,
                    color,
                    enabled = true,
                    mouseX,
                    mouseY,
                    { click() },
                )
                actionX += width + 4
            }
        }
        if (state != null && state.tournamentId != null) {
            // Placements span from 146 pixels into the panel to 32 pixels short of its right edge.
            val indicatorsStart = p.x0 + 146
            val indicatorEnd = p.x1 - 32
            if (completedHeader) {
                drawHeaderPlacements(
                    g,
                    state,
                    indicatorsStart,
                    indicatorEnd,
                    p.y0 + 17
                )
            }

            if (status != null && statusChip != null && statusColor != null) {
                fillRounded(g, statusChip, argb(85, statusColor))
                g.method_25300(
                    field_22793,
                    smallCaps(status),
                    (statusChip.x0 + statusChip.x1) / 2,
                    statusChip.y0 + 4, argb(255, statusColor)
                )
            }
        }

        // 12 × 7 close icon at the header's right edge.
        val close = Rect(p.x1 - 12 - 6, p.y0 + 8, p.x1 - 6, p.y0 + 8 + 7)
        // The hovered icon sits in the lower half of the sprite sheet.
        blitk(
            matrixStack = g.method_51448(),
            texture = BACK_ICON,
            x = close.x0,
            y = close.y0,
            height = 7,
            width = 12,
            vOffset = if (close.contains(mouseX, mouseY)) 7 else 0,
            textureWidth = 12,
            textureHeight = 14,
        )
        // Clicking the icon closes the screen outright instead of stepping back a page.
        clickTargets.add(ClickTarget(close, true, ::method_25419))
    }

    /**
     * Shows the 1st, 2nd and 3rd names in three equal cells; a missing entry shows a dash. E.g.
     * 250 pixels of room gives cells of (250 − 10) / 3 = 80 pixels.
     */
    private fun drawHeaderPlacements(g: class_332, state: TournamentStatePacket, left: Int, right: Int, y: Int) {
        val byId = state.participants.associateBy { it.entryId }
        val entries = listOf(
            Triple("1st", state.championEntryId?.let(byId::get)?.name ?: "—", 0xFFC94A),
            Triple("2nd", state.runnerUpEntryId?.let(byId::get)?.name ?: "—", 0xB8C1CC),
            Triple("3rd", state.thirdPlaceEntryId?.let(byId::get)?.name ?: "—", 0xC7834A)
        )
        // At least 90 pixels of room and 28 per cell are used even when the header is narrower.
        val available = (right - left).coerceAtLeast(90)
        val gap = 5
        val cellWidth = ((available - gap * 2) / 3).coerceAtLeast(28)
        entries.forEachIndexed { index, (rank, name, color) ->
            val x = left + index * (cellWidth + gap)
            val prefix = rank.smallCaps()
            // The rank prefix's width is taken off the cell before the name is ellipsized.
            val label = "$prefix ${ellipsize(name, cellWidth - field_22793.method_1727("$prefix "))}"
            g.method_51433(field_22793, label, x, y, argb(255, color), false)
        }
    }

    /**
     * Placeholder shown while no snapshot has arrived.
     */
    private fun drawConnecting(g: class_332) {
        val c = contentRect()
        g.method_25300(field_22793, "Connecting to tournament service…".smallCaps(), (c.x0 + c.x1) / 2, (c.y0 + c.y1) / 2 - 4, 0xFF9AA3B2.toInt())
    }

    /**
     * Registration card: tournament title, ruleset, entry count, Rules and History buttons, and
     * the join or leave button. Without a tournament it shows an empty notice and, if there is
     * history, a History button.
     */
    private fun drawRegistration(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect()
        if (state.tournamentId == null) {
            g.method_25300(field_22793, "No tournament is currently available.".smallCaps(), (c.x0 + c.x1) / 2, c.y0 + c.height / 2 - 12, 0xFF9AA3B2.toInt())
            g.method_25300(field_22793, "Check back when registration opens.".smallCaps(), (c.x0 + c.x1) / 2, c.y0 + c.height / 2 + 4, 0xFF9AA3B2.toInt())
            if (state.history.isNotEmpty()) {
                drawButton(g, Rect((c.x0 + c.x1) / 2 - 66, c.y0 + c.height / 2 + 28, (c.x0 + c.x1) / 2 + 66, c.y0 + c.height / 2 + 52),
                    "Tournament History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
            }
            return
        }
        // Registration is over once phase reaches 1, so the page turns into the bracket for this
        // frame and later ones.
        if (state.phase >= 1) {
            page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return
        }
        // Card up to 510 pixels wide; on narrower content it keeps 15 pixels from each side.
        val w = min(510, c.width - 30)
        val card = Rect((c.x0 + c.x1 - w) / 2, c.y0 + 30, (c.x0 + c.x1 + w) / 2, c.y1 - 28)
        fillRounded(g, card, argb(184, 0x111923))
        g.method_25294(card.x0 + 2, card.y0, card.x1 - 2, card.y0 + 2, argb(208, 0xFFC94A))
        val title = state.name.ifBlank { "Tournament" }
        drawCenteredScaled(g, title.smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 22, 0xFFE8ECF2.toInt(), 1.35f)
        val rule = selectedRule(state)
        // The rule name falls back to the raw ruleset id, then to "Custom rules".
        val rulesName = rule?.displayName ?: state.rulesetId.ifBlank { "Custom rules" }
        g.method_25300(field_22793, rulesName.smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 52, argb(255, 0x58E8E0))
        g.method_25300(field_22793, "${state.participantCount} entered".smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 72, 0xFF9AA3B2.toInt())
        val rules = Rect(card.x0 + 42, card.y1 - 50, card.x0 + 146, card.y1 - 26)
        drawButton(g, rules, "Rules", 0x58E8E0, true, mouseX, mouseY) { openPage(Page.RULES) }
        val join = Rect(card.x1 - 184, card.y1 - 50, card.x1 - 42, card.y1 - 26)
        // History fills the gap between Rules and Join, 6 pixels from each.
        if (state.history.isNotEmpty()) drawButton(g, Rect(rules.x1 + 6, rules.y0, join.x0 - 6, rules.y1), "History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
        // An entered player can always leave; others can join only while registration is open.
        val enabled = state.registrationOpen || state.entered
        drawButton(g, join, if (state.entered) "Entered  ·  Leave" else if (state.registrationOpen) "Join Tournament" else "Registration Closed",
            if (state.entered) 0x55D96A else 0xFFC94A, enabled, mouseX, mouseY) {
            // Sends code 4 when already entered and code 3 otherwise.
            sendAction(if (state.entered) 4 else 3)
        }
        if (!state.registrationOpen && !state.entered) {
            g.method_25300(field_22793, "An administrator has closed new entries.".smallCaps(), (card.x0 + card.x1) / 2, card.y1 - 18, 0xFF9AA3B2.toInt())
        }
    }

    /**
     * Admin control for phase 0: a left column of tournament controls and the participant list on
     * the right. An admin without a tournament is sent to CREATE, and a started tournament goes to
     * the bracket.
     */
    private fun drawAdmin(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        if (state.tournamentId == null) { page = Page.CREATE; drawCreate(g, state, mouseX, mouseY); return }
        if (state.phase >= 1) { page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return }
        val c = contentRect()
        // The left column is a third of the content, kept within 176 to 200 pixels. E.g. content
        // 438 wide gives 146, which is raised to 176.
        val leftW = minOf(200, maxOf(176, c.width / 3))
        val left = Rect(c.x0, c.y0, c.x0 + leftW, c.y1)
        val right = Rect(left.x1 + 8, c.y0, c.x1, c.y1)
        fillRounded(g, left, argb(168, 0x111923))
        g.method_51433(field_22793, "Tournament Control".smallCaps(), left.x0 + 10, left.y0 + 9, argb(255, 0xFFC94A), true)
        g.method_51433(field_22793, "Ruleset", left.x0 + 10, left.y0 + 29, 0xFF9AA3B2.toInt(), false)
        val option = selectedRule(state)
        val rulesetLabel = option?.displayName ?: state.rulesetId
        g.method_51433(field_22793, ellipsize(rulesetLabel, left.width - 20).smallCaps(), left.x0 + 10, left.y0 + 42, argb(255, 0x58E8E0), false)
        g.method_51433(field_22793, "Bracket visibility", left.x0 + 10, left.y0 + 61, 0xFF9AA3B2.toInt(), false)
        g.method_51433(field_22793, if (state.publicBracket) "Public" else "Private", left.x0 + 10, left.y0 + 74, if (state.publicBracket) argb(255, 0x55D96A) else argb(255, 0xE5533C), false)
        var by = left.y0 + 94
        // Code 2, with flag set to the opposite of the current registration state.
        drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 22), if (state.registrationOpen) "Close Registration" else "Open Registration",
            if (state.registrationOpen) 0xE5533C else 0x55D96A, true, mouseX, mouseY) { sendAction(2, null, "", "", !state.registrationOpen) }
        by += 27
        // Two half-width buttons with a 6-pixel gap between them.
        val gap = (left.width - 26) / 2
        drawButton(g, Rect(left.x0 + 10, by, left.x0 + 10 + gap, by + 22), "Rules", 0x58E8E0, true, mouseX, mouseY) { openPage(Page.RULES) }
        drawButton(g, Rect(left.x1 - 10 - gap, by, left.x1 - 10, by + 22), "Settings", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.SETTINGS) }
        by += 27
        // Code 5; enabled only with at least two participants.
        drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 22), "Randomize Order", 0x58E8E0, state.participants.size >= 2, mouseX, mouseY) { sendAction(5) }
        if (state.history.isNotEmpty()) {
            by += 27
            drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 18), "Tournament History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
        }
        // Start needs four participants. When the button is disabled and hovered, its tooltip says
        // why.
        val startEnabled = state.participants.size >= 4
        val start = Rect(left.x0 + 10, left.y1 - 29, left.x1 - 10, left.y1 - 7)
        drawButton(g, start, "Start Tournament", 0x55D96A, startEnabled, mouseX, mouseY) { sendAction(10) }
        if (!startEnabled && start.contains(mouseX, mouseY)) pendingTooltip = plainTooltip("Need 4 players to start.")
        // Both remove and add are allowed during phase 0.
        drawParticipantList(g, state, right, mouseX, mouseY, true, true)
    }

    /**
     * Participant management during play. Remove and add are offered only while phase is still 0,
     * and archived views go to the bracket.
     */
    private fun drawParticipantsPage(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        if (state.viewingArchive) { page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return }
        val c = contentRect()
        drawParticipantList(g, state, c, mouseX, mouseY, state.phase < 1, state.phase < 1)
    }

    /**
     * Scrollable participant list. Each row has a seed, a name, a Replace button and optionally a
     * remove button. When allowAdd is set, the header also gets add buttons.
     */
    private fun drawParticipantList(g: class_332, state: TournamentStatePacket, rect: Rect, mouseX: Int, mouseY: Int, allowRemove: Boolean, allowAdd: Boolean) {
        fillRounded(g, rect, argb(168, 0x111923))
        // Below 330 pixels wide, the add buttons drop to their own row under the title, which
        // pushes the list 24 pixels lower.
        val compactHeader = allowAdd && rect.width < 330
        g.method_51433(field_22793, "Participants (${state.participants.size})".smallCaps(), rect.x0 + 11, rect.y0 + 10, argb(255, 0xFFC94A), true)
        if (allowAdd) {
            val buttonY = if (compactHeader) rect.y0 + 29 else rect.y0 + 5
            val add = Rect(rect.x1 - 76, buttonY, rect.x1 - 9, buttonY + 20)
            val fake = if (compactHeader) Rect(rect.x0 + 9, buttonY, add.x0 - 6, buttonY + 20) else Rect(rect.x1 - 205, buttonY, rect.x1 - 82, buttonY + 20)
            // Code 13 adds an NPC entry straight away; "+ Add" opens the username dialog for code
            // 6.
            drawButton(g, fake, "+ Pikachu NPC", 0x58E8E0, true, mouseX, mouseY) { sendAction(13) }
            drawButton(g, add, "+ Add", 0x55D96A, true, mouseX, mouseY) { openParticipantPrompt(6, null, "Add participant") }
        }
        // List area. Rows are 27 pixels tall on a 31-pixel pitch.
        val list = Rect(rect.x0 + 7, rect.y0 + (if (compactHeader) 56 else 32), rect.x1 - 7, rect.y1 - 7)
        participantRect = list
        val rowHeight = 31
        val contentHeight = state.participants.size * rowHeight
        // E.g. 10 participants make 310 pixels of rows; in a 150-pixel list the maximum scroll is
        // 160. The stored offset is clamped here, so a shrinking list never leaves it past the
        // end.
        participantMaxScroll = (contentHeight - list.height).coerceAtLeast(0)
        participantScroll = participantScroll.coerceIn(0, participantMaxScroll)
        // Replace stays enabled until phase 2, even where remove is not offered.
        val editable = state.phase < 2
        // Rows are clipped to the list area.
        g.method_44379(list.x0, list.y0, list.x1, list.y1)
        // Sorted by seed, then name. A seed of 0 or below shows a dash and sorts before seeded
        // entries.
        state.participants.sortedWith(compareBy<TournamentParticipant> { it.seed }.thenBy { it.name }).forEachIndexed { index, participant ->
            val y = list.y0 + index * rowHeight - participantScroll
            // rows outside the scissored list area are skipped
            if (y + 27 <= list.y0 || y >= list.y1) return@forEachIndexed
            val row = Rect(list.x0, y, list.x1 - 4, y + 27)
            fillRounded(g, row, if (index % 2 == 0) argb(104, 0x1A2532) else argb(72, 0x1A2532))
            val markerSeed = if (participant.seed > 0) "#${participant.seed}" else "—"
            g.method_51433(field_22793, markerSeed, row.x0 + 7, row.y0 + 9, argb(255, 0xFFC94A), false)
            // Room for the name shrinks by the button column: 174 pixels with remove, 122 without,
            // but never below 40.
            g.method_51433(field_22793, ellipsize(participant.name, maxOf(40, row.width - if (allowRemove) 174 else 122)), row.x0 + 42, row.y0 + 9, 0xFFE8ECF2.toInt(), false)
            val replace = Rect(row.x1 - if (allowRemove) 112 else 73, row.y0 + 4, row.x1 - if (allowRemove) 43 else 4, row.y1 - 4)
            drawButton(g, replace, "Replace", 0x58E8E0, editable, mouseX, mouseY) {
                // Code 8 with the entry id as target replaces this participant with the typed
                // username.
                openParticipantPrompt(8, participant.entryId, "Replace ${participant.name}")
            }
            if (allowRemove) {
                val remove = Rect(row.x1 - 38, row.y0 + 4, row.x1 - 4, row.y1 - 4)
                // Code 7 removes the entry at once, without confirmation.
                drawButton(g, remove, "×", 0xE5533C, true, mouseX, mouseY) { sendAction(7, participant.entryId) }
            }
        }
        g.method_44380()
        // The scrollbar is drawn outside the clip, and only when the list overflows.
        drawScrollbar(g, list.x1 - 3, list.y0, list.y1, participantScroll, participantMaxScroll)
    }

    /**
     * Visibility settings card with one toggle that sends code 9. Archives show their bracket
     * instead.
     */
    private fun drawSettings(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        if (s.viewingArchive) { page = Page.BRACKET; drawBracket(g, s, mx, my); return }
        val c = contentRect(); val cardW = minOf(520, c.width - 30)
        val card = Rect((c.x0 + c.x1 - cardW) / 2, c.y0 + 42, (c.x0 + c.x1 + cardW) / 2, c.y1 - 42)
        fillRounded(g, card, argb(176, 0x111923))
        drawCenteredScaled(g, smallCaps("Tournament Settings"), (card.x0 + card.x1) / 2, card.y0 + 18, argb(255, 0xffc94a), 1.20f)
        g.method_51433(field_22793, smallCaps("Bracket visibility"), card.x0 + 22, card.y0 + 57, -1512206, true)
        val description = if (s.publicBracket) "Every DeltaClient player can view the live bracket from any server." else "Only tournament administrators and authorized viewers can see the bracket."
        // The description wraps to the card width less 170 pixels, leaving room for the toggle.
        field_22793.method_1728(class_2561.method_43470(description), card.width - 170).forEachIndexed { i, line -> g.method_51430(field_22793, line, card.x0 + 22, card.y0 + 75 + i * 11, -6642766, false) }
        val toggle = Rect(card.x1 - 132, card.y0 + 55, card.x1 - 22, card.y0 + 80)
        // Action 9 flips the bracket visibility
        drawButton(g, toggle, if (s.publicBracket) "Public" else "Private", if (s.publicBracket) 0x55d96a else 0xe5533c, true, mx, my) { sendAction(9, flag = !s.publicBracket) }
        g.method_51433(field_22793, ellipsize(smallCaps("This can be changed before, during, or after the tournament."), card.width - 44), card.x0 + 22, card.y1 - 28, -6642766, false)
    }

    /**
     * Create form: name box, a grid of ruleset cards, and the create button that opens the
     * confirmation. Non-admins and archive viewers are sent to registration.
     */
    private fun drawCreate(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        val c = contentRect(); if (!s.admin || s.viewingArchive) { page = Page.REGISTRATION; drawRegistration(g, s, mx, my); return }
        g.method_51433(field_22793, smallCaps("Create a tournament"), c.x0 + 18, c.y0 + 12, argb(255, 0xffc94a), true)
        g.method_51433(field_22793, "Name", c.x0 + 18, c.y0 + 34, -6642766, false)
        val nameFrame = Rect(c.x0 + 14, c.y0 + 43, c.x0 + minOf(356, c.width - 14), c.y0 + 69)
        fillRounded(g, nameFrame, argb(144, 0x060a0f))
        g.method_25294(nameFrame.x0 + 2, nameFrame.y1 - 2, nameFrame.x1 - 2, nameFrame.y1 - 1, argb(170, 0xffc94a))
        // The name box is moved and resized into its frame every frame, so it follows window
        // resizes.
        nameBox?.method_48229(nameFrame.x0 + 4, nameFrame.y0 + 4); nameBox?.method_25358(nameFrame.width - 8)

        val rulesTop = c.y0 + 83
        g.method_51433(field_22793, smallCaps("Choose a gyms.json ruleset"), c.x0 + 18, rulesTop, -6642766, false)
        val rules = Rect(c.x0 + 14, rulesTop + 14, c.x1 - 14, c.y1 - 47)
        createRulesRect = rules
        fillRounded(g, rules, argb(112, 0x060a0f))
        // Two columns of ruleset cards from 560 pixels wide, otherwise one. Each card is 38 pixels
        // tall on a 44-pixel pitch.
        val columns = if (rules.width >= 560) 2 else 1
        val rowHeight = 44; val cellW = (rules.width - 12 - (columns - 1) * 7) / columns
        // E.g. 5 options in 2 columns make 3 rows, or 132 pixels; a 100-pixel area, less 10 of
        // padding, scrolls up to 42.
        val rows = ceil(s.ruleOptions.size.toDouble() / columns).toInt()
        createRulesMaxScroll = maxOf(0, rows * rowHeight - (rules.height - 10)); createRulesScroll = createRulesScroll.coerceIn(0, createRulesMaxScroll)
        g.method_44379(rules.x0, rules.y0, rules.x1, rules.y1)
        s.ruleOptions.forEachIndexed { index, option ->
            val col = index % columns; val row = index / columns; val x = rules.x0 + 6 + col * (cellW + 7); val y = rules.y0 + 5 + row * rowHeight - createRulesScroll; val r = Rect(x, y, x + cellW, y + 38)
            // Cards lying fully outside the area are skipped.
            if (r.y1 <= rules.y0 || r.y0 >= rules.y1) return@forEachIndexed
            val selected = selectedRuleId == option.id; val hovered = r.contains(mx, my)
            fillRounded(g, r, argb(if (selected) 160 else if (hovered) 118 else 85, if (selected) 0xffc94a else 0x1a2532))
            g.method_51433(field_22793, smallCaps(ellipsize(option.displayName, cellW - 18)), r.x0 + 8, r.y0 + 7, if (selected) argb(255, 0xffc94a) else -1512206, false)
            val summary = "${option.pokemon.size} Pok\u00e9mon \u00b7 ${option.moves.size} moves \u00b7 ${option.items.size} items"
            g.method_51433(field_22793, ellipsize(summary, cellW - 18), r.x0 + 8, r.y0 + 21, -6642766, false)
            // Clicking a card only selects it locally; nothing is sent until the confirmation.
            clickTargets += ClickTarget(r, true) { selectedRuleId = option.id; playClick() }
        }
        g.method_44380(); drawScrollbar(g, rules.x1 - 3, rules.y0, rules.y1, createRulesScroll, createRulesMaxScroll)

        val footerX = c.x0 + 14
        if (s.history.isNotEmpty()) {
            drawButton(g, Rect(footerX, c.y1 - 34, footerX + 94, c.y1 - 10), "History", 0xffc94a, true, mx, my) { openPage(Page.HISTORY) }
        }
        val create = Rect(c.x1 - 170, c.y1 - 36, c.x1 - 14, c.y1 - 10)
        // Create needs a non-blank name and a ruleset that is still offered.
        val valid = nameDraft.trim().isNotEmpty() && s.ruleOptions.any { it.id == selectedRuleId }
        drawButton(g, create, "Create Tournament", 0x55d96a, valid, mx, my) { openCreateConfirmation(s) }
        if (!valid && create.contains(mx, my)) pendingTooltip = plainTooltip("Enter a name and select a ruleset.")
    }

    /**
     * Completed tournaments, newest first, one 40-pixel row on a 45-pixel pitch. Clicking a row
     * loads that archive with code 14, or opens the bracket when it is the archive already shown.
     * A Usage button requests the row's stats.
     */
    private fun drawHistory(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        val c = contentRect()
        // Action 15 returns from an archived bracket to the current tournament
        if (s.viewingArchive) drawButton(g, Rect(c.x1 - 112, c.y0, c.x1, c.y0 + 22), "Current", 0x55d96a, !actionsBlocked(), mx, my) { sendAction(15) }
        g.method_25300(field_22793, smallCaps("Tournament History (${s.history.size})"), (c.x0 + c.x1) / 2, c.y0 + 7, argb(255, 0xffc94a))
        val frame = Rect(c.x0, c.y0 + 30, c.x1, c.y1); fillRounded(g, frame, argb(168, 0x111923))
        val history = s.history.sortedByDescending { it.completedAtEpochMillis }
        // Empty history clears its scroll state, leaving the wheel nothing to act on.
        if (history.isEmpty()) { historyRect = null; historyScroll = 0; historyMaxScroll = 0; g.method_25300(field_22793, smallCaps("No completed tournaments yet."), (frame.x0 + frame.x1) / 2, frame.y0 + frame.height / 2 - 4, -6642766); return }
        val view = Rect(frame.x0 + 7, frame.y0 + 7, frame.x1 - 7, frame.y1 - 7); historyRect = view
        // E.g. 6 entries take 270 pixels; in a 200-pixel view the maximum scroll is 70.
        historyMaxScroll = maxOf(0, history.size * 45 - view.height); historyScroll = historyScroll.coerceIn(0, historyMaxScroll)
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        history.forEachIndexed { index, entry ->
            val y = view.y0 + index * 45 - historyScroll; if (y + 40 <= view.y0 || y >= view.y1) return@forEachIndexed
            // The hit area is the part of the row inside the view, so a half-hidden row cannot be
            // clicked outside the list.
            val row = Rect(view.x0, y, view.x1 - 4, y + 40); val hitRect = Rect(row.x0, maxOf(row.y0, view.y0), row.x1, minOf(row.y1, view.y1))
            // Selected means the archive shown right now; it gets GREEN's value as its accent.
            val selected = s.viewingArchive && s.tournamentId == entry.tournamentId; val hovered = hitRect.contains(mx, my); val accent = if (selected) 0x55d96a else 0xffc94a
            fillRounded(g, row, argb(if (hovered) 160 else if (selected) 130 else 88, 0x1a2532)); g.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, accent))

            // The usage button sits at the row's right end, and the placement text stops 5 pixels
            // before it.
            val usageButton = if (entry.hasUsageStats) Rect(row.x1 - 45 - 7, row.y0 + 12, row.x1 - 7, row.y0 + 28) else null
            // The right block is up to 168 pixels or half the row. The name and detail lines are
            // ellipsized to end before it.
            val rightWidth = minOf(168, row.width / 2); val rightX = row.x1 - rightWidth - 8
            val placementRight = if (usageButton != null) usageButton.x0 - 5 else row.x1 - 8
            val placementWidth = (placementRight - rightX).coerceAtLeast(24)

            val name = entry.name.ifBlank { "Tournament" }
            g.method_51433(field_22793, ellipsize(smallCaps(name), rightX - row.x0 - 18), row.x0 + 10, row.y0 + 7, argb(255, accent), false)
            val option = s.ruleOptions.firstOrNull { it.id == entry.rulesetId }; val ruleName = option?.displayName ?: entry.rulesetId
            val detail = "${historyDate(entry)} \u00b7 $ruleName \u00b7 ${entry.participantCount} entered"
            g.method_51433(field_22793, ellipsize(detail, rightX - row.x0 - 18), row.x0 + 10, row.y0 + 23, -6642766, false)
            val championName = entry.championName.ifBlank { "\u2014" }; g.method_51433(field_22793, ellipsize("1st $championName", placementWidth), rightX, row.y0 + 7, argb(255, 0xffc94a), false)
            val runnerUpName = entry.runnerUpName.ifBlank { "\u2014" }; val thirdPlaceName = entry.thirdPlaceName.ifBlank { "\u2014" }
            val runners = "2nd $runnerUpName \u00b7 3rd $thirdPlaceName"; g.method_51433(field_22793, ellipsize(runners, placementWidth), rightX, row.y0 + 23, -4668980, false)
            // Action 14 loads the archived tournament with the given id
            clickTargets += ClickTarget(hitRect, true) { if (selected) openPage(Page.BRACKET) else sendAction(14, targetId = entry.tournamentId) }
            // Row tooltip. The usage button's tooltip below replaces it when both are hovered.
            if (hovered) pendingTooltip = historyTooltip(entry, selected)
            // The button is drawn, and therefore clickable, only when it lies wholly inside the
            // view.
            if (usageButton != null && usageButton.y0 >= view.y0 && usageButton.y1 <= view.y1) {
                drawButton(g, usageButton, "Usage", 0x55d96a, !actionsBlocked(), mx, my) { openUsageFromHistory(entry) }
                if (usageButton.contains(mx, my)) pendingTooltip = listOf(
                    class_2561.method_43470("View tournament usage stats").method_54663(0x55d96a),
                    class_2561.method_43470("Available after tournament completion").method_54663(-6642766)
                )
            }
        }
        g.method_44380(); drawScrollbar(g, view.x1 - 3, view.y0, view.y1, historyScroll, historyMaxScroll)
    }

    /**
     * Completion time formatted in the system time zone by HISTORY_DATE_FORMAT.
     */
    private fun historyDate(entry: TournamentHistoryEntry): String = HISTORY_DATE_FORMAT.format(Instant.ofEpochMilli(entry.completedAtEpochMillis))

    private fun historyTooltip(entry: TournamentHistoryEntry, selected: Boolean): List<class_2561> {
        val championName = entry.championName.ifBlank { "\u2014" }; val runnerUpName = entry.runnerUpName.ifBlank { "\u2014" }; val thirdPlaceName = entry.thirdPlaceName.ifBlank { "\u2014" }
        return listOf(
            class_2561.method_43470(if (selected) "Viewing archived bracket" else "Click to view archived bracket").method_54663(if (selected) 0x55d96a else 0xffc94a),
            class_2561.method_43470("1st: $championName").method_54663(0xffc94a), class_2561.method_43470("2nd: $runnerUpName").method_54663(0xb8c1cc), class_2561.method_43470("3rd: $thirdPlaceName").method_54663(0xc7834a)
        )
    }

    /**
     * Requests stats for this archived tournament and opens the usage page when they arrive.
     */
    private fun openUsageFromHistory(entry: TournamentHistoryEntry) {
        if (!entry.hasUsageStats) return
        requestUsage(entry.tournamentId, openWhenLoaded = true)
    }

    /**
     * Usage page: a summary line, then the Pokémon grid on the left and the selected Pokémon's
     * details on the right. Until stats arrive it shows either a loading message or a pointer to
     * History.
     */
    private fun drawUsage(g: class_332, st: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val stats = st.usageStats
        // Nothing is drawn, and no pane accepts the wheel, when stats are not available for the
        // state.
        if (!usageAvailable(st)) {
            usagePokemonRect = null
            usageDetailRect = null
            return
        }

        val r = contentRect()
        if (stats == null) {
            usagePokemonRect = null
            usageDetailRect = null
            val pending = isUsageLoading(st)
            g.method_25300(
                field_22793,
                smallCaps(if (pending) "Loading tournament usage..." else "Usage stats are available from History."),
                (r.x0 + r.x1) / 2,
                r.y0 + r.height / 2 - 4,
                if (pending) argb(0xFF, 0x58E8E0) else SUBTEXT,
            )
            return
        }

        val summary = "Usage Stats  ·  ${stats.battleCount} battles  ·  ${stats.teamCount} teams"
        g.method_25300(
            field_22793,
            smallCaps(summary),
            (r.x0 + r.x1) / 2,
            r.y0 + 5,
            argb(0xFF, 0xFFC94A),
        )
        // A truncated set adds a note line and pushes the panes down 11 pixels.
        val headerThoughtCloud = stats.truncated
        if (headerThoughtCloud) {
            val note = ellipsize(
                smallCaps("Rarest details omitted here; full raw stats remain archived."),
                r.width - 12,
            )
            g.method_25300(
                field_22793,
                note,
                (r.x0 + r.x1) / 2,
                r.y0 + 16,
                SUBTEXT,
            )
        }

        val top = r.y0 + 22 + if (headerThoughtCloud) 11 else 0
        // Two panes side by side with an 8-pixel gap. E.g. content 438 wide gives panes of 215.
        val paneWidth = (r.width - 8) / 2
        val pokemonPane = Rect(r.x0, top, r.x0 + paneWidth, r.y1)
        val detailPane = Rect(pokemonPane.x1 + 8, top, r.x1, r.y1)
        fillRounded(g, pokemonPane, argb(168, 0x111923))
        fillRounded(g, detailPane, argb(168, 0x111923))

        // Both panes use the same order, so grid positions and detail lookups agree.
        val orderedPokemon = orderedUsagePokemon(stats)
        drawUsagePokemonPane(g, stats, orderedPokemon, pokemonPane, mouseX, mouseY)
        drawUsageDetailPane(g, stats, orderedPokemon, detailPane, mouseX, mouseY)
    }

    /**
     * Grid of Pokémon portraits sorted by usage. Clicking one asks the server for its details; the
     * highlighted cell is the one the server reports as the detail Pokémon.
     */
    private fun drawUsagePokemonPane(
        g: class_332,
        stats: TournamentUsageStats,
        pokemon: List<TournamentPokemonUsage>,
        pane: Rect,
        mouseX: Int,
        mouseY: Int,
    ) {
        g.method_51433(
            field_22793,
            smallCaps("Pokemon by Usage"),
            pane.x0 + 7,
            pane.y0 + 6,
            argb(0xFF, 0x58E8E0),
            false,
        )
        val grid = Rect(
            pane.x0 + 5,
            pane.y0 + 21,
            pane.x1 - 6,
            pane.y1 - 5,
        )
        usagePokemonRect = grid
        if (pokemon.isEmpty()) {
            usagePokemonScroll = 0
            usagePokemonMaxScroll = 0
            g.method_25300(
                field_22793,
                smallCaps("No party data was recorded."),
                (grid.x0 + grid.x1) / 2,
                grid.y0 + grid.height / 2,
                SUBTEXT,
            )
            return
        }

        // Columns of 32-pixel cells, centred. E.g. a 204-pixel grid fits 6 columns (192 pixels)
        // with 6 pixels of space on the left.
        val columns = max(1, grid.width / USAGE_GRID_CELL)
        // Rows are rounded up: 13 Pokémon in 6 columns make 3 rows.
        val rowCount = (pokemon.size + columns - 1) / columns
        val contentWidth = columns * USAGE_GRID_CELL
        val startX = (grid.width - contentWidth) / 2
        usagePokemonMaxScroll = (rowCount * USAGE_GRID_CELL - grid.height).coerceAtLeast(0)
        usagePokemonScroll = usagePokemonScroll.coerceIn(0, usagePokemonMaxScroll)
        // One-shot centring on a target key. E.g. a target in row 5 of a 100-pixel grid scrolls to
        // 5 × 32 − 34 = 126, then clamps. The key is cleared even if it is not found.
        usageScrollTargetKey?.let { selected ->
            val selectedIndex = pokemon.indexOfFirst { it.pokemonKey == selected }
            if (selectedIndex >= 0) {
                val row = selectedIndex / columns
                val centeredScroll = row * USAGE_GRID_CELL - (grid.height - USAGE_GRID_CELL) / 2
                usagePokemonScroll = centeredScroll.coerceIn(0, usagePokemonMaxScroll)
            }
            usageScrollTargetKey = null
        }
        g.method_44379(grid.x0, grid.y0, grid.x1, grid.y1)
        pokemon.forEachIndexed { index, entry ->
            val x = grid.x0 + startX + index % columns * USAGE_GRID_CELL
            val y = grid.y0 + index / columns * USAGE_GRID_CELL - usagePokemonScroll
            if (y + USAGE_GRID_CELL <= grid.y0 || y >= grid.y1) return@forEachIndexed
            val cell = Rect(x, y, x + USAGE_GRID_CELL, y + USAGE_GRID_CELL)
            // Only the visible part of a cell is clickable or hoverable.
            val clip = intersect(cell, grid) ?: return@forEachIndexed
            val selected = entry.pokemonKey == selectedUsagePokemonKey
            if (selected) drawUsageSelection(g, cell, 0xFFC94A)
            val tooltipHovered = clip.contains(mouseX, mouseY)
            // A "?" marks a species that cannot be looked up or drawn.
            if (!drawPokemonPortrait(
                g,
                "usage/" + entry.pokemonKey,
                entry.species,
                entry.aspects,
                x + 1,
                y + 1,
                USAGE_GRID_ICON,
            )) g.method_25300(field_22793, "?", x + 16, y + 10, 0xFF555555.toInt())
            // Disabled while an action is pending.
            clickTargets += ClickTarget(clip, !actionsBlocked()) {
                requestUsageDetail(entry.pokemonKey, scrollIntoView = false)
            }
            // Tooltip: the name, then the share of teams and the raw team count.
            if (tooltipHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470(usagePokemonName(entry)).method_54663(
                        if (selected) 0xFFC94A else TEXT,
                    ),
                    class_2561.method_43470(
                        "${usagePercent(entry.teamUses, stats.teamCount)} of teams  ·  ${entry.teamUses} uses",
                    ).method_54663(0x58E8E0),
                )
            }
        }
        g.method_44380()
        drawScrollbar(g, grid.x1 - 3, grid.y0, grid.y1, usagePokemonScroll, usagePokemonMaxScroll)
    }

    /**
     * Details of the server's detail Pokémon: a title with its team share, then abilities,
     * natures, moves, items, tera types and partners in one scrolling column. While a detail
     * request is pending, a loading line replaces all of it.
     */
    private fun drawUsageDetailPane(
        g: class_332,
        stats: TournamentUsageStats,
        pokemon: List<TournamentPokemonUsage>,
        pane: Rect,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Only requests that name a Pokémon count here; a whole-stats request keeps the old detail
        // visible.
        val pendingDetail = pendingUsageFor(snapshot)
            ?.takeIf { it.pokemonKey.isNotBlank() }
        if (pendingDetail != null) {
            usageDetailRect = null
            usageDetailScroll = 0
            usageDetailMaxScroll = 0
            val name = pokemon
                .firstOrNull { it.pokemonKey == pendingDetail.pokemonKey }
                ?.let(::usagePokemonName)
                ?: "Pokemon"
            g.method_25300(
                field_22793,
                ellipsize(smallCaps("Loading $name details..."), pane.width - 18),
                (pane.x0 + pane.x1) / 2,
                pane.y0 + pane.height / 2 - 4,
                argb(0xFF, 0x58E8E0),
            )
            return
        }
        val detailPokemonKey = stats.detailPokemonKey
        val selected = detailPokemonKey?.let { key -> pokemon.firstOrNull { it.pokemonKey == key } }
        // No detail key means nothing has been chosen yet; a key missing from the list means the
        // server left that Pokémon out.
        if (selected == null) {
            usageDetailRect = null
            usageDetailScroll = 0
            usageDetailMaxScroll = 0
            val message = if (detailPokemonKey == null) "Select a Pokemon to load details."
            else "Those Pokemon details were omitted."
            g.method_25300(
                field_22793,
                smallCaps(message),
                (pane.x0 + pane.x1) / 2,
                pane.y0 + pane.height / 2,
                SUBTEXT,
            )
            return
        }

        val rightText = usagePercent(selected.teamUses, stats.teamCount)
        val rightWidth = field_22793.method_1727(rightText)
        // The title gets whatever width remains after the percentage and 23 pixels of padding.
        val title = ellipsize(
            smallCaps(usagePokemonName(selected)),
            pane.width - rightWidth - 23,
        )
        g.method_51433(
            field_22793,
            title,
            pane.x0 + 7,
            pane.y0 + 6,
            argb(0xFF, 0xFFC94A),
            false,
        )
        g.method_51433(
            field_22793,
            rightText,
            pane.x1 - rightWidth - 7,
            pane.y0 + 6,
            argb(0xFF, 0x58E8E0),
            false,
        )

        val content = Rect(
            pane.x0 + USAGE_PANE_INSET,
            pane.y0 + 21,
            pane.x1 - USAGE_PANE_INSET,
            pane.y1 - 5,
        )
        usageDetailRect = content
        // Sections are 7 pixels narrower than the content, leaving room for the scrollbar.
        val sectionWidth = content.width - 7
        // This total must match what the draw calls below use, or the last rows could not be
        // scrolled into view. Each helper mirrors its section's drawing.
        val contentHeight = 4 +
            usageValueSectionHeight(selected.abilities) +
            usageValueSectionHeight(selected.natures) +
            usageValueSectionHeight(selected.moves) +
            usageValueSectionHeight(selected.heldItems) +
            usageValueSectionHeight(selected.teraTypes) +
            usagePartnerSectionHeight(selected.partners.size, sectionWidth)
        usageDetailMaxScroll = (contentHeight - content.height).coerceAtLeast(0)
        usageDetailScroll = usageDetailScroll.coerceIn(0, usageDetailMaxScroll)

        g.method_44379(content.x0, content.y0, content.x1, content.y1)
        // y runs through the sections, each of which returns where the next one begins.
        var y = content.y0 + 4 - usageDetailScroll
        y = drawUsageValueSection(g, "Abilities", selected.abilities, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Natures", selected.natures, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Moves", selected.moves, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Held Items", selected.heldItems, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Tera Types", selected.teraTypes, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        drawUsagePartnerSection(g, selected, content, content.x0 + 2, y, sectionWidth, mouseX, mouseY)
        g.method_44380()

        drawScrollbar(g, content.x1 - 3, content.y0, content.y1, usageDetailScroll, usageDetailMaxScroll)
    }

    /**
     * Draws one titled section of values, sorted by uses then name, each with its share of
     * denominator right-aligned. Returns the y after it: 15 for the title, 11 per value (or one
     * row for "None recorded"), plus the 7-pixel gap. This matches usageValueSectionHeight.
     */
    private fun drawUsageValueSection(
        g: class_332,
        title: String,
        values: List<TournamentUsageValue>,
        denominator: Int,
        x: Int,
        startY: Int,
        width: Int,
    ): Int {
        g.method_51433(field_22793, smallCaps(title), x, startY, argb(0xFF, 0xFFC94A), true)
        var y = startY + 15
        val ordered = values.sortedWith(
            compareByDescending<TournamentUsageValue> { it.uses }
                .thenBy { usageValueName(it) },
        )
        if (ordered.isEmpty()) {
            g.method_51433(field_22793, "None recorded", x + 5, y, SUBTEXT, false)
            y += USAGE_VALUE_ROW_HEIGHT
        } else {
            ordered.forEach { value ->
                val percent = usagePercent(value.uses, denominator)
                val percentWidth = field_22793.method_1727(percent)
                // The label gets the width left of the percentage, less 11 pixels and at least 1.
                val label = ellipsize(
                    usageValueName(value),
                    (width - percentWidth - 11).coerceAtLeast(1),
                )
                g.method_51433(field_22793, label, x + 5, y, 0xFFE8ECF2.toInt(), false)
                g.method_51433(
                    field_22793,
                    percent,
                    x + width - percentWidth,
                    y,
                    argb(0xFF, 0x58E8E0),
                    false,
                )
                y += USAGE_VALUE_ROW_HEIGHT
            }
        }
        return y + USAGE_SECTION_GAP
    }

    /**
     * Partner portraits in a centred grid of 28-pixel cells, each share measured against the
     * selected Pokémon's team uses. Clicking a partner requests its details and scrolls the left
     * grid to it. Returns the next y, as usagePartnerSectionHeight measures it.
     */
    private fun drawUsagePartnerSection(
        g: class_332,
        selected: TournamentPokemonUsage,
        content: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int,
    ): Int {
        g.method_51433(field_22793, smallCaps("Most Common Partners"), x, startY, argb(0xFF, 0xFFC94A), true)
        val partners = selected.partners.sortedWith(
            compareByDescending<TournamentUsagePartner> { it.uses }
                .thenBy { usagePartnerName(it) },
        )
        val top = startY + 15
        if (partners.isEmpty()) {
            g.method_51433(field_22793, "None recorded", x + 5, top, SUBTEXT, false)
            return top + USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP
        }
        val columns = max(1, width / USAGE_PARTNER_CELL)
        val contentWidth = columns * USAGE_PARTNER_CELL
        val gridX = x + (width - contentWidth) / 2
        partners.forEachIndexed { index, partner ->
            val cellX = gridX + index % columns * USAGE_PARTNER_CELL
            val cellY = top + index / columns * USAGE_PARTNER_CELL
            // Partners outside the content area are skipped; partly visible ones are clipped.
            if (cellY + USAGE_PARTNER_CELL <= content.y0 || cellY >= content.y1) return@forEachIndexed
            val cell = Rect(cellX, cellY, cellX + USAGE_PARTNER_CELL, cellY + USAGE_PARTNER_CELL)
            val clip = intersect(cell, content) ?: return@forEachIndexed
            val tooltipHovered = clip.contains(mouseX, mouseY)
            if (!drawPokemonPortrait(
                g,
                "usage/" + partner.pokemonKey,
                partner.species,
                partner.aspects,
                cellX + 1,
                cellY + 1,
                USAGE_PARTNER_ICON,
            )) g.method_25300(field_22793, "?", cellX + 14, cellY + 8, 0xFF555555.toInt())
            // A partner without a key cannot be requested.
            val clickable = partner.pokemonKey.isNotBlank() && !actionsBlocked()
            clickTargets += ClickTarget(clip, clickable) {
                requestUsageDetail(partner.pokemonKey, scrollIntoView = true)
            }
            if (tooltipHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470(usagePartnerName(partner)).method_54663(TEXT),
                    class_2561.method_43470(
                        "${usagePercent(partner.uses, selected.teamUses)} of ${usagePokemonName(selected)} teams",
                    ).method_54663(0x58E8E0),
                )
            }
        }
        val rows = (partners.size + columns - 1) / columns
        return top + rows * USAGE_PARTNER_CELL + USAGE_SECTION_GAP
    }

    /**
     * Must mirror drawUsageValueSection: an empty list still takes one row.
     */
    private fun usageValueSectionHeight(values: List<TournamentUsageValue>): Int =
        15 + max(1, values.size) * USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP

    /**
     * Must mirror drawUsagePartnerSection. E.g. 7 partners at width 200 fit 7 columns, so one
     * 28-pixel row gives 15 + 28 + 7 = 50.
     */
    private fun usagePartnerSectionHeight(partnerCount: Int, width: Int): Int {
        if (partnerCount <= 0) return 15 + USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP
        val columns = max(1, width / USAGE_PARTNER_CELL)
        val rows = (partnerCount + columns - 1) / columns
        return 15 + rows * USAGE_PARTNER_CELL + USAGE_SECTION_GAP
    }

    /**
     * Most team uses first, ties broken by total uses, then by name.
     */
    private fun orderedUsagePokemon(stats: TournamentUsageStats): List<TournamentPokemonUsage> =
        stats.pokemon.sortedWith(
            compareByDescending<TournamentPokemonUsage> { it.teamUses }
                .thenByDescending { it.pokemonUses }
                .thenBy { usagePokemonName(it) },
        )

    /**
     * Keeps selectedUsagePokemonKey in line with the server's detail key. A key absent from the
     * stats clears the selection and the detail scroll; on a fresh open it also resets the grid
     * scroll. A new selection, or any fresh open, resets the detail scroll, while an unchanged
     * selection keeps it.
     */
    private fun reconcileUsageSelection(state: TournamentStatePacket, resetDetailScroll: Boolean) {
        val stats = state.usageStats
        val pokemon = stats?.let(::orderedUsagePokemon).orEmpty()
        val requested = stats?.detailPokemonKey
        val selected = requested?.takeIf { key -> pokemon.any { it.pokemonKey == key } }
        if (pokemon.isEmpty() || selected == null) {
            selectedUsagePokemonKey = null
            if (resetDetailScroll) {
                usageScrollTargetKey = null
                usagePokemonScroll = 0
            }
            usageDetailScroll = 0
            return
        }

        if (resetDetailScroll || selectedUsagePokemonKey != selected) {
            selectedUsagePokemonKey = selected
            usageDetailScroll = 0
        }
    }

    /**
     * Detail request for a Pokémon of the shown tournament. It is ignored without a snapshot,
     * without a tournament, or when stats are not available.
     */
    private fun requestUsageDetail(pokemonKey: String, scrollIntoView: Boolean) {
        val st = snapshot ?: return
        val tournamentId = st.tournamentId ?: return
        if (!usageAvailable(st)) return
        requestUsage(tournamentId, pokemonKey, openWhenLoaded = false, scrollIntoView = scrollIntoView)
    }

    /**
     * Sends USAGE_REQUEST_TYPE with the tournament as target and the key as text; a blank key asks
     * for the stats without detail. Keys over 512 characters are not sent. The pending record is
     * created only when the send succeeded, so a blocked click leaves no loading state.
     */
    private fun requestUsage(
        tournamentId: UUID,
        pokemonKey: String = "",
        openWhenLoaded: Boolean,
        scrollIntoView: Boolean = false
    ) {
        if (pokemonKey.length > 512) return
        if (!sendAction(USAGE_REQUEST_TYPE, tournamentId, pokemonKey)) return
        pendingUsageRequest = PendingUsageRequest(tournamentId, pokemonKey, openWhenLoaded, scrollIntoView, now())
        // The scroll target is set right away as well.
        if (scrollIntoView && pokemonKey.isNotBlank()) usageScrollTargetKey = pokemonKey
    }

    /**
     * Returns the pending request when it is younger than 1250 ms and belongs to the given state's
     * tournament. An older request is dropped here as a side effect. A request for another
     * tournament is kept but not reported.
     */
    private fun pendingUsageFor(state: TournamentStatePacket?): PendingUsageRequest? {
        val pending = pendingUsageRequest ?: return null
        if (now() - pending.requestedAt >= 1_250L) {
            pendingUsageRequest = null
            return null
        }
        return pending.takeIf { it.tournamentId == state?.tournamentId }
    }

    private fun isUsageLoading(state: TournamentStatePacket?): Boolean = pendingUsageFor(state) != null

    /**
     * Stats exist only for a tournament in phase 2 or later that the server flags as having them.
     */
    private fun usageAvailable(state: TournamentStatePacket): Boolean =
        state.phase >= 2 && state.usageStatsAvailable

    private fun hasLoadedUsage(state: TournamentStatePacket): Boolean =
        usageAvailable(state) && state.usageStats != null

    /**
     * The display name, else the humanized species, else a fixed placeholder.
     */
    internal fun usagePokemonName(pokemon: TournamentPokemonUsage): String =
        pokemon.displayName.ifBlank { humanizeRuleId(pokemon.species) }.ifBlank { "Unknown Pokemon" }

    internal fun usagePartnerName(partner: TournamentUsagePartner): String =
        partner.displayName.ifBlank { humanizeRuleId(partner.species) }.ifBlank { "Unknown Pokemon" }

    internal fun usageValueName(value: TournamentUsageValue): String =
        value.displayName.ifBlank { humanizeRuleId(value.id) }.ifBlank { "Unknown" }

    /**
     * Share to one decimal, with the decimal dropped when it is zero. 7 of 24 is 291.67 tenths,
     * rounded to 292, giving "29.2%"; 12 of 24 gives 500 tenths, "50%". Zero or negative inputs
     * give "0%".
     */
    private fun usagePercent(uses: Int, total: Int): String {
        if (uses <= 0 || total <= 0) return "0%"
        val tenths = (uses * 1_000.0 / total).roundToInt()
        return if (tenths % 10 == 0) "${tenths / 10}%" else "${tenths / 10}.${tenths % 10}%"
    }

    /**
     * Four edge strips 1 pixel thick, each kept 3 pixels back from the corners.
     */
    private fun drawUsageSelection(g: class_332, cell: Rect, color: Int) {
        g.method_25294(cell.x0 + 3, cell.y0, cell.x1 - 3, cell.y0 + 1, argb(232, color))
        g.method_25294(cell.x0 + 3, cell.y1 - 1, cell.x1 - 3, cell.y1, argb(232, color))
        g.method_25294(cell.x0, cell.y0 + 3, cell.x0 + 1, cell.y1 - 3, argb(232, color))
        g.method_25294(cell.x1 - 1, cell.y0 + 3, cell.x1, cell.y1 - 3, argb(232, color))
    }

    /**
     * Overlap of two rectangles, or null when they only touch or do not meet.
     */
    private fun intersect(first: Rect, second: Rect): Rect? {
        val result = Rect(
            maxOf(first.x0, second.x0), maxOf(first.y0, second.y0),
            minOf(first.x1, second.x1), minOf(first.y1, second.y1))
        return if (result.width > 0 && result.height > 0) result else null
    }

    /**
     * Rules page for the shown ruleset, in one scrolling view: banned Pokémon as portraits or
     * text, banned abilities and moves one per line, banned items as icons or text, then
     * incompatible combinations. Heights are computed first, with the same helpers the drawing
     * uses.
     */
    private fun drawRules(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect()
        // Without a rule option there is only a message.
        val option = selectedRule(state)
            ?: return g.method_25300(
                field_22793,
                smallCaps("This tournament's ruleset is unavailable."),
                (c.x0 + c.x1) / 2,
                c.y0 + c.height / 2,
                -0x655C4E)
        g.method_25300(field_22793, smallCaps(option.displayName), (c.x0 + c.x1) / 2, c.y0 + 6, argb(255, 5826784))
        val view = Rect(c.x0 + 6, c.y0 + 31, c.x1 - 6, c.y1 - 5)
        rulesRect = view
        val sectionX = view.x0 + 7
        // Sections get the view width less 18 pixels, at least one portrait wide. Text wraps 5
        // pixels narrower, but at no less than 120.
        val sectionWidth = (view.width - 18).coerceAtLeast(RULES_PORTRAIT_SIZE)
        val lineW = max(120, sectionWidth - 5)
        val pokemonHeight = if (option.pokemonEntries.isNotEmpty()) {
            17 + ruleGridHeight(
                option.pokemonEntries.size,
                sectionWidth,
                RULES_PORTRAIT_SIZE) + 8
        } else {
            ruleTextSectionHeight(option.pokemon, lineW)
        }
        val itemHeight = if (option.itemEntries.isNotEmpty()) {
            17 + ruleGridHeight(option.itemEntries.size, sectionWidth, RULES_ITEM_SIZE) + 8
        } else {
            ruleTextSectionHeight(option.items, lineW)
        }
        val totalH = 4 + pokemonHeight +
            ruleTextSectionHeight(option.abilities, lineW, true) +
            ruleTextSectionHeight(option.moves, lineW, true) +
            itemHeight +
            ruleTextSectionHeight(option.incompatible, lineW)
        rulesMaxScroll = (totalH - view.height).coerceAtLeast(0)
        rulesScroll = rulesScroll.coerceIn(0, rulesMaxScroll)
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        var y = view.y0 + 4 - rulesScroll
        y = if (option.pokemonEntries.isNotEmpty()) {
            drawRulePokemonSection(g, option, view, sectionX, y, sectionWidth, mouseX, mouseY)
        } else {
            drawRuleTextSection(g, "Banned Pokémon", option.pokemon, sectionX, y, lineW)
        }
        y = drawRuleTextSection(g, "Banned Abilities", option.abilities, sectionX, y, lineW, true)
        y = drawRuleTextSection(g, "Banned Moves", option.moves, sectionX, y, lineW, true)
        y = if (option.itemEntries.isNotEmpty()) {
            drawRuleItemSection(g, option.itemEntries, view, sectionX, y, sectionWidth, mouseX, mouseY)
        } else {
            drawRuleTextSection(g, "Banned Items", option.items, sectionX, y, lineW)
        }
        drawRuleTextSection(g, "Incompatible Combinations", option.incompatible, sectionX, y, lineW)
        g.method_44380()
        drawScrollbar(g, view.x1 - 3, view.y0, view.y1, rulesScroll, rulesMaxScroll)
    }

    /**
     * Height of a grid of square cells, at least one row. E.g. 10 cells of 22 in 200 pixels fit 9
     * per row, so 2 rows give 44 pixels; 0 cells still give 22.
     */
    private fun ruleGridHeight(count: Int, width: Int, cellSize: Int): Int {
        val perRow = max(1, width / cellSize)
        return max(1, (count + perRow - 1) / perRow) * cellSize
    }

    /**
     * Height of a text section: 17 for the title, 11 per wrapped line, 8 after. Values are either
     * joined with a middle dot and wrapped as one text, or, with onePerLine, wrapped separately so
     * each starts a line. An empty list counts one line, for "None".
     */
    private fun ruleTextSectionHeight(
        values: List<String>,
        lineWidth: Int,
        onePerLine: Boolean = false
    ): Int {
        val lineCount = when {
            values.isEmpty() -> 1
            onePerLine -> values.sumOf {
                max(1, field_22793.method_1728(class_2561.method_43470(it), lineWidth).size)
            }
            else -> max(
                1, field_22793.method_1728(
                class_2561.method_43470(values.joinToString("  ·  ")), lineWidth).size)
        }
        return 17 + lineCount * 11 + 8
    }

    /**
     * Draws what ruleTextSectionHeight measures and returns the y after it. "None" is drawn in a
     * separate colour.
     */
    private fun drawRuleTextSection(
        g: class_332,
        title: String,
        values: List<String>,
        x: Int,
        startY: Int,
        lineWidth: Int,
        onePerLine: Boolean = false
    ): Int {
        g.method_51433(field_22793, smallCaps(title), x, startY, argb(255, 0xFFC94A), true)
        var y = startY + 17
        val lines = when {
            values.isEmpty() -> field_22793.method_1728(class_2561.method_43470("None"), lineWidth)
            onePerLine -> values.flatMap {
                field_22793.method_1728(class_2561.method_43470(it), lineWidth)
            }
            else -> field_22793.method_1728(
                class_2561.method_43470(values.joinToString("  ·  ")), lineWidth)
        }
        lines.forEach { line ->
            g.method_51430(
                field_22793,
                line,
                x + 5,
                y,
                if (values.isEmpty()) -0x655C4E else -0x17130E,
                false)
            y += 11
        }
        return y + 8
    }

    /**
     * Banned Pokémon as centred portrait tiles with a name tooltip. Returns the y after the grid
     * and its 8-pixel gap.
     */
    private fun drawRulePokemonSection(
        g: class_332,
        option: TournamentRuleOption,
        view: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int
    ): Int {
        g.method_51433(field_22793, smallCaps("Banned Pokémon"), x, startY, argb(255, 0xFFC94A), true)
        val gridY = startY + 17
        val perRow = max(1, width / RULES_PORTRAIT_SIZE)
        // Spare width is split evenly to centre the row: 200 pixels hold 9 tiles of 22, leaving 1
        // pixel on each side.
        val gridOffset = (width - perRow * RULES_PORTRAIT_SIZE) / 2
        option.pokemonEntries.forEachIndexed { index, entry ->
            val cellX = x + gridOffset + index % perRow * RULES_PORTRAIT_SIZE
            val cellY = gridY + index / perRow * RULES_PORTRAIT_SIZE
            if (cellY + RULES_PORTRAIT_SIZE <= view.y0 || cellY >= view.y1) return@forEachIndexed
            val cell = Rect(
                cellX,
                cellY,
                cellX + RULES_PORTRAIT_SIZE,
                cellY + RULES_PORTRAIT_SIZE)
            // Also requires the cursor inside the view, since tiles scrolled under the edges are
            // still laid out.
            val hovered = view.contains(mouseX, mouseY) && cell.contains(mouseX, mouseY)
            if (!drawRulePokemonPortrait(g, option.id, entry, index, cellX, cellY, RULES_PORTRAIT_SIZE)) {
                g.method_25300(field_22793, "?", cellX + RULES_PORTRAIT_SIZE / 2, cellY + 7, -0xAAAAAB)
            }
            if (hovered) pendingTooltip = listOf(class_2561.method_43470(rulePokemonName(entry)).method_54663(0xFFFFFF))
        }
        return gridY + ruleGridHeight(option.pokemonEntries.size, width, RULES_PORTRAIT_SIZE) + 8
    }

    /**
     * The cache key names ruleset, index, species and sorted aspects, so each tile keeps its own
     * animation state and the order of aspects does not matter.
     */
    private fun drawRulePokemonPortrait(
        g: class_332,
        rulesetId: String,
        entry: TournamentRulePokemon,
        index: Int,
        x: Int,
        y: Int,
        size: Int
    ): Boolean = drawPokemonPortrait(
        g,
        "rules/$rulesetId/$index/${entry.species}/${entry.aspects.sorted().joinToString(",")}",
        entry.species,
        entry.aspects,
        x,
        y,
        size)

    /**
     * Draws a species model inside a size × size cell and reports success. The species string
     * loses any namespace, is lowercased and stripped to letters and digits, e.g. "cobblemon:Mr.
     * Mime" becomes "mrmime". An empty or unknown name returns false. An exception while drawing
     * also returns false, after the pose and clip are restored.
     */
    private fun drawPokemonPortrait(
        g: class_332,
        cacheKey: String,
        speciesValue: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int
    ): Boolean {
        val speciesId = speciesValue.substringAfter(':').lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]"), "")
            .takeIf { it.isNotBlank() } ?: return false
        val species = PokemonSpecies.getByName(speciesId) ?: return false
        val state = pokemonPortraitStates.getOrPut(cacheKey) { FloatingState() }
        // Clipped 1 pixel inside the cell.
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = g.method_51448()
        pose.method_22903()
        // Origin at the cell's horizontal centre, near its top; size 28 puts it 2 pixels down.
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        // Scale grows with the cell: 2.5 at 28 pixels, about 1.96 at 22.
        val poseScale = 2.5F * size / 28.0F
        pose.method_22905(poseScale, poseScale, 1f)
        val rendered = runCatching {
            drawProfilePokemon(
                renderablePokemon = RenderablePokemon(species, aspects.toSet()),
                matrixStack = pose,
                rotation = fromEulerXYZDegrees(Quaternionf(), Vector3f(13F, 35F, 0F)),
                state = state,
                partialTicks = lastPartialTick,
                scale = 4.5F)
        }.isSuccess
        pose.method_22909()
        g.method_44380()
        return rendered
    }

    /**
     * Banned items as 20-pixel icon cells; an item that cannot be built or drawn shows "?".
     * Returns the y after the grid.
     */
    private fun drawRuleItemSection(
        g: class_332,
        entries: List<TournamentRuleItem>,
        view: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int
    ): Int {
        g.method_51433(field_22793, smallCaps("Banned Items"), x, startY, argb(255, 0xFFC94A), true)
        val gridY = startY + 17
        val perRow = max(1, width / RULES_ITEM_SIZE)
        val gridOffset = (width - perRow * RULES_ITEM_SIZE) / 2
        entries.forEachIndexed { index, entry ->
            val cellX = x + gridOffset + index % perRow * RULES_ITEM_SIZE
            val cellY = gridY + index / perRow * RULES_ITEM_SIZE
            if (cellY + RULES_ITEM_SIZE <= view.y0 || cellY >= view.y1) return@forEachIndexed
            val cell = Rect(cellX, cellY, cellX + RULES_ITEM_SIZE, cellY + RULES_ITEM_SIZE)
            val hovered = view.contains(mouseX, mouseY) && cell.contains(mouseX, mouseY)
            val stack = ruleItemStack(entry)
            val rendered = stack != null && runCatching { g.method_51427(stack, cellX + 2, cellY + 2) }.isSuccess
            if (!rendered) g.method_25300(field_22793, "?", cellX + RULES_ITEM_SIZE / 2, cellY + 6, -0xAAAAAB)
            if (hovered) pendingTooltip = listOf(class_2561.method_43470(ruleItemName(entry)).method_54663(0xFFFFFF))
        }
        return gridY + ruleGridHeight(entries.size, width, RULES_ITEM_SIZE) + 8
    }

    /**
     * Builds the icon stack for a banned item. A server item id, either explicit or read from the
     * raw id, wins when ServerItemRepository knows it; the result is a fallback item carrying a
     * compound tag with a ServerItem entry. Otherwise iconItem is parsed and looked up. An
     * unparsable id or an empty stack gives null, and a positive iconData is attached to the
     * stack.
     */
    private fun ruleItemStack(entry: TournamentRuleItem): class_1799? {
        val rawId = entry.rawId.trim()
        // Legacy form: "serveritem:x" gives "x"; a plain id with no colon and no "item." prefix is
        // used as it is; anything else gives none.
        val legacyServerItemId = when {
            rawId.startsWith("serveritem:", ignoreCase = true) -> rawId.substringAfter(':').trim()
            !rawId.startsWith("item.", ignoreCase = true) && ':' !in rawId -> rawId
            else -> null
        }
        // The explicit server item id wins over one derived from the raw id
        val serverItemId = sequenceOf(entry.serverItemId, legacyServerItemId)
            .filterNotNull()
            .map { it.trim() }
            .firstOrNull { it.isNotEmpty() && ServerItemRepository.items.containsKey(it) }
        if (serverItemId != null) {
            val fallback = class_1799(class_1802.field_8407)
            val tag = class_2487().apply {
                method_10582("ServerItem", serverItemId)
            }
            fallback.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
            return fallback
        }
        // An id that names no item yields an empty stack, which is rejected below.
        val itemId = class_2960.method_12829(entry.iconItem) ?: return null
        val stack = class_1799(class_7923.field_41178.method_10223(itemId))
        if (stack.method_7960()) return null
        if (entry.iconData > 0) stack.method_57379(class_9334.field_49637, class_9280(entry.iconData))
        return stack
    }

    private fun rulePokemonName(entry: TournamentRulePokemon): String =
        entry.displayName.ifBlank { humanizeRuleId(entry.species) }.ifBlank { "Unknown Pokémon" }

    private fun ruleItemName(entry: TournamentRuleItem): String =
        entry.displayName.ifBlank { humanizeRuleId(entry.rawId) }.ifBlank { "Unknown item" }

    /**
     * Readable name from an id: the part after the first colon, with underscores and hyphens
     * turned into spaces and each word capitalised. E.g. "cobblemon:tapu-koko" gives "Tapu Koko".
     */
    private fun humanizeRuleId(value: String): String = value.substringAfter(':')
        .replace('_', ' ')
        .replace('-', ' ')
        .split(Regex("\\s+"))
        .filter(String::isNotBlank)
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

    /**
     * Bracket page: a row of role-dependent buttons, then one of two views. Non-admin viewers of a
     * hidden bracket get the battle list. Everyone else gets the zoomable bracket: grid, edges,
     * round labels and match cards drawn in world space under pan and zoom, with the search
     * overlay on top.
     */
    private fun drawBracket(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect(); val y = c.y0
        val actions = mutableListOf<Triple<String, Int, () -> Unit>>()
        // Ready matches, not counting structural byes.
        val pendingBattles = state.matches.count { it.state == 1 && !isStructuralBye(it) }
        if (state.admin && !state.viewingArchive) {
            val activeMatches = state.matches.count { it.state == 2 || it.state == 3 }
            val issueMatches = state.matches.count { it.issueSeverity != 0 }
            // E.g. 3 running matches and 1 with an issue read "Battles 3 · !1", and the button
            // takes DANGER's colour value.
            val battleLabel = buildString { append("Battles "); append(activeMatches); if (issueMatches > 0) { append(" · !"); append(issueMatches) } }
            actions += Triple("Players", 0x58E8E0) { openPage(Page.PARTICIPANTS) }
            actions += Triple(battleLabel, if (issueMatches > 0) 0xE5533C else 0x58E8E0) { openPage(Page.BATTLES) }
            actions += Triple("Settings", 0xFFC94A) { openPage(Page.SETTINGS) }
        } else if (!state.bracketHidden && state.spectatableMatches.isNotEmpty()) {
            actions += Triple("Live Battles ${state.spectatableMatches.size}", 0x58E8E0) { openPage(Page.SPECTATE) }
        }
        if (state.viewingArchive) actions += Triple("Current", 0x55D96A) { sendAction(15) }
        val showNewTournament = state.admin && !state.viewingArchive && state.phase >= 2
        val showBattlesReady = state.admin && !state.viewingArchive && pendingBattles > 0
        if (actions.isNotEmpty() || showNewTournament || showBattlesReady) {
            // The right-hand button takes a quarter of the content width, kept within 94 to 118
            // pixels; e.g. 438 wide gives 109.
            val rightActionWidth = if (showBattlesReady || showNewTournament) minOf(118, maxOf(94, c.width / 4)) else 0
            val rowRight = c.x1 - rightActionWidth - if (rightActionWidth > 0) 7 else 0
            val gap = 5
            if (actions.isNotEmpty()) {
                // The left buttons share the rest equally with 5-pixel gaps, at least 36 pixels
                // each. The last one is trimmed to end at rowRight.
                val buttonWidth = ((rowRight - c.x0 - gap * (actions.size - 1).coerceAtLeast(0)) / actions.size).coerceAtLeast(36)
                actions.forEachIndexed { index, (label, color, action) ->
                    val bx = c.x0 + index * (buttonWidth + gap)
                    drawButton(g, Rect(bx, y, minOf(bx + buttonWidth, rowRight), y + 22), label, color, true, mouseX, mouseY, action)
                }
            }
            if (showBattlesReady) {
                // Ready battles take the right-hand slot ahead of the new-tournament button.
                drawButton(g, Rect(c.x1 - rightActionWidth, y, c.x1, y + 22), "Battles Ready $pendingBattles", 0xA78BFA, true, mouseX, mouseY) { openPage(Page.READY_BATTLES) }
            } else if (showNewTournament) {
                drawButton(g, Rect(c.x1 - rightActionWidth, y, c.x1, y + 22), "+ New Tournament", 0x55D96A, true, mouseX, mouseY) {
                    // Starts the create form blank, with the first offered ruleset.
                    nameDraft = ""; nameBox?.method_1852("")
                    selectedRuleId = state.ruleOptions.firstOrNull()?.id ?: ""
                    openPage(Page.CREATE)
                }
            }
        }
        val canvas = bracketCanvasRect(state)
        // Hidden bracket for a non-admin: the battle list replaces the graph entirely.
        if (state.bracketHidden && !state.admin) { drawSpectatorBattleList(g, state, canvas, mouseX, mouseY, hiddenBracketDashboard = true); return }
        if (state.matches.isEmpty()) { g.method_25300(field_22793, smallCaps("The bracket is being prepared…"), (canvas.x0 + canvas.x1) / 2, (canvas.y0 + canvas.y1) / 2, 0xFF9AA3B2.toInt()); return }
        // The layout is rebuilt every frame from the snapshot.
        bracketLayout = buildBracketLayout(state)
        // A remembered view is applied before fitting, and it clears the fit request, so it wins.
        pendingBracketView?.let { restoreBracketView(canvas, it) }
        if (fitRequested) fitBracket(canvas)
        clampPan(canvas)

        fillRounded(g, canvas, argb(208, 0x080D13))
        // Background grid that scrolls with the pan offset
        val grid = 0x0CFFFFFF
        // Grid lines every 24 pixels follow the pan: panX −50 gives an offset of 22.
        var gx0 = canvas.x0 + ((panX % 24.0 + 24.0) % 24.0).roundToInt()
        while (gx0 < canvas.x1) { g.method_25294(gx0, canvas.y0, gx0 + 1, canvas.y1, grid); gx0 += 24 }
        var gy0 = canvas.y0 + ((panY % 24.0 + 24.0) % 24.0).roundToInt()
        while (gy0 < canvas.y1) { g.method_25294(canvas.x0, gy0, canvas.x1, gy0 + 1, grid); gy0 += 24 }

        g.method_44379(canvas.x0, canvas.y0, canvas.x1, canvas.y1)
        val pose = g.method_51448()
        pose.method_22903()
        // World to screen: translate to the canvas origin plus pan, then scale by zoom.
        pose.method_22904(canvas.x0 + panX, canvas.y0 + panY, 0.0); pose.method_22905(zoom.toFloat(), zoom.toFloat(), 1.0f)
        drawBracketEdges(g, bracketLayout)
        drawRoundLabels(g, bracketLayout)
        // The mouse is converted to world space so hover tests match the scaled cards.
        val world = screenToWorld(canvas, mouseX.toDouble(), mouseY.toDouble())
        bracketLayout.matches.filter { !it.structuralBye }.forEach { drawMatchCard(g, state, it, world.first, world.second) }
        pose.method_22909()
        g.method_44380()
        // The search overlay is drawn in screen space, after the transform has been popped.
        if (searchOpen) drawBracketSearch(g, canvas, mouseX, mouseY)
    }

    /**
     * Admin list of running matches (state 2 or 3) and matches with an issue. They are sorted most
     * severe first, then by state, latest round, bracket type and position. Each row opens match
     * controls.
     */
    private fun drawBattleMonitor(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        if (!state.admin || state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        val c = contentRect()
        val active = state.matches.count { it.state == 2 || it.state == 3 }
        val issues = state.matches.count { it.issueSeverity != 0 }
        val summary = "$active active  ·  $issues issue${if (issues == 1) "" else "s"}"
        graphics.method_51433(
            field_22793,
            smallCaps(summary),
            c.x0 + 8,
            c.y0 + 7,
            if (issues > 0) argb(255, 0xE5533C) else 0xFF9AA3B2.toInt(),
            false
        )
        val listRect = Rect(c.x0, c.y0 + 30, c.x1, c.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        // Structural byes are left out even when they carry an issue.
        val monitored = state.matches
            .filter { !isStructuralBye(it) && (it.state == 2 || it.state == 3 || it.issueSeverity != 0) }
            .sortedWith(
                compareByDescending<TournamentMatch> { it.issueSeverity }
                    .thenByDescending { it.state }
                    .thenByDescending { it.round }
                    .thenBy { it.bracketType }
                    .thenBy { it.position }
            )
        if (monitored.isEmpty()) {
            graphics.method_25300(
                field_22793,
                smallCaps("No active battles or reported issues."),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        // Rows of 40 pixels on a 45-pixel pitch; e.g. 8 rows take 360 pixels, so a 180-pixel view
        // scrolls up to 180.
        battleMaxScroll = (monitored.size * 45 - view.height).coerceAtLeast(0)
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in monitored.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Hit area clipped to the view.
            val hitRect = Rect(
                row.x0,
                row.y0.coerceAtLeast(view.y0),
                row.x1,
                row.y1.coerceAtMost(view.y1)
            )
            val hovered = hitRect.contains(mouseX, mouseY)
            // Severity 2 uses DANGER's value and severity 1 AMBER's. Without an issue, state 3
            // uses CYAN's value and anything else AMBER's.
            val severityColor = when {
                match.issueSeverity == 2 -> 0xE5533C
                match.issueSeverity == 1 -> 0xFFC94A
                match.state == 3 -> 0x58E8E0
                else -> 0xFFC94A
            }
            fillRounded(graphics, row, argb(if (hovered) 160 else 104, 0x1A2532))
            graphics.method_25294(
                row.x0 + 1, row.y0 + 2,
                row.x0 + 4, row.y1 - 2,
                argb(224, severityColor)
            )
            val (slot1, slot2) = displaySlots(match, matchesById, participants)
            // bracketType 1 is labelled as the third-place match. Positions count from 0 but are
            // shown from 1.
            val prefix = if (match.bracketType == 1) {
                "Third Place"
            } else {
                "Round ${match.round} · Match ${match.position + 1}"
            }
            graphics.method_51433(
                field_22793,
                smallCaps(prefix),
                row.x0 + 11,
                row.y0 + 7,
                argb(255, severityColor),
                false
            )
            // The names leave 190 pixels at the right for the status label.
            val players = "${displayLabel(slot1)}  vs  ${displayLabel(slot2)}"
            graphics.method_51433(
                field_22793,
                ellipsize(players, row.width - 190),
                row.x0 + 11,
                row.y0 + 22,
                0xFFE8ECF2.toInt(),
                false
            )
            val issue = matchStatusLabel(match)
            val issueWidth = field_22793.method_1727(smallCaps(issue))
            graphics.method_51433(
                field_22793,
                smallCaps(issue),
                row.x1 - issueWidth - 12,
                row.y0 + 15,
                argb(255, severityColor),
                false
            )
            clickTargets.add(ClickTarget(hitRect, true) { openMatchControls(match.matchId) })
            if (hovered) {
                pendingTooltip = if (match.issueSeverity != 0) issueTooltip(match)
                else plainTooltip("Click to open match controls.")
            }
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }

    /**
     * Admin list of ready matches (state 1, without structural byes), sorted by round, bracket
     * type and position. Each row has a Start button that sends code 11, and the row itself opens
     * match controls.
     */
    private fun drawReadyBattles(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        if (!state.admin || state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        val c = contentRect()
        val battles = state.matches
            .filter { it.state == 1 && !isStructuralBye(it) }
            .sortedWith(
                compareBy<TournamentMatch> { it.round }
                    .thenBy { it.bracketType }
                    .thenBy { it.position }
            )
        val summary = "${battles.size} battle${if (battles.size == 1) "" else "s"} ready to start"
        graphics.method_51433(
            field_22793,
            smallCaps(summary),
            c.x0 + 8,
            c.y0 + 7,
            argb(255, 0xA78BFA),
            false
        )
        val listRect = Rect(c.x0, c.y0 + 30, c.x1, c.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        if (battles.isEmpty()) {
            graphics.method_25300(
                field_22793,
                smallCaps("No battles are ready to start."),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        battleMaxScroll = (battles.size * 45 - view.height).coerceAtLeast(0)
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in battles.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Rows with no overlap with the view are skipped.
            val hitRect = intersect(row, view) ?: continue
            val hovered = hitRect.contains(mouseX, mouseY)
            val (slot1, slot2) = displaySlots(match, matchesById, participants)
            val prefix = if (match.bracketType == 1) "Third Place" else "Round ${match.round} · Match ${match.position + 1}"
            fillRounded(graphics, row, argb(if (hovered) 160 else 104, 0x1A2532))
            graphics.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, 0xA78BFA))
            graphics.method_51433(field_22793, smallCaps(prefix), row.x0 + 11, row.y0 + 7, argb(255, 0xA78BFA), false)
            graphics.method_51433(
                field_22793,
                ellipsize("${displayLabel(slot1)}  vs  ${displayLabel(slot2)}", row.width - 64 - 31),
                row.x0 + 11,
                row.y0 + 22,
                0xFFE8ECF2.toInt(),
                false
            )
            clickTargets.add(ClickTarget(hitRect, true) { openMatchControls(match.matchId) })
            // The button is only drawn when the whole row is inside the view
            if (row.y0 >= view.y0 && row.y1 <= view.y1) {
                drawButton(
                    graphics,
                    Rect(row.x1 - 64 - 8, row.y0 + 8, row.x1 - 8, row.y1 - 8),
                    "Start",
                    0xA78BFA,
                    !actionsBlocked(),
                    mouseX,
                    mouseY
                ) { sendAction(11, match.matchId) }
            }
            if (hovered) pendingTooltip = plainTooltip("Open match controls or start this battle now.")
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }

    /**
     * Live battle list for spectators; archived views go to the bracket instead.
     */
    private fun drawSpectatorBattles(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        if (state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        drawSpectatorBattleList(
            graphics,
            state,
            contentRect(),
            mouseX,
            mouseY,
            hiddenBracketDashboard = state.bracketHidden && !state.admin
        )
    }

    /**
     * Matches the server lists as watchable, by displayNumber then id, each with a Spectate button
     * that sends code 17. With a hidden bracket the title changes, a note is added, and the list
     * starts 7 pixels lower.
     */
    private fun drawSpectatorBattleList(
        graphics: class_332,
        state: TournamentStatePacket,
        rect: Rect,
        mouseX: Int,
        mouseY: Int,
        hiddenBracketDashboard: Boolean
    ) {
        val matches = state.spectatableMatches.sortedWith(
            compareBy<TournamentSpectatableMatch> { it.displayNumber }
                .thenBy { it.matchId }
        )
        val title = if (hiddenBracketDashboard) "Private Bracket · Active Battles" else "Active Tournament Battles"
        graphics.method_51433(field_22793, smallCaps(title), rect.x0 + 8, rect.y0 + 7, argb(255, 0x58E8E0), false)
        if (hiddenBracketDashboard) {
            graphics.method_51433(
                field_22793,
                smallCaps(ellipsize("Battle numbers use the same randomized order for every spectator.", rect.width - 16)),
                rect.x0 + 8,
                rect.y0 + 19,
                0xFF9AA3B2.toInt(),
                false
            )
        }
        val headerHeight = if (hiddenBracketDashboard) 34 else 27
        val listRect = Rect(rect.x0, rect.y0 + headerHeight, rect.x1, rect.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        if (matches.isEmpty()) {
            val empty = if (hiddenBracketDashboard) {
                "The bracket is private and no battles are available to watch."
            } else {
                "No tournament battles are available to watch."
            }
            graphics.method_25300(
                field_22793,
                ellipsize(smallCaps(empty), listRect.width - 20),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        battleMaxScroll = (matches.size * 45 - view.height).coerceAtLeast(0)
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in matches.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Names appear only when both are present.
            val names = listOfNotNull(match.player1Name, match.player2Name)
            val spectateWidth = 74
            val textWidth = row.width - spectateWidth - 31
            // The names are ellipsized so the battle number stays intact. If even "..." would not
            // fit beside the suffix, only "Battle n" is shown.
            val text = if (names.size == 2) {
                val source = "${names[0]} vs. ${names[1]}"
                val suffix = " - Battle ${match.displayNumber}"
                val availableMatchup = textWidth - field_22793.method_1727(suffix)
                if (availableMatchup > field_22793.method_1727("...")) {
                    ellipsize(source, availableMatchup) + suffix
                } else {
                    "Battle ${match.displayNumber}"
                }
            } else {
                "Battle ${match.displayNumber}"
            }
            fillRounded(graphics, row, argb(104, 0x1A2532))
            graphics.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, 0x58E8E0))
            // Text centred vertically in the 40-pixel row.
            graphics.method_51433(
                field_22793,
                text,
                row.x0 + 11,
                row.y0 + (row.height - field_22793.field_2000) / 2,
                0xFFE8ECF2.toInt(),
                false
            )
            // The Spectate button appears only when the row is wholly visible.
            if (row.y0 >= view.y0 && row.y1 <= view.y1) {
                drawButton(
                    graphics,
                    Rect(row.x1 - spectateWidth - 8, row.y0 + 8, row.x1 - 8, row.y1 - 8),
                    "Spectate",
                    0x58E8E0,
                    !actionsBlocked(),
                    mouseX,
                    mouseY
                ) { sendAction(17, match.matchId) }
            }
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }

    /**
     * Admin match dialog. It clears the page's click targets and tooltip so only the dialog
     * reacts. It shows the players, status and any issue, then either a confirmation step (manual
     * winner or undo) or the winner buttons plus one action button chosen by match state.
     */
    private fun drawMatchControls(context: class_332, state: TournamentStatePacket, match: TournamentMatch, mouseX: Int, mouseY: Int) {
        clickTargets.clear()
        pendingTooltip = null
        val root = panelRect()
        context.method_25294(root.x0, root.y0 + 30, root.x1, root.y1, -1207959552)
        // Dialog size: up to 430 × 248 and at least 260 × 176, centred on screen.
        val modalWidth = minOf(430, root.width - 24).coerceAtLeast(260)
        val modalHeight = minOf(248, root.height - 38).coerceAtLeast(176)
        val modal = Rect((field_22789 - modalWidth) / 2, (field_22790 - modalHeight) / 2, (field_22789 + modalWidth) / 2, (field_22790 + modalHeight) / 2)
        fillRounded(context, modal, argb(248, 0x111923))
        // Issue severity takes priority over match state for the accent.
        val accent = when {
            match.issueSeverity == 1 -> AMBER
            match.issueSeverity == 2 -> DANGER
            match.state == 1 -> VIOLET
            match.state == 3 -> CYAN
            match.state == 4 -> GREEN
            else -> AMBER
        }
        context.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(240, accent))
        context.method_51433(field_22793, smallCaps("Match Controls"), modal.x0 + 16, modal.y0 + 13, argb(255, accent), true)
        drawButton(context, Rect(modal.x1 - 30, modal.y0 + 7, modal.x1 - 10, modal.y0 + 27), "×", DANGER, true, mouseX, mouseY) { closeMatchControls() }

        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        // Real entries for the winner buttons; the display slots may show placeholders such as
        // "Winner of R1 M2" instead.
        val p1 = match.participant1EntryId?.let(participants::get)
        val p2 = match.participant2EntryId?.let(participants::get)
        val (displayP1, displayP2) = displaySlots(match, matchesById, participants)
        context.method_25300(field_22793, ellipsize(displayLabel(displayP1) + "  vs  " + displayLabel(displayP2), modal.width - 42), (modal.x0 + modal.x1) / 2, modal.y0 + 38, -1512206)
        context.method_25300(field_22793, smallCaps(matchStatusLabel(match)), (modal.x0 + modal.x1) / 2, modal.y0 + 55, argb(255, accent))

        val issueRect = Rect(modal.x0 + 16, modal.y0 + 72, modal.x1 - 16, modal.y0 + 99)
        if (match.issueSeverity != 0) {
            fillRounded(context, issueRect, argb(85, accent))
            val issueText = "! ${match.issueCode.ifBlank { "MATCH ISSUE" }} · ${match.issueReason.ifBlank { "No details were supplied." }}"
            context.method_51433(field_22793, ellipsize(issueText, issueRect.width - 12), issueRect.x0 + 6, issueRect.y0 + 9, argb(255, accent), false)
            if (issueRect.contains(mouseX, mouseY)) pendingTooltip = issueTooltip(match)
        } else {
            context.method_25300(field_22793, smallCaps("No reported match issues."), (issueRect.x0 + issueRect.x1) / 2, issueRect.y0 + 9, -6642766)
        }

        // A winner awaiting confirmation replaces all other buttons with Cancel and Confirm
        // Winner.
        val pendingWinner = pendingWinnerSlotId
        if (pendingWinner != null) {
            val winner = participants[pendingWinner]?.name ?: "selected player"
            val prompt = "Confirm $winner as winner? Live battles will end and affected later matches will reset."
            context.method_25300(field_22793, ellipsize(prompt, modal.width - 44), (modal.x0 + modal.x1) / 2, modal.y1 - 78, argb(255, DANGER))
            drawButton(context, Rect(modal.x0 + 20, modal.y1 - 52, modal.x0 + 128, modal.y1 - 26), "Cancel", CYAN, true, mouseX, mouseY) { pendingWinnerSlotId = null }
            drawButton(context, Rect(modal.x1 - 156, modal.y1 - 52, modal.x1 - 20, modal.y1 - 26), "Confirm Winner", DANGER, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                // flag true marks the confirmed form of the manual-winner action.
                sendAction(ACTION_SET_MANUAL_WINNER, match.matchId, pendingWinner.toString(), flag = true)
            }
            return
        }

        // An undo awaiting confirmation works the same way, with ACTION_UNDO_MATCH.
        if (pendingUndoResult) {
            val prompt = "Undo this result? This match and every dependent result will be reset."
            context.method_25300(field_22793, ellipsize(prompt, modal.width - 44), (modal.x0 + modal.x1) / 2, modal.y1 - 78, argb(255, DANGER))
            drawButton(context, Rect(modal.x0 + 20, modal.y1 - 52, modal.x0 + 128, modal.y1 - 26), "Cancel", CYAN, true, mouseX, mouseY) { pendingUndoResult = false }
            drawButton(context, Rect(modal.x1 - 156, modal.y1 - 52, modal.x1 - 20, modal.y1 - 26), "Confirm Undo", DANGER, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_UNDO_MATCH, match.matchId, flag = true)
            }
            return
        }

        // A winner can be recorded only when both entries are known and the match is neither
        // waiting nor a bye.
        val canRecord = p1 != null && p2 != null && match.state != MATCH_WAITING && match.state != MATCH_BYE
        val winButtonY = modal.y1 - 82
        val winWidth = (modal.width - 48) / 2
        // The current winner's button reads "Current" and is disabled.
        val p1Winner = p1 != null && p1.entryId == match.winnerEntryId
        val p2Winner = p2 != null && p2.entryId == match.winnerEntryId
        drawButton(context, Rect(modal.x0 + 16, winButtonY, modal.x0 + 16 + winWidth, winButtonY + 25), "${if (p1Winner) "Current" else "Winner"}: ${displayLabel(displayP1)}", GREEN, canRecord && !p1Winner, mouseX, mouseY) {
            // Enabled only when canRecord holds, and canRecord needs p1.
            chooseManualWinner(state, match, p1!!.entryId)
        }
        drawButton(context, Rect(modal.x1 - 16 - winWidth, winButtonY, modal.x1 - 16, winButtonY + 25), "${if (p2Winner) "Current" else "Winner"}: ${displayLabel(displayP2)}", GREEN, canRecord && !p2Winner, mouseX, mouseY) {
            chooseManualWinner(state, match, p2!!.entryId)
        }

        // Action button: Undo for a completed match, Start for a ready one with both players,
        // Spectate when the server lists the match as watchable, otherwise a disabled Start.
        val canStartBattle = match.state == MATCH_READY && p1 != null && p2 != null
        val isRegistered = state.spectatableMatches.any { option -> option.matchId == match.matchId }
        val actionButton = Rect(modal.x0 + 16, modal.y1 - 43, modal.x1 - 16, modal.y1 - 17)
        if (match.state == MATCH_COMPLETED) {
            drawButton(context, actionButton, "Undo Result", DANGER, !actionsBlocked(), mouseX, mouseY) {
                pendingUndoResult = true
                playClick()
            }
        } else if (canStartBattle) {
            drawButton(context, actionButton, "Start Battle", VIOLET, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_START_MATCH, match.matchId)
            }
        } else if (isRegistered) {
            drawButton(context, actionButton, "Spectate Battle", CYAN, !actionsBlocked(), mouseX, mouseY) {
                closeMatchControls(playSound = false)
                sendAction(ACTION_SPECTATE_MATCH, match.matchId)
            }
        } else {
            drawButton(context, actionButton, "Start Battle", CYAN, enabled = false, mouseX, mouseY) {}
        }
        if (match.state == MATCH_COMPLETED) {
            context.method_25300(field_22793, smallCaps("Undoing clears this match and all dependent results."), (modal.x0 + modal.x1) / 2, modal.y1 - 95, -6642766)
        }
    }

    /**
     * Runs draw with the pose raised 200 on z so the dialog sits above the page. The pose is
     * popped even if draw throws.
     */
    private fun drawModalLayer(context: class_332, draw: () -> Unit) {
        val pose = context.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        try {
            draw()
        } finally {
            pose.method_22909()
        }
    }

    /**
     * Sets a manual winner. It asks for confirmation when manualWinnerNeedsConfirmation says so;
     * otherwise it sends ACTION_SET_MANUAL_WINNER at once, with the entry id as text.
     */
    private fun chooseManualWinner(state: TournamentStatePacket, match: TournamentMatch, winnerSlotId: UUID) {
        if (actionsBlocked()) return
        if (manualWinnerNeedsConfirmation(state, match)) {
            pendingWinnerSlotId = winnerSlotId
            playClick()
        } else {
            closeMatchControls(playSound = false)
            sendAction(ACTION_SET_MANUAL_WINNER, match.matchId, winnerSlotId.toString())
        }
    }

    /**
     * A manual winner needs confirmation when the match is starting, active or complete, or when
     * any match downstream has left the waiting state. Downstream matches are found breadth-first
     * through source1MatchId and source2MatchId. E.g. a ready match whose dependent is already
     * ready needs confirmation.
     */
    private fun manualWinnerNeedsConfirmation(state: TournamentStatePacket, match: TournamentMatch): Boolean {
        if (match.state == MATCH_ACTIVE || match.state == MATCH_STARTING || match.state == MATCH_COMPLETED) return true
        // Walk every match fed by this one; any that has left the waiting state would be reset.
        val queue = ArrayDeque<UUID>()
        // The seen set stops repeats when two paths reach the same match.
        val seen = LinkedHashSet<UUID>()
        queue.add(match.matchId)
        while (queue.isNotEmpty()) {
            val source = queue.removeFirst()
            state.matches.filter { it.source1MatchId == source || it.source2MatchId == source }.forEach { dependent ->
                if (seen.add(dependent.matchId)) {
                    if (dependent.state != MATCH_WAITING) return true
                    queue.add(dependent.matchId)
                }
            }
        }
        return false
    }

    /**
     * Opens the dialog for a real match and resets its confirmations and any bracket drag. It is
     * ignored while an action is pending.
     */
    private fun openMatchControls(matchId: UUID) {
        if (actionsBlocked()) return
        val match = snapshot?.matches?.firstOrNull { it.matchId == matchId } ?: return
        if (isStructuralBye(match)) return
        selectedMatchId = matchId
        pendingWinnerSlotId = null
        pendingUndoResult = false
        bracketDragging = false
        playClick()
    }

    private fun closeMatchControls(playSound: Boolean = true) {
        selectedMatchId = null
        pendingWinnerSlotId = null
        pendingUndoResult = false
        if (playSound) playClick()
    }

    /**
     * Label from the match state. An issue changes Ready to "Needs attention", and severity 1
     * marks an active match as unverified.
     */
    private fun matchStatusLabel(match: TournamentMatch): String = when (match.state) {
        MATCH_READY -> if (match.issueSeverity == 0) "Ready" else "Needs attention"
        MATCH_STARTING -> "Starting battle"
        MATCH_ACTIVE -> if (match.issueSeverity == 1) "In progress · unverified" else "In progress"
        MATCH_COMPLETED -> "Complete"
        MATCH_BYE -> "Bye"
        else -> "Waiting"
    }

    /**
     * A bye in layout terms: state MATCH_BYE, or a completed winner-bracket match with exactly one
     * entrant, who is the winner, and no loser. Such matches are neither drawn nor clickable.
     */
    private fun isStructuralBye(match: TournamentMatch): Boolean {
        if (match.state == MATCH_BYE) return true
        if (match.state == MATCH_COMPLETED && match.bracketType == BRACKET_WINNER) {
            val only = listOfNotNull(match.participant1EntryId, match.participant2EntryId).singleOrNull()
            return only != null && match.winnerEntryId == only && match.loserEntryId == null
        }
        return false
    }

    /**
     * Text for one side of a match. An explicit entry shows its name, flagged as a bye advance
     * when past round 1 and it came from no match or from a bye. Otherwise a resolved source
     * supplies its winner (its loser for BRACKET_LOSER), and an unresolved one gives e.g. "Winner
     * of R2 M1". Without a source, the side reads "Open slot" in round 1 and "Winner of prior
     * match" later.
     */
    private fun displaySlot(
        match: TournamentMatch,
        explicitEntryId: UUID?,
        sourceMatchId: UUID?,
        matchesById: Map<UUID, TournamentMatch>,
        participantsById: Map<UUID, TournamentParticipant>
    ): DisplaySlot {
        val source = sourceMatchId?.let(matchesById::get)
        if (explicitEntryId != null) {
            return DisplaySlot(explicitEntryId, participantsById[explicitEntryId]?.name ?: "Unknown entrant", match.round > 1 && (sourceMatchId == null || source?.let(::isStructuralBye) == true))
        }
        if (source != null) {
            val resolved = source.state == MATCH_COMPLETED || source.state == MATCH_BYE
            val outcome = if (match.bracketType == BRACKET_LOSER) source.loserEntryId else source.winnerEntryId
            if (resolved && outcome != null) {
                val name = participantsById[outcome]?.name ?: "Unknown entrant"
                return DisplaySlot(
                    outcome,
                    name,
                    match.bracketType != BRACKET_LOSER && isStructuralBye(source)
                )
            }
            val role = if (match.bracketType == BRACKET_LOSER) "Loser" else "Winner"
            return DisplaySlot(null, "$role of R${source.round} M${source.position + 1}")
        }
        val role = if (match.bracketType == BRACKET_LOSER) "Loser" else "Winner"
        return DisplaySlot(null, if (match.round > 1) "$role of prior match" else "Open slot")
    }

    private fun displaySlots(
        match: TournamentMatch,
        matchesById: Map<UUID, TournamentMatch>,
        participantsById: Map<UUID, TournamentParticipant>
    ): Pair<DisplaySlot, DisplaySlot> =
        displaySlot(match, match.participant1EntryId, match.source1MatchId, matchesById, participantsById) to
            displaySlot(match, match.participant2EntryId, match.source2MatchId, matchesById, participantsById)

    /**
     * Appends "[BYE]" to the label of a bye advance.
     */
    private fun displayLabel(slot: DisplaySlot): String = if (slot.byeAdvance) "${slot.label} [BYE]" else slot.label

    /**
     * Lays out the bracket in world space. Main rounds (bracketType 0) are columns 252 apart
     * starting at x 34. Round i has a pitch of 72 × 2^i, so each match is centred between its two
     * sources. Third-place matches stack below the main bracket in the final's column. Returns the
     * matches, the labels, and the graph size with 34 pixels of padding right and 42 below.
     */
    private fun buildBracketLayout(state: TournamentStatePacket): BracketLayout {
        val main = state.matches.filter { it.bracketType == 0 }
        val third = state.matches.filter { it.bracketType == 1 }
        val matchesById = state.matches.associateBy { it.matchId }
        val participantsById = state.participants.associateBy { it.entryId }
        val rounds = main.map { it.round }.distinct().sorted()
        val layouts = mutableListOf<MatchLayout>()
        val labels = mutableListOf<RoundLabel>()
        var mainBottom = 70.0
        rounds.forEachIndexed { roundIndex, round ->
            val roundMatches = main
                .filter { it.round == round }
                .sortedBy { it.position }
            val x = 34.0 + roundIndex * COLUMN_GAP
            // Each later round doubles the vertical spacing so matches sit between their sources.
            val pitch = ROW_PITCH * 2.0.pow(roundIndex.coerceAtMost(8))
            val offset = (pitch - MATCH_HEIGHT) / 2.0 + 38.0
            roundMatches.forEach { match ->
                val y = offset + match.position * pitch
                val (player1, player2) = displaySlots(match, matchesById, participantsById)
                layouts.add(MatchLayout(match, x, y, player1, player2, isStructuralBye(match)))
                mainBottom = max(mainBottom, y + MATCH_HEIGHT)
            }
            // Names count back from the last round: with 4 rounds they are Round 1, Quarterfinals,
            // Semifinals and Final.
            val name = when (roundIndex) {
                rounds.lastIndex -> "Final"
                rounds.lastIndex - 1 -> "Semifinals"
                rounds.lastIndex - 2 -> "Quarterfinals"
                else -> "Round ${roundIndex + 1}"
            }
            labels.add(RoundLabel(name, x + MATCH_WIDTH / 2, 18.0))
        }
        // Column of the last main round, or 34 when there are no main matches.
        val finalX = layouts
            .filter { it.match.bracketType == 0 }
            .maxOfOrNull { it.x } ?: 34.0
        // Third-place matches are stacked below the main bracket, in the final's column.
        third
            .sortedBy { it.position }
            .forEachIndexed { index, match ->
                val y = mainBottom + 86.0 + index * 70.0
                val (player1, player2) = displaySlots(match, matchesById, participantsById)
                layouts.add(MatchLayout(match, finalX, y, player1, player2, isStructuralBye(match)))
                mainBottom = max(mainBottom, y + MATCH_HEIGHT)
            }
        if (third.isNotEmpty()) {
            val thirdTop = layouts
                .filter { it.match.bracketType == 1 }
                .minOf { it.y }
            labels.add(RoundLabel("Third Place", finalX + MATCH_WIDTH / 2, thirdTop - 17.0))
        }
        // Graph size used by fitting and pan clamping.
        val graphW = (layouts.maxOfOrNull { it.x + MATCH_WIDTH } ?: MATCH_WIDTH) + 34.0
        val graphH = mainBottom + 42.0
        return BracketLayout(layouts, labels, graphW, graphH)
    }

    /**
     * Connects each drawn match to the matches feeding it with elbow lines. Sources are the
     * explicit source ids when any is set. A main match with only direct entries has none.
     * bracketType 1 uses the first two matches of the second-to-last main round. Anything else
     * uses positions 2p and 2p+1 of the previous main round. Bye sources get no line.
     */
    private fun drawBracketEdges(
        g: class_332,
        layout: BracketLayout
    ) {
        val matchesById = layout.matches.associateBy { it.match.matchId }
        val mainRounds = layout.matches
            .filter { it.match.bracketType == 0 }
            .groupBy { it.match.round }
            .toSortedMap()
        layout.matches
            .filterNot { it.structuralBye }
            .forEach { destination ->
                val match = destination.match
                val explicitSources = listOfNotNull(
                    match.source1MatchId?.let { matchesById[it] }?.let { 0 to it },
                    match.source2MatchId?.let { matchesById[it] }?.let { 1 to it }
                )
                val hasExplicitSources = match.source1MatchId != null || match.source2MatchId != null
                val isByeOnlyBridge = match.bracketType == 0 &&
                    (match.participant1EntryId != null || match.participant2EntryId != null)
                val sources: List<Pair<Int, MatchLayout>> = when {
                    hasExplicitSources -> explicitSources
                    isByeOnlyBridge -> emptyList()
                    // E.g. with rounds 1 to 3, the third-place match draws from the first two
                    // round-2 matches.
                    match.bracketType == 1 -> mainRounds.values
                        .toList()
                        .dropLast(1)
                        .lastOrNull()
                        ?.take(2)
                        ?.mapIndexed { index, source -> index to source }
                        .orEmpty()
                    else -> {
                        val previousRound = mainRounds.entries
                            .toList()
                            .takeWhile { (round, _) -> round < match.round }
                            .lastOrNull()
                            ?.value
                            .orEmpty()
                            .sortedBy { it.match.position }
                        previousRound
                            .drop(match.position * 2)
                            .take(2)
                            .mapIndexed { index, source -> index to source }
                    }
                }
                sources
                    .filter { (_, source) -> !source.structuralBye }
                    .forEach { (targetSlot, source) ->
                    val color = if (match.bracketType == 1) 0xC7834A else 0xFFC94A
                    // Runs from the middle of the source's right edge to the destination's left
                    // edge, landing at 15.6 for the first slot and 36.4 for the second, i.e. 30%
                    // and 70% of the 52-pixel card.
                    drawElbow(
                        g,
                        source.x + MATCH_WIDTH,
                        source.y + MATCH_HEIGHT / 2,
                        destination.x,
                        destination.y + if (targetSlot == 0) 15.6 else 36.4,
                        argb(144, color)
                    )
                }
            }
    }

    /**
     * Horizontal, vertical, horizontal, turning halfway between the two x values.
     */
    private fun drawElbow(g: class_332, sx: Double, sy: Double, tx: Double, ty: Double, color: Int) {
        val mid = (sx + tx) / 2.0
        fillLine(g, sx, sy, mid, sy, color)
        fillLine(g, mid, minOf(sy, ty), mid, maxOf(sy, ty), color)
        fillLine(g, mid, ty, tx, ty, color)
    }

    // Draws a 2px thick line along whichever axis spans the larger distance.
    private fun fillLine(g: class_332, x0: Double, y0: Double, x1: Double, y1: Double, color: Int) {
        val left = minOf(x0, x1).roundToInt()
        val right = maxOf(x0, x1).roundToInt()
        val top = minOf(y0, y1).roundToInt()
        val bottom = maxOf(y0, y1).roundToInt()
        // A mostly horizontal line becomes a 2-pixel-tall strip, otherwise a 2-pixel-wide one;
        // each is at least 1 pixel long.
        if (right - left >= bottom - top) {
            g.method_25294(left, top, maxOf(left + 1, right), top + 2, color)
        } else {
            g.method_25294(left, top, left + 2, maxOf(top + 1, bottom), color)
        }
    }

    /**
     * Labels at their world positions; the third-place label uses the BRONZE value.
     */
    private fun drawRoundLabels(g: class_332, layout: BracketLayout) {
        for (label in layout.roundLabels) {
            val color = if (label.text == "Third Place") 0xC7834A else 0xFFC94A
            g.method_25300(
                field_22793,
                smallCaps(label.text),
                label.centerX.roundToInt(),
                label.y.roundToInt(),
                argb(255, color)
            )
        }
    }

    /**
     * One 178 × 52 card: accent strip and status line, the two slots, an issue mark and a search
     * outline. Hover is tested in world coordinates against the unrounded card.
     */
    private fun drawMatchCard(g: class_332, state: TournamentStatePacket, layout: MatchLayout, mouseWorldX: Double, mouseWorldY: Double) {
        val match = layout.match
        val rect = Rect(layout.x.roundToInt(), layout.y.roundToInt(), (layout.x + 178.0).roundToInt(), (layout.y + 52.0).roundToInt())
        val hovered = mouseWorldX >= layout.x && mouseWorldX < layout.x + 178.0 && mouseWorldY >= layout.y && mouseWorldY < layout.y + 52.0
        val ready = match.state == 1
        val canManage = state.admin && !state.viewingArchive
        // Issues are shown only to admins of the live tournament.
        val hasIssue = canManage && match.issueSeverity != 0
        val searchQuery = searchDraft.trim()
        // A case-insensitive substring of either slot's label marks a hit. The focused hit's
        // outline is drawn fully opaque, the others at lower alpha.
        val searchMatch = searchOpen && searchQuery.isNotEmpty() &&
            (layout.player1.label.contains(searchQuery, true) || layout.player2.label.contains(searchQuery, true))
        val accent = when {
            hasIssue && match.issueSeverity == 2 -> 0xE5533C
            hasIssue -> 0xFFC94A
            ready -> 0xA78BFA
            match.state == 4 -> 0x55D96A
            match.state == 3 -> 0x58E8E0
            match.state == 2 -> 0xFFC94A
            match.bracketType == 1 -> 0xC7834A
            else -> 0x667180
        }
        fillRounded(g, rect, argb(if (hovered) 240 else 216, 0x111923))
        // The accent strip is full strength only for a manager, and only when the match is ready
        // or has an issue.
        g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 2, argb(if ((ready || hasIssue) && canManage) 255 else 168, accent))

        val status = when {
            hasIssue && match.state == 1 -> "ISSUE \u00b7 OPEN CONTROLS"
            hasIssue && match.state == 2 -> "STARTING \u00b7 PREVIOUS ISSUE"
            match.state == 1 -> if (canManage) "READY \u00b7 OPEN CONTROLS" else "READY"
            match.state == 2 -> "STARTING BATTLE"
            match.state == 3 -> "IN PROGRESS"
            match.state == 4 -> "COMPLETE"
            else -> "WAITING"
        }
        g.method_25300(field_22793, smallCaps(status), (rect.x0 + rect.x1) / 2, rect.y0 + 5, argb(255, accent))
        drawMatchSlot(g, rect.x0 + 5, rect.y0 + 18, rect.width - 10, layout.player1, match.winnerEntryId, match.loserEntryId)
        drawMatchSlot(g, rect.x0 + 5, rect.y0 + 35, rect.width - 10, layout.player2, match.winnerEntryId, match.loserEntryId)

        if (hasIssue) {
            g.method_51433(field_22793, "!", rect.x1 - 10, rect.y0 + 5, argb(255, accent), true)
        }
        if (searchMatch) {
            val searchColor = argb(if (selectedSearchMatchId == match.matchId) 255 else 160, 0xFFD166)
            g.method_25294(rect.x0, rect.y0, rect.x1, rect.y0 + 2, searchColor)
            g.method_25294(rect.x0, rect.y1 - 2, rect.x1, rect.y1, searchColor)
            g.method_25294(rect.x0, rect.y0 + 2, rect.x0 + 2, rect.y1 - 2, searchColor)
            g.method_25294(rect.x1 - 2, rect.y0 + 2, rect.x1, rect.y1 - 2, searchColor)
        }

        if (hovered && canManage) {
            pendingTooltip = if (match.issueSeverity != 0) issueTooltip(match) else plainTooltip("Click to open match controls.")
        }
    }

    /**
     * One side of a card: the winner gets a tinted band and a check mark, the loser and
     * placeholders their own colours, and a bye advance a BYE badge.
     */
    private fun drawMatchSlot(g: class_332, x: Int, y: Int, width: Int, slot: DisplaySlot, winnerId: UUID?, loserId: UUID?) {
        val color = when {
            slot.entryId != null && slot.entryId == winnerId -> argb(255, 0x55D96A)
            slot.entryId != null && slot.entryId == loserId -> 0xFF697383.toInt()
            slot.entryId == null -> 0xFF9AA3B2.toInt()
            else -> 0xFFE8ECF2.toInt()
        }
        val winner = slot.entryId == winnerId && slot.entryId != null
        if (winner) {
            g.method_25294(x, y - 2, x + width, y + 11, argb(32, 0x55D96A))
        }
        val winnerSpace = if (winner) 10 else 0
        val badgeText = smallCaps("BYE")
        val badgeWidth = if (slot.byeAdvance) field_22793.method_1727(badgeText) + 6 else 0
        // The label gets the width less 8, less 10 for the check mark, less the badge with 3
        // pixels of spacing, and at least 16.
        val labelWidth = (width - 8 - winnerSpace - badgeWidth - if (slot.byeAdvance) 3 else 0).coerceAtLeast(16)
        g.method_51433(field_22793, ellipsize(slot.label, labelWidth), x + 3, y, color, false)
        if (slot.byeAdvance) {
            val badgeRight = x + width - 3 - winnerSpace
            val badge = Rect(badgeRight - badgeWidth, y - 1, badgeRight, y + 10)
            fillRounded(g, badge, argb(85, 0xFFC94A))
            g.method_25300(field_22793, badgeText, (badge.x0 + badge.x1) / 2, y, argb(255, 0xFFC94A))
        }
        if (winner) {
            g.method_51433(field_22793, "✓", x + width - 8, y, color, false)
        }
    }

    /**
     * Username dialog: dims the panel, clears the page's click targets, moves the username box
     * into its field, and offers Cancel and Add or Replace. Submit closes the dialog and sends the
     * prompt's action with the trimmed name.
     */
    private fun drawParticipantPrompt(g: class_332, prompt: ParticipantPrompt, mouseX: Int, mouseY: Int) {
        clickTargets.clear()
        val panel = panelRect()
        g.method_25294(panel.x0, panel.y0 + 30, panel.x1, panel.y1, 0xB0000000.toInt())
        val modal = Rect(field_22789 / 2 - 145, field_22790 / 2 - 62, field_22789 / 2 + 145, field_22790 / 2 + 65)
        fillRounded(g, modal, argb(244, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(224, 0xFFC94A))
        g.method_25300(field_22793, smallCaps(prompt.title), field_22789 / 2, modal.y0 + 14, argb(255, 0xFFC94A))
        g.method_51433(field_22793, "Minecraft username", modal.x0 + 28, modal.y0 + 37, 0xFF9AA3B2.toInt(), false)
        val field = Rect(modal.x0 + 24, modal.y0 + 49, modal.x1 - 24, modal.y0 + 75)
        fillRounded(g, field, argb(192, 0x060A0F))
        usernameBox?.method_46421(field.x0 + 5)
        usernameBox?.method_46419(field.y0 + 4)
        usernameBox?.method_25358(field.width - 10)

        val cancel = Rect(modal.x0 + 24, modal.y1 - 35, modal.x0 + 116, modal.y1 - 12)
        drawButton(g, cancel, "Cancel", 0xE5533C, true, mouseX, mouseY) { closeParticipantPrompt() }
        val submit = Rect(modal.x1 - 116, modal.y1 - 35, modal.x1 - 24, modal.y1 - 12)
        // Submit is enabled only with a non-blank name. Its label follows the action code, with 6
        // reading Add.
        drawButton(
            g,
            submit,
            if (prompt.action == 6) "Add" else "Replace",
            0x55D96A,
            usernameDraft.trim().isNotEmpty(),
            mouseX,
            mouseY
        ) {
            val name = usernameDraft.trim()
            closeParticipantPrompt()
            sendAction(prompt.action, prompt.targetId, name)
        }
    }

    /**
     * Create confirmation dialog listing the name and rules, with a warning when a tournament
     * already exists and will be ended. It clears the page's targets and tooltip, and Confirm is
     * disabled while an action is pending.
     */
    private fun drawCreateConfirmation(g: class_332, confirmation: CreateConfirmation, mouseX: Int, mouseY: Int) {
        clickTargets.clear()
        pendingTooltip = null
        val panel = panelRect()
        g.method_25294(panel.x0, panel.y0 + 30, panel.x1, panel.y1, 0xB8000000.toInt())
        // Up to 410 × 176 and at least 280 × 168.
        val modalWidth = minOf(410, panel.width - 28).coerceAtLeast(280)
        val modalHeight = minOf(176, panel.height - 42).coerceAtLeast(168)
        val modal = Rect(
            (field_22789 - modalWidth) / 2,
            (field_22790 - modalHeight) / 2,
            (field_22789 + modalWidth) / 2,
            (field_22790 + modalHeight) / 2
        )
        val replacing = confirmation.previousTournamentId != null
        val accent = if (replacing) 0xE5533C else 0xFFC94A
        fillRounded(g, modal, argb(248, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(240, accent))
        g.method_25300(field_22793, smallCaps("Confirm New Tournament"), field_22789 / 2, modal.y0 + 14, argb(255, accent))

        g.method_51433(field_22793, ellipsize("Name: ${confirmation.tournamentName}", modal.width - 36), modal.x0 + 18, modal.y0 + 38, 0xFFE8ECF2.toInt(), false)
        g.method_51433(field_22793, ellipsize("Rules: ${confirmation.rulesetName}", modal.width - 36), modal.x0 + 18, modal.y0 + 53, 0xFF9AA3B2.toInt(), false)

        val warningRect = Rect(modal.x0 + 14, modal.y0 + 70, modal.x1 - 14, modal.y1 - 48)
        fillRounded(g, warningRect, argb(if (replacing) 72 else 50, accent))
        // The previous name is ellipsized to 150 pixels, or replaced by a generic phrase when
        // blank.
        val previousName = confirmation.previousTournamentName
            ?.takeIf { it.isNotBlank() }
            ?.let { ellipsize(it, 150) }
            ?: "the previous tournament"
        val warning = if (replacing) {
            "Any lingering battles or tournament activity from $previousName will be force-ended and cleaned up as the new tournament is created."
        } else {
            "Create this tournament with the selected ruleset?"
        }
        // Wrapped warning text, at most three lines.
        field_22793.method_1728(class_2561.method_43470(warning), warningRect.width - 18).take(3).forEachIndexed { index, line ->
            g.method_51430(
                field_22793,
                line,
                warningRect.x0 + 9,
                warningRect.y0 + 8 + index * 11,
                argb(255, if (replacing) 0xE5533C else 0xFFE8ECF2.toInt()),
                false
            )
        }

        val cancel = Rect(modal.x0 + 18, modal.y1 - 36, modal.x0 + 122, modal.y1 - 12)
        drawButton(g, cancel, "Cancel", 0x58E8E0, true, mouseX, mouseY) { closeCreateConfirmation() }
        val confirm = Rect(modal.x1 - 166, modal.y1 - 36, modal.x1 - 18, modal.y1 - 12)
        drawButton(
            g,
            confirm,
            if (replacing) "Clean Up & Create" else "Confirm Create",
            accent,
            !actionsBlocked(),
            mouseX,
            mouseY
        ) { submitCreateConfirmation(confirmation) }
    }

    /**
     * Snapshots the name, the ruleset and the current tournament into a CreateConfirmation, then
     * moves focus off the name box. A blank name or a missing ruleset gives an error toast
     * instead.
     */
    private fun openCreateConfirmation(state: TournamentStatePacket) {
        if (actionsBlocked()) return
        val tournamentName = nameDraft.trim()
        val ruleset = state.ruleOptions.firstOrNull { it.id == selectedRuleId }
        if (tournamentName.isEmpty() || ruleset == null) {
            localToast("Enter a name and select a ruleset.", true)
            return
        }
        participantPrompt = null
        createConfirmation = CreateConfirmation(
            tournamentName = tournamentName,
            rulesetId = ruleset.id,
            rulesetName = ruleset.displayName,
            previousTournamentId = state.tournamentId,
            previousTournamentName = state.name.takeIf { state.tournamentId != null }
        )
        nameBox?.method_25365(false)
        method_25395(null)
        playClick()
    }

    private fun closeCreateConfirmation() {
        createConfirmation = null
        playClick()
    }

    // Re-checks the confirmation against the latest snapshot before sending the create action.
    private fun submitCreateConfirmation(confirmation: CreateConfirmation) {
        // The confirmation is still valid only if the viewer is an admin of the live view, the
        // tournament is the one it was made for, and the ruleset is still offered.
        val state = snapshot
        val stillValid = state != null &&
            state.admin &&
            !state.viewingArchive &&
            state.tournamentId == confirmation.previousTournamentId &&
            state.ruleOptions.any { it.id == confirmation.rulesetId }
        if (!stillValid) {
            createConfirmation = null
            localToast("Tournament state changed. Review the new state before creating.", true)
            return
        }
        createConfirmation = null
        // Code 1: the target is the tournament being replaced (null for none), the text is the
        // name, and the secondary text is the ruleset id.
        sendAction(1, confirmation.previousTournamentId, confirmation.tournamentName, confirmation.rulesetId)
    }

    /**
     * Opens the username dialog for an action code and target, then empties and focuses the box.
     */
    private fun openParticipantPrompt(action: Int, targetId: UUID?, title: String) {
        if (actionsBlocked()) return
        participantPrompt = ParticipantPrompt(action, targetId, title)
        usernameDraft = ""
        usernameBox?.method_1852("")
        usernameBox?.method_25365(true)
        method_25395(usernameBox)
        playClick()
    }

    /**
     * Closes the username dialog and removes focus from the box.
     */
    private fun closeParticipantPrompt() {
        participantPrompt = null
        usernameBox?.method_25365(false)
        method_25395(null)
        playClick()
    }

    // Shows the toast for 3.2 seconds, fading out over the last 500 ms.
    private fun drawToast(g: class_332) {
        if (toast.isBlank()) return
        val elapsed = now() - toastAt
        if (elapsed >= 3200L) {
            toast = ""
            return
        }
        // Alpha fades from 232 to 0 over the last 500 ms; e.g. at 2950 ms it is 116.
        val alpha = if (elapsed > 2700L) {
            ((3200L - elapsed).toDouble() / 500.0 * 232).roundToInt().coerceIn(0, 232)
        } else 232
        val color = if (toastError) 0xE5533C else 0x55D96A
        // Up to 480 pixels of text, or the screen width less 60 if that is smaller.
        val text = ellipsize(toast, minOf(480, field_22789 - 60))
        val w = field_22793.method_1727(text) + 24
        val x = (field_22789 - w) / 2
        val y = panelRect().y0 + 30 + 6
        fillRounded(g, Rect(x, y, x + w, y + 24), argb(alpha, 0x0B1118))
        g.method_25294(x + 2, y, x + w - 2, y + 2, argb(alpha, color))
        g.method_25300(field_22793, text, field_22789 / 2, y + 8, argb(alpha, 0xFFFFFF))
    }

    /**
     * Toast for outcomes decided on the client, such as a failed send or an invalid form.
     */
    private fun localToast(message: String, error: Boolean) {
        toast = message
        toastError = error
        toastAt = now()
    }

    /**
     * Moves to another page and pushes the current one. Leaving the bracket closes search but
     * keeps its text, and USAGE is refused without loaded stats. The rules, participant, battle
     * and history scrolls are reset, and the usage detail scroll too when opening USAGE.
     */
    private fun openPage(target: Page) {
        if (target == page) return
        if (target == Page.USAGE && snapshot?.let(::hasLoadedUsage) != true) return
        if (page == Page.BRACKET && target != Page.BRACKET) closeBracketSearch(clear = false, playSound = false)
        pageHistory.addLast(page)
        page = target
        rulesScroll = 0
        participantScroll = 0
        battleScroll = 0
        battleScrollbarDragging = false
        historyScroll = 0
        if (target == Page.USAGE) usageDetailScroll = 0
        playClick()
    }
    /**
     * Escape handling. Leaving USAGE first asks the server to reload the view without usage. Then
     * the back stack is used if it has entries, else a fallback page for the current one, else the
     * screen closes.
     */
    internal fun navigateBackOrClose() {
        val state = snapshot
        if (page == Page.USAGE && state != null) {
            clearUsageProjection(state)
        }
        if (pageHistory.isNotEmpty()) {
            page = pageHistory.removeLast()
            bracketDragging = false
            battleScrollbarDragging = false
            playClick()
            return
        }

        // Fallbacks: participants go to the bracket once started and to admin control before;
        // battle lists go to the bracket; an archived bracket goes to History; rules and settings
        // go to the default page; create goes to the bracket when a tournament exists. null means
        // close.
        val fallback = when (page) {
            Page.REGISTRATION -> null
            Page.ADMIN -> null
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
        // A fallback equal to the current page would change nothing, so the screen closes instead.
        if (fallback != null && fallback != page) {
            page = fallback
            bracketDragging = false
            battleScrollbarDragging = false
            playClick()
        } else {
            method_25419()
        }
    }

    /**
     * Reloads the view the user is in without usage data: code 14 for the archive shown, code 15
     * for the current tournament. It is sent even while another action is pending, and without a
     * click sound.
     */
    private fun clearUsageProjection(state: TournamentStatePacket) {
        pendingUsageRequest = null
        if (state.viewingArchive) {
            val tournamentId = state.tournamentId ?: return
            sendAction(
                14,
                targetId = tournamentId,
                ignorePending = true,
                clickSound = false
            )
        } else {
            sendAction(
                15,
                ignorePending = true,
                clickSound = false
            )
        }
    }

    /**
     * Rule to display: the tournament's own rule object; none for an archive without one;
     * otherwise the offered option matching rulesetId, then the option selected on the create
     * page.
     */
    private fun selectedRule(state: TournamentStatePacket): TournamentRuleOption? {
        state.tournamentRule?.let { return it }
        if (state.viewingArchive) return null
        return state.ruleOptions.firstOrNull { it.id == state.rulesetId }
            ?: state.ruleOptions.firstOrNull { it.id == selectedRuleId }
    }

    /**
     * Draws a rounded button with its label ellipsized to the width less 8, and registers it as a
     * click target. Disabled buttons use a fixed colour at alpha 48 and are still registered, so a
     * click on one is absorbed without effect.
     */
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

    /**
     * Search overlay in the canvas's top-right corner: a result counter, a close button, and the
     * search box, moved into the input area each frame.
     */
    private fun drawBracketSearch(g: class_332, canvas: Rect, mouseX: Int, mouseY: Int) {
        // Up to 244 pixels wide; on a narrow canvas, the canvas width less 12 but not under 170.
        val width = minOf(244, (canvas.width - 12).coerceAtLeast(170))
        val frame = Rect(canvas.x1 - width - 6, canvas.y0 + 6, canvas.x1 - 6, canvas.y0 + 34)
        searchFrameRect = frame
        fillRounded(g, frame, argb(240, 1120547))
        g.method_25294(frame.x0 + 2, frame.y0, frame.x1 - 2, frame.y0 + 2, argb(224, 16765286))

        val close = Rect(frame.x1 - 22, frame.y0 + 4, frame.x1 - 4, frame.y1 - 4)
        val results = bracketSearchResults()
        // Counter: a dash with no text, 0 with no hits, otherwise position over count, e.g. "2/5".
        val label = when {
            searchDraft.isBlank() -> "—"
            results.isEmpty() -> "0"
            else -> "${searchResultIndex.coerceIn(0, results.lastIndex) + 1}/${results.size}"
        }
        g.method_25300(field_22793, label, close.x0 - 23, frame.y0 + 10, -6642766)
        drawButton(g, close, "×", 15029052, true, mouseX, mouseY) {
            closeBracketSearch(true)
        }

        val input = Rect(frame.x0 + 7, frame.y0 + 5, close.x0 - 42, frame.y1 - 5)
        searchInputRect = input
        searchBox?.apply {
            method_46421(input.x0)
            method_46419(input.y0)
            method_25358(input.width)
        }
    }

    /**
     * Opens search on a bracket the viewer may see, focuses the box and jumps to the first hit.
     */
    private fun openBracketSearch() {
        val state = snapshot ?: return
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

    /**
     * Closes search and forgets the focused hit; with clear, the text is emptied too. A click
     * plays only when search was open and playSound is set.
     */
    private fun closeBracketSearch(clear: Boolean, playSound: Boolean = true) {
        val wasOpen = searchOpen
        searchOpen = false
        selectedSearchMatchId = null
        searchResultIndex = 0
        val box = searchBox
        box?.method_25365(false)
        if (clear) {
            searchDraft = ""
            // Setting the text fires the box's change listener, which returns early because
            // searchOpen is already false.
            if (box != null && box.method_1882()?.isNotEmpty() == true) {
                box.method_1852("")
            }
        }
        if (method_25399() === box) {
            method_25395(null)
        }
        if (wasOpen && playSound) {
            playClick()
        }
    }

    /**
     * Hits are drawn matches whose slot labels contain the trimmed text, in layout order.
     */
    private fun bracketSearchResults(): List<MatchLayout> {
        val query = searchDraft.trim()
        if (!searchOpen || query.isEmpty()) return emptyList()
        return bracketLayout.matches.filter { layout ->
            !layout.structuralBye &&
                (
                    layout.player1.label.contains(query, ignoreCase = true) ||
                        layout.player2.label.contains(query, ignoreCase = true)
                    )
        }
    }

    /**
     * Moves to the first, next or previous hit and centres it. Stepping wraps around: backwards
     * from index 0 of 5 hits gives 4. Nothing happens unless search is open on the bracket page.
     */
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
            backwards -> Math.floorMod(searchResultIndex - 1, results.size)
            else -> Math.floorMod(searchResultIndex + 1, results.size)
        }
        val layout = results[searchResultIndex]
        selectedSearchMatchId = layout.match.matchId

        // Center the view on the middle of the selected match card.
        val canvas = bracketCanvasRect()
        // 89 and 26 are half of the card's 178 × 52.
        panX = canvas.width / 2.0 - (layout.x + 89.0) * zoom
        panY = canvas.height / 2.0 - (layout.y + 26.0) * zoom
        clampPan(canvas)
        // The jump to a hit is saved as the bracket view.
        snapshot?.let(::saveBracketView)
    }

    /**
     * Remembers the zoom and the world point at the canvas centre for this tournament and view
     * kind. It is skipped without a tournament, a laid-out bracket, or a usable canvas.
     */
    private fun saveBracketView(state: TournamentStatePacket) {
        val tournamentId = state.tournamentId ?: return
        if (bracketLayout.matches.isEmpty()) return
        val canvas = bracketCanvasRect(state)
        if (canvas.width <= 0 || canvas.height <= 0 || zoom <= 0.0) return
        val centerWorld = screenToWorld(
            canvas,
            canvas.x0 + canvas.width / 2.0,
            canvas.y0 + canvas.height / 2.0
        )
        val key = BracketViewKey(tournamentId, state.viewingArchive)
        // Evict the oldest remembered view once 64 are stored.
        if (!BRACKET_VIEW_MEMORY.containsKey(key) && BRACKET_VIEW_MEMORY.size >= 64) {
            // The map keeps insertion order, and writing an existing key does not move it, so the
            // first key is the earliest stored.
            BRACKET_VIEW_MEMORY.keys.firstOrNull()?.let { BRACKET_VIEW_MEMORY.remove(it) }
        }
        BRACKET_VIEW_MEMORY[key] = BracketViewState(
            zoom = zoom,
            worldCenterX = centerWorld.first,
            worldCenterY = centerWorld.second
        )
    }

    /**
     * Puts the saved world centre back at the canvas centre at the saved zoom, clamped to 0.15 to
     * 2.25. E.g. centre 500 at zoom 0.5 in a 400-wide canvas gives panX = 200 − 250 = −50.
     */
    private fun restoreBracketView(canvas: Rect, saved: BracketViewState) {
        zoom = saved.zoom.coerceIn(0.15, 2.25)
        panX = canvas.width / 2.0 - saved.worldCenterX * zoom
        panY = canvas.height / 2.0 - saved.worldCenterY * zoom
        pendingBracketView = null
        fitRequested = false
        clampPan(canvas)
    }

    /**
     * Left-click order: the battle scrollbar (with no dialog open), then click targets newest
     * first, then the search frame, then swallowing by open dialogs, then the bracket canvas. On
     * the canvas, admins open a match; any other press starts a pan.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (
                createConfirmation == null &&
                participantPrompt == null &&
                selectedMatchId == null &&
                beginBattleScrollbarDrag(mouseX, mouseY)
            ) {
                return true
            }
            // Reversed so the last registered target, which is drawn on top, wins. A hit returns
            // true even when the target is disabled.
            clickTargets.asReversed().firstOrNull { it.rect.contains(mouseX, mouseY) }?.let { target ->
                if (target.enabled) target.click()
                return true
            }
            searchFrameRect?.let { frame ->
                if (frame.contains(mouseX, mouseY)) {
                    // Clicks on the input go to the widgets so the text box can take focus; the
                    // rest of the frame does nothing.
                    if (searchInputRect?.contains(mouseX, mouseY) == true) {
                        return super.method_25402(mouseX, mouseY, button)
                    }
                    return true
                }
            }
            if (createConfirmation != null) return true
            // The username dialog passes clicks on so its text box can receive them.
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
                // A press on empty canvas, or any press by a non-admin, falls through to panning.
                val hit = matchAt(canvas, mouseX, mouseY)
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

    /**
     * A drag moves the battle scrollbar or pans the bracket by the cursor's movement since the
     * last event. Panning saves the view at every step.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (battleScrollbarDragging && button == 0) {
            updateBattleScrollbar(mouseY)
            return true
        }
        if (bracketDragging && button == 0 && page == Page.BRACKET) {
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

    /**
     * Release ends both drags; only a scrollbar drag consumes the event.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val wasDraggingScroll = battleScrollbarDragging
            battleScrollbarDragging = false
            bracketDragging = false
            if (wasDraggingScroll) return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Wheel handling when no dialog is open: the battle list first, then bracket zoom by 1.15 per
     * notch around the cursor, then the first drawn scroll area under the cursor, 24 pixels per
     * notch. Wheel up scrolls towards the top.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollDeltaX: Double, scrollDeltaY: Double): Boolean {
        if (scrollDeltaY != 0.0 && createConfirmation == null && participantPrompt == null && selectedMatchId == null) {
            if (battleListAcceptsInput() && battleRect?.contains(mouseX, mouseY) == true) {
                battleScroll = (battleScroll + if (scrollDeltaY > 0) -24 else 24).coerceIn(0, battleMaxScroll)
                return true
            }
            val canvas = bracketCanvasRect()
            if (page == Page.BRACKET && canvas.contains(mouseX, mouseY)) {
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

    /**
     * Key order: the create confirmation takes every key. Match controls use Escape to step out of
     * a confirmation, then to close. The username dialog submits on Enter. On the bracket, Ctrl+F
     * opens search, and with search open Escape closes it and Enter steps, backwards with Shift.
     * Any other Escape navigates back.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (createConfirmation != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) closeCreateConfirmation()
            return true
        }
        if (selectedMatchId != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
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
                    // Enter does nothing while the name is blank or an action is pending.
                    if (name.isNotEmpty() && !actionsBlocked()) {
                        closeParticipantPrompt()
                        sendAction(prompt.action, prompt.targetId, name)
                    }
                    return true
                }
                else -> return super.method_25404(keyCode, scanCode, modifiers)
            }
        }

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
                    focusSearchResult(false, class_437.method_25442())
                    playClick()
                    return true
                }
            }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            navigateBackOrClose()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * E.g. with canvas x0 30, panX 100 and zoom 0.5, screen x 230 maps to world x 200.
     */
    private fun screenToWorld(canvas: Rect, screenX: Double, screenY: Double): Pair<Double, Double> =
        (screenX - canvas.x0 - panX) / zoom to (screenY - canvas.y0 - panY) / zoom

    /**
     * Reversed so the card drawn last is found first.
     */
    private fun matchAt(canvas: Rect, screenX: Double, screenY: Double): MatchLayout? {
        val (worldX, worldY) = screenToWorld(canvas, screenX, screenY)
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
        // E.g. zooming from 1.0 to 1.15 with the cursor 100 pixels into the canvas and panX 20:
        // world x is 80, so panX becomes 100 − 92 = 8.
        val oldZoom = zoom
        val newZoom = requestedZoom.coerceIn(0.15, 2.25)
        if (oldZoom == newZoom) return
        val worldX = (screenX - canvas.x0 - panX) / oldZoom
        val worldY = (screenY - canvas.y0 - panY) / oldZoom
        zoom = newZoom
        panX = screenX - canvas.x0 - worldX * newZoom
        panY = screenY - canvas.y0 - worldY * newZoom
        clampPan(canvas)
        snapshot?.let { saveBracketView(it) }
    }

    /**
     * Fits the whole graph with 28 pixels of margin at each side and 21 above and below, at zoom
     * 0.15 to 1.25, centred. E.g. a 1050 × 500 graph in a 438 × 196 canvas gets min(382/1050,
     * 154/500) = 0.308, and panX ≈ 57.
     */
    private fun fitBracket(canvas: Rect) {
        val availableW = (canvas.width - 56).coerceAtLeast(100)
        val availableH = (canvas.height - 42).coerceAtLeast(80)
        zoom = minOf(
            availableW / bracketLayout.graphWidth,
            availableH / bracketLayout.graphHeight,
        ).coerceIn(0.15, 1.25)
        panX = (canvas.width - bracketLayout.graphWidth * zoom) / 2.0
        panY = (canvas.height - bracketLayout.graphHeight * zoom) / 2.0
        fitRequested = false
    }

    // A graph smaller than the canvas may move freely but keeps 52px visible; a larger one
    // may not leave more than 52px of empty margin on either side.
    private fun clampPan(canvas: Rect) {
        // E.g. a 323-pixel-wide graph in a 438-wide canvas fits within 438 − 104, so panX may
        // range from −271 to 386.
        val scaledW = bracketLayout.graphWidth * zoom
        val scaledH = bracketLayout.graphHeight * zoom
        panX = if (scaledW <= canvas.width - 104.0) panX.coerceIn(-scaledW + 52.0, canvas.width - 52.0)
               else panX.coerceIn(canvas.width - scaledW - 52.0, 52.0)
        panY = if (scaledH <= canvas.height - 104.0) panY.coerceIn(-scaledH + 52.0, canvas.height - 52.0)
               else panY.coerceIn(canvas.height - scaledH - 52.0, 52.0)
    }

    /**
     * Panel up to 464 × 275, centred, leaving 9 pixels on each side; it never shrinks below 300 ×
     * 220, even in a smaller window.
     */
    private fun panelRect(): Rect {
        val availableW = field_22789 - 18
        val availableH = field_22790 - 18
        val w = minOf(464, availableW.coerceAtLeast(300))
        val h = minOf(275, availableH.coerceAtLeast(220))
        return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, (field_22789 + w) / 2, (field_22790 + h) / 2)
    }

    /**
     * Content area: 13 pixels in at the sides, 38 below the panel top (the 30-pixel header plus
     * 8), and 12 above the bottom.
     */
    private fun contentRect(): Rect {
        val p = panelRect()
        return Rect(p.x0 + 13, p.y0 + 30 + 8, p.x1 - 13, p.y1 - 12)
    }

    /**
     * The canvas starts 29 pixels lower when drawBracket shows a button row: for admins, for
     * archive viewers, and for viewers of a visible bracket with watchable matches.
     */
    private fun bracketCanvasRect(state: TournamentStatePacket? = snapshot): Rect {
        val c = contentRect()
        val hasControlRow = state?.let { current ->
            current.admin || current.viewingArchive ||
                (!current.bracketHidden && current.spectatableMatches.isNotEmpty())
        } ?: false
        return Rect(c.x0, c.y0 + if (hasControlRow) 29 else 0, c.x1, c.y1)
    }

    /**
     * Rectangle with corners cut in two 1-pixel steps. Under 6 pixels in either direction it stays
     * square.
     */
    private fun fillRounded(g: class_332, r: Rect, color: Int) {
        if (r.width < 6 || r.height < 6) {
            g.method_25294(r.x0, r.y0, r.x1, r.y1, color)
            return
        }
        g.method_25294(r.x0 + 2, r.y0, r.x1 - 2, r.y1, color)
        g.method_25294(r.x0 + 1, r.y0 + 1, r.x0 + 2, r.y1 - 1, color)
        g.method_25294(r.x1 - 2, r.y0 + 1, r.x1 - 1, r.y1 - 1, color)
        g.method_25294(r.x0, r.y0 + 2, r.x0 + 1, r.y1 - 2, color)
        g.method_25294(r.x1 - 1, r.y0 + 2, r.x1, r.y1 - 2, color)
    }

    /**
     * Thumb height proportional to the visible share, at least 12; null when nothing scrolls. E.g.
     * view 150 and max 160 give height 72, with the top moving 78 pixels over the scroll range.
     */
    private fun scrollbarThumb(top: Int, bottom: Int, scroll: Int, maxScroll: Int): ScrollbarThumb? {
        if (maxScroll <= 0) return null
        val viewH = bottom - top
        val thumbH = max(12, viewH * viewH / (viewH + maxScroll))
        val thumbY = top + ((viewH - thumbH) * scroll) / maxScroll
        return ScrollbarThumb(thumbY, thumbH)
    }

    private fun drawScrollbar(g: class_332, x: Int, top: Int, bottom: Int, scroll: Int, maxScroll: Int) {
        val thumb = scrollbarThumb(top, bottom, scroll, maxScroll) ?: return
        g.method_25294(x, top, x + 3, bottom, argb(80, 0x000000))
        g.method_25294(x, thumb.top, x + 3, thumb.top + thumb.height, argb(200, 0xFFC94A))
    }

    /**
     * Starts a battle-list scrollbar drag when the press lands on the 3-pixel bar or within 1
     * pixel of it. Pressing on the thumb keeps the grab point; pressing elsewhere grabs the
     * thumb's middle, so the thumb jumps under the cursor.
     */
    private fun beginBattleScrollbarDrag(mouseX: Double, mouseY: Double): Boolean {
        if (!battleListAcceptsInput()) return false
        val view = battleRect ?: return false
        val thumb = scrollbarThumb(view.y0, view.y1, battleScroll, battleMaxScroll) ?: return false
        val scrollbarX = view.x1 - 3
        if (mouseX < scrollbarX - 1 || mouseX >= view.x1 + 1 || mouseY < view.y0 || mouseY >= view.y1) {
            return false
        }
        val y = mouseY.roundToInt()
        battleScrollbarGrab =
            if (y in thumb.top until thumb.top + thumb.height) y - thumb.top
            else thumb.height / 2
        battleScrollbarDragging = true
        updateBattleScrollbar(mouseY)
        return true
    }

    /**
     * The battle scrollbar is live on the three battle pages, and on the bracket page when it
     * shows the hidden-bracket dashboard.
     */
    private fun battleListAcceptsInput(): Boolean = when (page) {
        Page.BATTLES, Page.READY_BATTLES, Page.SPECTATE -> true
        Page.BRACKET -> snapshot?.let { it.bracketHidden && !it.admin } ?: false
        else -> false
    }

    /**
     * Maps the thumb top back to a scroll offset: with travel 78 and max 160, a thumb 39 pixels
     * down gives 80. The product is computed as a Long.
     */
    private fun updateBattleScrollbar(mouseY: Double) {
        val view = battleRect
        if (view == null || battleMaxScroll <= 0) {
            battleScrollbarDragging = false
            return
        }
        val thumb = scrollbarThumb(view.y0, view.y1, battleScroll, battleMaxScroll) ?: return
        val travel = view.height - thumb.height
        if (travel <= 0) {
            battleScroll = 0
            return
        }
        val thumbTop = (mouseY.roundToInt() - battleScrollbarGrab).coerceIn(view.y0, view.y0 + travel)
        battleScroll = (((thumbTop - view.y0).toLong() * battleMaxScroll) / travel).toInt()
            .coerceIn(0, battleMaxScroll)
    }

    /**
     * Scaled text whose top-left lands at x, y: the coordinates are divided by the scale the pose
     * applies.
     */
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
        g.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        pose.method_22909()
    }

    /**
     * Scaled text centred on cx: the pose is moved there first, then the text is drawn half its
     * width left of that origin.
     */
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
        pose.method_46416(cx.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        g.method_51433(field_22793, text, -field_22793.method_1727(text) / 2, 0, color, true)
        pose.method_22909()
    }

    /**
     * Cuts text to maxWidth with a trailing ellipsis, whose width is included. A maxWidth of 0 or
     * less gives an empty string.
     */
    private fun ellipsize(text: String, maxWidth: Int): String {
        if (maxWidth <= 0) return ""
        if (field_22793.method_1727(text) <= maxWidth) return text
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727("…")).coerceAtLeast(0)) + "…"
    }

    private fun plainTooltip(text: String): List<class_2561> =
        wrapTooltipText(text).map(class_2561::method_43470)

    /**
     * Issue tooltip: the code as a header in the severity colour, the wrapped reason, and how long
     * ago the issue was reported when that is known.
     */
    private fun issueTooltip(match: TournamentMatch): List<class_2561> {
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

    /**
     * Live and archived views of one tournament are remembered separately.
     */
    private data class BracketViewKey(val tournamentId: UUID, val archive: Boolean)

    /**
     * A clickable area; disabled ones still absorb clicks.
     */
    private data class ClickTarget(val rect: Rect, val enabled: Boolean, val click: () -> Unit)

    /**
     * Wraps text into lines of at most 290 pixels, breaking at the last space that fits, or
     * mid-word when there is none. Line breaks start new paragraphs, and blank paragraphs become
     * empty lines. Empty input gives one empty line.
     */
    private fun wrapTooltipText(text: String, maxWidth: Int = 290): List<String> {
        val lines = ArrayList<String>()
        val paragraphs = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        for (paragraph in paragraphs) {
            var remaining = paragraph.trim()
            if (remaining.isEmpty()) {
                lines.add("")
                continue
            }
            while (field_22793.method_1727(remaining) > maxWidth) {
                var cut = field_22793.method_27523(remaining, maxWidth)
                // Always consume at least one character so the loop makes progress
                if (cut.isEmpty()) {
                    cut = remaining.take(1)
                }

                // A space at index 0 is not used as a break point, so no empty line is produced.
                val spaceAt = cut.lastIndexOf(' ')
                val takeLength = if (spaceAt > 0) spaceAt else cut.length
                val line = remaining.substring(0, takeLength).trimEnd()
                lines.add(line)
                remaining = remaining.substring(takeLength).trimStart()
            }

            if (remaining.isNotEmpty()) {
                lines.add(remaining)
            }
        }

        return lines.ifEmpty { listOf("") }
    }

    /**
     * Age of a report, clamped at 0: 42 s gives "Reported 42s ago", 7200 s "Reported 2h ago", and
     * two days "Reported 2d ago".
     */
    private fun issueAge(epochMilliseconds: Long): String {
        val seconds = ((now() - epochMilliseconds).coerceAtLeast(0L)) / 1000L
        return when {
            seconds < 5L -> "Reported just now"
            seconds < 60L -> "Reported ${seconds}s ago"
            seconds < 3_600L -> "Reported ${seconds / 60L}m ago"
            seconds < 86_400L -> "Reported ${seconds / 3_600L}h ago"
            else -> "Reported ${seconds / 86_400L}d ago"
        }
    }

    /**
     * Click sound; any failure while playing it is ignored.
     */
    private fun playClick() {
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
            )
        }
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Alpha is clamped to 0..255 and placed above the low 24 bits of rgb; e.g. argb(300, 0x58E8E0)
     * gives 0xFF58E8E0.
     */
    private fun argb(alpha: Int, rgb: Int): Int {
        return alpha.coerceIn(0, 255) shl 24 or (rgb and 0x00FFFFFF)
    }

    private fun matchKey(match: TournamentMatch): CharSequence {
        return "${match.matchId}:${match.round}:${match.position}:${match.bracketType}"
    }

    private fun isUsagePage(type: Page): Boolean {
        return type == Page.USAGE
    }

    private fun trimRuleItem(value: String): String {
        return value.trim()
    }

    private fun capitalizeRuleId(value: String): CharSequence {
        return if (value.isNotEmpty()) value[0].uppercase() + value.substring(1) else value
    }

    /**
     * Bracket in world coordinates, before pan and zoom.
     */
    private data class BracketLayout(
        val matches: List<MatchLayout>,
        val roundLabels: List<RoundLabel>,
        val graphWidth: Double,
        val graphHeight: Double
    )

    /**
     * Zoom and the world point at the canvas centre. It does not depend on canvas size, so it
     * still applies after a resize.
     */
    private data class BracketViewState(val zoom: Double, val worldCenterX: Double, val worldCenterY: Double)

    /**
     * What the admin confirmed, captured when the dialog opened. previousTournamentId drives both
     * the warning and the later validity check.
     */
    private data class CreateConfirmation(
        val tournamentName: String,
        val rulesetId: String,
        val rulesetName: String,
        val previousTournamentId: UUID?,
        val previousTournamentName: String?
    )

    /**
     * One side of a match as shown: the entry id when known, a label, and whether the entry
     * advanced by a bye.
     */
    internal data class DisplaySlot(
        val entryId: UUID?,
        val label: String,
        val byeAdvance: Boolean = false
    )

    /**
     * A match placed in world space with both display sides. structuralBye hides it and removes it
     * from hits and edges.
     */
    internal data class MatchLayout(
        val match: TournamentMatch,
        val x: Double,
        val y: Double,
        val player1: DisplaySlot,
        val player2: DisplaySlot,
        val structuralBye: Boolean
    )

    private data class RoundLabel(
        val text: String,
        val centerX: Double,
        val y: Double
    )

    private data class ParticipantPrompt(
        val action: Int,
        val targetId: UUID?,
        val title: String
    )

    /**
     * A usage request in flight: the tournament, the Pokémon asked for (blank for none), whether
     * to open and scroll on arrival, and when it was sent.
     */
    private data class PendingUsageRequest(
        val tournamentId: UUID,
        val pokemonKey: String,
        val openWhenLoaded: Boolean,
        val scrollIntoView: Boolean,
        val requestedAt: Long
    )

    /**
     * Integer rectangle; contains is inclusive at x0 and y0 and exclusive at x1 and y1.
     */
    private data class Rect(
        val x0: Int,
        val y0: Int,
        val x1: Int,
        val y1: Int
    ) {
        val width: Int get() = x1 - x0
        val height: Int get() = y1 - y0
        fun contains(x: Double, y: Double): Boolean = x >= x0 && x < x1 && y >= y0 && y < y1
        fun contains(x: Int, y: Int): Boolean = contains(x.toDouble(), y.toDouble())
    }

    private data class ScrollbarThumb(
        val top: Int,
        val height: Int
    )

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
        /**
         * Time after which a pending action stops blocking input.
         */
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
         * Bracket views shared by every instance of this screen, so reopening a tournament
         * restores its pan and zoom. saveBracketView keeps at most 64 of them.
         */
        private val BRACKET_VIEW_MEMORY = LinkedHashMap<BracketViewKey, BracketViewState>()
        private val HISTORY_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault())
        private val BACKGROUND_TEXTURE: class_2960 = assetResource("textures/gui/roguelike/background.png")
        private val BACK_ICON: class_2960 = assetResource("textures/gui/currency/back_icon.png")
        private const val BG_TEX_W = 345.0f
        private const val BG_TEX_H = 207.0f
        private const val BG_HOLE_X = 18.0f
        private const val BG_HOLE_Y = 13.0f
        private const val BG_HOLE_W = 309.0f
        private const val BG_HOLE_H = 183.0f
        const val TEXT = 0xFFFFFF
        const val SUBTEXT = 0xFF9AA3B2.toInt()

        /**
         * Usage grid and partner cells with their portraits. Each icon is 2 pixels smaller than
         * its cell and drawn 1 pixel in.
         */
        const val USAGE_GRID_CELL = 32
        const val USAGE_GRID_ICON = 30
        const val USAGE_PARTNER_CELL = 28
        const val USAGE_PARTNER_ICON = 26
        const val USAGE_VALUE_ROW_HEIGHT = 11
        const val USAGE_PANE_INSET = 6
        /**
         * Action code used for usage requests.
         */
        private const val USAGE_REQUEST_TYPE = 16
        private const val RULES_PORTRAIT_SIZE = 22
        private const val RULES_ITEM_SIZE = 20
        private const val ACTION_START_MATCH = 11
        private const val ACTION_SET_MANUAL_WINNER = 12
        private const val ACTION_SPECTATE_MATCH = 17
        private const val ACTION_UNDO_MATCH = 18
        /**
         * Match state codes as the screen reads TournamentMatch.state.
         */
        private const val MATCH_WAITING = 0
        private const val MATCH_READY = 1
        private const val MATCH_STARTING = 2
        private const val MATCH_ACTIVE = 3
        private const val MATCH_COMPLETED = 4
        private const val MATCH_BYE = 5
        /**
         * Bracket type codes. Type 1 is the one displaySlot fills from a source's loser and the
         * layout places as the third-place match.
         */
        private const val BRACKET_WINNER = 0
        private const val BRACKET_LOSER = 1
        private const val CYAN = 0x58E8E0
        private const val VIOLET = 0xA78BFA
        private const val GREEN = 0x55D96A
        private const val AMBER = 0xFFC94A
        private const val DANGER = 0xE5533C
        /**
         * Card size, plus the layout's column step of 252 and base row pitch of 72.
         */
        const val MATCH_WIDTH  = 178.0
        const val MATCH_HEIGHT = 52.0
        const val COLUMN_GAP   = MATCH_WIDTH + 74.0
        const val ROW_PITCH    = MATCH_HEIGHT + 20.0
    }
}
