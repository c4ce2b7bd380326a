/*
 * Declares AdventureScreen, a class_437 subclass that keeps an optional parent class_437 and
 * passes class_2561.method_43473() to its superclass constructor. Its instance fields hold
 * per-screen state: the latest AdventureMenuStatePacket, scroll offsets, scrollbar drag flags,
 * toast and reveal timestamps, hover fades and lookup caches. Each new instance starts from the
 * defaults declared here. The companion object holds layout and timing constants, token strings
 * and a few mutable vars. Because those vars belong to the companion rather than to an instance,
 * they outlive any single screen and are seen by the next AdventureScreen that is opened.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.Natures
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.keybind.boundKey
import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.ranked.RewardIcon
import com.dorsalio.deltaclient.gui.ranked.RewardTrackArt
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureAchievement
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyTier
import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathTask
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryNote
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import com.dorsalio.deltaclient.network.adventure.AdventureStarterWinRecord
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.assetResource
import com.mojang.authlib.GameProfile
import com.mojang.blaze3d.systems.RenderSystem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import kotlin.Pair
import kotlin.collections.ArrayDeque
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import net.minecraft.class_1068
import net.minecraft.class_1074
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3675
import net.minecraft.class_437
import net.minecraft.class_4587
import net.minecraft.class_490
import net.minecraft.class_5365
import net.minecraft.class_5481
import net.minecraft.class_7532
import net.minecraft.class_7833
import net.minecraft.class_7923
import net.minecraft.class_8685
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * parent is nullable, so a screen built with null has no class_437 reference to hand back to.
 */
class AdventureScreen(private val parent: class_437?) : class_437(class_2561.method_43473()) {
    /**
     * Plain private class rather than a data class, so two PickerRow values compare by identity,
     * not by their top, height, tier and restriction. A null restriction is allowed and is a
     * distinct case from any real AdventureDifficultyRestriction.
     */
    private class PickerRow(
        val top: Int,
        val height: Int,
        val tier: Int,
        val restriction: AdventureDifficultyRestriction?,
    )

    /**
     * Starts null, so every reader must handle the state before the first AdventureMenuStatePacket
     * is assigned.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    private var sessionId = 0

    /**
     * Starts as an empty list rather than null, so iterating it before any moves are set simply
     * does nothing.
     */
    private var sortedMoves: List<AdventureMove> = emptyList()

    private var serverClosing = false

    private var closeSent = false

    /**
     * Like the other Long timestamp fields here, it starts at 0L.
     */
    private var pendingAt = 0L

    /**
     * toastText, toastKind, toastShownAt and toastSurvivesRefresh together describe one toast. The
     * timing constants TOAST_TOTAL_MS 2500, TOAST_FADE_MS 500 and TOAST_POP_MS 160 both fit inside
     * the total span.
     */
    private var toastText = ""

    private var toastKind = 0

    private var toastShownAt = 0L

    private var toastSurvivesRefresh = false

    private var starterScroll = 0

    private var starterListScroll = 0

    private var moveScroll = 0

    /**
     * These three nullable fields start null. Each holds at most one AdventureMove or
     * AdventureRunUpgrade at a time.
     */
    private var moveReplaceTarget: AdventureMove? = null

    private var abilityConfirm: AdventureRunUpgrade? = null

    private var itemConfirm: AdventureRunUpgrade? = null

    private var filtersOpen = false

    private var playScroll = 0

    /**
     * Starts at -1, unlike the Int scroll and id fields, which start at 0, so an unset value
     * cannot be confused with 0.
     */
    private var pendingModeValue = -1

    /**
     * Nullable IntArray, so "no draft" and "a draft of any length" are separate states.
     */
    private var evDraft: IntArray? = null

    /**
     * A LinkedHashSet keeps restriction keys in insertion order and silently drops a repeated key,
     * so adding the same string twice leaves one entry in its first position.
     */
    private val selectedRestrictions = LinkedHashSet<String>()

    private var playSeedMode = ""

    private var duosSeeded = false

    /**
     * ArrayDeque of whole String sets: each element is one set snapshot, and entries can be added
     * or taken from either end in order.
     */
    private val duosSentRestrictions = ArrayDeque<Set<String>>()

    /**
     * Typed Any?, so any object reference (or null) can be stored here. pickerRulesCache is a
     * separate nullable AdventureDifficultyRules.
     */
    private var pickerRulesFor: Any? = null

    private var pickerRulesCache: AdventureDifficultyRules? = null

    /**
     * pickerRowsFor and pickerRowsCache mirror the pair above, one level on: an
     * AdventureDifficultyRules reference beside the List<PickerRow> stored with it.
     */
    private var pickerRowsFor: AdventureDifficultyRules? = null

    private var pickerRowsCache: List<PickerRow>? = null

    /**
     * Keyed by UUID, so one TrainerCardPlayer per UUID. duosBrokenModels is a separate UUID set,
     * and a UUID can be in either collection independently.
     */
    private val duosModels = HashMap<UUID, TrainerCardPlayer>()

    private val duosBrokenModels = HashSet<UUID>()

    private var duosNavSentAt = 0L

    private var achScroll = 0

    /**
     * HashSet membership only: the order of expanded or new achievement keys is not kept.
     */
    private val achExpanded = HashSet<String>()

    private val achNewKeys = HashSet<String>()

    /**
     * Starts on RP_TAB_DAILY (0). RP_TAB_WEEKLY is 1, so the tab is an Int index rather than an
     * enum.
     */
    private var rpTab = RP_TAB_DAILY

    private var rpRefreshFor = 0L

    /**
     * Float rather than Int like the other scroll fields, so the track offset can sit between
     * whole pixels.
     */
    private var rpTrackScroll = 0f

    private var rpDragging = false

    /**
     * rpDragStartX and rpDragStartScroll are a pair that only has meaning together with
     * rpDragging.
     */
    private var rpDragStartX = 0

    private var rpDragStartScroll = 0f

    /** Hover fade per task row, keyed by visible index. */
    private val rpRowHover = FloatArray(RP_MAX_ROWS)

    private var historyScroll = 0

    private var historyListScroll = 0

    /**
     * Starts at 1, not 0, unlike the other Int page and scroll fields.
     */
    private var attemptBackPage = 1

    private var attemptBackBoard = ""

    private var summaryViewId = 0

    private var summaryShownSession = 0

    private var summaryShownId = 0

    private var summaryShownAt = 0L

    private var summaryCountUp = false

    private var summaryRetryIgnoredAt = 0L

    private var summaryKeyTypedAt = 0L

    private var summaryEscHeld = false

    private var summaryInvHeld = false

    private var summarySentAt = 0L

    private var unredeemedPrompt = 0

    private var unredeemedPromptAt = 0L

    private var historyRedeemId = 0

    private var historyRedeemAt = 0L

    private var historyRedeemSentAt = 0L

    private var revealBatchId = ""

    private var revealStartAt = 0L

    private var revealCardsAt = 0L

    /**
     * lateinit with no initial value: reading revealTell before it is first assigned throws
     * UninitializedPropertyAccessException. This differs from revealCardPlan, which is nullable
     * instead.
     */
    private lateinit var revealTell: PullTellPlan

    private var revealCardPlan: PullCardsPlan? = null

    /**
     * Set of Int, so recording the same index twice has no extra effect.
     */
    private val revealFired = HashSet<Int>()

    /**
     * Created once per screen instance, so each AdventureScreen owns its own RevealAudio.
     */
    private val revealAudio = RevealAudio()

    private var revealTellSfxUntil = 0L

    private var revealCryAt = 0L

    private var revealCryDone = false

    private var revealNamesAt = 0L

    private var revealSilhouetteSeenAt = 0L

    private var revealMasterSeenAt = 0L

    private var revealToast = ""

    private var revealToastKind = 0

    /**
     * revealCryState, revealCryStartedAt and revealCryBatch start null, 0L and "" respectively.
     */
    private var revealCryState: FloatingState? = null

    private var revealCryStartedAt = 0L

    private var revealCryBatch = ""

    private var pageShownAt = 0L

    private var pullInFlight = false

    private var pullIgnoredAt = 0L

    private var ticketPromptCount = 0

    private var ticketPromptAt = 0L

    private var exchangeInFlight = false

    private var exchangeBackBanner = ""

    private var exchangeReceivedAt = 0L

    /** Hover fades, keyed by index. */
    private val hubHover = FloatArray(HUB_ENTRIES_LAB.size + 1)

    /**
     * Sized from SHOP_ENTRIES.size and STAT_LABELS.size when the screen is constructed, so valid
     * indices run from 0 to size minus 1. An entry added to those collections later would not grow
     * these arrays.
     */
    private val shopHover = FloatArray(SHOP_ENTRIES.size)

    private val statsHover = FloatArray(STAT_LABELS.size)

    /**
     * Each scrollbar (sb, playSb, gridSb, achSb, histSb) has its own dragging flag and grab offset
     * pair, so two scrollbars never share drag state.
     */
    private var sbDragging = false

    private var sbGrab = 0

    private var playSbDragging = false

    private var playSbGrab = 0

    private var gridSbDragging = false

    private var gridSbGrab = 0

    private var achSbDragging = false

    private var achSbGrab = 0

    /** Run History list scrollbar drag. */
    private var histSbDragging = false

    private var histSbGrab = 0

    private var lastFrameAt = 0L

    private var lastPartialTick = 0f

    /**
     * Nullable list of class_2561 lines, with null meaning no tooltip is held.
     */
    private var pendingTooltip: List<class_2561>? = null

    private var starterListHelpAt: IntArray? = null

    /**
     * These maps are instance fields, so their cached FloatingState values and class_1799 stacks
     * are rebuilt for each new AdventureScreen.
     */
    private val monStates = HashMap<String, FloatingState>()

    private val iconCache = HashMap<String, class_1799>()

    private val mintCache = HashMap<String, class_1799>()

    private val moveNameCache = HashMap<String, String>()

    /**
     * pokemonListCacheFor is typed like snapshot, so it can hold the same AdventureMenuStatePacket
     * reference alongside the cached PokemonList.
     */
    private var pokemonListCache: PokemonList? = null

    private var pokemonListCacheFor: AdventureMenuStatePacket? = null

    /**
     * Starts at -1, outside the range of non-negative pixel positions.
     */
    private var pokemonListCacheLeft = -1

    /*
     * Declares AdventureScreen, a subclass of class_437 built with a null constructor argument,
     * together with a private table of constants that size, time and word its pages. The visible
     * strings show which pages these are: a pull flow with pity, rates, odds and a click-to-reveal
     * stage; pickers for nature, ability, held item and type; a move table; leaderboards; stats,
     * best-run and history views; a past-attempt view; an end-of-run summary with retry and redeem;
     * and a play/pick flow with a duos variant. Keeping pixel sizes, scales, millisecond timings,
     * tokens and text together means a layout or wording change happens in one place.
     */

    /**
     * Pairs a token with the label shown for a leaderboard. It is a nested class, not an inner
     * one, so an instance holds no reference to a screen and can be created inside the companion
     * for LB_BOARDS.
     */
    private class LbBoard(val token: String, val label: String)

    /*
     * Holds the fixed data of a multi-page "Battle Factory Rogue" menu screen and sets up its
     * per-instance state. The companion object gathers menu entry lists, texture identifiers, label
     * strings, page-number sets, layout sizes and stat limits that the screen's pages read. The init
     * block resets selections, caches, hover animation arrays and reveal state whenever a screen is
     * built. The three overrides at the end turn off the background pass and keep the game running
     * while the screen is open.
     */
    /**
     * TITLE_TEXT is a const, so it is inlined and available for the superclass constructor call before
     * any instance field is set.
     */

    // No blur or darkening behind the screen, and it doesn't pause the game.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    /**
     * A constant answer that doesn't depend on parent or on which page is showing.
     */
    override fun method_25421(): Boolean = false

    /*
     * Keeps a client-side menu screen in step with server state packets and sends the player's actions
     * back as action packets. Each AdventureMenuStatePacket goes through applyState, which stores it
     * as the snapshot, clears in-flight flags and decides whether the page changed; on a change it
     * resets scrolls, modal pickers, scrollbar drags and drafts. Outgoing actions go through
     * sendAction, and a 400 ms debounce window blocks navigation until a reply clears it. Pulls and
     * exchanges add their own in-flight flags and a 500 ms re-arm delay. Closing sends one close
     * packet unless the server closed the menu first.
     */
    /**
     * parent is handed to field_22787.method_1507 on both user and server close; it may be null.
     */

    /**
     * Order matters: samePage is computed before snapshot is overwritten, so a first packet
     * (snapshot null) always counts as a page change, because null never equals an Int page.
     */
    fun applyState(packet: AdventureMenuStatePacket) {
        val prevSnapshot = snapshot
        val prevPage = prevSnapshot?.page
        val samePage = snapshot?.page == packet.page
        snapshot = packet
        sessionId = packet.sessionId
        // Any state reply settles the debounce and both in-flight flags, whichever action produced
        // it.
        pendingAt = 0L
        pullInFlight = false
        exchangeInFlight = false
        // Any page other than 17 settles the duos nav request.
        if (packet.page != 17) duosNavSentAt = 0L
        val pullResult = packet.page == 20
        // A new batch is a pull result whose id differs from the current reveal, or one before any
        // reveal started.
        val newBatch = pullResult && (packet.selectedStarter != revealBatchId || revealStartAt == 0L)
        if (newBatch || !pullResult) {
            revealToast = ""
        }
        // A toast on the summary (30) survives a requested refresh of the same page.
        val keepToast = toastSurvivesRefresh && samePage && packet.page == 30
        // Consumed once: the flag lasts for exactly one state packet.
        toastSurvivesRefresh = false
        // Toasts during an unfinished reveal go to the reveal toast.
        if (packet.toastKind != 0 && packet.toast.isNotBlank()) {
            // On page 20 a toast arriving before the reveal show ends is held in revealToast and
            // the visible toast is cleared; otherwise it shows at once.
            if (pullResult && (newBatch || !revealShowOver(now()))) {
                revealToast = packet.toast
                revealToastKind = packet.toastKind
                toastText = ""
            } else {
                toastText = packet.toast
                toastKind = packet.toastKind
                toastShownAt = now()
            }
        } else if (!keepToast) {
            toastText = ""
        }
        // Case-insensitive sort by display name; sortedBy is stable, so equal names keep packet
        // order.
        sortedMoves = packet.moves.sortedBy { moveDisplayName(it.id).lowercase() }
        // A real page change stamps its time and resets page-local state.
        if (!samePage) {
            pageShownAt = now()
            // Leaving the starter grid (3, 12) saves its scroll; arriving from outside the
            // starter pages clears the save.
            if (prevPage == 3 || prevPage == 12) {
                starterListScroll = starterScroll
            } else {
                if (prevPage !in STARTER_CONTEXT_PAGES) starterListScroll = 0
            }
            // Restore the saved scroll, clamped, when returning to the grid from a starter page.
            val returningToGrid = packet.page == 3 || packet.page == 12
            val prevFromStarter = prevPage in STARTER_CONTEXT_PAGES
            starterScroll = if (returningToGrid && prevFromStarter) {
                starterListScroll.coerceIn(0, starterGridMaxScroll(gridStarters(packet).map { it.value.tier }))
            } else 0
            moveScroll = 0
            playScroll = 0
            achScroll = 0
            achExpanded.clear()
            achNewKeys.clear()
            // Leaving history (27) saves its scroll; returning from attempt detail (28) restores it.
            if (prevPage == 27) historyListScroll = historyScroll
            // Only the 27 to 28 to 27 round trip restores the list scroll; any other arrival on 27
            // starts at the top.
            historyScroll = if (packet.page == 27 && (prevPage == 28)) historyListScroll else 0
            // Attempt detail (28): where its back button returns.
            if (packet.page == 28) {
                if (prevPage == 27) { // from history: back returns to 27 fresh
                    attemptBackPage = 27; attemptBackBoard = ""
                } else if (prevPage == 8) { // from the success board: back returns there
                    attemptBackPage = 8; attemptBackBoard = prevSnapshot?.bestDifficulty ?: ""
                }
                // other sources keep the previous anchor
            }
            // Exchange page (29): remember which banner launched it for its back button.
            if (packet.page == 29) {
                if (prevPage == 1) exchangeBackBanner = "" // the main menu: back goes home
                else if (prevPage == 19 || prevPage == 20)
                    // The banner is the first run upgrade key of the previous snapshot, "" when it
                    // had none.
                    exchangeBackBanner = prevSnapshot?.runUpgrades?.firstOrNull()?.key ?: ""
            }
            // Transient modal pickers don't survive a page change.
            moveReplaceTarget = null
            abilityConfirm = null
            itemConfirm = null
            ticketPromptCount = 0
            unredeemedPrompt = 0
            historyRedeemId = 0
            filtersOpen = false
            // Stale scrollbar drags from the old page must not bleed onto the next page's scroll.
            sbDragging = false
            playSbDragging = false
            gridSbDragging = false
            achSbDragging = false
            histSbDragging = false
            rpDragging = false
            // Emptied here and reseeded below on page 10, so selections never carry across pages.
            selectedRestrictions.clear()
            duosSeeded = false
            duosSentRestrictions.clear()
            evDraft = null
        }
        // Note a visit to the Rogue Path page (32) once per page entry.
        if (packet.page == 32 && !samePage) noteRoguePathVisit()
        // Exchange page (29): stamp each reply's arrival.
        if (packet.page == 29) exchangeReceivedAt = now()
        summarySentAt = 0L
        historyRedeemSentAt = 0L
        // Arriving at the summary (30), or a different summary id on it, resets the view.
        if (packet.page == 30) {
            val incomingId = AdventureClientHooks.runSummary?.summaryId ?: 0
            if (!samePage || incomingId != summaryViewId) resetSummaryView(incomingId)
        }
        // Seed the restriction selection from the best restrictions on entering the play page (10)
        // or when the best difficulty changes.
        if (packet.page == 10 && (!samePage || packet.bestDifficulty != playSeedMode)) {
            selectedRestrictions.clear()
            // Replaces the selection with the best restriction tokens each time the page is
            // entered or bestDifficulty differs from playSeedMode.
            packet.bestRestrictions.mapTo(selectedRestrictions) { it.token }
            playSeedMode = packet.bestDifficulty
        }
        syncDuosRestrictions()
        // Keep only restrictions the packet still offers.
        selectedRestrictions.retainAll(packet.restrictions.mapTo(HashSet()) { it.token })
        // The cascade runs only on pages 10 and 22, and not while the picker is read-only.
        if ((packet.page == 10 || packet.page == 22) && !pickerReadOnly()) {
            cascadeSelection(pickerRules(packet), pickerUnlocked())
        }
        // Drop modal targets the packet no longer offers or that are locked.
        moveReplaceTarget = moveReplaceTarget?.let { target ->
            packet.moves.find { it.id == target.id }?.takeIf { !previewLocked() }
        }
        abilityConfirm = abilityConfirm?.let { target ->
            packet.runUpgrades.find { it.key == target.key && it.level == 0 }?.takeIf { !previewLocked() }
        }
        itemConfirm = itemConfirm?.let { target ->
            packet.runUpgrades.find { it.key == target.key && it.level == 0 }
                ?.takeIf { !previewLocked() && !itemOptionLocked(it) }
        }
        // The shortfall prompt closes once ticketShortfall finds no shortfall for the prompted
        // count.
        if (ticketPromptCount > 0 && ticketShortfall(packet, ticketPromptCount) == null) {
            ticketPromptCount = 0
        }
        // Close prompts the fresh reply no longer supports.
        if (unredeemedPrompt != 0 && !unredeemedPromptValid()) unredeemedPrompt = 0
        if (historyRedeemId != 0 && !historyRedeemOpen(historyRedeemId)) historyRedeemId = 0
        // A new batch starts the reveal; other pages stop all reveal audio.
        if (pullResult) {
            // A repeat packet for the same batch leaves the running reveal alone.
            if (newBatch) startReveal(packet)
        } else {
            revealAudio.stopAll()
        }
    }

    /** Duos state reply: show its toast and resync the duos restrictions. */
    fun applyDuosState(packet: AdventureDuosStatePacket) {
        // Any duos reply settles the page-17 request.
        duosNavSentAt = 0L
        if (packet.toastKind != 0 && packet.toast.isNotBlank()) {
            toastText = packet.toast
            toastKind = packet.toastKind
            toastShownAt = now()
        }

        syncDuosRestrictions()
    }

    // Re-requests the summary page (30) while it is shown.
    fun refreshRunSummary() {
        // Ignored unless the summary page is showing.
        if (snapshot?.page != 30) return
        // The visible toast survives the reply only if one is showing now; the flag is checked
        // together with samePage and page 30 in applyState.
        toastSurvivesRefresh = toastText.isNotEmpty()
        // Unlike navigate, this bypasses the debounce check and plays no click.
        sendAction(0, 30)
    }

    /** The server already shut down the menu, so avoid echoing a close back and remove the overlay. */
    fun serverClosed() {
        // Set before leaving so that sendCloseIfNeeded will not send a close afterwards.
        serverClosing = true
        AdventureClientHooks.forgetRunSummaryReopen()
        field_22787?.method_1507(parent)
    }

    private fun sendAction(action: Int, intValue: Int = 0, str1: String = "", str2: String = "", awaitReply: Boolean = true) {
        // Skip when the packet can't be sent, leaving the debounce clock alone.
        if (!TestMenuNet.canSend(AdventureActionPacket.ID)) return
        TestMenuNet.send(AdventureActionPacket(sessionId, action, intValue, str1, str2))
        // Only actions awaiting a reply arm the debounce.
        if (awaitReply) pendingAt = now()
    }

    /**
     * Example: pendingAt 1000; at 1300 the gap is 300 < 400 and actions stay blocked; from 1400 on
     * they pass, or at once if a reply zeroed pendingAt.
     */
    private fun actionsBlocked(): Boolean =
        pendingAt > 0 && now() - pendingAt < 400

    /** Whether a pull may go out now. */
    private fun pullArmed(since: Long, delay: Long = 500): Boolean {
        // Needs no pull in flight, no debounce, since at least delay ms ago and the last pull or
        // ignored tap at least 500 ms ago. Example: pageShownAt 10000, now 10300: 300 < 500, not
        // armed.
        return !pullInFlight && !actionsBlocked() && now() - since >= delay && now() - pullIgnoredAt >= 500
    }

    private fun tryPull(armed: Boolean, pull: () -> Unit) {
        if (armed) {
            pull()
        } else {
            // Each refused tap restarts the 500 ms wait, so repeated taps keep the pull refused
            // until the taps pause.
            pullIgnoredAt = now()
        }
    }

    private fun sendPull(count: Int, bannerKey: String, batchId: String = "") {
        playClick()
        // Action 16 carries the count, banner key and batch id; pullInFlight stays set until the
        // next state packet.
        sendAction(16, count, bannerKey, batchId)
        pullInFlight = true
        pullIgnoredAt = now()
    }

    /** Whether an exchange may go out now. */
    private fun exchangeArmed(): Boolean =
        !exchangeInFlight && pullArmed(pageShownAt)

    private fun sendExchange(tickets: Int) {
        playClick()
        // Action 28 with the ticket count; shares pullIgnoredAt with pulls, so an exchange also
        // delays the next pull.
        sendAction(28, tickets)
        exchangeInFlight = true
        pullIgnoredAt = now()
    }

    /**
     * Action 0 with the target page as intValue and an optional context string; dropped silently
     * while blocked.
     */
    private fun navigate(page: Int, context: String = "") {
        if (actionsBlocked()) return
        playClick()
        sendAction(0, page, context)
    }

    private fun sendCloseIfNeeded() {
        if (!serverClosing && !closeSent) {
            // closeSent is set even when the packet cannot be sent, so the close is attempted at
            // most once per screen.
            closeSent = true
            // Remember the user-closed session for all screen instances.
            lastUserClosedSessionId = sessionId
            lastUserClosedAt = System.currentTimeMillis()
            if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                // Sent directly rather than through sendAction, so closing never arms the
                // debounce.
                TestMenuNet.send(AdventureActionPacket(sessionId, 1))
            }
        }
    }

    /**
     * Sends the close once, drops any pending summary reopen, then passes parent to
     * field_22787.method_1507.
     */
    override fun method_25419() {
        sendCloseIfNeeded()
        // A user close drops any pending summary reopen.
        AdventureClientHooks.forgetRunSummaryReopen()
        field_22787?.method_1507(parent)
    }

    /**
     * super.method_25426 runs first; the held-key resync only happens while the snapshot shows the
     * summary page (30).
     */
    override fun method_25426() {
        super.method_25426()
        // On the summary page (30), resync held keys.
        val snap = snapshot
        if (snap?.page == 30) syncSummaryHeldKeys()
    }

    /*
     * Builds and draws a multi-page adventure menu inside a fixed 360x230 panel, centred on the
     * screen, from the latest state snapshot. Each frame clears the queued tooltip and help tip, fills
     * the background, and draws the shared chrome: title, page subtitle, filters chip, balance chip
     * and back arrow. It then calls the renderer for the snapshot's page number and draws the modal
     * overlays and the toast on top. The back arrow, subtitle and chips are all chosen by page number,
     * and the starter filters persist in the companion object. When the screen is removed on the run
     * summary page without a close, the snapshot is passed on so that page can come back.
     */

    /**
     * Data for the claim-all chip on the list pages; claimAllState returns null when the chip
     * should not be drawn.
     */
    private class ClaimAllState(val borders: Int, val total: Long, val currency: String)

    /**
     * Besides the base behaviour, steps every Duos trainer-card model's animation once per call,
     * so models keep moving at a steady rate whatever the frame rate.
     */
    override fun method_25393() {
        super.method_25393()
        duosModels.values.forEach { it.advanceAnimation() }
    }

    /**
     * Always stops reveal sounds and drops the cry state first, so nothing from the reveal screen
     * outlives the screen.
     */
    override fun method_25432() {
        revealAudio.stopAll()
        revealCryState = null
        val s = snapshot
        // A run summary (page 30) removed without a server close or a sent close counts as
        // replaced by another screen, and the snapshot is handed to the hooks to reopen later.
        if (!serverClosing && !closeSent && s != null && s.page == 30) {
            AdventureClientHooks.summaryLog("replaced by another screen (not closed): reopens once no screen is up")
            AdventureClientHooks.onRunSummaryReplaced(s)
        } else if (s?.page == 30) {
            AdventureClientHooks.summaryLog(
                "closed (" + (if (serverClosing) "by the server" else "by the player: Leave") + ")"
            )
        }
        super.method_25432()
    }

    /** Left edge of the panel, recomputed from the current scaled screen width. */
    private fun originX() = (field_22789 - 360) / 2

    /**
     * Top edge of the panel; for example, a scaled height of 270 gives (270 - 230) / 2 = 20.
     */
    private fun originY() = (field_22790 - 230) / 2

    // Content area, padded inside the panel (panel is 360x230).
    private fun contentLeft() = originX() + 12

    /**
     * The content area spans panel x + 12 to x + 348, and from y + 26 (the 18-pixel header plus 8)
     * down to y + 220.
     */
    private fun contentRight() = originX() + 360 - 12

    private fun contentTop() = originY() + 18 + 8

    private fun contentBottom() = originY() + 230 - 10

    /** X where the subtitle slot starts, right of the scaled title. */
    private fun subtitleX() =
        originX() + 8 +
            (field_22793.method_1727(TITLE_TEXT) * 1.1f).toInt() + 6

    /**
     * Width reserved for a subtitle including its 6-pixel gap; an empty subtitle takes no room.
     */
    private fun subtitleSlotWidth(subtitle: String) =
        if (subtitle.isEmpty()) 0 else 6 + field_22793.method_1727(subtitle)

    /** Left edge of the balance chip, which right-aligns against the back arrow. */
    private fun balanceChipLeft(s: AdventureMenuStatePacket): Int {
        // The chip's right edge sits 6 pixels left of the back arrow.
        val right = backRect()[0] - 6
        // Width is the 0.75-scaled text width plus 10 pixels of padding, using the same format
        // string as the chip's own text so the two stay aligned.
        val w = sw("%,d %s".format(s.balance, s.currencyName), 0.75f) + 10
        return right - w
    }

    /** Back arrow hit area (left, top, right, bottom). */
    private fun backRect(): IntArray {
        // Arrow is 12x7, placed 7 pixels inside the content's right edge; with originX 60 it spans
        // x 401 to 413.
        val x = originX() + 360 - 12 - 7
        val y = originY() + 5
        return intArrayOf(x, y, x + 12, y + 7)
    }

    /** Where the back arrow goes from the current page. */
    private fun backTarget(page: Int): Int = when (page) {
        // Most pages return to a fixed parent, and any unlisted page falls back to the hub (0).
        1 -> 0
        3 -> 1
        // The starter detail returns to the starter pick (12) while a pick is being edited,
        // otherwise to the starter grid (3).
        4 -> if (starterPickEditorIndex() != null) {
            12
        } else {
            3
        }
        5 -> 4
        6 -> 4
        7 -> 6
        10 -> 17
        11 -> 1
        12 -> 10
        13 -> 9
        14 -> 9
        15 -> 4
        16 -> 4
        17 -> 0
        18 -> 0
        19 -> 18
        20 -> 19
        21 -> 17
        22 -> 21
        23 -> 4
        24 -> 0
        25 -> 4
        27 -> 9
        // The attempt page returns to wherever it was opened from, stored in attemptBackPage.
        28 -> attemptBackPage
        // The ticket exchange returns to the banner (19) only when a banner was remembered,
        // otherwise to the shop (1).
        29 -> if (exchangeBackBanner.isNotEmpty()) {
            19
        } else {
            1
        }
        30 -> 0
        31 -> 9
        32 -> 0
        else -> 0
    }

    /** Page-relative back context: banner identity, or board identity. */
    private fun backContext(s: AdventureMenuStatePacket): String = when (s.page) {
        // On the pull result page the context is the first run upgrade's key, or empty when the
        // list is empty.
        20 -> s.runUpgrades.firstOrNull()?.key ?: ""
        28 -> if (attemptBackPage == 8) {
            attemptBackBoard
        } else {
            ""
        }
        29 -> exchangeBackBanner
        else -> ""
    }

    /** Section title beside the logo for sub-pages (empty on the hub). */
    private fun pageSubtitle(s: AdventureMenuStatePacket): String = when (s.page) {
        1 -> "Shop"
        // The starter detail shows the selected starter's species name, or a generic label when
        // none is selected.
        4 -> selectedStarter()?.let { speciesDisplayName(it.speciesId) } ?: "Starter"
        5 -> "Natures"
        6 -> "Move Types"
        7 -> typeDisplayName(s.selectedMoveType) + " Moves"
        8 -> "Leaderboard"
        9 -> "Stats"
        10 -> "Start a Run"
        11 -> "Halloween Exchange"
        12 -> "Choose Your Starter"
        13 -> "Starter List"
        14 -> "Best Attempt"
        15 -> "Choose a Mask"
        16 -> ""
        17 -> "Choose a Mode"
        18 -> "Steven's Lab"
        // The banner page uses the first run upgrade's name as its subtitle.
        19 -> s.runUpgrades.firstOrNull()?.name ?: "Banner"
        20 -> "Research Results"
        21 -> "Duos"
        22 -> "Duos   Restrictions"
        23 -> "Abilities"
        24 -> "Achievements"
        25 -> "Change Item"
        27 -> "History"
        28 -> "Run"
        29 -> "Ticket Exchange"
        30 -> "Run Summary"
        31 -> "Pokémon List"
        32 -> "Rogue Path"
        else -> ""
    }

    /**
     * Each frame resets the queued tooltip and help tip first, so anything a page does not queue
     * again this frame disappears.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val frameNow = now()
        // Frame delta in seconds, clamped to 0 to 100 ms; a 250 ms stall or the very first frame
        // (lastFrameAt 0) both yield 0.1, so animations never jump far.
        val dt = (frameNow - lastFrameAt).coerceIn(0L, 100L) / 1000f
        lastFrameAt = frameNow
        lastPartialTick = partialTick
        pendingTooltip = null
        starterListHelpAt = null

        guiGraphics.method_25296(0, 0, field_22789, field_22790, -0x6FF9F4EE, -0x3FF9F4EE)
        val ox = originX()
        val oy = originY()

        drawPanelChrome(guiGraphics, ox, oy, mouseX, mouseY)

        val s = snapshot
        if (s == null) {
            guiGraphics.method_25300(field_22793, "Connecting…", ox + 180, oy + 115 - 4, -0x655C4E)
        } else {
            // While a modal is open, the hover-sensitive pages get the mouse moved off-screen.
            val modalOpen = filtersOpen || abilityConfirm != null || itemConfirm != null ||
                ticketPromptCount > 0 || unredeemedPrompt != 0 || historyRedeemId != 0
            // Pages given mx and my get -1 while a modal is open, so nothing under the modal
            // highlights; other pages still get the real mouse position.
            val mx = if (modalOpen) -1 else mouseX
            val my = if (modalOpen) -1 else mouseY
            // Pages 10 and 22 share one renderer, and page numbers this class does not know show
            // an update message instead.
            when (s.page) {
                0 -> renderHub(guiGraphics, mouseX, mouseY, dt)
                1 -> renderShop(guiGraphics, s, mouseX, mouseY, dt)
                3 -> renderStarters(guiGraphics, s, mx, my)
                4 -> renderStarterDetail(guiGraphics, mouseX, mouseY)
                5 -> renderNatures(guiGraphics, mouseX, mouseY)
                6 -> renderMoveTypes(guiGraphics, mouseX, mouseY)
                7 -> renderMoveList(guiGraphics, s, mouseX, mouseY)
                8 -> renderLeaderboard(guiGraphics, s, mouseX, mouseY)
                9 -> renderStats(guiGraphics, s, mouseX, mouseY, dt)
                10 -> renderPlay(guiGraphics, s, mouseX, mouseY)
                11 -> renderSummerExchange(guiGraphics, s, mouseX, mouseY)
                12 -> renderStarterPick(guiGraphics, s, mx, my)
                13 -> renderStarterList(guiGraphics, s, mouseX, mouseY)
                14 -> renderBestRun(guiGraphics, s, mouseX, mouseY)
                15 -> renderOgerponMask(guiGraphics, s, mouseX, mouseY)
                16 -> renderEvEdit(guiGraphics, mouseX, mouseY)
                17 -> renderModeSelect(guiGraphics, mouseX, mouseY)
                18 -> renderOakLab(guiGraphics, s, mouseX, mouseY)
                19 -> renderBanner(guiGraphics, s, mx, my)
                20 -> renderPullResult(guiGraphics, s, mx, my)
                21 -> renderDuosLobby(guiGraphics, mouseX, mouseY)
                22 -> renderPlay(guiGraphics, s, mouseX, mouseY)
                23 -> renderAbilities(guiGraphics, s, mx, my)
                24 -> renderAchievements(guiGraphics, mouseX, mouseY)
                25 -> renderStarterItems(guiGraphics, s, mx, my)
                27 -> renderHistory(guiGraphics, mx, my)
                28 -> renderAttempt(guiGraphics, mouseX, mouseY)
                29 -> renderTicketExchange(guiGraphics, s, mouseX, mouseY)
                30 -> renderRunSummary(guiGraphics, mx, my)
                31 -> renderPokemonList(guiGraphics, s, mouseX, mouseY)
                32 -> renderRoguePath(guiGraphics, mx, my, dt)
                else -> guiGraphics.method_25300(
                    field_22793,
                    "Update DeltaClient to view this page",
                    ox + 180,
                    oy + 115 - 4,
                    -0x655C4E,
                )
            }
        }
        // Runs even with no snapshot, so the reveal cry state is updated every frame.
        tickRevealCry(s, partialTick, frameNow)

        // Overlays are drawn after the page in a fixed order, so later prompts sit above earlier
        // ones and all sit above the page.
        drawMovePopup(guiGraphics, mouseX, mouseY)
        drawFilterMenu(guiGraphics, mouseX, mouseY)
        drawAbilityConfirm(guiGraphics, mouseX, mouseY)
        drawItemConfirm(guiGraphics, mouseX, mouseY)
        drawTicketPrompt(guiGraphics, mouseX, mouseY)
        drawUnredeemedPrompt(guiGraphics, mouseX, mouseY)
        drawHistoryRedeemConfirm(guiGraphics, mouseX, mouseY)
        drawToast(guiGraphics, ox, oy, frameNow)
        // The tooltip and the starter help tip are drawn after the base render call, so they end
        // up on top of everything else.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
        starterListHelpAt?.let { drawStarterListHelpTip(guiGraphics, it) }
    }

    /**
     * Draws the parts common to every page; the subtitle needs the snapshot for its text but does
     * not need a page-specific chip.
     */
    private fun drawPanelChrome(guiGraphics: class_332, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        val x1 = ox + 360
        val y1 = oy + 230
        val s = snapshot
        AdventureTheme.menuFrame(guiGraphics, ox, oy, x1, y1, 18)

        val m = guiGraphics.method_51448()
        m.method_22903()
        // The title is drawn at (ox + 8, oy + 5) with a 1.1 scale inside a pushed pose, and
        // subtitleX relies on that same 1.1 factor.
        m.method_46416((ox + 8).toFloat(), (oy + 5).toFloat(), 0f)
        m.method_22905(1.1f, 1.1f, 1f)
        guiGraphics.method_51433(field_22793, TITLE_TEXT, 0, 0, -0x1, true)
        m.method_22909()

        // Section subtitle beside the logo; where the Filters chip or the balance chip takes
        // the far corner, the subtitle is shortened so the two don't overlap.
        val subtitle = s?.let { pageSubtitle(it) } ?: ""
        // The subtitle starts 6 pixels past subtitleX, which already includes a 6-pixel gap after
        // the title.
        if (subtitle.isNotEmpty()) {
            val x = subtitleX() + 6
            var shown = subtitle
            when {
                // The filters chip takes priority over the balance chip, and the text is
                // ellipsized to end 6 pixels before whichever chip occupies the corner.
                s != null && filtersShown(s) -> shown = ellipsize(shown, filtersRect(s)[0] - 6 - x)
                s != null && s.page in BALANCE_PAGES ->
                    shown = ellipsize(shown, balanceChipLeft(s) - 4 - x)
            }
            guiGraphics.method_51433(field_22793, shown, x, oy + 6, argb(0xFF, 0x9DDCFA), false)
        }
        // With no snapshot, only the frame and the title are drawn.
        s ?: return

        if (filtersShown(s)) drawFiltersChip(guiGraphics, s, mouseX, mouseY)

        // Starter List and Pokémon List: help box and claim-all chip.
        if (s.page == 13 || s.page == 31) {
            drawStarterListHelpBox(guiGraphics, s, mouseX, mouseY)

            // Drawn after the help box, so the chip sits on top.
            claimAllState(s)?.let { drawClaimAllChip(guiGraphics, it, mouseX, mouseY) }
        }

        // Top-right chip: currency balance, left of the back arrow.
        if (s.page in BALANCE_PAGES) {
            val text = "%,d %s".format(s.balance, s.currencyName)
            val rr = backRect()
            val right = rr[0] - 6
            val chipLeft = balanceChipLeft(s)
            // The chip is 12 pixels high, from oy + 3 to oy + 15, inside the 18-pixel header.
            val chip = intArrayOf(chipLeft, oy + 3, right, oy + 18 - 3)
            drawPlate(guiGraphics, chip)
            drawScaled(guiGraphics, text, chipLeft + 5, oy + 7, argb(0xFF, 0xFFC94A), 0.75f)
        }

        // Back arrow.
        if (s.page != 0) {
            val rr = backRect()
            // Hover uses inclusive bounds, so the right and bottom edges also count as hits.
            val hovered = mouseX in rr[0]..rr[2] && mouseY in rr[1]..rr[3]
            val pose = guiGraphics.method_51448()
            // The texture is 12x14 with two 7-pixel rows, and the vOffset picks the lower row
            // while hovered.
            blitk(
                matrixStack = pose,
                texture = BACK_ICON,
                x = rr[0],
                y = rr[1],
                height = 7,
                width = 12,
                vOffset = if (hovered) 7 else 0,
                textureWidth = 12,
                textureHeight = 14,
            )
        }
    }

    /** Pages that show the Filters chip: the starter grid (3), and the starter pick (12) while not locked. */
    private fun filtersShown(s: AdventureMenuStatePacket) =
        s.page == 3 ||
            (s.page == 12 && !duosPickLocked())

    /** Labels for each active filter. */
    private fun activeFilterLabels(s: AdventureMenuStatePacket): List<String> {
        val labels = mutableListOf<String>()
        if (unlockedOnly) labels += FilterRow.UNLOCKED.label
        if (filterShiny) labels += FilterRow.SHINY.label
        if (filterRadiant) labels += FilterRow.RADIANT.label
        if (filterMinPerk > 0) labels += FilterRow.PERK.label + " " + filterMinPerk
        return labels
    }

    /** True when the starter passes every enabled filter (AND). */
    private fun passesFilters(s: AdventureMenuStatePacket, starter: AdventureStarter): Boolean {
        // Filters combine with AND, and any one failing rejects the starter.
        if (unlockedOnly && !starter.unlocked) return false
        // The shiny filter reads bit 0 of unlockPrice and the radiant filter reads bit 1; an
        // unlockPrice of 3 passes both, and 2 fails shiny.
        if (filterShiny && (starter.unlockPrice and 1L) == 0L) return false
        if (filterRadiant && (starter.unlockPrice and 2L) == 0L) return false
        // Locked starters count as 0 perks, so any minimum perk filter above 0 hides every locked
        // starter.
        val perks = if (starter.unlocked) starter.levelUpgrades else 0
        if (perks < filterMinPerk) return false
        return true
    }

    /** Starters shown on the grid: filtered on pages 3 and 12, unfiltered elsewhere. */
    private fun gridStarters(s: AdventureMenuStatePacket): List<IndexedValue<AdventureStarter>> {
        // withIndex keeps each starter's position in s.starters, so filtered grid entries still
        // point at the right entry in the full list.
        val indexed = s.starters.withIndex()
        return if (s.page == 3 || s.page == 12) {
            indexed.filter { passesFilters(s, it.value) }
        } else {
            indexed.toList()
        }
    }

    /** Filters chip rect (left, top, right, bottom). */
    private fun filtersRect(s: AdventureMenuStatePacket): IntArray {
        // The count badge adds 3 pixels of spacing plus its own width only when at least one
        // filter is active.
        val active = activeFilterLabels(s).size
        val badgeW = if (active > 0) 3 + filterBadgeW(active) else 0
        // For example, a 30-pixel scaled label with no active filters gives 14 + 30 + 0 + 5 = 49
        // pixels.
        val w = 14 + sw(FILTERS_LABEL, 0.75f) + badgeW + 5
        // On page 3 the chip sits at the content's top-right; elsewhere left of the back arrow.
        val right = if (s.page == 3) {
            contentRight()
        } else {
            backRect()[0] - 6
        }
        val top = if (s.page == 3) {
            contentTop()
        } else {
            originY() + 3
        }
        // The chip is 12 pixels high, since 18 - 6 = 12.
        return intArrayOf(right - w, top, right, top + 18 - 6)
    }

    /**
     * Badge width is the 0.75-scaled width of the count digits plus 4 pixels of padding.
     */
    private fun filterBadgeW(active: Int) = sw(active.toString(), 0.75f) + 4

    /*
     * Draws the Adventure screen's Filters chip and its drop-down panel, handles clicks on that panel,
     * and lays out the hub's mode cards. The panel's rects all come from the chip: filterMenuRect
     * hangs below filtersRect, filterRowRect steps down the panel by row index, and filterPerkStepRect
     * sits at the right end of the Perk row. Drawing and clicking use the same rect functions, so what
     * is hit always matches what is drawn. The filtersOpen flag is shared by draw and click, and both
     * clear it once filtersShown is false. Hovered elements store their text in pendingTooltip during
     * drawing rather than drawing it at once.
     */
    /** The Adventure screen. */

    /** The Filters chip: a funnel, the label and a badge with the number of active filters. */
    private fun drawFiltersChip(graphics: class_332, state: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Rects are int arrays of left, top, right, bottom, the form that hit and every fill call
        // here take.
        val r = filtersRect(state)
        val active = activeFilterLabels(state)
        val hovered = hit(r, mouseX, mouseY)
        val lit = hovered || filtersOpen
        AdventureTheme.buttonBacking(graphics, r, hovered, selected = filtersOpen)

        // A green ink for any active filter takes precedence over the white hover or open ink, so
        // the chip stays green while filters apply.
        val ink = if (active.isNotEmpty()) argb(255, 0x55D96A) else if (lit) -1 else 0xFFE8ECF2.toInt()
        val mx = r[0] + 4
        // Centres the 6-pixel-tall funnel vertically; a 14-pixel chip gives (14 - 6) / 2 = 4.
        val funnelY = r[1] + (r[3] - r[1] - 6) / 2
        drawFunnel(graphics, mx, funnelY, ink)
        drawScaled(graphics, FILTERS_LABEL, mx + 7 + 3, r[1] + 4, ink, 0.75f)

        if (active.isNotEmpty()) {
            // The badge follows the funnel's 7-pixel width, a 3-pixel gap, the scaled label and
            // another 3-pixel gap, the same offsets used to place the label.
            val bx = mx + 7 + 3 + sw(FILTERS_LABEL, 0.75f) + 3
            val bw = filterBadgeW(active.size)
            graphics.method_25294(bx, r[1] + 2, bx + bw, r[3] - 2, argb(255, 0x55D96A))
            drawCenteredScaled(graphics, active.size.toString(), bx + bw / 2, r[1] + 4, PLAY_INK, 0.75f, false)
        }

        // The chip's tooltip is only set while the panel is closed, so it never covers the open
        // panel.
        if (hovered && !filtersOpen) {
            val tt = mutableListOf<class_2561>(class_2561.method_43470("Filters").method_54663(0xFFFFFF))
            if (active.isEmpty()) {
                tt.add(class_2561.method_43470("Showing every starter.").method_54663(0x9AA3B2))
            } else {
                for (a in active) {
                    tt.add(class_2561.method_43470("\u2714 $a").method_54663(0x55D96A))
                }
            }
            tt.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to change the filters.").method_54663(0x41D247))
            )
            pendingTooltip = tt
        }
    }

    /** A tiny chamfered funnel glyph, pixel-art, at ({@code x}, {@code y}). */
    private fun drawFunnel(graphics: class_332, x: Int, y: Int, ink: Int) {
        // Bars 7, 5 and 3 wide, each one row high, then a 1-wide stem 3 rows tall give a 6-row
        // glyph, the height that funnelY centres.
        graphics.method_25294(x, y, x + 7, y + 1, ink)
        graphics.method_25294(x + 1, y + 1, x + 6, y + 2, ink)
        graphics.method_25294(x + 2, y + 2, x + 5, y + 3, ink)
        graphics.method_25294(x + 3, y + 3, x + 4, y + 6, ink)
    }

    /** The rows of the filter panel, in order. */
    private fun filterMenuRows(state: AdventureMenuStatePacket): List<FilterRow> =
        buildList {
            // Order matters: filterRowRect places each row by its index here, and both
            // drawFilterMenu and clickFilterMenu walk this same list.
            add(FilterRow.UNLOCKED)
            add(FilterRow.SHINY)
            add(FilterRow.RADIANT)
            add(FilterRow.PERK)
            add(FilterRow.CLEAR)
        }

    /** The panel's rect: under the chip, kept inside the menu's right edge. */
    private fun filterMenuRect(state: AdventureMenuStatePacket): IntArray {
        val chip = filtersRect(state)
        val w = 116
        // Keeps the panel's right edge at or left of originX() + 360 - 12; for a chip starting 300
        // pixels past the origin, x becomes the origin plus 232.
        val x = minOf(chip[0], originX() + 360 - 12 - w)
        val y = chip[3] + 2
        // Height is 6 plus 14 per row; five rows give 76, which is 3 pixels of padding above the
        // first row and 3 below the last.
        return intArrayOf(x, y, x + w, y + 6 + filterMenuRows(state).size * 14)
    }

    private fun filterRowRect(state: AdventureMenuStatePacket, index: Int): IntArray {
        val m = filterMenuRect(state)
        // Row i spans 14 pixels starting 3 below the panel top and is inset 3 pixels on each side.
        val y = m[1] + 3 + index * 14
        return intArrayOf(m[0] + 3, y, m[2] - 3, y + 14)
    }

    /** A perk-level control's –/+ hit rect. Both are fixed on the row's right. */
    private fun filterPerkStepRect(r: IntArray, plus: Boolean): IntArray {
        val s = 11
        // For a row whose right edge is 200, plus spans 187 to 198 and minus spans 164 to 175,
        // leaving a 12-pixel gap for the level number.
        val plusX = r[2] - 2 - s
        val x = if (plus) plusX else plusX - 12 - s
        return intArrayOf(x, r[1] + 2, x + s, r[3] - 2)
    }

    private fun filterOn(row: FilterRow): Boolean = when (row) {
        FilterRow.UNLOCKED -> unlockedOnly
        FilterRow.SHINY -> filterShiny
        FilterRow.RADIANT -> filterRadiant
        FilterRow.PERK -> filterMinPerk > 0
        // Clear is an action, so it never reports itself as on.
        FilterRow.CLEAR -> false
    }

    /** The open filter panel; closes it once the filters are no longer shown. */
    private fun drawFilterMenu(graphics: class_332, mouseX: Int, mouseY: Int) {
        if (!filtersOpen) {
            return
        }
        val s = snapshot
        // The panel closes itself from the draw pass when there is no state or the filters are no
        // longer shown.
        if (s == null || !filtersShown(s)) {
            filtersOpen = false
            return
        }
        val m = filterMenuRect(s)
        // Raised above the rest of the screen.
        graphics.method_51448().method_22903()
        // Pushes the matrix stack and lifts the panel 200 units in z so it draws over the cards;
        // the pop at the end of this method must stay paired with this push.
        graphics.method_51448().method_46416(0f, 0f, 200f)
        drawPlate(graphics, m, 0x55D96A)

        // Clear is drawn disabled when no filter is active, the same test clickFilterMenu uses to
        // ignore it.
        val clearable = activeFilterLabels(s).isNotEmpty()
        for ((i, row) in filterMenuRows(s).withIndex()) {
            val r = filterRowRect(s, i)
            val hovered = hit(r, mouseX, mouseY)
            val ty = r[1] + 4
            when (row) {
                FilterRow.CLEAR -> {
                    AdventureTheme.buttonBacking(graphics, r, hovered, clearable)
                    val ink = if (!clearable) argb(128, 0xFF9AA3B2.toInt())
                        else if (hovered) -1 else 0xFFE8ECF2.toInt()
                    drawCenteredScaled(graphics, row.label, (r[0] + r[2]) / 2, ty, ink, 0.75f)
                }
                FilterRow.PERK -> {
                    val on = filterMinPerk > 0
                    val ink = if (on) argb(255, 0x55D96A) else 0xFFE8ECF2.toInt()
                    drawScaled(graphics, row.label, r[0] + 4 + 7 + 4, ty, ink, 0.75f)
                    val minus = filterPerkStepRect(r, plus = false)
                    val plus = filterPerkStepRect(r, plus = true)
                    drawFilterStep(graphics, minus, "\u2212", enabled = filterMinPerk > 0, hovered = hit(minus, mouseX, mouseY))
                    // Minus is enabled above 0 and plus below 8, the same bounds the click path
                    // clamps to.
                    drawFilterStep(graphics, plus, "+", enabled = filterMinPerk < 8, hovered = hit(plus, mouseX, mouseY))
                    // The level between the steps — the value you are editing, accented once set.
                    val value = if (on) argb(255, 0x55D96A) else 0xFF9AA3B2.toInt()
                    // Centred 6 pixels past the minus button, the middle of the 12-pixel gap
                    // before plus.
                    drawCenteredScaled(graphics, filterMinPerk.toString(), (minus[2] + 6), r[1] + 3, value, 1.0f)
                    if (hovered) {
                        val hint = if (on) "Only starters at Perk $filterMinPerk or higher."
                            else "Any Perk Level, locked starters included."
                        pendingTooltip = listOf(
                            class_2561.method_43470("${row.label} $filterMinPerk").method_54663(0xFFFFFF),
                            class_2561.method_43470(hint).method_54663(0x9AA3B2),
                        )
                    }
                }
                else -> {
                    val on = filterOn(row)
                    if (hovered) {
                        // A faint translucent white wash marks the hovered row.
                        graphics.method_25294(r[0], r[1], r[2], r[3], 0x18FFFFFF)
                    }
                    val bx = r[0] + 4
                    val by = r[1] + 3
                    val box = intArrayOf(bx, by, bx + 7, by + 7)
                    drawBorder(graphics, box, argb(200, if (on) 0x55D96A else 0xFFFFFF))
                    if (on) {
                        graphics.method_25294(bx + 2, by + 2, bx + 7 - 2, by + 7 - 2, argb(255, 0x55D96A))
                    }
                    val ink = if (on) argb(255, 0x55D96A) else if (hovered) -1 else 0xFFE8ECF2.toInt()
                    drawScaled(graphics, row.label, bx + 7 + 4, ty, ink, 0.75f)
                    if (hovered) {
                        pendingTooltip = listOf(class_2561.method_43470(row.label).method_54663(0xFFFFFF)) +
                            row.hint.map { class_2561.method_43470(it).method_54663(0x9AA3B2) }
                    }
                }
            }
        }
        graphics.method_51448().method_22909()
    }

    private fun drawFilterStep(graphics: class_332, r: IntArray, glyph: String, enabled: Boolean, hovered: Boolean) {
        AdventureTheme.buttonBacking(graphics, r, hovered, enabled)
        val ink = if (!enabled) argb(128, 0xFF9AA3B2.toInt())
            else if (hovered) -1 else 0xFFE8ECF2.toInt()
        drawCenteredScaled(graphics, glyph, (r[0] + r[2]) / 2 + 1, r[1] + 2, ink, 1.0f)
    }

    /**
     * A click while the panel is up; always consumed. Rows apply live and the panel stays
     * open; a click outside the panel closes it.
     */
    private fun clickFilterMenu(state: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Every path returns true, so no click falls through to the screen while the panel is up.
        if (!filtersShown(state)) {
            filtersOpen = false
            return true
        }
        if (!hit(filterMenuRect(state), mx, my)) {
            // A click outside the panel only closes it; it does not reach whatever lies under the
            // cursor.
            playClick()
            filtersOpen = false
            return true
        }
        for ((i, row) in filterMenuRows(state).withIndex()) {
            val r = filterRowRect(state, i)
            if (!hit(r, mx, my)) {
                continue
            }
            when (row) {
                FilterRow.CLEAR -> {
                    // Clear with nothing active is consumed silently, without a sound or a scroll
                    // reset.
                    if (activeFilterLabels(state).isEmpty()) {
                        return true
                    }
                    unlockedOnly = false
                    filterShiny = false
                    filterRadiant = false
                    filterMinPerk = 0
                }
                FilterRow.PERK -> {
                    val dir = when {
                        hit(filterPerkStepRect(r, plus = true), mx, my) -> 1
                        hit(filterPerkStepRect(r, plus = false), mx, my) -> -1
                        else -> return true
                    }
                    // At 8, plus gives coerceIn(9, 0, 8) = 8, equal to the current level, so
                    // nothing changes and no click sounds.
                    val next = (filterMinPerk + dir).coerceIn(0, 8)
                    if (next == filterMinPerk) {
                        return true
                    }
                    filterMinPerk = next
                }
                FilterRow.UNLOCKED -> unlockedOnly = !unlockedOnly
                FilterRow.SHINY -> filterShiny = !filterShiny
                FilterRow.RADIANT -> filterRadiant = !filterRadiant
            }
            // Reached only when a filter really changed.
            starterScroll = 0
            playClick()
            return true
        }
        // A click on the panel's padding, inside the panel but on no row, is still consumed.
        return true
    }

    // ===== Adventure hub (mode cards) ===============================================

    /**
     * The hub's cards on page 0: the lab set when the lab is unlocked, with the Rogue Path card
     * inserted before the page-8 entry (or at the end) when that is unlocked too.
     */
    private fun hubEntries(): List<HubEntry> {
        // Capability tokens in the snapshot's restrictions pick the card set, but only on page 0;
        // elsewhere the base list is used.
        val s = snapshot?.takeIf { it.page == 0 } ?: return HUB_ENTRIES
        val lab = s.restrictions.any { it.token == "cap:oaklab" }
        val roguePath = s.restrictions.any { it.token == "cap:roguepath" }
        val base = if (lab) HUB_ENTRIES_LAB else HUB_ENTRIES
        if (!roguePath) {
            return base
        }
        // The Rogue Path card goes just before the first card whose page is 8, or at the end when
        // none has page 8.
        val at = base.indexOfFirst { it.page == 8 }.takeIf { it >= 0 } ?: base.size
        return base.toMutableList().apply { add(at, HUB_ROGUE_PATH_ENTRY) }
    }

    /** Card [index] of [count]: two per row up to four cards, else three, short rows centred. */
    private fun hubCardRect(index: Int, count: Int): IntArray {
        // For five cards, perRow is 3 and rows is 2, so row 0 holds three cards and row 1 holds
        // two.
        val perRow = if (count <= 4) 2 else 3
        val rows = (count + perRow - 1) / perRow
        val row = index / perRow
        val cols = minOf(perRow, count - row * perRow)
        val col = index - row * perRow
        val span = contentRight() - contentLeft()
        // Each row divides the full span among its own cards, so a short row gets wider cards
        // rather than gaps.
        val w = (span - (cols - 1) * 8) / cols
        // Height keeps 14 pixels free below the cards and 8 between rows.
        val h = (contentBottom() - contentTop() - 14 - (rows - 1) * 8) / rows
        // Centres the leftover from integer division; with a span of 300 and three columns, w = 94
        // and the row is 298 wide, so it starts 1 pixel in.
        val x = contentLeft() + (span - (cols * w + (cols - 1) * 8)) / 2 + col * (w + 8)
        val y = contentTop() + row * (h + 8)
        return intArrayOf(x, y, x + w, y + h)
    }

    /*
     * Draws the hub page of an adventure menu and maps clicks on it to page navigation. Its data comes
     * from `snapshot`, the last `AdventureMenuStatePacket`, and from the Pokecard figures in
     * `AdventureClientHooks`. Each frame, `renderHub` lays out the hub cards, advances each card's
     * hover value in `hubHover` by its index, and draws claim glows chosen by restriction tokens on
     * page 0. It then draws the achievements icon and the Pokecard chip. Drawing methods write
     * `pendingTooltip`, so the element drawn last in a frame decides which tooltip is kept.
     */

    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)

    /** Where the card count stands *right now*: the server's figure moved forward along its period. */
    private fun pokecardsNow(): PokecardsNow? {
        /**
         * A null result means no Pokecard data has arrived yet, and the chip is then not drawn.
         */
        val pc = AdventureClientHooks.pokecards ?: return null
        /**
         * When the count is full or `nextInMs` is negative, the count is shown as received, with
         * no countdown.
         */
        if (pc.count >= pc.max || pc.nextInMs < 0L) return PokecardsNow(pc.count, pc.max, null)
        /**
         * This is clamped at zero so a clock reading earlier than the receive time cannot produce
         * a negative elapsed time.
         */
        val elapsed = (now() - AdventureClientHooks.pokecardsReceivedAt).coerceAtLeast(0L)
        if (elapsed < pc.nextInMs) return PokecardsNow(pc.count, pc.max, pc.nextInMs - elapsed)
        /**
         * With no positive period, only the one scheduled card is granted, which also avoids
         * dividing by zero below.
         */
        if (pc.periodMs <= 0L) return PokecardsNow((pc.count + 1).coerceAtMost(pc.max), pc.max, null)
        val past = elapsed - pc.nextInMs
        /**
         * Example: count 3, max 5, nextInMs 10000, periodMs 60000 and elapsed 30000 give past
         * 20000, gained 1, count 4 and a next card in 40000. With elapsed 80000 instead, gained is
         * 2, the count reaches max 5 and the countdown is null.
         */
        val gained = 1 + past / pc.periodMs
        /**
         * The sum is done in Long and clamped to max before narrowing back to Int.
         */
        val count = (pc.count + gained).coerceAtMost(pc.max.toLong()).toInt()
        val nextInMs = if (count >= pc.max) null else pc.periodMs - past % pc.periodMs
        return PokecardsNow(count, pc.max, nextInMs)
    }

    /** The "Next Pokecard in ..." countdown, or null when there is no countdown. */
    private fun pokecardNextText(cards: PokecardsNow): String? =
        cards.nextInMs?.let { "Next Pokecard in ${countdownText(it)}" }

    /**
     * Whether the Pokecard icon texture exists in the loaded resources; checked once and
     * cached, with a failed lookup counting as absent.
     */
    private fun pokecardIconPresent(): Boolean =
        pokecardIconChecked ?: runCatching {
            // A failed lookup is cached as false too, so the texture is never looked up again for
            // the life of this screen.
            class_310.method_1551().method_1478().method_14486(POKECARD_ICON).isPresent
        }.getOrDefault(false).also {
            pokecardIconChecked = it
        }

    private fun drawPokecardIcon(g: class_332, x: Int, y: Int, alpha: Float = 1f) {
        if (pokecardIconPresent()) {
            drawIconTexture(g, POKECARD_ICON, x, y, 16, alpha)
        } else {
            // If `iconStack` returns null, the chip has no icon at all.
            iconStack("minecraft:paper")?.let {
                com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon(it, x.toDouble(), y.toDouble(), 1.0, matrix = g.method_51448())
            }
        }
    }

    private fun renderHub(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        var hoveredDescription: String? = null
        val cards = hubEntries()
        // Passing page 0 means hints only appear while the snapshot itself is on the hub page.
        val claimHints = listClaimHints(snapshot, page = 0)
        val starterClaimable = claimHints.isNotEmpty()
        val rpClaimable = snapshot?.takeIf { it.page == 0 }
            ?.restrictions?.any { it.token == "roguepath:claimable" } == true
        cards.forEachIndexed { i, entry ->
            val r = hubCardRect(i, cards.size)
            val hot = hit(r, mouseX, mouseY)
            // `hubHover` must hold at least as many entries as there are cards, because it is
            // indexed by card position.
            advanceHover(hubHover, i, hot, dt)
            val t = hubHover[i]
            if (hot) hoveredDescription = entry.description
            drawPlate(g, r, entry.accent, t)
            if (starterClaimable && entry.page == 9) {
                drawClaimHighlight(g, r, t)
                // The hint tooltip replaces any earlier one in the same frame.
                if (hot) pendingTooltip = claimHints.map { class_2561.method_43470(it).method_54663(0xFFC94A) }
            }
            // Rogue Path rewards waiting to be claimed get the same hub glow.
            if (rpClaimable && entry.page == 32) {
                drawClaimHighlight(g, r, t)
                if (hot) pendingTooltip = listOf(
                    class_2561.method_43470("Rogue Path rewards are waiting to be claimed.").method_54663(0xFFC94A)
                )
            }
            val cx = (r[0] + r[2]) / 2
            // The icon grows with the hover state while keeping its centre.
            val s = 2f + 0.3f * t
            // At scale s the 16-pixel icon is 16s wide, so subtracting 8s keeps it centred on cx.
            // At full hover, s is 2.3.
            val ix = cx - 8.0 * s
            // The top edge moves up by 8(s-2), so the vertical centre stays at r[1]+30. At s =
            // 2.3, the top is at r[1]+11.6 and the height is 36.8.
            val iy = r[1] + 14 - 8.0 * (s - 2f)
            entry.texture?.let {
                // The push and pop around the translate and scale keep the transform from leaking
                // into later drawing.
                g.method_51448().method_22903()
                g.method_51448().method_22904(ix, iy, 0.0)
                g.method_51448().method_22905(s, s, 1f)
                drawIconTexture(g, it, 0, 0, 16)
                g.method_51448().method_22909()
            } ?: iconStack(entry.icon)?.let {
                com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon(it, ix, iy, s.toDouble(), matrix = g.method_51448())
            }
            val label = entry.label
            val color = if (hot) argb(0xFF, entry.accent) else 0xFFE8ECF2.toInt()
            // The label shrinks to fit the card width less 10 and is never enlarged past 1.2.
            // Example: a 100-wide card with a 120-wide label gives 90/120 = 0.75. The maxOf guard
            // avoids dividing by zero for an empty label.
            val labelScale = minOf(1.2f, (r[2] - r[0] - 10).toFloat() / maxOf(1, field_22793.method_1727(label)))
            drawCenteredScaled(g, label, cx, r[3] - 20, color, labelScale)
        }
        // The hovered card's description is shown centred at the bottom.
        hoveredDescription?.let {
            g.method_25300(field_22793, it, originX() + 180, contentBottom() - 8, 0xFF9AA3B2.toInt())
        }
        // These are drawn after the cards, so their tooltips override a card's tooltip when both
        // are hovered.
        snapshot?.takeIf { achievementsOffered(it) }?.let { drawAchievementsIcon(g, it, mouseX, mouseY) }
        snapshot?.let { drawPokecardChip(g, it, mouseX, mouseY) }
    }

    private fun clickHub(mx: Int, my: Int): Boolean {
        val s = snapshot
        // The achievements icon is tested before the cards, so a click inside it never reaches a
        // card.
        if (s != null && achievementsOffered(s) && hit(achIconRect(), mx, my)) {
            navigate(24)
            return true
        }
        val entries = hubEntries()
        entries.forEachIndexed { i, e ->
            if (hit(hubCardRect(i, entries.size), mx, my)) {
                navigate(e.page)
                // Because `forEachIndexed` is inline, this returns from `clickHub` on the first
                // card that is hit.
                return true
            }
        }
        return false
    }

    /** The chip sits left of the achievements icon, or of the back button when there is none. */
    private fun pokecardChipRect(s: AdventureMenuStatePacket, text: String): IntArray {
        // The chip's right edge leaves a 6-pixel gap before whichever element sits to its right.
        val right = (if (achievementsOffered(s)) achIconRect()[0] else backRect()[0]) - 6
        // The width allows 20 for the icon and its padding, the text at scale 0.75, and a 5-pixel
        // right margin.
        val left = right - (20 + sw(text, 0.75f) + 5)
        return intArrayOf(left, originY() + 3, right, originY() + 18 - 3)
    }

    /** Hub chip with the current Pokecard count; hover shows the countdown to the next card. */
    private fun drawPokecardChip(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // The chip is shown only on the hub page.
        if (s.page != 0) return
        val cards = pokecardsNow() ?: return
        val text = "${cards.count}/${cards.max}"
        val r = pokecardChipRect(s, text)
        val hovered = hit(r, mouseX, mouseY)
        drawPlate(g, r, 0xFFC94A, if (hovered) 1f else 0f)
        drawPokecardIcon(g, r[0] + 2, originY() + 1)
        val color = when {
            // The count is drawn red when empty and gold when full.
            cards.count <= 0 -> argb(0xFF, 0xFF5C5C)
            cards.count >= cards.max -> argb(0xFF, 0xFFC94A)
            else -> 0xFFE8ECF2.toInt()
        }
        drawScaled(g, text, r[0] + 2 + 16 + 2, originY() + 7, color, 0.75f)
        if (hovered) {
            val muted = 0x9AA3B2
            // `listOfNotNull` drops the countdown line when no next card is pending.
            pendingTooltip = listOfNotNull(
                class_2561.method_43470("Pokecards: $text").method_54663(0xFFFFFF),
                pokecardNextText(cards)?.let { class_2561.method_43470(it).method_54663(muted) },
                class_2561.method_43470("Spend one on the Run Summary to redeem a run's Rogue Points.").method_54663(muted),
            )
        }
    }

    private fun achievementsOffered(s: AdventureMenuStatePacket): Boolean =
        s.page == 0 && s.restrictions.any { it.token == "cap:achievements" }

    private fun achIconRect(): IntArray {
        val back = backRect()
        val rx1 = back[0] - 6
        val y = originY() + 1
        // This is a 16-pixel square that ends 6 pixels left of the back button.
        return intArrayOf(rx1 - 16, y, rx1, y + 16)
    }

    private fun drawAchievementsIcon(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val r = achIconRect()
        val hot = hit(r, mouseX, mouseY)
        val fresh = s.restrictions.any { it.token == "achievements:new" }
        if (fresh) {
            val pulse = noticePulse()
            // The wash extends 2 pixels left and right of the icon. Its alpha runs from 56 to 152
            // with the pulse, plus 32 when hovered.
            fillRounded(g, r[0] - 2, r[1], r[2] + 2, r[3],
                argb((56 + 96 * pulse).toInt() + (if (hot) 32 else 0), 0xFFC94A))
        } else if (hot) {
            fillRounded(g, r[0] - 2, r[1], r[2] + 2, r[3], argb(0x24, 0xFFFFFF))
        }
        blitk(g.method_51448(), SEAL_ICON, r[0], r[1], 16, 16, textureWidth = 16, textureHeight = 16)
        if (fresh) drawNoticeDot(g, r[2] - 4, r[1])
        if (hot) {
            val lines = mutableListOf<class_2561>(class_2561.method_43470("Achievements").method_54663(0xFFFFFF))
            if (fresh) lines.add(class_2561.method_43470("New achievements to check!").method_54663(0xFFC94A))
            pendingTooltip = lines
        }
    }

    /** 0..1 ease for the notice highlight, so the gold fades in and out rather than popping. */
    private fun noticePulse(): Float {
        // With `now()` in milliseconds, as `pokecardsNow` treats it, one full cycle lasts about
        // 1.9 seconds.
        return 0.5f + 0.5f * sin(now() / 300.0).toFloat()
    }

    /** A small red notice dot with a dark rim. */
    private fun drawNoticeDot(g: class_332, x: Int, y: Int) {
        // These two overlapping dark rectangles form a 5x5 rim with its corners cut off, and the
        // 3x3 red fill is drawn over its middle.
        g.method_25294(x + 1, y, x + 4, y + 5, 0xFF0D2133.toInt())
        g.method_25294(x, y + 1, x + 5, y + 4, 0xFF0D2133.toInt())
        g.method_25294(x + 1, y + 1, x + 4, y + 4, argb(0xFF, 0xFF5C5C))
    }

    /** Whether the snapshot is on [page] and has a Starter List claim waiting. */
    private fun starterListClaimable(s: AdventureMenuStatePacket?, page: Int): Boolean =
        s != null && s.page == page && s.restrictions.any { it.token == "starterlist:claimable" }

    /** Whether the snapshot is on [page] and has a Pokemon List claim waiting. */
    private fun pokemonListClaimable(s: AdventureMenuStatePacket?, page: Int): Boolean =
        s != null && s.page == page && s.restrictions.any { it.token == "pokemonlist:claimable" }

    /** Hub tooltip lines for whatever claims are waiting. */
    private fun listClaimHints(s: AdventureMenuStatePacket?, page: Int): List<String> = buildList {
        if (starterListClaimable(s, page)) add("Tickets to claim in the Starter List!")
        if (pokemonListClaimable(s, page)) add("Rogue Points to claim in the Pokemon List!")
    }

    /**
     * Pulsing gold highlight for a card with a claim waiting: an optional rounded wash,
     * two rings and a notice dot. [wash] off skips the tint.
     */
    private fun drawClaimHighlight(g: class_332, r: IntArray, hoverT: Float, wash: Boolean = true) {
        val pulse = noticePulse()
        // The wash alpha ranges from 12 up to 56 at full pulse and full hover.
        if (wash) fillRounded(g, r[0], r[1], r[2], r[3],
            argb((12 + 28 * pulse + 16 * hoverT).toInt(), 0xFFC94A))
        // The inner ring's alpha ranges from 80 to 240. The outer ring, drawn one pixel further
        // out, gets a third of that.
        val rim = (80 + 128 * pulse + 32 * hoverT).toInt()
        drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb(rim, 0xFFC94A))
        drawRoundedRing(g, r[0] - 2, r[1] - 2, r[2] + 2, r[3] + 2, argb(rim / 3, 0xFFC94A))
        drawNoticeDot(g, r[2] - 3, r[1] - 2)
    }

    /*
     * Renders the achievements tab of the adventure screen from the list held by AdventureClientHooks.
     * Each frame, renderAchievements draws a completion header, lays rows out with achRowTops, clamps
     * the scroll and draws only the rows that fall inside the list area. The expanded-id set and the
     * scroll offset persist across frames, so row heights and positions follow both the data and the
     * player's toggles.
     */

    /**
     * The four edges stop 2 pixels short of each corner, and four single-pixel squares at the
     * 1-pixel diagonal insets round the corners off.
     */
    private fun drawRoundedRing(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        g.method_25294(x0 + 2, y0, x1 - 2, y0 + 1, color)
        g.method_25294(x0 + 2, y1 - 1, x1 - 2, y1, color)
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color)
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y0 + 2, color)
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y0 + 2, color)
        g.method_25294(x0 + 1, y1 - 2, x0 + 2, y1 - 1, color)
        g.method_25294(x1 - 2, y1 - 2, x1 - 1, y1 - 1, color)
    }

    private fun achievementList(): List<AdventureAchievement> =
        AdventureClientHooks.achievements?.achievements.orEmpty()

    /** Secret until any tier is unlocked. */
    private fun achSecret(a: AdventureAchievement): Boolean =
        a.hidden && a.tiers.none { it.unlockedAt > 0L }

    private fun achExpandable(a: AdventureAchievement): Boolean =
        a.tiers.size > 1 && !achSecret(a)

    private fun achLevelKey(a: AdventureAchievement, index: Int): String = "${a.id}#$index"

    /**
     * A collapsed row is 30 tall; expanded, each tier adds 10 plus 3 padding, so 3 tiers give 63.
     */
    private fun achRowHeight(a: AdventureAchievement): Int =
        if (achExpandable(a) && a.id in achExpanded) 30 + a.tiers.size * 10 + 3 else 30

    private fun achListTop(): Int = contentTop() + 12

    /**
     * Rows are stacked with a 4-pixel gap, and the total drops the last gap; two 30-tall rows give
     * tops 0 and 34 with total 64, and an empty list gives 0.
     */
    private fun achRowTops(list: List<AdventureAchievement>): Pair<IntArray, Int> {
        val tops = IntArray(list.size)
        var y = 0
        list.forEachIndexed { i, a ->
            tops[i] = y
            y += achRowHeight(a) + 4
        }
        return tops to maxOf(0, y - 4)
    }

    /**
     * Zero when the rows fit in the visible list height.
     */
    private fun achMaxScroll(list: List<AdventureAchievement>): Int =
        maxOf(0, achRowTops(list).second - (contentBottom() - achListTop()))

    private fun renderAchievements(g: class_332, mouseX: Int, mouseY: Int) {
        val list = achievementList()
        val listTop = achListTop()
        val listBottom = contentBottom()

        if (list.isEmpty()) {
            g.method_25300(
                field_22793,
                "No achievements to show yet.",
                originX() + 180,
                (contentTop() + listBottom) / 2 - 4,
                -6642766,
            )
            return
        }

        // Track which tier levels are new.
        list.forEach { a ->
            a.tiers.forEachIndexed { i, t -> if (t.isNew) achNewKeys.add(achLevelKey(a, i)) }
        }

        // Header: overall completion (completed / total, level progress).
        val completed = list.count { a -> a.tiers.isNotEmpty() && a.tiers.all { it.unlockedAt > 0L } }
        val levels = list.sumOf { a -> a.tiers.count { it.unlockedAt > 0L } }
        val totalLevels = list.sumOf { it.tiers.size }
        val headerX = contentLeft() + 2
        var currentX = headerX
        listOf(
            ACH_COMPLETE_LABEL to "$completed / ${list.size}",
            ACH_LEVELS_LABEL to "$levels / $totalLevels",
        ).forEach { (label, value) ->
            drawScaled(g, label, currentX, contentTop() + 1, -6642766, 0.75f)
            // Each value follows its label directly, with a 12-pixel gap before the next pair.
            currentX += sw(label, 0.75f)
            drawScaled(g, value, currentX, contentTop() + 1, argb(255, 16763210), 0.75f)
            currentX += sw(value, 0.75f) + 12
        }

        val (tops, total) = achRowTops(list)
        val maxScroll = maxOf(0, total - (listBottom - listTop))
        // Clamped every frame because expanding, collapsing or a changed list can shrink the
        // content below the old offset.
        achScroll = achScroll.coerceIn(0, maxScroll)

        // Outside the list area the pointer is passed as -1, so rows scrolled past the edges don't
        // react to it.
        val rowMouseY = if (mouseY in listTop until listBottom) mouseY else -1
        g.method_44379(contentLeft(), listTop, contentRight(), listBottom)
        list.forEachIndexed { i, a ->
            val y = listTop + tops[i] - achScroll
            val h = achRowHeight(a)
            // Skips rows lying wholly above or below the list area.
            if (y + h < listTop || y > listBottom) return@forEachIndexed
            drawAchievementRow(g, a, intArrayOf(contentLeft(), y, contentRight(), y + h), mouseX, rowMouseY)
        }
        g.method_44380()

        drawVerticalScrollbar(g, gridBarX(), listTop, listBottom, achScroll, maxScroll)
    }

    private fun achDate(millis: Long): String =
        ACH_DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

    /**
     * 1 to 10 become numerals; anything else, such as 11 or 0, prints as a plain number.
     */
    private fun roman(n: Int): String = ROMAN_NUMERALS.getOrNull(n - 1) ?: n.toString()

    private fun achProgressText(progress: Long, target: Long): String =
        String.format(Locale.US, "%,d / %,d", progress.coerceIn(0L, target), target)

    /*
     * Draws an achievements list and a Rogue Path track of daily and weekly tasks, and routes
     * achievement clicks. drawAchievementRow draws one row from the expand set and new-level keys. It
     * queues any hover tooltip in pendingTooltip instead of drawing it in place. clickAchievements
     * either starts a scrollbar drag or toggles a row open or shut, moving achScroll so an opened
     * panel stays visible. The Rogue Path helpers work out the starting tab, reset countdowns, refresh
     * requests and node positions from the packet in AdventureClientHooks and the time it arrived.
     */

    private fun drawAchievementRow(g: class_332, a: AdventureAchievement, r: IntArray, mouseX: Int, mouseY: Int) {
        // Counts the levels with a positive unlock time; complete needs at least one level, so an
        // achievement with no tiers is never complete.
        val secret = achSecret(a)
        val unlocked = a.tiers.count { it.unlockedAt > 0 }
        val complete = a.tiers.isNotEmpty() && unlocked == a.tiers.size
        val expandable = achExpandable(a)
        val open = expandable && achExpanded.contains(a.id)
        // A row is new if any of its levels has a key in achNewKeys, not only the latest level.
        val isNew = a.tiers.indices.any { achLevelKey(a, it) in achNewKeys }
        val hot = hit(r, mouseX, mouseY)

        // Colours made with "muted and 0xFFFFFF" keep only its low 24 bits, because accent is
        // later given its own alpha through argb.
        val muted = -0x655C4E
        val accent = when {
            complete -> 0xFFC94A
            unlocked > 0 -> 0x58E8E0
            else -> muted and 0xFFFFFF
        }

        // Row + accent bar — an earned row stands forward of its locked neighbours.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(if (unlocked > 0) 0x66 else 0x3C, 0x000000))
        // The hover fill and hover border apply only to expandable rows, since a click on any
        // other row does nothing.
        if (hot && expandable) fillRounded(g, r[0], r[1], r[2], r[3], argb(0x14, 0xFFFFFF))
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(if (unlocked > 0) 0xE6 else 0x60, accent))

        // A new-level border outranks the hover border.
        if (isNew) drawBorder(g, r, argb(0xC0, 0x55D96A))
        else if (hot && expandable) drawBorder(g, r, argb(0x80, accent))

        // The seal — greyed while locked, full colour once any level lands.
        val shade = if (unlocked > 0) 1f else 0.35f
        val sealPose = g.method_51448()
        blitk(
            matrixStack = sealPose,
            texture = SEAL_ICON,
            x = r[0] + 6,
            y = r[1] + 7,
            height = 16,
            width = 16,
            textureWidth = 16,
            textureHeight = 16,
            red = shade,
            green = shade,
            blue = shade,
        )

        // ── Title line: name + level count ─────
        val tx = r[0] + 28
        val cr = r[2] - 16
        // The stamp shows the most recent unlock among all levels; with no levels, maxOfOrNull
        // gives null, which becomes 0 and shows "Locked".
        val lastUnlock = a.tiers.maxOfOrNull { it.unlockedAt } ?: 0L
        val stamp = if (lastUnlock > 0) achDate(lastUnlock) else "Locked"
        val stampW = sw(stamp, 0.62f)
        drawScaled(g, stamp, cr - stampW, r[1] + 7, if (lastUnlock > 0) -0x17130E else muted, 0.62f)
        var clusterLeft = cr - stampW
        // The new tag is placed left of the date stamp, and its returned left edge becomes the new
        // limit for the title text.
        if (isNew) clusterLeft = drawAchNewTag(g, clusterLeft - 4, r[1] + 6)

        val name = if (secret) "???" else a.name
        val levelTag = if (a.tiers.size > 1 && !secret) "${roman(unlocked)} / ${roman(a.tiers.size)}" else ""
        val levelW = if (levelTag.isEmpty()) 0 else 5 + sw(levelTag, 0.75f)
        // The name gets whatever width is left after the level tag, a 6 px gap and the stamp
        // cluster, so a long name is shortened rather than overlapping them.
        val nameW = clusterLeft - 6 - levelW - tx
        val nameDraw = ellipsizeScaled(name, nameW, 0.75f)
        drawScaled(g, nameDraw, tx, r[1] + 6, if (complete) argb(0xFF, 0xFFC94A) else if (unlocked > 0) -0x17130E else muted, 0.75f)
        if (levelTag.isNotEmpty()) {
            drawScaled(g, levelTag, tx + sw(nameDraw, 0.75f) + 5, r[1] + 6, argb(if (unlocked > 0) 0xFF else 0xB0, accent), 0.75f)
        }

        // ── Description (next goal / current level) + progress bar ───────
        val next = a.tiers.firstOrNull { it.unlockedAt <= 0 } ?: a.tiers.lastOrNull()
        val desc = when {
            secret -> "A secret achievement — keep playing to find it."
            else -> next?.description ?: ""
        }
        val bar = a.hasProgress && !secret && next != null
        val barW = 56
        var descRight = cr
        if (bar) {
            // Clamping the target to at least 1 prevents a divide by zero in the fraction below.
            val target = maxOf(1L, next!!.target)
            // An unlocked level shows as full, so a finished row reads target/target whatever the
            // raw progress is.
            val shown = if (next.unlockedAt > 0) target else a.progress
            drawProgressBar(
                g,
                cr - barW,
                r[1] + 19,
                barW,
                4,
                (shown.coerceIn(0, target) * 1000L / target).toInt(),
                1000,
                accent,
            )
            val txt = achProgressText(shown, target)
            val tw = sw(txt, 0.62f)
            drawScaled(g, txt, cr - barW - 4 - tw, r[1] + 18, if (unlocked > 0) -0x17130E else muted, 0.62f)
            // The description's right edge moves left past the bar, the counter text and a 6 px
            // gap.
            descRight = cr - barW - 4 - tw - 6
        }
        val descDraw = ellipsizeScaled(desc, descRight - tx, 0.62f)
        drawScaled(g, descDraw, tx, r[1] + 18, muted, 0.62f)

        // Expand affordance for multi-tier rows.
        if (expandable) drawAchCaret(g, r[2] - 9, r[1] + 15, open, if (hot) -0x1 else muted)

        // Hovered rows can reveal the complete thought through a native tooltip.
        if (hot && mouseY < r[1] + 30) {
            val truncated = nameDraw != name || descDraw != desc
            if (truncated || expandable) {
                val lines = mutableListOf<class_2561>()
                lines += class_2561.method_43470(name).method_54663(0xFFFFFF)
                if (descDraw != desc) lines += class_2561.method_43470(desc).method_54663(muted and 0xFFFFFF)
                if (expandable) {
                    lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470(if (open) "Click to hide its levels." else "Click to show every level.").method_54663(0x41D247))
                }
                pendingTooltip = lines
            }
        }

        // Rows that are collapsed stop here; the rest draws the level panel.
        if (!open) return

        // ── Expanded panel — every level: description · counter · date ────
        g.method_25294(tx, r[1] + 30 - 1, cr, r[1] + 30, argb(0x30, 0xFFFFFF))
        // Per-level counters sit right-aligned left of the status column.
        val counters = if (a.hasProgress) a.tiers.map { t ->
            val target = maxOf(1L, t.target)
            achProgressText(if (t.unlockedAt > 0) target else a.progress, target)
        } else emptyList()
        // Reserves 98 px at the right (72 + 18 + 8) for the status column, and the counters end at
        // this x.
        val counterRight = cr - 72 - 18 - 8
        val descLimit = if (counters.isEmpty()) counterRight
        else (counterRight - counters.maxOf { w -> sw(w, 0.62f) } - 6)
        val descLeft = tx + 12

        a.tiers.forEachIndexed { i, t ->
            val ly = r[1] + 30 + 1 + i * 10
            val got = t.unlockedAt > 0
            val ink = if (got) -0x17130E else muted
            drawScaled(g, roman(i + 1), tx, ly + 2, if (got) argb(0xFF, accent) else muted, 0.62f)
            val tdesc = ellipsizeScaled(t.description, descLimit - descLeft, 0.62f)
            drawScaled(g, tdesc, descLeft, ly + 2, ink, 0.62f)
            counters.getOrNull(i)?.let { c -> drawScaled(g, c, counterRight - sw(c, 0.62f), ly + 2, ink, 0.62f) }
            val status = if (got) "Unlocked ${achDate(t.unlockedAt)}" else "Locked"
            val sw2 = sw(status, 0.62f)
            drawScaled(g, status, cr - sw2, ly + 2, if (got) argb(0xFF, 0x55D96A) else muted, 0.62f)
            if (achLevelKey(a, i) in achNewKeys) drawAchNewTag(g, cr - sw2 - 4, ly + 1)
            if (tdesc != t.description) {
                val sub = intArrayOf(r[0], ly, r[2], ly + 10)
                // This can replace the header tooltip set above, because the last assignment in a
                // pass wins.
                if (hit(sub, mouseX, mouseY)) pendingTooltip = listOf(class_2561.method_43470(t.description).method_54663(0xFFFFFF))
            }
        }
    }

    /** The bright corner mark — an achievement (or level) you have not looked at yet. */
    private fun drawAchNewTag(g: class_332, right: Int, y: Int): Int {
        // The tag is a fixed 18 by 7 px; returning its left edge lets callers place things further
        // left.
        val left = right - 18
        fillRounded(g, left, y, right, y + 7, argb(0xFF, 0x55D96A))
        drawCenteredScaled(g, ACH_NEW_LABEL, (left + right) / 2, y + 1, PLAY_INK, 0.62f, false)
        return left
    }

    private fun drawAchCaret(g: class_332, cx: Int, cy: Int, open: Boolean, color: Int) {
        // Three bands, each 2 px narrower than the one before, stepping down when open and to the
        // right when closed.
        for (i in 0..2) {
            if (open) g.method_25294(cx - 2 + i, cy - 1 + i, cx + 3 - i, cy + i, color)
            else g.method_25294(cx - 1 + i, cy - 2 + i, cx + i, cy + 3 - i, color)
        }
    }

    // ── Click routing ───────────────────────────────────

    private fun clickAchievements(mx: Int, my: Int): Boolean {
        val all = achievementList()
        if (startAchScrollDrag(all, mx, my)) return true
        val top0 = achListTop()
        val bottom0 = contentBottom()
        // Clicks outside the list body are not consumed, so other handlers can take them.
        if (mx !in contentLeft()..<contentRight() || my !in top0..<bottom0) return false
        // tops holds each row's offset from the list top before scrolling; subtracting achScroll
        // gives its on-screen y.
        val (tops) = achRowTops(all)
        all.forEachIndexed { i, a ->
            val ty = top0 + tops[i] - achScroll
            if (my !in ty..<ty + achRowHeight(a)) return@forEachIndexed
            // A click on a row that cannot expand is consumed without sound or state change.
            if (!achExpandable(a)) return true
            // remove returns false when the row was closed, so one call both closes an open row
            // and detects a closed one to open.
            if (!achExpanded.remove(a.id)) {
                achExpanded.add(a.id)
                // Keep the newly-opened panel in view.
                val panelBottom = tops[i] + achRowHeight(a)
                val bodyH = bottom0 - top0
                // For example, with bodyH 200, tops[i] 300 and a 120 px panel, panelBottom 420
                // minus a scroll of 100 exceeds 200, so scroll becomes min(300, 220) = 220.
                if (panelBottom - achScroll > bodyH) achScroll = minOf(tops[i], panelBottom - bodyH)
            }
            playPick()
            return true
        }
        // A click inside the body but between rows is still consumed.
        return true
    }

    // Starts dragging the achievements scrollbar thumb.
    private fun startAchScrollDrag(all: List<AdventureAchievement>, mx: Int, my: Int): Boolean {
        val maxScroll = achMaxScroll(all)
        // With nothing to scroll there is no scrollbar, so the click falls through to the rows.
        if (maxScroll <= 0) return false
        val barLeft = contentRight()
        if (mx !in barLeft..(gridBarX() + 3 + 3)) return false
        val bodyTop = achListTop()
        val bodyBottom = contentBottom()
        if (my !in bodyTop..bodyBottom) return false
        val bodyH = bodyBottom - bodyTop
        // The thumb shrinks as content grows but never below 12 px; with bodyH 200 and maxScroll
        // 300 it is 40000/500 = 80 px.
        val thumbH = maxOf(12, bodyH * bodyH / (bodyH + maxScroll))
        val thumbY = bodyTop + (bodyH - thumbH) * achScroll / maxScroll
        // Grab the thumb where it was clicked; a track click re-centres it first.
        achSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        achSbDragging = true
        // This applies the first position at once, so a click on the track jumps the list before
        // any movement.
        updateAchScrollDrag(all, my)
        return true
    }

    private fun updateAchScrollDrag(all: List<AdventureAchievement>, my: Int) {
        val maxScroll = achMaxScroll(all)
        val bodyTop = achListTop()
        val bodyH = contentBottom() - bodyTop
        val thumbH = maxOf(12, bodyH * bodyH / (bodyH + maxScroll))
        val travel = bodyH - thumbH
        // Returns without change when the thumb fills the track, which also prevents division by
        // zero below.
        if (travel <= 0 || maxScroll <= 0) return
        val thumbY = (my - achSbGrab).coerceIn(bodyTop, bodyTop + travel)
        // The math uses Long so the product cannot overflow; with travel 120 and maxScroll 300, a
        // thumb 60 px down gives a scroll of 150.
        achScroll = ((thumbY - bodyTop).toLong() * maxScroll / travel).toInt().coerceIn(0, maxScroll)
    }

    private fun noteRoguePathVisit() {
        val p = AdventureClientHooks.roguePath
        // A tab with finished work is where your eye belongs; otherwise today.
        rpTab = if (p != null && !rpTabClaimable(p, 0) && rpTabClaimable(p, 1)) 1 else 0
        rpTrackScroll = rpDefaultScroll(p)
        rpDragging = false
        rpRowHover.fill(0f)
    }

    private fun rpTasks(p: AdventureRoguePathPacket, tab: Int): List<AdventureRoguePathTask> =
        p.tasks.filter { it.period == if (tab == 1) 1 else 0 }.take(5)

    private fun rpTabClaimable(p: AdventureRoguePathPacket, tab: Int): Boolean =
        rpTasks(p, tab).any { it.state == 1 }

    private fun rpResetLeft(p: AdventureRoguePathPacket, tab: Int): Long {
        val total = if (tab == 1) p.weeklyResetInMs else p.dailyResetInMs
        // The packet's reset time counts down by the time since arrival, floored at 0; 3,600,000
        // ms sent and 1,000,000 ms elapsed leaves 2,600,000.
        return maxOf(0L, total - (now() - AdventureClientHooks.roguePathReceivedAt))
    }

    // Once the earliest reset has passed with no fresh packet behind it, ask the server
    // for a refresh, once per received packet.
    private fun rpCheckRefresh(p: AdventureRoguePathPacket) {
        val received = AdventureClientHooks.roguePathReceivedAt
        if (received <= 0 || rpRefreshFor == received) return
        // Non-positive reset times are ignored; if none is left, no refresh is ever due.
        val due = listOf(p.dailyResetInMs, p.weeklyResetInMs).filter { it > 0 }.minOrNull() ?: return
        // A 5 s grace after the earliest reset lets the server roll over first.
        if (now() < received + due + 5_000L) return
        // Returning before rpRefreshFor is set means a blocked request is retried on a later call.
        if (actionsBlocked()) return
        // This is recorded before sending, so the same packet never triggers a second request.
        rpRefreshFor = received
        sendAction(0, 32)
    }

    private fun rpTrackLeft(): Int = contentLeft() + 4

    private fun rpTrackRight(): Int = contentRight() - 4

    private fun rpNodeTop(): Int = contentTop() + 40

    /** Stage-to-stage distance: seven stages span the track. */
    private fun rpPitch(): Float = (rpTrackRight() - rpTrackLeft()).toFloat() / 7

    /**
     * Stages past the first seven add one pitch each; a 280 px track (pitch 40) with 10 stages can
     * scroll 120 px.
     */
    private fun rpMaxScroll(count: Int): Float = maxOf(0, count - 7) * rpPitch()

    private fun rpNodeLeft(i: Int): Int {
        val pitch = rpPitch()
        // Half the slack between the pitch and the 30px tile.
        val lead = (pitch - 30) / 2f
        // With pitch 40, lead 5 and no scroll, stage 1 starts at trackLeft + 5 + 20, rounded,
        // minus 15, which is trackLeft + 10.
        return (rpTrackLeft() + rpTrackScroll + lead + pitch * (i - 0.5f)).roundToInt() - 15
    }

    /** The track's bounding band. */
    private fun rpTrackBand(): IntArray =
        intArrayOf(rpTrackLeft(), rpNodeTop() - 8, rpTrackRight(), rpNodeTop() + 22 + 2)

    /*
     * Draws the Rogue Path tab of the adventure screen from the packet held in
     * AdventureClientHooks.roguePath: a header with level, EXP bar and CLAIM pill, a horizontal track
     * of reward nodes, two task tabs with reset countdowns, and the task rows of the selected tab.
     * Each frame runs top to bottom through renderRoguePath, and every part writes its hover text into
     * the single pendingTooltip field. Because each writer replaces the list, the part drawn last in
     * the frame decides the tooltip. Layout comes from rectangle helpers that return [left, top,
     * right, bottom] arrays, and both drawing and hit tests use them.
     */

    // --- Rogue Path tab -------------------------------------------------------
    // Header (level/EXP + claim), a horizontal reward track, then two task tabs with
    // their reset countdowns.

    private fun rpDefaultScroll(p: AdventureRoguePathPacket?): Float {
        // Gives the starting track offset: zero when all rewards fit in seven slots, otherwise
        // enough to show the node worth focusing on.
        val count = p?.rewards?.size ?: 0
        if (p == null || count <= 7) return 0f
        // Centre the focus node in the 7 visible slots.
        val pinnedLevel = if (p.claimableLevels > 0) p.claimedLevel + 1 else minOf(count, p.level + 1)
        // Starts the view three slots before the focus but never past either end; focus 11 gives 8
        // within 1..14, so the offset is minus 7 pitches, while focus 3 gives 0, coerced to 1, and
        // an offset of zero.
        val firstVisible = (pinnedLevel - 3).coerceIn(1, count - 7 + 1)
        return -(firstVisible - 1) * rpPitch()
    }

    /** The 1-based level of the track node under the mouse, or null. */
    private fun rpNodeAt(p: AdventureRoguePathPacket, mx: Int, my: Int): Int? {
        // Checks the track's horizontal range first, so nodes scrolled outside it cannot be
        // hovered.
        if (mx !in rpTrackLeft() until rpTrackRight()) return null
        val top = rpNodeTop()
        if (my !in top until top + 22) return null
        // Returns the first level whose 30-pixel node span holds the mouse, matching the node
        // width used when drawing.
        for (level in 1..p.rewards.size) {
            val left = rpNodeLeft(level)
            if (mx in left until left + 30) return level
        }
        return null
    }

    /**
     * CLAIM pill, 54 by 14, inset 8 from the content's right edge and 5 below its top; the EXP bar
     * ends 8 pixels left of it.
     */
    private fun rpPillRect(): IntArray {
        val right = contentRight() - 8
        val top = contentTop() + 5
        return intArrayOf(right - 54, top, right, top + 14)
    }

    private fun rpTabRect(i: Int): IntArray {
        // Tabs are 64 wide on a 68 pitch, leaving a 4-pixel gap; tab 1 spans left+68 to left+132.
        val x = contentLeft() + i * 68
        val top = contentTop() + 70
        return intArrayOf(x, top, x + 64, top + 14)
    }

    private fun rpRowRect(i: Int): IntArray {
        // Rows are 19 tall on a 21 pitch starting 88 below the content top, so row 2 starts at
        // top+130.
        val y = contentTop() + 88 + i * 21
        return intArrayOf(contentLeft(), y, contentRight(), y + 19)
    }

    private fun rpClaimRect(row: IntArray): IntArray {
        // A 46 by 13 button centred 36 pixels in from the row's right edge and 3 below its top.
        val cx = row[2] - 8 - 28
        val y = row[1] + 3
        return intArrayOf(cx - 23, y, cx + 23, y + 13)
    }

    private fun renderRoguePath(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        val p = AdventureClientHooks.roguePath
        if (p == null) {
            g.method_25300(field_22793, "Could not load your Rogue Path.", originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4, -6642766)
            return
        }
        // Runs before any drawing so the rest of the frame uses the packet as it stands after the
        // check.
        rpCheckRefresh(p)
        drawRoguePathHeader(g, p, mouseX, mouseY)
        drawRoguePathTrack(g, p, mouseX, mouseY)
        drawRoguePathTabs(g, p, mouseX, mouseY)
        val tasks = rpTasks(p, rpTab)
        if (tasks.isEmpty()) {
            // Centres the empty message between where the first row would start and the content
            // bottom.
            val exitY = (rpRowRect(0)[1] + contentBottom()) / 2 - 4
            g.method_25300(field_22793, "No tasks right now.", originX() + 180, exitY, -6642766)
            return
        }
        tasks.forEachIndexed { i, task ->
            drawRoguePathRow(g, task, i, mouseX, mouseY, dt)
        }
    }

    private fun drawRoguePathHeader(g: class_332, p: AdventureRoguePathPacket, mx: Int, my: Int) {
        val muted = -6642766
        val top = contentTop()
        drawPlate(g, intArrayOf(contentLeft(), top, contentRight(), top + 24), 7124223)

        val maxLevel = p.rewards.size
        // Needs at least one reward, so an empty season never shows "Level MAX".
        val finished = maxLevel > 0 && p.level >= maxLevel
        drawScaled(
            g,
            if (finished) "Level MAX" else "Level ${p.level}",
            contentLeft() + 8, top + 4, argb(255, 16763210), 0.9f,
        )
        drawScaled(g, "Season ${p.season}", contentLeft() + 8, top + 14, muted, 0.6f)

        // EXP bar between the level block and the CLAIM pill.
        val barLeft = contentLeft() + 78
        val barRight = rpPillRect()[0] - 8
        val barTop = top + 17
        val expPerLevel = p.expPerLevel
        // Multiplies as Long so a high level times EXP per level cannot overflow Int.
        val levelFloor = p.level.toLong() * expPerLevel
        // EXP earned inside the current level, clamped to one level's worth; with 1000 per level,
        // level 3 and 3450 EXP this is 450, shown as "450 / 1,000 EXP" and a 0.45 bar; a zero
        // per-level value gives 0 and avoids dividing by zero.
        val intoLevel = if (expPerLevel > 0) (p.exp - levelFloor).coerceIn(0L, expPerLevel.toLong()) else 0L
        if (finished) {
            drawScaled(g, "Rogue Path complete!", barLeft, top + 5, argb(255, 16763210), 0.6f)
            RewardTrackArt.drawBar(g, barLeft, barRight, barTop, 1f)
        } else {
            drawScaled(g, "Next level", barLeft, top + 5, muted, 0.6f)
            val frac = "%,d / %,d EXP".format(intoLevel, expPerLevel)
            drawScaled(g, frac, barRight - sw(frac, 0.6f), top + 5, -1512206, 0.6f)
            RewardTrackArt.drawBar(
                g,
                barLeft,
                barRight,
                barTop,
                if (expPerLevel > 0) intoLevel.toFloat() / expPerLevel else 0f,
            )
        }
        // The hover area covers the bar text and bar, inset 2 pixels from the plate's top and
        // bottom.
        val barHover = intArrayOf(barLeft, top + 2, barRight, top + 24 - 2)
        if (hit(barHover, mx, my)) {
            // Drops the top byte so the muted colour fits the RGB form passed to the text colour
            // calls beside it.
            val m = muted and 0xFFFFFF
            val seasonName = class_2561.method_43470("Season ${p.season}").method_54663(16763210)
            val seasonExp = class_2561.method_43470("Season EXP: ").method_54663(m)
                .method_10852(class_2561.method_43470("%,d".format(p.exp)).method_54663(0xFFFFFF))
            val perLevel = class_2561.method_43470("Every %,d EXP is a level.".format(expPerLevel)).method_54663(m)
            val earn = class_2561.method_43470("Claim daily and weekly tasks to earn EXP.").method_54663(m)
            pendingTooltip = listOf(seasonName, seasonExp, perLevel, earn)
        }

        drawRoguePathClaimPill(g, p, mx, my)
    }

    private fun drawRoguePathClaimPill(g: class_332, p: AdventureRoguePathPacket, mx: Int, my: Int) {
        val r = rpPillRect()
        val pillReady = p.claimableLevels > 0
        val pillHovered = hit(r, mx, my)
        val pillLabel = "CLAIM"
        // Grey when nothing is claimable, white when hovered and actions are allowed, otherwise
        // the idle colour.
        val pillText = when {
            !pillReady -> 10134450
            pillHovered && !actionsBlocked() -> 0xFFFFFF
            else -> 5626218
        }

        if (pillReady) { // pulsing rim while rewards wait to be claimed
            // Rim alpha moves with the pulse: a pulse of 0 gives 80 and 1 gives 224.
            val ping = (80 + 144 * noticePulse()).toInt()
            drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb(ping, 16763210))
        }
        // The full pill is filled in the text colour, then a 1-pixel-inset dark fill leaves only
        // an outline in that colour.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(0xFF, pillText))
        fillRounded(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(0xFF, 922648))
        drawCenteredScaled(g, pillLabel, (r[0] + r[2]) / 2, r[1] + 3, argb(0xFF, pillText), 1f)

        if (!pillHovered) { return }
        val m = 10134450
        val tipLines: List<class_2561>
        if (pillReady) {
            // Levels reached but not yet claimed; with claimedLevel 2 and level 12 that is 10
            // rewards.
            val pending = (p.claimedLevel + 1)..p.level
            val noun = if (pending.count() == 1) "reward" else "rewards"
            tipLines = mutableListOf(
                class_2561.method_43470("${pending.count()} $noun ready").method_54663(16763210),
            ).also { lines ->
                pending.take(8).forEach { level ->
                    val reward = p.rewards.getOrNull(level - 1)
                    lines += class_2561.method_43470("Level $level  ").method_54663(m)
                        .method_10852(class_2561.method_43470(reward?.name.orEmpty()).method_54663(0xFFFFFF))
                }
                if (pending.count() > 8) lines += class_2561.method_43470("and ${pending.count() - 8} more")
                    .method_54663(m)
                lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim them all!").method_54663(4313671))
            }
        } else {
            tipLines = if (p.rewards.isNotEmpty() && p.claimedLevel >= p.rewards.size) {
                listOf(class_2561.method_43470("Every reward is claimed this season.").method_54663(5626218))
            } else {
                listOf(class_2561.method_43470("Reach the next level to claim its reward.").method_54663(m))
            }
        }
        pendingTooltip = tipLines
    }

    private fun drawRoguePathTrack(g: class_332, p: AdventureRoguePathPacket, mouseX: Int, mouseY: Int) {
        val track = intArrayOf(contentLeft(), contentTop() + 28,
            contentRight(), contentTop() + 28 + 38)
        drawPlate(g, track, 7124223)

        val levels = p.rewards
        if (levels.isEmpty()) {
            drawCenteredScaled(g, "No rewards this season.", originX() + 180,
                (track[1] + track[3]) / 2 - 3, -6642766, 0.75f)
            return
        }
        // Re-clamped every frame so a shorter reward list or resized screen cannot leave the track
        // scrolled past its ends.
        rpTrackScroll = rpTrackScroll.coerceIn(-rpMaxScroll(levels.size), 0f)

        val left = rpTrackLeft()
        val right = rpTrackRight()
        val nodeTop = rpNodeTop()
        val nodeW = 30
        val nodeH = 22
        val barY = nodeTop + nodeH / 2
        // Floored at 1 so the fill fractions below never divide by zero.
        val epl = p.expPerLevel.coerceAtLeast(1).toLong()

        // Bars and nodes are clipped to the track band.
        val band = rpTrackBand()
        g.method_44379(band[0], band[1], band[2], band[3])
        // Connecting bars: each gap fills with the EXP earned toward the next level.
        val firstForward = rpNodeLeft(1)
        // The lead-in bar before level 1 is drawn only when the first node sits more than a pixel
        // right of the track's left edge.
        if (firstForward > left + 1) { RewardTrackArt.drawBar(g, left, firstForward, barY, p.exp.toFloat() / epl) }
        for (level in 1 until levels.size) {
            val aNode = rpNodeLeft(level) + nodeW
            val bNode = rpNodeLeft(level + 1)
            if (bNode > left && aNode < right) {
                // The gap after node L fills with progress toward L+1; with 1000 per level and
                // 2500 EXP, gap 1 is full, gap 2 half full and gap 3 empty.
                RewardTrackArt.drawBar(g, aNode, bNode, barY, ((p.exp - level * epl).toFloat() / epl).coerceIn(0f, 1f))
            }
        }

        val pulse = noticePulse()
        for (level in 1..levels.size) {
            val nx = rpNodeLeft(level)
            if (nx + nodeW <= left || nx >= right) { continue } // scrolled out of view
            val claimed = level <= p.claimedLevel
            val reached = level <= p.level
            val isNext = level == p.level + 1

            // Node backdrop by state (reached, next, locked); ring = ready to claim,
            // badge = claimed or locked.
            val nodeTexture = when {
                reached -> RewardTrackArt.TIER_BACKGROUND_COMPLETED
                isNext -> RewardTrackArt.TIER_BACKGROUND_NEXT
                else -> RewardTrackArt.TIER_BACKGROUND
            }
            // Drawn before the ring, icon and badge so they sit on top of the backdrop.
            blitk(g.method_51448(), nodeTexture, nx, nodeTop, nodeH, nodeW)
            if (reached && !claimed) {
                // Ring alpha runs from 96 at pulse 0 to 255 at pulse 1.
                val ring = (96 + 159 * pulse).toInt()
                drawRoundedRing(g, nx - 1, nodeTop - 1, nx + nodeW + 1, nodeTop + nodeH + 1, argb(ring, 16763210))
            }
            drawRoguePathIcon(g, p.rewards[level - 1].icon, nx + nodeW / 2, nodeTop + nodeH / 2)
            val level2 = level.toString()
            val levelColor = if (reached && !claimed) argb(0xFF, 16763210) else -1
            // The label is centred over the node from the measured text width and sits 3 pixels
            // above the node.
            g.method_25303(field_22793, level2, nx + (nodeW - field_22793.method_1727(level2)) / 2, nodeTop - 3, levelColor)
            val bx = nx + nodeW - 1
            val by = nodeTop + nodeH - 1
            // The next level and levels reached but not claimed get no badge; their backdrop or
            // ring marks them.
            when {
                claimed -> RewardTrackArt.drawStatusBadge(g, bx, by, RewardTrackArt.CHECK_GLYPH, 0x55FF55)
                !reached && !isNext -> RewardTrackArt.drawStatusBadge(g, bx, by, RewardTrackArt.LOCK_GLYPH, 0xAAAAAA)
            }
        }
        // Closes the band opened before the bars; hover testing below runs after it.
        g.method_44380()

        // Checked after the header, so a node tooltip replaces any header tooltip set this frame.
        val node = rpNodeAt(p, mouseX, mouseY)
        if (node != null) {
            val reward = p.rewards[node - 1]
            val m = 10134450
            val status = when {
                node <= p.claimedLevel -> class_2561.method_43470("Claimed").method_54663(5626218)
                node <= p.level -> class_2561.method_43470("Ready: press CLAIM to collect it.").method_54663(4313671)
                else -> class_2561.method_43470("%,d EXP to go".format(maxOf(0L, node * epl - p.exp))).method_54663(m)
            }
            pendingTooltip = listOf(
                class_2561.method_43470("Level $node").method_54663(16763210),
                class_2561.method_43470(reward.name).method_54663(0xFFFFFF),
                status,
            )
        }
    }

    /** RP node reward art: item sprite for `EGG_VOUCHER`, a [RewardTrackArt] icon otherwise. */
    private fun drawRoguePathIcon(g: class_332, kind: String, cx: Int, cy: Int) {
        if (kind == "EGG_VOUCHER") {
            drawItemSprite(g, "minecraft:egg", cx, cy, 1f)
            return
        }
        // Unknown kinds fall back to the placeholder icon rather than failing.
        val icon = when (kind) {
            "ROGUE_POINTS" -> RP_ROGUE_POINTS_ICON
            "BATTLE_POINTS" -> RewardTrackArt.iconTexture(RewardIcon.BATTLE_POINTS)
            "POKEDOLLARS" -> RewardTrackArt.iconTexture(RewardIcon.POKEDOLLARS)
            "CRATE_KEY" -> RewardTrackArt.iconTexture(RewardIcon.CRATE_KEY)
            "PLUSH_KEY" -> RewardTrackArt.iconTexture(RewardIcon.PLUSH_KEY)
            else -> RewardTrackArt.iconTexture(RewardIcon.PLACEHOLDER)
        }
        val s = 16
        // Icons are 16 by 16, centred on the point passed in.
        blitk(g.method_51448(), icon, cx - s / 2, cy - s / 2, s, s)
    }

    private fun drawRoguePathTabs(g: class_332, p: AdventureRoguePathPacket, mouseX: Int, mouseY: Int) {
        for (i in 0 until 2) {
            val r = rpTabRect(i)
            val hovered = hit(r, mouseX, mouseY)
            drawActionButton(g, r, RP_TAB_LABELS[i], hovered, true, rpTab == i)
            // The notice dot sits just above the tab's top-right corner.
            if (rpTabClaimable(p, i)) { drawNoticeDot(g, r[2] - 4, r[1] - 2) }
            if (hovered) {
                val remaining = rpResetLeft(p, i)
                // A remaining time of zero or less means the reset is due, so it shows the
                // resetting text instead of a countdown.
                val count = if (remaining > 0) "${RP_TAB_LABELS[i]} tasks reset in ${countdownText(remaining)}"
                    else "${RP_TAB_LABELS[i]} tasks are resetting…"
                pendingTooltip = listOf(
                    class_2561.method_43470(count).method_54663(0xFFFFFF),
                    class_2561.method_43470(RP_RESET_TIMES[i]).method_54663(10134450),
                )
            }
        }
        // Countdown for the selected tab, right-aligned on the tab row.
        val remaining = rpResetLeft(p, rpTab)
        val resets = if (remaining > 0) "Resets in ${countdownText(remaining)}" else "Resetting…"
        val resetsY = contentTop() + 70 + 4
        // Right-aligned 2 pixels inside the content edge, measured at the same 0.7 scale used to
        // draw it.
        drawScaled(g, resets, contentRight() - 2 - sw(resets, 0.7f), resetsY, -6642766, 0.7f)
    }

    /*
     * A client-side menu screen that draws and handles clicks for three views: a task list with claim
     * buttons and a draggable reward track, a shop page of navigation buttons, and tiered grids with a
     * draggable scrollbar. The latest menu packet in `snapshot` picks the page, which in turn sets
     * grid offsets and scroll limits. Click handlers return true when they use up a click. A drag is
     * started by `clickRoguePath` or `startGridScrollDrag` and continued by `dragRoguePathTrack` or
     * `updateGridScrollDrag`, using start values saved at the press. Row drawing fills
     * `pendingTooltip` while the cursor is over a claim button or over cut-off text.
     */

    private fun drawRoguePathRow(
        g: class_332,
        task: AdventureRoguePathTask,
        index: Int,
        mouseX: Int,
        mouseY: Int,
        dt: Float,
    ) {
        // Rects are `[left, top, right, bottom]`, the layout that `hit` and `r2` below also use.
        val r = rpRowRect(index)
        val muted = 0xFF9AA3B2.toInt()
        // State 1 means claimable, 2 means claimed, and any other value means the task is in
        // progress.
        val claimed = task.state == 2
        val claimable = task.state == 1
        val accent =
            when {
                claimed -> 0x55D96A
                claimable -> 0xFFC94A
                else -> 0x6CB4FF
            }
        // Claimed rows never build up hover.
        advanceHover(rpRowHover, index, hit(r, mouseX, mouseY) && !claimed, dt)
        drawPlate(g, r, accent, rpRowHover.getOrElse(index) { 0f })
        // The accent stripe drops to half alpha once the task is claimed.
        g.method_25294(r[0] + 2, r[1] + 3, r[0] + 4, r[3] - 3, argb(if (claimed) 128 else 255, accent))

        val tx = r[0] + 8
        // Space is kept for the right-hand area, so the text ends 8 + 56 + 6 = 70 px before the
        // row's right edge.
        val sideW = 28 + 28
        val textRight = r[2] - 8 - sideW - 6
        val text = ellipsizeScaled(task.text, textRight - tx, 0.75f)
        drawScaled(g, text, tx, r[1] + 3, if (claimed) muted else 0xFFE8ECF2.toInt(), 0.75f)
        // `%,d` groups digits using the default locale, e.g. 12500 gives "+12,500 EXP".
        val expText = "+%,d EXP".format(task.exp)
        drawScaled(g, expText, tx, r[1] + 11, if (claimed) muted else argb(255, 0xFFC94A), 0.6f)
        val barX = tx + sw(expText, 0.6f) + 6
        // The target is at least 1, and progress is clamped to it; progress 15 with target 10
        // shows "10 / 10".
        val target = task.target.coerceAtLeast(1)
        val progress = task.progress.coerceIn(0, target)
        val barW = textRight - barX
        // The bar is left out when 8 px or less of width remains.
        if (barW > 8) {
            drawProgressBar(g, barX, r[1] + 12, barW, 3, progress, target, if (claimed) 0x6E7A86 else accent)
        }

        val sideCx = r[2] - 8 - 28
        when {
            claimable -> {
                val btn = rpClaimRect(r)
                val bh = hit(btn, mouseX, mouseY)
                // When actions are blocked, the button is drawn disabled, yet its tooltip still
                // shows on hover.
                drawActionButton(g, btn, "Claim", bh, !actionsBlocked())
                if (bh) {
                    pendingTooltip =
                        listOf(
                            class_2561.method_43470("Task complete!").method_54663(0xFFFFFF),
                            class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF).method_10852(
                                class_2561.method_43470("Click to claim $expText").method_54663(0x41D247)
                            ),
                        )
                }
            }
            claimed -> drawCenteredScaled(g, "Claimed", sideCx, r[1] + 6, argb(255, 0x55D96A), 0.75f)
            else -> {
                val s = "%,d / %,d".format(progress, target)
                drawCenteredScaled(g, s, sideCx, r[1] + 6, 0xFFE8ECF2.toInt(), 0.75f)
            }
        }
        // A shorter string means the text was cut off, so the full text becomes a tooltip over the
        // 10 px text band.
        if (text != task.text) {
            val r2 = intArrayOf(tx, r[1], textRight, r[1] + 10)
            if (hit(r2, mouseX, mouseY)) {
                pendingTooltip = listOf(class_2561.method_43470(task.text).method_54663(0xFFFFFF))
            }
        }
    }

    private fun clickRoguePath(mx: Int, my: Int): Boolean {
        val p = AdventureClientHooks.roguePath ?: return false
        // A click on the pill is used up even when there is nothing to claim.
        if (hit(rpPillRect(), mx, my)) {
            if (p.claimableLevels > 0 && !actionsBlocked()) {
                playClick()
                sendAction(43)
            }
            return true
        }
        for (t in 0..1) {
            if (hit(rpTabRect(t), mx, my)) {
                if (rpTab != t) {
                    // Hover is reset on a tab switch so no row animation carries over to the other
                    // tab's list.
                    rpTab = t
                    rpRowHover.fill(0f)
                    playClick()
                }
                return true
            }
        }
        val tasks = rpTasks(p, rpTab)
        for ((index, task) in tasks.withIndex()) {
            // The hit test reuses `rpRowRect` and `rpClaimRect`, which the drawing code also uses,
            // so clicks line up with the drawn buttons.
            if (task.state == 1 &&
                hit(rpClaimRect(rpRowRect(index)), mx, my)
            ) {
                if (!actionsBlocked()) {
                    playClick()
                    // Sends the task's `id`, not its list position.
                    sendAction(42, str1 = task.id)
                }
                return true
            }
        }
        // The track can only be dragged when there are more than 7 rewards.
        if (p.rewards.size > 7 && hit(rpTrackBand(), mx, my)) {
            rpDragging = true
            rpDragStartX = mx
            rpDragStartScroll = rpTrackScroll
            return true
        }
        return false
    }

    private fun dragRoguePathTrack(mx: Int) {
        val n = AdventureClientHooks.roguePath?.rewards?.size ?: 0
        val maxS = rpMaxScroll(n)
        // Example: a start scroll of -20 with a 50 px drag to the right gives 30, which is clamped
        // to 0.
        rpTrackScroll = (rpDragStartScroll + (mx - rpDragStartX)).coerceIn(-maxS, 0f)
    }

    private fun countdownText(ms: Long): String {
        // Rounds up to whole seconds, so 1001 ms counts as 2 s.
        val total = (ms + 999) / 1000
        val d = total / 86400
        // `h` is total hours, hence `h % 24` in the day case. Example: 90061 s gives d=1 and h=25,
        // shown as "1d 1h".
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return when {
            d > 0 -> "${d}d ${h % 24}h"
            h > 0 -> "${h}h ${m}m"
            // A fixed locale and zero-padded seconds give output such as "5m 07s".
            m > 0 -> String.format(Locale.US, "%dm %02ds", m, s)
            else -> "${s}s"
        }
    }

    // Decaying sine wobble during the first shakeMs of every periodMs.
    private fun dampedShake(
        time: Long,
        periodMs: Long,
        shakeMs: Long,
        deg: Float,
    ): Float {
        // `floorMod` keeps the phase non-negative even for negative times.
        val p = Math.floorMod(time, periodMs)
        if (p >= shakeMs) return 0f
        val t = p.toFloat() / shakeMs
        // As t runs from 0 to 1, the sine completes three full cycles and its amplitude falls
        // linearly to zero.
        return deg * (1f - t) * sin(t * 6f * PI.toFloat())
    }

    private fun drawItemSprite(
        g: class_332,
        id: String,
        cx: Int,
        cy: Int,
        scale: Float,
        angle: Float = 0f,
        shade: Float = 1f,
    ) {
        val stack = iconStack(id) ?: return
        val pose = g.method_51448()
        // The push here pairs with the pop at the end, so the transform never leaks into later
        // drawing.
        pose.method_22903()
        // The item is moved to the centre before scaling, so drawing at -8,-8 centres a 16 px item
        // on cx, cy.
        pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
        if (angle != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(angle))
        pose.method_22905(scale, scale, 1f)
        val darken = shade < 1f
        // Shading applies only below 1, and the shader colour is reset right after the item.
        if (darken) {
            g.method_51452()
            RenderSystem.setShaderColor(shade, shade, shade, 1f)
        }
        g.method_51427(stack, -8, -8)
        if (darken) RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        pose.method_22909()
    }

    private fun shopEntries(s: AdventureMenuStatePacket): List<ShopEntry> {
        // The ticket-exchange entry is added only when a restriction carries that token.
        val hasTicket = s.restrictions.any { it.token == "cap:ticketexchange" }
        return if (hasTicket) SHOP_ENTRIES + TICKET_EXCHANGE_SHOP_ENTRY else SHOP_ENTRIES
    }

    private fun shopButtonRect(index: Int, count: Int): IntArray {
        val buttonH = 52
        val gap = 14
        // Example: three buttons stack to 3*52 + 2*14 = 184 px, which is centred vertically; a
        // stack taller than the content starts at `contentTop`.
        val stackH = count * buttonH + (count - 1) * gap
        val top = contentTop() + Math.max(0, (contentBottom() - contentTop() - stackH) / 2)
        val y = top + index * (buttonH + gap)
        return intArrayOf(contentLeft(), y, contentRight(), y + buttonH)
    }

    private fun renderShop(
        g: class_332,
        s: AdventureMenuStatePacket,
        mouseX: Int,
        mouseY: Int,
        dt: Float,
    ) {
        val entries = shopEntries(s)
        for ((index, entry) in entries.withIndex()) {
            val r = shopButtonRect(index, entries.size)
            val hovered = hit(r, mouseX, mouseY)
            advanceHover(shopHover, index, hovered, dt)
            drawPlate(g, r, entry.accent, shopHover.getOrElse(index) { 0f })
            // A texture is used first, then the item icon; with neither, no icon is drawn.
            entry.texture?.let { texture ->
                val ts = entry.textureSize
                // Centres the texture in a 24 px wide slot within the 52 px button height.
                drawIconTexture(g, texture, r[0] + 10 + (24 - ts) / 2, r[1] + (52 - ts) / 2, ts)
            } ?: iconStack(entry.icon)?.let { stack ->
                renderScaledGuiItemIcon(stack, r[0] + 10, r[1] + 14, 1.5, matrix = g.method_51448())
            }
            val textX = r[0] + 42
            val labelColor = if (hovered) argb(255, entry.accent) else 0xFFE8ECF2.toInt()
            drawScaled(g, entry.label, textX, r[1] + 12, labelColor, 1.1f)
            drawScaled(g, entry.description, textX, r[1] + 26, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    private fun clickShop(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val entries = shopEntries(s)
        for ((index, entry) in entries.withIndex()) {
            if (hit(shopButtonRect(index, entries.size), mx, my)) {
                // The first button hit wins.
                navigate(entry.page)
                return true
            }
        }
        return false
    }

    /**
     * Cell and header y values are relative to the grid top, starting at 0; `offsetGridRect` adds
     * the top and the scroll.
     */
    private class StarterGrid(
        val cellRects: List<IntArray>,
        val headers: List<Pair<Int, Int>>,
        val totalHeight: Int,
    )

    private fun buildStarterGrid(
        tiers: List<Int>,
        grouped: Boolean = true,
    ): StarterGrid {
        val cellW = 64
        val cellH = 58
        val hGap = 4
        val vGap = 4
        val cols = 5
        val headerH = 14
        val cellRects = ArrayList<IntArray>(tiers.size)
        val headers = ArrayList<Pair<Int, Int>>()
        var y = 0
        var col = 0
        var currentTier = Int.MIN_VALUE
        for (tier in tiers) {
            // A header is added each time the tier changes, on a fresh row, so unsorted tiers
            // produce repeated headers.
            if (grouped && tier != currentTier) {
                if (col != 0) {
                    y += cellH + vGap
                    col = 0
                }
                headers.add(tier to y)
                y += headerH
                currentTier = tier
            }
            val x = contentLeft() + col * (cellW + hGap)
            cellRects.add(intArrayOf(x, y, x + cellW, y + cellH))
            col++
            if (col >= cols) {
                col = 0
                y += cellH + vGap
            }
        }
        /**
         * Closes a partly filled last row. Example: 7 cells of one tier give 14 + 62 + 62 = 138
         * px.
         */
        if (col != 0) y += cellH + vGap
        return StarterGrid(cellRects, headers, y)
    }

    private fun starterGridMaxScroll(tiers: List<Int>): Int =
        Math.max(0, buildStarterGrid(tiers).totalHeight - (contentBottom() - gridTop()))

    private fun gridTop(): Int {
        val offset =
            when {
                snapshot?.page == 3 -> 18
                duosPick() != null -> 12
                else -> 0
            }
        return contentTop() + offset
    }

    private fun offsetGridRect(r: IntArray): IntArray {
        val dy = gridTop() - starterScroll
        return intArrayOf(r[0], r[1] + dy, r[2], r[3] + dy)
    }

    private fun gridBarX(): Int = contentRight() + 3

    private fun gridScrollGeometry(s: AdventureMenuStatePacket): Triple<Int, Int, Int>? =
        when (s.page) {
            // Pages 3 and 12 share the tiered grid layout.
            3,
            12 -> {
                val top = gridTop()
                val bottom = contentBottom()
                val tiers = gridStarters(s).map { it.value.tier }
                val max = starterGridMaxScroll(tiers)
                Triple(top, bottom, max)
            }
            13 -> Triple(gridTop(), contentBottom(), starterListMaxScroll(s))
            31 -> Triple(gridTop(), contentBottom(), pokemonListMaxScroll(s))
            25 -> Triple(itemGridTop(), itemGridBottom(s), itemMaxScroll(s))
            else -> null
        }

    private fun startGridScrollDrag(
        s: AdventureMenuStatePacket,
        mx: Int,
        my: Int,
    ): Boolean {
        val (top, bottom, max) = gridScrollGeometry(s) ?: return false
        if (max <= 0) return false
        // Accepts presses from the content edge to 6 px past the bar's x.
        if (mx < contentRight() || mx > gridBarX() + 3 + 3) return false
        if (my < top || my > bottom) return false
        val trackH = bottom - top
        // Thumb size follows the visible fraction, with a minimum of 12. Example: track 200 and
        // max 200 give 200*200/400 = 100.
        val thumbH = Math.max(12, trackH * trackH / (trackH + max))
        val thumbY = top + (trackH - thumbH) * starterScroll / max
        // Pressing inside the thumb keeps the grab point; pressing outside centres the thumb on
        // the cursor.
        gridSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        gridSbDragging = true
        updateGridScrollDrag(s, my)
        return true
    }

    private fun updateGridScrollDrag(
        s: AdventureMenuStatePacket,
        my: Int,
    ) {
        val (top, bottom, max) = gridScrollGeometry(s) ?: return
        val trackH = bottom - top
        val thumbH = Math.max(12, trackH * trackH / (trackH + max))
        val travel = trackH - thumbH
        if (travel <= 0 || max <= 0) return
        val thumbY = (my - gridSbGrab).coerceIn(top, top + travel)
        // Maps thumb travel to 0..max, multiplying as a Long against overflow. Example: travel
        // 100, max 200, and the thumb 50 px down gives 100.
        starterScroll = (((thumbY - top).toLong() * max) / travel).toInt().coerceIn(0, max)
    }

    /**
     * Tiers 0 and below are all labelled as free.
     */
    private fun shopTierLabel(tier: Int): String = if (tier <= 0) "Tier 0 (Free)" else "Tier $tier"

    private fun drawTierHeader(
        g: class_332,
        tier: Int,
        y: Int,
    ) {
        drawGridHeader(g, shopTierLabel(tier), y)
    }

    private fun drawGridHeader(
        g: class_332,
        text: String,
        y: Int,
    ) {
        val label = text
        val x = contentLeft()
        val end = x + 12 + sw(label, 0.75f)
        // The plate fits the label plus 12 px of padding and is 12 px tall.
        val r = intArrayOf(x, y, end, y + 14 - 2)
        drawPlate(g, r)
        drawScaled(g, label, x + 6, y + 3, 0xFFE8ECF2.toInt(), 0.75f)
        val lineY = y + 5
        // A thin divider runs from the plate's end to the right content edge.
        g.method_25294(end, lineY, contentRight(), lineY + 1, argb(160, 0x527B98))
    }

    /*
     * Draws the adventure menu's starter browse grid and starter pick grid, handles clicks on the
     * browse grid and builds the tooltips for their cells. Each render and click call rebuilds the
     * layout from gridStarters and buildStarterGrid, so the i-th filtered starter always pairs with
     * grid.cellRects[i]. Both grids share starterScroll, which every render clamps before use.
     * Hovering a cell does not draw a tooltip; it stores the lines in pendingTooltip for drawing
     * elsewhere. Perk values on AdventureStarter decide the badge color, the tooltip lines and the
     * start level.
     */

    /**
     * The scroll clamp runs before the empty check, so an empty result still resets the scroll to
     * 0.
     */
    private fun renderStarters(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawScaled(
            g, STARTER_UPGRADES_LABEL, contentLeft() + 2, contentTop() + 2, argb(255, 0x9DDCFA), 1f,
        )

        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        val top = gridTop()
        val bottom = contentBottom()
        /**
         * Clamps to 0 up to the content height minus the visible band. Example: totalHeight 300
         * and a band of 200 allow 0..100; content that fits gives a maximum of 0.
         */
        starterScroll = starterScroll.coerceIn(0, maxOf(0, grid.totalHeight - (bottom - top)))
        /**
         * Adds layout y offsets to this to get screen y, so scrolling moves every header and cell
         * together.
         */
        val dy = top - starterScroll

        if (cells.isEmpty()) {
            // Tells an empty roster apart from one the filters emptied.
            val empty = if (s.starters.isEmpty()) "No starters available." else "No starters match these filters."
            g.method_25300(field_22793, empty, originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }

        /**
         * Bounds the header and cell drawing to the content area between top and bottom until
         * method_44380 below.
         */
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, yOff) in grid.headers) {
            val y = yOff + dy
            // Draws a header when any part of its 14 px height overlaps the band.
            if (y + 14 >= top && y <= bottom) drawTierHeader(g, tier, y)
        }
        for ((i, indexed) in cells.withIndex()) {
            val starter = indexed.value
            val r = offsetGridRect(grid.cellRects[i])
            // r holds left, top, right, bottom; this skips cells wholly above or below the visible
            // band.
            if (r[3] < top || r[1] > bottom) continue
            // The extra mouseY check keeps a partly clipped cell from reacting where its hidden
            // part sits outside the band.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            drawStarterRosterCell(g, starter, r, hovered, showPerk = true)
            if (hovered) {
                pendingTooltip = if (starter.unlocked) starterTooltip(starter) else starterLockedTooltip(starter)
            }
        }
        g.method_44380()
        /**
         * Uses the same maximum as the clamp above, so the thumb position matches the real scroll
         * range.
         */
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxOf(0, grid.totalHeight - (bottom - top)))
    }

    /**
     * The shared starter roster cell used by both the browse grid and the starter pick:
     * portrait, name and perk badge. [showPerk] is always true on the browse grid; on the
     * pick it is false for starters without perk levels.
     */
    private fun drawStarterRosterCell(g: class_332, starter: AdventureStarter, r: IntArray, hovered: Boolean, showPerk: Boolean) {
        // Green accent for unlocked starters and red for locked ones; hover draws the ring fully
        // opaque instead of at alpha 200.
        val accent = if (starter.unlocked) 0x55D96A else 0xE5533C
        drawPlate(g, r, accent, if (hovered) 1f else 0f)
        drawRoundedRing(g, r[0], r[1], r[2], r[3], argb(if (hovered) 255 else 200, accent))
        drawMonPortrait(g, starter.speciesId, starter.aspects, r[0] + 9, r[1] + 1, 46)
        // Name strip drawn over the portrait's bottom edge.
        drawRosterName(g, r, speciesDisplayName(starter.speciesId), hovered)
        // Locked starters never show a perk badge, whatever showPerk says.
        if (starter.unlocked && showPerk) drawPerkBadge(g, starter, r)
    }

    // Single-line name strip; names ellipsize instead of wrapping.
    private fun drawRosterName(g: class_332, r: IntArray, name: String, hovered: Boolean) {
        val plateBottom = r[3] - 2
        // The strip is 9 px tall and ends 2 px above the cell bottom, so it overlaps the
        // portrait's lower edge.
        val plateTop = plateBottom - 7 - 2
        fillRounded(g, r[0] + 3, plateTop, r[2] - 3, plateBottom, argb(208, if (hovered) 0x335976 else 0x203D55))
        // Fits the name to 54 px at scale 0.62 before centering it.
        val label = ellipsizeScaled(name, 54, 0.62f)
        drawCenteredScaled(g, label, (r[0] + r[2]) / 2, plateTop + 3, if (hovered) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.62f)
    }

    /** `PN` at the cell's top-right corner, colored by how far the perk level has progressed. */
    private fun drawPerkBadge(g: class_332, starter: AdventureStarter, r: IntArray) {
        val perk = starter.levelUpgrades
        val label = "P$perk"
        // Example: with maxLevelUpgrades 0, perkMax is 1, so P0 draws gray and P1 draws as maxed.
        val color = when {
            perk >= perkMax(starter) -> argb(255, 0x58E8E0) // maxed
            perk > 0 -> argb(255, 0xFFC94A)                 // in progress
            else -> 0xFF9AA3B2.toInt()                      // no perks yet
        }
        // Right-aligns the label 4 px in from the cell's right edge, using its width at the same
        // 0.75 scale.
        drawScaled(g, label, r[2] - 4 - sw(label, 0.75f), r[1] + 3, color, 0.75f)
    }

    /**
     * The floor of 1 means a starter without an upgrade cap is not shown as maxed at P0.
     */
    private fun perkMax(starter: AdventureStarter): Int = maxOf(starter.maxLevelUpgrades, 1)

    /**
     * Perk 0–4 starts at 75, perk 5–6 at 80 and perk 7 or more at 85; for example, perk 6 gives
     * 80.
     */
    private fun perkStartLevel(perk: Int) = if (perk >= 7) 85 else if (perk >= 5) 80 else 75

    /** Locked roster tile: tier, EX passive and a pointer to Steven's Lab. */
    private fun starterLockedTooltip(starter: AdventureStarter): List<class_2561> {
        val muted = 0x9AA3B2
        // An empty abilityId means no EX passive, shown muted.
        val ability = if (starter.abilityId.isEmpty())
            class_2561.method_43470("None Available").method_54663(muted)
        else class_2561.method_43470(starter.abilityName).method_54663(0x58E8E0)
        return listOf(
            class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF),
            class_2561.method_43470("${shopTierLabel(starter.tier)} — Locked").method_54663(0xFF5C5C),
            class_2561.method_43470("EX Passive: ").method_54663(muted).method_10852(ability),
            class_2561.method_43470("Research it in Steven's Lab.").method_54663(0xB58CFF),
            class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Click to preview its upgrades.").method_54663(0x41D247)),
        )
    }

    private fun starterTooltip(starter: AdventureStarter): List<class_2561> {
        val lines = mutableListOf<class_2561>()
        lines.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        lines.add(class_2561.method_43470("Perk Level: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("${starter.levelUpgrades}/${perkMax(starter)}").method_54663(0xFFC94A)))
        // Branch order matters: an empty ability wins over abilityOwned, and only an existing but
        // unowned ability shows the Perk 2 requirement.
        val ability = when {
            starter.abilityId.isEmpty() -> class_2561.method_43470("None Available").method_54663(0x9AA3B2)
            starter.abilityOwned -> class_2561.method_43470("${starter.abilityName} ✔").method_54663(0x55D96A)
            else -> class_2561.method_43470("Unlocks at Perk 2").method_54663(0xFF5C5C)
        }
        lines.add(class_2561.method_43470("EX Passive: ").method_54663(0x9AA3B2).method_10852(ability))
        lines.add(class_2561.method_43470("Nature: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0x58E8E0)))
        lines.add(class_2561.method_43470("Custom Moves: ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("${starter.customMoveCount}").method_54663(0xFFC94A)))
        lines.add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470("Click to upgrade!").method_54663(0x41D247)))
        return lines
    }

    /**
     * Checks a scrollbar drag first, so grabbing the bar never also selects a cell. Clicks outside
     * the visible band are refused, matching the render's hover rule.
     */
    private fun clickStarters(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        if (startGridScrollDrag(s, mx, my)) return true
        if (my < gridTop() || my >= contentBottom()) return false
        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        for ((i, indexed) in cells.withIndex()) {
            val starter = indexed.value
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                if (!actionsBlocked()) {
                    playPick()
                    sendAction(0, 4, starter.speciesId)
                }
                // Returns true even when actions are blocked, so a click on a cell is consumed
                // without sending anything.
                return true
            }
        }
        return false
    }

    /**
     * Starter pick grid: the same tier grid and roster cells as the browse view, with
     * pick tooltips that resolve EX passives from the menu's restrictions. While the
     * Duos pick is locked, hovering is disabled and the Duos overlay covers the grid.
     */
    private fun renderStarterPick(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val duos = duosPick()
        val locked = duosPickLocked()
        // Passed to both tooltip builders to choose between the click hints.
        val opensEditor = starterPickEditorEnabled(s)

        val cells = gridStarters(s)
        val grid = buildStarterGrid(cells.map { it.value.tier })
        val top = gridTop()
        val bottom = contentBottom()
        starterScroll = starterScroll.coerceIn(0, maxOf(0, grid.totalHeight - (bottom - top)))
        val dy = top - starterScroll

        if (duos != null && !locked) drawDuosPickNotice(g, duos)
        // The filter message shows only when filters removed every starter and the Duos pick is
        // not locked; an empty roster shows no message.
        if (cells.isEmpty() && s.starters.isNotEmpty() && !locked) {
            g.method_25300(field_22793, "No starters match these filters.", originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
        }

        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, yOff) in grid.headers) {
            val y = yOff + dy
            if (y + 14 >= top && y <= bottom) drawTierHeader(g, tier, y)
        }
        for ((i, indexed) in cells.withIndex()) {
            // The index carried from gridStarters can differ from the filtered position i; the EX
            // passive lookup in the restrictions uses it.
            val offerIndex = indexed.index
            val starter = indexed.value
            val r = offsetGridRect(grid.cellRects[i])
            if (r[3] < top || r[1] > bottom) continue
            // A locked Duos pick disables hovering, so no tooltip is set while its overlay covers
            // the grid.
            val hovered = !locked && hit(r, mouseX, mouseY) && mouseY in top until bottom
            // Same cell as the browse grid.
            drawStarterRosterCell(g, starter, r, hovered, showPerk = starter.maxLevelUpgrades > 0)
            if (hovered) {
                pendingTooltip = if (starter.unlocked) starterPickTooltip(
                    starter, StarterPickExPassive.find(s.restrictions, offerIndex), opensEditor,
                ) else pickLockedTooltip(starter, opensEditor)
            }
        }
        g.method_44380()
        // The scrollbar is hidden while the Duos pick is locked; the scroll value is still clamped
        // above.
        if (!locked) {
            drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxOf(0, grid.totalHeight - (bottom - top)))
        }

        // A locked Duos pick draws its overlay over the grid.
        if (duos != null && locked) drawDuosPickOverlay(g, s, duos)
    }

    private fun pickLockedTooltip(starter: AdventureStarter, opensEditor: Boolean = false): List<class_2561> {
        val out = mutableListOf<class_2561>()
        out.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        out.add(class_2561.method_43470("${shopTierLabel(starter.tier)} — Not unlocked yet").method_54663(0xFF5C5C))
        out.add(class_2561.method_43470("Research it in Steven's Lab between runs.").method_54663(0x9AA3B2))
        // The preview hint appears only when the click opens the editor.
        if (opensEditor) out.add(class_2561.method_43470("Click to preview this starter.").method_54663(0x9DDCFA))
        return out
    }

    /**
     * Tooltip for an unlocked starter on the pick screen: perk level and start level,
     * ability, EX passive, item, nature, IV/EV spreads and moves, then the click hint.
     */
    private fun starterPickTooltip(starter: AdventureStarter, exPassive: AdventureRestriction?, opensEditor: Boolean): List<class_2561> {
        val muted = 0x9AA3B2
        val out = mutableListOf<class_2561>()
        out.add(class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF))
        // Tests the raw maxLevelUpgrades instead of perkMax, so a starter with no cap gets neither
        // perk line.
        if (starter.maxLevelUpgrades > 0) {
            out.add(class_2561.method_43470("Perk Level: ").method_54663(muted)
                .method_10852(class_2561.method_43470("${starter.levelUpgrades}/${starter.maxLevelUpgrades}").method_54663(0xFFC94A)))
            out.add(class_2561.method_43470("Starts at: ").method_54663(muted)
                .method_10852(class_2561.method_43470("Lv. ${perkStartLevel(starter.levelUpgrades)}").method_54663(0xFFFFFF)))
        }
        if (starter.abilityName.isNotBlank()) {
            out.add(
                class_2561.method_43470("Ability: ").method_54663(muted)
                    .method_10852(class_2561.method_43470(starter.abilityName).method_54663(0xFFFFFF))
            )
        }
        // -1 marks that no EX passive line was added, so no description is inserted later.
        var exDescriptionAt = -1
        var exDescription = emptyList<String>()
        if (exPassive != null) {
            out.add(class_2561.method_43470("EX Passive: ").method_54663(muted)
                .method_10852(class_2561.method_43470(exPassive.name).method_54663(0x58E8E0)))
            // The description is inserted here once the rest is laid out, so it can be
            // fitted to the space the other lines leave.
            exDescriptionAt = out.size
            // Wraps to 240 px at scale 1 and drops blank lines.
            exDescription = wrapStrings(exPassive.description, 240, 1f).filter(String::isNotBlank)
        }
        // The Item line appears only when abilityId is not blank, named through itemDisplayName.
        if (starter.abilityId.isNotBlank()) {
            out.add(class_2561.method_43470("Item: ").method_54663(muted)
                .method_10852(class_2561.method_43470(itemDisplayName(starter.abilityId)).method_54663(0xFFFFFF)))
        }
        out.add(class_2561.method_43470("Nature: ").method_54663(muted)
            .method_10852(class_2561.method_43470(natureDisplayName(starter.nature)).method_54663(0xFFFFFF)))
        // statSpreads reads abilityDescription; a null result skips all four spread lines. Each
        // header gets the sum of its spread and a fixed value.
        statSpreads(starter.abilityDescription)?.let { (ivs, evs) ->
            out.add(spreadHeader("IVs", ivs.sum(), 186))
            out.add(spreadLine(ivs))
            out.add(spreadHeader("EVs", evs.sum(), 510))
            out.add(spreadLine(evs))
        }
        val moves = starter.currentMoves.filter(String::isNotBlank)
        if (moves.isNotEmpty()) {
            out.add(class_2561.method_43470("Moves:").method_54663(muted))
            // Two moves per line; an odd count leaves the last move alone. Example: three moves
            // give two lines.
            for (pair in moves.chunked(2)) {
                out.add(class_2561.method_43470(pair.joinToString(" - ") { moveDisplayName(it) }).method_54663(0xFFFFFF))
            }
        }
        val hint = if (opensEditor) "Click to open this starter's setup." else "Click to choose this starter!"
        out.add(class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470(hint).method_54663(0x41D247)))
        if (exDescriptionAt >= 0) {
            // Inserting at the saved index puts the description right after the EX Passive line.
            // fitPickExDescription gets the count of all other lines so it can size the
            // description to what is left.
            out.addAll(exDescriptionAt, fitPickExDescription(exDescription, out.size))
        }
        return out
    }

    /*
     * Draws the adventure menu's starter pages and handles clicks on them, reading everything from the
     * latest AdventureMenuStatePacket kept in snapshot. Grid clicks go through clickStarterPick, which
     * rebuilds the same StarterGrid layout used for drawing so hit rectangles line up with what is
     * shown. It then either opens the starter pick editor or sends a pick action. Locked starters get
     * a ribbon and notice, and hover text is queued in pendingTooltip while drawing. Detail rows are
     * stacked from fixed heights plus detailGap, which depends on whether page 4 carries an
     * ability:current row.
     */

    private fun fitPickExDescription(description: List<String>, otherLines: Int): List<class_2561> {
        val muted = 0x9AA3B2
        val kept = StarterPickExPassive.descriptionLinesThatFit(description.size, otherLines, field_22790)
        return description.take(kept).mapIndexed { i, line ->
            val text = if (kept < description.size && i == kept - 1) ellipsizeScaled("$line\u2026", 240, 1.0f) else line
            class_2561.method_43470(text).method_54663(muted)
        }
    }

    /**
     * Expects exactly one semicolon, with IVs before it and EVs after. Non-numeric entries are
     * dropped rather than rejected, so "1,x,2,3,4,5,6" still counts as six values and is accepted.
     */
    private fun statSpreads(payload: String): Pair<IntArray, IntArray>? {
        val halves = payload.split(';')
        if (halves.size != 2) return null
        val ivs = halves[0].split(',').mapNotNull { it.trim().toIntOrNull() }
        val evs = halves[1].split(',').mapNotNull { it.trim().toIntOrNull() }
        if (ivs.size != 6 || evs.size != 6) return null
        return ivs.toIntArray() to evs.toIntArray()
    }

    /**
     * Handles a click inside the starter pick grid; returns true when the click
     * is consumed.
     */
    private fun clickStarterPick(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Clicks outside the grid's vertical band are left for other handlers.
        if (my < gridTop() || my >= contentBottom()) return false
        if (duosPickLocked()) return true  // swallow grid clicks while the duos pick is locked
        // A scroll-bar drag takes priority over picking a cell.
        if (startGridScrollDrag(s, mx, my)) return true
        val cells = gridStarters(s)
        // The layout is built from tiers in the same order as cells, so cellRects[i] belongs to
        // cells[i].
        val grid = buildStarterGrid(cells.map { it.value.tier })
        for ((i, indexedStarter) in cells.withIndex()) {
            val (index, starter) = indexedStarter
            if (hit(offsetGridRect(grid.cellRects[i]), mx, my)) {
                // index is the starter's own index from gridStarters, not the loop position i. A
                // blocked pick is still consumed so it does not fall through.
                if (starterPickEditorEnabled(s)) navigate(4, index.toString())
                else if (!actionsBlocked()) { playPick(); sendAction(11, index, starter.speciesId) }
                return true
            }
        }
        return false
    }

    private fun starterPickEditorEnabled(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:starterpickeditor" }

    /**
     * Reads the index from the restriction's name. It is null when there is no snapshot, no editor
     * row, or the name is not an integer.
     */
    private fun starterPickEditorIndex(): Int? =
        snapshot?.restrictions?.firstOrNull { it.token == "cap:starterpickeditor" }?.name?.toIntOrNull()

    /** Bounds of the choose-starter button in the bottom-left corner of the content area. */
    private fun chooseStarterRect(): IntArray = intArrayOf(contentLeft(), contentBottom() - 20, contentLeft() + 64, contentBottom())

    /** The starter matching the packet's selected species, else the first
     *  offered one. Null when there are none. */
    private fun selectedStarter(): AdventureStarter? {
        val s = snapshot ?: return null
        // A selected species that is missing from the list falls back to the first starter.
        return s.starters.firstOrNull { it.speciesId == s.selectedStarter } ?: s.starters.firstOrNull()
    }

    /** True when the starter exists but is not unlocked. */
    private fun previewLocked(starter: AdventureStarter? = selectedStarter()): Boolean =
        starter != null && !starter.unlocked

    /** Tooltip lines explaining why a starter can only be previewed. */
    private fun previewLockLines(starter: AdventureStarter): List<class_2561> = listOf(
        class_2561.method_43470("Locked — preview only.").method_54663(0xFF5C5C),
        class_2561.method_43470("Research ${speciesDisplayName(starter.speciesId)} in Steven's Lab first.").method_54663(0xB58CFF),
    )

    /** Draws a one-line notice that upgrades for this starter are preview only. */
    private fun drawPreviewNotice(g: class_332, starter: AdventureStarter, y: Int) {
        val speciesName = speciesDisplayName(starter.speciesId)
        val raw = "Preview — research $speciesName in Steven's Lab to buy upgrades."
        val text = ellipsizeScaled(raw, contentRight() - contentLeft(), 0.75f)
        drawCenteredScaled(g, text, (contentLeft() + contentRight()) / 2, y, argb(0xFF, 0xB58CFF), 0.75f)
    }

    /** Draws a "Locked Preview" strip along the bottom of a grid cell and
     *  queues the lock tooltip when the cell is hovered. */
    private fun drawPreviewRibbon(g: class_332, starter: AdventureStarter, cell: IntArray, mouseX: Int, mouseY: Int) {
        // The strip is 10px tall and ends 1px above the cell bottom. For a bottom of 100, the fill
        // spans 89 to 99, the red top line is 89 to 90, and the text sits at 92.
        val y0 = cell[3] - 1 - 10
        val pose: class_4587 = g.method_51448()
        // The z lift stays between method_22903 and method_22909, so later drawing is not raised.
        pose.method_22903()
        // lift the strip above the cell contents
        pose.method_46416(0.0f, 0.0f, 200.0f)
        g.method_25294(cell[0] + 1, y0, cell[2] - 1, cell[3] - 1, argb(200, 0))
        g.method_25294(cell[0] + 1, y0, cell[2] - 1, y0 + 1, argb(192, 0xE5533C))
        drawCenteredScaled(g, "Locked Preview", (cell[0] + cell[2]) / 2, y0 + 3, argb(0xFF, 0xFF5C5C), 0.62f)
        pose.method_22909()
        // The hover test uses the whole cell, not just the strip.
        if (hit(cell, mouseX, mouseY)) {
            pendingTooltip = listOf<class_2561>(
                class_2561.method_43470(speciesDisplayName(starter.speciesId)).method_54663(0xFFFFFF)
            ) + previewLockLines(starter)
        }
    }

    // Detail panel geometry: rows stacked down the column to the right of the preview.
    private fun detailColumnLeft(): Int = contentLeft() + 64 + 12

    /**
     * The ability box always takes the first 58px, even when currentAbilityRow is null; only the
     * gap changes.
     */
    private fun detailAbilityRect(): IntArray =
        intArrayOf(detailColumnLeft(), contentTop(), contentRight(), contentTop() + 58)

    // 4px between rows when an ability row is present, 8px when not.
    private fun detailGap(): Int = if (currentAbilityRow() != null) 4 else 8

    /**
     * Rows are placed by summing fixed heights, so changing one height means updating every later
     * sum. With a gap of 4 the level row spans 62 to 88 below contentTop, and with a gap of 8 it
     * spans 66 to 92.
     */
    private fun detailLevelRect(): IntArray {
        val y = contentTop() + 58 + detailGap()
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 26)
    }

    private fun detailMovesRect(): IntArray {
        val y = contentTop() + 58 + 26 + detailGap() * 2
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 44)
    }

    private fun detailNatureRect(): IntArray {
        // With a gap of 4 this gives 140 to 164, and the change-ability row then follows at 168 to
        // 192.
        val y = contentTop() + 58 + 26 + 44 + detailGap() * 3
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 24)
    }

    /**
     * Chained off the nature row's bottom rather than summed, so it moves with any change to
     * detailNatureRect.
     */
    private fun detailChangeAbilityRect(): IntArray {
        val y = detailNatureRect()[3] + detailGap()
        return intArrayOf(detailColumnLeft(), y, contentRight(), y + 24)
    }

    /** The `ability:current` restriction row on page 4, or null when absent. */
    private fun currentAbilityRow(): AdventureRestriction? =
        snapshot?.takeIf { it.page == 4 }
            ?.restrictions?.firstOrNull { it.token == "ability:current" }

    /** The `item:current` restriction row on page 4, or null when absent. */
    private fun currentItemRow(): AdventureRestriction? =
        snapshot?.takeIf { it.page == 4 }
            ?.restrictions?.firstOrNull { it.token == "item:current" }

    /*
     * Draws the detail panel for the selected adventure starter: portrait, EX Passive card, Perk Level
     * bar, moveset, nature, ability, item, EV and cosmetic controls, and a Choose Starter button. All
     * data comes from the selected starter, the current restriction rows and the last state snapshot,
     * and all layout comes from rectangle helpers returning left, top, right, bottom arrays. During
     * drawing, each hovered section stores its tooltip lines in pendingTooltip instead of drawing them
     * right away. A section drawn later that is also hovered replaces the lines an earlier one stored.
     * Whether the starter is preview-locked changes colours, shown perk level, tooltip wording and
     * whether choosing is enabled.
     */

    /**
     * Returns without drawing anything when no starter is selected. Otherwise it draws the
     * sections top to bottom from the rectangle helpers, checking each against the mouse as it
     * goes.
     */
    private fun renderStarterDetail(g: class_332, mouseX: Int, mouseY: Int) {
        val s = selectedStarter() ?: return
        // Computed once and reused by every section so portrait, perk bar, tooltips and the Choose
        // Starter button agree on locked state.
        val locked = previewLocked(s)
        val px = contentLeft(); val py = contentTop()

        // Portrait + name + tier
        val portrait = intArrayOf(px, py, px + 64, py + 64)
        // The highlight flag and the alternate accent colour mark a preview-locked portrait, and
        // the preview ribbon is drawn over it afterwards.
        drawCell(g, portrait, if (locked) 0xE5533C else 0x58E8E0, active = locked)
        drawMonPortrait(g, s.speciesId, s.aspects, px, py, 64)
        if (locked) drawPreviewRibbon(g, s, portrait, mouseX, mouseY)
        drawCenteredScaled(g, ellipsizeScaled(speciesDisplayName(s.speciesId), 68, 0.75f), px + 32, py + 64 + 5, 0xFFE8ECF2.toInt(), 0.75f)
        drawCenteredScaled(g, shopTierLabel(s.tier), px + 32, py + 64 + 15, argb(255, 0xFFC94A), 0.75f)

        // Ability card
        val a = detailAbilityRect()
        // An empty ability id means the starter has no EX Passive, so the card shows the fallback
        // text and never sets a tooltip.
        val hasAbility = s.abilityId.isNotEmpty()
        drawPlate(g, a, 0x58E8E0, 0f)
        if (!hasAbility) {
            drawScaled(g, "No EX Passive available", a[0] + 8, a[1] + 8, 0xFF9AA3B2.toInt(), 1.10f)
            drawScaled(g, "This starter has no EX Passive to unlock.", a[0] + 8, a[1] + 24, 0xFF9AA3B2.toInt(), 0.70f)
        } else {
            drawScaled(g, s.abilityName, a[0] + 8, a[1] + 6, argb(255, 0x58E8E0), 1.10f)
            // Up to three description lines; the third is ellipsized when more remain,
            // and the hover tooltip then carries the full text.
            val descWidth = a[2] - a[0] - 16
            val lines = wrapStrings(s.abilityDescription, descWidth, 0.70f)
            // With five wrapped lines, for example, only three are drawn; the third gets "…"
            // appended and is ellipsized back to descWidth.
            val cut = lines.size > 3
            lines.take(3).forEachIndexed { i, line ->
                drawScaled(g, if (cut && i == 2) ellipsizeScaled(line + "…", descWidth, 0.70f) else line, a[0] + 8, a[1] + 20 + i * 8, 0xFF9AA3B2.toInt(), 0.70f)
            }
            val abilityTip = class_2561.method_43470(s.abilityName).method_54663(0xFFFFFF)
            // The full description is rewrapped at width 240 and scale 1.0 only when the card text
            // was cut; otherwise the tooltip adds no description lines.
            val descTip = if (cut) wrapStrings(s.abilityDescription, 240, 1.0f).map { class_2561.method_43470(it).method_54663(0x9AA3B2) } else emptyList()
            if (s.abilityOwned) {
                val unlocked = "Unlocked ✔"
                g.method_51433(field_22793, unlocked, a[2] - 8 - field_22793.method_1727(unlocked), a[3] - 13, argb(255, 0x55D96A), true)
                // An owned passive needs a tooltip only when the card could not show the whole
                // description.
                if (cut && hit(a, mouseX, mouseY)) pendingTooltip = listOf(abilityTip) + descTip
            } else {
                val lockedText = "Locked · Perk 2"
                g.method_51433(field_22793, lockedText, a[2] - 8 - field_22793.method_1727(lockedText), a[3] - 13, argb(255, 0xFF5C5C), true)
                // An unowned passive always gets a tooltip on hover, with unlock hints that differ
                // between preview-locked and unlocked starters.
                if (hit(a, mouseX, mouseY)) {
                    pendingTooltip = if (locked) {
                            listOf(abilityTip) + descTip + listOf(
                                class_2561.method_43470("Research ${speciesDisplayName(s.speciesId)} in Steven's Lab —").method_54663(0xB58CFF),
                                class_2561.method_43470("its EX Passive activates at Perk 2.").method_54663(0xFF5C5C)
                            )
                        } else {
                            listOf(abilityTip) + descTip + listOf(
                                class_2561.method_43470("Activates at Perk 2.").method_54663(0xFF5C5C),
                                class_2561.method_43470("Duplicate research results in Steven's Lab").method_54663(0x9AA3B2),
                                class_2561.method_43470("raise the Perk Level.").method_54663(0x9AA3B2)
                            )
                        }
                }
            }
        }

        // Perk Level bar
        val l = detailLevelRect()
        // Preview-locked starters always show perk 0 whatever their stored levelUpgrades.
        val perk = if (locked) 0 else s.levelUpgrades
        val perkCap = perkMax(s)
        // With a cap of 3, perk 3 counts as maxed, and so would any value above the cap.
        val maxed = perk >= perkCap
        // The whole card is the Perk Level hover surface for the unlock ladder.
        val ladder = perkLadder()
        // The card only reacts to hover when there is a ladder to show.
        val levelHover = ladder.isNotEmpty() && hit(l, mouseX, mouseY)
        drawPlate(g, l, 0xFFC94A, hover = if (levelHover) 1f else 0f)
        drawScaled(g, "Perk Level", l[0] + 8, l[1] + 5, 0xFFE8ECF2.toInt(), 0.90f)
        drawSegmentedBar(g, l[0] + 8, l[3] - 10, 160, 5, perkCap, perk, 0xFFC94A)
        val perkLabel = "$perk/$perkCap"
        val perkLabelW = field_22793.method_1727(perkLabel)
        val perkLabelX = l[2] - 8 - perkLabelW
        g.method_51433(field_22793, perkLabel, perkLabelX, l[1] + 9, argb(255, if (maxed) 0x58E8E0 else 0xFFC94A), true)
        // Status next to the label, clamped so it stops before the number. Locked starters
        // show the preview text instead of the next ladder step.
        val lockedPreview = if (locked) PREVIEW_NEXT_PERK
            else if (!maxed) ladder.firstOrNull { it.first == perk + 1 }?.let { (_, effect) -> "Next: $effect" }
            else "All perks unlocked"
        // Null when the starter is unlocked and not maxed but the ladder has no step numbered perk
        // + 1; for perk 1 the lookup needs a step whose first value is 2. In that case nothing is
        // drawn beside the label.
        if (lockedPreview != null) {
            val xAfter = l[0] + 8 + sw("Perk Level", 0.90f) + 7
            // Space runs from 7 pixels after the scaled "Perk Level" text to 8 pixels before the
            // right-aligned number, and the status is ellipsized to fit it.
            val budget = perkLabelX - 8 - xAfter
            drawScaled(g, ellipsizeScaled(lockedPreview, budget, 0.62f), xAfter, l[1] + 6,
                if (locked) argb(255, 0xB58CFF) else 0xFF9AA3B2.toInt(), 0.62f)
        }
        if (levelHover) pendingTooltip = perkLadderTooltip(ladder, perk, locked)

        // Current effective moveset, in two columns.
        val mv = detailMovesRect()
        val mvHover = hit(mv, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, mv, mvHover)
        drawScaled(g, "Change Moves", mv[0] + 8, mv[1] + 5, 0xFFE8ECF2.toInt(), 0.90f)
        drawChevron(g, mv[2] - 12, (mv[1] + mv[3]) / 2, mvHover)
        val moves = effectiveMoves(s)
        // Inner width minus padding, split in two; a 200-pixel-wide rect gives 88 pixels per
        // column.
        val colW = (mv[2] - mv[0] - 24) / 2
        // Blank move ids show a dash. Index parity picks the column and index/2 the row, so index
        // 3 lands in the right column, second row, 26 pixels below the top.
        moves.forEachIndexed { i, mid ->
            val label = if (mid.isBlank()) "—" else moveDisplayName(mid)
            val x = mv[0] + 8 + (i % 2) * colW
            val y = mv[1] + 17 + (i / 2) * 9
            drawScaled(g, "• " + ellipsizeScaled(label, colW - 10, 0.70f), x, y, 0xFFE8ECF2.toInt(), 0.70f)
        }

        // Nature selector
        val nt = detailNatureRect()
        val ntHover = hit(nt, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, nt, ntHover)
        drawScaled(g, "Change Nature", nt[0] + 8, nt[1] + 8, 0xFFE8ECF2.toInt(), 0.90f)
        val natName = natureDisplayName(s.nature)
        // The nature name is right-aligned 14 pixels in so it stops before the chevron drawn at 8
        // pixels in.
        g.method_51433(field_22793, natName, nt[2] - 14 - field_22793.method_1727(natName), nt[1] + 8, argb(255, 0x58E8E0), true)
        drawChevron(g, nt[2] - 8, (nt[1] + nt[3]) / 2, ntHover)

        // Ability and starting item choices, when offered.
        currentAbilityRow()?.let { abilityRow ->
            drawChangeAbilityPlate(g, s, abilityRow, mouseX, mouseY)
        }
        val itemRow = currentItemRow()
        // An item row takes priority. Only without one does Ogerpon get a mask button in the same
        // rectangle.
        if (itemRow != null) {
            drawChangeItemButton(g, s, itemRow, mouseX, mouseY)
        } else if (s.speciesId == "cobblemon:ogerpon") {
            // Without an item row, Ogerpon gets a mask button instead.
            val item = detailItemRect()
            val itHover = hit(item, mouseX, mouseY)
            AdventureTheme.buttonBacking(g, item, itHover)
            drawCenteredScaled(g, "Choose Mask", (item[0] + item[2]) / 2, item[1] + 4,
                if (itHover) -1 else 0xFFE8ECF2.toInt(), 0.75f)
        }

        // EV editor
        val ev = detailEvRect()
        val evHover = hit(ev, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, ev, evHover)
        drawCenteredScaled(g, "Edit EVs", (ev[0] + ev[2]) / 2, ev[1] + 4, if (evHover) -1 else 0xFFE8ECF2.toInt(), 0.75f)

        // Cosmetic toggles
        STARTER_COSMETICS.forEachIndexed { index, cosmetic ->
            drawCosmeticToggle(g, s, cosmetic, detailCosmeticRect(index), mouseX, mouseY)
        }

        // Choose Starter action while a starter pick is being edited.
        if (starterPickEditorIndex() != null) {
            // The button is drawn disabled for preview-locked starters, and hovering it then shows
            // why picking is blocked.
            val r = chooseStarterRect()
            val hov = hit(r, mouseX, mouseY)
            drawActionButton(g, r, CHOOSE_STARTER_LABEL, hov, !locked)
            if (hov && locked) {
                pendingTooltip = pickLockedTooltip(s)
            }
        }
    }

    // ── Change Ability plate: the current ability row, with a hover tooltip
    //    explaining what picking it does. ──

    private fun drawChangeAbilityPlate(
        g: class_332, s: AdventureStarter, row: AdventureRestriction, mouseX: Int, mouseY: Int,
    ) {
        val r = detailChangeAbilityRect()
        val hovered = hit(r, mouseX, mouseY)
        // A description of exactly "hidden" marks a hidden ability, switching the accent and
        // adding the small Hidden tag.
        val hidden = row.description == "hidden"
        val accent = if (hidden) 0xF2D08D else 0x58E8E0
        AdventureTheme.buttonBacking(g, r, hovered)
        drawScaled(g, "Change Ability", r[0] + 8, r[1] + 8, 0xFFE8ECF2.toInt(), 0.90f)
        // The name budget runs from 8 pixels after the label to 14 pixels before the right edge.
        // When hidden, the tag's width plus 4 is also subtracted so name and tag both fit.
        val nameBudget = (r[2] - 14) - (r[0] + 8 + sw("Change Ability", 0.90f) + 8) - if (hidden) sw("Hidden", 0.62f) + 4 else 0
        val abilityName = ellipsize(row.name, nameBudget)
        // The name is right-aligned, and the Hidden tag is placed just to its left.
        val nameX = r[2] - 14 - field_22793.method_1727(abilityName)
        g.method_51433(field_22793, abilityName, nameX, r[1] + 8, argb(255, accent), true)
        if (hidden) {
            drawScaled(g, "Hidden", nameX - (sw("Hidden", 0.62f) + 4), r[1] + 10, argb(255, 0xF2D08D), 0.62f)
        }
        drawChevron(g, r[2] - 8, (r[1] + r[3]) / 2, hovered)
        if (hovered) {
            val lines = mutableListOf<class_2561>(
                class_2561.method_43470("Ability: ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(row.name).method_54663(accent))
            )
            if (hidden) lines += class_2561.method_43470("Hidden Ability").method_54663(0xF2D08D)
            // The note about the EX Passive appears only when the starter has one. Its second line
            // depends on whether the passive is already owned.
            if (s.abilityId.isNotEmpty()) {
                lines += class_2561.method_43470("Runs use the ability picked here —").method_54663(0x9AA3B2)
                val later = if (s.abilityOwned) "the EX Passive's effect still applies."
                else "the EX Passive's effect applies from Perk 2."
                lines += class_2561.method_43470(later).method_54663(0x9AA3B2)
            }
            // Preview-locked starters get preview wording because clicking only previews the
            // abilities.
            val tipAction = if (previewLocked(s)) "Click to preview its abilities." else "Click to change it."
            lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(tipAction).method_54663(0x41D247))
            pendingTooltip = lines
        }
    }

    // ── Starting-item button: the current item's icon beside the label,
    //    with a hover tooltip. ──

    private fun drawChangeItemButton(
        g: class_332, s: AdventureStarter, row: AdventureRestriction, mouseX: Int, mouseY: Int,
    ) {
        val r = detailItemRect()
        val hovered = hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hovered)
        val labelColor = if (hovered) -1 else 0xFFE8ECF2.toInt()
        // The row's description holds the item id, when one is set.
        val itemId = row.description.takeIf { it.isNotBlank() }
        val icon = itemId?.let(::iconStack)
        if (icon == null) {
            drawCenteredScaled(g, "Change Item", (r[0] + r[2]) / 2, r[1] + 4, labelColor, 0.75f)
        } else {
            // Item icons are 16 pixels, so scale 0.625 gives a 10-pixel square; side matches that
            // for layout.
            val side = 10.0.roundToInt()
            val width = side + 3 + sw("Change Item", 0.75f)
            // Icon, 3-pixel gap and label are centred as one group, and the icon is centred
            // vertically in the rect.
            val originX = (r[0] + r[2] - width) / 2
            val originY = r[1] + (r[3] - r[1] - side) / 2
            renderScaledGuiItemIcon(icon, originX, originY, 0.625, matrix = g.method_51448())
            drawScaled(g, "Change Item", originX + side + 3, r[1] + 4, labelColor, 0.75f)
        }
        if (hovered) {
            // The item counts as empty only when there is no item id and the name is blank or
            // "None" in any letter case; empty names show greyed.
            val empty = row.description.isBlank() &&
                row.name.ifBlank { "None" }.equals("None", ignoreCase = true)
            val starting = row.name.ifBlank { "None" }
            val lines = mutableListOf<class_2561>(
                class_2561.method_43470("Starting Item: ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(starting).method_54663(if (empty) 0x9AA3B2 else 0x58E8E0))
            )
            // Before Perk 1, explain that held items are still locked.
            if (!previewLocked(s) && s.levelUpgrades < 1) {
                lines += class_2561.method_43470("Held items unlock at Perk 1.").method_54663(0xFF5C5C)
                if (s.speciesId == "cobblemon:ogerpon") {
                    lines += class_2561.method_43470("Masks are free at any Perk.").method_54663(0x9AA3B2)
                }
            }
            val itemAction = if (previewLocked(s)) "Click to preview its items." else "Click to change it."
            lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(itemAction).method_54663(0x41D247))
            pendingTooltip = lines
        }
    }

    /**
     * Available only when a snapshot exists, its page is 4, the starter is not preview-locked, and
     * a restriction token equals "cosmetic:" plus the kind. For kind "shiny" the token is
     * "cosmetic:shiny".
     */
    private fun cosmeticAvailable(s: AdventureStarter, cosmetic: StarterCosmetic): Boolean {
        val snap = snapshot ?: return false
        return snap.page == 4 && !previewLocked(s) && snap.restrictions.any { it.token == "cosmetic:${cosmetic.kind}" }
    }

    /*
     * Draws and handles clicks for the adventure menu's starter detail panel, nature grid and ability
     * plates, plus the cosmetic toggles and perk ladder tooltip. Every render and click reads the
     * latest snapshot and the selected starter, and the layout rects are recomputed from the content
     * area on each call. Drawing and hit testing share the same rect functions, so a change to one
     * layout moves both. Hovering only stores lines in pendingTooltip instead of drawing them. Clicks
     * play a sound and then either send a numbered action or navigate to a numbered page.
     */

    // ---- Cosmetic toggles ----

    /**
     * A cosmetic toggle. It is shown locked until the cosmetic is available for this starter; once
     * available, a click asks the server to turn its aspect on or off.
     */
    private fun drawCosmeticToggle(g: class_332, starter: AdventureStarter, cosmetic: StarterCosmetic, r: IntArray, mouseX: Int, mouseY: Int) {
        // locked only decides which tooltip appears; whether the button looks usable depends on
        // owned, and clickStarterDetail uses the same availability check.
        val locked = previewLocked(starter)
        val owned = cosmeticAvailable(starter, cosmetic)
        val on = starter.aspects.contains(cosmetic.aspect)
        val hov = hit(r, mouseX, mouseY)
        // Rainbow toggles take gachaTierColor at tier 6, re-read with now() on each draw; the
        // others use a fixed gold.
        val rainbow = if (cosmetic.rainbow) AdventureTheme.gachaTierColor(6, now()) else 0xFFC94A
        // Integer midpoint of the left and right edges, which both label variants centre on.
        val exactCx = (r[0] + r[2]) / 2

        AdventureTheme.buttonBacking(g, r, hov, owned, selected = on)

        if (!owned) {
            // The locked label is scaled to 0.62 and ellipsized to the rect width minus 4, so the
            // appended Locked suffix is cut rather than overflowing.
            val label = ellipsizeScaled("${cosmetic.label} · Locked", r[2] - r[0] - 4, 0.62f)
            drawCenteredScaled(g, label, exactCx, r[1] + 5, 0xFF9AA3B2.toInt(), 0.62f)
        } else {
            val display = if (on) "✦ ${cosmetic.label}: On" else "${cosmetic.label}: Off"
            val col = if (on) argb(255, rainbow) else if (hov) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt()
            drawCenteredScaled(g, display, exactCx, r[1] + 4, col, 0.75f)
        }

        // Order matters: a preview-locked starter always gets the lock lines, even when the
        // cosmetic is also unavailable, so the research hint only shows for starters that aren't
        // locked.
        if (hov) pendingTooltip = when {
            locked -> listOf(class_2561.method_43470(cosmetic.label).method_54663(0xFFFFFF)) +
                previewLockLines(starter) +
                class_2561.method_43470("Its toggle unlocks when it's researched as ${cosmetic.pull}.").method_54663(0x9AA3B2)
            !owned -> listOf(
                class_2561.method_43470(cosmetic.label).method_54663(0xFFFFFF),
                class_2561.method_43470("Research ${cosmetic.pull} ${speciesDisplayName(starter.speciesId)}").method_54663(0xFF5C5C),
                class_2561.method_43470("in Steven's Lab to unlock this.").method_54663(0xFF5C5C),
            )
            else -> listOf(
                class_2561.method_43470("${cosmetic.label}: ${if (on) "On" else "Off"}").method_54663(0xFFFFFF),
                class_2561.method_43470(cosmetic.hint).method_54663(0x9AA3B2),
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(if (on) "Click to turn it off." else "Click to turn it on.").method_54663(0x41D247)),
            )
        }
    }

    /**
     * The perk ladder read from the perk page's restriction rows (tokens "perkN"), ordered low to high.
     */
    private fun perkLadder(): List<Pair<Int, String>> {
        val snapshot = snapshot ?: return emptyList()
        // Any page other than 4 yields no ladder.
        if (snapshot.page != 4) return emptyList()
        return snapshot.restrictions
            .mapNotNull { row ->
                val level = row.token.removePrefix("perk").toIntOrNull() ?: return@mapNotNull null
                level to row.description
            }
            .sortedBy { (level, _) -> level }
    }

    /**
     * Tooltip lines listing the perk ladder: perks already reached are ticked and the next one is
     * marked `»`.
     */
    private fun perkLadderTooltip(ladder: List<Pair<Int, String>>, perk: Int, locked: Boolean = false): List<class_2561> {
        // A locked ladder uses -1, so nothing is ticked and level 0 is marked next. For example,
        // with perk 2 unlocked, levels 0 to 2 are ticked, 3 gets the gold », and higher levels
        // stay grey.
        val highlighted = if (locked) -1 else perk
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("Perk Ladder").method_54663(0xFFFFFF))
        for ((level, text) in ladder) {
            val (mark, colour) = when {
                level <= highlighted -> "✔ " to 0x55D96A
                level == highlighted + 1 -> "» " to 0xFFC94A
                else -> "   " to 0x9AA3B2
            }
            lines.add(class_2561.method_43470("$mark" + "Perk $level — $text").method_54663(colour))
        }
        if (locked) {
            lines.add(
                class_2561.method_43470("Research it in Steven's Lab to unlock it at Perk 0.").method_54663(0xB58CFF)
            )
        }
        // This line is added whether or not the ladder is locked, and always comes last.
        lines.add(
            class_2561.method_43470("Duplicate research results in Steven's Lab raise it.").method_54663(0x9AA3B2)
        )
        return lines
    }

    // Rects (x0,y0,x1,y1) for the starter detail panel, recomputed each frame from the content top-left.
    // The cosmetic toggles sit in one column under the EV button.

    private fun detailCosmeticRect(index: Int): IntArray {
        val x0 = contentLeft()
        // Toggles stack 20 px apart, starting 4 px below the EV button's bottom edge, so index 2
        // starts 44 px under it. They move down whenever the EV button does.
        val y0 = detailEvRect()[3] + 4 + index * 20
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }

    private fun detailItemRect(): IntArray {
        val x0 = contentLeft()
        // The item button sits a fixed 90 px below the content top. Every detail button is 64 by
        // 16.
        val y0 = contentTop() + 64 + 26
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }

    /** Ogerpon's detail page shows the item button even without an item restriction row. */
    private fun detailItemButtonShown(starter: AdventureStarter? = selectedStarter()): Boolean =
        currentItemRow() != null || starter?.speciesId == "cobblemon:ogerpon"

    private fun detailEvRect(): IntArray {
        val x0 = contentLeft()
        // The EV button moves down one 20 px slot when the item button is shown, to top+110
        // instead of top+90.
        val y0 = contentTop() + 64 + 26 + (if (detailItemButtonShown()) 20 else 0)
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }

    /** Click dispatch for the starter detail panel: the choose button, the cosmetic toggles, then the
     *  moves, nature, ability, item and EV buttons, which open their own pages. */
    private fun clickStarterDetail(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false

        // The choose button is only tested when starterPickEditorIndex returns a value. A hit
        // consumes the click even if a preview lock or blocked actions stop the send.
        starterPickEditorIndex()?.let { offerIndex ->
            if (hit(chooseStarterRect(), mx, my)) {
                if (!previewLocked(starter) && !actionsBlocked()) {
                    playPick()
                    sendAction(11, offerIndex, starter.speciesId)
                }
                return true
            }
        }

        // Toggles are tested before the page buttons. A hit returns true even when the cosmetic is
        // unavailable and nothing is sent.
        for ((index, cosmetic) in STARTER_COSMETICS.withIndex()) {
            if (!hit(detailCosmeticRect(index), mx, my)) continue
            if (cosmeticAvailable(starter, cosmetic) && !actionsBlocked()) {
                playClick()
                val on = starter.aspects.contains(cosmetic.aspect)
                // Sends 0 when the aspect is already present and 1 otherwise, so each click asks
                // for the opposite of the state the snapshot shows.
                sendAction(17, if (on) 0 else 1, starter.speciesId, cosmetic.kind)
            }
            return true
        }
        if (hit(detailMovesRect(), mx, my)) { navigate(6, starter.speciesId); return true }
        if (hit(detailNatureRect(), mx, my)) { navigate(5, starter.speciesId); return true }
        // The ability button only takes clicks when an ability row exists.
        if (currentAbilityRow() != null && hit(detailChangeAbilityRect(), mx, my)) {
            navigate(23, starter.speciesId); return true
        }
        if (detailItemButtonShown(starter) && hit(detailItemRect(), mx, my)) {
            // With an item row the click opens page 25. The Ogerpon case without a row opens page
            // 15.
            val page = if (currentItemRow() != null) 25
            else 15
            navigate(page, starter.speciesId); return true
        }
        // detailEvRect uses its default selectedStarter, which is the same starter as here, so the
        // hit area matches what was drawn.
        if (hit(detailEvRect(), mx, my)) {
            navigate(16, starter.speciesId)
            return true
        }
        return false
    }

    // ---- Nature picker page ----

    // Nature grid: one cell per nature, each holding its mint icon with the name on a thin label strip.
    private fun natureCellRect(index: Int): IntArray {
        // Seven columns at a 48 px pitch and rows at a 42 px pitch. For example, index 9 is column
        // 2 and row 1, so its cell sits at left+96, top+56 and is 46 by 40.
        val x = contentLeft() + (index % 7) * 48
        val y = contentTop() + 14 + (index / 7) * 42
        return intArrayOf(x, y, x + 46, y + 40)
    }

    private fun renderNatures(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        val x0 = contentLeft()
        val locked = previewLocked(starter)
        val leadIn = if (locked) "Natures for" else "Pick a nature for"
        // %,d groups the thousands of naturePrice.
        drawScaled(
            g,
            "$leadIn ${speciesDisplayName(starter.speciesId)} — Price: %,d %s"
                .format(starter.naturePrice, snapshot?.currencyName ?: ""),
            x0, contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f,
        )
        if (locked) drawPreviewNotice(g, starter, contentBottom() - 8)

        // This uses the same Natures.all() order and natureCellRect as clickNatures, so the drawn
        // cells and the click targets line up.
        for ((index, nature) in Natures.all().withIndex()) {
            val r = natureCellRect(index)
            val path = nature.name.method_12832()
            // The comparison is case-insensitive, so the starter's nature string may differ in
            // case from the method_12832 value.
            val isCurrent = path.equals(starter.nature, ignoreCase = true)
            val hov = hit(r, mouseX, mouseY)
            val interactive = hov && !locked

            // Locked previews get a tooltip. Unlocked cells only brighten on hover.
            if (hov && locked) pendingTooltip =
                listOf(class_2561.method_43470(natureDisplayName(path)).method_54663(0xFFFFFF)) +
                (if (isCurrent) listOf(class_2561.method_43470("Current nature.").method_54663(0xFFC94A)) else emptyList()) +
                previewLockLines(starter)

            drawCell(g, r, if (isCurrent) 0xFFC94A else 0x58E8E0, interactive || isCurrent)

            // Mint icon, centred in the upper portion of the cell.
            val scale = 1.0
            // Subtracting 8 from the cell centre centres the 16 px icon drawn at scale 1.0.
            renderScaledGuiItemIcon(mintStack(path), (r[0] + r[2]) / 2.0 - 8.0, (r[1] + 4).toDouble(), scale, matrix = g.method_51448())

            // Current pick carries a gold check in the corner.
            if (isCurrent) drawScaled(g, "✔", r[2] - 8, r[1] + 3, argb(255, 0xFFC94A), 0.75f)

            // Name on the bottom strip.
            val name = ellipsizeScaled(natureDisplayName(path), 42, 0.62f)
            val nameCol = if (isCurrent) argb(255, 0xFFC94A) else if (interactive) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt()
            drawCenteredScaled(g, name, (r[0] + r[2]) / 2, r[3] - 10, nameCol, 0.62f)
        }
    }

    private fun clickNatures(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        for ((index, nature) in Natures.all().withIndex()) {
            if (hit(natureCellRect(index), mx, my)) {
                val path = nature.name.method_12832()
                val isCurrent = path.equals(starter.nature, ignoreCase = true)
                // Clicking the current nature, or clicking while blocked or locked, sends nothing
                // but still consumes the click.
                if (!isCurrent && !actionsBlocked() && !previewLocked(starter)) {
                    playPick()
                    sendAction(5, 0, starter.speciesId, path)
                }
                return true
            }
        }
        return false
    }

    // ---- Ability page ----

    // Ability plates: one full-width row per option, stacked.
    private fun abilityPlateRect(index: Int, count: Int): IntArray {
        val top = contentTop() + 14
        // 12 px are held back at the bottom while previewLocked() is true.
        val bottom = contentBottom() - if (previewLocked()) 12 else 0
        val gap = 6
        // maxOf keeps the division away from zero. Height is capped at 52. For example, 180 px of
        // space and 3 plates give (180-12)/3 = 56, which is capped to 52, so plates start at top,
        // top+58 and top+116.
        val rowHeight = ((bottom - top - gap * (count - 1)) / maxOf(count, 1)).coerceAtMost(52)
        val y = top + index * (rowHeight + gap)
        return intArrayOf(contentLeft(), y, contentRight(), y + rowHeight)
    }

    /** The ability's real display name ("Tough Claws") from its template, falling back to our own row
     *  name, then its key. */
    private fun abilityDisplayName(row: AdventureRunUpgrade): String {
        // The name is taken from the template's display name when it resolves as a lang key.
        // Otherwise it falls back to the row name, and to the key if that name is blank.
        val template = Abilities.get(row.key)
        return abilityLang(template?.displayName)
            ?: run { val name = row.name; name.ifBlank { row.key } }
    }

    private fun abilityDescription(row: AdventureRunUpgrade): String {
        val template = Abilities.get(row.key)
        // The description falls back to the row's own description when the template's key doesn't
        // resolve.
        return abilityLang(template?.description) ?: row.description
    }

    /** Resolves a lang key to its text, or null when it's not a known lang key. */
    private fun abilityLang(key: String?): String? =
        if (key != null && class_1074.method_4663(key)) class_2561.method_43471(key).string else null

    /*
     * Draws and handles an ability-choice page with a header of the highest open prices, one plate per
     * run-upgrade row, a hover tooltip and a confirmation popup, plus helpers for an item grid.
     * renderAbilities and clickAbilities both place rows through abilityPlateRect, so the areas drawn
     * and the areas clicked always match. A click on an unowned plate stores the row in
     * abilityConfirm. While that is set, drawAbilityConfirm shows the popup and clickAbilityConfirm
     * takes every click, sending action 22 on Confirm. snapshot is the shared state those draw and
     * click paths read.
     */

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

    /*
     * Draws and handles clicks for a starting-item picker: run upgrades from the latest menu-state
     * snapshot appear in a scrollable five-column grid, with a price, a lock state and a tooltip for
     * each cell. A free option is sent as action 23 as soon as it is clicked. A paid option is held in
     * itemConfirm instead, which drawItemConfirm shows as a popup and clickItemConfirm resolves.
     * Rendering and clicking share one cell layout, shifted by starterScroll. Tooltip lines are stored
     * in pendingTooltip rather than drawn on the spot.
     */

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
                renderScaledGuiItemIcon(stack, cx - 8, r[1] + 3, 1.0, matrix = g.method_51448())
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
                    if (row.nextPrice > 0L) itemConfirm = row else sendAction(23, str1 = starter.speciesId, str2 = row.key)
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
                sendAction(23, str1 = starter.speciesId, str2 = row.key)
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

    /*
     * Draws and handles clicks for choosing and learning moves for the selected starter. It has three
     * parts: a grid of elemental types, a scrollable table of the chosen type's moves, and a popup
     * asking which move slot to replace. Clicking a type cell sends an action. Clicking an unlearned
     * move stores it in moveReplaceTarget, and the popup then draws and takes clicks until a slot,
     * Cancel or the area outside it is clicked. The scroll offset, drag state and move list are fields
     * shared by the render, click and drag methods, and a drag update relies on startMoveScrollDrag
     * having set sbGrab first.
     */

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

    /*
     * Draws the adventure menu's leaderboard panel and turns clicks on it into board switches or
     * attempt views, reading everything from the state packet. renderLeaderboard lays out optional
     * board tabs, up to ten rows and a separate viewer row. clickLeaderboard reuses the same geometry
     * helpers, lbTabRect and lbRowHitRect, so click areas match what was painted. Restriction rows
     * carry side data: rows tokened "attempt:<index>" link rows to attempt ids, and the remaining rows
     * supply Duos partners in order. Rendering also sets pendingTooltip for a hovered clickable row.
     */
    /**
     * Adventure menu screen. All render data arrives in an [AdventureMenuStatePacket].
     */

    private fun renderLeaderboard(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val left = contentLeft(); val right = contentRight()
        val myId = field_22787?.field_1724?.method_5667()
        val board = s.bestDifficulty
        /**
         * bestDifficulty holds the selected board token; when blank, no tabs are drawn and rows
         * are 16 px tall starting right at contentTop.
         */
        val hasTabs = board.isNotBlank()
        val isDuos = hasTabs && isDuosBoard(board)
        val rowH = lbRowH(s)
        val rowsTop = lbRowsTop(s)
        if (hasTabs) drawLeaderboardTabs(g, board, mouseX, mouseY)
        if (s.leaderboard.isEmpty()) {
            val empty = when {
                !hasTabs -> "No runs completed yet — be the first!"
                isDuos -> "No Duos wins yet — be the first pair!"
                else -> "No wins yet — be the first!"
            }
            g.method_25300(field_22793, empty, (left + right) / 2, (rowsTop + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val rows = s.leaderboard.take(10)
        // Duos partners come from the non-attempt restriction rows, matched to leaderboard rows by index.
        val partnerRows = s.restrictions.filterNot { it.token.startsWith("attempt:") }
        /**
         * A partner exists only on a duos board whose i-th non-attempt restriction row holds a
         * parseable UUID, so the pairing relies on the server sending those rows in leaderboard
         * order.
         */
        val partners = rows.indices.map { i ->
            if (isDuos) partnerRows.getOrNull(i)?.let { lbPartner(it.token, it.name) } else null
        }
        val attemptIds = lbAttemptIds(s)
        rows.forEachIndexed { i, e ->
            val rowName = if (partners[i] != null) e.name.substringBefore(" & ") else e.name
            // The viewer counts as present whether they are the row's main entry or its partner.
            val isMine = myId != null && (e.uuid == myId || partners[i]?.first == myId)
            val y = rowsTop + i * rowH
            // Only rows with an attempt id get the hover fill and tooltip, tested against the same
            // rect that clickLeaderboard uses.
            if (i in attemptIds && hit(lbRowHitRect(s, i), mouseX, mouseY)) {
                fillRounded(g, left, y - 1, right, y + rowH - 2, argb(28, 0xFFFFFF))
                pendingTooltip = listOf(clickHint("Click to view this run."))
            }
            drawLeaderboardRow(g, left, right, y, rowH, i + 1, e.uuid, rowName, e.score, isMine, partners[i])
        }
        // The viewer's own row, only when not already listed above.
        val inTop = myId != null && rows.indices.any { i -> rows[i].uuid == myId || partners[i]?.first == myId }
        /**
         * The extra row needs a positive rank and score; a positive score with rank 0 draws
         * neither this row nor the unranked message.
         */
        if (!inTop && s.myRank > 0 && s.myScore > 0 && myId != null) {
            // With 10 rows of 15 px, the divider sits 153 px below rowsTop and the row itself is
            // drawn 5 px lower.
            val y = rowsTop + rows.size * rowH + 3
            g.method_25294(left + 20, y, right - 20, y + 1, argb(64, 0xFFFFFF))
            // In Duos, the viewer's partner comes from selectedStarter and bestStarterName, and
            // when one is found the row is simply labelled "You".
            val starterPartner = if (isDuos) lbPartner(s.selectedStarter, s.bestStarterName) else null
            drawLeaderboardRow(
                g, left, right, y + 5, rowH, s.myRank, myId,
                if (starterPartner != null) "You" else field_22787?.field_1724?.method_7334()?.name ?: "You",
                s.myScore, highlight = true, starterPartner,
            )
        } else if (s.myScore == 0) {
            val msg = if (hasTabs) "Unranked — win a run!" else "Unranked — complete a run!"
            g.method_25300(field_22793, msg, (left + right) / 2, contentBottom() - 10, 0xFF9AA3B2.toInt())
        }
    }

    private fun drawLeaderboardRow(
        g: class_332, left: Int, right: Int, y: Int, rowH: Int,
        rank: Int, uuid: UUID, name: String, score: Int, highlight: Boolean,
        partner: Pair<UUID, String>? = null,
    ) {
        if (highlight) fillRounded(g, left, y - 1, right, y + rowH - 2, argb(40, 0xFFC94A))
        // Ranks 1 to 3 get their own colours; every other rank shares the grey one.
        val rankColor = when (rank) {
            1 -> 0xFFC94A; 2 -> 0xD7DCE5; 3 -> 0xD98A45; else -> 0x9AA3B2
        }
        val rankLabel = "#$rank"
        // Subtracting the label width right-aligns every rank at x = left + 24, so "#1" and "#10"
        // line up.
        g.method_51433(field_22793, rankLabel, left + 24 - field_22793.method_1727(rankLabel), y + 2, argb(255, rankColor), true)
        class_7532.method_52722(g, skinFor(uuid), left + 30, y, 12)
        // "%,d" groups digits using the default locale, e.g. 12345 becomes "12,345" in an English
        // locale.
        val scoreText = String.format("%,d", score)
        val scoreW = field_22793.method_1727(scoreText)
        val nameColor = if (highlight) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt()
        if (partner == null) {
            // A solo name starts at left + 47 and gets the row width minus a fixed 130 px reserve.
            g.method_51433(field_22793, ellipsize(name, right - left - 130), left + 47, y + 2, nameColor, false)
        } else {
            // Duos: second head, and both names sharing the row.
            class_7532.method_52722(g, skinFor(partner.first), left + 44, y, 12)
            val nameX = left + 61
            // The names stop 6 px before the score, which ends 4 px from the right edge; for a row
            // width of 300 and scoreW 30, maxW = 300 - 4 - 30 - 6 - 61 = 199.
            val maxW = right - 4 - scoreW - 6 - nameX
            g.method_51433(field_22793, pairName(name, partner.second, maxW), nameX, y + 2, nameColor, false)
        }
        g.method_51433(field_22793, scoreText, right - 4 - scoreW, y + 2, argb(255, 0xFFC94A), true)
    }

    /** Joins both names; when too wide, a short name keeps its width and the other gets the rest. */
    private fun pairName(first: String, second: String, maxWidth: Int): String {
        val joined = "$first & $second"
        if (field_22793.method_1727(joined) <= maxWidth) return joined
        // Example: with maxWidth 100 and a separator measuring 12, room is 88 and half is 44; a
        // first name 30 wide keeps its 30 and the second gets 58, while two long names get 44
        // each.
        val room = maxWidth - field_22793.method_1727(" & ")
        val half = room / 2
        val firstW = field_22793.method_1727(first)
        val secondW = field_22793.method_1727(second)
        val (firstMax, secondMax) = when {
            firstW <= half -> firstW to room - firstW
            secondW <= half -> room - secondW to secondW
            else -> half to room - half
        }
        return ellipsize(first, firstMax) + " & " + ellipsize(second, secondMax)
    }

    private fun lbPartner(uuid: String, name: String): Pair<UUID, String>? {
        if (uuid.isBlank()) return null
        // A malformed UUID string gives null instead of throwing, so that row is drawn without a
        // partner.
        val id = runCatching { UUID.fromString(uuid) }.getOrNull() ?: return null
        return id to name
    }

    private fun lbRowH(s: AdventureMenuStatePacket) = if (s.bestDifficulty.isNotBlank()) 15 else 16

    /**
     * Tabs are 14 px tall at contentTop, so starting rows 17 px down leaves a 3 px gap.
     */
    private fun lbRowsTop(s: AdventureMenuStatePacket) = contentTop() + if (s.bestDifficulty.isNotBlank()) 17 else 0

    /** Full-width hit rect of leaderboard row [index], for hover and click. */
    private fun lbRowHitRect(s: AdventureMenuStatePacket, index: Int): IntArray {
        val top = lbRowsTop(s) + index * lbRowH(s)
        // The rect runs from 1 px above the row top to rowH - 1 below it, lining up with the hover
        // fill.
        return intArrayOf(contentLeft(), top - 1, contentRight(), top + lbRowH(s) - 1)
    }

    /** Leaderboard row index to attempt id, from restriction rows tokened "attempt:<index>". */
    private fun lbAttemptIds(s: AdventureMenuStatePacket): Map<Int, Int> {
        val ids = HashMap<Int, Int>()
        for (row in s.restrictions) {
            if (!row.token.startsWith("attempt:")) continue
            // substring(8) drops the "attempt:" prefix; a non-numeric index, an id of zero and a
            // negative index are all skipped, and a later duplicate index overwrites an earlier
            // one.
            val index = row.token.substring(8).trim().toIntOrNull() ?: continue
            val id = row.name.trim().toIntOrNull()?.takeIf { it != 0 } ?: continue
            if (index >= 0) ids[index] = id
        }
        return ids
    }

    private fun isDuosBoard(board: String) = board.startsWith("duos_")

    private fun lbTabRect(index: Int): IntArray {
        // Example: content spanning 0 to 400 puts the strip at 40, so tab i starts at 40 + 80 * i.
        val left = (contentLeft() + contentRight()) / 2 - LB_BOARDS.size * TAB_W / 2 + index * TAB_W
        return intArrayOf(left, contentTop(), left + TAB_W, contentTop() + 14)
    }

    private fun drawLeaderboardTabs(g: class_332, board: String, mouseX: Int, mouseY: Int) {
        LB_BOARDS.forEachIndexed { i, t ->
            val r = lbTabRect(i)
            drawActionButton(g, r, t.label, hit(r, mouseX, mouseY), outlined = t.token == board)
        }
    }

    /** A click on a leaderboard row with an attempt opens that attempt;
     *  clicking another tab switches boards. */
    private fun clickLeaderboard(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        if (s.bestDifficulty.isNotBlank()) {
            LB_BOARDS.forEachIndexed { i, t ->
                if (hit(lbTabRect(i), mx, my)) {
                    // A click on the tab that is already selected is still consumed, but it does
                    // not navigate.
                    if (t.token != s.bestDifficulty) navigate(8, t.token)
                    return true
                }
            }
        }
        val attemptIds = lbAttemptIds(s)
        // Only the first ten entries are tested, matching the rows that render draws.
        s.leaderboard.take(10).forEachIndexed { i, _ ->
            attemptIds[i]?.let { id ->
                if (hit(lbRowHitRect(s, i), mx, my)) { openAttempt(id); return true }
            }
        }
        return false
    }

    /**
     * The skin comes from the first source that returns a value, ending with the uuid-based call
     * to class_1068.
     */
    private fun skinFor(uuid: UUID): class_8685 =
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()
            ?: DeltaSkins.resolve(uuid)
            ?: class_1068.method_4648(uuid)

    /*
     * Draws and handles clicks for two pages of the adventure menu: a Stats page with lifetime
     * numbers, per-difficulty wins and a row of page buttons, and a scrollable Starter List grid.
     * Every render and click rebuilds its layout from the current AdventureMenuStatePacket, so drawing
     * and hit-testing see the same rectangles. Per-screen state is kept in a few fields: the starter
     * scroll offset, hover progress for the stats buttons and a tooltip that hovered elements assign
     * during rendering.
     */

    /** One Stats-page button; a non-null claimHint marks something to claim behind it. */
    private class StatsButton(val label: String, val page: Int, val claimHint: String? = null)

    /**
     * The tiers array is always sized to AdventureTheme.TIER_NAMES, so renderStats can index it
     * for every tier.
     */
    private class StatsWins(val tiers: IntArray)

    /**
     * Stats page: lifetime numbers on the left and per-difficulty win counts on the right, with
     * the page buttons running beneath both panels.
     */
    private fun renderStats(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int, dt: Float) {
        // Left column: labeled rows.
        val highest = AdventureTheme.difficultyLabel(s.statsHighestTier, "None yet")
        val rows = listOf(
            Triple("Runs Attempted", String.format("%,d", s.statsRunsAttempted), 0xFFE8ECF2.toInt()),
            Triple("Runs Completed", String.format("%,d", s.statsRunsCompleted), argb(255, 0x55D96A)),
            Triple("Highest Difficulty Cleared", highest.name, argb(255, highest.color)),
            Triple("Highscore", String.format("%,d", s.statsHighscore), argb(255, 0xFFC94A)),
            Triple(
                "Most Used Starter",
                s.statsMostUsedStarter.ifBlank { "None yet" }
                    .let { if (s.statsMostUsedStarter.isNotBlank()) "${it} \u00D7${s.statsMostUsedStarterCount}" else it },
                argb(255, 0x58E8E0),
            ),
        )
        // The button row is laid out first so both panels end just above it.
        val buttons = statsButtons(s)
        /**
         * The panels stop 6px above the top of the first button, and that top is the same for
         * every button.
         */
        val panelBottom = statsButtonRect(0, buttons.size)[1] - 6

        val divider = contentLeft() + 192
        val leftPanel = intArrayOf(contentLeft(), contentTop(), divider, panelBottom)
        drawPlate(g, leftPanel)
        rows.forEachIndexed { i, (label, value, color) ->
            val rowTop = contentTop() + 7 + i * 30
            val rowRect = intArrayOf(contentLeft() + 6, rowTop, divider - 6, rowTop + 24)
            drawPlate(g, rowRect)
            drawScaled(g, label, rowRect[0] + 8, rowTop + 9, 0xFF9AA3B2.toInt(), 0.75f)
            // The value shrinks to fit the row's room right of the label.
            drawStatsValue(g, value, rowRect[2] - 8, rowTop, rowRect[2] - rowRect[0] - 20 -
                sw(label, 0.75f), color)
        }

        // Right column: per-difficulty win counts in each tier's color, at a fixed stride.
        val rightPanel = intArrayOf(divider + 8, contentTop(), contentRight(), panelBottom)
        drawPlate(g, rightPanel)
        drawCenteredScaled(g, "Wins by Difficulty", (rightPanel[0] + rightPanel[2]) / 2,
            rightPanel[1] + 8, 0xFFE8ECF2.toInt(), 0.85f)
        val wins = statsWinsByTier(s)
        for (i in AdventureTheme.TIER_NAMES.indices) {
            // Rows are 14px tall on a 17px stride, starting 20px below the panel top to leave
            // space for the title.
            val rowTop = rightPanel[1] + 20 + i * 17
            val color = AdventureTheme.tierColor(i)
            val rowRect = intArrayOf(rightPanel[0] + 6, rowTop, rightPanel[2] - 6,
                rowTop + 14)
            drawPlate(g, rowRect, color)
            drawScaled(g, AdventureTheme.tierName(i), rightPanel[0] + 12, rowTop + 4,
                argb(255, color), 0.75f)
            drawStatsWinCount(g, wins.tiers[i], rightPanel[2] - 12, rowTop + 3 + 1)
        }

        // The button row; a claimable button glows and says where to claim on hover.
        buttons.forEachIndexed { i, b ->
            val box = statsButtonRect(i, buttons.size)
            val hovered = hit(box, mouseX, mouseY)
            // statsHover is indexed by the button's position in the row, so its 64 slots easily
            // cover the three buttons built here.
            advanceHover(statsHover, i, hovered, dt)
            drawActionButton(g, box, b.label, hovered)
            if (b.claimHint != null) {
                drawClaimHighlight(g, box, statsHover[i], false)
                if (hovered) pendingTooltip = listOf(
                    class_2561.method_43470(b.claimHint).method_54663(0xFFC94A)
                )
            }
        }
    }

    /** This page's button row: Starter List, the Pokémon List when capable, then History or
     *  Best Attempt; shared with the click hit-test. */
    private fun statsButtons(s: AdventureMenuStatePacket): List<StatsButton> = buildList {
        // The second argument is the page passed to navigate when this button is clicked.
        add(StatsButton("Starter List", 13,
            if (starterListClaimable(s, 9)) "Tickets to claim in the Starter List!" else null))
        if (pokemonListCapable(s)) add(StatsButton("Pok\u00E9mon List", 31,
            if (pokemonListClaimable(s, 9)) "Rogue Points to claim in the Pokemon List!" else null))
        if (historyCapable(s)) add(StatsButton("History", 27))
        else add(StatsButton("Best Attempt", 14))
    }

    /**
     * Splits the content width into count equal buttons with 6px gaps. For a width of 360 and
     * three buttons, available is 348, so button 0 covers left..left+116 and button 1 covers
     * left+122..left+238.
     */
    private fun statsButtonRect(index: Int, count: Int): IntArray {
        val available = contentRight() - contentLeft() - (count - 1) * 6
        val x = contentLeft() + index * 6
        val bottom = contentBottom()
        return intArrayOf(x + available * index / count, bottom - 24, x + available * (index + 1) / count, bottom)
    }

    /** Client-side capability gate for the History page. */
    private fun historyCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:history" }

    /** Client-side capability gate for the Pokémon List page. */
    private fun pokemonListCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:pokemonlist" }

    /** Stats-page buttons; returns whether it consumed the click. Mirrors [statsButtons]' order. */
    private fun clickStats(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Rebuilt from the same packet as renderStats, so each index maps to the same rectangle
        // that was drawn. The first hit navigates and consumes the click.
        val buttons = statsButtons(s)
        buttons.forEachIndexed { i, b ->
            if (hit(statsButtonRect(i, buttons.size), mx, my)) {
                navigate(b.page)
                return true
            }
        }
        return false
    }

    /**
     * A right-aligned row value that shrinks to fit a width budget, vertically centered in its
     * 24px row, so long values never overlap the label.
     */
    private fun drawStatsValue(g: class_332, value: String, right: Int, rowTop: Int, room: Int,
                               color: Int) {
        // Values that fit are drawn at full scale, 8px below the row top.
        val width = field_22793.method_1727(value)
        if (width <= room) {
            g.method_51433(field_22793, value, right - width, rowTop + 8, color, true)
            return
        }
        // The scale is clamped between 0.6 and 1. A 100px value in 70px of room scales to 0.7,
        // which gives exactly 70px and fits. A 200px value would need 0.35, which is clamped to
        // 0.6 and still gives 120px, so the text is ellipsized.
        val scale = (room.toFloat() / width.coerceAtLeast(1)).coerceIn(0.6f, 1f)
        // If even the minimum scale doesn't fit, the value is ellipsized to `room`.
        val text = if (width * scale <= room + 0.01f) value else ellipsizeScaled(value, room, scale)
        val scaledWidth = sw(text, scale)
        // Centers text of scaled height 8*scale in the 24px row. At scale 0.6 this gives
        // round(9.6) = 10px below the row top.
        val textY = rowTop + ((24 - 8 * scale) / 2).roundToInt()
        drawScaled(g, text, right - scaledWidth, textY, color, scale)
    }

    /** Right-aligned win count for one difficulty row, dim when zero. */
    private fun drawStatsWinCount(g: class_332, wins: Int, right: Int, y: Int) {
        val text = String.format("%,d", wins)
        // Counts above zero use -1 as their color; zero uses the dim label color.
        val color = if (wins > 0) -1 else 0xFF9AA3B2.toInt()
        drawScaled(g, text, right - sw(text, 0.85f), y, color, 0.85f)
    }

    /**
     * Per-difficulty win counts by tier index; a list with 4 or fewer entries reads as zero wins
     * everywhere.
     */
    private fun statsWinsByTier(s: AdventureMenuStatePacket): StatsWins {
        val wins = s.statsWins
        val tierCount = AdventureTheme.TIER_NAMES.size
        // A short list is never partly used: with four or fewer entries every tier reads zero.
        // With a longer list, tiers beyond its end also read zero.
        if (wins.size <= 4) return StatsWins(IntArray(tierCount))
        return StatsWins(IntArray(tierCount) { wins.getOrNull(it)?.toInt() ?: 0 })
    }

    private fun starterListCapable(s: AdventureMenuStatePacket): Boolean =
        s.restrictions.any { it.token == "cap:starterlist" }

    /**
     * Pairs each cell with the same-index rectangle in grid.cellRects, so clickStarterList relies
     * on the two lists lining up one to one.
     */
    private class StarterList(
        val cells: List<StarterListCell>,
        val grid: StarterGrid,
        val capable: Boolean,
    )

    /**
     * This save's starter list in the wire's order, or sorted by tier when every entry carries
     * one, with its grid layout.
     */
    private fun starterList(s: AdventureMenuStatePacket): StarterList {
        val capable = starterListCapable(s)
        /**
         * Without the cap:starterlist restriction the lookup map is empty, every tier is null and
         * the list stays in wire order. When several restrictions share a token, associateBy keeps
         * the last one.
         */
        val borderIndex = if (capable) s.restrictions.associateBy { it.token } else emptyMap()
        /**
         * A record is matched to the restriction whose token equals its species id. That
         * restriction's name, trimmed, must parse as an integer to give a tier, and its
         * description is parsed into borders.
         */
        val cells = s.starterWins.map { record ->
            val restriction = borderIndex[record.speciesId]
            StarterListCell(
                record,
                restriction?.name?.trim()?.toIntOrNull(),
                restriction?.let { AdventureListBorders.parse(it.description) },
            )
        }
        // Grouping only when EVERY entry carries a tier (an untiered entry has no group).
        val grouped = cells.isNotEmpty() && cells.all { it.tier != null }
        /**
         * sortedBy is stable, so entries in the same tier keep their wire order.
         */
        val ordered = if (grouped) cells.sortedBy { it.tier } else cells
        /**
         * The 0 for an untiered entry only occurs when grouped is false, and that flag is passed
         * alongside.
         */
        val source = ordered.map { it.tier ?: 0 }
        val grid = buildStarterGrid(source, grouped)
        return StarterList(ordered, grid, capable)
    }

    /**
     * Computes the same maximum as renderStarterList. For example, a grid 400px tall in a 250px
     * viewport gives 150, and a grid shorter than the viewport gives 0.
     */
    private fun starterListMaxScroll(s: AdventureMenuStatePacket): Int =
        (starterList(s).grid.totalHeight - (contentBottom() - gridTop())).coerceAtLeast(0)

    private fun renderStarterList(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val list = starterList(s)
        val now = now()
        val top = gridTop()
        val bottom = contentBottom()
        val maxScroll = (list.grid.totalHeight - (bottom - top)).coerceAtLeast(0)
        // The clamp runs before the empty check, so an empty list also resets the scroll to 0.
        starterScroll = starterScroll.coerceIn(0, maxScroll)
        if (list.cells.isEmpty()) {
            val midY = (top + bottom) / 2 - 4
            g.method_25300(field_22793, "No starters available.", originX() + 180, midY, 0xFF9AA3B2.toInt())
            return
        }
        val scrollOffset = top - starterScroll
        // Paired with the method_44380 call after the cell loop; all scrolled headers and cells
        // are drawn between the two calls.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        for ((tier, y) in list.grid.headers) {
            val headerY = y + scrollOffset
            // Headers are treated as 14px tall when deciding whether any part is inside the
            // viewport.
            if (headerY + 14 < top || headerY > bottom) continue // off-viewport
            drawTierHeader(g, tier, headerY)
        }
        for ((i, cell) in list.cells.withIndex()) {
            val r = offsetGridRect(list.grid.cellRects[i])
            if (r[3] < top || r[1] > bottom) continue // off-viewport
            // Partly hidden cells can extend past the viewport, so hovering also requires the
            // pointer to be inside the grid's vertical range.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            drawStarterListCell(g, cell, r, hovered, voucherWiggle(now, i), now, i)
            if (hovered) pendingTooltip = starterListTooltip(cell)
        }
        g.method_44380()
        // Drawn after method_44380 so the scrollbar sits outside the grid's drawing bounds.
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxScroll)
    }

    /**
     * The Adventure Mode game screen.
     */

    // Per-state tooltip wording — claimed green, unclaimed yellow.
    private enum class BorderStateLabel(val label: String, val rgb: Int) {
        UNCLAIMED("Unclaimed", 0xFFC94A), CLAIMED("Claimed", 0x55D96A),
    }

    /**
     * A joined entry is drawn straight after the previous one, without the 3 px gap that
     * drawStarterListHelpTip adds before every other entry after the first.
     */
    private class HelpEntry(val text: class_2561, val joined: Boolean = false)

    /**
     * Uses the per-border amount from the restrictions, or the caller's fallback when that lookup
     * gives null.
     */
    private fun listBorderAmount(s: AdventureMenuStatePacket, fallback: Long): Long =
        AdventureListBorders.perBorderAmount(s.restrictions) ?: fallback

    /**
     * The rectangle r is left, top, right, bottom; a negative best means no win, so the cell keeps
     * the plain light-blue plate and gets no rings or tint.
     */
    private fun drawStarterListCell(
        g: class_332, cell: StarterListCell, r: IntArray, hovered: Boolean,
        voucherAngle: Float, time: Long, index: Int,
    ) {
        val record = cell.record
        val best = cell.best
        val border = if (best >= 0) AdventureListBorders.color(best) else 0
        val legendary = best == 6

        // Legendary (best 6) always uses the purple hue instead of its border colour; the last
        // argument gives full hover emphasis or none.
        drawPlate(g, r, if (legendary) 0xA070FF else if (best >= 0) border else 0x9DDCFA, if (hovered) 1f else 0f)
        if (best >= 0) {
            val interiorTop = if (legendary) 0xA070FF else border
            // Vertical tint inset 2 px, running from fully transparent at the top to alpha 64
            // (legendary) or 46 at the bottom.
            g.method_25296(r[0] + 2, r[1] + 2, r[2] - 2, r[3] - 2, argb(0, interiorTop), argb(if (legendary) 64 else 46, interiorTop))
            drawRoundedRing(g, r[0], r[1], r[2], r[3], argb(255, border))
            // The inner ring's alpha follows hover first (208), then legendary (156), else 120;
            // legendary also swaps to a pale lilac so the two rings stay apart.
            drawRoundedRing(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(if (hovered) 208 else if (legendary) 156 else 120, if (legendary) 0xD6CBE6 else border))
        }

        // Left-anchored portrait or silhouette.
        val mon = 46
        val ioX = r[0] + 9
        val ioY = r[1] + 1
        // Three cases: revealed shows the portrait; unrevealed sprite species get the unknown
        // glyph; any other unrevealed species gets a dark backing and the portrait drawn with the
        // extra 0f argument.
        if (cell.revealed) {
            drawMonPortrait(g, record.speciesId, record.aspects, ioX, ioY, mon)
        } else if (rendersAsSprite(record.speciesId, record.aspects)) {
            drawUnknownGlyph(g, intArrayOf(ioX, ioY, ioX + mon, ioY + mon))
        } else {
            // Backing behind the unrevealed portrait.
            fillRounded(g, r[0] + 3, ioY + 2, r[2] - 3, ioY + 45, argb(255, 0x476C8B))
            drawMonPortrait(g, record.speciesId, record.aspects, ioX, ioY, mon, 0f)
        }
        val label = if (cell.revealed) speciesDisplayName(record.speciesId) else "???"
        drawRosterName(g, r, label, hovered)

        // Drawn after the name so the raised shimmer sits over the finished cell.
        if (legendary) drawNetheriteShimmer(g, r, time, index)

        // Unclaimed voucher badge, with a count when more than one is waiting.
        cell.voucher?.let { id ->
            drawStarterVoucher(g, id, r, voucherAngle)
            // A single waiting voucher shows only the badge; the count appears from 2 up.
            if (cell.unclaimedCount > 1) drawVoucherCount(g, r, cell.unclaimedCount)
        }
    }

    private fun drawNetheriteShimmer(g: class_332, r: IntArray, time: Long, index: Int) {
        val p = g.method_51448()
        // The push must pair with the pop at the end, or the z offset would leak into everything
        // drawn later.
        p.method_22903()
        p.method_46416(0f, 0f, 150f)
        if (PullRevealFx.reducedEffects()) {
            drawRoundedRing(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(200, 0xA070FF))
        } else {
            val bounds = intArrayOf(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1)
            // Each cell's shimmer is phase-offset by its index.
            val phase = Math.floorMod(time + index * 330L, 2600L)
            PullRevealFx.drawBorderShimmer(g, bounds, phase, 2600L, false) { t ->
                lerpRgb(0xB26DFF, 0xD9BDFF, t)
            }
        }
        p.method_22909()
    }

    /**
     * Interpolates each 8-bit channel on its own and drops any alpha bits; e.g. 0xB26DFF to
     * 0xD9BDFF at t = 0.5 gives red 178 + 39 × 0.5 = 197 (truncated), green 149 and blue 255.
     */
    private fun lerpRgb(from: Int, to: Int, t: Float): Int {
        // Clamping keeps an out-of-range t from overshooting either endpoint colour.
        val k = t.coerceIn(0f, 1f)
        fun ch(shift: Int): Int {
            val a = from shr shift and 0xFF
            val b = to shr shift and 0xFF
            return (a + (b - a) * k).toInt()
        }
        return ch(16) shl 16 or (ch(8) shl 8) or ch(0)
    }

    // Stack count drawn in front of the voucher, near the cell's top right.
    private fun drawVoucherCount(g: class_332, r: IntArray, count: Int) {
        val s = "×$count"
        val p = g.method_51448()
        p.method_22903()
        // z 201 puts the count just in front of the voucher icon at z 200.
        p.method_46416(0f, 0f, 201f)
        // Right-aligned 4 px inside the cell's right edge, using the width at the 0.62 scale.
        drawScaled(g, s, r[2] - 4 - sw(s, 0.62f), r[1] + 22, 0xFFFFFFFF.toInt(), 0.62f)
        p.method_22909()
    }

    // Voucher icon at the cell's top right, tilted by the wiggle angle.
    private fun drawStarterVoucher(g: class_332, texture: class_2960, r: IntArray, angle: Float) {
        val p = g.method_51448()
        p.method_22903()
        // The pivot is 14 px left of the right edge and 12 px below the top; the icon is drawn at
        // -16,-16 with size 32, so it is centred on the pivot and tilts about its own middle.
        p.method_46416((r[2] - 14).toFloat(), (r[1] + 12).toFloat(), 200f)
        if (angle != 0f) p.method_22907(class_7833.field_40718.rotationDegrees(angle))
        drawIconTexture(g, texture, -16, -16, 32)
        p.method_22909()
    }

    // Voucher wiggle angle, phase-staggered per cell index.
    private fun voucherWiggle(time: Long, index: Int): Float =
        dampedShake(time + index * 270L, 1800L, 500L, 7f)

    // A scroll drag takes priority; clicking a claimable cell claims it.
    private fun clickStarterList(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // A drag that starts on the scrollbar wins before any cell is hit-tested.
        if (startGridScrollDrag(s, mx, my)) return true
        // Clicks outside the grid's visible band are ignored, so cells scrolled out of view can't
        // be clicked.
        if (my !in gridTop() until contentBottom()) return false
        val list = starterList(s)
        list.cells.forEachIndexed { i, cell ->
            if (!hit(offsetGridRect(list.grid.cellRects[i]), mx, my)) return@forEachIndexed
            // The first cell that is hit settles the outcome: a cell that isn't claimable leaves
            // the click unconsumed.
            if (!cell.claimable) return false
            // A claimable cell always consumes the click, but action 27 with the species is sent
            // only while actions aren't blocked.
            if (!actionsBlocked()) {
                playClick()
                sendAction(27, str1 = cell.record.speciesId)
            }
            return true
        }
        return false
    }

    // Starter tooltip: name, attempt and win counts, border rows, then the claim hint.
    private fun starterListTooltip(cell: StarterListCell): List<class_2561> {
        val muted = 0x9AA3B2
        val record = cell.record
        val title = class_2561.method_43470(if (cell.revealed) speciesDisplayName(record.speciesId) else "???")
            .method_54663(0xFFFFFF)
        val attempts = class_2561.method_43470("Attempts: ").method_54663(muted)
            .method_10852(class_2561.method_43470(String.format("%,d", record.attempts)).method_54663(0xFFFFFF))
        val wins = class_2561.method_43470("Wins: ").method_54663(muted).method_10852(
            class_2561.method_43470(String.format("%,d", record.wins)).method_54663(if (record.wins > 0) 0x55D96A else 0xFF5C5C)
        )
        val lines = mutableListOf<class_2561>(title, attempts, wins)
        lines += borderLines(cell)
        if (cell.claimable) lines += class_2561.method_43470("\u0E20 ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Click to claim!").method_54663(0x41D247))
        return lines
    }

    // Unlock rows: Best win leads (color-coded), then one row per border — "Claimed"/"Unclaimed" once that border's earned, "Win on <Tier>" while locked — each row's name in its border's color.
    private fun borderLines(cell: StarterListCell): List<class_2561> {
        // No border data means no section at all, including no best-win row.
        if (cell.borders == null) return emptyList()  // no border data: omit the section
        val muted = 0x9AA3B2
        val lines = mutableListOf<class_2561>()
        if (cell.best >= 0) lines += class_2561.method_43470("Best win: ").method_54663(muted).method_10852(
            class_2561.method_43470(AdventureTheme.tierName(cell.best)).method_54663(AdventureTheme.tierColor(cell.best)))
        // Every border up to one past the best win, capped at the last border.
        val last = minOf(cell.best + 1, 6)
        (0..last).forEach { i ->
            val state = cell.states[i]
            // The when covers all three states, so each row always gets a status.
            val stateText = when (state) {
                AdventureListBorders.State.CLAIMED -> class_2561.method_43470(BorderStateLabel.CLAIMED.label).method_54663(BorderStateLabel.CLAIMED.rgb)
                AdventureListBorders.State.UNCLAIMED -> class_2561.method_43470(BorderStateLabel.UNCLAIMED.label).method_54663(BorderStateLabel.UNCLAIMED.rgb)
                AdventureListBorders.State.UNEARNED -> class_2561.method_43470("Win on " + AdventureTheme.tierName(i)).method_54663(muted)
            }
            lines += class_2561.method_43470(AdventureListBorders.name(i) + " border")
                .method_54663(AdventureListBorders.textColor(i))
                .method_10852(class_2561.method_43470(": ").method_54663(muted)).method_10852(stateText)
        }
        return lines
    }

    private fun starterListHelpRect(s: AdventureMenuStatePacket): IntArray {
        // The 9×9 box sits 4 px right of the subtitle slot, so its position follows the subtitle's
        // width.
        val x = subtitleX() + subtitleSlotWidth(pageSubtitle(s)) + 4
        val y = originY() + 5
        return intArrayOf(x, y, x + 9, y + 9)
    }

    private fun drawStarterListHelpBox(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val r = starterListHelpRect(s)
        val hovered = hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hovered)
        // Centres "?" in the 9 px box; e.g. a glyph width of 6 gives (9 − 5) / 2 = 2 px in.
        g.method_51433(field_22793, "?", r[0] + (9 - (field_22793.method_1727("?") - 1)) / 2, r[1] + 1, argb(255, 0xFFC94A), true)
        if (hovered) starterListHelpAt = r
    }

    // Starter List help: the silhouette and border keys, then one key per border.
    private fun starterListHelpLines(): List<HelpEntry> =
        buildList {
            // The two general keys come first; both are unjoined, so each gets a gap before it.
            add(HelpEntry(helpEntry("Silhouette", "never tried. Attempt a run with it to reveal it.", 0xFFFFFF)))
            add(HelpEntry(helpEntry("Borders", "a win with it earns its difficulty's border and every one below it.", 0xFFFFFF)))
            addAll(borderHelpLines())
        }

    // One key per border; every key after the first is joined, with no gap before it.
    private fun borderHelpLines(): List<HelpEntry> =
        (0..6).map { i ->
            HelpEntry(
                helpEntry(AdventureListBorders.name(i), "win on ${AdventureTheme.tierName(i)}.", AdventureListBorders.textColor(i)),
                joined = i > 0,
            )
        }

    // Key hue and label, muted description.
    private fun helpEntry(label: String, text: String, rgb: Int): class_2561 =
        class_2561.method_43470("$label:").method_54663(rgb).method_10852(class_2561.method_43470(" $text").method_54663(0x9AA3B2))

    // Help tip for the Starter List or Pokémon List page, kept inside the panel.
    private fun drawStarterListHelpTip(g: class_332, anchor: IntArray) {
        val pokemonList = snapshot?.page == 31
        val title = if (pokemonList) "Pokémon List" else "Starter List"
        val help = if (pokemonList) pokemonListHelpLines() else starterListHelpLines()
        // Wrap the key lines to one width — the widest joined line, or a fixed base when none join — so the wraps line up into a column while the tip still hugs its content.
        val wrapW = help.filter(HelpEntry::joined).maxOfOrNull { field_22793.method_27525(it.text) }?.coerceIn(176, contentRight() - contentLeft() - 12) ?: 176
        // Wrap each entry once; the draw pass reuses it.
        val wrapped = help.map { field_22793.method_1728(it.text, wrapW) }
        val pad = 6
        val lineH = field_22793.field_2000 + 2
        // 6 px padding on each side of the widest of the title and the wrapped lines.
        val w = maxOf(field_22793.method_1727(title), wrapped.flatten().maxOfOrNull { field_22793.method_30880(it) } ?: 0) + 12
        // Must match the draw pass below; e.g. for the starter help with every entry on one line
        // and a line height of 11, the height is 6 + 11 + 9 × 11 + 2 × 3 + 3 = 125.
        val h = pad + lineH + wrapped.sumOf { it.size } * lineH +
            help.drop(1).count { !it.joined } * 3 + 3
        // Below the "?", clamped to stay inside the panel.
        val x0 = minOf(anchor[0] - 4, originX() + 360 - 4 - w).coerceAtLeast(originX() + 4)
        // The same clamping vertically, keeping the tip inside the 230-tall panel.
        val y0 = minOf(anchor[3] + 3, originY() + 230 - 2 - h).coerceAtLeast(originY() + 2)
        val p = g.method_51448()
        p.method_22903()
        // z 400 lifts the tip above cells, vouchers and counts.
        p.method_46416(0f, 0f, 400f)
        fillRounded(g, x0, y0, x0 + w, y0 + h, HELP_TIP_BASE)
        // Accent keyline along the top.
        g.method_25294(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, argb(176, 0xFFC94A))
        var y = y0 + pad - 1
        g.method_51433(field_22793, title, x0 + 6, y, argb(255, 0xFFC94A), false)
        y += lineH
        wrapped.forEachIndexed { i, entry ->
            if (i > 0 && !help[i].joined) y += 3
            entry.forEach { line -> g.method_51430(field_22793, line, x0 + 6, y, 0xFF9AA3B2.toInt(), false); y += lineH }
        }
        p.method_22909()
    }

    /*
     * Builds, draws and handles clicks for a scrollable Pokemon list page of an adventure menu, along
     * with a Claim All chip for unclaimed borders. The list is built from the menu state packet's
     * starter win records and restriction rows. It is rebuilt only when the packet instance or the
     * content left edge changes, so drawing, clicking, scroll limits and Claim All all read one cached
     * list. Drawing clamps the scroll offset, draws group headers and visible cells, and stores the
     * hovered cell's tooltip in pendingTooltip. Clicking a claimable cell sends an action carrying its
     * species id.
     */

    private class PokemonListGroup(val label: String, var won: Int = 0, var total: Int = 0)

    private fun pokemonList(s: AdventureMenuStatePacket): PokemonList {
        val left = contentLeft()
        val cached = pokemonListCache
        /**
         * The cache is reused only if both the packet instance and the left edge match, because
         * cell rects depend on the left edge.
         */
        if (cached != null && pokemonListCacheFor === s && pokemonListCacheLeft == left) {
            return cached
        }
        /**
         * Without the cap:pokemonlist token the rows map is empty, so every label is blank and no
         * cell gets borders.
         */
        val capable = s.restrictions.any { it.token == "cap:pokemonlist" }
        // Restriction rows keyed by token; a starter's row carries its group label and borders.
        val rows = if (capable) s.restrictions.associateBy { it.token } else emptyMap()
        val groups = ArrayList<PokemonListGroup>()
        val groupIndices = ArrayList<Int>(s.starterWins.size)
        val cells = s.starterWins.map { record ->
            val row = rows[record.speciesId]
            val label = row?.name?.trim() ?: ""
            // Consecutive records with the same label share one group.
            if (groups.isEmpty() || groups.last().label != label) {
                groups.add(PokemonListGroup(label))
            }
            // groupIndices stays index-aligned with cells, giving the grid builder each cell's
            // group.
            groupIndices.add(groups.size - 1)
            StarterListCell(record, groups.size - 1, row?.let { AdventureListBorders.parse(it.description) }).also { cell ->
                groups.last().total++
                if (cell.best >= 0) {
                    groups.last().won++
                }
            }
        }
        /**
         * One blank label disables headers for the whole grid, even if every other cell is
         * labelled.
         */
        val grouped = capable && cells.isNotEmpty() && groups.none { it.label.isEmpty() }
        val list = PokemonList(cells, buildStarterGrid(groupIndices, grouped), groups, capable)
        pokemonListCache = list
        pokemonListCacheFor = s
        pokemonListCacheLeft = left
        return list
    }

    private fun pokemonListMaxScroll(s: AdventureMenuStatePacket): Int =
        maxOf(0, pokemonList(s).grid.totalHeight - (contentBottom() - gridTop()))

    private fun renderPokemonList(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val list = pokemonList(s)
        val time = now()
        val top = gridTop()
        val bottom = contentBottom()
        val maxScroll = maxOf(0, list.grid.totalHeight - (bottom - top))
        // Clamped on every draw so that a shrinking list or a smaller window never leaves the view
        // scrolled past the end.
        starterScroll = starterScroll.coerceIn(0, maxScroll)
        if (list.cells.isEmpty()) {
            g.method_25300(field_22793, "No Pokemon available.", originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        // dy maps grid-relative offsets to screen y: an offset of 40 with top 100 and scroll 30
        // lands at 110.
        val dy = top - starterScroll
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        list.grid.headers.forEach { (index, yOff) ->
            val y = yOff + dy
            val group = list.groups.getOrNull(index) ?: return@forEach
            // A header is drawn if any part of its 14 px row overlaps the band between top and
            // bottom.
            if (y + 14 >= top && y <= bottom) {
                drawGridHeader(g, "${group.label}   ${group.won} / ${group.total}", y)
            }
        }
        list.cells.forEachIndexed { i, cell ->
            val r = offsetGridRect(list.grid.cellRects[i])
            // Rects are [left, top, right, bottom], and cells lying fully outside the band are
            // skipped.
            if (r[3] >= top && r[1] <= bottom) {
                // The extra y check stops a cell that is partly scrolled out from being hovered
                // through its hidden part.
                val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
                drawStarterListCell(g, cell, r, hovered, voucherWiggle(time, i), time, i)
                if (hovered) {
                    pendingTooltip = pokemonListTooltip(cell)
                }
            }
        }
        g.method_44380()
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxScroll)
    }

    private fun clickPokemonList(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // The scrollbar drag gets the first chance at the click, before any cell.
        if (startGridScrollDrag(s, mx, my)) {
            return true
        }
        if (my >= gridTop() && my < contentBottom()) {
            val list = pokemonList(s)
            list.cells.forEachIndexed { i, cell ->
                if (hit(offsetGridRect(list.grid.cellRects[i]), mx, my)) {
                    // Returning false leaves a click on an unclaimable cell unconsumed.
                    if (!cell.claimable) {
                        return false
                    }
                    // While actions are blocked the click is still consumed, but nothing is sent
                    // and no sound plays.
                    if (!actionsBlocked()) {
                        playClick()
                        sendAction(30, str1 = cell.record.speciesId)
                    }
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * The species name shows only once the cell is revealed, and counts use grouping, so 1234
     * reads "1,234". Wins are green when above zero and red otherwise.
     */
    private fun pokemonListTooltip(cell: StarterListCell): List<class_2561> {
        val muted = 0x9AA3B2
        val record = cell.record
        val lines = arrayListOf<class_2561>(
            class_2561.method_43470(if (cell.revealed) speciesDisplayName(record.speciesId) else "???").method_54663(0xFFFFFF),
            class_2561.method_43470("Runs finished with it: ").method_54663(muted)
                .method_10852(class_2561.method_43470("%,d".format(record.attempts)).method_54663(0xFFFFFF)),
            class_2561.method_43470("Wins: ").method_54663(muted)
                .method_10852(
                    class_2561.method_43470("%,d".format(record.wins))
                        .method_54663(if (record.wins > 0) 0x55D96A else 0xFF5C5C),
                ),
        )
        lines.addAll(borderLines(cell))
        // The claim prompt appears only for claimable cells, matching the check in
        // clickPokemonList.
        if (cell.claimable) {
            lines.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim!").method_54663(0x41D247)),
            )
        }
        return lines
    }

    private fun pokemonListHelpLines(): List<HelpEntry> = buildList {
        add(
            HelpEntry(
                helpEntry("Silhouette", "never on your team when a run ended. Finish a run with it to reveal it.", 0xFFFFFF),
            ),
        )
        add(
            HelpEntry(
                helpEntry(
                    "Borders",
                    "a win with it on your team, not as your starter, earns its difficulty's border and every one below it.",
                    0xFFFFFF,
                ),
            ),
        )
        addAll(borderHelpLines())
    }

    /** Unclaimed borders on the current list page, or null when the page or server doesn't offer Claim All. */
    private fun claimAllState(s: AdventureMenuStatePacket): ClaimAllState? {
        // The server must advertise cap:claimall; otherwise no chip state exists.
        if (s.restrictions.none { it.token == "cap:claimall" }) {
            return null
        }
        val cells: List<StarterListCell>
        val amount: Long
        val currency: String
        // The page number chooses both which list supplies the cells and the value passed to
        // listBorderAmount. Any other page has no Claim All.
        when (s.page) {
            13 -> {
                cells = starterList(s).cells
                amount = listBorderAmount(s, 1L)
                currency = "Tickets"
            }
            31 -> {
                cells = pokemonList(s).cells
                amount = listBorderAmount(s, 300L)
                currency = "Rogue Points"
            }
            else -> return null
        }
        val borders = cells.sumOf { it.unclaimedCount }
        // Example: 4 unclaimed borders with an amount of 300 give a total of 1200.
        return ClaimAllState(borders, borders * amount, currency)
    }

    /** Chip left of the back button in the title bar. */
    private fun claimAllRect(): IntArray {
        // The chip sits 6 px left of the back button, is the label width plus 12 px wide, and
        // spans originY+2 to originY+16.
        val right = backRect()[0] - 6
        val w = field_22793.method_1727(CLAIM_ALL_LABEL) + 12
        return intArrayOf(right - w, originY() + 2, right, originY() + 18 - 2)
    }

    private fun drawClaimAllChip(g: class_332, state: ClaimAllState, mouseX: Int, mouseY: Int) {
        val r = claimAllRect()
        // The chip is drawn on every frame, but its tooltip only while it is hovered. It shows as
        // live only when something is waiting.
        val live = state.borders > 0
        val hovered = hit(r, mouseX, mouseY)
        drawActionButton(g, r, CLAIM_ALL_LABEL, hovered, live)
        if (!hovered) {
            return
        }
        val muted = 0x9AA3B2
        val lines = arrayListOf<class_2561>(class_2561.method_43470("Claim All").method_54663(0xFFFFFF))
        if (live) {
            lines.add(
                class_2561.method_43470(
                    "%,d %s waiting: ".format(state.borders, if (state.borders == 1) "border" else "borders"),
                ).method_54663(muted)
                    .method_10852(class_2561.method_43470(costText(state.total, state.currency)).method_54663(0xFFC94A)),
            )
            lines.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim them all!").method_54663(0x41D247)),
            )
        } else {
            lines.add(class_2561.method_43470("Nothing to claim right now.").method_54663(muted))
        }
        pendingTooltip = lines
    }

    /*
     * Draws two tabs of an adventure screen: a best-run summary built from an
     * AdventureMenuStatePacket, and a scrollable run history read from AdventureClientHooks.history.
     * Both render paths check hover while they draw and store the tooltip lines for the hovered
     * element in pendingTooltip. The history tab first builds a HistoryView, which fixes the layout
     * (pinned best entry, label position, list top). The row rectangles and the maximum scroll are
     * then derived from that view. historyScroll is the only state that persists between frames, and
     * each render clamps it to the current list length.
     */

    /**
     * Per-frame history layout. listTop is always recentLabelY + 11, leaving room for the "recent"
     * label above the rows.
     */
    private class HistoryView(
        val pinned: AdventureHistoryEntry?,
        val recent: List<AdventureHistoryEntry>,
        val recentLabelY: Int,
        val listTop: Int,
    )

    private fun renderBestRun(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        /**
         * A negative bestScore means no attempt exists, so only the centred hint is drawn.
         */
        if (s.bestScore < 0) {
            g.method_25300(field_22793, "No attempts recorded yet — start a run!",
                originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val left = contentLeft(); val right = contentRight(); val top = contentTop()

        // Score + victory/round panel.
        val head = intArrayOf(left, top, right, top + 28)
        drawPlate(g, head, 0xFFC94A, 0f)
        drawScaled(g, "Score", left + 8, top + 5, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, "%,d".format(s.bestScore), left + 8, top + 13,
            argb(255, 0xFFC94A), 1.35f)
        /**
         * Shows "Victory" when the best run was won. Otherwise it shows the round the run ended
         * on.
         */
        val right1 = if (s.bestVictory) "Victory" else "Reached Round ${s.bestFinalRound}"
        val rightColor = if (s.bestVictory) argb(255, 0x55D96A) else 0xFF9AA3B2.toInt()
        drawScaled(g, right1, right - 8 - sw(right1, 0.75f), top + 6, rightColor, 0.75f)
        if (s.bestDifficulty.isNotBlank()) {
            val diff = AdventureTheme.difficultyLabel(s.bestDifficulty)
            drawScaled(g, diff.name, right - 8 - sw(diff.name, 0.75f), top + 17,
                argb(255, diff.color), 0.75f)
        }

        // Starter card.
        val starter = intArrayOf(left, top + 28 + 6, left + 170, top + 28 + 6 + 40)
        drawPlate(g, starter, 0x58E8E0, 0f)
        if (s.bestStarterId.isNotBlank()) {
            drawMonPortrait(g, s.bestStarterId, s.bestStarterAspects, starter[0] + 3, starter[1] + 2, 36)
        }
        drawScaled(g, "Starter", starter[0] + 40 + 4, starter[1] + 9, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, ellipsizeScaled(s.bestStarterName.ifBlank { "Unknown" }, starter[2] - starter[0] - 40 - 8, 0.9f),
            starter[0] + 40 + 4, starter[1] + 20, 0xFFE8ECF2.toInt(), 0.9f)

        // Team of the best attempt.
        val teamTop = top + 80
        drawScaled(g, "Final Team", left, teamTop, 0xFF9AA3B2.toInt(), 0.62f)
        if (s.bestTeam.isEmpty()) {
            drawScaled(g, "Unknown", left, teamTop + 10 + 4, 0xFF9AA3B2.toInt(), 0.62f)
        }
        /**
         * At most six members are shown, in 42-pixel cells on a 46-pixel pitch. For example, the
         * sixth cell starts at left + 230.
         */
        s.bestTeam.take(6).forEachIndexed { i, member ->
            val x = left + i * 46; val y = teamTop + 10
            val r = intArrayOf(x, y, x + 42, y + 42)
            val hovered = hit(r, mouseX, mouseY)
            // Shiny members always get the highlighted cell style and a gold accent, even when not
            // hovered.
            drawCell(g, r, if (member.shiny) 0xFFC94A else 0x58E8E0, hovered || member.shiny)
            drawMonPortrait(g, member.speciesId, member.aspects, r[0] + 1, r[1] + 1, 40)
            if (member.shiny) drawScaled(g, "✦", r[2] - 8, r[1] + 2, argb(255, 0xFFC94A), 0.75f)
            if (member.item.isNotBlank()) {
                iconStack(member.item)?.let {
                    renderScaledGuiItemIcon(it, r[2] - 13, r[3] - 13, 0.75, matrix = g.method_51448())
                }
            }
            if (hovered) pendingTooltip = bestTeamTooltip(member)
        }

        // Restrictions + buffs, two columns.
        val statsTop = top + 138
        /**
         * Two equal columns with a 12-pixel gutter. If right - left is 340, each column is 164
         * pixels wide.
         */
        val colW = (right - left - 12) / 2
        drawBestList(g, "Restrictions", s.bestRestrictions.map { it.name to 0xFF5C5C },
            s.bestRestrictions.map { it.description }, left, statsTop, colW, mouseX, mouseY)
        drawBestList(g, "Buffs", s.bestBuffs.map { it.name to buffTierColor(it.tier) },
            s.bestBuffs.map { it.description }, left + colW + 12, statsTop, colW, mouseX, mouseY)
    }

    private fun bestTeamTooltip(member: AdventureTeamMember): List<class_2561> {
        val lines = ArrayList<class_2561>()
        // Lines are ordered as species name, then the shiny marker, then the held item. The last
        // two appear only when they apply.
        lines.add(class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF))
        if (member.shiny) lines.add(class_2561.method_43470("✦ Shiny").method_54663(0xFFC94A))
        if (member.item.isNotBlank()) {
            lines.add(class_2561.method_43470("Item: ${itemDisplayName(member.item)}").method_54663(0x58E8E0))
        }
        return lines
    }

    private fun drawBestList(
        g: class_332, header: String,
        entries: List<Pair<String, Int>>, descriptions: List<String>,
        x: Int, top: Int, width: Int, mouseX: Int, mouseY: Int,
    ) {
        drawScaled(g, header, x, top, 0xFF9AA3B2.toInt(), 0.62f)
        if (entries.isEmpty()) {
            drawScaled(g, "None", x, top + 10, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        // Only four names are listed inline, each 8 pixels apart. Any further entries are
        // summarised in a "+N more" line.
        val shown = 4
        entries.take(shown).forEachIndexed { i, (name, color) ->
            drawScaled(g, ellipsizeScaled(name, width, 0.62f), x, top + 10 + i * 8,
                argb(255, color), 0.62f)
        }
        if (entries.size > shown) {
            drawScaled(g, "+${entries.size - shown} more", x, top + 10 + shown * 8,
                0xFF9AA3B2.toInt(), 0.62f)
        }
        // Hovering the list shows every entry with its description.
        val r = intArrayOf(x, top, x + width, top + 10 + minOf(entries.size, 1 + shown) * 8)
        if (hit(r, mouseX, mouseY)) {
            // The tooltip lists every entry, not just the four drawn. A missing description
            // becomes an empty string after the dash.
            pendingTooltip = entries.mapIndexed { i, (name, color) ->
                class_2561.method_43470(name).method_54663(color)
                    .method_10852(class_2561.method_43470(" — ${descriptions.getOrNull(i) ?: ""}")
                        .method_54663(0x9AA3B2))
            }
        }
    }

    private fun buffTierColor(tier: Int): Int = when (tier) {
        // Tier 1 and tier 2 have their own colours. Any other tier, including 0 or negatives,
        // falls back to the green default.
        1 -> 0x7EC8FA
        2 -> 0xE07EFF
        else -> 0x90EE90
    }

    // --- History tab --------------------------------------------------------

    private fun historyView(): HistoryView {
        val entries = AdventureClientHooks.history?.entries ?: emptyList()
        // An entry is pinned only when the first history entry has its best flag set. A best entry
        // further down the list stays among the recent rows.
        val pinned = entries.firstOrNull()?.takeIf { it.best }
        val recent = if (pinned != null) entries.drop(1) else entries
        // With a pinned entry, the recent label sits 5 pixels under the pinned rectangle, at
        // contentTop + 11 + 26 + 5 = contentTop + 42. The list then starts at contentTop + 53.
        val recentLabelY = if (pinned != null) historyPinnedRect()[3] + 5 else contentTop()
        return HistoryView(pinned, recent, recentLabelY, recentLabelY + 11)
    }

    private fun historyPinnedRect(): IntArray {
        val y = contentTop() + 11
        return intArrayOf(contentLeft(), y, contentRight(), y + 26)
    }

    private fun historyRowRect(view: HistoryView, index: Int): IntArray {
        // Rows are 26 pixels tall on a 29-pixel pitch. For example, index 2 with historyScroll 10
        // starts at listTop + 58 - 10 = listTop + 48.
        val y = view.listTop + index * 29 - historyScroll
        return intArrayOf(contentLeft(), y, contentRight(), y + 26)
    }

    private fun historyMaxScroll(view: HistoryView): Int {
        // Total list height leaves out the 3-pixel gap after the last row. For example, 5 rows
        // make 142. With 100 visible pixels the maximum scroll is 42, and if everything fits it is
        // 0.
        val total = view.recent.size * 29 - 3
        return maxOf(0, total - (contentBottom() - view.listTop))
    }

    private fun renderHistory(g: class_332, mouseX: Int, mouseY: Int) {
        val view = historyView()
        if (view.pinned == null && view.recent.isEmpty()) {
            g.method_25300(field_22793, "No runs yet — start one from Play!",
                originX() + 180, (contentTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt())
            return
        }
        view.pinned?.let {
            drawScaled(g, HIST_BEST_LABEL, contentLeft() + 2, contentTop() + 1, argb(255, 0xFFC94A), 0.75f)
            val r = historyPinnedRect()
            drawHistoryRow(g, it, r, hit(r, mouseX, mouseY), pinnedTinted = true, entryIndex = -1, mouseX, mouseY)
        }
        drawScaled(g, HIST_RECENT_LABEL, contentLeft() + 2, view.recentLabelY + 1, 0xFF9AA3B2.toInt(), 0.75f)
        val top = view.listTop
        val bottom = contentBottom()
        if (view.recent.isEmpty()) {
            drawScaled(g, HIST_NO_RECENT_TEXT, contentLeft() + 2, top + 2, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        val maxScroll = historyMaxScroll(view)
        // Clamping each frame keeps the scroll valid after the history shrinks or the layout
        // moves.
        historyScroll = historyScroll.coerceIn(0, maxScroll)
        // Outside the visible band the row hover check gets -1 instead of the real y. This way the
        // pointer over the labels or below the list does not count as over a row scrolled there.
        val rowMouseY = if (mouseY in top until bottom) mouseY else -1
        // This call is paired with the one after the loop, and together they bracket only the row
        // drawing between top and bottom.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        view.recent.forEachIndexed { i, entry ->
            val r = historyRowRect(view, i)
            // Skips rows lying entirely above or below the visible band. A row that overlaps the
            // band is still drawn.
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            drawHistoryRow(g, entry, r, hit(r, mouseX, rowMouseY), pinnedTinted = false, entryIndex = i,
                mouseX, rowMouseY)
        }
        g.method_44380()
        // The scrollbar is drawn after the bracket is closed, using the already clamped scroll and
        // maximum.
        drawVerticalScrollbar(g, gridBarX(), top, bottom, historyScroll, maxScroll)
    }

    /*
     * Draws the rows of a run-history list and handles clicks on them, including a small redeem button
     * for spending a Pokecard on the newest run. A row's redeem state is found through
     * historyPokecardRun, which checks the snapshot page, the Pokecard data in AdventureClientHooks
     * and the row's place in historyView. Clicks flow from clickHistory to clickHistoryRedeem, which
     * opens a confirmation by setting historyRedeemId. While that id is nonzero,
     * drawHistoryRedeemConfirm draws the popup and clickHistoryRedeemConfirm sends the action. The
     * redeem button's rectangle is computed again from the score width at click time, so drawing and
     * hit-testing must use the same geometry.
     */

    /**
     * Draws the frame and score first, then the optional redeem button, then two text lines that
     * advance x left to right. It also sets pendingTooltip for the hovered row or button.
     */
    private fun drawHistoryRow(
        g: class_332,
        entry: AdventureHistoryEntry,
        r: IntArray,
        over: Boolean,
        pinnedTinted: Boolean,
        entryIndex: Int,
        mx: Int,
        my: Int,
    ) {
        val outcome = runOutcome(entry.outcome, entry.victory)
        drawPlate(g, r, hover = if (over) 1f else 0f)
        // A 2px outcome-coloured stripe on the left edge, inset 2px at top and bottom.
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(230, outcomeRgb(outcome)))
        // The best run gets a gold border that brightens on hover; other rows get a teal border
        // only when hovered.
        if (entry.best) drawBorder(g, r, argb(if (over) 0xFF else 0xB0, 0xFFC94A))
        else if (over) drawBorder(g, r, argb(0x90, 0x58E8E0))

        if (entry.starterSpeciesId.isNotBlank()) {
            // The key holds the row index as well as species and aspects, so two rows with the
            // same starter still get distinct keys.
            drawMonPortrait(g, entry.starterSpeciesId, entry.starterAspects, r[0] + 4, r[1] + 1, 24,
                key = "#hist$entryIndex|" + portraitKey(entry.starterSpeciesId, entry.starterAspects))
        }
        drawChevron(g, r[2] - 10, (r[1] + r[3]) / 2, over)

        val score = runScoreText(entry.score, outcome)
        // Right-aligns the score 15px from the row's right edge, e.g. right 300 and width 40 give
        // 245. clickHistoryRedeem repeats this exact sum.
        val scoreX = r[2] - 15 - field_22793.method_1727(score)
        g.method_51433(field_22793, score, scoreX, r[1] + 9 + 1, argb(255, 0xFFC94A), true)

        // A redeem button sits left of the score when this run has a Pokecard redemption; the row text stops before it.
        var textRightLimit = scoreX - 8
        val inlineRun = historyPokecardRun(entry)
        val overRedeem = if (inlineRun != null) {
            val rr = historyRedeemRect(r, scoreX)
            val hot = drawHistoryRedeem(g, inlineRun, rr, mx, my)
            // Row text must end 6px before the button instead of 8px before the score.
            textRightLimit = rr[0] - 6
            hot
        } else false

        // Text starts 32px in, past the 24px portrait drawn at +4.
        val tx = r[0] + 32
        val line1Y = r[1] + 5
        var x = tx
        val mode = modeLabel(entry.mode)
        drawScaled(g, mode, x, line1Y, argb(255, modeRgb(entry.mode)), 0.75f)
        x += sw(mode, 0.75f)
        if (entry.difficulty.isNotBlank()) {
            val d = AdventureTheme.difficultyLabel(entry.difficulty)
            x += 5
            drawScaled(g, d.name, x, line1Y, argb(255, d.color), 0.75f)
            x += sw(d.name, 0.75f)
        }
        // The pinned card goes without the best tag.
        if (entry.best && !pinnedTinted) {
            drawHistoryBestTag(g, x + 5, line1Y)
            // Skips the 5px gap plus the tag's width, which is the label width plus 6, then a
            // further 6px.
            x += 5 + sw(HIST_BEST_TAG, 0.62f) + 6
        }

        // Rogue Coins, right-aligned on line 1, drawn only when they fit after the rest of the line.
        if (entry.rogueCoins >= 0) {
            val lbl = HIST_COINS_LABEL
            // Groups thousands for the default locale, e.g. 12345 becomes "12,345" under an
            // English locale.
            val amt = "%,d".format(entry.rogueCoins)
            val lw = sw(lbl, 0.62f)
            val aw = sw(amt, 0.62f)
            val coinsX = textRightLimit - lw - aw
            // E.g. limit 200, label 25 and amount 20 give coinsX 155, which is drawn only if x is
            // at most 147.
            if (coinsX >= x + 8) {
                drawScaled(g, lbl, coinsX, line1Y + 1, 0xFF9AA3B2.toInt(), 0.62f)
                drawScaled(g, amt, coinsX + lw, line1Y + 1, 0xFFE8ECF2.toInt(), 0.62f)
            }
        }

        val line2Y = r[1] + 15
        x = tx
        val result = historyResultText(entry, outcome)
        drawScaled(g, result, x, line2Y, outcomeTextColor(outcome), 0.62f)
        x += sw(result, 0.62f)
        // A zero end time means no date is shown.
        if (entry.endedAtMs > 0L) {
            val d = achDate(entry.endedAtMs)
            x += 5
            drawScaled(g, d, x, line2Y, 0xFF9AA3B2.toInt(), 0.62f)
            x += sw(d, 0.62f)
        }
        if (entry.partnerName.isNotBlank()) {
            val w = "with "
            x += 5
            drawScaled(g, w, x, line2Y, 0xFF9AA3B2.toInt(), 0.62f)
            x += sw(w, 0.62f)
            // The partner name is cut to whatever width remains before textRightLimit.
            drawScaled(g, ellipsizeScaled(entry.partnerName, textRightLimit - x, 0.62f), x, line2Y,
                0xFFE8ECF2.toInt(), 0.62f)
        }
        // Hovering the redeem button shows its own tooltip in place of the row's.
        if (overRedeem && inlineRun != null) {
            pendingTooltip = historyRedeemTooltip(inlineRun)
        } else if (over) {
            val muted = 0x9AA3B2
            pendingTooltip = buildList {
                add(
                    class_2561.method_43470("Starter: ").method_54663(muted).method_10852(
                        class_2561.method_43470(speciesDisplayName(entry.starterSpeciesId).ifBlank { "Unknown" })
                            .method_54663(0xFFFFFF),
                    ),
                )
                if (entry.partnerName.isNotBlank()) {
                    add(
                        class_2561.method_43470("Partner: ").method_54663(muted)
                            .method_10852(class_2561.method_43470(entry.partnerName).method_54663(0xFFFFFF)),
                    )
                }
                if (entry.rogueCoins >= 0) {
                    add(
                        class_2561.method_43470("Rogue Coins: ").method_54663(muted)
                            .method_10852(class_2561.method_43470("%,d".format(entry.rogueCoins)).method_54663(0xFFFFFF)),
                    )
                }
                // Classic-mode runs get a note about their round count.
                if (isClassicMode(entry.mode)) {
                    add(class_2561.method_43470("A 100-round run, from before Normal became 80 rounds.").method_54663(0xC4A867))
                }
                if (entry.best) add(class_2561.method_43470("Your best run").method_54663(0xFFC94A))
                // Only a run in state 2 shows the redeemed line.
                if (inlineRun != null && inlineRun.runState == 2) {
                    add(class_2561.method_43470("Redeemed for ${costText(inlineRun.runRoguePoints, "Rogue Points")}")
                        .method_54663(0x55D96A))
                }
                // Rows with attempt id 0 get no hint; openAttempt ignores id 0 as well.
                if (entry.attemptId != 0) add(clickHint("Click to view this run."))
            }
        }
    }

    /** The Pokecard redemption for this run, only on the runs page, only when it is the run the redemption
     * belongs to and only when that run is the newest one in the list. */
    private fun historyPokecardRun(entry: AdventureHistoryEntry): AdventurePokecardsPacket? {
        // Returns null off page 27, and also when snapshot is null.
        if (snapshot?.page != 27) return null
        val p = AdventureClientHooks.pokecards ?: return null
        // State 0 or a zero attempt id means there is no redemption to offer.
        if (p.runState == 0 || p.runAttemptId == 0 ||
            entry.attemptId != p.runAttemptId
        ) return null
        // Even the matching run only counts while it is the first recent entry.
        if (historyView().recent.firstOrNull()?.attemptId != entry.attemptId) return null
        return p
    }

    /** Whether the run with this attempt id is the newest row, still offered for redemption, and a Pokecard is held. */
    private fun historyRedeemOpen(attemptId: Int): Boolean {
        val newest = historyView().recent.firstOrNull() ?: return false
        if (newest.attemptId != attemptId) return false
        // Only state 1 is open to redeem; state 2 is already redeemed.
        if (historyPokecardRun(newest)?.runState != 1) return false
        // Missing Pokecard data counts as zero held.
        if ((pokecardsNow()?.count ?: 0) <= 0) return false
        return true
    }

    /** Redeeming is possible unless actions are blocked or a redeem request went out less than 2.5s ago. */
    private fun historyRedeemArmed(): Boolean =
        !actionsBlocked() && (historyRedeemSentAt == 0L || now() - historyRedeemSentAt >= 2_500L)

    private fun historyRedeemRect(r: IntArray, scoreX: Int): IntArray {
        // Sized for the longer of the two labels plus 10, so the box keeps its width when the
        // label switches.
        val w = max(sw(HIST_REDEEM_LABEL, 0.75f), sw(HIST_REDEEMED_LABEL, 0.75f)) + 10
        val right = scoreX - 6
        // Centres a 12px-tall box, e.g. a row from 100 to 130 gives 109 to 121.
        val y = (r[1] + r[3] - 12) / 2
        return intArrayOf(right - w, y, right, y + 12)
    }

    private fun drawHistoryRedeem(g: class_332, p: AdventurePokecardsPacket, r: IntArray, mx: Int, my: Int): Boolean {
        val over = hit(r, mx, my)
        // (12 - 5) / 2 is 3 in integer math, so the label sits 3px below the box top.
        val y = r[1] + (12 - 5.25f.roundToInt()) / 2
        val cx = (r[0] + r[2]) / 2
        // Already redeemed: a label takes the button's place.
        if (p.runState == 2) {
            drawCenteredScaled(g, HIST_REDEEMED_LABEL, cx, y, argb(255, 0x55D96A), 0.75f)
            return over
        }
        val held = pokecardsNow()
        // With no cards held or while disarmed, the button is drawn unavailable, but hover is
        // still reported.
        val can = (held?.count ?: 0) > 0 && historyRedeemArmed()
        drawActionButton(g, r, HIST_REDEEM_LABEL, over, can)
        return over
    }

    /** Tooltip for the redeem button: what redeeming gives, how many Pokecards are held, or that it is done. */
    private fun historyRedeemTooltip(p: AdventurePokecardsPacket): List<class_2561> {
        val muted = 0x9AA3B2
        val points = costText(p.runRoguePoints, "Rogue Points")
        // A redeemed run gets a single line and no click hint.
        if (p.runState == 2)
            return listOf(class_2561.method_43470("You redeemed this run for $points.").method_54663(0xFFFFFF))
        val held = pokecardsNow()
        return buildList {
            if (held != null && held.count > 0) {
                add(class_2561.method_43470("Spend 1 Pokecard to get $points.").method_54663(0xFFFFFF))
                add(class_2561.method_43470("You have ${held.count}/${held.max}.").method_54663(muted))
            } else {
                add(class_2561.method_43470("You have no Pokecards left.").method_54663(0xFFFFFF))
                // When the next Pokecard comes, if known.
                held?.let { pokecardNextText(it) }?.let { add(class_2561.method_43470(it).method_54663(muted)) }
            }
            add(class_2561.method_43470("Only your most recent run can be redeemed.").method_54663(muted))
            if (held != null && held.count > 0) add(clickHint("Click to redeem."))
        }
    }

    /** Handles a click on a row's redeem button. Returns true when the click landed on the button, whether or not
     * the confirmation could be opened. */
    private fun clickHistoryRedeem(entry: AdventureHistoryEntry, r: IntArray, mx: Int, my: Int): Boolean {
        // A false result lets the caller open the attempt instead.
        val p = historyPokecardRun(entry) ?: return false
        if (p.runState != 1) return false
        // Rebuilds scoreX the same way drawHistoryRow does, so the hit box matches the drawn
        // button.
        val scoreX = r[2] - 15 - field_22793.method_1727(runScoreText(entry.score, runOutcome(entry.outcome, entry.victory)))
        if (!hit(historyRedeemRect(r, scoreX), mx, my)) return false
        // A run worth no Rogue Points never opens the confirmation.
        if (p.runRoguePoints > 0L && historyRedeemArmed() && historyRedeemOpen(entry.attemptId)) {
            playPick()
            historyRedeemId = entry.attemptId
            // Starts the 300ms window during which clickHistoryRedeemConfirm ignores clicks.
            historyRedeemAt = now()
        }
        return true
    }

    private fun drawHistoryRedeemConfirm(g: class_332, mx: Int, my: Int) {
        val id = historyRedeemId
        if (id == 0) return
        val entry = historyView().recent.firstOrNull()?.takeIf { it.attemptId == id }
        val p = entry?.let { historyPokecardRun(it) }
        val held = pokecardsNow()
        // The popup closes once the run can no longer be redeemed.
        if (p == null || held == null || !historyRedeemOpen(id)) {
            historyRedeemId = 0
            return
        }
        val q = "Redeem this run? Spend 1 Pokecard for ${costText(p.runRoguePoints, "Rogue Points")}."
        val notes = wrapStrings("You have ${held.count}/${held.max} Pokecards.", 220, 0.62f)
        drawConfirmPopup(g, HIST_REDEEM_TITLE, String.format("%,d RP", p.runRoguePoints), q, notes, mx, my)
    }

    private fun clickHistoryRedeemConfirm(mx: Int, my: Int): Boolean {
        // Ignore clicks in the first 300ms after the popup opened.
        if (now() - historyRedeemAt < 300L) return true
        when {
            hit(confirmButtonRect(true), mx, my) -> {
                // While disarmed, a confirm click does nothing and the popup stays open.
                if (historyRedeemArmed()) {
                    val id = historyRedeemId
                    // The id is cleared before the re-check, so the popup closes even if nothing
                    // is sent.
                    historyRedeemId = 0
                    if (historyRedeemOpen(id)) {
                        playClick()
                        sendAction(31, 2, id.toString())
                        // Stamping the send time disarms redeeming for 2.5s and blocks repeated
                        // sends.
                        historyRedeemSentAt = now()
                    }
                }
            }
            hit(confirmButtonRect(false), mx, my) -> { playClick(); historyRedeemId = 0 }
            // Clicks inside the popup but off its buttons keep it open; clicks outside close it.
            hit(confirmRect(), mx, my) -> Unit
            else -> { playClick(); historyRedeemId = 0 }
        }
        return true
    }

    private fun drawHistoryBestTag(g: class_332, x: Int, y: Int) {
        // The tag is the label width plus 6px and spans y-1 to y+6.
        val w = sw(HIST_BEST_TAG, 0.62f) + 6
        fillRounded(g, x, y - 1, x + w, y + 6, argb(255, 0xFFC94A))
        drawCenteredScaled(g, HIST_BEST_TAG, x + w / 2, y, PLAY_INK, 0.62f, false)
    }

    /**
     * Checks in order: scroll-bar drag, then the pinned card, then list rows inside the content
     * bounds.
     */
    private fun clickHistory(mx: Int, my: Int): Boolean {
        val view = historyView()
        if (startHistoryScrollDrag(view, mx, my)) return true
        val pinned = view.pinned
        if (pinned != null && hit(historyPinnedRect(), mx, my)) {
            val r = historyPinnedRect()
            // The pinned card uses the same redeem check as list rows and opens its attempt
            // otherwise.
            if (!clickHistoryRedeem(pinned, r, mx, my)) openAttempt(pinned.attemptId)
            return true
        }
        // Clicks above listTop or outside the content area return false for other handlers.
        if (mx < contentLeft() || mx >= contentRight() || my < view.listTop || my >= contentBottom()) return false
        for ((i, entry) in view.recent.withIndex()) {
            val r = historyRowRect(view, i)
            if (!hit(r, mx, my)) continue
            if (!clickHistoryRedeem(entry, r, mx, my)) openAttempt(entry.attemptId)
            return true
        }
        return false
    }

    private fun openAttempt(attemptId: Int) {
        // Attempt id 0 never navigates.
        if (attemptId != 0) navigate(28, attemptId.toString())
    }

    /*
     * Draws the detail view of one recorded adventure run and handles dragging of the history list's
     * scrollbar. renderAttempt reads the run from AdventureClientHooks.attempt, draws the header
     * plate, then picks the solo or duos layout by hasPartner; both layouts reuse the starter-plate
     * and team-row helpers and end with drawAttemptLists. Every hover check during a draw pass writes
     * pendingTooltip, so the last hovered element wins. historyScroll, histSbDragging and histSbGrab
     * are shared by the two drag methods, so startHistoryScrollDrag must run before
     * updateHistoryScrollDrag.
     */

    /**
     * Returns true only when the press falls in the column from contentRight to three pixels past
     * the bar x, and between listTop and contentBottom. The bar height is the visible share of the
     * list, at least 12. For example, viewH 100 and max 300 give totalH 400 and barH 25; at scroll
     * 150 the bar sits 75*150/300 = 37 below top. A press on the bar keeps its grab offset, and a
     * press on the track centres the bar under the cursor. The closing update call makes a track
     * click jump at once.
     */
    private fun startHistoryScrollDrag(view: HistoryView, mx: Int, my: Int): Boolean {
        val max = historyMaxScroll(view); if (max <= 0) return false
        val sbX = gridBarX() + 3
        if (mx < contentRight() || mx > sbX + 3) return false
        val top = view.listTop; val bottom = contentBottom()
        if (my < top || my > bottom) return false
        val viewH = bottom - top
        val totalH = viewH + max
        val barH = maxOf(12, viewH * viewH / totalH)
        val barY = top + (viewH - barH) * historyScroll / max
        histSbGrab = if (my in barY..(barY + barH)) my - barY else barH / 2
        histSbDragging = true
        updateHistoryScrollDrag(view, my)
        return true
    }

    /**
     * Recomputes the same geometry as startHistoryScrollDrag so both agree on the bar size. The
     * early return covers a bar that fills the whole track and a list with nothing to scroll, and
     * it also prevents a division by zero.
     */
    private fun updateHistoryScrollDrag(view: HistoryView, my: Int) {
        val max = historyMaxScroll(view)
        val top = view.listTop; val bottom = contentBottom(); val viewH = bottom - top
        val totalH = viewH + max; val barH = maxOf(12, viewH * viewH / totalH)
        val travel = viewH - barH
        if (travel <= 0 || max <= 0) return
        val barY = (my - histSbGrab).coerceIn(top, top + travel)
        // Maps the bar's offset along the track back to a scroll value. For example, travel 75,
        // max 300 and offset 30 give 30*300/75 = 120. The Long keeps the product from overflowing.
        historyScroll = (((barY - top).toLong() * max) / travel).toInt().coerceIn(0, max)
    }

    /** Maps a wire outcome word to a canonical result. Any other word falls back to the victory flag. */
    private fun runOutcome(outcome: String, victory: Boolean): String = when (outcome.lowercase()) {
        "won", "lost", "unfinished" -> outcome.lowercase()
        else -> if (victory) "won" else "lost"
    }

    /** Result accent RGB: green = won, red = lost, gray = unfinished. */
    private fun outcomeRgb(outcome: String): Int = when (outcome) {
        "won" -> 5626218
        "lost" -> 16735324
        else -> 10134450
    }

    /** Result accent as a full ARGB text color. */
    private fun outcomeTextColor(outcome: String): Int = when (outcome) {
        "won" -> argb(255, 5626218)
        "lost" -> -1512206
        else -> -6642766
    }

    /** Human result label for a history entry. */
    private fun historyResultText(e: AdventureHistoryEntry, outcome: String): String = when (outcome) {
        "won" -> "Victory"
        "lost" -> "Round ${e.finalRound}"
        else -> "Unfinished"
    }

    /** Score shown on a run header: em-dash for an unfinished run that banked no score. */
    private fun runScoreText(score: Int, outcome: String): String =
        if (outcome == "unfinished" && score <= 0) "—" else "%,d".format(score)

    /** Human label for a machine mode token; unknown tokens are split on `_` and joined with spaces. */
    private fun modeLabel(token: String): String = when (token.lowercase()) {
        "duos_classic_normal" -> "Duos Classic Normal"
        "legacy" -> "Legacy"
        "normal" -> "Solo"
        "classic_normal" -> "Classic Normal"
        "" -> "Unknown"
        "duos_normal" -> "Duos"
        "quickplay" -> "Quick Play"
        "duos_quickplay" -> "Duos Quick Play"
        else -> token.split('_').joinToString(" ") { part -> part.replaceFirstChar { it.uppercase() } }
    }

    /** True for a Classic run: the lowercased mode token ends with `classic_normal`. */
    private fun isClassicMode(token: String): Boolean = token.lowercase().endsWith("classic_normal")

    /** Mode accent RGB: classic, quick play and normal runs each get their own color. */
    private fun modeRgb(token: String): Int {
        val t = token.lowercase()
        // The branch order matters. "classic_normal" also ends with "normal", so the classic check
        // must come before the normal one.
        return when {
            isClassicMode(t) -> 12888167
            t.endsWith("quickplay") -> 5826784
            t.endsWith("normal") -> 16763210
            else -> 10134450
        }
    }

    /** A click-hint line: a white "ภ " glyph followed by the action text in green. */
    private fun clickHint(text: String): class_2561 =
        class_2561.method_43470("ภ ").method_54663(16777215)
            .method_10852(class_2561.method_43470(text).method_54663(4313671))

    /**
     * With no attempt loaded, only a fallback message is drawn and the method returns before any
     * layout.
     */
    private fun renderAttempt(g: class_332, mouseX: Int, mouseY: Int) {
        val a = AdventureClientHooks.attempt
        if (a == null) {
            val cx = originX() + 180
            val cy = originY() + 115
            g.method_25300(field_22793, "That run isn't available.", cx, cy - 4, -6642766)
            return
        }
        drawAttemptHeader(g, a)
        if (a.hasPartner) renderAttemptDuos(g, a, mouseX, mouseY) else renderAttemptSolo(g, a, mouseX, mouseY)
    }

    /** Two stacked rows on one plate:
     *  row 1 — Score, then Coins when recorded; the result and date right-aligned
     *  row 2 — difficulty right-aligned, mode label to its left */
    private fun drawAttemptHeader(g: class_332, a: AdventureAttemptPacket) {
        val left = contentLeft(); val right = contentRight(); val top = contentTop()
        // Normalises the outcome once so the score, result text and colours all agree.
        val outcome = runOutcome(a.outcome, a.victory)
        // Header plate behind both rows.
        drawPlate(g, intArrayOf(left, top, right, top + 28), 16763210, 0f)
        // Row 1 — Score, then Coins when recorded.
        drawScaled(g, "Score", left + 8, top + 5, -6642766, 0.62f)
        val scoreStr = runScoreText(a.score, outcome)
        drawScaled(g, scoreStr, left + 8, top + 13, argb(255, 16763210), 1.35f)
        // A negative coin count is treated as not recorded, and the column is skipped.
        if (a.rogueCoins >= 0) {
            // Coins start 16 pixels past the wider of the "Score" label and the score value, so a
            // long score never overlaps them.
            val coinsX = left + 8 + maxOf(sw("Score", 0.62f), sw(scoreStr, 1.35f)) + 16
            drawScaled(g, ATT_COINS_LABEL, coinsX, top + 5, -6642766, 0.62f)
            drawScaled(g, "%,d".format(a.rogueCoins), coinsX, top + 15, -1512206, 1.0f)
        }
        // Right terms lay out right-to-left: date, then result, sharing one baseline.
        val dateStr = if (a.endedAtMs > 0) achDate(a.endedAtMs) else ""
        val dateX = right - 8 - sw(dateStr, 0.75f)
        if (dateStr.isNotEmpty()) drawScaled(g, dateStr, dateX, top + 6, -6642766, 0.75f)
        val resultStr = attemptResultText(a, outcome)
        val resultCol = if (outcome == "won") argb(255, 5626218) else -6642766
        // The 5-pixel gap before the date is added only when a date was drawn.
        val resultRight = if (dateStr.isNotEmpty()) dateX - 5 else dateX
        drawScaled(g, resultStr, resultRight - sw(resultStr, 0.75f), top + 6, resultCol, 0.75f)
        // Row 2 — difficulty at the right edge, mode label to its left.
        var xr = right - 8
        if (a.difficulty.isNotBlank()) {
            val dl = AdventureTheme.difficultyLabel(a.difficulty)
            xr -= sw(dl.name, 0.75f)
            drawScaled(g, dl.name, xr, top + 17, argb(255, dl.color), 0.75f)
            xr -= 5
        }
        val modeLabel = modeLabel(a.mode)
        drawScaled(g, modeLabel, xr - sw(modeLabel, 0.75f), top + 17, argb(255, modeRgb(a.mode)), 0.75f)
    }

    /**
     * The lost text includes the round cap only when maxRound is positive. For example, finalRound
     * 7 with maxRound 0 gives "Reached Round 7", and with maxRound 10 it gives "Reached Round 7 /
     * 10".
     */
    private fun attemptResultText(a: AdventureAttemptPacket, outcome: String): String = when (outcome) {
        "won" -> "Victory"
        "lost" -> if (a.maxRound > 0) "Reached Round ${a.finalRound} / ${a.maxRound}" else "Reached Round ${a.finalRound}"
        else -> if (a.finalRound > 0) "Unfinished at Round ${a.finalRound}" else "Unfinished"
    }

    private fun renderAttemptSolo(g: class_332, a: AdventureAttemptPacket, mouseX: Int, mouseY: Int) {
        // Content begins below the 28-pixel header plate plus a 6-pixel gap.
        val start = contentTop() + 28 + 6
        val left = contentLeft(); val right = contentRight()
        // Starter plate on the left, sized to the player chip beside it.
        val pH = 40; val sQ = 170
        val speciesR = intArrayOf(left, start, left + sQ, start + pH)
        drawAttemptStarterPlate(g, a.self, 0, speciesR, false, mouseX, mouseY)
        // Player chip — plate with the avatar inset at its origin.
        val chipGap = 6
        // The player chip takes whatever width is left after the fixed 170-pixel starter plate and
        // the gap.
        val playerR = intArrayOf(speciesR[2] + chipGap, start, right, start + pH)
        drawPlate(g, playerR, 5826784, 0f)
        val av = 32
        class_7532.method_52722(g, skinFor(a.self.uuid), playerR[0] + 4, playerR[1] + 4, av)
        val tx = playerR[0] + av + 10
        drawScaled(g, "Player", tx, playerR[1] + 9, -6642766, 0.62f)
        drawScaled(g, ellipsizeScaled(a.self.name.ifBlank { "Unknown" }, playerR[2] - tx - 4, 0.9f), tx, playerR[1] + 20, attemptNameColor(a.self), 0.9f)

        // The 16-pixel gap leaves room for the "Final Team" caption drawn 10 pixels above the row.
        val teamY = start + pH + 16
        drawScaled(g, "Final Team", left, teamY - 10, -6642766, 0.62f)
        drawAttemptTeam(g, a.self.team, 0, left, teamY, 42, 4, mouseX, mouseY)

        // The lists start 48 pixels below the team row: the 42-pixel cells plus 6 pixels of
        // spacing.
        drawAttemptLists(g, a, teamY + 48, mouseX, mouseY)
    }

    private fun renderAttemptDuos(g: class_332, a: AdventureAttemptPacket, mouseX: Int, mouseY: Int) {
        val start = contentTop() + 32
        val left = contentLeft()
        // Two equal columns with a 4-pixel gutter. Integer division can leave the right column a
        // pixel short of contentRight.
        val colW = (contentRight() - left - 4) / 2
        listOf(a.self, a.partner).forEachIndexed { slot, p ->
            val x = left + slot * (colW + 4)
            val pH = 42
            val r = intArrayOf(x, start, x + colW, start + pH)
            drawAttemptStarterPlate(g, p, slot, r, true, mouseX, mouseY)
            val teamY = start + pH + 12
            drawScaled(g, "Final Team", x, teamY - 8, -6642766, 0.62f)
            drawAttemptTeam(g, p.team, slot, x, teamY, 26, 2, mouseX, mouseY)
        }
        // This offset repeats the loop's layout: the plate height 42, the gap 12, the team cell 26
        // and 8 pixels of spacing. It must change along with those values.
        drawAttemptLists(g, a, start + 42 + 12 + 26 + 8, mouseX, mouseY)
    }

    /** Starter chip with the species portrait; with a tag, the player's avatar and name sit above the species. */
    private fun drawAttemptStarterPlate(g: class_332, p: AdventureAttemptPlayer, slot: Int, r: IntArray, withTag: Boolean, mouseX: Int, mouseY: Int) {
        val pad = 3
        // The portrait fills the plate height less padding, plus 2. A 40-pixel plate gives a
        // 36-pixel icon.
        val imgSize = r[3] - r[1] - pad * 2 + 2          // species icon, as large as fits
        drawPlate(g, r, 5826784, 0f)
        // Starter portrait, when a species is recorded.
        if (p.starterSpeciesId.isNotBlank())
            drawMonPortrait(g, p.starterSpeciesId, p.starterAspects, r[0] + pad, r[1] + pad - 1, imgSize, key = attemptPortraitKey(slot, "s", p.starterSpeciesId, p.starterAspects))
        val tx = r[0] + imgSize + pad + 5
        val right = r[2] - 4
        val textW = right - tx
        val speciesName = speciesDisplayName(p.starterSpeciesId).ifBlank { "Unknown" }
        val perk = perkLabel(p.starterPerk)
        // The tagged variant, used by duos, stacks the avatar and name, the species and the perk
        // in the same height. The untagged variant uses a "Starter" caption and larger species
        // text.
        if (withTag) {
            // Avatar and player name on top, species and perk beneath.
            val av = 10
            class_7532.method_52722(g, skinFor(p.uuid), tx, r[1] + pad + 2, av)
            val ntx = tx + av + 3
            drawScaled(g, ellipsizeScaled(p.name.ifBlank { "Unknown" }, right - ntx, 0.75f), ntx, r[1] + pad + 3, attemptNameColor(p), 0.75f)
            drawScaled(g, ellipsizeScaled(speciesName, textW, 0.75f), tx, r[1] + pad + 16, -1512206, 0.75f)
            drawScaled(g, perk, tx, r[1] + pad + 28, perkColor(p.starterPerk), 0.62f)
        } else {
            drawScaled(g, "Starter", tx, r[1] + pad + 3, -6642766, 0.62f)
            drawScaled(g, ellipsizeScaled(speciesName, textW, 0.9f), tx, r[1] + pad + 12, -1512206, 0.9f)
            drawScaled(g, perk, tx, r[1] + pad + 25, perkColor(p.starterPerk), 0.62f)
        }
        // On hover, a two-line tooltip is queued. A negative perk is reported as not recorded.
        if (hit(r, mouseX, mouseY)) {
            val muted = 10134450
            val line = if (p.starterPerk < 0)
                class_2561.method_43470("Perk Level: ").method_54663(muted)
                    .method_10852(class_2561.method_43470("not recorded for this run").method_54663(muted))
            else
                class_2561.method_43470("Perk Level: ").method_54663(muted)
                    .method_10852(class_2561.method_43470("${p.starterPerk}").method_54663(perkColor(p.starterPerk) and 0xFFFFFF))
                    .method_10852(class_2561.method_43470(" (when the run started)").method_54663(muted))
            pendingTooltip = listOf(
                class_2561.method_43470(speciesName).method_54663(16777215),
                line,
            )
        }
    }

    /** Portrait cache key scoped to the attempt screen, per player slot and part. */
    private fun attemptPortraitKey(slot: Int, part: String, speciesId: String, aspects: List<String>, prefix: String = "#att"): String =
        "$prefix$slot|$part|${portraitKey(speciesId, aspects)}"

    /** "Perk N" for the starter's perk level; "Perk —" when it was not recorded. */
    private fun perkLabel(perk: Int): String = if (perk < 0) "Perk —" else "Perk $perk"

    /**
     * A negative perk is unrecorded (muted), 0 to 1 is light gray, 2 to 7 gets the normal accent,
     * and 8 or more gets gold.
     */
    private fun perkColor(perk: Int): Int = when {
        perk < 0 -> -6642766
        perk >= 8 -> argb(255, 16763210)
        perk >= 2 -> argb(255, 5826784)
        else -> -1512206
    }

    /** Name color: white for the client's own row, light gray otherwise. */
    private fun attemptNameColor(p: AdventureAttemptPlayer): Int {
        // The safe-call chain yields null when there is no client player.
        val self = field_22787?.field_1724?.method_5667()
        return if (p.uuid == self) -1 else -1512206
    }

    /** A compact team row of Cobblemon portraits; a gold cell and star mark a shiny. */
    private fun drawAttemptTeam(g: class_332, team: List<AdventureTeamMember>, slot: Int, x0: Int, y: Int, cell: Int, gap: Int, mouseX: Int, mouseY: Int, keyPrefix: String = "#att") {
        // An empty team shows a muted "Unknown" placeholder instead of cells.
        if (team.isEmpty()) {
            drawScaled(g, "Unknown", x0, y + 4, -6642766, 0.62f)
            return
        }
        // Only 42-pixel cells count as big. They get held-item icons at 0.75 scale (12 pixels),
        // and smaller cells get 0.5 scale (8 pixels).
        val big = cell >= 42
        val iSc = if (big) 0.75 else 0.5
        val iSz = (16 * iSc).toInt()
        // Only the first six members are drawn. Extra entries are ignored.
        team.take(6).forEachIndexed { i, m ->
            val cx = x0 + i * (cell + gap)
            val r = intArrayOf(cx, y, cx + cell, y + cell)
            val hov = hit(r, mouseX, mouseY)
            // A shiny cell is always highlighted and gold, hovered or not.
            drawCell(g, r, if (m.shiny) 16763210 else 5826784, hov || m.shiny)
            // The key includes the player slot and team index, so the same species in two
            // positions gets separate portrait keys.
            drawMonPortrait(g, m.speciesId, m.aspects, r[0] + 1, r[1] + 1, cell - 2, key = attemptPortraitKey(slot, "t${i}", m.speciesId, m.aspects, keyPrefix))
            if (m.shiny) {
                val sp = argb(255, 16763210)
                if (big) drawScaled(g, "✦", r[2] - 8, r[1] + 2, sp, 0.75f)
                else drawScaled(g, "✦", r[2] - 6, r[1] + 2, sp, 0.62f)
            }
            // Held item floats in the slot corner.
            m.item.takeIf { it.isNotBlank() }?.let { id ->
                iconStack(id)?.let {
                    // Anchors the item icon one pixel inside the cell's bottom-right corner.
                    renderScaledGuiItemIcon(it, r[2] - iSz - 1, r[3] - iSz - 1, iSc, matrix = g.method_51448())
                }
            }
            // Hovering a member replaces any tooltip queued earlier in this pass.
            if (hov) pendingTooltip = attemptMemberTooltip(m)
        }
    }

    /*
     * Draws the attempt lists, the attempt member tooltip and the end of run summary of the adventure
     * screen. [renderRunSummary] is the entry point for the summary. It reads the summary from
     * AdventureClientHooks, resets the per-summary view state when the id changes, confirms to the
     * server once that the summary is shown, and then draws the header, ribbon, body and footer in
     * that order. The timestamps set at reset feed [summaryBusy] and the armed checks that gate the
     * buttons, and [summaryCountUp] drives the score animation. The reset must run before the confirm
     * and the drawing so that the timing and count-up state belong to the summary now on screen.
     */
    /**
     * The Pokemon Adventure screen. This part holds the attempt lists, the member tooltip
     * and the end of run summary (its header, points line and timing gates).
     */

    /** The attempt member tooltip: species name, shiny marker, then the parsed set's lines
     * with the held item's name; an unreadable set falls back to [bestTeamTooltip]. */
    private fun attemptMemberTooltip(member: AdventureTeamMember): List<class_2561> {
        // A null result from parse means the set text could not be read, so the simpler best team
        // tooltip is used instead.
        val set = AdventureSet.parse(member.set)
            ?: return bestTeamTooltip(member)

        val lines = arrayListOf<class_2561>(
            class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF)
        )
        if (member.shiny) {
            lines += class_2561.method_43470("\u2726 Shiny").method_54663(0xFFC94A)
        }
        // A blank item gives a null name, which tooltipLines receives as is.
        val itemName = member.item.takeIf { it.isNotBlank() }?.let { itemDisplayName(it) }
        lines += set.tooltipLines(itemName)
        return lines
    }

    /** A run attempt's restrictions (left) and buffs (right), each name with its description as tooltip. */
    private fun drawAttemptLists(g: class_332, a: AdventureAttemptPacket, top: Int, mouseX: Int, mouseY: Int) {
        val left = contentLeft()
        // Two equal columns with a 12 px gap: a content width of 300 gives (300 - 12) / 2 = 144,
        // so the buffs column starts at left + 156.
        val colW = (contentRight() - left - 12) / 2
        // Every restriction name uses the same red, and the descriptions list lines up with the
        // names by index.
        drawBestList(g, "Restrictions", a.restrictions.map { it.name to 0xFF5C5C }, a.restrictions.map { it.description }, left, top, colW, mouseX, mouseY)
        // Buff names take their colour from the buff's tier.
        drawBestList(g, "Buffs", a.buffs.map { it.name to buffTierColor(it.tier) }, a.buffs.map { it.description }, left + colW + 12, top, colW, mouseX, mouseY)
    }

    /** The end of run summary: header, ribbon, the solo or duos body, and the footer. */
    private fun renderRunSummary(g: class_332, mouseX: Int, mouseY: Int) {
        // With no summary only a centred notice is drawn, and the method returns before any view
        // state changes.
        val sum = AdventureClientHooks.runSummary ?: run {
            g.method_25300(field_22793, "That run isn't available.", originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt())
            return
        }
        // A newly arrived summary resets the view state.
        if (sum.summaryId != summaryViewId) {
            resetSummaryView(sum.summaryId)
        }
        // Runs every frame, but [confirmSummaryShown] only sends once for each session and id
        // pair.
        confirmSummaryShown(sum.summaryId)
        drawSummaryHeader(g, sum)
        drawSummaryRibbon(g, sum, mouseX, mouseY)
        // A summary with a partner uses the duos body; every other summary uses the solo body.
        if (sum.hasPartner) drawSummaryDuos(g, sum, mouseX, mouseY) else drawSummarySolo(g, sum, mouseX, mouseY)
        drawSummaryFooter(g, sum, mouseX, mouseY)
    }

    /** Tells the server once per session and summary id that the summary was drawn; id 0 is never confirmed. */
    private fun confirmSummaryShown(id: Int) {
        // If session 3 and id 7 were already confirmed, later frames skip the send; a move to
        // session 4 with id 7 sends it again.
        if (id != 0 && (sessionId != summaryShownSession || id != summaryShownId)) {
            summaryShownSession = sessionId
            summaryShownId = id
            AdventureClientHooks.summaryLog("drawn: session $sessionId summaryId $id (confirmed to the server)")
            sendAction(29, 4, id.toString(), awaitReply = false)
        }
    }

    /** Resets the view state for the summary with the given id. */
    private fun resetSummaryView(id: Int) {
        summaryViewId = id
        // Restarts the 500 ms arming delay of the retry and leave buttons and the 900 ms score
        // count-up.
        summaryShownAt = now()
        summaryRetryIgnoredAt = 0L
        summaryKeyTypedAt = 0L
        // Zero means no action has been sent for this view, so [summaryBusy] only depends on
        // actionsBlocked.
        summarySentAt = 0L
        unredeemedPrompt = 0
        // Records the held states of the keys at the moment the new summary view starts.
        syncSummaryHeldKeys()
        // The score counts up only once per summary id, never for id 0 or with reduced effects.
        summaryCountUp = id != 0 && id != AdventureClientHooks.runSummaryCountedId && !PullRevealFx.reducedEffects()
        // Storing the id means that showing the same summary again does not repeat the count-up.
        if (id != 0) AdventureClientHooks.runSummaryCountedId = id
    }

    /** Reads whether ESC and the bound inventory key are currently held from the raw window. */
    private fun syncSummaryHeldKeys() {
        val mc = class_310.method_1551()
        val window = mc.method_22683().method_4490()
        // 256 is the escape key code.
        summaryEscHeld = class_3675.method_15987(window, 256)
        val inventory = mc.field_1690.field_1822.boundKey()
        // The inventory key counts as held only when its binding type is class_307.field_1668 and
        // its code is not negative; the code check comes before the window is polled.
        summaryInvHeld = inventory.method_1442() == class_3675.class_307.field_1668 &&
            inventory.method_1444() >= 0 && class_3675.method_15987(window, inventory.method_1444())
    }

    /** The summary buttons are busy while actions are blocked or for 2.5 s after a sent action. */
    private fun summaryBusy(): Boolean =
        actionsBlocked() || (summarySentAt > 0L && now() - summarySentAt < 2500L)

    /**
     * Retry needs both delays to pass: after a reset at t = 1000 and an ignored retry at t = 1300,
     * retry arms at t = 1800.
     */
    private fun summaryRetryArmed(): Boolean =
        !summaryBusy() && now() - summaryShownAt >= 500L && now() - summaryRetryIgnoredAt >= 500L

    /**
     * Leave only waits out the busy state and the 500 ms after the reset.
     */
    private fun summaryLeaveArmed(): Boolean =
        !summaryBusy() && now() - summaryShownAt >= 500L

    /**
     * Cancel has no time delay and is blocked only while busy.
     */
    private fun summaryCancelArmed(): Boolean =
        !summaryBusy()

    /** The score to draw, eased up to the final value over 900 ms when counting up. */
    private fun summaryShownScore(sum: AdventureRunSummaryPacket): Int {
        // Without count-up, or with a score of zero or less, the final score is shown at once.
        return if (summaryCountUp && sum.score > 0) {
            // Progress is the elapsed share of 900 ms, for example 0.5 at 450 ms, clamped so it
            // stops at 1 from 900 ms on.
            val p = ((now() - summaryShownAt).toFloat() / 900f).coerceIn(0f, 1f)
            (sum.score * PullRevealFx.easeOutCubic(p)).roundToInt()
        } else sum.score
    }

    private fun summaryTitle(sum: AdventureRunSummaryPacket): String =
        sum.title.ifBlank {
            when (sum.outcome) {
                "disqualified" -> "Disqualified"
                "won" -> "Victory!"
                "fled" -> "Fled"
                "lost" -> "Defeat"
                else -> "Run Over"
            }
        }

    private fun summaryOutcomeRgb(outcome: String): Int {
        // Only a win is gold; disqualified, fled and lost share the red, and unknown outcomes are
        // grey.
        return when (outcome) {
            "disqualified" -> 0xE5533C
            "won" -> 0xFFC94A
            "fled" -> 0xE5533C
            "lost" -> 0xE5533C
            else -> 0x9AA3B2
        }
    }

    private fun summaryRoundText(sum: AdventureRunSummaryPacket): String {
        // A max round of 0 or less leaves out the denominator, giving for example "Round 5".
        return if (sum.maxRound > 0) "Round ${sum.finalRound} / ${sum.maxRound}" else "Round ${sum.finalRound}"
    }

    /** A run time as m:ss, or h:mm:ss from an hour on. */
    private fun runTimeText(ms: Long): String {
        // Negative times count as 0, and the division drops any partial second.
        val total = ms.coerceAtLeast(0L) / 1000L
        val hours = total / 3600L
        val minutes = (total % 3600L) / 60L
        val seconds = total % 60L
        // 3 725 000 ms gives 3725 s, shown as 1:02:05; 65 000 ms gives 1:05.
        return if (hours > 0L) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%d:%02d", minutes, seconds)
    }

    /** Draws coloured segments in a row, separated by [separator], stopping at [maxRight]
     * (the last one ellipsized). Returns the x where drawing stopped. */
    private fun drawSummarySegments(
        g: class_332, segments: List<Pair<String, Int>>, x0: Int, y: Int, maxRight: Int, scale: Float,
        separator: String = "   ",
    ): Int {
        var x = x0
        // The returns inside this inline lambda leave the whole function, so drawing stops at the
        // first segment that does not fit.
        segments.forEachIndexed { i, (text, color) ->
            if (i > 0 && separator.isNotEmpty()) {
                // A separator that would reach [maxRight] is not drawn, and the x before it is
                // returned.
                if (x + sw(separator, scale) >= maxRight) return x
                drawScaled(g, separator, x, y, 0xFF9AA3B2.toInt(), scale)
                x += sw(separator, scale)
            }
            // No room is left for this segment's text.
            if (maxRight - x <= 0) return x
            val shown = ellipsizeScaled(text, maxRight - x, scale)
            drawScaled(g, shown, x, y, color, scale)
            x += sw(shown, scale)
            // A shortened segment means no later segment can fit, so drawing stops here.
            if (shown != text) return x
        }
        return x
    }

    /** The summary header plate: title and detail on the left, the score with its bonus and
     * the points line on the right, the run segments and the coins along the rows. */
    private fun drawSummaryHeader(g: class_332, sum: AdventureRunSummaryPacket) {
        val left = contentLeft()
        val right = contentRight()
        val top = contentTop()
        // The plate rectangle is left, top, right, bottom and is 34 px tall.
        val r = intArrayOf(left, top, right, top + 34)
        val outcomeRgb = summaryOutcomeRgb(sum.outcome)
        drawPlate(g, r, outcomeRgb, 0f)
        // Outcome coloured stripe on the plate's left edge.
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(230, outcomeRgb))

        val textRight = right - 8
        // With a raw score of 12000 and a 25 % bonus this gives "   12,000 + 25% " followed by the
        // bonus label; with no bonus it is empty.
        val bonus = if (sum.bonusPercent > 0)
            "   " + "%,d + %d%% ".format(sum.rawScore, sum.bonusPercent) + SUM_BONUS_LABEL else ""
        // The score label and the bonus together are right-aligned to [textRight] at 0.62 scale.
        val labelX = textRight - sw(SUM_SCORE_LABEL, 0.62f) - sw(bonus, 0.62f)
        drawScaled(g, SUM_SCORE_LABEL, labelX, top + 4, 0xFF9AA3B2.toInt(), 0.62f)
        if (bonus.isNotEmpty()) {
            drawScaled(g, bonus, labelX + sw(SUM_SCORE_LABEL, 0.62f), top + 4, 0xFFE8ECF2.toInt(), 0.62f)
        }
        val scoreText = "%,d".format(sum.score)
        // The layout uses the final score's width, so the title bound does not move while the
        // shown score counts up.
        val scoreLeft = textRight - sw(scoreText, 1.35f)
        val shownScore = "%,d".format(summaryShownScore(sum))
        drawScaled(g, shownScore, textRight - sw(shownScore, 1.35f), top + 11, argb(255, 0xFFC94A), 1.35f)
        val claim = summaryPointsLine(sum)
        val (points, pointsColor) = claim
        // The points line is right-aligned on the bottom row.
        val pointsX = textRight - sw(points, 0.62f)
        drawScaled(g, points, pointsX, top + 27, pointsColor, 0.62f)

        val tx = left + 8
        val run = ArrayList<Pair<String, Int>>(4)
        run += summaryRoundText(sum) to 0xFFE8ECF2.toInt()
        run += modeLabel(sum.mode) to argb(255, modeRgb(sum.mode))
        if (sum.difficulty.isNotBlank()) {
            val difficulty = AdventureTheme.difficultyLabel(sum.difficulty)
            run += difficulty.name to argb(255, difficulty.color)
        }
        if (sum.runTimeMs >= 0L) run += (SUM_TIME_LABEL + runTimeText(sum.runTimeMs)) to 0xFFE8ECF2.toInt()
        // The run segments stop 8 px before the points line.
        val runEnd = drawSummarySegments(g, run, tx, top + 27, pointsX - 8, 0.62f)

        // The coins go on the bottom row when the run segments leave room, else on the top row left of the score label.
        val coinsValue = "%,d".format(sum.rogueCoins.coerceAtLeast(0))
        // The coins keep the same position even when their value is negative, because the value is
        // drawn as at least 0.
        val coinsW = sw(SUM_COINS_LABEL, 0.62f) + sw(coinsValue, 0.62f)
        // Room for the wider of the two point line variants.
        val pointsRoomW = maxOf(sw(points, 0.62f),
            sw(points.replace(SUM_POINTS_REDEEMED_LABEL, SUM_POINTS_REDEEM_LABEL), 0.62f))
        // The room reserved for points is the wider of the redeem and redeemed wordings, plus a 10
        // px gap, so the coins do not move when the points state changes.
        val bottomCoinsX = textRight - pointsRoomW - 10 - coinsW
        val coinsY: Int
        // The bottom row is used only if at least 8 px stay between the end of the run segments
        // and the coins.
        if (runEnd <= bottomCoinsX - 8) {
            coinsY = top + 27
            drawScaled(g, SUM_COINS_LABEL, bottomCoinsX, coinsY, 0xFF9AA3B2.toInt(), 0.62f)
            drawScaled(g, coinsValue, bottomCoinsX + sw(SUM_COINS_LABEL, 0.62f), coinsY, 0xFFE8ECF2.toInt(), 0.62f)
        } else {
            coinsY = top + 4
            drawScaled(g, SUM_COINS_LABEL, labelX - 10 - coinsW, coinsY, 0xFF9AA3B2.toInt(), 0.62f)
            drawScaled(g, coinsValue, labelX - 10 - coinsW + sw(SUM_COINS_LABEL, 0.62f), coinsY, 0xFFE8ECF2.toInt(), 0.62f)
        }
        // The title is ellipsized before the coins (when on the top row), the score label and the score.
        val title = summaryTitle(sum)
        // The title must end 8 px before the coins on the top row, or the score label, and also
        // before the score, whichever comes first.
        val titleRight = minOf(if (coinsY == top + 4) labelX - 10 - coinsW else labelX, scoreLeft) - 8
        drawScaled(g, ellipsizeScaled(title, titleRight - tx, 1.5f), tx, top + 4, argb(255, outcomeRgb), 1.5f)
        if (sum.detail.isNotBlank()) {
            // The detail line is bounded only by the score, because it sits below the score label
            // row.
            val detail = ellipsizeScaled(sum.detail, scoreLeft - 8 - tx, 0.75f)
            drawScaled(g, detail, tx, top + 19, 0xFFE8ECF2.toInt(), 0.75f)
        }
    }

    /** The points line and its colour: redeemable or redeemed points of the Pokecards run,
     * else the summary's points, else the no points label. */
    private fun summaryPointsLine(sum: AdventureRunSummaryPacket): Pair<String, Int> {
        // A Pokecards run in state 1 shows gold redeemable points and in state 2 green redeemed
        // points; any other state falls through to the summary's own points.
        val p = summaryPokecardRun()
        return when {
            p != null && p.runState == 1 ->
                "+%,d ".format(summaryRedeemPoints(sum, p)) + SUM_POINTS_REDEEM_LABEL to argb(255, 0xFFC94A)
            p != null && p.runState == 2 ->
                "+%,d ".format(summaryRedeemPoints(sum, p)) + SUM_POINTS_REDEEMED_LABEL to argb(255, 0x55D96A)
            sum.roguePoints > 0L ->
                "+%,d ".format(sum.roguePoints) + SUM_POINTS_LABEL to argb(255, 0xFFC94A)
            else -> SUM_NO_POINTS_LABEL to 0xFF9AA3B2.toInt()
        }
    }

    /** The Pokecards run's points when set, else the summary's. */
    private fun summaryRedeemPoints(sum: AdventureRunSummaryPacket, p: AdventurePokecardsPacket): Long =
        when {
            // The run's own points are used only when they are positive, otherwise the summary's
            // points are used.
            p.runRoguePoints > 0L -> p.runRoguePoints
            else -> sum.roguePoints
        }

    /*
     * Draws the run-summary page of the adventure screen and decides the pokecard warning and redeem
     * states shown on it. drawSummarySolo or drawSummaryDuos lays out player plates and final teams,
     * then calls drawSummaryLists, which calls drawSummaryList once for the restrictions column and
     * once for the buffs column. drawSummaryRibbon adds a notes line and a personal-best pill above
     * the plates. No draw method shows a tooltip itself: each hover check stores lines in
     * pendingTooltip, so a later hit in the same pass replaces an earlier one. The pokecard checks
     * combine snapshot with AdventureClientHooks state.
     */

    private class SummaryListEntry(
        val name: String,
        val rgb: Int,
        val description: String,
        val disabled: Boolean,
    )

    /**
     * Returns the pokecards state to use for the summary, or null for none. A real packet wins and
     * counts only if its runState is nonzero. Without one, a packet is built from the summary's
     * points. Example: pokecardsServer true and roguePoints 1200 give cards 1200 with runState 1,
     * while roguePoints 0 gives null.
     */
    private fun summaryPokecardRun(): AdventurePokecardsPacket? {
        if (snapshot?.page != 30) return null
        val s = AdventureClientHooks.runSummary ?: return null
        val pc = AdventureClientHooks.pokecards
        if (pc != null) return pc.takeIf { it.runState != 0 }
        // No pokecards packet yet: stand in for the run's points when the server supports pokecards.
        if (!AdventureClientHooks.pokecardsServer || s.roguePoints <= 0L) return null
        return AdventurePokecardsPacket(
            active = true, runRoguePoints = s.roguePoints, runState = 1
        )
    }

    /**
     * True only when summaryPokecardRun had to build its packet from roguePoints.
     */
    private fun summaryPokecardsUnknown(): Boolean = AdventureClientHooks.pokecards == null && summaryPokecardRun() != null

    /**
     * Warns only while runState is 1. With a real packet, pokecardsNow() must also report a count
     * above zero. With a built packet the count is unknown, so it warns anyway.
     */
    private fun summaryWarnsUnredeemed(): Boolean {
        val pc = summaryPokecardRun() ?: return false
        if (pc.runState != 1) return false
        if (!summaryPokecardsUnknown() && (pokecardsNow()?.count ?: 0) <= 0) return false
        return true
    }

    /** After the 500 ms lockout, and only while no summary action is busy. */
    private fun summaryRedeemArmed(): Boolean = !summaryBusy() && now() - summaryShownAt >= 500L

    /** Optional ribbon above the run summary team plates: right side lists achievement and quest
     *  counts (hover for the names); personal bests get a visible pill on the left
     *  (hover for detail). Both sides stay fully blank when there's nothing to show. */
    private fun drawSummaryRibbon(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft(); val right = contentRight()
        // 37 puts the ribbon 13 px above the plates, which start at contentTop() + 50. ty sits 2
        // px inside the 9 px ribbon row.
        val y = contentTop() + 37
        val ty = y + 2
        // Optional notes on the right
        val achCount = sum.achievements.size
        val qstCount = sum.quests.size
        // Stays at right when there are no notes, so the previous-best text may then run to right
        // - 8.
        var notesLeft = right
        if (achCount + qstCount > 0) {
            val parts = ArrayList<Pair<String, Int>>(2)
            if (achCount > 0) parts.add("$achCount ${if (achCount == 1) "Achievement" else "Achievements"}" to argb(255, 0xFFC94A))
            if (qstCount > 0) parts.add("$qstCount ${if (qstCount == 1) "Rogue Path task" else "Rogue Path tasks"}" to argb(255, 0x6CB4FF))
            val widthOf = { s: String -> sw(s, 0.62f) }
            // One three-space separator goes between parts. With both counts present there is one
            // separator, and with one count there is none.
            val totalW = widthOf("✦ ") + parts.sumOf { widthOf(it.first) } + widthOf("   ") * (parts.size - 1)
            // Right-aligns the notes with a 2 px margin.
            notesLeft = right - 2 - totalW
            // Gold ✦ followed by the counts; hover for the names
            drawScaled(g, "✦ ", notesLeft, ty, argb(255, 0xFFC94A), 0.62f)
            drawSummarySegments(g, parts, notesLeft + widthOf("✦ "), ty, right, 0.62f, "   ")
            // The hover box starts 2 px left of the star and covers the 9 px row.
            if (hit(intArrayOf(notesLeft - 2, y, right, y + 9), mx, my)) pendingTooltip = summaryNotesTooltip(sum)
        }

        // Personal bests on the left (its own self-contained tooltip)
        if (!sum.newBest) return
        val pillW = sw(SUM_PB_LABEL, 0.62f) + 8
        val pill = intArrayOf(left, y, left + pillW, y + 9)
        // Reduced effects fix the pulse at 0.5, which gives a ring alpha of 48 + 112 * 0.5 = 104.
        val pulse = if (PullRevealFx.reducedEffects()) 0.5f else noticePulse()
        drawRoundedRing(
            g, pill[0] - 1, pill[1] - 1, pill[2] + 1, pill[3] + 1,
            argb((48 + 112 * pulse).toInt(), 0xFFC94A),
        )
        fillRounded(g, pill[0], pill[1], pill[2], pill[3], argb(255, 0xFFC94A))
        drawCenteredScaled(g, SUM_PB_LABEL, (pill[0] + pill[2]) / 2, ty, PLAY_INK, 0.62f, false)
        // The previous best stays visible beside the pill, with the partner when there was one.
        var extentRight = pill[2]
        // A negative previousBest draws nothing beside the pill and leaves the matching tooltip
        // line out.
        if (sum.previousBest >= 0) {
            val parts = arrayListOf(
                SUM_PREVIOUS_BEST_LABEL to 0xFF9AA3B2.toInt(),
                "%,d".format(sum.previousBest) to 0xFFE8ECF2.toInt(),
            )
            if (sum.previousBestPartner.isNotBlank()) {
                parts += SUM_WITH_LABEL to 0xFF9AA3B2.toInt()
                parts += sum.previousBestPartner to 0xFFE8ECF2.toInt()
            }
            // Clipped 8 px before the notes. The returned x becomes the right edge of the hover
            // box.
            extentRight = drawSummarySegments(g, parts, pill[2] + 5, ty, notesLeft - 8, 0.62f, "")
        }
        // maxOf keeps the hover box at least as wide as the pill.
        if (hit(intArrayOf(pill[0], y, maxOf(extentRight, pill[2]), y + 9), mx, my)) {
            val dim = 0x9AA3B2
            val tip = mutableListOf<class_2561>()
            tip.add(class_2561.method_43470("New personal best!").method_54663(0xFFC94A))
            tip.add(class_2561.method_43470("This run: ").method_54663(dim)
                .method_10852(class_2561.method_43470("%,d".format(sum.score)).method_54663(0xFFFFFF)))
            if (sum.previousBest >= 0) {
                val prev = class_2561.method_43470("Your best in ${modeLabel(sum.mode)} before it: ")
                    .method_54663(dim)
                    .method_10852(class_2561.method_43470("%,d".format(sum.previousBest)).method_54663(0xFFFFFF))
                if (sum.previousBestPartner.isNotBlank()) {
                    prev.method_10852(class_2561.method_43470(" with ").method_54663(dim))
                        .method_10852(class_2561.method_43470(sum.previousBestPartner).method_54663(0xFFFFFF))
                }
                tip.add(prev)
            }
            pendingTooltip = tip
        }
    }

    /**
     * A header is added only for a list that has entries. Each note then adds its own lines below
     * it.
     */
    private fun summaryNotesTooltip(sum: AdventureRunSummaryPacket): List<class_2561> {
        val out = ArrayList<class_2561>()
        if (sum.achievements.isNotEmpty()) {
            out.add(class_2561.method_43470("Achievements unlocked this run").method_54663(0xFFC94A))
            for (note in sum.achievements) out.addAll(summaryNoteLines(note))
        }
        if (sum.quests.isNotEmpty()) {
            out.add(class_2561.method_43470("Rogue Path tasks completed this run").method_54663(0x6CB4FF))
            for (note in sum.quests) out.addAll(summaryNoteLines(note))
        }
        return out
    }

    /**
     * Each note gives a white name line, then its description wrapped at 220 and indented four
     * spaces. A blank description adds no lines.
     */
    private fun summaryNoteLines(note: AdventureRunSummaryNote): List<class_2561> {
        val dim = 0x9AA3B2
        return buildList {
            add(class_2561.method_43470(" ✦ ${note.name}").method_54663(0xFFFFFF))
            if (note.description.isNotBlank()) {
                for (line in wrapStrings(note.description, 220, 1f)) {
                    add(class_2561.method_43470("    $line").method_54663(dim))
                }
            }
        }
    }

    /** Solo run summary: the player's team alone in the upper corner, lists filling the width. */
    private fun drawSummarySolo(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft()
        val y = contentTop() + 50
        // Reserves 202 px at the right edge for the team column.
        val teamW = 168 + 34
        val teamX = contentRight() - teamW
        // The plate fills the width up to 6 px before the team column and is 40 px tall.
        drawSummaryPlate(g, sum.self, 0, intArrayOf(left, y, teamX - 6, y + 40))
        drawScaled(g, "Final Team", teamX, y, 0xFF9AA3B2.toInt(), 0.62f)
        // 32 px icons placed at y + 8 end flush with the plate's bottom edge.
        drawAttemptTeam(g, sum.self.team, 0, teamX, y + 40 - 32, 32, 2, mx, my, "#sum")
        // Solo leaves room for 7 list rows, starting 5 px below the plate.
        drawSummaryLists(g, sum, y + 45, 7, mx, my)
    }

    /** Duo run summary: each player's plate and team side by side, lists below. */
    private fun drawSummaryDuos(g: class_332, sum: AdventureRunSummaryPacket, mx: Int, my: Int) {
        val left = contentLeft()
        val y = contentTop() + 50
        // Example: a content width of 400 gives columns of (400 - 4) / 2 = 198, so the second
        // column starts at left + 202.
        val colW = (contentRight() - left - 4) / 2
        // The index doubles as the slot that keys portraits and team icons.
        for ((i, player) in arrayOf(sum.self, sum.partner).withIndex()) {
            val cx = left + i * (colW + 4)
            val r = intArrayOf(cx, y, cx + colW, y + 36)
            drawSummaryPlate(g, player, i, r)
            drawScaled(g, "Final Team", cx, y + 39, 0xFF9AA3B2.toInt(), 0.62f)
            drawAttemptTeam(g, player.team, i, cx, y + 46, 26, 2, mx, my, "#sum")
        }
        // Teams end at y + 72 (46 + 26), so the lists start at y + 76 and have room for only 4
        // rows.
        drawSummaryLists(g, sum, y + 76, 4, mx, my)
    }

    /** A compact participant plate for the summary screen: starter portrait, player head, name,
     *  starter, perk. [slot] keys the starter portrait. */
    private fun drawSummaryPlate(g: class_332, player: AdventureAttemptPlayer, slot: Int, r: IntArray) {
        // The portrait is square and 4 px shorter than the plate: 36 for a 40 px plate, 32 for a
        // 36 px one.
        val size = r[3] - r[1] - 4
        drawPlate(g, r, 0x58E8E0, 0f)
        if (player.starterSpeciesId.isNotBlank()) {
            drawMonPortrait(g, player.starterSpeciesId, player.starterAspects, r[0] + 3, r[1] + 2, size,
                key = attemptPortraitKey(slot, "s", player.starterSpeciesId, player.starterAspects, "#sum"))
        }
        val tx = r[0] + size + 8
        // Example: a 40 px plate gives ty = r[1] + 6, with the three lines at offsets 0, 11 and
        // 22.
        val ty = r[1] + (r[3] - r[1] - 27) / 2 // vertically centers the three-line text block
        val headKey = skinFor(player.uuid)
        val headSize = 10
        val nameX = tx + headSize + 3 // head, gap, name
        val headY = ty - 1
        class_7532.method_52722(g, headKey, tx, headY, headSize)
        val s = 0.75f
        // The name is ellipsized to end 4 px before the plate's right edge.
        drawScaled(g, ellipsizeScaled(player.name.ifBlank { "Unknown" }, r[2] - 4 - nameX, s), nameX, ty, attemptNameColor(player), s)
        drawScaled(g, ellipsizeScaled(speciesDisplayName(player.starterSpeciesId).ifBlank { "Unknown" }, r[2] - 4 - tx, s), tx, ty + 11, 0xFFE8ECF2.toInt(), s)
        drawScaled(g, perkLabel(player.starterPerk), tx, ty + 22, perkColor(player.starterPerk), 0.62f)
    }

    /** The summary's lists. [maxRows] caps legible rows; overflow collapses behind a "+N more"
     *  hover tooltip so the summary itself can never run off-screen. */
    private fun drawSummaryLists(g: class_332, sum: AdventureRunSummaryPacket, top: Int, maxRows: Int, mx: Int, my: Int) {
        val left = contentLeft()
        // Two equal columns with a 12 px gap between them.
        val colW = (contentRight() - left - 12) / 2
        // Disabled restrictions are grey and active ones red. Buffs are never disabled.
        val restrictions = sum.restrictions.map { SummaryListEntry(it.name, if (it.disabled) 0x9AA3B2 else 0xFF5C5C, it.description, it.disabled) }
        drawSummaryList(g, "Restrictions", restrictions, left, top, colW, maxRows, mx, my)
        val buffs = sum.buffs.map { SummaryListEntry(it.name, buffTierColor(it.tier), it.description, false) }
        drawSummaryList(g, "Buffs", buffs, left + colW + 12, top, colW, maxRows, mx, my)
    }

    private fun drawSummaryList(g: class_332, header: String, entries: List<SummaryListEntry>, x: Int, top: Int, w: Int, maxRows: Int, mx: Int, my: Int) {
        drawScaled(g, header, x, top, 0xFF9AA3B2.toInt(), 0.62f)
        if (entries.isEmpty()) {
            drawScaled(g, "None", x, top + 10, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        // Cap legible rows, but never collapse a single leftover entry behind "+1 more".
        val shown = if (entries.size <= maxRows + 1) entries.size else maxRows
        for (i in 0 until shown) {
            val e = entries[i]
            // Rows are 8 px apart, starting 10 px below the header.
            val rowY = top + 10 + i * 8
            val line = ellipsizeScaled(e.name, w, 0.62f)
            drawScaled(g, line, x, rowY, argb(255, e.rgb), 0.62f)
            // Disabled entries keep their colour but get a dim strikethrough.
            if (e.disabled) g.method_25294(x, rowY + 3, x + sw(line, 0.62f), rowY + 4, argb(208, e.rgb))
        }
        // Counts the "+N more" line, so hovering it also opens the tooltip.
        val hoverRows = if (entries.size > shown) shown + 1 else shown
        if (entries.size > shown) {
            drawScaled(g, "+${entries.size - shown} more", x, top + 10 + shown * 8, 0xFF9AA3B2.toInt(), 0.62f)
        }
        // The tooltip lists every entry with its description, including entries hidden behind "+N
        // more".
        if (hit(intArrayOf(x, top, x + w, top + 10 + hoverRows * 8), mx, my)) {
            pendingTooltip = entries.map { e ->
                val c = class_2561.method_43470(e.name).method_54663(e.rgb)
                if (e.disabled) c.method_10852(class_2561.method_43470(" (Disabled)").method_54663(0x9AA3B2))
                c.method_10852(class_2561.method_43470(" — ${e.description}").method_54663(0x9AA3B2))
            }
        }
    }

    /*
     * Draws the end-of-run summary footer of an adventure screen and handles its clicks: a redeem
     * button for a pokecard offer on the left, Retry, Leave and an optional Cancel laid out right to
     * left, and a wrapped status note between them. Both the draw path and clickRunSummary take their
     * geometry from summaryButtonRects, so hit boxes always match what is drawn. Draw methods never
     * render tooltips themselves; they set pendingTooltip, and the footer draws it at the end of the
     * frame. The packet's retry field drives labels, enabling and colors: 1 and 3 are open, 2 waits on
     * the partner and 4 is starting. Leaving or retrying with unredeemed points first opens a
     * confirmation whose kind lives in unredeemedPrompt and which clears itself once it no longer
     * applies.
     */

    /**
     * Identifies which footer button a rectangle belongs to; list order comes from
     * summaryButtonRects.
     */
    private enum class SummaryButton { RETRY, CANCEL, LEAVE, REDEEM }

    /** Redeem on the left when this run has a pokecard offer; retry, leave and the optional cancel run right to left from the panel edge. */
    private fun summaryButtonRects(sum: AdventureRunSummaryPacket): List<Pair<SummaryButton, IntArray>> {
        // Capacity 4 covers the most buttons possible: redeem, retry, leave and cancel. Each
        // IntArray holds x0, y0, x1, y1.
        val rects = ArrayList<Pair<SummaryButton, IntArray>>(4)
        // Every button is 18 px tall and bottom-aligned with the content area.
        val y0 = contentBottom() - 18
        var left = contentRight()
        if (summaryPokecardRun() != null) {
            rects += SummaryButton.REDEEM to intArrayOf(contentLeft(), y0, contentLeft() + 86, contentBottom())
        }
        // Retry anchors the panel edge so both players keep it in the same place.
        val w = 70
        rects += SummaryButton.RETRY to intArrayOf(left - w, y0, left, contentBottom())
        // Step past retry plus a 6 px gap: with contentRight 300, retry spans 230..300 and leave
        // spans 166..224.
        left -= w + 6
        val leaveW = 58
        rects += SummaryButton.LEAVE to intArrayOf(left - leaveW, y0, left, contentBottom())
        // Continuing that example, left becomes 160, so cancel would span 102..160.
        left -= leaveW + 6
        // Cancel only while this player's Retry waits on the partner
        if (sum.retry == 2) {
            val cw = 58
            rects += SummaryButton.CANCEL to intArrayOf(left - cw, y0, left, contentBottom())
        }
        return rects
    }

    /**
     * Only states 1 and 3 accept a press; 2 and 4 still show a button, but with a status label.
     */
    private fun summaryRetryOpen(sum: AdventureRunSummaryPacket): Boolean = sum.retry == 1 || sum.retry == 3

    private fun drawSummaryFooter(g: class_332, sum: AdventureRunSummaryPacket, mouseX: Int, mouseY: Int) {
        val rects = summaryButtonRects(sum)
        for ((button, r) in rects) {
            when (button) {
                SummaryButton.RETRY -> {
                    drawSummaryRetry(g, sum, r, mouseX, mouseY)
                }
                SummaryButton.LEAVE -> {
                    // Leave looks disabled once the new run is starting (state 4) or while
                    // summaryLeaveArmed is false; clickRunSummary applies the same test.
                    val armed = sum.retry != 4 && summaryLeaveArmed()
                    drawActionButton(g, r, SUM_LEAVE_LABEL, hit(r, mouseX, mouseY), armed)
                    if (hit(r, mouseX, mouseY)) {
                        pendingTooltip = listOfNotNull(
                            class_2561.method_43470("Leave and return to spawn.").method_54663(0xFFFFFF),
                            class_2561.method_43470("Closing this menu (Esc) leaves too.").method_54663(0x9AA3B2),
                            field_22787?.field_1690?.field_1822?.method_16007()?.method_27661()
                                ?.method_27693(" opens your inventory; this page comes back.")?.method_54663(0x9AA3B2),
                        )
                    }
                }
                SummaryButton.CANCEL -> {
                    val armed = summaryCancelArmed()
                    drawActionButton(g, r, SUM_CANCEL_LABEL, hit(r, mouseX, mouseY), armed)
                    if (hit(r, mouseX, mouseY)) {
                        pendingTooltip = listOf(class_2561.method_43470("Take back your Retry.").method_54663(0xFFFFFF))
                    }
                }
                SummaryButton.REDEEM -> {
                    drawSummaryRedeem(g, sum, r, mouseX, mouseY)
                }
            }
        }
        // Retry status note, wrapped between the redeem button and the other buttons and colored by the retry state
        val noteRaw: String = sum.retryNote.ifBlank {
            if (sum.retry == 1) if (sum.hasPartner) "Retry keeps your starters, restrictions and mode once you both press it."
            else "Retry keeps your starter, restrictions and mode."
            else ""
        }
        // The note spans from 8 px right of the redeem button (or the content's left edge) to 8 px
        // left of the leftmost other button.
        val leftEdge = rects.firstOrNull { (b, _) -> b == SummaryButton.REDEEM }?.let { it.second[2] + 8 } ?: contentLeft()
        // minOf always has input, because retry and leave are always in the list.
        val rightEdge = rects.filter { (b, _) -> b != SummaryButton.REDEEM }.minOf { it.second[0] } - 8
        val available = rightEdge - leftEdge
        // Nothing is drawn when there is no text or less than 20 px of room.
        if (noteRaw.isEmpty() || available < 20) return
        val color = when {
            // The default hint is always muted grey; server notes are colored by state, for
            // example amber for 3 and green for 4.
            sum.retryNote.isBlank() -> 0xFF9AA3B2.toInt()
            sum.retry == 3 -> argb(255, 0xFFC94A)
            sum.retry == 2 -> argb(255, 0x58E8E0)
            sum.retry == 4 -> argb(255, 0x55D96A)
            else -> 0xFF9AA3B2.toInt()
        }
        // Wrapped at 0.7 scale. Past two lines, everything after the first is joined and
        // ellipsized onto line two.
        val lines = wrapStrings(noteRaw, available, 0.7f)
        // Keep the note readable without letting it grow the footer, so cap it at 2 lines
            .let { if (it.size <= 2) it else listOf(it[0], ellipsizeScaled(it.drop(1).joinToString(" "), available, 0.7f)) }
        val step = 8
        // Each scaled line is counted as 5 px tall: two lines give blockH 13 and noteTop = bottom
        // − 18 + 2, centering the note in the 18 px button strip.
        val blockH = 5 + (lines.size - 1) * step
        val noteTop = contentBottom() - 18 + (18 - blockH) / 2
        lines.forEachIndexed { i, line ->
            drawScaled(g, line, leftEdge, noteTop + i * step, color, 0.7f)
        }
    }

    private fun drawSummaryRetry(g: class_332, sum: AdventureRunSummaryPacket, r: IntArray, mouseX: Int, mouseY: Int) {
        val hovered = hit(r, mouseX, mouseY)
        val retryOpen = summaryRetryOpen(sum)
        // Waiting and starting replace the Retry text, so the button shows the state even though
        // it can't be pressed.
        val label = when (sum.retry) {
            2 -> SUM_WAITING_LABEL
            4 -> SUM_STARTING_LABEL
            else -> SUM_RETRY_LABEL
        }
        // The button looks enabled only when retry is open and summaryRetryArmed is true.
        val enabled = retryOpen && summaryRetryArmed()
        drawActionButton(g, r, label, hovered, enabled)
        // In state 3 an enabled button gets two amber rings. A pulse of 1 gives alphas of 255 and
        // 112; reduced effects hold pulse at 0.6, giving 191 and 80.
        if (enabled && sum.retry == 3) {
            val pulse = if (PullRevealFx.reducedEffects()) 0.6f
            else 0.5f + 0.5f * sin(now() / 200.0).toFloat()
            drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb((96 + 159 * pulse).toInt(), 0xFFC94A))
            drawRoundedRing(g, r[0] - 2, r[1] - 2, r[2] + 2, r[3] + 2, argb((32 + 80 * pulse).toInt(), 0xFFC94A))
        }
        // Hover details for the retry state
        if (!hovered) return
        val muted = 0x9AA3B2
        val lines = buildList {
            when (sum.retry) {
                1, 3 -> {
                    add(class_2561.method_43470("Start a new run with the same starter, restrictions and mode.").method_54663(0xFFFFFF))
                    if (sum.hasPartner) add(class_2561.method_43470("Both players must press Retry.").method_54663(muted))
                }
                2 -> add(class_2561.method_43470("You pressed Retry: the run restarts once your partner does too.").method_54663(0xFFFFFF))
                4 -> add(class_2561.method_43470("The new run is starting…").method_54663(0xFFFFFF))
                else -> add(class_2561.method_43470("Retry isn't available for this run.").method_54663(0xFFFFFF))
            }
            // The server's note is appended below the state text, wrapped at width 220.
            if (sum.retryNote.isNotBlank())
                wrapStrings(sum.retryNote, 220, 1f).forEach { add(class_2561.method_43470(it).method_54663(muted)) }
        }
        pendingTooltip = lines
    }

    /** The pokecard redeem block: price, hover detail and the player's pokecard state. */
    private fun drawSummaryRedeem(g: class_332, sum: AdventureRunSummaryPacket, r: IntArray, mouseX: Int, mouseY: Int) {
        // No pokecard offer means nothing is drawn, matching summaryButtonRects, which adds REDEEM
        // only in that case.
        val runPc = summaryPokecardRun() ?: return
        val cardsNow = pokecardsNow()
        val unknown = summaryPokecardsUnknown()
        // An unknown count reads as 0, but the unknown branch is checked first, so it still offers
        // redeem.
        val cards = cardsNow?.count ?: 0
        val costText = costText(summaryRedeemPoints(sum, runPc), "Rogue Points")
        val offerHover = hit(r, mouseX, mouseY)

        // Branch order matters: redeemed wins over everything, then unknown state, then having no
        // cards.
        val lines = when {
            runPc.runState == 2 -> { // redeemed
                drawPokecardButton(g, r, SUM_REDEEMED_LABEL, false, false)
                listOf(class_2561.method_43470("You redeemed this run for $costText.").method_54663(0xFFFFFF))
            }
            unknown -> {
                drawPokecardButton(g, r, SUM_REDEEM_LABEL, offerHover, summaryRedeemArmed())
                listOf(
                    class_2561.method_43470("Spend 1 Pokecard to get $costText.").method_54663(0xFFFFFF),
                    class_2561.method_43470("Your Pokecards couldn't be loaded; redeeming checks them.").method_54663(0x9AA3B2),
                )
            }
            // Even without cards the button shows hover feedback, but it is never enabled.
            cards <= 0 -> { // no cards: disabled button, tooltip explains when the next one comes
                drawPokecardButton(g, r, SUM_NO_POKECARDS_LABEL, offerHover, false)
                mutableListOf<class_2561>().apply {
                    cardsNow?.let { pokecardNextText(it) }?.let { add(class_2561.method_43470("$it.").method_54663(0xFFFFFF)) }
                    wrapStrings("You can still redeem this run from History until you start another run.", 220, 1f)
                        .forEach { add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
                }
            }
            else -> {
                drawPokecardButton(g, r, SUM_REDEEM_LABEL, offerHover, summaryRedeemArmed())
                listOf(
                    class_2561.method_43470("Spend 1 Pokecard to get $costText.").method_54663(0xFFFFFF),
                    class_2561.method_43470("You have $cards/${cardsNow?.max ?: cards}.").method_54663(0x9AA3B2),
                )
            }
        }
        // The button is always drawn; its tooltip is set only while the mouse is over it.
        if (offerHover) pendingTooltip = lines
    }

    private fun clickRunSummary(mx: Int, my: Int): Boolean {
        val sum = AdventureClientHooks.runSummary ?: return false
        // The first rectangle containing the click wins. Any hit returns true, so the click is
        // consumed even when the button does nothing.
        val (button, _) = summaryButtonRects(sum).firstOrNull { (_, r) -> hit(r, mx, my) } ?: return false

        when (button) {
            SummaryButton.REDEEM -> {
                // Redeem sends action 31 with the summary id only while both
                // summaryWarnsUnredeemed and summaryRedeemArmed hold; summarySentAt records when.
                if (summaryWarnsUnredeemed() && (summaryRedeemArmed())) {
                    playClick()
                    sendAction(31, 1, sum.summaryId.toString())
                    summarySentAt = now()
                }
            }
            SummaryButton.RETRY -> {
                if (summaryRetryOpen(sum)) {
                    // A press while retry isn't armed only stamps summaryRetryIgnoredAt.
                    // Otherwise, unredeemed points route through prompt kind 2 before op 1 is
                    // sent.
                    if (!summaryRetryArmed()) summaryRetryIgnoredAt = now()
                    else if (summaryWarnsUnredeemed()) openUnredeemedPrompt(2)
                    else sendRunSummaryOp(sum, 1)
                }
            }
            // Cancel only acts while this player's Retry waits on the partner
            SummaryButton.CANCEL -> {
                // Op 2 is sent only in the waiting state, the same state in which
                // summaryButtonRects adds this button.
                if (sum.retry == 2 && summaryCancelArmed()) sendRunSummaryOp(sum, 2)
            }
            SummaryButton.LEAVE -> {
                // Leave never acts once the new run is starting. It goes through prompt kind 1
                // when points are unredeemed, otherwise it sends op 3.
                if (sum.retry != 4 && summaryLeaveArmed()) {
                    if (summaryWarnsUnredeemed()) openUnredeemedPrompt(1)
                    else sendRunSummaryOp(sum, 3)
                }
            }
        }
        return true
    }

    /**
     * Kind 1 is leave and 2 is retry; opening a prompt replaces any prompt already pending.
     */
    private fun openUnredeemedPrompt(kind: Int) {
        playPick()
        unredeemedPrompt = kind
        unredeemedPromptAt = now()
    }

    /** Whether the unredeemed-points prompt still applies to the current run summary. */
    private fun unredeemedPromptValid(): Boolean {
        val sum = AdventureClientHooks.runSummary ?: return false
        if (!summaryWarnsUnredeemed()) return false
        // Each kind lapses when its action could no longer run: leave once state 4 begins, retry
        // once retry is no longer open.
        return when (unredeemedPrompt) {
            1 -> sum.retry != 4
            2 -> summaryRetryOpen(sum)
            else -> true
        }
    }

    /** Confirmation shown before leaving or retrying while this run's points are still unredeemed. */
    private fun drawUnredeemedPrompt(g: class_332, mouseX: Int, mouseY: Int) {
        if (unredeemedPrompt == 0) return
        val sum = AdventureClientHooks.runSummary
        val runPc = summaryPokecardRun()
        // Clearing here hides the popup on the first frame after its condition lapses.
        if (sum == null || runPc == null || !unredeemedPromptValid()) { unredeemedPrompt = 0; return }
        val points = summaryRedeemPoints(sum, runPc)
        val onRetry = unredeemedPrompt == 2
        drawConfirmPopup(
            g, UNREDEEMED_TITLE,
            "%,d RP".format(points),
            "You haven't redeemed this run's ${costText(points, "Rogue Points")}. " +
                if (onRetry) "Retry anyway?" else "Leave anyway?",
            wrapStrings(
                if (onRetry) "Starting a new run means this run can't be redeemed anymore."
                else "You can still redeem it from History until you start another run.",
                220, 0.62f,
            ),
            mouseX, mouseY,
        )
    }

    /*
     * Draws and handles clicks for an adventure menu screen: an Ogerpon mask picker laid out as a
     * three-column grid, an EV spread editor fed by a text payload on the selected starter, and a
     * modal confirmation prompt for run summaries. Render methods draw widgets and set pendingTooltip
     * for whatever is hovered. Click methods hit-test against the same rect builders, so drawing and
     * clicking always agree on positions. Server changes go out as numbered actions through
     * sendAction, except the EV draft, which is edited locally until it is saved. Preview-locked
     * starters show every widget disabled, with lock lines added to the tooltips.
     */

    // --- Run summary prompt ---
    private fun clickUnredeemedPrompt(mx: Int, my: Int): Boolean {
        // Clicks within 300 of now() after the prompt opened are swallowed, so the click that
        // opened it cannot also confirm it.
        if (now() - unredeemedPromptAt < 300) return true
        if (hit(confirmButtonRect(confirm = true), mx, my)) {
            // With no run summary, the prompt just closes and the click is consumed.
            val sum = AdventureClientHooks.runSummary ?: run { unredeemedPrompt = 0; return true }
            // Ignore clicks while a summary op is in flight.
            if (summaryBusy()) return true
            // Read after the busy check, so a busy state returns early and leaves the prompt open;
            // otherwise the prompt closes before any op is sent.
            val kind = unredeemedPrompt
            unredeemedPrompt = 0
            when (kind) {
                // Kind 1 sends op 3 unless retry is already 4.
                1 -> if (sum.retry != 4) sendRunSummaryOp(sum, 3)
                2 -> if (summaryRetryOpen(sum)) sendRunSummaryOp(sum, 1)
                // Kind 3 only closes the screen and sends nothing.
                3 -> {
                    playClick()
                    this.method_25419()
                }
            }
            return true
        }
        // Cancel, or a click outside the dialog, closes it; a click elsewhere inside the dialog
        // does nothing, and every click is consumed either way.
        if (hit(confirmButtonRect(confirm = false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick(); unredeemedPrompt = 0
        }
        return true
    }

    /**
     * Sends action 29 carrying the op and the summary id as text.
     */
    private fun sendRunSummaryOp(sum: AdventureRunSummaryPacket, op: Int) {
        playClick()
        sendAction(29, op, sum.summaryId.toString())
        summarySentAt = now()
        if (op == 1) summaryRetryIgnoredAt = now()
    }

    /**
     * Cell i sits at column i % 3, row i / 3; for example, i = 4 gives x = left + 112 and y = top
     * + 96, and each cell is 108×92, leaving a 4-pixel gap.
     */
    private fun maskCellRect(i: Int): IntArray {
        val col = i % 3
        val row = i / 3
        val x = contentLeft() + col * 112
        val y = contentTop() + row * 96
        return intArrayOf(x, y, x + 108, y + 92)
    }

    private fun renderOgerponMask(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter()
        val preview = previewLocked(starter)
        s.maskOptions.forEachIndexed { i, mask ->
            val r = maskCellRect(i)
            // Hover highlighting is suppressed when preview-locked, while the tooltip branch below
            // uses the raw hit test, so locked cells still explain themselves.
            val hovered = hit(r, mouseX, mouseY) && !preview
            drawCell(g, r, if (mask.selected) 0xFFC94A else 0x58E8E0, hovered || mask.selected)
            val cx = (r[0] + r[2]) / 2
            // A 56-pixel portrait centred on the cell; a blank aspect passes no aspects at all.
            drawMonPortrait(g, "cobblemon:ogerpon", if (mask.aspect.isBlank()) emptyList() else listOf(mask.aspect), cx - 28, r[1] + 2, 56)
            // The name is ellipsized to the cell width minus 6 at 0.62 scale.
            val shown = ellipsizeScaled(mask.name, (r[2] - r[0]) - 6, 0.62f)
            drawCenteredScaled(g, shown, cx, r[3] - 10, if (mask.selected) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.62f)
            if (hit(r, mouseX, mouseY) && starter != null && preview) {
                pendingTooltip = listOf(class_2561.method_43470(mask.name).method_54663(0xFFFFFF)) +
                    maskPassiveLines(s, mask.id) +
                    (if (mask.selected) listOf(class_2561.method_43470("Currently selected.").method_54663(0xFFC94A)) else emptyList()) +
                    previewLockLines(starter)
            } else if (hovered) {
                pendingTooltip = listOf(class_2561.method_43470(mask.name).method_54663(0xFFFFFF)) +
                    maskPassiveLines(s, mask.id) +
                    listOf(
                        class_2561.method_43470(if (mask.selected) "Currently selected." else "Free — click to select.")
                            .method_54663(if (mask.selected) 0xFFC94A else 0x55D96A)
                    )
            }
        }
        // Locked notice: a right-aligned chip in the title strip.
        if (starter != null && preview) {
            drawTitlePreviewChip(g, starter, mouseX, mouseY)
        }
    }

    private fun maskPassiveLines(s: AdventureMenuStatePacket, maskId: String): List<class_2561> {
        // The passive is the restriction whose token equals the mask id; with no match, the
        // tooltip gets no passive lines.
        val passive = s.restrictions.firstOrNull { it.token == maskId } ?: return emptyList()
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("EX Passive (Perk 2): ").method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470(passive.name).method_54663(0x58E8E0)))
        // The description is wrapped to 240 pixels, one text line per wrapped string.
        wrapStrings(passive.description, 240, 1f).forEach { lines.add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
        return lines
    }

    private fun drawTitlePreviewChip(g: class_332, starter: AdventureStarter, mouseX: Int, mouseY: Int) {
        val oy = originY()
        val max = backRect()[0] - 6
        val label = "Locked Preview"
        val w = sw(label, 0.75f) + 10
        // The chip ends 6 pixels left of the back button, is as wide as the label plus 10, and
        // spans oy + 3 to oy + 15.
        val r = intArrayOf(max - w, oy + 3, max, oy + 18 - 3)
        drawPlate(g, r, 0xE5533C)
        drawScaled(g, label, r[0] + 5, r[1] + 4, argb(255, 0xFF5C5C), 0.75f)
        if (hit(r, mouseX, mouseY)) {
            pendingTooltip = listOf(
                class_2561.method_43470("Preview — research ${speciesDisplayName(starter.speciesId)} in Steven's Lab")
                    .method_54663(0xB58CFF),
                class_2561.method_43470("to choose its mask.").method_54663(0xB58CFF),
            )
        }
    }

    /** @return true when a cell was clicked and handled */
    private fun clickOgerponMask(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        s.maskOptions.forEachIndexed { i, mask ->
            if (hit(maskCellRect(i), mx, my)) {
                // Only an unselected cell sends action 13 with the mask id, and only when actions
                // are not blocked and the starter is not preview-locked; any hit cell still
                // consumes the click.
                if (!mask.selected && !actionsBlocked() && !previewLocked()) {
                    playPick()
                    sendAction(13, str1 = mask.id)
                }
                return true
            }
        }
        return false
    }

    // --- EV split editor ---

    /**
     * EV allocation: six allocated values, six defaults and the save price,
     * parsed from the selected starter's [AdventureStarter.abilityDescription].
     * Format: `e0,...,e5 ; t0,...,t5 ; <price>`. Null on a missing/malformed payload.
     */
    private fun parseEvPayload(): Triple<IntArray, IntArray, Long>? {
        fun six(csv: String): IntArray? {
            // A non-integer field makes six return null, which aborts the whole parse.
            val values = csv.split(',').map { it.trim().toIntOrNull() ?: return null }
            return if (values.size == 6) values.toIntArray() else null
        }

        val payload = selectedStarter()?.abilityDescription ?: return null
        val parts = payload.split(';')
        // Fewer than three sections yields null; sections after the third are ignored.
        if (parts.size < 3) return null
        val current = six(parts[0]) ?: return null
        val defaults = six(parts[1]) ?: return null
        // An unparsable price becomes 0 instead of failing, so "4,0,0,0,0,0 ; 0,0,0,0,0,0 ; x"
        // still parses, with price 0.
        val price = parts[2].trim().toLongOrNull() ?: 0L
        return Triple(current, defaults, price)
    }

    // Rects: every row y derives from evRowY().
    private fun evRowY(i: Int): Int = contentTop() + 14 + i * 24

    private fun evMinusRect(i: Int): IntArray {
        val y = evRowY(i)
        // The button is 18 wide and spans y + 1 to y + 17 within its 24-pixel row.
        return intArrayOf(contentLeft() + 34, y + 1, contentLeft() + 52, y + 20 - 3)
    }

    private fun evPlusRect(i: Int): IntArray {
        val y = evRowY(i)
        return intArrayOf(contentRight() - 96, y + 1, contentRight() - 78, y + 20 - 3)
    }

    private fun evSaveRect(): IntArray = intArrayOf(contentRight() - 64, contentBottom() - 18, contentRight(), contentBottom())

    private fun evResetRect(): IntArray = intArrayOf(contentLeft(), contentBottom() - 18, contentLeft() + 64, contentBottom())

    private fun renderEvEdit(g: class_332, mouseX: Int, mouseY: Int) {
        val parsed = parseEvPayload()
        if (parsed == null) {
            // A missing or malformed payload replaces the whole editor with a single label.
            g.method_25300(field_22793, "Unavailable", originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt()); return
        }
        val (allocated, defaults, price) = parsed
        val starter = selectedStarter()
        val preview = previewLocked(starter)
        // The draft is built once; later payload values do not replace it here, so unsaved edits
        // survive re-renders.
        if (!preview && evDraft == null) evDraft = allocated.copyOf()
        // A preview always shows the stored allocation, never the draft.
        val draft = if (preview) allocated else evDraft!!
        val used = draft.sum()
        val currency = snapshot?.currencyName.orEmpty()

        val head = starter?.let { ellipsizeScaled(speciesDisplayName(it.speciesId), 110, 0.75f) }.orEmpty()
        drawScaled(g, head, contentLeft(), contentTop() + 2, argb(255, 0xFFC94A), 0.75f)
        val rx = contentLeft() + if (head.isEmpty()) 0 else sw(head, 0.75f) + 10
        drawScaled(g, "Allocated $used / 508", rx, contentTop() + 2, 0xFFE8ECF2.toInt(), 0.75f)
        val rem = "Remaining ${508 - used}"
        drawScaled(g, rem, contentRight() - sw(rem, 0.75f), contentTop() + 2, argb(255, 0xFFC94A), 0.75f)

        for (i in 0 until 6) {
            val y = evRowY(i)
            drawScaled(g, STAT_LABELS[i], contentLeft() + 2, y + 5, argb(255, STAT_COLORS[i]), 0.9f)

            var mr = evMinusRect(i)
            val minusHovered = hit(mr, mouseX, mouseY)
            drawActionButton(g, mr, "−", minusHovered, !preview)

            val pr = evPlusRect(i)
            val plusHovered = hit(pr, mouseX, mouseY)
            drawActionButton(g, pr, "+", plusHovered, !preview)

            // The bar fills the space between the minus and plus buttons, with 6 pixels of padding
            // on each side.
            val barX0 = mr[2] + 6
            val barX1 = pr[0] - 6
            val barW = barX1 - barX0
            val barY = y + 6
            g.method_25294(barX0, barY, barX1, barY + 6, argb(102, 0))
            // The bar scales against the 252 per-stat cap with integer division; for example, barW
            // 100 and value 126 give 50.
            val fillW = barW * draft[i] / 252
            if (fillW > 0) {
                g.method_25294(barX0, barY, barX0 + fillW, barY + 6, argb(230, STAT_COLORS[i]))
                g.method_25294(barX0, barY, barX0 + fillW, barY + 1, argb(128, 0xFFFFFF))
            }
            val num = "%3d".format(draft[i])
            drawScaled(g, num, contentRight() - 70, y + 4, 0xFFE8ECF2.toInt(), 0.9f)
            val basePart = "Def ${defaults[i]}"
            drawScaled(g, basePart, contentRight() - 36, y + 6, 0xFF9AA3B2.toInt(), 0.62f)

            if (starter != null && preview && (minusHovered || plusHovered)) {
                pendingTooltip = listOf(class_2561.method_43470("Max 252 per stat, 508 total.").method_54663(0xFFFFFF)) + previewLockLines(starter)
            } else if (minusHovered || plusHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470("Click: ±4").method_54663(0xFFFFFF),
                    class_2561.method_43470("Shift-click: ±52").method_54663(0x9AA3B2),
                    class_2561.method_43470("Max 252 per stat, 508 total.").method_54663(0x9AA3B2),
                )
            }
        }

        // Centered between the last stat row and the save button.
        if (starter != null && preview) {
            // Vertical midpoint between the bottom of row 5 and the top of the save button, nudged
            // up 3.
            drawPreviewNotice(g, starter, (evRowY(5) + 20 + evSaveRect()[1]) / 2 - 3)
        }

        val reset = evResetRect()
        val resetHovered = hit(reset, mouseX, mouseY)
        drawActionButton(g, reset, "Reset", resetHovered, !preview)
        if (starter != null && preview && resetHovered) {
            pendingTooltip = listOf(class_2561.method_43470("Reset to the paste's default spread.").method_54663(0xFFFFFF)) + previewLockLines(starter)
        } else if (resetHovered) {
            pendingTooltip = listOf(
                class_2561.method_43470("Set the draft back to the paste's default spread.").method_54663(0xFFFFFF),
                class_2561.method_43470("Saving the default clears your customization for free.").method_54663(0x9AA3B2),
            )
        }

        val save = evSaveRect()
        // Dirty means the draft differs from the stored allocation; Save is enabled only when
        // dirty and not preview-locked.
        val dirty = !draft.contentEquals(allocated)
        val isDefault = draft.contentEquals(defaults)
        val saveHovered = hit(save, mouseX, mouseY)
        drawActionButton(g, save, "Save", saveHovered, dirty && !preview)

        if (starter != null && preview && saveHovered) {
            pendingTooltip = listOf((class_2561.method_43470("Price: ").method_54663(0x9AA3B2)
                .method_10852(class_2561.method_43470("%,d %s per save".format(price, currency)).method_54663(0xFFC94A))
            )) + previewLockLines(starter)
        }
        // "Free" is shown when the draft equals the defaults, matching the rule that saving the
        // defaults clears customization.
        val priceText = if (isDefault && !preview) "Free" else "%,d %s".format(price, currency)
        val priceX = save[0] - 8 - sw(priceText, 0.75f)
        drawScaled(g, priceText, priceX, save[1] + 5, argb(255, 0xFFC94A), 0.75f)
    }

    /** @return true when the click was consumed by the EV editor */
    private fun clickEvEdit(mx: Int, my: Int): Boolean {
        // Returning false lets other click handlers see the click.
        if (previewLocked()) return false // locked editor: nothing is interactive.
        val parsed = parseEvPayload() ?: return false
        val (current, defaults, _) = parsed
        // Creates the draft here if a click arrives before render has built it.
        val draft = evDraft ?: current.copyOf().also { evDraft = it }

        for (i in 0 until 6) {
            // Shift-click steps by 52, a plain click by 4.
            val step = if (class_437.method_25442()) 52 else 4
            val delta = if (hit(evPlusRect(i), mx, my)) step
            else if (hit(evMinusRect(i), mx, my)) -step else continue
            val newVal = (draft[i] + delta).coerceIn(0, 252)
            // Enforce the total budget.
            val available = 508 - draft.sum() + draft[i]
            val clamped = newVal.coerceAtMost(available)
            // The sound plays only on a real change, but the click is consumed even at a limit.
            if (clamped != draft[i]) { draft[i] = clamped; playPick() }
            return true
        }
        // Reset only overwrites the local draft in place; nothing is sent.
        if (hit(evResetRect(), mx, my)) { defaults.copyInto(draft); playClick(); return true }
        if (hit(evSaveRect(), mx, my)) {
            if (!draft.contentEquals(current) && !actionsBlocked() && !previewLocked()) {
                playClick()
                // Saving defaults clears customization; custom saves set it.
                if (draft.contentEquals(defaults)) {
                    // Saving the defaults sends action 15 with an empty string; a custom spread
                    // sends its six values joined by commas.
                    sendAction(15, str1 = "")
                } else {
                    sendAction(15, str1 = draft.joinToString(","))
                }
            }
            // Consumed even when nothing was sent, for example when the draft is unchanged.
            return true
        }
        return false
    }

    // --- Mode select ---

    /** Row rect for mode option [i]. */
    private fun modeOptionRect(i: Int): IntArray {
        // Each option is 280 wide starting 40 right of the origin, with top and height taken from
        // ModeSelectLayout.
        val x0 = originX() + 40
        val y0 = ModeSelectLayout.plateTop(i, contentTop(), contentBottom())
        return intArrayOf(x0, y0, x0 + 280, y0 + ModeSelectLayout.ROW_H)
    }

    /*
     * Renders an adventure menu screen with two pages: a mode select page and a restriction picker
     * page, both drawn from the latest menu-state snapshot. Clicking a mode sends a navigate request.
     * A Duos click also starts a two-second timer, and the next render shows a toast if nothing has
     * cleared it by then. The picker builds difficulty rules either from the difficulty packet or from
     * the snapshot's restriction tokens, then lays them out as rows that are cached for each rules
     * object. It draws a header, a clipped scrolling list, a band and a play button. Any hovered
     * element stores its lines in pendingTooltip. On page 22, a player who is not the duo leader sees
     * the leader's picks read-only.
     */

    private fun renderModeSelect(g: class_332, mouseX: Int, mouseY: Int) {
        // A Duos click that got no answer within 2s: tell the player instead of swallowing the click.
        if (duosNavSentAt > 0L && now() - duosNavSentAt >= 2000L) {
            duosNavSentAt = 0L
            toastText = "Duos isn't available on this server yet."
            toastKind = 2
            toastShownAt = now()
        }
        ModeSelectLayout.OPTIONS.forEachIndexed { idx, opt ->
            val r = modeOptionRect(idx)
            val hovered = hit(r, mouseX, mouseY)

            drawPlate(g, r, opt.accent, if (hovered) 1f else 0f)

            drawScaled(g, opt.name, r[0] + 10, r[1] + 7, argb(255, opt.accent), 1.1f)

            // The summary is right-aligned 14px in from the plate's right edge.
            g.method_51433(field_22793, opt.summary,
                r[2] - 14 - field_22793.method_1727(opt.summary), r[1] + 9, 0xFF9AA3B2.toInt(), true)

            // The first tooltip line is skipped here because it only serves as the hover title.
            opt.tooltip.drop(1).forEachIndexed { i, line ->
                drawScaled(g, line, r[0] + 10, r[1] + ModeSelectLayout.lineTop(i), 0xFF9AA3B2.toInt(), 0.7f)
            }

            drawChevron(g, r[2] - 12, (r[1] + r[3]) / 2 + 8, hovered)

            // The first tooltip line is the title (white), the rest are body lines.
            if (hovered) pendingTooltip = opt.tooltip.mapIndexed { i, line ->
                class_2561.method_43470(line).method_54663(if (i == 0) 0xFFFFFF else 0x9AA3B2)
            }
        }
    }

    /**
     * Returns true whenever a plate is hit, even when actions are blocked, so the click never
     * reaches anything else.
     */
    private fun clickModeSelect(mx: Int, my: Int): Boolean {
        ModeSelectLayout.OPTIONS.forEachIndexed { idx, opt ->
            val r = modeOptionRect(idx)
            if (hit(r, mx, my)) {
                if (actionsBlocked()) return true
                if (opt.duos) {
                    duosNavSentAt = now()
                    navigate(21)
                } else {
                    pendingModeValue = opt.value
                    navigate(10, opt.token)
                }
                return true
            }
        }
        return false
    }

    /**
     * A missing duos member entry also counts as read-only, because a null leader is not true.
     */
    private fun pickerReadOnly(): Boolean =
        snapshot?.page == 22 && duosMe()?.leader != true

    /**
     * In read-only mode this returns the leader's selection from the duos state, which is empty
     * when that state is null.
     */
    private fun pickerSelection(): Set<String> =
        if (pickerReadOnly()) AdventureClientHooks.duosState?.selectedRestrictions.orEmpty().toSet()
        else selectedRestrictions

    /** The packet when the server sent one, otherwise rules built from the token snapshot. Cached per source. */
    private fun pickerRules(s: AdventureMenuStatePacket): AdventureDifficultyRules {
        // The cache is keyed by identity: the packet when one exists, otherwise the snapshot. A
        // new object of either kind triggers a rebuild.
        val pkt = AdventureClientHooks.difficulty
        val key = pkt ?: s
        pickerRulesCache?.let { if (pickerRulesFor === key) return it }
        // Without a packet, the rules have no tier list, and each snapshot restriction gets the
        // fixed values 1 and 0. That makes the layout ungrouped and the header count-only.
        val rules = pkt?.let(::AdventureDifficultyRules) ?: AdventureDifficultyRules(emptyList(),
            s.restrictions.map { AdventureDifficultyRestriction(it.token, it.name, it.description, 1, 0) })
        pickerRulesFor = key
        pickerRulesCache = rules
        return rules
    }

    /** The unlocked tier from the difficulty packet, 6 when none was sent. */
    private fun pickerUnlocked(): Int = AdventureClientHooks.difficulty?.unlockedTier ?: 6

    private fun pickerTierName(rules: AdventureDifficultyRules, tier: Int): String =
        rules.tier(tier)?.name ?: AdventureTheme.tierName(tier)

    /** Row layout of the picker: a header per tier when tiers are known, then that tier's restrictions.
     *  Cached per rules object. */
    private fun pickerRows(rules: AdventureDifficultyRules): List<PickerRow> {
        // An identity match returns the same list, so scrolling and hit tests use the exact rows
        // that were drawn.
        pickerRowsCache?.let { if (pickerRowsFor === rules) return it }
        val rows = ArrayList<PickerRow>()
        var top = 0
        val grouped = rules.tiers.isNotEmpty()
        // A restriction whose tier is not in restrictionTiers never gets a row.
        for (tier in rules.restrictionTiers) {
            if (grouped) {
                // Worked example for grouped tiers. A header sits at 0 and the next top is 15. Two
                // rows sit at 15 and 41, leaving 67. The next tier adds a 4px gap, so its header
                // sits at 71 and its row at 86, for a content height of 110.
                if (rows.isNotEmpty()) top += 4
                rows.add(PickerRow(top, 13, tier, null))
                top += 15
            }
            for (r in rules.restrictions) {
                if (r.tier != tier) continue
                rows.add(PickerRow(top, 24, tier, r))
                // Rows step by 26 but are 24 tall, which leaves a 2px gap where pickerRowAt
                // returns null.
                top += 26
            }
        }
        pickerRowsFor = rules
        pickerRowsCache = rows
        return rows
    }

    /**
     * This is the bottom edge of the last row, or 0 when there are no rows.
     */
    private fun pickerContentHeight(rows: List<PickerRow>): Int =
        rows.lastOrNull()?.let { it.top + it.height } ?: 0

    private fun pickerRowAt(rows: List<PickerRow>, my: Int): PickerRow? {
        // Converts the screen Y into list content coordinates by adding the scroll offset.
        val y = my - playListRect()[1] + playScroll
        return rows.firstOrNull { y in it.top until (it.top + it.height) }
    }

    /**
     * Read-only mode shifts everything down 12px to make room for the notice line.
     */
    private fun pickTop(): Int = contentTop() + if (pickerReadOnly()) 12 else 0

    private fun pickHeaderRect() = intArrayOf(contentLeft(), pickTop(), contentRight(), pickTop() + 36)

    /**
     * The list starts 4px below the header and stops above the 22px play-button strip plus a 3px
     * margin.
     */
    private fun playListRect() = intArrayOf(
        contentLeft(), pickHeaderRect()[3] + 4, contentRight(), contentBottom() - 22 - 3)

    private fun playMaxScroll(s: AdventureMenuStatePacket): Int {
        val rules = pickerRules(s)
        // Example: content of 110 in an 80px list gives a maximum scroll of 30. Content that fits
        // gives 0.
        return (pickerContentHeight(pickerRows(rules)) - (playListRect()[3] - playListRect()[1])).coerceAtLeast(0)
    }

    private fun playButtonRect() = intArrayOf(
        contentRight() - 64, contentBottom() - 22 + 1, contentRight(), contentBottom() - 22 + 21)

    /** Replaces the selection with what [AdventureDifficultyRules.cascade] keeps for the unlocked tier. */
    private fun cascadeSelection(rules: AdventureDifficultyRules, unlocked: Int) {
        val kept = rules.cascade(selectedRestrictions, unlocked)
        if (kept.size != selectedRestrictions.size) {
            selectedRestrictions.clear()
            selectedRestrictions.addAll(kept)
        }
    }

    /** Re-applies the unlock cap to the own selection while a picker page is open. */
    fun applyDifficulty() {
        val s = snapshot ?: return
        // Other pages have no picker, so there is nothing to cap.
        if (s.page != 10 && s.page != 22) return
        // A read-only picker shows the leader's selection; there is nothing of our own to trim.
        if (pickerReadOnly()) return
        cascadeSelection(pickerRules(s), pickerUnlocked())
    }

    private fun renderPlay(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val rules = pickerRules(s)
        val rows = pickerRows(rules)
        val list = playListRect()
        val maxScroll = playMaxScroll(s)
        // Re-clamping here is needed because a new rules object can shrink the content below the
        // old scroll offset.
        playScroll = playScroll.coerceIn(0, maxScroll)
        // The row edge leaves space for the scrollbar at the right of the list.
        val rowRight = list[2] - 5 - 4
        val readOnly = pickerReadOnly()
        val selection = pickerSelection()
        val unlocked = pickerUnlocked()

        if (readOnly) {
            val notice = "Read-only   ${duosLeaderName()} is choosing the restrictions"
            drawCenteredScaled(g, ellipsizeScaled(notice, contentRight() - contentLeft(), 0.75f),
                (contentLeft() + contentRight()) / 2, contentTop() + 1, argb(255, 0xB58CFF), 0.75f)
        }

        drawPickerHeader(g, rules, selection, unlocked, mouseX, mouseY)

        if (rows.isEmpty()) {
            g.method_25300(field_22793, "No restrictions available.", (list[0] + list[2]) / 2,
                (list[1] + list[3]) / 2 - 4, 0xFF9AA3B2.toInt())
        }

        // Rows scrolled outside the clip area stay hit-testable, so hover is limited to the
        // visible list band.
        val inList = mouseY >= list[1] && mouseY < list[3]
        var hoveredRow: PickerRow? = null
        // Clip the rows to the list area.
        g.method_44379(list[0], list[1], list[2], list[3])
        for (row in rows) {
            val top = list[1] + row.top - playScroll
            // Rows fully above or below the list are skipped. The scissor trims any that are only
            // partly visible.
            if (top + row.height < list[1] || top > list[3]) continue
            val r = intArrayOf(list[0], top, rowRight, top + row.height)
            val hovered = inList && hit(r, mouseX, mouseY)
            if (hovered) hoveredRow = row
            val restriction = row.restriction
            if (restriction == null) {
                drawPickerGroup(g, rules, row.tier, r, selection, unlocked)
                continue
            }
            // Hover highlighting is suppressed in read-only mode because those rows cannot be
            // toggled.
            drawPickerRow(g, rules, restriction, r, selection, unlocked, hovered && !readOnly)
        }
        // The scissor is popped before the scrollbar and band are drawn, so those are not clipped.
        g.method_44380()
        drawPlayScrollbar(g, list, maxScroll)

        // Tier header rows get the group tooltip; restriction rows get their own tooltip.
        hoveredRow?.let { row ->
            pendingTooltip = row.restriction?.let { pickerRowTooltip(rules, it, selection, unlocked, readOnly) }
                ?: pickerGroupTooltip(rules, row.tier, selection, unlocked)
        }

        drawPickerBand(g, rules, selection, unlocked, mouseX, mouseY)

        val pr = playButtonRect()
        val hovered = hit(pr, mouseX, mouseY)
        // Page 22 is the duo lobby picker, so the label depends on both the page and read-only
        // mode.
        val label = if (readOnly) "Waiting" else if (s.page == 22) "Start" else "Play"
        drawActionButton(g, pr, label, hovered, !readOnly)
        if (readOnly && hovered) {
            pendingTooltip = listOf(class_2561.method_43470("${duosLeaderName()} starts the run.")
                .method_54663(0xB58CFF))
        }
    }

    private fun drawPickerHeader(g: class_332, rules: AdventureDifficultyRules, selection: Set<String>,
                                 unlocked: Int, mouseX: Int, mouseY: Int) {
        val r = pickHeaderRect()
        val left = r[0] + 8
        val right = r[2] - 8
        // Without tiers there is nothing to rate, so only count the known picks.
        if (rules.tiers.isEmpty()) {
            drawPlate(g, r)
            val count = "Restrictions picked: ${selection.count { rules.restriction(it) != null }}"
            drawScaled(g, count, left, (r[1] + r[3]) / 2 - 3, 0xFFE8ECF2.toInt(), 0.85f)
            return
        }
        // raw rates the picks without a cap, while official applies the unlocked tier. The plate
        // colour and name follow official.
        val raw = rules.rawTier(selection)
        val official = rules.officialTier(selection, unlocked)
        val tierRgb = AdventureTheme.tierColor(official)
        drawPlate(g, r, tierRgb)

        val name = pickerTierName(rules, official)
        drawScaled(g, name, left, r[1] + 4, argb(255, tierRgb), 1f)
        // x moves right past each drawn piece, so the cap hint starts after the bonus text.
        var x = left + sw(name, 1f) + 8
        val bonus = "+${rules.scoreBonusPercent(official)}% score"
        drawScaled(g, bonus, x, r[1] + 5, argb(255, 0xFFC94A), 0.75f)
        x += sw(bonus, 0.75f) + 8

        val dpValue = rules.dpOf(selection).toString()
        val unitW = sw(" DP", 0.75f)
        // The DP value and its unit are right-aligned together against the header's inner right
        // edge.
        val dpLeft = right - unitW - sw(dpValue, 0.75f)
        drawScaled(g, dpValue, dpLeft, r[1] + 5, 0xFFE8ECF2.toInt(), 0.75f)
        drawScaled(g, " DP", right - unitW, r[1] + 5, 0xFF9AA3B2.toInt(), 0.75f)

        // The picks rate above the unlocked tier: show the cap hint in the space between bonus and DP.
        if (raw > unlocked) {
            val hint = pickerCapHint(rules, unlocked)
            // The hint is drawn only when more than 24px remain between the bonus text and the DP
            // value, ellipsized to fit that space.
            val room = dpLeft - 8 - x
            if (room > 24) {
                drawScaled(g, ellipsizeScaled(hint, room, 0.62f), x, r[1] + 6, 0xFF9AA3B2.toInt(), 0.62f)
            }
        }

        // The DP bar fills a 7px strip near the bottom of the 36px header.
        drawPickerDpBar(g, rules, selection, unlocked, raw, left, right, r[1] + 19, r[1] + 26)
        if (hit(r, mouseX, mouseY)) {
            pendingTooltip = pickerHeaderTooltip(rules, selection, unlocked, raw, official)
        }
    }

    /*
     * Draws the difficulty picker's DP progress bar, tier-group headers and restriction rows, and
     * builds their hover tooltips. Every method takes the tier rules, the set of picked restriction
     * tokens and the unlocked tier index, and treats a tier as locked exactly when its index is above
     * that unlocked value. Header and reason texts read the duos state from
     * AdventureClientHooks.difficulty, so they can blame the partner rather than the player. Text is
     * measured with sw at the same scale it is later drawn at, which keeps right-aligned and spread
     * labels from overlapping.
     */
    // This file shows part of the AdventureScreen class: the picker's tier bars, labels, tooltips and restriction rows.
    // Members used here but declared in other parts of the class:
    //   private fun pickerTierName(rules: AdventureDifficultyRules, tier: Int): String
    //   private fun duosPartnerName(): String
    //   private fun drawPickerLock(g: class_332, right: Int, bottom: Int)
    //   private fun drawBorder(g: class_332, r: IntArray, color: Int)
    //   private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int)
    //   private fun sw(s: String, scale: Float): Int
    //   private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float)
    //   private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String
    //   private fun argb(alpha: Int, rgb: Int): Int

    /** The DP bar: one segment per tier that has a DP line above 1, each filled by how far the
     *  picked DP sits between the previous line and this one, with a marker and a label per tier.
     *  Locked tiers get a padlock instead of a tick. */
    private fun drawPickerDpBar(
        g: class_332,
        rules: AdventureDifficultyRules,
        selection: Set<String>,
        unlocked: Int,
        raw: Int,
        x0: Int,
        x1: Int,
        cy: Int,
        labelY: Int
    ) {
        // Only tiers above index 0 whose DP line is over 1 get a marker, and with none the whole
        // bar is skipped.
        val markers = rules.tiers.filter { it.index > 0 && rules.line(it) > 1 }
        if (markers.isEmpty()) return
        val dp = rules.dpOf(selection)
        // Markers split the span evenly, with the last one at x1: x0=0, x1=300 and three markers
        // give 100, 200 and 300 (integer division).
        val xs = markers.indices.map { x0 + (x1 - x0) * (it + 1) / markers.size }
        // The bar is one continuous run: each segment fills by the DP between its previous line and its own.
        var prevX = x0
        var prevLine = 0
        markers.forEachIndexed { i, tier ->
            val line = rules.line(tier)
            RewardTrackArt.drawBar(
                g, prevX, xs[i], cy, (dp - prevLine).toFloat() / (line - prevLine).coerceAtLeast(1)
            )
            prevX = xs[i]
            prevLine = line
        }
        // Widths are measured at 0.62, the scale the labels are drawn at below.
        val lefts = spreadLabels(xs, markers.map { sw(it.name, .62f) }, x0, x1)
        markers.forEachIndexed { i, t ->
            val mx = xs[i]
            // Reached compares the raw tier index the picks reach, not DP. Locked is checked
            // first, so a locked marker always gets the padlock and grey label.
            val reached = raw >= t.index
            val locked = t.index > unlocked
            if (locked) {
                fillRounded(g, mx - 6, cy - 6, mx + 6, cy + 6, 0xFF0D2133.toInt())
                drawPickerLock(g, mx + 5, cy + 5)
            } else {
                g.method_25294(
                    mx - 1, cy - 4, mx + 1, cy + 4,
                    argb(255, if (reached) AdventureTheme.tierColor(t.index) else 0x527B98)
                )
            }
            val color = when {
                locked -> argb(255, 0x7E8794)
                reached -> argb(255, AdventureTheme.tierColor(t.index))
                else -> 0xFF9AA3B2.toInt()
            }
            drawScaled(g, t.name, lefts[i], labelY, color, 0.62f)
        }
    }

    /** Left→right label x's that never overlap: centered on their segment boundary, then nudged
     *  apart (4px gap) and pulled back inside [x0, x1]. */
    private fun spreadLabels(centers: List<Int>, widths: List<Int>, x0: Int, x1: Int): IntArray {
        val n = centers.size
        // Each label starts centred on its marker.
        val lefts = IntArray(n) { centers[it] - widths[it] / 2 }
        if (n == 0) return lefts
        // Backward pass: the last label is pinned so it ends by x1, then each earlier one is
        // pushed left to end 4px before the next.
        lefts[n - 1] = minOf(lefts[n - 1], x1 - widths[n - 1])
        for (i in n - 2 downTo 0) lefts[i] = minOf(lefts[i], lefts[i + 1] - 4 - widths[i])
        // Forward pass: the first label is kept at or after x0, then each later one is pushed
        // right to clear the previous by 4px. Running last, it wins when the labels are too wide
        // for the span. Centres 100,110 and widths 20,20 go 90,100 → 76,100 → 76,100.
        lefts[0] = maxOf(lefts[0], x0)
        for (i in 1 until n) lefts[i] = maxOf(lefts[i], lefts[i - 1] + widths[i - 1] + 4)
        return lefts
    }

    /**
     * Checks run in order, so requiresAll beats everything else. A tier needing 5 DP and 2 picks
     * from tier 3 reads "5 DP and 2 Tier 3".
     */
    private fun tierRequirement(tier: AdventureDifficultyTier): String = when {
        tier.requiresAll -> "every restriction"
        tier.dpRequired <= 1 && tier.previousTierPicks <= 0 -> "any restriction"
        tier.previousTierPicks > 0 -> "${tier.dpRequired} DP and ${tier.previousTierPicks} Tier ${tier.index - 1}"
        else -> "${tier.dpRequired} DP"
    }

    /**
     * Singular only for a count of exactly 1, so 0 reads "0 Tier 2 restrictions".
     */
    private fun tierPicksText(count: Int, tier: Int): String =
        "$count Tier $tier restriction${if (count == 1) "" else "s"}"

    /** The bar-row hover tooltip: the current tier, picked DP and score bonus, the full tier
     *  ladder with each tier's requirement, and a cap hint when the picks exceed the unlocked tier. */
    private fun pickerHeaderTooltip(
        rules: AdventureDifficultyRules,
        selection: Set<String>,
        unlocked: Int,
        raw: Int,
        official: Int
    ): List<class_2561> = buildList {
        // Muted grey shared by the requirement and cap-hint text.
        val m = 0x9AA3B2
        // The heading uses the official tier, while the DP line counts the raw selection.
        add(class_2561.method_43470(pickerTierName(rules, official))
            .method_54663(AdventureTheme.tierColor(official)))
        add(class_2561.method_43470("${rules.dpOf(selection)} DP picked  ").method_54663(0xFFFFFF).method_10852(
            class_2561.method_43470("+${rules.scoreBonusPercent(official)}% score on a win")
                .method_54663(0xFFC94A)
        ))
        // Index 0 is skipped, so the ladder lists only real difficulty tiers.
        for (t in rules.tiers) {
            if (t.index <= 0) continue
            val locked = t.index > unlocked
            val line = class_2561.method_43470(t.name)
                .method_54663(if (locked) 0x7E8794 else AdventureTheme.tierColor(t.index))
                .method_10852(class_2561.method_43470("  ${tierRequirement(t)}  ").method_54663(m))
                .method_10852(class_2561.method_43470("+${t.scoreBonusPercent}%").method_54663(0xFFC94A))
            // The append mutates the same text object, so the suffix lands on the line added
            // below.
            if (locked) line.method_10852(class_2561.method_43470("  Locked").method_54663(0x7E8794))
            add(line)
        }
        // Raw above unlocked means the picks qualify for a tier the player can't use yet.
        if (raw > unlocked) {
            // Picks beyond the unlocked tier don't raise it until that tier is unlocked.
            add(class_2561.method_43470("${pickerCapHint(rules, unlocked)}. ").method_54663(m).method_10852(
                class_2561.method_43470("Until then, extra DP doesn't raise the tier.").method_54663(m)
            ))
        }
    }

    /** Tier-group section header: "Tier N" and the tier name on the left, the unlock state on the
     *  right (locked tiers get a padlock + reason, met gates a check, unmet gates the DP still
     *  missing or "Locked"), with the requirement text in between where it fits. */
    private fun drawPickerGroup(
        g: class_332, rules: AdventureDifficultyRules, tier: Int, r: IntArray,
        selection: Set<String>, unlocked: Int
    ) {
        val locked = tier > unlocked
        val textY = r[1] + 3
        // x advances past each drawn piece by its measured width plus a 6px gap, marking where the
        // requirement text may start.
        var x = r[0] + 2
        val label = "Tier $tier"
        drawScaled(g, label, x, textY, 0xFFE8ECF2.toInt(), .7f)
        x += sw(label, .7f) + 6
        val name = pickerTierName(rules, tier)
        drawScaled(g, name, x, textY, argb(255, if (locked) 0x7E8794 else AdventureTheme.tierColor(tier)), .7f)
        x += sw(name, .7f) + 6
        // Right: the unlock-state status, drawn at the same scale it's measured with (0.62).
        val right = r[2] - 2
        // The gate is checked only for unlocked tiers, and null means the gate is met.
        val shortfall = if (locked) null else rules.gateShortfall(tier, selection)
        val status: String
        val statusRgb: Int
        when {
            locked -> { status = groupLockText(rules, tier); statusRgb = 0x7E8794 }
            // Missing DP takes precedence, and any other shortfall (picks or every restriction)
            // just shows "Locked".
            shortfall != null && shortfall.dpMissing > 0 -> {
                status = "${shortfall.dpMissing} DP to go"; statusRgb = 0xFFB347
            }
            shortfall != null -> { status = "Locked"; statusRgb = 0xFFB347 }
            else -> { status = ""; statusRgb = 0 }
        }
        val glyphW = 7
        // An empty status reserves 7px for the check glyph. A locked status adds 12px for the
        // padlock drawn at the right edge.
        val statusW = if (status.isEmpty()) glyphW else sw(status, .62f) + (if (locked) 12 else 0)
        if (locked) {
            drawPickerLock(g, right, r[1] + 12)
            drawScaled(g, status, right - statusW, textY + 1, argb(255, statusRgb), .62f)
        } else if (status.isEmpty()) {
            RewardTrackArt.drawStatusBadge(g, right, r[1] + 9, RewardTrackArt.CHECK_GLYPH, 0x55FF55)
        } else {
            drawScaled(g, status, right - statusW, textY + 1, argb(255, statusRgb), .62f)
        }
        val requirement = groupRequirement(rules, tier, unlocked)
        // Room runs from the name's end to 6px before the status, and the requirement is drawn
        // only when over 12px remain.
        val room = right - statusW - 6 - x
        if (requirement.isNotEmpty() && room > 12) {
            drawScaled(g, ellipsizeScaled(requirement, room, .62f), x, textY + 1, 0xFF9AA3B2.toInt(), .62f)
        }
        // Separator under the section so it reads as a heading above the rows below it.
        g.method_25294(r[0], r[3] - 1, r[2], r[3], argb(48, 0xFFFFFF))
    }

    /** The plain-English requirement for one DP tier group — "Needs 3 DP and 1 Tier 5
     *  restriction" — shown in the group header and its tooltip. Tier 1 reads as "Always open"
     *  unless it's above the unlocked tier, then it has no requirement text. */
    private fun groupRequirement(rules: AdventureDifficultyRules, tier: Int, unlocked: Int): String {
        // Tier 1 and below need nothing, but above the unlocked tier they show no text at all.
        if (tier <= 1) return if (tier > unlocked) "" else "Always open"
        // An unknown tier index yields empty text, which callers skip.
        val t = rules.tier(tier) ?: return ""
        if (t.requiresAll) return "Needs every restriction"
        val dp = "Needs ${t.dpRequired} DP"
        // Tier 6 needing 4 DP and 1 pick gives "Needs 4 DP and 1 Tier 5 restriction".
        return if (t.previousTierPicks > 0) {
            dp + " and " + tierPicksText(t.previousTierPicks, tier - 1)
        } else {
            dp
        }
    }

    /** What caps the tier when the picks would go past the unlocked one: in duos, the partner
     *  when this player's own record already unlocks more; otherwise the tier still to beat. */
    private fun pickerCapHint(rules: AdventureDifficultyRules, unlocked: Int): String {
        val d = AdventureClientHooks.difficulty
        val next = pickerTierName(rules, unlocked + 1)
        // In duos, if the player's own best win unlocks more than the shared unlocked tier, the
        // partner is the limit. Own unlock 4 against shared 2 blames the partner.
        return if (d != null && d.duos && AdventureDifficultyRules.unlockedTier(d.ownHighestTierWon) > unlocked)
            "${duosPartnerName()} hasn't unlocked $next yet"
        else
            "Beat ${pickerTierName(rules, unlocked)} to unlock $next"
    }

    /** The short reason a whole Tier header is locked, for the header's status column. */
    private fun groupLockText(rules: AdventureDifficultyRules, tier: Int): String {
        val d = AdventureClientHooks.difficulty
        // With no difficulty data this defaults to 6, but the d != null test still sends that case
        // to "Beat …".
        val ownUnlocked = d?.let { AdventureDifficultyRules.unlockedTier(it.ownHighestTierWon) } ?: 6
        return when {
            ownUnlocked >= tier && d != null && d.duos -> "${duosPartnerName()} hasn't unlocked it"
            else -> "Beat ${pickerTierName(rules, tier - 1)}"
        }
    }

    /** Hover tooltip for a tier-group header: the full requirement plus the live shortfall, so
     *  the truncated header text never hides what's still missing. */
    private fun pickerGroupTooltip(
        rules: AdventureDifficultyRules, tier: Int, selection: Set<String>, unlocked: Int
    ): List<class_2561> = buildList {
        val m = 0x9AA3B2
        add(class_2561.method_43470("Tier $tier  ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470(pickerTierName(rules, tier)).method_54663(AdventureTheme.tierColor(tier))))
        // The requirement becomes a sentence with a trailing period, and empty text adds no line.
        groupRequirement(rules, tier, unlocked).takeIf { it.isNotEmpty() }?.let {
            add(class_2561.method_43470("$it.").method_54663(m))
        }
        // Each lock reason gets its own salmon-coloured line under the requirement.
        pickerLockReasons(rules, tier, selection, unlocked).forEach {
            add(class_2561.method_43470(it).method_54663(0xFF8A7A))
        }
    }

    /** Why a tier can't be picked, one specific reason per line, tied to the tiers you'd fill. */
    private fun pickerLockReasons(
        rules: AdventureDifficultyRules, tier: Int, selection: Set<String>, unlocked: Int
    ): List<String> {
        val reasons = mutableListOf<String>()
        if (tier > unlocked) {
            val d = AdventureClientHooks.difficulty
            // Without difficulty data ownUnlocked falls back to unlocked, which is below tier
            // here, so the "Beat" reason is always added.
            val ownUnlocked = d?.let { AdventureDifficultyRules.unlockedTier(it.ownHighestTierWon) } ?: unlocked
            // When neither player has the tier, both the "Beat" line and the partner line appear.
            if (ownUnlocked < tier || d == null || !d.duos) {
                reasons += "Beat ${pickerTierName(rules, tier - 1)} to unlock ${pickerTierName(rules, tier)} restrictions."
            }
            if (d != null && d.duos && AdventureDifficultyRules.unlockedTier(d.partnerHighestTierWon) < tier) {
                reasons += "${duosPartnerName()} hasn't unlocked ${pickerTierName(rules, tier)} yet."
            }
        }
        // The gate's own shortfall: missing DP, missing picks from lower tiers, or "every restriction".
        val shortfall = rules.gateShortfall(tier, selection)
        // Gate reasons are listed even for tiers above the unlocked one, after any unlock reasons.
        if (shortfall != null) {
            if (shortfall.dpMissing > 0) {
                // Shows the total DP the gate needs from lower tiers, with the amount still
                // missing in brackets.
                reasons += "Needs ${shortfall.dpNeeded} DP from ${rules.lowerTiersLabel(tier)} restrictions" +
                    " (${shortfall.dpMissing} more)."
            }
            // One line per lower tier that is short on picks, showing need and the gap (need -
            // have).
            shortfall.picks.forEach { p ->
                reasons += "Needs ${tierPicksText(p.need, p.tier)}" +
                    " (${p.need - p.have} more)."
            }
            if (shortfall.needsAll) reasons += "Needs every restriction."
        }
        return reasons
    }

    /**
     * Draws one restriction row: background, accent stripe, state marker, DP value, name and
     * description, all coloured by selected, locked or open.
     */
    private fun drawPickerRow(
        g: class_332, rules: AdventureDifficultyRules, restriction: AdventureDifficultyRestriction,
        r: IntArray, selection: Set<String>, unlocked: Int, hovered: Boolean
    ) {
        val selected = restriction.token in selection
        // A picked row is never shown as locked, even if selectable would now refuse it.
        val locked = !selected && !rules.selectable(restriction, selection, unlocked)
        fillRounded(
            g, r[0], r[1], r[2], r[3],
            if (selected) argb(90, 0x1A1408) else if (locked) argb(64, 0x000000) else argb(102, 0x000000)
        )
        // Left accent stripe: amber picked / faint grey locked / red-tinted open.
        g.method_25294(
            r[0], r[1] + 2, r[0] + 2, r[3] - 2,
            if (selected) argb(230, 0xFFC94A) else if (locked) argb(112, 0x527B98) else argb(144, 0xFF5C5C)
        )
        // Selected beats locked, which beats hovered, so locked rows never get a hover border.
        when {
            selected -> {
                drawBorder(g, r, argb(230, 0xFFC94A))
                g.method_51433(field_22793, "✔", r[2] - 12, r[1] + 8, argb(255, 0xFFC94A), true)
            }
            // The row is inert until its gate is met — a padlock instead of a clickable checkbox.
            locked -> drawPickerLock(g, r[2] - 4, r[1] + 17)
            hovered -> drawBorder(g, r, argb(128, 0xFF5C5C))
        }
        val textLeft = r[0] + 7
        // Name and description are ellipsized to one line each; the DP value sits right-aligned
        // before the slot so the column lines up.
        val slot = r[2] - 16
        // The DP text ends at slot, 16px in from the right edge, leaving room for the tick or
        // padlock.
        val dp = "+" + restriction.dp + " DP"
        val dpLeft = slot - sw(dp, .7f)
        drawScaled(g, dp, dpLeft, r[1] + 5, if (locked) argb(255, 0x7E8794) else argb(255, 0xFFC94A), .7f)
        val nameColor = if (locked) 0x7E8794 else 0xFF5C5C
        // The name may run until 6px before the DP text, while the description below may run the
        // full width to slot.
        drawScaled(g, ellipsizeScaled(restriction.name, dpLeft - 6 - textLeft, .75f), textLeft, r[1] + 4, argb(255, nameColor), .75f)
        val descColor = if (locked) argb(255, 0x5F6877) else 0xFF9AA3B2.toInt()
        drawScaled(g, ellipsizeScaled(restriction.description, slot - textLeft, .62f), textLeft, r[1] + 14, descColor, .62f)
    }

    /*
     * Runs the "Challenges" screen's restriction picker and the duos layout. On the play page, each
     * click either sends Play, toggles a restriction or starts a scrollbar drag, and the drawing code
     * builds tooltips that are shown after the page content. `selectedRestrictions` is the one local
     * selection: clicks edit it, Play and duos toggles send it, and `syncDuosRestrictions` fits it to
     * the server's duos state using the queue of sets still waiting for their echo.
     * `startPlayScrollDrag` must run before `updatePlayScrollDrag`, because it records the grab offset
     * that the update reads.
     */
    /**
     * Every field below belongs to a single open screen, so picker selection, scroll position and duos
     * bookkeeping all start fresh with each new instance.
     */

    /**
     * Builds hover lines from top to bottom: name, tier with DP, wrapped description, wrapped lock
     * reasons, then a removal preview; the name's color changes once any lock reason applies.
     */
    private fun pickerRowTooltip(
        rules: AdventureDifficultyRules,
        r: AdventureDifficultyRestriction,
        selection: Set<String>,
        unlocked: Int,
        readOnly: Boolean,
    ): List<class_2561> {
        val selected = r.token in selection
        /**
         * An already selected row never lists lock reasons, because only rows not yet chosen can
         * be blocked.
         */
        val reasons = if (selected) emptyList()
            else pickerLockReasons(rules, r.tier, selection, unlocked)
        val lines = mutableListOf<class_2561>()
        lines += class_2561.method_43470(r.name)
            .method_54663(if (reasons.isEmpty()) 0xFF5C5C else 0x7E8794)
        lines += class_2561.method_43470("Tier ${r.tier} ${pickerTierName(rules, r.tier)}  ")
            .method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("+${r.dp} DP").method_54663(0xFFC94A))
        // Description and lock reasons wrap at 200px, one tooltip line each.
        for (t in wrapStrings(r.description, 200, 1f)) {
            lines += class_2561.method_43470(t).method_54663(0xE8ECF2)
        }
        for (reason in reasons) {
            for (t in wrapStrings(reason, 200, 1f)) {
                lines += class_2561.method_43470(t).method_54663(0xFF8A7A)
            }
        }
        /**
         * The removal preview appears only when the row could be removed right now.
         */
        if (selected && !readOnly) {
            // Removing this one also drops, via the cascade, everything it was gating.
            val after = selection - r.token
            val cascaded = rules.cascade(after, unlocked)
            // Example: with {a, b, c} selected and a hovered, if cascading {b, c} keeps only {b},
            // then dropped is {c} and the line names c.
            val dropped = after.subtract(cascaded)
            if (dropped.isNotEmpty()) {
                val names = rules.restrictions.filter { it.token in dropped }
                    .joinToString(", ") { it.name }
                for (t in wrapStrings("Removing it also drops $names.", 200, 1f)) {
                    lines += class_2561.method_43470(t).method_54663(0xFFB347)
                }
            }
        }
        return lines
    }

    private fun drawPickerBand(
        g: class_332, rules: AdventureDifficultyRules,
        selection: Set<String>, unlocked: Int, mx: Int, my: Int,
    ) {
        // The band takes the bottom 22px of the content area, with a 1px rule 2px above it.
        val bandY = contentBottom() - 22
        g.method_25294(contentLeft(), bandY - 2, contentRight(), bandY - 1, argb(48, 0xFFFFFF)) // thin rule above the band
        val ty = bandY + 7
        val d = AdventureClientHooks.difficulty
        var c = contentLeft()
        if (d == null) { // no difficulty info yet: only count the selected restrictions
            // Tokens that the rules don't know are left out of the count.
            val n = selection.count { rules.restriction(it) != null }
            drawStatPair(g, c, ty, "Restrictions: ", "$n", 0xFFE8ECF2.toInt())
            return
        }
        // The player's own unlock level comes from the highest tier they have won; in duos the
        // partner's is worked out the same way.
        val own = AdventureDifficultyRules.unlockedTier(d.ownHighestTierWon)
        if (d.duos) {
            val p = AdventureDifficultyRules.unlockedTier(d.partnerHighestTierWon)
            c = drawStatPair(
                g, c, ty, "You: ", pickerTierName(rules, own),
                argb(255, AdventureTheme.tierColor(own)),
            )
            c = drawStatPair(
                g, c + 10, ty, "Partner: ", pickerTierName(rules, p),
                argb(255, AdventureTheme.tierColor(p)),
            )
        } else {
            c = drawStatPair(
                g, c, ty, "Unlocked: ", pickerTierName(rules, unlocked),
                argb(255, AdventureTheme.tierColor(unlocked)),
            )
        }
        // Hovering the band explains how tiers unlock.
        if (hit(intArrayOf(contentLeft(), bandY, c, contentBottom()), mx, my)) {
            val lines = mutableListOf<class_2561>()
            if (d.duos) {
                lines += class_2561.method_43470("You can both pick up to ")
                    .method_54663(0x9AA3B2)
                    .method_10852(class_2561.method_43470(pickerTierName(rules, unlocked))
                        .method_54663(AdventureTheme.tierColor(unlocked)))
            }
            // From tier 6 up the message says every tier is unlocked; below that it names the next
            // tier, own + 1.
            lines += class_2561.method_43470(
                if (own >= 6)
                    "Every tier is unlocked."
                else
                    "Win a run on ${pickerTierName(rules, own)} or higher to unlock ${pickerTierName(rules, own + 1)}.",
            ).method_54663(0x9AA3B2)
            lines += class_2561.method_43470("Unlocks count for Solo and Duos alike.")
                .method_54663(0x9AA3B2)
            // Only the last assignment in a frame is shown, since it overwrites any tooltip set
            // earlier.
            pendingTooltip = lines
        }
    }

    /** The play page list's scrollbar: a dark track with a thumb at the list's right inner edge. */
    private fun drawPlayScrollbar(g: class_332, list: IntArray, maxScroll: Int) {
        // With nothing to scroll no bar is drawn, which also keeps the division by `maxScroll`
        // below from ever seeing zero.
        if (maxScroll <= 0) return
        val x = list[2] - 5
        val viewH = list[3] - list[1]
        val content = viewH + maxScroll
        // Example: viewH 100, maxScroll 300 gives content 400 and a thumb of max(16, 25) = 25px;
        // playScroll 150 then places it at top + 75·150/300 = top + 37.
        val thumbH = max(16, viewH * viewH / content)
        val thumbY = list[1] + (viewH - thumbH) * playScroll / maxScroll
        g.method_25294(x, list[1], x + 5, list[3], 0xFF0D2133.toInt())
        g.method_25294(x, list[1], x + 1, list[3], argb(128, 0x527B98))
        g.method_25294(x, thumbY, x + 5, thumbY + thumbH, argb(230, 0xFFC94A))
    }

    /** Draws a stat pair (dim label, lit value), returning its right edge so pairs chain
     *  without overlapping. */
    private fun drawStatPair(
        g: class_332, x: Int, y: Int,
        label: String, value: String, valueColor: Int,
    ): Int {
        g.method_51433(field_22793, label, x, y, 0xFF9AA3B2.toInt(), false)
        val vx = x + field_22793.method_1727(label)
        g.method_51433(field_22793, value, vx, y, valueColor, true)
        // The returned x lets the caller chain pairs; the duos band adds a 10px gap between them.
        return vx + field_22793.method_1727(value)
    }

    /** The play page's clicks for both modes: the Play button sends the selected restrictions,
     *  list rows toggle restrictions (blocked rows refuse), the scrollbar starts a drag.
     *  Read-only viewing swallows the clicks instead. */
    private fun clickPlay(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Page 22 is treated as the duos play page here, as it is in `syncDuosRestrictions`.
        val duos = s.page == 22
        val readOnly = pickerReadOnly()
        if (hit(playButtonRect(), mx, my)) {
            // A blocked Play still returns true, so the click never reaches the list or scrollbar
            // below it.
            if (!readOnly && !actionsBlocked()
            ) {
                playClick()
                if (duos) {
                    // Duos and solo use different action codes; only solo sends
                    // `pendingModeValue`, and both send the tokens joined with commas.
                    sendAction(18, 7,
                        selectedRestrictions.joinToString(","))
                } else {
                    sendAction(7, pendingModeValue,
                        selectedRestrictions.joinToString(","))
                }
            }
            return true
        }
        // Scrollbar drag: grab the thumb, jump the track under the cursor.
        if (startPlayScrollDrag(s, mx, my)) return true

        // List rows (the scrollbar strip is not a row): toggle restriction rows through the
        // shared cascade + sfx; read-only viewing, blocked rows and rows without a restriction
        // swallow the click.
        val list = playListRect()
        val barL = list[2] - 5
        // The row hit area stops 4px left of the bar, while the drag zone starts 3px left of it,
        // so the two never overlap.
        if (mx >= list[0] && mx < barL - 4 && my >= list[1] && my < list[3]) {
            if (readOnly) return true
            val rules = pickerRules(s)
            val row = pickerRowAt(pickerRows(rules), my)
            val r = row?.restriction ?: return true
            val unlocked = pickerUnlocked()
            if (r.token in selectedRestrictions) {
                selectedRestrictions.remove(r.token)
                // Removing a token cascades and may drop others; adding one never cascades,
                // because `selectable` has already refused anything that does not fit.
                cascadeSelection(rules, unlocked)
            } else {
                if (!rules.selectable(r, selectedRestrictions, unlocked)) return true // swallowed
                selectedRestrictions.add(r.token)
            }
            playPick()
            if (duos) {
                // A copy is queued so later edits to the live set can't change what the echo check
                // compares against.
                duosSentRestrictions += selectedRestrictions.toSet()
                while (duosSentRestrictions.size > 16) duosSentRestrictions.removeFirst()
                // Each duos toggle is sent straight away and non-blocking; Play uses the default
                // blocking send.
                sendAction(18, 6, selectedRestrictions.joinToString(","), awaitReply = false)
            }
            return true
        }
        return false
    }

    private fun startPlayScrollDrag(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val maxScroll = playMaxScroll(s); if (maxScroll <= 0) return false
        val list = playListRect()
        val barL = list[2] - 5
        // The drag zone spreads 3px past the bar on each side to make it easier to grab.
        if (mx < barL - 3 || mx > list[2] + 3 || my < list[1] || my > list[3]) return false
        val viewH = list[3] - list[1]
        val thumbH = max(16, viewH * viewH / (viewH + maxScroll))
        val thumbY = list[1] + (viewH - thumbH) * playScroll / maxScroll
        // Grabbing the thumb keeps the cursor's offset; clicking the track centers the thumb under
        // the cursor.
        playSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        playSbDragging = true
        // Updating at once makes a track click jump the list on the same click.
        updatePlayScrollDrag(s, my)
        return true
    }

    private fun updatePlayScrollDrag(s: AdventureMenuStatePacket, my: Int) {
        val maxScroll = playMaxScroll(s)
        val list = playListRect()
        val viewH = list[3] - list[1]
        val thumbH = max(16, viewH * viewH / (viewH + maxScroll))
        val travel = viewH - thumbH
        // Returns when the thumb fills the whole track or there is nothing to scroll, so the
        // division below never sees zero.
        if (travel <= 0 || maxScroll <= 0) return
        val thumbY = (my - playSbGrab).coerceIn(list[1], list[1] + travel)
        // The product is widened to Long before dividing; example: travel 75, maxScroll 300 and
        // thumb 37px down give playScroll 37·300/75 = 148.
        playScroll = ((thumbY - list[1]).toLong() * maxScroll / travel).toInt().coerceIn(0, maxScroll)
    }

    // === duos === The duos pages read [AdventureClientHooks.duosState].

    /** This player's roster entry, while the duos state's status is 0. */
    private fun duosMe(): AdventureDuosPlayer? {
        val d = AdventureClientHooks.duosState ?: return null
        // Any status other than 0 gives null, even when a roster exists.
        if (d.status != 0) return null
        return d.players?.firstOrNull { it.you }
    }

    private fun duosLeaderName(): String =
        AdventureClientHooks.duosState?.players?.firstOrNull { it.leader }?.name ?: "The leader"

    private fun duosInviteCountdown(d: AdventureDuosStatePacket): String {
        // The time left is counted from when the duos state arrived and clamped at zero; 65,432 ms
        // becomes 65 s and shows as "1:05".
        val left = max(0L, AdventureClientHooks.duosReceivedAt + d.inviteExpiresInMs - now())
        val s = left / 1000
        return "%d:%02d".format(s / 60, s % 60)
    }

    private fun duosPartnerName(): String =
        AdventureClientHooks.duosState?.players?.firstOrNull { !it.you }?.name ?: "Your partner"

    /** On the duos play page while preparing, adopts the server's restriction set into the
     *  picker. Once seeded, read-only viewers keep their selection; otherwise echoes of our own
     *  pending sends only retire those sends, and a set equal to the selection is left alone. */
    private fun syncDuosRestrictions() {
        val s = snapshot ?: return
        val d = AdventureClientHooks.duosState ?: return
        // Only the duos play page picks restrictions, and only in phase 1.
        if (s.page != 22 || d.phase != 1) return
        val rules = pickerRules(s)
        // Tokens the rules can't resolve are dropped before comparing or adopting.
        val echo = d.selectedRestrictions.filter { rules.restriction(it) != null }
        if (duosSeeded) {
            if (pickerReadOnly()) return
            val echoSet = echo.toSet()
            val hit = duosSentRestrictions.indexOf(echoSet)
            if (hit >= 0) {
                // Example: with sends A, B, C pending, an echo equal to B removes A and B and
                // leaves C, and the local selection stays as it is.
                repeat(hit + 1) { duosSentRestrictions.removeFirst() }
                return
            }
            if (echoSet == selectedRestrictions) return
        }
        // Adopting replaces the selection, cascades it unless the viewer is read-only, and clears
        // every pending send, since the server's set now wins.
        selectedRestrictions.clear()
        selectedRestrictions.addAll(echo)
        if (!pickerReadOnly()) cascadeSelection(rules, pickerUnlocked())
        duosSentRestrictions.clear()
        duosSeeded = true
    }

    // === duos === Two 104px side columns and a center area under the header, then the
    // button row.

    private fun duosAreaTop(): Int = contentTop() + 6

    /**
     * The center area starts after the 104px left column plus a 6px gap; the right edge mirrors
     * this.
     */
    private fun duosCenterLeft(): Int = contentLeft() + 104 + 6

    private fun duosCenterRight(): Int = contentRight() - 104 - 6

    /** A side column: side 0 on the left, any other on the right. */
    private fun duosColumnRect(side: Int): IntArray {
        val x0 = if (side == 0) contentLeft() else contentRight() - 104
        return intArrayOf(x0, duosAreaTop(), x0 + 104, contentBottom())
    }

    private fun duosRunRect(): IntArray {
        // The run strip sits 12px below the area top and is 26px tall, spanning the center area.
        val top = duosAreaTop() + 12
        return intArrayOf(duosCenterLeft(), top, duosCenterRight(), top + 26)
    }

    /**
     * The button row is 20px tall, with its bottom 14px above the content bottom.
     */
    private fun duosButtonTop(): Int = contentBottom() - 14 - 20

    private fun duosButtonRect(): IntArray {
        // The single button is 76px wide, centered on the center area.
        val cx = (duosCenterLeft() + duosCenterRight()) / 2
        return intArrayOf(cx - 38, duosButtonTop(), cx + 38, duosButtonTop() + 20)
    }

    private fun duosInviteButtonRect(index: Int): IntArray {
        val left = duosCenterLeft(); val right = duosCenterRight()
        // Two buttons split the center width around a 6px gap; a 200px area gives w = 97, with
        // index 1 starting at left + 103.
        val w = (right - left - 6) / 2
        val x0 = left + index * (w + 6)
        return intArrayOf(x0, duosButtonTop(), x0 + w, duosButtonTop() + 20)
    }

    /*
     * Draws the Adventure screen's duos lobby from the shared duos state and turns clicks there into
     * duos requests. The render pass picks one of three views: a checking line, a status card, or the
     * two player columns with the Run tile and the local player's controls. The click path repeats the
     * same checks so that clicks only land on controls the render pass drew. Trainer models are built
     * lazily per UUID and cached across frames, and a model whose draw throws is dropped and blocked
     * for good. A hover over the Run tile leaves its tooltip in pendingTooltip for drawing later.
     */
    /**
     * The Adventure screen. This part holds the duos lobby: the leader and partner columns
     * (each with a 3D model), the Run tile, and the invite / ready controls, driven by
     * [AdventureClientHooks.duosState].
     */

    // ===================================================================== //
    //  Duos lobby                                                           //
    // ===================================================================== //

    /**
     * The lobby: both player columns, the Run tile and the controls for the local player,
     * or a status card when there is no usable lobby.
     */
    private fun renderDuosLobby(g: class_332, mouseX: Int, mouseY: Int) {
        val duos = AdventureClientHooks.duosState
        val cx = (contentLeft() + contentRight()) / 2
        // A null state or status 1 means the lobby is still loading and gets a single centered
        // line. Any other non-zero status falls through to the status card below.
        if (duos == null || duos.status == 1) {
            g.method_25300(field_22793, "Checking your party\u2026", cx, (duosAreaTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt())
            return
        }
        // The leader is the first player flagged leader, and the partner is the first player not
        // flagged. If either is missing, the status card is shown even when status is 0.
        val leader = duos.players.firstOrNull { it.leader }
        val partner = duos.players.firstOrNull { !it.leader }
        if (duos.status != 0 || leader == null || partner == null) {
            drawDuosStatusCard(g, duos.statusMessage.ifBlank { "Duos isn't available right now." })
            return
        }
        val invitePending = duos.inviteExpiresInMs > 0L
        val countdown = duosInviteCountdown(duos)
        drawDuosPlayer(g, leader, 0, if (leader.ready) "Ready" else "Not ready",
            if (leader.ready) 0x55D96A else 0x9AA3B2)
        // The checks run in order, so ready wins over joined and joined wins over a pending
        // invite. For example, a partner who joined while an invite is still counting down shows
        // "Joined".
        val (partnerBadge, partnerColor) = when {
            partner.ready -> "Ready" to 0x55D96A
            partner.joined -> "Joined" to 0x58E8E0
            invitePending -> "Invited $countdown" to 0xFFC94A
            else -> "Not joined" to 0x9AA3B2
        }
        drawDuosPlayer(g, partner, 1, partnerBadge, partnerColor)
        val me = duos.players.firstOrNull { it.you }

        // The Run tile between the two columns.
        val centerX = (duosCenterLeft() + duosCenterRight()) / 2
        drawCenteredScaled(g, "Run", centerX, duosAreaTop() + 2, 0xFF9AA3B2.toInt(), 0.75f)
        val run = ModeSelectLayout.DUOS
        val runRect = duosRunRect()
        drawPlate(g, runRect, run.accent)
        fillRounded(g, runRect[0], runRect[1], runRect[2], runRect[3], argb(38, run.accent))
        drawBorder(g, runRect, argb(230, run.accent))
        drawScaled(g, run.summary, runRect[0] + 8, runRect[1] + 5, argb(255, run.accent), 1f)
        drawScaled(g, "Double battles", runRect[0] + 8, runRect[1] + 16, 0xFF9AA3B2.toInt(), 0.7f)
        if (hit(runRect, mouseX, mouseY)) {
            // Only the first tooltip line is white; every later line is grey.
            pendingTooltip = run.tooltip.mapIndexed { li, line ->
                class_2561.method_43470(line).method_54663(if (li == 0) 0xFFFFFF else 0x9AA3B2)
            }
        }

        // Controls depend only on the local player. When no player is flagged as you, the lobby is
        // drawn with no info text and no buttons.
        if (me != null) {
            if (me.joined) {
                if (me.leader && invitePending && !partner.joined) {
                    drawDuosInfo(g, "Waiting for ${partner.name}\u2026", countdown, duosButtonTop() - 4)
                } else if (me.leader && !me.ready && !partner.joined) {
                    drawDuosInfo(g, "Ready up to invite ${partner.name}.", null, duosButtonTop() - 4)
                } else if (me.ready && !(if (me.leader) partner else leader).ready) {
                    drawDuosInfo(g, "Waiting for ${(if (me.leader) partner else leader).name} to ready up",
                        null, duosButtonTop() - 4)
                }
                drawDuosReadyButton(g, me.ready, mouseX, mouseY)
            } else if (invitePending) {
                drawDuosInfo(g, "${leader.name} invited you to play Duos", countdown, duosButtonTop() - 4)
                val accept = duosInviteButtonRect(0)
                drawActionButton(g, accept, "Accept", hit(accept, mouseX, mouseY))
                val decline = duosInviteButtonRect(1)
                drawActionButton(g, decline, "Decline", hit(decline, mouseX, mouseY))
            } else {
                // Here there is no button below the text, so the text sits 20px lower than the
                // other messages.
                drawDuosInfo(g, "Waiting for ${leader.name} to get ready", null, duosButtonTop() + 20)
            }
        }
    }

    /** One player's column: plate, crown for the leader, 3D model, name and status pill. */
    private fun drawDuosPlayer(g: class_332, player: AdventureDuosPlayer, side: Int, badge: String, badgeRgb: Int) {
        val r = duosColumnRect(side)
        val accent = if (player.leader) 0xFFC94A else 0x58E8E0
        drawPlate(g, r, accent, 0f)
        if (player.you) drawBorder(g, r, argb(80, accent))

        // Content block: crown, 3D model, name, status pill. Vertically centered.
        val cx = (r[0] + r[2]) / 2
        // ceil(95.5f) gives 96, the fixed model height used to lay out the column.
        val modelH = ceil(95.5f).toInt()
        // The stack adds up the crown, a 2px gap, the model, a 4px gap, the 8px name line, a 4px
        // gap and the 11px pill. With the 34px crown this totals 159, and the stack is centered in
        // the column.
        val stack = DUOS_CROWN_H + 2 + modelH + 4 + 8 + 4 + 11
        val top = r[1] + (r[3] - r[1] - stack) / 2
        // The model is anchored at its feet, so feetY is top + 132. Non-leaders skip the crown,
        // but space for it is still reserved so both columns line up.
        val feetY = top + DUOS_CROWN_H + 2 + modelH
        if (player.leader) drawDuosCrown(g, cx, top)

        val model = duosModel(player)
        if (model != null) {
            // Clip to the card interior.
            g.method_44379(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1)
            val ok = renderDuosModel(g, model, cx, feetY, side == 0)
            // The clip is cleared whether or not the draw succeeded.
            g.method_44380()
            if (!ok) {
                // Never retry a model that threw.
                duosBrokenModels.add(player.uuid)
                duosModels.remove(player.uuid)
            }
        }
        val nameY = feetY + 4
        // For the local player the colour is -1, which is opaque white as ARGB.
        drawCenteredScaled(g, ellipsize(player.name, 98), cx, nameY, if (player.you) -1 else 0xFFE8ECF2.toInt(), 1f)
        // status pill
        val pillY = nameY + 8 + 4
        // The pill is the badge's width at 0.75 scale plus 10px of padding, and it is centered on
        // cx.
        val pw = sw(badge, 0.75f) + 10
        val pr = intArrayOf(cx - pw / 2, pillY, cx - pw / 2 + pw, pillY + 11)
        fillRoundedButton(g, pr, argb(48, badgeRgb))
        drawRoundedButtonBorder(g, pr, argb(144, badgeRgb))
        drawCenteredScaled(g, badge, cx, pillY + 2, argb(255, badgeRgb), 0.75f)
    }

    /** Tiny pixel crown drawn from [DUOS_CROWN], 2px per cell, centered on cx. */
    private fun drawDuosCrown(g: class_332, cx: Int, top: Int) {
        // Centering uses the first row's length. A 44-char row spans 88px at scale 2, so x0 = cx -
        // 44.
        val x0 = cx - DUOS_CROWN[0].length * DUOS_CROWN_SCALE / 2
        for (row in DUOS_CROWN.indices) {
            val line = DUOS_CROWN[row]
            for (col in line.indices) {
                // Any char not listed leaves its cell undrawn, through continue.
                val rgb = when (line[col]) {
                    '#' -> 0xFFC94A
                    'd' -> 0xB8862B
                    'h' -> 0xFFE9A8
                    'r' -> 0xE5533C
                    't' -> 0x58E8E0
                    else -> continue
                }
                val x = x0 + col * DUOS_CROWN_SCALE
                val y = top + row * DUOS_CROWN_SCALE
                g.method_25294(x, y, x + DUOS_CROWN_SCALE, y + DUOS_CROWN_SCALE, argb(255, rgb))
            }
        }
    }

    /** The player's trainer model, cached per UUID (the local player uses their own
     *  profile), or null when it can't be built or broke earlier. */
    private fun duosModel(player: AdventureDuosPlayer): TrainerCardPlayer? {
        // The broken set is checked before the cache, so a blocked UUID never gets rebuilt.
        if (player.uuid in duosBrokenModels) return null
        val existing = duosModels[player.uuid]
        if (existing != null) return existing
        // Without a client or a loaded level, no model is built and nothing is cached, so a later
        // frame tries again.
        val mc = field_22787 ?: return null
        val level = mc.field_1687 ?: return null
        // The local player's own profile is used only when this entry is flagged as you and a
        // local player exists. Otherwise a fresh profile is built from the lobby's uuid and name.
        val profile = mc.field_1724?.method_7334()?.takeIf { player.you } ?: GameProfile(player.uuid, player.name)
        val created = TrainerCardPlayer(level, profile)
        duosModels[player.uuid] = created
        return created
    }

    /**
     * Draws the model standing at feetY, turned 30 degrees (toward the right when faceRight).
     * Returns false when the draw threw, so the caller can stop retrying this player.
     */
    private fun renderDuosModel(g: class_332, model: TrainerCardPlayer, midX: Int, feetY: Int, faceRight: Boolean): Boolean {
        // Fixes the model's rotation fields to 180 and pitch to 0 on every draw, so each model
        // starts from the same pose before the ±30° turn.
        model.field_6283 = 180f
        model.method_36456(180f)
        model.method_36457(0f)
        model.field_6241 = 180f
        model.field_6259 = model.field_6241
        // turn is ±30° in radians, about ±0.5236. The leader column (side 0) turns positive.
        val turn = Math.toRadians((if (faceRight) 30f else -30f).toDouble()).toFloat()

        // With no client the draw is skipped but reported as success, so the model is not marked
        // broken.
        val mc = field_22787 ?: return true
        // The top pose entry and the graphics mode are captured before drawing so that a throwing
        // draw can be unwound back to them.
        val pose = g.method_51448().method_23760()
        val graphics: class_5365 = mc.field_1690.method_42534().method_41753()
        val failure = runCatching {
            // The scale is 50 divided by the model's own factor. The rotation is a half turn about
            // Z followed by the side's turn about Y.
            class_490.method_48472(
                g, midX, feetY,
                50f / model.method_55693(),
                Vector3f(),
                Quaternionf().rotateZ(PI.toFloat()).rotateY(turn),
                null, model
            )
        }.exceptionOrNull()
        if (failure != null) {
            // The draw threw partway: restore the graphics mode, flush, re-enable entity
            // shadows, unwind the pose stack and reset the lighting.
            if (mc.field_1690.method_42534().method_41753() != graphics) {
                // The graphics mode is written back only if the draw changed it.
                mc.field_1690.method_42534().method_41748(graphics)
            }
            // The flush is wrapped on its own so that a second exception cannot stop the remaining
            // cleanup.
            runCatching { g.method_51452() }
            mc.method_1561().method_3948(true)
            // Pops entries until the captured one is on top again, and stops early if the stack
            // check reports nothing left to pop.
            while (g.method_51448().method_23760() !== pose && !g.method_51448().method_22911()) g.method_51448().method_22909()
            class_308.method_24211()
        }
        return failure == null
    }

    /** Contextual info between the plates: up to three wrapped lines above an optional amber countdown. */
    private fun drawDuosInfo(g: class_332, text: String, countdown: String?, bottom: Int) {
        val mid = (duosCenterLeft() + duosCenterRight()) / 2
        val maxW = duosCenterRight() - duosCenterLeft()
        // Text is laid out upward from bottom. A countdown takes the 8px line above bottom plus a
        // 2px gap, so y becomes bottom - 10.
        var y = bottom
        if (countdown != null) {
            y -= 8
            g.method_25300(field_22793, countdown, mid, y, argb(255, 0xFFC94A))
            y -= 2
        }
        // Lines past the third are dropped. With two lines and a countdown, they sit at bottom -
        // 26 and bottom - 18.
        val lines = wrapStrings(text, maxW - 4, 0.75f).take(3)
        lines.forEachIndexed { i, line ->
            drawCenteredScaled(g, line, mid, y - (lines.size - i) * 8, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    private fun drawDuosReadyButton(g: class_332, ready: Boolean, mx: Int, my: Int) {
        val r = duosButtonRect()
        // Once ready, the button shows "Unready" and is drawn highlighted.
        drawActionButton(
            g, r, if (ready) "Unready" else "Ready", hit(r, mx, my),
            outlined = ready
        )
    }

    private fun drawDuosStatusCard(g: class_332, message: String) {
        // Wrap every paragraph ourselves so the card can measure its real height.
        val lines = ArrayList<Pair<String, Int>>() // (text, color)
        // Each newline starts a paragraph. Only the first paragraph uses the brighter colour.
        message.split('\n').forEachIndexed { i, paragraph ->
            val color = if (i == 0) 0xFFE8ECF2.toInt() else 0xFF9AA3B2.toInt()
            // A 260px wrap width leaves 10px of margin on each side of the 280px card.
            wrapStrings(paragraph, 260, 1f).forEach { lines.add(it to color) }
        }
        val shown = lines.take(12)
        // The height is 8px of padding on each side plus 10px per line, minus 2px of trailing gap.
        // For example, three lines give 44px.
        val h = 16 + shown.size * 10 - 2
        val cx = (contentLeft() + contentRight()) / 2
        // The card is centered vertically between the top of the duos area and the bottom of the
        // content.
        val top = duosAreaTop() + ((contentBottom() - duosAreaTop()) - h) / 2
        val r = intArrayOf(cx - 140, top, cx + 140, top + h)
        drawPlate(g, r, 0xFFC94A)
        shown.forEachIndexed { i, (text, color) ->
            g.method_25300(field_22793, text, cx, top + 8 + i * 10, color)
        }
    }

    /** Handles a click in the duos lobby; returns true when the click was consumed. */
    private fun clickDuosLobby(mx: Int, my: Int): Boolean {
        // These checks match the render pass: no clicks when there is no state, when status is
        // non-zero, when there is no local player, or when the leader or partner is missing.
        val duos = AdventureClientHooks.duosState ?: return false
        if (duos.status != 0) return false
        val me = duosMe() ?: return false
        if (duos.players.none { it.leader } || duos.players.none { !it.leader }) return false
        // The Run tile has no action; eat the click on it so it doesn't fall through to
        // whatever it overlaps.
        if (hit(duosRunRect(), mx, my)) return true
        // A player who has not joined can only use Accept (sends 4) or Decline (sends 5), and only
        // while the invite has time left.
        if (!me.joined) {
            if (duos.inviteExpiresInMs > 0L) {
                if (hit(duosInviteButtonRect(0), mx, my)) {
                    sendDuos(4); return true
                }
                if (hit(duosInviteButtonRect(1), mx, my)) {
                    sendDuos(5); return true
                }
            }
            return false
        }
        if (hit(duosButtonRect(), mx, my)) {
            // The ready button sends 3 when already ready and 2 otherwise, matching its Unready or
            // Ready label.
            sendDuos(if (me.ready) 3 else 2)
            return true
        }
        return false
    }

    /*
     * Builds the adventure menu's Duos starter-pick overlay and its Halloween Exchange page on top of
     * the latest menu state held in snapshot. duosPick decides whether the pick overlay applies.
     * drawDuosPickOverlay then lays out a centred card with one slot per player through
     * duosPickSlotRect and drawDuosPickSlot, and duosPickAspects chooses each portrait's form aspects.
     * renderSummerExchange draws up to three offer rows and asks summerRequirement whether each
     * unclaimed offer is locked. Hover text from either page is stored in pendingTooltip rather than
     * drawn on the spot.
     */

    private class SummerRequirement(val text: String, val met: Boolean)

    /**
     * Returns before the click sound when actionsBlocked() is true, so a blocked press gives no
     * sound and sends nothing; otherwise it sends action 18 with the given op and payload.
     */
    private fun sendDuos(op: Int, payload: String = "") {
        if (actionsBlocked()) return
        playClick()
        sendAction(18, op, payload)
    }

    /** The Duos state while this player is picking in the current session, or null. */
    private fun duosPick(): AdventureDuosStatePacket? {
        // Returns null off page 12, and also unless the Duos state is in phase 2 with status 0,
        // matches this screen's sessionId and lists this player.
        if (snapshot?.page != 12) return null
        val duos = AdventureClientHooks.duosState ?: return null
        return if (duos.phase == 2 && duos.status == 0
            && duos.sessionId == sessionId && duos.players.any { it.you }
        ) duos else null
    }

    /**
     * False both when no pick is in progress (null compared with true) and when this player's own
     * pick is still empty.
     */
    private fun duosPickLocked(): Boolean = duosPick()?.players?.any { it.you && it.pick.isNotEmpty() } == true

    /** One-line notice of the partner's pick progress. */
    private fun drawDuosPickNotice(g: class_332, duos: AdventureDuosStatePacket) {
        val other = duos.players.firstOrNull { !it.you }
        // Falls back to a generic label when the list holds no other player.
        val name = other?.name ?: "Your partner"
        val text = if (other != null && other.pick.isNotEmpty()) "$name picked ${speciesDisplayName(other.pick)}"
            else "$name is choosing\u2026"
        drawCenteredScaled(g, ellipsizeScaled(text, contentRight() - contentLeft(), 0.75f),
            (contentLeft() + contentRight()) / 2, contentTop() + 1,
            argb(255, 0xB58CFF), 0.75f)
    }

    /**
     * Two 84x72 slots with a 28 px gap, centred on the card: 196 px in all, so side 0 starts 98 px
     * left of centre and side 1 starts 14 px right of it.
     */
    private fun duosPickSlotRect(side: Int, card: IntArray): IntArray {
        val w = 84
        val h = 72
        val left = (card[0] + card[2]) / 2 - (w * 2 + 28) / 2 + side * (w + 28)
        val top = card[1] + 18
        return intArrayOf(left, top, left + w, top + h)
    }

    /** Duos pick overlay: one card per player and a status line. */
    private fun drawDuosPickOverlay(g: class_332, s: AdventureMenuStatePacket, duos: AdventureDuosStatePacket) {
        val other = duos.players.firstOrNull { !it.you }
        val pose = g.method_51448()
        // Everything below is pushed 200 along z so the dim layer and card draw over the page; the
        // matching pop at the end must stay paired with this push.
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        g.method_25294(contentLeft(), contentTop(), contentRight(), contentBottom(), argb(180, 0x0D2133))
        val cardW = 232
        val cardH = 128
        val cx = (contentLeft() + contentRight()) / 2
        // Centres the 232x128 card vertically in the content area.
        val cardTop = contentTop() + (contentBottom() - contentTop() - cardH) / 2
        val card = intArrayOf(cx - cardW / 2, cardTop, cx + cardW / 2, cardTop + cardH)
        AdventureTheme.menuFrame(g, card[0], card[1], card[2], card[3], 17)
        drawCenteredScaled(g, DUOS_PICK_TITLE, cx, card[1] + 7, argb(255, 0xFFC94A), 0.75f)

        // Leaders sort first, so the leader always takes the left slot; take(2) caps the list at
        // the two slot rectangles.
        duos.players.sortedByDescending { it.leader }.take(2).forEachIndexed { side, player ->
            drawDuosPickSlot(g, s, player, duosPickSlotRect(side, card))
        }

        // Slot top (18) plus slot height (72) plus 14, which keeps the status line below the
        // player names drawn 3 px under each slot.
        val statusY = card[1] + 18 + 72 + 14
        // Shows "Starting the run…" whenever no partner is still choosing, including when the list
        // holds no partner at all.
        val status = if (other != null && other.pick.isEmpty()) "Waiting for ${other.name}…" else "Starting the run…"
        drawCenteredScaled(g, ellipsize(status, 220), cx, statusY, 0xFFE8ECF2.toInt(), 1f)
        drawCenteredScaled(g, "Back or Esc cancels the run for both.", cx, statusY + 12, 0xFF9AA3B2.toInt(), 0.62f)
        pose.method_22909()
    }

    private fun drawDuosPickSlot(g: class_332, s: AdventureMenuStatePacket, player: AdventureDuosPlayer, r: IntArray) {
        // Gold for the leader and teal otherwise; the border uses the accent only after a pick,
        // and a faint white border before it.
        val accent = if (player.leader) 0xFFC94A else 0x58E8E0
        val picked = player.pick.isNotEmpty()
        val cx = (r[0] + r[2]) / 2
        val portraitY = r[1] + 2
        g.method_25294(r[0], r[1], r[2], r[3], argb(102, 0))
        drawBorder(g, r, if (picked) argb(230, accent) else argb(64, 0xFFFFFF))
        if (picked) {
            val aspects = duosPickAspects(s, player)
            val pose = g.method_51448()
            pose.method_22903()
            // A second z offset, nested inside the overlay's, lifts the portrait above the slot
            // fill and border.
            pose.method_46416(0f, 0f, 200f)
            drawMonPortrait(g, player.pick, aspects, cx - 28, portraitY, 56,
                key = "#duospick${player.uuid}|${portraitKey(player.pick, aspects)}")
            pose.method_22909()
            drawCenteredScaled(g, ellipsizeScaled(speciesDisplayName(player.pick), 80, 0.62f),
                cx, r[3] - 8, 0xFFFFFFFF.toInt(), 0.62f)
            // Only the local player's slot gets the check mark.
            if (player.you) g.method_51433(field_22793, "\u2714", r[2] - 10, r[1] + 3, argb(255, accent), true)
        } else {
            // Not picked yet: a large question mark in place of the portrait.
            drawCenteredScaled(g, "?", cx, portraitY + 28 - 8, argb(144, 0xFFFFFF), 2f)
            drawCenteredScaled(g, DUOS_PICK_CHOOSING, cx, r[3] - 8, 0xFF9AA3B2.toInt(), 0.62f)
        }
        drawCenteredScaled(g, ellipsizeScaled(player.name, 108, 0.75f),
            cx, r[3] + 3, if (player.you) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.75f)
    }

    /** The picked mon's form aspects: the starter's own list for your slot, a partner's without Ogerpon mask aspects, otherwise the resolved form's aspects. */
    private fun duosPickAspects(s: AdventureMenuStatePacket, player: AdventureDuosPlayer): List<String> {
        val starter = s.starters.firstOrNull { it.speciesId == player.pick }
        if (starter != null) {
            // Your own slot uses the starter's aspect list as is; a partner's uses formAspects
            // with the Ogerpon mask aspects removed.
            return if (player.you) starter.aspects
            else formAspects(starter).filter { it !in OGERPON_MASK_ASPECTS }
        }
        val (species, form) = resolveStarterSpecies(player.pick) ?: return emptyList()
        // With no form named, the base form is shown, which needs no aspects.
        if (form.isEmpty()) return emptyList()
        return species.getFormByShowdownId(form).let {
            // Aspects are kept only when the returned form's own id equals the requested form; any
            // other result gives an empty list.
            if (it.formOnlyShowdownId() == form) it.aspects.toList() else null
        } ?: emptyList()
    }

    /** Lock icon in the bottom-right corner of a picker. */
    private fun drawPickerLock(g: class_332, right: Int, bottom: Int) {
        // A 16 px icon placed 13 px in from the corner, so it overhangs the right and bottom edges
        // by 3 px.
        drawIconTexture(g, PICK_LOCK_ICON, right - 13, bottom - 13, 16)
    }

    /** Blits a square icon texture at the given size and alpha. */
    private fun drawIconTexture(g: class_332, texture: class_2960, x: Int, y: Int, size: Int, alpha: Float = 1f) {
        val matrix = g.method_51448()
        // Texture size equals draw size, so the whole texture is drawn at 1:1.
        blitk(
            matrix, texture, x, y, size, size,
            textureWidth = size, textureHeight = size, alpha = alpha,
        )
    }

    private fun summerExchangeRect(index: Int): IntArray {
        // Rows are 48 px tall on a 55 px stride, leaving 7 px gaps; row 2 spans content top +130
        // to +178.
        val top = contentTop() + 20 + index * 55
        return intArrayOf(contentLeft(), top, contentRight(), top + 48)
    }

    private fun summerClaimRect(row: IntArray): IntArray {
        val width = 66
        // The claim button is 66x18, 8 px in from the row's right edge and 15 px below its top.
        val left = row[2] - width - 8
        val top = row[1] + 15
        return intArrayOf(left, top, left + width, top + 18)
    }

    private fun renderSummerExchange(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(
            g,
            "Each offer can be claimed once.",
            originX() + 180,
            contentTop() + 4,
            0xFF9AA3B2.toInt(),
            0.75f,
        )
        // Capped at three to match the row layout.
        val offers = s.runUpgrades.take(3)
        if (offers.isEmpty()) {
            g.method_25300(
                field_22793,
                "No Halloween Exchange offers are available.",
                originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt(),
            )
            return
        }
        offers.forEachIndexed { index, offer ->
            val row = summerExchangeRect(index)
            val claim = summerClaimRect(row)
            // A level above zero counts as claimed, and claimed offers skip the requirement lookup
            // and its line.
            val claimed = offer.level > 0
            val requirement = if (claimed) null else summerRequirement(s, offer)
            val locked = requirement != null && !requirement.met
            // Hover is tracked on locked buttons too, so the locked tooltip can show; the plate
            // highlights only when the offer can be claimed.
            val claimHovered = !claimed && hit(claim, mouseX, mouseY)
            val hovered = claimHovered && !locked
            drawPlate(g, row, 0xFF8A2B, if (hovered) 1f else 0f)

            drawIconTexture(g, HALLOWEEN_FRAGMENT_ICON, row[0] + 9, row[1] + 12, 24)
            val nameX = row[0] + 42
            drawScaled(g, String.format("%,d Rogue Points", offer.nextPrice),
                nameX, row[1] + 9, argb(255, 0xFFC94A), 0.9f)
            drawScaled(
                g,
                String.format("Receive %,d Event Tokens", offer.maxLevel),
                nameX,
                row[1] + if (requirement != null) 21 else 25,
                0xFF9AA3B2.toInt(),
                0.75f,
            )
            if (requirement != null) {
                drawSummerRequirement(g, requirement, nameX, row[1] + 32, claim[0] - 6, mouseX, mouseY)
            }
            drawActionButton(
                g,
                claim,
                if (claimed) "Claimed" else "Claim",
                claimHovered,
                !claimed && !locked,
            )
            if (locked && claimHovered && requirement != null) {
                // Replaces any tooltip set earlier in this frame.
                pendingTooltip = summerLockedTooltip(requirement)
            }
        }
    }

    /** The offer's requirement from its `req:<key>` restriction, or null when it has none. */
    private fun summerRequirement(s: AdventureMenuStatePacket, offer: AdventureRunUpgrade): SummerRequirement? {
        // A missing restriction, or one whose name is blank, means no requirement, so the offer
        // stays claimable.
        val restriction = s.restrictions.firstOrNull { it.token == "req:${offer.key}" } ?: return null
        val text = restriction.name.trim()
        if (text.isEmpty()) return null
        // Counts as met unless the trimmed description reads "unmet", in any case.
        return SummerRequirement(text, !restriction.description.trim().equals("unmet", ignoreCase = true))
    }

    /** Check-mark line for a requirement: long text shrinks to fit before the claim button, then ellipsizes with a hover tooltip. */
    private fun drawSummerRequirement(
        g: class_332, req: SummerRequirement, x: Int, y: Int, right: Int, mouseX: Int, mouseY: Int,
    ) {
        val mark = if (req.met) "\u2714" else "\u2718"
        drawScaled(g, mark, x, y, argb(0xFF, if (req.met) 0x55D96A else 0xFF5C5C), 0.7f)
        val textX = x + sw(mark + " ", 0.7f)
        val room = right - textX
        val fullWidth = field_22793.method_1727(req.text) * 0.7f
        // Shrinks to fit but never below 0.6. If fullWidth is 125 and room is 100, 0.7·100/125 =
        // 0.56 and is raised to 0.6; the drawn width is about 107 px and still too wide, so the
        // line is ellipsized.
        val scale = if (fullWidth <= room) 0.7f else (0.7f * room / fullWidth).coerceIn(0.6f, 0.7f)
        val drawnWidth = field_22793.method_1727(req.text) * scale
        // The 0.01 allowance keeps float rounding from ellipsizing text that fits exactly.
        val line = if (drawnWidth <= room + 0.01f) req.text else ellipsizeScaled(req.text, room, scale)
        val textY = y + ((0.7f - scale) * 4).roundToInt()
        drawScaled(g, line, textX, textY,
            if (req.met) argb(0xFF, 0x55D96A) else 0xFF9AA3B2.toInt(), scale)
        // The hover tooltip with the full text appears only when the line was cut short; the hover
        // box runs from the mark to the right limit.
        if (line != req.text) {
            val hoverBox = intArrayOf(x, y - 2, right, y + 8)
            if (hit(hoverBox, mouseX, mouseY)) {
                pendingTooltip = listOf(
                    class_2561.method_43470(req.text).method_54663(if (req.met) 0x55D96A else 0xFFFFFF),
                )
            }
        }
    }

    /**
     * A red heading, the requirement in white, and a grey note on which wins count.
     */
    private fun summerLockedTooltip(req: SummerRequirement): List<class_2561> = listOf(
        class_2561.method_43470("Requirement not met").method_54663(0xFF5C5C),
        class_2561.method_43470(req.text).method_54663(0xFFFFFF),
        class_2561.method_43470("Wins in any mode count: Solo or Duos.").method_54663(0x9AA3B2),
    )

    /*
     * Handles clicks on the summer exchange's claim buttons and draws the ticket exchange page from an
     * AdventureMenuStatePacket. Ticket bundles are picked out of the packet's run upgrades, and the
     * first bundle's level and max level act as today's used count and daily limit for the header and
     * every card. The reset time comes from the packet's restrictions, either as a delay relative to
     * exchangeReceivedAt or as an absolute time, and feeds the countdown in the header and in
     * blocked-card text. renderTicketExchange draws the header, then an info line, then one card per
     * bundle along with its block reason, if any.
     */
    // Summer exchange click handling and the ticket exchange: header, bundle cards and their blocked states.
    // Other members used here are declared in the rest of the class.

    /**
     * This holds a short label and detail lines explaining why a bundle cannot be exchanged right
     * now.
     */
    private class BundleBlock(val short: String, val lines: List<class_2561>)

    private class TicketBundle(val row: AdventureRunUpgrade, val tickets: Int)

    // ===== Adventure rendering ===================================================

    private fun clickSummerExchange(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        /**
         * Only the first three run upgrades get claim rectangles, and index i picks the slot.
         */
        val upgrades = s.runUpgrades.take(3)
        for ((i, u) in upgrades.withIndex()) {
            val r = summerClaimRect(summerExchangeRect(i))
            // A hit always consumes the click by returning true, even when the upgrade is already
            // claimed, its requirement is unmet or actions are blocked.
            if (hit(r, mx, my)) {
                // Only unclaimed upgrades at level 0 can be claimed, and a null requirement counts
                // as met.
                if (u.level == 0) {
                    val why = summerRequirement(s, u)
                    if (why == null || why.met) {
                        if (!actionsBlocked()) { playClick(); sendAction(14, str1 = u.key) }
                    }
                }
                return true
            }
        }
        return false
    }

    // Bundles are the run upgrades keyed "tickets:<count>" with a positive count.
    private fun ticketBundles(s: AdventureMenuStatePacket): List<TicketBundle> = s.runUpgrades
        .mapNotNull { u ->
            if (u.key.startsWith("tickets:")) {
                // For example, "tickets: 50" yields 50, while "tickets:0" or a non-numeric suffix
                // is dropped; at most four bundles are kept.
                val n = u.key.removePrefix("tickets:").trim().toIntOrNull()
                if (n != null && n > 0) TicketBundle(u, n) else null
            } else null
        }
        .take(4)

    // Relative "reset_in" delay counted from when the state arrived, else the absolute "reset" time.
    private fun exchangeResetAt(s: AdventureMenuStatePacket): Long? {
        // The relative delay takes priority, and the absolute "reset" value is parsed only when it
        // is absent; a non-positive absolute value gives null.
        val ms = exchangeResetIn(s)
        if (ms == null) {
            val p = s.restrictions.firstOrNull { r -> r.token == "reset" }
                ?.name?.trim()?.toLongOrNull() ?: return null
            return if (p > 0L) p else null
        }
        // For example, a state received at 1,000,000 with reset_in 60,000 resets at 1,060,000.
        return exchangeReceivedAt + ms
    }

    private fun exchangeResetIn(s: AdventureMenuStatePacket): Long? {
        val ms = s.restrictions.firstOrNull { r -> r.token == "reset_in" }
            ?.name?.trim()?.toLongOrNull() ?: return null
        // Zero is accepted, so the countdown can start at "Resetting…", while negative values are
        // rejected.
        return if (ms >= 0L) ms else null
    }

    private fun exchangeCountdown(resetAt: Long?, time: Long): String? = resetAt?.let {
        // A null reset time gives null, so callers skip the line, and a time already passed shows
        // "Resetting…".
        if (it > time) "Resets in ${countdownText(it - time)}" else "Resetting…"
    }

    /**
     * The header is 44 pixels tall, the info line sits at +50 and the cards start at +62.
     */
    private fun ticketHeaderRect(): IntArray =
        intArrayOf(contentLeft(), contentTop(), contentRight(), contentTop() + 44)

    private fun ticketCardRect(i: Int, n: Int): IntArray {
        val gap = 8
        val avail = contentRight() - contentLeft()
        // For example, with avail 400 and n 4, w is (400-24)/4 = 94 and the row fills the area;
        // with n 2, w is capped at 164, giving a total of 336 centred with a 32-pixel offset.
        val w = min(164, (avail - (n - 1) * gap) / n)
        val total = n * w + (n - 1) * gap
        val x0 = contentLeft() + (avail - total) / 2 + i * (w + gap)
        val y0 = contentTop() + 62
        return intArrayOf(x0, y0, x0 + w, y0 + 116)
    }

    private fun ticketExchangeButtonRect(r: IntArray): IntArray {
        // The button is at most 96 pixels wide with 8 pixels of padding per side, centred, and
        // sits 10 pixels above the card's bottom.
        val w = min(96, r[2] - r[0] - 2 * 8)
        val x = (r[0] + r[2] - w) / 2
        val y = r[3] - 10 - 18
        return intArrayOf(x, y, x + w, y + 18)
    }

    private fun ticketBundleBlock(
        s: AdventureMenuStatePacket, bundle: TicketBundle,
        used: Int, limit: Int, resetAt: Long?, time: Long,
    ): BundleBlock? {
        val lines = mutableListOf<class_2561>()
        val short: String
        val muted = 0x9AA3B2
        val red = 0xFF5C5C
        val reset = exchangeCountdown(resetAt, time)?.let { class_2561.method_43470("$it.").method_54663(muted) }
        // A limit of 0 or less skips the limit check entirely.
        val room = maxOf(0, limit - used)
        // For example, with limit 100, used 80 and a 50-ticket bundle, room is 20, so "Only 20
        // more today" is shown; at used 100, room is 0 and the daily limit is reached.
        if (limit > 0 && bundle.tickets > room) {
            if (room == 0) {
                short = "Daily limit reached"
                lines += class_2561.method_43470("Daily limit reached.").method_54663(red)
                lines += class_2561.method_43470("You can exchange ${costText(limit.toLong(), "Tickets")} a day.").method_54663(muted)
                reset?.let { lines += it }
            } else {
                short = "Only %,d more today".format(room)
                lines += class_2561.method_43470("Over today's limit.").method_54663(red)
                lines += class_2561.method_43470("You can exchange ${costText(room.toLong(), "Tickets")} more today.").method_54663(muted)
                reset?.let { lines += it }
            }
            return BundleBlock(short, lines)
        }
        // The limit check runs before the price check, so a bundle over the limit shows only the
        // limit reason even if it is also unaffordable.
        val currency = if (s.currencyName.isBlank()) "Rogue Points" else s.currencyName
        if (s.balance < bundle.row.nextPrice) {
            short = "Not enough $currency"
            lines += class_2561.method_43470("Not enough $currency.").method_54663(red)
            lines += class_2561.method_43470("It costs %,d; you have %,d.".format(bundle.row.nextPrice, s.balance)).method_54663(muted)
            return BundleBlock(short, lines)
        }
        // Null means the bundle can be exchanged.
        return null
    }

    private fun renderTicketExchange(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val bundles = ticketBundles(s)
        if (bundles.isEmpty()) {
            val cy = ((contentTop() + contentBottom()) / 2) - 4
            g.method_25300(field_22793, "The Ticket Exchange is unavailable right now.",
                originX() + 180, cy, 0xFF9AA3B2.toInt())
            return
        }
        val time = now()
        // Every card shares the first bundle's limit and used count, with negatives clamped to 0.
        val limit = maxOf(0, bundles[0].row.maxLevel)
        val used = maxOf(0, bundles[0].row.level)
        val resetAt = exchangeResetAt(s)
        // This is the reset description shown in the info line, unlike the numeric name that
        // drives the countdown.
        val resetText = s.restrictions.firstOrNull { r -> r.token == "reset" }?.description?.trim() ?: ""
        drawTicketHeader(g, s, used, limit, resetAt, time)

        val parts = listOfNotNull(
            if (limit > 0) "Up to ${costText(limit.toLong(), "Tickets")} a day" else null,
            if (resetText.isNotEmpty()) "resets at $resetText" else null,
        )
        // The first surviving part is capitalised, so a lone reset text reads "Resets at …", and
        // with no parts nothing is drawn.
        val info = parts.joinToString(" · ").replaceFirstChar { it.uppercase() }
        if (info.isNotEmpty()) {
            drawCenteredScaled(g, ellipsizeScaled(info, contentRight() - contentLeft(), 0.62f), originX() + 180,
                contentTop() + 50, 0xFF9AA3B2.toInt(), 0.62f)
        }

        // The armed state is read once per frame and passed to every card.
        val armed = exchangeArmed()
        for ((i, b) in bundles.withIndex()) {
            val block = ticketBundleBlock(s, b, used, limit, resetAt, time)
            drawTicketBundle(g, s, b, ticketCardRect(i, bundles.size), block, armed, mouseX, mouseY)
        }
    }

    private fun drawTicketHeader(
        g: class_332, s: AdventureMenuStatePacket, used: Int, limit: Int,
        resetAt: Long?, time: Long,
    ) {
        val r = ticketHeaderRect()
        drawPlate(g, r, 0xB58CFF, 0f)
        val icon = TICKET_VOUCHER_ICON
        drawIconTexture(g, icon, r[0] + 6, r[1] + 6, 32)
        val restriction = s.restrictions.firstOrNull { r -> r.token == "tickets" }
        // A missing or unparsable ticket count is drawn as "?".
        val tickets = restriction?.name?.trim()?.toLongOrNull()
        drawScaled(g, TX_TICKETS_LABEL, r[0] + 40, r[1] + 11, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, tickets?.let { "%,d".format(it) } ?: "?", r[0] + 40, r[1] + 21, argb(255, 0xFFC94A), 1.2f)
        // The 150-pixel bar area ends 10 pixels from the header's right edge, and the used text is
        // right-aligned to that edge using its measured width.
        val barX = r[2] - 10 - 150
        val barXR = r[2] - 10
        // Reaching the limit turns the text and the bar gold.
        val full = limit > 0 && used >= limit
        drawScaled(g, TX_USED_LABEL, barX, r[1] + 10, 0xFF9AA3B2.toInt(), 0.62f)
        val usedText = if (limit > 0) "%,d / %,d".format(used, limit) else "%,d".format(used)
        val ut = sw(usedText, 0.75f)
        drawScaled(g, usedText, barXR - ut, r[1] + 9, if (full) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.75f)
        if (limit > 0) drawProgressBar(g, barX, r[1] + 19, 150, 5, used, limit, if (full) 0xFFC94A else 0xB58CFF)
        exchangeCountdown(resetAt, time)?.let { drawScaled(g, it, barX, r[1] + 29, 0xFF9AA3B2.toInt(), 0.62f) }
        if (limit > 0) {
            // Because full covers used >= limit, limit - used is always positive here.
            val remaining = if (full) "Daily limit reached" else "%,d left today".format(limit - used)
            drawScaled(g, remaining, barXR - sw(remaining, 0.62f), r[1] + 29, if (full) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.62f)
        }
    }

    private class TicketExchangeTerms(
        val pointsPerTicket: Long,
        val dailyLimit: Int,
    )

    /**
     * Draws one exchange card. The plate, icon alpha, inline reason and button state all depend on
     * whether `block` is null. Because drawPullButton runs before the hover check below, a blocked
     * card's own tooltip lines replace the "Not enough" tooltip the button may have set.
     */
    private fun drawTicketBundle(g: class_332, s: AdventureMenuStatePacket, bundle: TicketBundle, r: IntArray,
                                 block: BundleBlock?, armed: Boolean, mouseX: Int, mouseY: Int) {
        val btn = ticketExchangeButtonRect(r)
        val btnHovered = hit(btn, mouseX, mouseY)
        /**
         * The plate lights up only when all three hold: the bundle is unblocked, the exchange is
         * armed and the pointer is on the button. Hovering elsewhere on the card leaves it dark.
         */
        drawPlate(g, r, 0xB58CFF, if (block == null && armed && btnHovered) 1f else 0f)
        // The ticket icon (fanned for a multi-ticket bundle, dimmed on a blocked one), then name,
        // price, the block reason and the Exchange button.
        val cx = (r[0] + r[2]) / 2
        /**
         * A blocked bundle keeps its icons visible at 45% opacity, so the card still shows what it
         * would give.
         */
        val iconAlpha = if (block == null) 1f else 0.45f
        /**
         * Each pair of ints is one icon. A multi-ticket bundle draws three overlapping icons, and
         * each later one is painted over the one before.
         */
        val offsets = if (bundle.tickets > 1) TX_FAN_OFFSETS else intArrayOf(0, 0) // single ticket: one, unfanned
        for (k in offsets.indices step 2) {
            // Each 64px icon is centered on the card, with its left edge at cx - 32. Its top sits
            // 8px above the card top (r[1] + 64 - 72), plus the pair's y offset. So the first
            // fanned icon lands at (cx - 37, r[1] - 4) and the last at (cx - 27, r[1] - 8).
            drawIconTexture(g, TICKET_VOUCHER_ICON, cx - 32 + offsets[k], r[1] + 64 - 72 + offsets[k + 1], 64, iconAlpha)
        }
        /**
         * The text width leaves 4px of padding on each side of the card.
         */
        val textW = r[2] - r[0] - 8
        /**
         * A blank row name falls back to the ticket count, for example "5 Tickets", or "1 Ticket"
         * for a single one.
         */
        val title = bundle.row.name.ifBlank { costText(bundle.tickets.toLong(), "Tickets") }
        drawCenteredScaled(g, ellipsizeScaled(title, textW, 1f), cx, r[1] + 16 + 32, 0xFFE8ECF2.toInt(), 1f) // y+48, full size
        /**
         * The price uses thousands grouping, so 12000 with a blank currency name reads "12,000
         * Rogue Points".
         */
        val price: String = "%,d %s".format(bundle.row.nextPrice, s.currencyName.ifBlank { "Rogue Points" })
        drawCenteredScaled(g, ellipsizeScaled(price, textW, 0.80f), cx, r[1] + 29 + 32, argb(255, 0xFFC94A), 0.80f)
        /**
         * The reason line sits 12px below the price at 0.62 scale and is drawn only for a blocked
         * bundle.
         */
        if (block != null) // inline reason on a blocked card
            drawCenteredScaled(g, ellipsizeScaled(block.short, textW, 0.62f), cx, r[1] + 41 + 32, argb(255, 0xFF5C5C), 0.62f)
        // Exchange button under the text; tooltip carries the why.
        drawPullButton(g, btn, "Exchange", block == null, armed, false, s.currencyName, mouseX, mouseY)
        /**
         * Tooltips are set only while the button is hovered. A blocked bundle always shows its
         * reason lines, whether or not it is armed. An unblocked, armed bundle gets the exchange
         * summary. An unblocked but unarmed bundle adds nothing here.
         */
        if (btnHovered) {
            val muted = 0x9AA3B2
            when {
                block != null -> { pendingTooltip = block.lines }
                armed -> {
                    pendingTooltip = listOf(
                        class_2561.method_43470("Exchange for ${costText(bundle.tickets.toLong(), "Tickets")}").method_54663(0xFFFFFF),
                        class_2561.method_43470("Price: ").method_54663(muted).method_10852(class_2561.method_43470(price).method_54663(0xFFC94A)),
                        class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                            .method_10852(class_2561.method_43470("Click to exchange.").method_54663(0x41D247))
                    )
                }
            }
        }
    }

    // Resolves a click on a bundle's Exchange button. The click is consumed either way: a blocked
    // bundle does nothing (its tooltip explains why), otherwise the exchange goes through tryPull.
    private fun clickTicketExchange(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // The bundle list and card rectangles are rebuilt the same way as when drawing, so the
        // click areas line up with what was drawn.
        val bundles = ticketBundles(s)
        // With no bundles, the click is not consumed, and the caller can pass it on.
        if (bundles.isEmpty()) return false
        // The daily cap and the count already used are read from the first bundle's row. They are
        // shared by every card's block check.
        val limit = maxOf(0, bundles[0].row.maxLevel)
        val used = maxOf(0, bundles[0].row.level)
        // One timestamp is taken for the whole click, so every card is judged against the same
        // moment.
        val time = now()
        bundles.forEachIndexed { i, bundle ->
            val r = ticketCardRect(i, bundles.size)
            // Only the Exchange button counts as a click target. A click elsewhere on the card
            // falls through to the final false.
            if (hit(ticketExchangeButtonRect(r), mx, my)) {
                val block = ticketBundleBlock(s, bundle, used, limit, exchangeResetAt(s), time)
                // The send is passed as a lambda, so sendExchange runs only if tryPull decides to
                // invoke it with the current armed state.
                if (block == null) tryPull(exchangeArmed()) { sendExchange(bundle.tickets) }
                // This returns from clickTicketExchange itself, out of the inline forEachIndexed,
                // so later cards are not tested. A blocked card still consumes the click.
                return true
            }
        }
        return false
    }

    /**
     * "%,d" adds grouping, and an amount of exactly 1 drops one trailing "s". So 1 gives "1
     * Ticket" and 1500 gives "1,500 Tickets".
     */
    private fun costText(amount: Long, currency: String): String =
        "%,d %s".format(amount, if (amount == 1L) currency.removeSuffix("s") else currency)

    // Pity line for a banner: "<Prize> guaranteed in N researches", or null when the banner has no
    // pity. `left` defaults to the researches remaining on the row (at least 1).
    private fun pityText(row: AdventureRunUpgrade, prize: String, left: Int = maxOf(1, row.maxLevel - row.level)): String? {
        // A maxLevel of zero or less means the banner has no pity, so no line or bar is drawn for
        // it.
        if (row.maxLevel <= 0) return null
        // Only the first character is capitalised, so a prize "shiny" with 5 left reads "Shiny
        // guaranteed in 5 researches".
        val name = prize.replaceFirstChar { it.uppercase() }
        return "$name guaranteed in $left ${if (left == 1) "research" else "researches"}"
    }

    // Researches left until the tier-5 guarantee; one more when the featured banner's pity lands at
    // the same research or its cap is below it.
    private fun tier5PullsLeft(row: AdventureRunUpgrade, featured: AdventureRunUpgrade): Int {
        // This counts researches remaining on the tier-5 row, with a floor of 1. For example,
        // maxLevel 80 and level 70 give 10.
        val left = maxOf(1, row.maxLevel - row.level)
        // The featured pity counts only when that row has a cap. Continuing the example, featured
        // maxLevel 50 and level 40 also leave 10, which equals `left`, so 11 is returned. A
        // featured cap of 5 is below 10, which also gives 11. A featured maxLevel of 0 keeps 10.
        val featuredFirst = featured.maxLevel > 0 &&
            (maxOf(1, featured.maxLevel - featured.level) == left || featured.maxLevel < left)
        return if (featuredFirst) left + 1 else left
    }

    // Display name of the featured mon on a banner card: the featured starter's species, else the
    // banner name.
    private fun featuredName(banner: AdventureRunUpgrade, featured: AdventureStarter?): String =
        featured?.let { speciesDisplayName(it.speciesId) } ?: banner.name

    // Tier-colored gradient backdrop behind a starter portrait, bordered in the tier's top color.
    // `alpha` sets its strength; `phase` offsets the color per banner.
    private fun drawTierBackdrop(g: class_332, r: IntArray, tier: Int, time: Long, alpha: Int, phase: Float = 0f) {
        // The top and bottom colors come from the same tier animation, with the bottom 0.18
        // further along in phase, so the gradient shifts as time advances.
        val top = AdventureTheme.gachaTierColor(tier, time, phase)
        val bottom = AdventureTheme.gachaTierColor(tier, time, phase + 0.18f)
        // The bottom color uses three quarters of the given alpha. At 176 the top is drawn at 176
        // and the bottom at 132.
        g.method_25296(r[0], r[1], r[2], r[3], argb(alpha, top), argb(alpha * 3 / 4, bottom))
        drawBorder(g, r, argb(255, top))
    }

    // Progress bar: a dark track with an accent fill topped by a 1px highlight line.
    private fun drawProgressBar(g: class_332, x: Int, y: Int, w: Int, h: Int, value: Int, max: Int, accent: Int) {
        // The track is always drawn, at alpha 102 black, even when the fill is empty.
        g.method_25294(x, y, x + w, y + h, argb(102, 0))
        // The value is clamped to 0..max and scaled to the width in Long arithmetic, so a large
        // width times value cannot overflow Int. For w 150, value 30 and max 90, the fill is 50. A
        // max of 0 or less leaves only the empty track.
        val fillW = if (max > 0) ((w.toLong() * value.coerceIn(0, max)) / max).toInt() else 0
        if (fillW > 0) {
            g.method_25294(x, y, x + fillW, y + h, argb(230, accent))
            g.method_25294(x, y, x + fillW, y + 1, argb(128, 0xFFFFFF)) // soft top highlight
        }
    }

    // Shared pill button for pulls and exchanges. Enabled only when affordable and armed; `pulse`
    // adds a breathing border. An unaffordable button explains itself in the tooltip, with the
    // exchange terms when `exchange` is given.
    private fun drawPullButton(g: class_332, r: IntArray, label: String, affordable: Boolean,
                               armed: Boolean, pulse: Boolean, currency: String, mouseX: Int, mouseY: Int,
                               scale: Float = pullLabelScale(r, label), exchange: TicketExchangeTerms? = null) {
        // The hover test uses the same rectangle that is drawn, so the tooltip and the click area
        // agree.
        val hovered = hit(r, mouseX, mouseY)
        val cx = (r[0] + r[2]) / 2
        // Six is subtracted from the height before halving. In a 20px button, the label starts 7px
        // below the top.
        val textY = r[1] + ((r[3] - r[1]) - 6) / 2
        // Both conditions must hold for the bright label. If either fails, the label is muted.
        val enabled = affordable && armed
        AdventureTheme.buttonBacking(g, r, hovered, enabled)
        if (enabled) {
            if (pulse) {
                // Breathing border: full alpha at the crest, settling to 70% at the trough.
                val phase = 0.5f + 0.5f * Math.sin(now() / 350.0).toFloat()
                drawRoundedButtonBorder(g, r, argb(((0.7f + 0.3f * phase) * 255).toInt(), 0xFFE9A8))
            }
            // A color of -1 is opaque white.
            drawCenteredScaled(g, label, cx, textY, -1, scale)
        } else {
            drawCenteredScaled(g, label, cx, textY, 0xFF9AA3B2.toInt(), scale)
            // Blocked pull: the tooltip gives the disabled reason (red).
            if (hovered && !affordable) pendingTooltip = buildList {
                // The currency name is inserted as given, so a blank name gives "Not enough ."
                add(class_2561.method_43470("Not enough $currency.").method_54663(0xFF5C5C))
                // Restate the exchange terms when given.
                if (exchange != null) ticketTermsLine(exchange)?.let { add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
                // Hint that a click trades Rogue Points for Tickets.
                if (exchange != null) add(
                    class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470("Click to trade Rogue Points for Tickets.").method_54663(0x41D247))
                )
            }
        }
    }

    // Label scale for a pull button: at most 0.75, shrunk to fit the button's width.
    private fun pullLabelScale(r: IntArray, label: String): Float =
        minOf(0.75f, (r[2] - r[0] - 8).toFloat() / maxOf(1, field_22793.method_1727(label)))

    // ── Oak's Lab (page 19) ─────────────────────────────────────
    // Banner rows: full content width, 54px tall, 60px apart.
    private fun labBannerRect(index: Int): IntArray {
        // Rows start 16px below the content top. Index 2 runs from contentTop() + 136 to
        // contentTop() + 190, leaving 6px gaps between rows.
        val top = contentTop() + 16 + index * 60
        return intArrayOf(
            contentLeft(), top,
            contentRight(), top + 54
        )
    }

    /**
     * Draws up to three research banners. Row i pairs the i-th run upgrade with the i-th starter.
     * clickOakLab uses the same three rows and labBannerRect, so what is drawn and what is clicked
     * stay aligned.
     */
    private fun renderOakLab(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(
            g,
            "Research starters using your Tickets!",
            originX() + 180,
            contentTop() + 3, 0xFF9AA3B2.toInt(), 0.75f
        )

        // Only the first three upgrades are shown as banners. Any others are ignored on this page.
        val banners = s.runUpgrades.take(3)
        if (banners.isEmpty()) {
            // The empty message is centered on the same x as the header, 4px above the content's
            // vertical middle.
            g.method_25300(field_22793, "No banners are open right now.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val time = now()
        banners.forEachIndexed { i, banner ->
            val r = labBannerRect(i)
            // If no starter exists at this index, the tile keeps its backdrop at tier 6 and gets
            // no portrait.
            val featured = s.starters.getOrNull(i)
            val hovered = hit(r, mouseX, mouseY)
            drawPlate(g, r, 0xB58CFF, if (hovered) 1f else 0f)
            // 46px portrait tile at the row's top-left, over a tier-colored backdrop.
            val portrait = intArrayOf(r[0] + 4, r[1] + 4, r[0] + 4 + 46, r[1] + 4 + 46)
            // Each row's color phase is offset by 0.2 per index, so adjacent banners are not in
            // step.
            drawTierBackdrop(g, portrait, featured?.tier ?: 6, time, 176, i * 0.2f)
            featured?.also { drawMonPortrait(g, it.speciesId, it.aspects, portrait[0], portrait[1], 46) }
            // Text block right of the tile, ending before the chevron. Title brightens to the accent on hover.
            drawChevron(g, r[2] - 12, (r[1] + r[3]) / 2, hovered)
            // The text starts 8px right of the portrait tile.
            val textX = portrait[2] + 8
            // This reserves 22px at the right for the chevron, which is drawn 12px in from the
            // edge, plus a 10px gap.
            val textW = r[2] - 12 - 10 - textX // stop clear of the chevron
            val titleColor = if (hovered) argb(255, 0xB58CFF) else 0xFFE8ECF2.toInt()
            drawScaled(g, ellipsize(banner.name, textW), textX, r[1] + 7, titleColor, 1.0f)
            // Subtitle: the banner's own blurb at 0.7 scale.
            drawScaled(
                g,
                ellipsizeScaled(banner.description, textW, 0.7f),
                textX, r[1] + 19, 0xFF9AA3B2.toInt(), 0.7f
            )
            // Pity line and bar: progress toward the banner's guarantee.
            pityText(banner, featuredName(banner, featured))?.also {
                drawScaled(
                    g,
                    ellipsizeScaled(it, textW, 0.7f),
                    textX, r[1] + 30, argb(255, 0xFFC94A), 0.7f
                )
                // The bar has a fixed width of 150px, whatever textW is, and is filled by the
                // banner's level out of its maxLevel.
                drawProgressBar(g, textX, r[1] + 41, 150, 4, banner.level, banner.maxLevel, 0xB58CFF)
            }
        }
    }

    // A click on a banner row opens page 19 with the banner's key as context.
    private fun clickOakLab(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // This uses the same take(3) and labBannerRect as renderOakLab, so only the visible rows
        // respond to clicks.
        s.runUpgrades.take(3).forEachIndexed { i, banner ->
            if (hit(labBannerRect(i), mx, my)) {
                navigate(19, banner.key)
                // The first matching row wins and consumes the click.
                return true
            }
        }
        // A click outside every row is left for the caller to handle.
        return false
    }

    // Left edge of the banner column.
    private fun bannerColumnLeft(): Int = contentLeft() + 108 + 12

    // Two pull buttons side by side along the content bottom, 20px tall, 8px apart.
    private fun bannerPullRect(index: Int): IntArray {
        val left = bannerColumnLeft()
        // For contentLeft() 0 and contentRight() 400, left is 120 and w is (400 - 120 - 8) / 2 =
        // 136. The buttons then span 120..256 and 264..400.
        val w = (contentRight() - left - 8) / 2
        // Any index other than 0 is right-aligned, so the 8px gap is kept even when the width is
        // odd.
        val x = if (index == 0) left else contentRight() - w
        return intArrayOf(x, contentBottom() - 20, x + w, contentBottom())
    }

    // Tier of a rate token "tierN", clamped to 1..5; 6 for anything else.
    private fun rateTier(token: String): Int =
        token.removePrefix("tier").toIntOrNull()?.coerceIn(1, 5) ?: 6

    /**
     * && binds tighter than ||, so this accepts "featured" or "tier" followed by an integer.
     * "tier0" and "tier-1" pass, while a bare "tier" fails because the empty remainder does not
     * parse.
     */
    private fun isRateToken(token: String): Boolean =
        token == "featured" || token.startsWith("tier") && token.removePrefix("tier").toIntOrNull() != null

    // Voucher texture for a rate token; non-tier tokens get the highest tier's voucher.
    private fun rateVoucher(token: String): class_2960 =
        VOUCHER_TIERS[(token.removePrefix("tier").toIntOrNull()?.coerceIn(1, VOUCHER_TIERS.size) ?: VOUCHER_TIERS.size) - 1]

    // The "tier5" row among the run upgrades after the first.
    private fun tier5PityRow(s: AdventureMenuStatePacket): AdventureRunUpgrade? =
        s.runUpgrades.drop(1).firstOrNull { it.key == "tier5" }

    /**
     * Passes the current content bounds, the description line count and the tier-5 count to
     * BannerColumnLayout.compute, which returns the column geometry.
     */
    private fun bannerColumnLayout(descriptionLines: Int, tier5Count: Int): BannerColumnLayout.Layout =
        BannerColumnLayout.compute(contentLeft(), contentTop(), contentBottom(), descriptionLines, tier5Count)

    /*
     * Draws the banner page of the adventure menu from one AdventureMenuStatePacket: a featured
     * starter with its description, a grid of the other Tier 5 starters, a rates plate with shiny and
     * radiant odds, pity bars, a perk note and three research buttons. renderBanner drives the whole
     * page. It treats the first run upgrade as the banner and the first starter as featured, then
     * passes the boxes from bannerColumnLayout to the helper draw methods. The helpers do not draw
     * tooltips; they assign pendingTooltip when the mouse is over an element, so the last element hit
     * in a frame sets it.
     */
    /**
     * Only pageShownAt and pendingTooltip persist on the screen; everything drawn is recomputed from
     * the packet on each render.
     */

    private fun drawBannerTier5(
        g: class_332, layout: BannerColumnLayout.Layout, pool: List<AdventureStarter>,
        time: Long, mouseX: Int, mouseY: Int,
    ) {
        // With no label box the layout left no room for the grid, so nothing is drawn.
        val label = layout.tier5Label ?: return
        val gold = AdventureTheme.gachaTierColor(5, time)
        val text = "Tier 5"
        drawScaled(g, text, label.x0, label.y0, argb(255, gold), 0.62f)
        // A 1px rule starts 4px after the scaled label text and runs to the label's right edge, at
        // alpha 80 of 255.
        g.method_25294(label.x0 + sw(text, 0.62f) + 4, label.y0 + 2, label.x1, label.y0 + 3, argb(80, gold))
        val count = layout.tier5Cells.size
        val overflow = pool.size > count
        for (i in 0 until count) {
            val r = layout.tier5Cells[i].toArray()
            val hover = hit(r, mouseX, mouseY)
            val size = r[2] - r[0]
            // With 7 starters and 5 cells, cells 0 to 3 show pool[0..3], and cell 4 shows "+3" for
            // pool[4..6]. Its tooltip lists those three names, then a Tier 5 line.
            if (overflow && i == count - 1) {
                // The last cell stands in for every starter that doesn't fit.
                val rest = pool.drop(count - 1)
                drawTierBackdrop(g, r, 5, time, if (hover) 144 else 96)
                drawCenteredScaled(g, "+" + rest.size, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 - 3, 0xFFFFFFFF.toInt(), 0.75f)
                if (hover) pendingTooltip =
                    rest.map { class_2561.method_43470(speciesDisplayName(it.speciesId)).method_54663(0xFFFFFF) } +
                            class_2561.method_43470("Tier 5").method_54663(gold)
            } else {
                val starter = pool[i]
                val name = speciesDisplayName(starter.speciesId)
                drawTierBackdrop(g, r, starter.tier, time, if (hover) 208 else 160, i * 0.2f)
                drawMonPortrait(g, starter.speciesId, starter.aspects, r[0], r[1], size)
                // tier5Names is indexed in step with tier5Cells, so the layout must give at least
                // as many name boxes as cells.
                val nameBox = layout.tier5Names[i]
                drawCenteredScaled(
                    g, ellipsizeScaled(name, nameBox.width, 0.62f), nameBox.centerX, nameBox.y0,
                    if (hover) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.62f,
                )
                if (hover) pendingTooltip =
                    listOf(
                        class_2561.method_43470(name).method_54663(0xFFFFFF),
                        class_2561.method_43470("Tier 5").method_54663(gold),
                    )
            }
        }
    }

    private fun drawBannerPity(
        g: class_332, row: AdventureRunUpgrade, text: String, textColor: Int, accent: Int,
        left: Int, right: Int, y: Int,
    ) {
        // Each pity row stacks text at y, a 5px bar at y+11 and the label at y+19; renderBanner
        // moves its cursor 30px per row to fit this.
        drawScaled(g, ellipsizeScaled(text, right - left, 0.75f), left, y, textColor, 0.75f)
        drawProgressBar(g, left, y + 11, right - left, 5, row.level, row.maxLevel, accent)
        drawScaled(g, "Pity ${row.level}/${row.maxLevel}", left, y + 19, 0xFF9AA3B2.toInt(), 0.62f)
    }

    private fun drawBannerOdds(
        g: class_332, s: AdventureMenuStatePacket, left: Int, right: Int, y: Int,
        time: Long, mouseX: Int, mouseY: Int,
    ) {
        // Only the first restriction with each token is used; if both are missing the method
        // returns before drawing or setting a tooltip.
        val shiny = s.restrictions.firstOrNull { it.token == "shiny" }
        val radiant = s.restrictions.firstOrNull { it.token == "radiant" }
        if (shiny == null && radiant == null) return
        val rainbow = AdventureTheme.gachaTierColor(6, time)
        val parts = ArrayList<Pair<String, Int>>()
        if (shiny != null) {
            parts += "✦ ${shiny.name} " to argb(255, 0xFFC94A)
            parts += shiny.description to 0xFFE8ECF2.toInt()
        }
        if (radiant != null) {
            // The spacer is added only when a shiny part comes before the radiant one.
            if (parts.isNotEmpty()) parts += "   " to 0xFF9AA3B2.toInt()
            parts += "${radiant.name} " to argb(255, rainbow)
            parts += radiant.description to 0xFFE8ECF2.toInt()
        }
        val full = parts.joinToString("") { it.first }
        val w = sw(full, 0.62f)
        // When the parts don't fit, they collapse into one muted, ellipsized string aligned right,
        // and the per-part colors are lost.
        if (w > right - left) {
            val text = ellipsizeScaled(full, right - left, 0.62f)
            drawScaled(g, text, right - sw(text, 0.62f), y, 0xFF9AA3B2.toInt(), 0.62f)
        } else {
            // Right-aligned, each part in its own color at 0.62 scale.
            val pose: class_4587 = g.method_51448()
            pose.method_22903()
            pose.method_22905(0.62f, 0.62f, 1.0f)
            // Coordinates are divided by the scale because the pose is scaled. For right 300 and w
            // 62, x = round(238 / 0.62) = 384, which lands on screen at 238.
            var x = Math.round((right - w) / 0.62f)
            for ((text, color) in parts) {
                g.method_51433(field_22793, text, x, Math.round(y / 0.62f), color, true)
                // The width is unscaled because drawing happens inside the scaled pose.
                x += field_22793.method_1727(text)
            }
            pose.method_22909()
        }
        // The hover area covers the drawn width, capped at the space available, and one text line
        // from y-1 to y+7.
        val hoverRect = intArrayOf(right - minOf(w, right - left), y - 1, right, y + 7)
        if (hit(hoverRect, mouseX, mouseY)) {
            val muted = 0x9AA3B2
            val lines = mutableListOf<class_2561>()
            lines += class_2561.method_43470("Shiny & Radiant").method_54663(0xFFFFFF)
            if (shiny != null) lines +=
                class_2561.method_43470("${shiny.name}: ${shiny.description} per research").method_54663(0xFFC94A)
            if (radiant != null) lines +=
                class_2561.method_43470("${radiant.name}: ${radiant.description} per research (a radiant is shiny too)")
                    .method_54663(rainbow)
            lines += class_2561.method_43470("A shiny research result unlocks that starter's Shiny toggle in")
                .method_54663(muted)
            lines += class_2561.method_43470("Starter Upgrades; a radiant one unlocks Radiant too.")
                .method_54663(muted)
            pendingTooltip = lines.toList()
        }
    }

    private fun renderBanner(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // An empty upgrade list shows only the unavailable message and skips the rest of the page.
        val banner = s.runUpgrades.firstOrNull()
        if (banner == null) {
            g.method_25300(
                field_22793, "This banner is no longer available.", originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt(),
            )
            return
        }
        val starters = s.starters
        val featured = starters.firstOrNull()
        val name = featuredName(banner, featured)
        val time = now()
        // With a single starter the Tier 5 pool is empty, and the grid is skipped at the guard
        // below.
        val tier5Pool = starters.drop(1)
        val descScale = 0.7f
        val blurb = if (banner.description.isBlank()) emptyList() else
            wrapStrings(banner.description.trim(), 108, descScale)
        // The layout may give fewer description boxes than wrapped lines.
        val column = bannerColumnLayout(blurb.size, tier5Pool.size)

        val pr = column.portrait.toArray()
        // Without a featured starter the backdrop falls back to tier 6 and no portrait is drawn.
        drawTierBackdrop(g, pr, featured?.tier ?: 6, time, 176)
        if (featured != null) drawMonPortrait(g, featured.speciesId, featured.aspects, pr[0], pr[1], 108)
        drawCenteredScaled(g, ellipsizeScaled(name, 108, 0.9f), column.name.centerX, column.name.y0, 0xFFFFFFFF.toInt(), 0.9f)

        val shown = column.description.size
        for ((i, box) in column.description.withIndex()) {
            val line = blurb[i]
            val text = if (blurb.size > shown && i == shown - 1) ellipsizeScaled("$line…", 108, descScale) else line
            drawCenteredScaled(g, text, box.centerX, box.y0, 0xFF9AA3B2.toInt(), descScale)
        }
        if (tier5Pool.isNotEmpty()) drawBannerTier5(g, column, tier5Pool, time, mouseX, mouseY)

        val detailX = bannerColumnLeft()
        val right = contentRight()
        // At most 6 rate rows are drawn; the plate is 6px plus 11px per row, so 4 rates make it
        // 50px tall.
        val rates = s.restrictions.filter { isRateToken(it.token) }.take(6)
        val rateTop = contentTop() + 9
        val plate = intArrayOf(detailX, rateTop, right, rateTop + 6 + rates.size * 11)
        if (rates.isNotEmpty()) {
            drawScaled(g, "Rates", detailX, contentTop() + 1, 0xFF9AA3B2.toInt(), 0.62f)
            drawPlate(g, plate, 0xB58CFF, 0f)
        }
        // The odds sit on the "Rates" baseline, 8px past that label, and are drawn even when there
        // are no rate rows.
        drawBannerOdds(g, s, detailX + sw("Rates", 0.62f) + 8, right - 1, contentTop() + 1, time, mouseX, mouseY)
        for ((i, rate) in rates.withIndex()) {
            val rowY = plate[1] + 4 + i * 11
            val color = AdventureTheme.gachaTierColor(rateTier(rate.token), time)
            drawIconTexture(g, rateVoucher(rate.token), detailX + 5, rowY, 10)
            val percent = rate.description
            val pw = sw(percent, 0.75f)
            // The name gets the width between the icon column at detailX+17 and the right-aligned
            // percent, with 6px margins on each side.
            drawScaled(
                g, ellipsizeScaled(rate.name, right - 6 - pw - 6 - (detailX + 17), 0.75f),
                detailX + 17, rowY + 2, argb(255, color), 0.75f,
            )
            drawScaled(g, percent, right - 6 - pw, rowY + 2, 0xFFFFFFFF.toInt(), 0.75f)
        }

        // Even with no rates, plate[3] is rateTop+6, so the cursor still starts below where the
        // plate would be.
        var cursor = plate[3] + 7
        pityText(banner, name)?.let {
            drawBannerPity(g, banner, it, argb(255, 0xFFC94A), 0xB58CFF, detailX, right, cursor)
            cursor += 30
        }
        tier5PityRow(s)?.let {
            val text = pityText(it, "a Tier 5", tier5PullsLeft(it, banner))
            if (text != null) {
                val tier5 = AdventureTheme.gachaTierColor(5, time)
                drawBannerPity(g, it, text, argb(255, tier5), tier5, detailX, right, cursor)
                cursor += 30
            }
        }

        // Lines are 7px apart and clamped to 0 to 3. Integer division truncates toward zero, so
        // 10px gives 2 lines and -5px still gives 1 line, while -20px gives 0.
        val infoRoom = bannerPullRect(0)[1] - 4 - cursor - 5
        val infoLines = (infoRoom / 7 + 1).coerceIn(0, 3)
        // A missing or non-positive maxLevelUpgrades falls back to 8.
        val maxPerk = featured?.maxLevelUpgrades?.takeIf { it > 0 } ?: 8
        val info = wrap("A duplicate raises that starter's Perk Level (max $maxPerk); one at Perk $maxPerk pays out Rogue Points instead.", right - detailX, 0.62f)
            .take(infoLines)
        info.forEachIndexed { i, line ->
            drawScaled(g, line, detailX, cursor + i * 7, 0xFF9AA3B2.toInt(), 0.62f)
        }

        val labels = PULL_COUNTS.map { count ->
            "Research x$count (${costText(banner.nextPrice * count, s.currencyName)})"
        }
        // All three buttons use the smallest scale any label needs, so their text sizes match.
        val fit = PULL_COUNTS.indices.minOf { pullLabelScale(bannerPullRect(it), labels[it]) }
        val ex = ticketExchangeTerms(s)
        for ((i, count) in PULL_COUNTS.withIndex()) {
            // A button is enabled when balance covers nextPrice times the count; only multi-pull
            // buttons pulse.
            val price = banner.nextPrice * count
            drawPullButton(
                g, bannerPullRect(i), labels[i], s.balance >= price,
                pullArmed(pageShownAt), pulse = count > 1, currency = s.currencyName,
                mouseX = mouseX, mouseY = mouseY, scale = fit, exchange = ex,
            )
        }
    }

    /*
     * Handles the adventure menu's pull banner, its not-enough-tickets prompt, the layout and text of
     * the pull reveal, and a check on whether a species preview has a sprite. A banner click either
     * sends a pull or opens the prompt by setting ticketPromptCount and ticketPromptAt. The prompt is
     * then drawn from the latest snapshot each frame and closed or followed by clickTicketPrompt. The
     * reveal helpers turn each AdventureStarter into chip text, colours, tooltip lines and grid
     * rectangles, and the sprite check reuses one FloatingState per species and aspect key from
     * monStates.
     */
    /**
     * The adventure menu screen.
     */

    // ──────────────────────── tickets ────────────────────────

    private fun clickBanner(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Only the first run upgrade acts as the banner; with none, the click is not consumed.
        val banner = s.runUpgrades.firstOrNull() ?: return false
        // Each pull count has its own button at the same index, and the first button hit wins.
        for ((i, count) in PULL_COUNTS.withIndex()) {
            if (!hit(bannerPullRect(i), mx, my)) continue
            // Example: nextPrice 100 and count 10 need 1000, so a balance of exactly 1000 sends
            // the pull.
            if (s.balance >= banner.nextPrice * count) {
                tryPull(pullArmed(pageShownAt)) {
                    sendPull(count, banner.key)
                }
            } else if (ticketShortfall(s, count) != null) {
                tryPull(pullArmed(pageShownAt)) {
                    openTicketPrompt(count)
                }
            }
            // A hit on a button consumes the click even when it is neither affordable nor
            // exchangeable.
            return true
        }
        return false
    }

    /** The points→ticket exchange terms, or null when the state carries no exchange restriction. */
    private fun ticketExchangeTerms(s: AdventureMenuStatePacket): TicketExchangeTerms? {
        // The restriction's name holds points per ticket and its description holds the daily
        // limit; " 250 " parses to 250, while "-3" or "abc" become 0.
        val cap = s.restrictions.firstOrNull { it.token == "cap:ticketexchange" } ?: return null
        return TicketExchangeTerms(
            cap.name.trim().toLongOrNull()?.coerceAtLeast(0L) ?: 0L,
            cap.description.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0,
        )
    }

    /** The exchange terms as one capitalised line for the prompt. Each term is shown only when
     *  positive; with neither there is no line at all. */
    private fun ticketTermsLine(terms: TicketExchangeTerms): String? {
        // With pointsPerTicket 1500 and no limit the line is "1 Ticket = 1,500 Rogue Points"; with
        // only a limit the line starts lowercase, and replaceFirstChar turns it into "Up to".
        val parts = listOf(
            terms.pointsPerTicket.takeIf { it > 0 }
                ?.let { "1 Ticket = %,d Rogue Points".format(it) },
            terms.dailyLimit.takeIf { it > 0 }?.let { "up to ${costText(it.toLong(), "Tickets")} a day" },
        ).filterNotNull()
        // When no term is positive the list is empty, so the result is null instead of a blank
        // line.
        return parts.joinToString(" · ").ifEmpty { null }
            ?.replaceFirstChar { it.uppercase() }
    }

    private fun ticketShortfall(s: AdventureMenuStatePacket, count: Int): Long? {
        // Pages 19 and 20 are the only pages that offer the exchange, and the restriction must
        // also exist.
        if (s.page != 19 && s.page != 20) return null
        ticketExchangeTerms(s) ?: return null
        val banner = s.runUpgrades.firstOrNull() ?: return null
        val need = banner.nextPrice * count
        // Returns the full price, not the difference: need 1000 with a balance of 400 gives 1000.
        return if (s.balance < need) need else null
    }

    private fun openTicketPrompt(count: Int) {
        playPick()
        ticketPromptCount = count
        ticketPromptAt = now()
    }

    private fun drawTicketPrompt(g: class_332, mx: Int, my: Int) {
        // The shortfall is checked again each frame, so the prompt stops drawing once the balance
        // covers the price or the page changes, though the count stays set.
        if (ticketPromptCount <= 0) return
        val s = snapshot ?: return
        val need = ticketShortfall(s, ticketPromptCount) ?: return
        val terms = ticketExchangeTerms(s) ?: return
        val question = "You need ${costText(need, "Tickets")} for this research and have %,d. ".format(s.balance) +
            "Go to the Ticket Exchange to trade Rogue Points for Tickets?"
        // The header shows balance against need, for example "400 / 1,000".
        drawConfirmPopup(
            g, "Not enough tickets",
            "%,d / %,d".format(s.balance, need),
            question, listOfNotNull(ticketTermsLine(terms)), mx, my,
        )
    }

    private fun clickTicketPrompt(mx: Int, my: Int): Boolean {
        // A click that lands too soon after opening is consumed without acting.
        if (now() - ticketPromptAt < 300) return true
        if (hit(confirmButtonRect(true), mx, my)) {
            // While actions are blocked, confirming leaves the prompt open.
            if (!actionsBlocked()) {
                ticketPromptCount = 0
                // Page 29 is the Ticket Exchange.
                navigate(29)
            }
            // Every click goes to the prompt while it is open, whether or not it hit anything.
            return true
        }
        // Cancelling or clicking outside the popup closes it; a click inside the popup that misses
        // both buttons does nothing.
        if (hit(confirmButtonRect(false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick()
            ticketPromptCount = 0
        }
        return true
    }

    // ──────────────────────── reward reveal ────────────────────────

    /** Index of the first result with the highest tier. */
    private fun bestResultIndex(results: List<AdventureStarter>): Int =
        results.indices.maxByOrNull { results[it].tier } ?: 0

    /** Count for the reveal's follow-up pull: multi pulls repeat the largest count, single
     *  pulls the smallest. */
    private fun pullAgainCount(results: List<AdventureStarter>) =
        if (results.size > 1) PULL_COUNTS.last() else PULL_COUNTS.first()

    /** The spotlight card for a single pull. */
    private fun pullSpotlightRect(): IntArray {
        // A 132 by 132 card whose centre is 180 to the right of originX.
        val cx = originX() + 180
        val y = contentTop() + 4
        return intArrayOf(cx - 66, y, cx + 66, y + 132)
    }

    /** Grid cell for slot [index] of a multi-pull reveal: five across, centred on the content column. */
    private fun pullResultCellRect(index: Int): IntArray {
        val contentW = contentRight() - contentLeft()
        // Five 62-wide cells with four 6-wide gaps make 334, which gives a step of 68 between
        // columns.
        val gridW = 5 * 62 + 4 * 6
        val x0 = contentLeft() + (contentW - gridW) / 2 + (index % 5) * 68
        // Rows step by 84, which leaves 6 between 78-tall cells; index 7 falls in column 2 of row
        // 1.
        val y0 = contentTop() + 2 + (index / 5) * 84
        return intArrayOf(x0, y0, x0 + 62, y0 + 78)
    }

    /** The reveal's bottom-left and bottom-right buttons, bound to the content area. */
    private fun pullBackRect() =
        intArrayOf(contentLeft(), contentBottom() - 18, contentLeft() + 64, contentBottom())

    /**
     * The action button is 90 wide and the back button 64, and both are 18 tall at the content
     * bottom.
     */
    private fun pullActionRect() =
        intArrayOf(contentRight() - 90, contentBottom() - 18, contentRight(), contentBottom())

    /** Alpha of the one-shot flash for slot [index] at [openElapsed]: each slot's cue comes 45 ms
     *  after the previous one, and the flash fades over 350 ms from its cue. */
    private fun revealFlashAlpha(index: Int, openElapsed: Long, reduced: Boolean): Int {
        // Example: index 2 at 265 elapsed gives t = (265 − 90) / 350 = 0.5, so alpha is 112;
        // before its cue a slot stays at 224.
        val t = (openElapsed - index * 45L).toFloat() / 350L
        val alpha = if (t < 0f) 224 else if (t >= 1f) 0 else ((1f - t) * 224).toInt()
        return PullRevealFx.flashAlpha(alpha, reduced)
    }

    /** Chip text and colour for a pull result: a new unlock, a maxed starter (optionally with its
     *  RP payout), or the perk level reached. */
    private fun pullBadge(result: AdventureStarter, longForm: Boolean = true): Pair<String, Int> {
        // For "max", the RP suffix appears only when longForm is set and abilityName contains
        // digits, for example "Max +40 RP".
        return when (result.abilityDescription) {
            "new" -> "New" to 0x55D96A
            "max" -> ("Max" + if (result.abilityName.any(Char::isDigit) && longForm)
                " +${result.abilityName.filter(Char::isDigit)} RP" else "") to 0x58E8E0
            else -> "Perk ${result.levelUpgrades}" to 0xFFC94A
        }
    }

    /** Width of a result chip at scale 0.62 plus its frame. */
    private fun pullBadgeWidth(result: AdventureStarter, longForm: Boolean = true): Int =
        sw(pullBadge(result, longForm).first, 0.62f) + 6

    private fun drawPullBadge(
        g: class_332, result: AdventureStarter, x: Int, y: Int, centered: Boolean,
        withPoints: Boolean = true,
    ) {
        val (text, color) = pullBadge(result, withPoints)
        // The width is computed the same way as pullBadgeWidth, so measured and drawn chips match.
        val w = sw(text, 0.62f) + 6
        val x0 = if (centered) x - w / 2 else x
        fillRounded(g, x0, y, x0 + w, y + 9, argb(230, color))
        drawCenteredScaled(g, text, x0 + w / 2, y + 2, PLAY_INK, 0.62f, false)
    }

    /** Tooltip lines for one revealed starter: name, tier, what the pull did for it and, once
     *  shone, its shine and whether that cosmetic was unlocked. */
    private fun pullResultTooltip(result: AdventureStarter, t: Long, corner: Boolean): List<class_2561> {
        fun line(text: String, color: Int): class_2561 =
            class_2561.method_43470(text).method_54663(color)
        val lines = mutableListOf<class_2561>()
        lines += line(speciesDisplayName(result.speciesId), 0xFFFFFF)
        // Tiers of 6 or more are labelled "Featured" instead of by number.
        lines += line(if (result.tier >= 6) "Featured" else "Tier ${result.tier}",
            AdventureTheme.gachaTierColor(result.tier, t))
        lines += when (result.abilityDescription) {
            "new" -> line("New starter unlocked!", 0x55D96A)
            "max" -> line("Already Perk ${perkMax(result)}: ${result.abilityName}", 0x58E8E0)
            else -> line("Perk ${result.levelUpgrades}: ${result.abilityName}", 0xFFC94A)
        }
        // A shine value of 2 is radiant and any other non-zero value is plain shiny; shine lines
        // appear only when corner is set.
        val shiny = PullCardsPlan.shineOf(result.aspects)
        if (corner && shiny != 0) {
            val color = shineColor(shiny, t)
            lines += line(if (shiny == 2) "✦ Radiant Shiny" else "✦ Shiny", color)
            // The cosmetic unlock line is added only when abilityOwned is true.
            if (result.abilityOwned) {
                lines += line(cosmeticUnlockLine(shiny), color)
            }
        }
        return lines
    }

    /**
     * Radiant takes the animated tier-6 colour, and plain shiny uses a fixed gold.
     */
    private fun shineColor(shine: Int, fxTime: Long): Int =
        if (shine == 2) AdventureTheme.gachaTierColor(6, fxTime) else 0xFFC94A

    private fun cosmeticUnlockLine(shine: Int): String =
        if (shine == 2) "Radiant unlocked — toggle it in Starter Upgrades"
        else "Shiny unlocked — toggle it in Starter Upgrades"

    /** 0 for a new unlock, 2 for a maxed starter, 1 for a perk upgrade. */
    private fun pullOutcome(result: AdventureStarter): Int =
        when (result.abilityDescription) {
            "new" -> 0
            "max" -> 2
            else -> 1
        }

    private fun perkLine(result: AdventureStarter): String =
        "Perk ${result.levelUpgrades} · ${result.abilityName}"

    /** RP paid out for a maxed starter: the digits of its ability name (at most 12), or 0. */
    private fun maxPayout(result: AdventureStarter): Long =
        result.abilityName.filter { it.isDigit() }.take(12).toLongOrNull() ?: 0L

    // ──────────────────────── POKÉMON PREVIEW SPRITES ────────────────────────

    /** True when the species has a PROFILE sprite for these aspects; unresolved species and
     *  failed lookups count as sprites too. */
    private fun rendersAsSprite(speciesId: String, aspects: List<String>): Boolean {
        // Species that cannot be resolved are treated as sprites.
        val species = resolveSpecies(speciesId) ?: return true
        val state = monStates.getOrPut(portraitKey(speciesId, aspects)) { FloatingState() }
        // Aspects are overwritten on every call, so a reused state always matches the current
        // lookup.
        state.currentAspects = aspects.toSet()
        // Any exception from the lookup also counts as a sprite.
        return runCatching {
            VaryingModelRepository.getSprite(species.resourceIdentifier, state, SpriteType.PROFILE) != null
        }.getOrDefault(true)
    }

    private fun drawUnknownGlyph(g: class_332, box: IntArray) {
        // Insets the backdrop by an eighth of the box width on every side.
        val bx = (box[2] - box[0]) / 8
        fillRounded(g, box[0] + bx, box[1] + bx, box[2] - bx, box[3] - bx, argb(112, 0xFFFFFF))
        // The glyph scales with the box height over 16; a 64-tall box gives scale 4, and the glyph
        // is raised 16 to sit centred.
        val s = (box[3] - box[1]) / 16f
        drawCenteredScaled(g, "?", (box[0] + box[2]) / 2, (box[1] + box[3]) / 2 - (4 * s).toInt(),
            argb(230, 0x000000), s, false)
    }

    /*
     * Runs a timed reveal of pulled results on this screen. startReveal resets the per-batch state,
     * then each frame renderPullResult calls advanceReveal to fire the audio cues that are due. It
     * then draws one of four phases, chosen by elapsed time and by whether a card plan exists: the
     * tell, the silhouette, a single card or a grid. Times are millisecond timestamps measured from
     * revealStartAt and revealCardsAt, and revealFired records which cues have already played.
     * skipReveal jumps ahead by rewinding those start times and marking cues fired. The action buttons
     * appear only after the show's end time has passed.
     */

    /**
     * Takes the first ten results and builds the tell from the best one, or from tier 1 when the
     * list is empty; a best tier of 6 or more makes it featured. Clearing the card plan makes the
     * tell and silhouette run first.
     */
    private fun startReveal(s: AdventureMenuStatePacket) {
        revealAudio.stopAll()
        val results = s.starters.take(10)
        val bestTier = results.getOrNull(bestResultIndex(results))?.tier ?: 1
        revealBatchId = s.selectedStarter
        revealStartAt = now()
        revealCardsAt = 0L
        revealTell = PullTellPlan(bestTier, bestTier >= 6)
        revealCardPlan = null
        revealFired.clear()
        revealTellSfxUntil = 0L
        revealCryAt = 0L
        revealCryDone = false
        revealNamesAt = 0L
        revealSilhouetteSeenAt = 0L
        revealMasterSeenAt = 0L
        // Only the reveal's own model states are dropped; other cached states are kept.
        monStates.keys.removeIf { it.startsWith("#pull") }
    }

    private fun openCards(results: List<AdventureStarter>, at: Long) {
        val plan = planCards(results)
        revealCardsAt = at
        revealCardPlan = plan
        // The cry waits until the tell's sounds have finished.
        if (plan.cryAt >= 0) revealCryAt = maxOf(at + plan.cryAt, revealTellSfxUntil + 60L)
        // Style 2 sets fullCeremonySeen, which planCards passes to ceremonyStyle for later single
        // pulls.
        if (plan.style == 2) fullCeremonySeen = true
    }

    /**
     * Several results give a grid built around the best one, flagging cards of tier 6 or more,
     * whether any outcome is 1, and each card's shine. A single result gets a ceremony style only
     * at tier 6 or more, and style 0 otherwise.
     */
    private fun planCards(results: List<AdventureStarter>): PullCardsPlan {
        if (results.size > 1) {
            val ceremonyHit = results[bestResultIndex(results)]
            return PullCardsPlan.grid(
                results.size,
                ceremonyHit.tier,
                BooleanArray(results.size) { results[it].tier >= 6 },
                results.any { pullOutcome(it) == 1 },
                IntArray(results.size) { PullCardsPlan.shineOf(results[it].aspects) },
            )
        }
        val result = results[0]
        val outcome = pullOutcome(result)
        val style = if (result.tier >= 6) {
            PullCardsPlan.ceremonyStyle(outcome, result.levelUpgrades, perkMax(result), fullCeremonySeen)
        } else {
            0
        }
        return PullCardsPlan.single(
            style,
            result.tier,
            outcome,
            result.levelUpgrades,
            perkLine(result).length,
            PullCardsPlan.shineOf(result.aspects),
        )
    }

    private fun advanceReveal(now: Long) {
        val tell = revealTell
        for ((i, cue) in tell.cues.withIndex()) {
            // For example, a cue at 300 checked 1500 ms after the start is 1200 late, so it is
            // recorded in revealFired but not played.
            val late = now - revealStartAt - cue.atMs
            // Bounded catch-up: cues more than a second late are marked fired, not played as a burst.
            if (late >= 0 && revealFired.add(i) && late <= 1000L) {
                revealAudio.fire(cue)
                // This only extends the end of the tell audio window, never shortens it.
                revealTellSfxUntil = maxOf(revealTellSfxUntil, now + cue.lenMs)
            }
        }
        // Card cues are checked only after openCards has built a plan.
        val plan = revealCardPlan ?: return
        for ((i, cue) in plan.cues.withIndex()) {
            val late = now - revealCardsAt - cue.atMs
            // A card cue whose kind is not 0 plays however late it is; kind 0 cues keep the
            // one-second limit.
            if (late >= 0 && revealFired.add(1000 + i) && (late <= 1000L || cue.kind != 0)) {
                revealAudio.fire(cue)
            }
        }
    }

    /** Slip straight to the landing phase, firing what is owed in order. */
    private fun skipReveal(results: List<AdventureStarter>) {
        val now = now()
        // Fire the cues already due first, then cut only what is still ringing.
        advanceReveal(now)
        // Records when the skip happened.
        pullIgnoredAt = now
        val tell = revealTell
        val plan = revealCardPlan
        // Without a card plan, the reveal is still in the tell or the silhouette.
        if (plan == null) {
            if (now - revealStartAt >= tell.openAt) {
                // Past the tell: open the cards once the silhouette has been seen long enough.
                if (revealSilhouetteSeenAt > 0L && now - revealSilhouetteSeenAt >= 400L) {
                    openCards(results, now)
                }
                // Returns either way, so a skip made before the silhouette's 400 ms hold does
                // nothing.
                return
            }
            // The master-ball hold is kept even when skipping.
            if (tell.featured && now - revealStartAt >= tell.popAt &&
                (revealMasterSeenAt == 0L || now - revealMasterSeenAt < 400L)
            ) return
            // The pop is owed when the tell has one and it has not fired yet.
            val popPending = tell.popCue >= 0 && tell.popCue !in revealFired
            // Sounds fade unless the tell is featured with its pop already played; the tell audio
            // window then ends with the 150 ms fade.
            if (!tell.featured || popPending) {
                revealAudio.fadeAll(150L)
                revealTellSfxUntil = now + 150L
            }
            // Marks the cues before openCue as fired so that advanceReveal does not replay them
            // after the rewind.
            for (i in 0 until tell.openCue) revealFired.add(i)
            // Plays the owed pop at once and marks the openCue index fired; the audio window lasts
            // for the pop's length.
            if (popPending) {
                val pop = tell.cues[tell.popCue]
                revealAudio.fire(pop)
                revealTellSfxUntil = now + pop.lenMs
                revealFired.add(tell.openCue)
            }
            // Sets the elapsed time to exactly openAt, so the next frame draws the silhouette.
            revealStartAt = now - tell.openAt
        } else {
            // A skip within 400 ms of the cards opening is ignored.
            if (now - revealCardsAt < 400L) return
            // Sets the elapsed card time to showEnd, marks every card cue fired and fades their
            // sounds.
            revealCardsAt = now - plan.showEnd
            for (i in plan.cues.indices) revealFired.add(1000 + i)
            revealAudio.fadeAll(150L)
            // A cry that is still pending is pulled in to just after the fade.
            if (revealCryAt > 0L && !revealCryDone) revealCryAt = now + 150L
        }
    }

    // ---- Reveal sequence ----
    private fun revealShowEndAt(): Long {
        // Without a card plan the show cannot be over.
        val plan = revealCardPlan ?: return Long.MAX_VALUE
        // The show lasts until the cards are done and the cry has started.
        return maxOf(revealCardsAt + plan.showEnd, revealCryAt)
    }

    /**
     * For example, cards at 5000, showEnd 3000 and a cry at 8500 mean the show ends at 8500.
     */
    private fun revealShowOver(now: Long): Boolean = now >= revealShowEndAt()

    /**
     * Pulling again needs the show to be over, the names shown for at least 800 ms, and pullArmed
     * to accept the show's end time.
     */
    private fun pullAgainArmed(now: Long): Boolean =
        revealShowOver(now) && revealNamesAt > 0L && now - revealNamesAt >= 800L &&
            pullArmed(revealShowEndAt())

    /**
     * The cry gets a single chance: revealCryDone is set even when a sprite or a missing or silent
     * model means nothing plays.
     */
    private fun maybeStartCry(stateKey: String, sprite: Boolean, now: Long) {
        if (revealCryDone || revealCryAt == 0L || now < revealCryAt) return
        revealCryDone = true
        if (sprite) return
        val state = monStates[stateKey] ?: return
        if (!PullRevealFx.hasCry(state)) return
        PullRevealFx.playCry(state)
        revealCryState = state
        revealCryStartedAt = now
        revealCryBatch = revealBatchId
    }

    /**
     * Keeps the crying model's animation running while the reveal page is not
     * drawing it for this batch; gives up five seconds after the cry started.
     */
    private fun tickRevealCry(s: AdventureMenuStatePacket?, partialTick: Float, now: Long) {
        val state = revealCryState ?: return
        if (now - revealCryStartedAt >= 5000L) {
            revealCryState = null
            return
        }
        // When the packet's page is 20 and the batch is unchanged, the model is left alone here;
        // otherwise its partial ticks are advanced.
        val drawn = s != null && s.page == 20 &&
            revealBatchId == revealCryBatch
        // runCatching drops any exception thrown by the update.
        if (!drawn) runCatching { state.updatePartialTicks(partialTick) }
    }

    /**
     * The "#pull" and slot prefix keeps each card's state apart and lets startReveal clear them
     * all.
     */
    private fun revealPortraitKey(slot: Int, speciesId: String, aspects: List<String>): String =
        "#pull$slot|${portraitKey(speciesId, aspects)}"

    /** Aspects without "shiny" and "radiant", so the recolor waits for its
     *  moment while real form aspects stay. */
    private fun formAspects(result: AdventureStarter): List<String> =
        result.aspects.filterNot { it == "shiny" || it == "radiant" }

    /** When the card's recolor happens; never if it has no shine. */
    private fun shineSwapAt(plan: PullCardsPlan, index: Int, cell: Boolean): Long {
        // A negative offset from the plan means the card has no shine.
        val offset = plan.shinyAt(index)
        return if (offset < 0L) Long.MAX_VALUE
        else PullRevealFx.shineSwapAt(offset, if (cell) 450L else 650L)
    }

    /**
     * Full aspects are returned only from the swap time on; before that the form aspects are used,
     * so the recolor lands mid-reveal.
     */
    private fun revealAspects(
        result: AdventureStarter, plan: PullCardsPlan, index: Int, openElapsed: Long, cell: Boolean,
    ): List<String> =
        if (openElapsed >= shineSwapAt(plan, index, cell)) result.aspects else formAspects(result)

    private fun renderPullResult(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Uses the same first-ten cut as startReveal, so indices match the card plan.
        val results = s.starters.take(10)
        if (results.isEmpty()) {
            g.method_25300(field_22793, "No results.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val now = now()
        advanceReveal(now)
        val reduced = PullRevealFx.reducedEffects()
        val cardPlan = revealCardPlan
        // Once openCards has built a plan, the cards take priority; before that, elapsed time
        // against openAt picks the tell or the silhouette.
        if (cardPlan != null && results.size == 1) {
            drawPullSingle(g, results[0], cardPlan, now, reduced, mouseX, mouseY)
        } else if (cardPlan != null) {
            drawPullGrid(g, results, cardPlan, now, reduced, mouseX, mouseY)
        } else if (now - revealStartAt < revealTell.openAt) {
            drawPullTell(g, results, now, reduced)
        } else {
            drawPullSilhouette(g, results, now, reduced)
        }
        if (!revealShowOver(now)) {
            // No actions while the show is on, only the skip control.
            drawRevealSkip(g, mouseX, mouseY)
            return
        }
        // Hands the reveal toast to the shared toast once, after the show, then clears it.
        if (revealToast.isNotEmpty()) {
            toastText = revealToast; toastKind = revealToastKind; toastShownAt = now
            revealToast = ""
        }
        val back = pullBackRect()
        drawActionButton(g, back, "Back", hit(back, mouseX, mouseY))
        val banner = s.runUpgrades.firstOrNull()
        val again = pullActionRect()
        // The button is armed only when a banner exists.
        val armed = (banner != null && pullAgainArmed(now))
        val multiRepull = pullAgainCount(results)
        // The repull costs the banner's price per pull.
        val repullCost = (banner?.nextPrice ?: 0L) * multiRepull
        drawPullButton(
            g, again, "Research Again x$multiRepull", s.balance >= repullCost, armed,
            false, s.currencyName, mouseX, mouseY,
            exchange = ticketExchangeTerms(s),
        )
        val repullCostLabel = costText(repullCost, s.currencyName)
        // Right-aligns the cost label 8 px to the left of the button.
        val costX = again[0] - 8 - sw(repullCostLabel, 0.75f)
        if (banner != null) {
            drawScaled(g, repullCostLabel, costX, again[1] + 6, argb(255, 0xFFC94A), 0.75f)
        }
        // abilityDescription "new" counts as new and "max" as maxed, and the rest count as perk
        // up. For example, ten results with 2 new and 1 max give "2 new · 7 perk up · 1 maxed".
        val upgr = results.count { it.abilityDescription == "new" }
        val enchanced = results.count { it.abilityDescription == "max" }
        val summary = buildList {
            if (upgr > 0) add("$upgr new")
            if (results.size - upgr - enchanced > 0) {
                add("${results.size - upgr - enchanced} perk up")
            }
            if (enchanced > 0) add("${enchanced} maxed")
        }.joinToString(" · ")
        // The summary fits between Back's right edge and the cost label, less 12 px, and is
        // centred in that gap.
        val summaryEdge = costX - back[2] - 12
        drawCenteredScaled(g, ellipsizeScaled(summary, summaryEdge, 0.75f), (back[2] + costX) / 2, back[1] + 6, 0xFF9AA3B2.toInt(), 0.75f)
    }

    // ---- Scene 1: the ball arrives, focus accruing ----
    private fun drawPullTell(g: class_332, results: List<AdventureStarter>, now: Long, reduced: Boolean) {
        val tell = revealTell
        val t = now - revealStartAt
        // With reduced effects, ticks stay at 0, which freezes the ray angle, the ray pulse and
        // the tier colour input.
        val ticks = if (reduced) 0L else now
        val r = pullSpotlightRect()
        val cx = (r[0] + r[2]) / 2f
        val cy = (r[1] + r[3]) / 2f

        val master = tell.showsMasterBall(t)
        // Records the first master-ball frame for skipReveal's 400 ms hold.
        if (master && revealMasterSeenAt == 0L) revealMasterSeenAt = now
        val dim = tell.dimAlpha(t)
        // Dims a 360 by 230 area from the origin.
        if (dim > 0) g.method_25294(originX(), originY(), originX() + 360, originY() + 230, argb(dim, 0))

        // Spotlight plate.
        fillRounded(g, r[0], r[1], r[2], r[3], argb(224, 0x0D2133))
        if (master) {
            // Rays are clipped to the content area down to the plate's bottom edge.
            g.method_44379(contentLeft(), contentTop(), contentRight(), r[3])
            PullRevealFx.drawRays(g, cx, cy, 150f, 14, PullRevealFx.rayAngle(ticks), 0x70) { i ->
                val a = 0x30 + 0x20 * sin((ticks % 60000L) / 2400.0 * 2 * PI + i * 1.7)
                0x000D1F1F or (a.toInt().coerceIn(0, 255) shl 24)
            }
            // Ends the clip opened above.
            g.method_44380()
        }
        drawBorder(g, r, argb(64, 0xFFFFFF))

        // The ball: tier glow, then a poke ball or the master ball.
        val glowTier = if (master) 6 else tell.glowTier(t)
        PullRevealFx.drawGlow(g, cx, cy, 46f, AdventureTheme.gachaTierColor(glowTier, ticks), if (master) 1.3f else tell.glowStrength(t, reduced))
        // The icon scale is 4, multiplied by popScale for the master ball; half is 8 times the
        // scale, so the icon is centred on cx and ballY.
        val scale = 4f * (if (master) tell.popScale(t) else 1f)
        val half = 8f * scale
        val ballY = cy + tell.dropOffset(t)
        val ps = g.method_51448()
        // The push limits the tilt and the depth shift to the ball and its cracks.
        ps.method_22903()
        // Tilt around a pivot below the ball's centre.
        ps.method_46416(cx, ballY + 6f * scale, 0f)
        ps.method_22907(class_7833.field_40718.rotationDegrees(tell.tiltDegrees(t)))
        ps.method_46416(-cx, -(ballY + 6f * scale), 0f)
        val ballStack = iconStack(if (master) "cobblemon:master_ball" else "cobblemon:poke_ball")
        if (ballStack != null) renderScaledGuiItemIcon(ballStack, cx - half, ballY - half, scale, matrix = ps)
        val crack = tell.crackProgress(t)
        if (crack > 0f) {
            // The flicker runs from 0.5 to 1.0 with a 400 ms period, or stays at 1 with reduced
            // effects.
            val flicker = if (reduced) 1f else 0.75f + 0.25f * cos(t / 1000.0 * 5 * PI).toFloat()
            // Raises the cracks by 200 in depth so they draw over the icon.
            ps.method_46416(0f, 0f, 200f)
            PullRevealFx.drawCracks(g, cx, ballY, crack, argb((240 * flicker).roundToInt(), 0xFFFFFF))
        }
        ps.method_22909()
        val flash = tell.popFlash(t)
        if (flash > 0) {
            // The flash gets its own raised layer over the spotlight plate.
            ps.method_22903()
            ps.method_46416(0f, 0f, 200f)
            fillRounded(g, r[0], r[1], r[2], r[3], argb(PullRevealFx.flashAlpha(flash, reduced), 0xFFFFFF))
            ps.method_22909()
        }

        val status = if (results.size == 1) "1 result" else "${results.size} results — the ball holds the best one"
        drawCenteredScaled(g, status, (r[0] + r[2]) / 2, r[3] + 19, 0xFF9AA3B2.toInt(), 0.62f)
    }

    // ---- Scene 2: the ball has opened, shapes waiting for their cards ----
    private fun drawPullSilhouette(g: class_332, results: List<AdventureStarter>, now: Long, reduced: Boolean) {
        // skipReveal and the card opening both wait 400 ms from the first silhouette frame.
        if (revealSilhouetteSeenAt == 0L) revealSilhouetteSeenAt = now
        val boxes = if (results.size == 1) listOf(pullSpotlightRect()) else results.indices.map { pullCellSquare(it) }
        for (box in boxes) {
            fillRounded(g, box[0], box[1], box[2], box[3], argb(224, 0x0D2133))
            drawUnknownGlyph(g, box)
            drawBorder(g, box, argb(64, 0xFFFFFF))
        }
        if (now - revealSilhouetteSeenAt >= 400L) openCards(results, now)
    }

    /** The square portrait part of grid cell [index]; the 16 px below it holds the chip. */
    private fun pullCellSquare(index: Int): IntArray {
        val c = pullResultCellRect(index)
        return intArrayOf(c[0], c[1], c[2], c[1] + (c[2] - c[0]))
    }

    // ---- Scene 3a: one card fills, names itself and types its outcome ----
    private fun drawPullSingle(
        g: class_332, result: AdventureStarter, plan: PullCardsPlan, now: Long, reduced: Boolean, mouseX: Int, mouseY: Int,
    ) {
        val o = now - revealCardsAt
        val fxTime = if (reduced) 0L else now
        val r = pullSpotlightRect()
        val cx = (r[0] + r[2]) / 2
        val aspects = revealAspects(result, plan, 0, o, false)
        val fill = plan.fillProgress(o)
        val tint = PullRevealFx.easeInCubic(fill)
        fillRounded(g, r[0], r[1], r[2], r[3], argb(224, 0x0D2133))
        if (plan.ceremony) {
            g.method_44379(r[0], r[1], r[2], r[3])
            PullRevealFx.drawRays(g, cx.toFloat(), (r[1] + r[3]) / 2f, plan.rayLength, 14, PullRevealFx.rayAngle(fxTime), 0x70) { i ->
                if (plan.raysTeal) 0x58E8E0 else if (i % 2 == 0) 0xFFFFFF else 0xFFE082
            }
            g.method_44380()
        }
        if (tint > 0f) drawTierBackdrop(g, r, result.tier, fxTime, (192f * tint).roundToInt())
        val sprite = rendersAsSprite(result.speciesId, aspects)
        val stateKey = revealPortraitKey(0, result.speciesId, aspects)
        if (sprite && fill < 1f) drawUnknownGlyph(g, r)
        else drawMonPortrait(g, result.speciesId, aspects, r[0] + 10, r[1] + 10, 112, if (sprite) 1f else tint, stateKey)
        maybeStartCry(stateKey, sprite, now)
        drawBurstRing(g, o, reduced)
        drawBorder(g, r, argb(96, AdventureTheme.gachaTierColor(result.tier, fxTime)))
        if (o < plan.nameAt) return
        if (revealNamesAt == 0L) revealNamesAt = now
        drawCenteredScaled(g, speciesDisplayName(result.speciesId), cx, r[3] + 5, 0xFFFFFFFF.toInt(), 0.9f)
        // The outcome line types on one character per TYPE_MS between typeStart and typeEnd.
        val line = perkLine(result)
        val typed = if (o >= plan.typeEnd) line.length else ((o - plan.typeStart) / PullCardsPlan.TYPE_MS).toInt().coerceIn(0, line.length)
        if (typed > 0) drawCenteredScaled(g, line.take(typed), cx, r[3] + 16, 0xFFFFC94A.toInt(), 0.62f)
        if (plan.countStart >= 0 && o >= plan.countStart) {
            val p = if (plan.countEnd <= plan.countStart) 1f else ((o - plan.countStart).toFloat() / (plan.countEnd - plan.countStart)).coerceIn(0f, 1f)
            drawCenteredScaled(g, "+%,d RP".format((maxPayout(result) * p).roundToLong()), cx, r[3] + 25, 0xFF58E8E0.toInt(), 0.62f)
        } else if (o >= plan.typeEnd) {
            drawPullBadge(g, result, cx, r[3] + 25, true)
        }
        if (hit(r, mouseX, mouseY)) pendingTooltip = pullResultTooltip(result, fxTime, o >= shineSwapAt(plan, 0, false))
    }

    // ---- Scene 3b: a board of up to ten cells, landing one after another ----
    private fun drawPullGrid(
        g: class_332, results: List<AdventureStarter>, plan: PullCardsPlan, now: Long, reduced: Boolean, mouseX: Int, mouseY: Int,
    ) {
        val o = now - revealCardsAt
        val fxTime = if (reduced) 0L else now
        for ((i, result) in results.withIndex()) {
            val square = pullCellSquare(i)
            val aspects = revealAspects(result, plan, i, o, true)
            if (result.tier >= 6) {
                drawFeaturedCell(g, result, aspects, i, square, plan, o, now, fxTime, reduced)
            } else {
                val fill = plan.cellFill(i, o)
                fillRounded(g, square[0], square[1], square[2], square[3], argb(224, 0x0D2133))
                if (fill > 0f) drawTierBackdrop(g, square, result.tier, fxTime, (192f * fill).roundToInt(), i * 0.07f)
                drawMonPortrait(g, result.speciesId, aspects, square[0] + 3, square[1] + 3, 56, fill, revealPortraitKey(i, result.speciesId, aspects))
                // The cover fades off each cell in turn.
                val cover = revealFlashAlpha(i, o, reduced)
                if (cover > 0) g.method_25294(square[0], square[1], square[2], square[3], argb(cover, 0xFFFFFF))
                drawBorder(g, square, argb(96, AdventureTheme.gachaTierColor(result.tier, fxTime)))
            }
            if (o < plan.cellFillEnd(i)) continue
            val cell = pullResultCellRect(i)
            drawPullBadge(g, result, (cell[0] + cell[2]) / 2, square[3] + 4, true, false)
            if (plan.badgeFlashAt >= 0 && pullOutcome(result) == 1 && o - plan.badgeFlashAt in 0L until 250L) {
                val a = PullRevealFx.flashAlpha((200f * (1f - (o - plan.badgeFlashAt) / 250f)).roundToInt(), reduced)
                g.method_25294(cell[0], square[3] + 4, cell[2], square[3] + 13, argb(a, 0xFFFFFF))
            }
            if (hit(cell, mouseX, mouseY)) pendingTooltip = pullResultTooltip(result, fxTime, o >= shineSwapAt(plan, i, true))
        }
        if (revealNamesAt == 0L && o >= plan.cellFillEnd(results.size - 1)) revealNamesAt = now
    }

    /*
     * Renders and drives an adventure menu whose content comes from the latest server state packet
     * held in snapshot; that packet's page number selects which click, scroll and layout routines run.
     * Input passes through layered gates: modal popups and prompts first, then shared controls such as
     * filters, claim-all and Back, then a per-page click handler, so only one layer consumes each
     * event. Scroll offsets and drag flags are screen-local state that the wheel, drag and release
     * handlers update together. Timed effects such as the toast, the reveal flashes and the summary
     * key guards compare the current time against stored timestamps rather than keeping timers.
     */
    /**
     * The in-game adventure screen.
     */

    /**
     * One featured cell of the pull reveal: rays, tier backdrop, portrait
     * and the landing flashes.
     */
    private fun drawFeaturedCell(
        g: class_332,
        result: AdventureStarter,
        aspects: List<String>,
        index: Int,
        square: IntArray,
        plan: PullCardsPlan,
        o: Long,
        time: Long,
        fxTime: Long,
        reduced: Boolean,
    ) {
        /**
         * Fill progress of this cell at reveal offset o; its eased form, tint, drives the backdrop
         * alpha and the portrait tint for non-sprite portraits.
         */
        val fill = plan.cellFill(index, o)
        val tint = PullRevealFx.easeInCubic(fill)
        val sprite = rendersAsSprite(result.speciesId, aspects)
        val stateKey = revealPortraitKey(index, result.speciesId, aspects)
        /**
         * A solid backdrop covers the whole square before the rays are drawn over it.
         */
        g.method_25294(square[0], square[1], square[2], square[3], argb(224, 860467))
        // Clip the rays to the cell.
        g.method_44379(square[0], square[1], square[2], square[3])
        // Rays fade as the cell fills.
        val rayAlpha = (144f - 80f * fill).roundToInt()
        /**
         * Centred on the square. The colour lambda picks by ray index and flips every 200 ms of
         * fxTime, so the two colours trade places over time; alpha falls from 144 at fill 0 to 64
         * at fill 1, for example 104 at fill 0.5.
         */
        PullRevealFx.drawRays(
            g, (square[0] + square[2]) / 2f, (square[1] + square[3]) / 2f,
            44f, 14, PullRevealFx.rayAngle(fxTime), rayAlpha,
        ) { ray -> if ((ray + (fxTime / 200L).toInt()) % 2 == 0) 16777215 else 16769154 }
        /**
         * Ends the clip set above, so later drawing is no longer confined to the square.
         */
        g.method_44380()
        /**
         * The backdrop is skipped until the eased fill leaves zero; its alpha reaches 192 at full
         * fill, and the last argument grows by 0.07 per cell index.
         */
        if (tint > 0f) {
            // The tier backdrop fades in with the fill, over the rays and under the face.
            drawTierBackdrop(g, square, result.tier, fxTime, (192f * tint).roundToInt(), index * 0.07f)
        }
        /**
         * Non-sprite portraits fade in through tint instead; sprites draw at full strength once
         * fill reaches 1.
         */
        if (sprite && fill < 1f) {
            // Sprites stay hidden behind a "?" until the fill lands.
            drawUnknownGlyph(g, square)
        } else {
            // The portrait is inset 3 px from the cell's corner and is 56 px wide.
            drawMonPortrait(
                g, result.speciesId, aspects, square[0] + 3, square[1] + 3, 56,
                if (sprite) 1f else tint, stateKey,
            )
        }
        // The first featured cell plays the cry.
        if (index == plan.firstFeatured) maybeStartCry(stateKey, sprite, time)
        /**
         * Milliseconds since this cell's fill ended. The value is negative before the cell lands,
         * so both flash checks below skip until then.
         */
        val sinceFill = o - plan.cellFillEnd(index)
        // Landing effects draw above the portrait.
        val pose = g.method_51448()
        /**
         * Pushes the pose and lifts it by 200 on z so the flashes draw above the portrait; the pop
         * at the end must pair with this push.
         */
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        /**
         * Border flash alpha falls linearly from 255 over 250 ms, for example 153 at 100 ms,
         * before flashAlpha adjusts it for reduced.
         */
        if (sinceFill in 0L until 250L) {
            val a = PullRevealFx.flashAlpha(
                (255f * (1f - sinceFill.toFloat() / 250L)).roundToInt(), reduced,
            )
            drawBorder(g, square, argb(a, 16777215))
        }
        // Sprites also get a white landing flash.
        if (sprite && sinceFill in 0L until 350L) {
            // Sprite flash alpha starts at 224 and falls to zero over 350 ms, for example 112 at
            // 175 ms.
            val a = PullRevealFx.flashAlpha(
                (224f * (1f - sinceFill.toFloat() / 350L)).roundToInt(), reduced,
            )
            g.method_25294(square[0], square[1], square[2], square[3], argb(a, 16777215))
        }
        /**
         * Restores the pose pushed above; skipping this would leave the z lift applied to later
         * drawing.
         */
        pose.method_22909()
    }

    /**
     * An expanding, fading white ring over the pull spotlight at the start
     * of the reveal.
     */
    private fun drawBurstRing(g: class_332, o: Long, reduced: Boolean) {
        // The ring only shows during the first 450 ms of the reveal.
        if (o !in 0L until 450L) return
        val p = o.toFloat() / 450L
        val r = pullSpotlightRect()
        // The radius grows from 20 to 66 as p eases from 0 to 1, while alpha falls linearly from
        // 192, reaching 96 at p = 0.5.
        val radius = 20f + 46f * PullRevealFx.easeOutCubic(p)
        val a = PullRevealFx.flashAlpha((192f * (1f - p)).roundToInt(), reduced)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        // A 3 px ring centred on the spotlight rectangle.
        PullRevealFx.strokeRing(
            g, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, radius, 3f, argb(a, 16777215),
        )
        pose.method_22909()
    }

    /** The "Skip" button shown while the reveal is still playing. */
    private fun drawRevealSkip(g: class_332, mouseX: Int, mouseY: Int) {
        // Skip reuses the action button's rectangle, so after the reveal the same spot becomes the
        // pull-again button.
        val skip = pullActionRect()
        val hovered = hit(skip, mouseX, mouseY)
        drawActionButton(g, skip, "Skip", hovered)
    }

    /**
     * Reveal click: mid-reveal a click on the page or the button skips to
     * the landed state. After it, Back returns to the banner and the action
     * button pulls again.
     */
    private fun clickPullResult(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Only the first ten starters count. With none, the method returns false and the click
        // falls through to the superclass.
        val starters = s.starters.take(10)
        if (starters.isEmpty()) return false
        // While the reveal is still playing, clicks outside both the skip button and the page are
        // not consumed.
        if (!revealShowOver(now())) {
            // Mid-reveal: a click on the skip button or inside the page skips the animation.
            val content = intArrayOf(contentLeft(), contentTop(), contentRight(), contentBottom())
            if (!hit(pullActionRect(), mx, my) && !hit(content, mx, my)) return false
            skipReveal(starters)
            return true
        }
        // The first run upgrade acts as the banner; its key is used for navigation and its price
        // for the pull-again check.
        val banner = s.runUpgrades.firstOrNull()
        if (hit(pullBackRect(), mx, my)) {
            // Returns to page 19, passing the banner key, or an empty key when there is no banner.
            navigate(19, banner?.key ?: "")
            return true
        }
        if (hit(pullActionRect(), mx, my)) {
            // Pull-again needs balance of at least nextPrice × count, so price 5 with count 10
            // needs 50. Otherwise the ticket prompt opens if ticketShortfall finds a way to cover
            // the gap. The click is consumed even when neither happens.
            val count = pullAgainCount(starters)
            if (banner != null) {
                if (s.balance >= banner.nextPrice * count) {
                    // tryPull gates on pullAgainArmed, and the request carries the current reveal
                    // batch id.
                    tryPull(pullAgainArmed(now())) { sendPull(count, banner.key, revealBatchId) }
                } else if (ticketShortfall(s, count) != null) {
                    tryPull(pullAgainArmed(now())) { openTicketPrompt(count) }
                }
            }
            return true
        }
        return false
    }

    /** A fading toast near the bottom-center of the viewport. */
    private fun drawToast(g: class_332, ox: Int, oy: Int, time: Long) {
        if (toastText.isEmpty()) return
        val age = time - toastShownAt
        // Clearing the text on expiry makes later frames return at the empty check above.
        if (age >= 2500L) { toastText = ""; return }
        val fadeStart = 2000L
        // Full opacity until 2000 ms, then a linear fade; at 2250 ms alphaF is 0.5, giving alpha
        // 127. The floor of 16 keeps the capsule faintly visible until it expires.
        val alphaF = if (age <= fadeStart) 1f else (2500L - age).toFloat() / 500L
        val alpha = (alphaF * 255f).toInt().coerceIn(16, 255)
        val accent = if (toastKind == 2) 15029052 else 5626218
        // The capsule pops in (easeOutBack) over 160ms.
        val pop = easeOutBack((age.toFloat() / 160f).coerceAtMost(1f))
        // The capsule is 18 px wider than the text, 9 px on each side.
        val w = field_22793.method_1727(toastText) + 18
        // The capsule is horizontally centred 180 px right of ox.
        val cx = ox + 180
        // Pull result and run summary: midway between the content bottom and the
        // panel bottom. Rogue path: midway below the track rows. Others: near the
        // panel bottom.
        val pullResult = snapshot?.page == 20
        val roguePath = snapshot?.page == 32
        val runSummary = snapshot?.page == 30
        // These pages use a smaller capsule.
        val compact = pullResult || roguePath || runSummary
        val baseScale = if (compact) 0.75f else 1f
        val halfH = if (compact) 6 else 8
        val cy = if (pullResult || runSummary) {
            (contentBottom() + oy + 230) / 2
        } else if (roguePath) {
            (rpRowRect(4)[3] + oy + 230) / 2
        } else {
            val row = currentAbilityRow()
            // When an ability row is shown, the capsule sits 8 px above oy + 230 instead of 14.
            if (row != null) oy + 230 - 8 else oy + 230 - 14
        }
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(cx.toFloat(), cy.toFloat(), 300f)
        // Pop scales the capsule from 0.8 up to 1.0 of baseScale, so compact pages end at 0.75.
        val scale = baseScale * (0.8f + 0.2f * pop)
        pose.method_22905(scale, scale, 1f)
        // Fill alpha is 230 scaled by the fade: 230 at alpha 255, and 14 at the floor of 16.
        fillRounded(g, -w / 2, -halfH, w / 2, halfH, argb(230 * alpha / 255, 860467))
        g.method_25294(-w / 2 + 2, -halfH, w / 2 - 2, -halfH + 1, argb(230 * alpha / 255, accent))
        g.method_25294(-w / 2, -halfH + 1, -w / 2 + 1, halfH - 1, argb(128 * alpha / 255, accent))
        g.method_25294(w / 2 - 1, -halfH + 1, w / 2, halfH - 1, argb(128 * alpha / 255, accent))
        // Text is centred on the capsule, 4 px above its middle.
        g.method_25300(field_22793, toastText, 0, -4, argb(alpha, accent))
        pose.method_22909()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val s = snapshot ?: return super.method_25402(mouseX, mouseY, button)

        // Modal popups take the click before anything else on the page.
        moveReplaceTarget?.let { return clickMovePopup(mx, my) }
        // Order matters: the first open popup handles the click, and its result is returned even
        // when the click lands outside it.
        abilityConfirm?.let { return clickAbilityConfirm(mx, my) }
        if (itemConfirm != null) return clickItemConfirm(mx, my)
        // The ticket shortfall prompt takes every click while open.
        if (ticketPromptCount > 0) return clickTicketPrompt(mx, my)
        // The unredeemed-tickets prompt takes every click while open.
        if (unredeemedPrompt != 0) return clickUnredeemedPrompt(mx, my)
        // The history redeem confirm takes every click while open.
        if (historyRedeemId != 0) return clickHistoryRedeemConfirm(mx, my)
        // The filter menu takes every click while open.
        if (filtersOpen) return clickFilterMenu(s, mx, my)

        // Filter trigger on the starter grids.
        if (filtersShown(s) && hit(filtersRect(s), mx, my)) {
            // Opening the filter menu sends the following clicks to clickFilterMenu until it
            // closes.
            filtersOpen = true
            playClick()
            return true
        }

        // Claim-all button on pages that offer it.
        claimAllState(s)?.let { claimAll ->
            if (hit(claimAllRect(), mx, my)) {
                // A hit on the button is always consumed, but the action is only sent when there
                // is something to claim and actions aren't blocked.
                if (claimAll.borders > 0 && !actionsBlocked()) {
                    playClick()
                    sendAction(41, s.page)
                }
                return true
            }
        }

        // Back works everywhere but the hub.
        if (s.page != 0) {
            // The Back rectangle is tested with inclusive bounds on all four edges.
            val br = backRect()
            if (mx in br[0]..br[2] && my in br[1]..br[3]) {
                // Back from the duos play page goes through the server.
                if (s.page == 22) {
                    // On page 22, Back sends a duos request instead of navigating locally.
                    sendDuos(8)
                } else {
                    navigate(backTarget(s.page), backContext(s))
                }
                return true
            }
        }

        // Pages 10 and 22 share clickPlay, and unlisted pages report unhandled.
        val handled = when (s.page) {
            0 -> clickHub(mx, my)
            1 -> clickShop(s, mx, my)
            3 -> clickStarters(s, mx, my)
            4 -> clickStarterDetail(mx, my)
            5 -> clickNatures(mx, my)
            6 -> clickMoveTypes(mx, my)
            7 -> clickMoveList(mx, my)
            8 -> clickLeaderboard(s, mx, my)
            9 -> clickStats(s, mx, my)
            10 -> clickPlay(s, mx, my)
            11 -> clickSummerExchange(s, mx, my)
            12 -> clickStarterPick(s, mx, my)
            13 -> clickStarterList(s, mx, my)
            15 -> clickOgerponMask(s, mx, my)
            16 -> clickEvEdit(mx, my)
            17 -> clickModeSelect(mx, my)
            18 -> clickOakLab(s, mx, my)
            19 -> clickBanner(s, mx, my)
            20 -> clickPullResult(s, mx, my)
            21 -> clickDuosLobby(mx, my)
            22 -> clickPlay(s, mx, my)
            23 -> clickAbilities(s, mx, my)
            24 -> clickAchievements(mx, my)
            25 -> clickStarterItems(s, mx, my)
            27 -> clickHistory(mx, my)
            29 -> clickTicketExchange(s, mx, my)
            30 -> clickRunSummary(mx, my)
            31 -> clickPokemonList(s, mx, my)
            32 -> clickRoguePath(mx, my)
            else -> false
        }
        if (handled) return true

        // Unhandled left clicks still reach the superclass.
        return super.method_25402(mouseX, mouseY, button)
    }

    // Scrollbar and rogue path track dragging.
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (sbDragging && button == 0) {
            // Vertical drags use only mouseY.
            updateMoveScrollDrag(mouseY.toInt())
            return true
        }
        // Without a snapshot the play drag does nothing but still consumes the event.
        if (playSbDragging && button == 0) { snapshot?.let { updatePlayScrollDrag(it, mouseY.toInt()) }; return true }
        if (gridSbDragging && button == 0) {
            val st = snapshot
            // The grid drag runs only on page 12 when the duos pick is unlocked, or on any other
            // page; otherwise the flag clears, so the next drag passes through.
            if (st != null && (st.page != 12 || !duosPickLocked())) {
                updateGridScrollDrag(st, mouseY.toInt())
            } else {
                // No grid to drag (or the duos pick is locked): end the drag.
                gridSbDragging = false
            }
            return true
        }
        if (achSbDragging && button == 0) {
            updateAchScrollDrag(achievementList(), mouseY.toInt())
            return true
        }
        if (histSbDragging && button == 0) {
            updateHistoryScrollDrag(historyView(), mouseY.toInt())
            return true
        }
        // The rogue path track is horizontal, so its drag uses mouseX.
        if (rpDragging && button == 0) { dragRoguePathTrack(mouseX.toInt()); return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Each release clears only the first flag that is set, in the same order as the drag
        // handler.
        if (sbDragging && button == 0) { sbDragging = false; return true }
        if (playSbDragging && button == 0) { playSbDragging = false; return true }
        if (gridSbDragging && button == 0) { gridSbDragging = false; return true }
        if (achSbDragging && button == 0) { achSbDragging = false; return true }
        if (histSbDragging && button == 0) { histSbDragging = false; return true }
        if (rpDragging && button == 0) { rpDragging = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The wheel over a scrollable page pans its list; other pages pass through.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Events with no vertical wheel movement pass through untouched.
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val s = snapshot ?: return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        return when (s.page) {
            3, 12 -> {
                if (duosPickLocked()) {
                    true // locked: swallow the wheel, don't pan
                } else if (filtersOpen) {
                    true // the popup owns the wheel; the cards behind stay put
                } else {
                    // 16 px per wheel unit; a positive scrollY lowers the offset. For example,
                    // offset 40 with scrollY 1 gives 24, clamped to the range 0 to the grid
                    // maximum.
                    starterScroll = (starterScroll - (scrollY * 16).toInt())
                        .coerceIn(0, starterGridMaxScroll(gridStarters(s).map { it.value.tier }))
                    true
                }
            }
            13 -> {
                // The starter list uses the same 16 px step, clamped to its own maximum.
                starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, starterListMaxScroll(s))
                true
            }
            31 -> {
                // Page 31 moves 62 px per wheel unit.
                starterScroll = (starterScroll - (scrollY * 62).toInt())
                    .coerceIn(0, pokemonListMaxScroll(s))
                true
            }
            7 -> {
                // The move list's offset is clamped to moveMaxScroll on every wheel step.
                moveScroll = (moveScroll - (scrollY * 16).toInt()).coerceIn(0, moveMaxScroll())
                true
            }
            10, 22 -> {
                // Pages 10 and 22 share playScroll and playMaxScroll.
                playScroll = (playScroll - (scrollY * 16).toInt()).coerceIn(0, playMaxScroll(s))
                true
            }
            24 -> {
                // The achievements offset is clamped against the current achievement list.
                achScroll = (achScroll - (scrollY * 16).toInt()).coerceIn(0, achMaxScroll(achievementList()))
                true
            }
            25 -> {
                if (itemConfirm != null) {
                    // While the item confirm popup is open the wheel is swallowed; otherwise
                    // starterScroll pans the item list.
                    true // the confirm popup owns the wheel; the list behind stays put
                } else {
                    starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, itemMaxScroll(s))
                    true
                }
            }
            27 -> {
                // The history offset is clamped against the current history view.
                historyScroll = (historyScroll - (scrollY * 16).toInt()).coerceIn(0, historyMaxScroll(historyView()))
                true
            }
            32 -> {
                // The wheel pans the track horizontally; a drag in progress keeps it.
                if (rpDragging) {
                    true
                } else {
                    val guide = AdventureClientHooks.roguePath
                    // With no guide there are zero rewards, and the clamp range follows from that
                    // count.
                    val rewardCount = guide?.rewards?.size ?: 0
                    // The track offset runs from 0 down to -max, so scrollY -1 pans one pitch to
                    // the right.
                    rpTrackScroll = (rpTrackScroll + (scrollY * rpPitch()).toFloat())
                        .coerceIn(-rpMaxScroll(rewardCount).toFloat(), 0f)
                    true
                }
            }
            else -> super.method_25401(mouseX, mouseY, scrollX, scrollY)
        }
    }

    // Popups and the run summary handle Escape and the inventory key first;
    // otherwise the inventory key closes the screen.
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The unredeemed-tickets prompt closes on Escape or the inventory key,
        // unless that key is still held from an earlier close.
        if (unredeemedPrompt != 0) {
            // Escape or the inventory key closes the prompt.
            val invKey = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
            if (keyCode == 256 || invKey) {
                // A press of a key that is still marked held is swallowed without closing the
                // prompt.
                if ((keyCode == 256 && summaryEscHeld) || (invKey && summaryInvHeld)) return true
                unredeemedPrompt = 0
                if (keyCode == 256) {
                    // Records which key closed the prompt, so these handlers ignore further
                    // presses of that key while the flag stays set.
                    summaryEscHeld = true
                } else {
                    summaryInvHeld = true
                }
                return true
            }
        }
        // An open popup takes Escape or the inventory key as a cancel instead
        // of closing the menu.
        val anyPopup = moveReplaceTarget != null || abilityConfirm != null || itemConfirm != null ||
            ticketPromptCount > 0 || historyRedeemId != 0 || filtersOpen
        // Cancelling clears every popup field at once, not just the one on top.
        if (anyPopup && (keyCode == 256 || isInventoryKeyPressed(this, field_22787, keyCode, scanCode))) {
            moveReplaceTarget = null
            abilityConfirm = null
            itemConfirm = null
            ticketPromptCount = 0
            historyRedeemId = 0
            filtersOpen = false
            return true
        }
        // Page 30 is the run summary.
        if (snapshot?.page == 30) {
            val invKey = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
            if (keyCode != 256 && !invKey) {
                // Any other key resets the 500 ms guard window.
                summaryKeyTypedAt = now()
            } else {
                // Ignore a still-held key, and any close within 500 ms of the
                // page opening or the last other key.
                if ((keyCode == 256 && summaryEscHeld) || (invKey && summaryInvHeld)) return true
                // For example, with the summary opened at t = 1000, an Escape at t = 1300 is
                // ignored.
                if (now() - summaryShownAt < 500L
                    || now() - summaryKeyTypedAt < 500L
                ) return true
                // The inventory key opens the inventory over the summary.
                if (invKey) {
                    // The inventory opens over the summary only when a player is present; the
                    // summary page itself is not closed.
                    field_22787?.let { mc -> mc.field_1724?.let { mc.method_1507(class_490(it)) } }
                    return true
                }
                // Warn about unredeemed tickets before the summary closes.
                if (summaryWarnsUnredeemed()) {
                    // Only Escape reaches this point, since the inventory key returned above;
                    // marking Escape held stops this same press from closing the new prompt.
                    openUnredeemedPrompt(3)
                    summaryEscHeld = true
                    return true
                }
            }
        }
        // With no popup or summary rule in the way, the inventory key closes the screen.
        val opk = isInventoryKeyPressed(this, field_22787, keyCode, scanCode)
        if (opk) {
            method_25419()
            return true
        }
        // Other keys go to the superclass.
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /*
     * Draws the adventure screen's building blocks: name lookups for species, forms, moves, natures,
     * types and items, cached item stacks, Pokémon portraits, and themed plates, buttons and cells.
     * Species ids go through resolveStarterSpecies, which the name helpers and drawMonPortrait both
     * rely on. The hash maps below are filled on demand and never cleared here, so they live as long
     * as the screen. drawMonPortrait reads lastPartialTick and keeps one FloatingState per portrait
     * key in monStates.
     */

    /** Releasing Escape or the inventory key clears its held flag. */
    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) summaryEscHeld = false
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) summaryInvHeld = false
        // Always defers to super, so the screen's normal release handling still runs.
        return super.method_16803(keyCode, scanCode, modifiers)
    }

    /* ---------------- name / species helpers ---------------- */

    /** Resolve a species id to a Cobblemon [Species], or null. */
    private fun resolveSpecies(id: String): Species? =
        resolveStarterSpecies(id)?.first

    /**
     * Split a starter species id into its species and a form suffix.
     *
     * An id that names a species as it is gets an empty suffix. Otherwise the part after the
     * last hyphen (which must come after the namespace colon) is taken as the form id, as in
     * `cobblemon:lycanroc-midday`, and the rest is looked up as the species.
     *
     * Null when the id is blank or no species can be found.
     */
    private fun resolveStarterSpecies(id: String): Pair<Species, String>? {
        if (id.isBlank()) return null

        // An exact match wins first, so a species whose own id contains a hyphen is never split.
        speciesById(id)?.let { return it to "" }

        // With no hyphen, dash is -1, which is never greater than indexOf(':'), so the id is
        // rejected; a hyphen only in the namespace, as in "a-b:c", is rejected the same way.
        val dash = id.lastIndexOf('-')
        if (dash <= id.indexOf(':')) return null
        // Only the last hyphen is tried: for "cobblemon:lycanroc-midday" the species part is
        // "cobblemon:lycanroc" and the suffix is "midday".
        val species = speciesById(id.substring(0, dash)) ?: return null
        return species to id.substring(dash + 1)
    }

    /** Look up a bare Cobblemon species id, null on a malformed id or an unknown species. */
    private fun speciesById(id: String): Species? {
        // A malformed id throws while being parsed; runCatching turns that into null.
        val key = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(key)
    }

    /**
     * A readable species name for an id - the localized name, and for a form id
     * ("lycanroc-midday") the form appended: "Lycanroc-Midday".
     *
     * An unknown species falls back to its capitalised path; a suffix that matches no form
     * falls back to its capitalised text.
     */
    private fun speciesDisplayName(id: String): String {
        val resolved = resolveStarterSpecies(id)
            ?: return id.substringAfter(':').replaceFirstChar { it.uppercase() }
        val (species, formId) = resolved
        val base = species.translatedName.string
        if (formId.isEmpty()) return base

        val form = species.getFormByShowdownId(formId)
        // getFormByShowdownId falls back to the base form for an id it does not recognise, so
        // check the form it hands back is really that one.
        val real = form.takeIf { it.formOnlyShowdownId() == formId }
        // A matching form gives "Lycanroc-Midday"; an unmatched suffix "xyz" gives "Lycanroc-Xyz".
        return "$base-${real?.name ?: formId.replaceFirstChar { it.uppercase() }}"
    }

    /** Localized move name from the lang key cobblemon.move.<id>, cached. */
    private fun moveDisplayName(id: String): String =
        if (id.isBlank()) "" else moveNameCache.getOrPut(id) { class_2561.method_43471("cobblemon.move.$id").string }

    /** A readable nature name for a nature path; a blank path reads as "Default". */
    private fun natureDisplayName(path: String): String {
        val name = path.ifBlank { "default" }
        return name.replaceFirstChar { it.uppercase() }
    }

    /** Localized type name, else the capitalised name. */
    private fun typeDisplayName(name: String): String =
        ElementalTypes.get(name)?.displayName?.string ?: name.replaceFirstChar { it.uppercase() }

    /** The first four current moves, padded with empty slots up to four. */
    private fun effectiveMoves(starter: AdventureStarter): List<String> {
        // Five moves are cut to four; two moves ["a", "b"] become ["a", "b", "", ""].
        val out = starter.currentMoves.take(4).toMutableList()
        while (out.size < 4) out += ""
        return out
    }

    /**
     * Build (cache) an item stack for an id of the form `item#customModelData#name`, both
     * suffixes optional. Null when the item resolves to an empty stack.
     */
    private fun iconStack(id: String): class_1799? = iconCache.getOrPut(id) {
        // limit = 3 keeps any further '#' inside the name part: "ns:card#5#A#B" gives model data 5
        // and the name "A#B".
        val parts = id.split('#', limit = 3)
        // A malformed or unknown item id falls back to class_1802.field_8162.
        val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0])) }.getOrNull()
            ?: class_1802.field_8162
        val stack = class_1799(item)
        // Components are only set on a non-empty stack.
        if (!stack.method_7960()) {
            // A missing or non-integer model data part is ignored.
            parts.getOrNull(1)?.trim()?.toIntOrNull()?.let {
                stack.method_57379(class_9334.field_49637, class_9280(it))
            }
            parts.getOrNull(2)?.takeIf { it.isNotBlank() }?.let {
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(it))
            }
        }
        stack
    }.takeUnless { it.method_7960() }

    /** Readable item name: the stack's name, else the capitalised item path. */
    private fun itemDisplayName(id: String): String =
        iconStack(id)?.method_7964()?.string
            ?: id.substringBefore('#').substringAfter(':').replaceFirstChar { it.uppercase() }

    /** The mint item for a nature path: [path]_mint, else serious_mint, else a fallback item. */
    private fun mintStack(path: String): class_1799 = mintCache.getOrPut(path) {
        val specific = class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:${path}_mint"))
        // Falls back from the nature's own mint to serious_mint and then to class_1802.field_8407,
        // so this never returns a stack built from field_8162.
        val base = if (specific != class_1802.field_8162) specific
            else class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:serious_mint"))
                .takeUnless { it == class_1802.field_8162 } ?: class_1802.field_8407
        class_1799(base)
    }

    /* ---------------- generic cell drawing ---------------- */

    /** Build a stable cache key for a Pokémon portrait render. */
    private fun portraitKey(speciesId: String, aspects: List<String>): String =
        "$speciesId|${aspects.sorted().joinToString(",")}"

    /**
     * Render a Pokémon portrait for a species and its aspects, clipped to a square cell;
     * [alpha] tints the red, green and blue channels.
     */
    private fun drawMonPortrait(
        g: class_332, speciesId: String, aspects: List<String>,
        x: Int, y: Int, size: Int, alpha: Float = 1f, key: String? = null,
    ) {
        // An unknown species draws nothing and pushes neither scissor nor matrix.
        val species = resolveSpecies(speciesId) ?: return
        val k = key ?: portraitKey(speciesId, aspects)
        // The scissor is inset by 1 pixel on each side, keeping the model off the cell's edge.
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val m = g.method_51448()
        m.method_22903()
        // Centred horizontally, with the top offset and the scale both growing with size: size 28
        // gives offset 2 and scale 2.5, size 56 gives offset 4 and scale 5.
        m.method_22904((x + size / 2.0), (y + size * 2.0 / 28.0), 0.0)
        val s = 2.5f * size / 28f
        m.method_22905(s, s, 1f)
        // Any Throwable is swallowed, so the matrix pop and scissor disable below still run and
        // the stacks stay balanced.
        try {
            val pokemon = RenderablePokemon(species, aspects.toSet())
            val base = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))
            val state = monStates.getOrPut(k) { FloatingState() }
            drawProfilePokemon(
                pokemon, m, base,
                state = state, partialTicks = lastPartialTick,
                scale = 4.5f, r = alpha, g = alpha, b = alpha,
            )
        } catch (e: Throwable) {
            // a failed render leaves the cell empty
        }
        m.method_22909()
        g.method_44380()
    }

    /**
     * A plate panel: rounded dark body, gradient fill, outer ring, accent top line and a
     * hover ring.
     */
    private fun drawPlate(g: class_332, r: IntArray, accent: Int = 0x9DDCFA, hover: Float = 0f) {
        // r holds x0, y0, x1, y1 in that order.
        val (x0, y0, x1, y1) = r
        fillRounded(g, x0, y0, x1, y1, 0xFF0D2133.toInt())
        g.method_25296(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF1E3B52.toInt(), 0xFF11283E.toInt())
        drawRoundedRing(g, x0, y0, x1, y1, argb(0xB0, 0x527B98))
        // Top accent line, brighter on hover.
        g.method_25294(x0 + 3, y0 + 1, x1 - 3, y0 + 2, argb((0x60 + 0x55 * hover).toInt(), accent))
        // The hover ring alpha scales with hover, reaching 0xC0 at hover 1.
        if (hover > 0.01f) drawRoundedRing(g, x0, y0, x1, y1, argb((0xC0 * hover).toInt(), accent))
    }

    /** Text button on the theme backing, its label scaled down to fit and centred. */
    private fun drawActionButton(g: class_332, r: IntArray, label: String,
                                 solid: Boolean, enabled: Boolean = true, outlined: Boolean = false) {
        AdventureTheme.buttonBacking(g, r, solid, enabled, outlined)
        // The scale is capped at 1 and only shrinks: a 60-pixel button leaves 53 pixels, so a
        // 106-pixel label draws at 0.5; coerceAtLeast(1) avoids dividing by zero for an empty
        // label.
        val sc = min(1f, (r[2] - r[0] - 7) / field_22793.method_1727(label).coerceAtLeast(1).toFloat())
        // The text is taken as 8 pixels high times the scale when centring it vertically.
        drawCenteredScaled(g, label, (r[0] + r[2]) / 2,
            r[1] + (((r[3] - r[1]) - 8 * sc) / 2f).roundToInt(), if (enabled) -1 else 0xFF9AA3B2.toInt(), sc)
    }

    /** Button with the Pokécard icon before its label, the pair centred. */
    private fun drawPokecardButton(g: class_332, r: IntArray, label: String, solid: Boolean, enabled: Boolean = true) {
        AdventureTheme.buttonBacking(g, r, solid, enabled, false)
        // Room is also reserved for the 16-pixel icon and a 1-pixel gap before the label is
        // scaled.
        val sc = min(1f, (r[2] - r[0] - 7 - 16 - 1) / field_22793.method_1727(label).coerceAtLeast(1).toFloat())
        val tw = (field_22793.method_1727(label) * sc).roundToInt()
        val gap = 1
        // gx is the left edge that centres the icon, gap and scaled label together.
        val gx = (r[0] + r[2] - (16 + gap + tw)) / 2
        // The icon is centred vertically and drawn at half strength when disabled.
        drawPokecardIcon(g, gx, r[1] + (r[3] - r[1] - 16) / 2, if (enabled) 1f else 0.5f)
        drawScaled(g, label, gx + 16 + gap, r[1] + (((r[3] - r[1]) - 8 * sc) / 2f).roundToInt(),
            if (enabled) -1 else 0xFF9AA3B2.toInt(), sc)
    }

    private fun drawCell(g: class_332, r: IntArray, accent: Int, active: Boolean) {
        // The cell's accent colour shows only on the border, and only while it is active.
        g.method_25294(r[0], r[1], r[2], r[3], argb(0x66, 0x000000))
        drawBorder(g, r,
            if (active) argb(0xE6, accent) else argb(0x40, 0xFFFFFF))
    }

    /*
     * A screen class whose companion keeps static state about which session the user last closed, so
     * later screen instances can tell a user dismissal from one made within the last 10 seconds. The
     * companion also builds the coloured stat-spread text rows. Private helpers turn rectangle fills
     * over `[x0, y0, x1, y1]` arrays into borders, stepped rounded shapes, chevrons, segmented bars
     * and scrollbars. Each text helper that scales pushes the pose, scales it and pops it again, so no
     * scale leaks into later drawing. Hover values are eased once per frame, and UI sounds are fired
     * with errors ignored.
     */

    // ---- drawing helpers ------------------------------------------------------------------

    private fun drawBorder(g: class_332, r: IntArray, color: Int) {
        /**
         * The top and bottom rows span the full width, and the side columns skip those rows, so no
         * pixel is filled twice and a translucent colour stays even at the corners.
         */
        g.method_25294(r[0], r[1], r[2], r[1] + 1, color)
        g.method_25294(r[0], r[3] - 1, r[2], r[3], color)
        g.method_25294(r[0], r[1] + 1, r[0] + 1, r[3] - 1, color)
        g.method_25294(r[2] - 1, r[1] + 1, r[2], r[3] - 1, color)
    }

    /** A rounded-rect fill: corners are approximated by insetting the edge rows and columns. */
    private fun fillRoundedButton(g: class_332, r: IntArray, color: Int) {
        // None of these fills overlap, and each row is inset by how near it is to an edge; for r =
        // [0,0,20,12], row 0 spans x 4..15, row 1 spans 2..17, rows 2-3 span 1..18 and rows 4-7
        // span 0..19.
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[3], color) // centre band
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[3] - 1, color) // inner side steps
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[3] - 2, color) // corner steps
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[3] - 2, color)
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color) // outer edge columns
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color)
    }

    /** A rounded-button outline -- four edge strips plus stepped corners, matching
     *  [fillRoundedButton]'s shape. */
    private fun drawRoundedButtonBorder(g: class_332, r: IntArray, color: Int) {
        // The straight strips stop 4px short of each corner, and the step rectangles below trace
        // the same stair edge that fillRoundedButton leaves.
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[1] + 1, color) // top
        g.method_25294(r[0] + 4, r[3] - 1, r[2] - 4, r[3], color) // bottom
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color) // left
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color) // right
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[1] + 2, color) // corner steps
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[1] + 2, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[1] + 4, color)
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[1] + 4, color)
        g.method_25294(r[0] + 2, r[3] - 2, r[0] + 4, r[3] - 1, color)
        g.method_25294(r[2] - 4, r[3] - 2, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[3] - 4, r[0] + 2, r[3] - 2, color)
        g.method_25294(r[2] - 2, r[3] - 4, r[2] - 1, r[3] - 2, color)
    }

    /** A right-facing chevron (›) centred on [cy] -- brighter when [hovered]. */
    private fun drawChevron(g: class_332, x: Int, cy: Int, hovered: Boolean) {
        // Both colours carry a full alpha byte, and toInt() is needed because these literals
        // exceed Int's range.
        val color = if (hovered) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt()
        var i = 0
        while (i < 4) {
            // Each pass draws a 2x1 cell on each arm; the upper arm runs from row cy-4 down to
            // cy-1 and the lower arm from cy+3 up to cy, meeting in a tip at x+3..x+4.
            g.method_25294(x + i, cy - 4 + i, x + i + 2, cy - 3 + i, color)
            g.method_25294(x + i, cy + 3 - i, x + i + 2, cy + 4 - i, color)
            i++
        }
    }

    /** A segmented stat bar: [segments] tiles across (x,y,w,h), the first
     *  [filled] drawn as lit cells in [accent], the rest as faint empty slots. */
    private fun drawSegmentedBar(
        g: class_332,
        x: Int, y: Int, w: Int, h: Int,
        segments: Int, filled: Int, accent: Int,
    ) {
        // The early return avoids dividing by zero segments.
        if (segments <= 0) return
        val gap = 2
        // Segment width is fractional, for example w=100 with 5 segments gives 18.4, and edges are
        // rounded per segment: 0..18, 20..39, 41..59. The 1px floor keeps tiles visible when the
        // gaps alone exceed w, at the cost of spilling past it.
        val segW = ((w - gap * (segments - 1)).toFloat() / segments).coerceAtLeast(1f)
        var sx = x.toFloat()
        for (i in 0 until segments) {
            val x0 = sx.roundToInt()
            val x1 = (sx + segW).roundToInt()
            // A filled count at or above segments lights every tile, and one of zero or less
            // lights none.
            if (i < filled) {
                g.method_25294(x0, y, x1, y + h, argb(230, accent))
                g.method_25294(x0, y, x1, y + 1, argb(128, 0xFFFFFF)) // glint strip
            } else {
                g.method_25294(x0, y, x1, y + h, argb(0x66, 0x000000))
            }
            sx += segW + gap
        }
    }

    /** A thin scrollbar track and thumb for a scrollable box -- drawn only when the content
     *  actually overflows. */
    private fun drawVerticalScrollbar(
        g: class_332,
        x: Int, top: Int, bottom: Int,
        scroll: Int, maxScroll: Int,
    ) {
        // With nothing to scroll, no track is drawn at all.
        if (maxScroll <= 0) return
        val viewH = bottom - top
        val total = viewH + maxScroll
        // The thumb height is the visible share of the content, with a 12px minimum; for viewH 100
        // and maxScroll 300 it is 100*100/400 = 25, and scroll 150 puts it at top + 75*150/300 =
        // top + 37.
        val thumbH = max(12, viewH * viewH / total)
        val thumbY = top + (viewH - thumbH) * scroll / maxScroll
        g.method_25294(x, top, x + 3, bottom, 0xFF0D2133.toInt())
        g.method_25294(x, thumbY, x + 3, thumbY + thumbH, argb(0xC0, 0x9DDCFA))
    }

    /** Fills an approximately rounded rectangle by insetting the corner pixels; a plain
     *  rectangle when either side is under 6px. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        val w = x1 - x0
        val h = y1 - y0
        // Below 6px the stepped corners would not fit, so a plain rectangle is used.
        if (w < 6 || h < 6) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        // The corner cut here is only 2px deep, shallower than the 4px steps of fillRoundedButton.
        g.method_25294(x0 + 2, y0, x1 - 2, y1, color) // centre column strip
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y1 - 1, color) // left side steps
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y1 - 1, color) // right side steps
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color) // outer columns
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
    }

    /** Width of [s] drawn at [scale], in pixels, rounded up. */
    private fun sw(s: String, scale: Float): Int = ceil((field_22793.method_1727(s) * scale).toDouble()).toFloat().toInt()

    /** Draws [s] at integer pixel position (x,y) in colour [color] at [scale], shadowed. */
    private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Dividing the position by scale cancels the pose scaling, so the text lands at (x, y) in
        // screen pixels; for example x=50 at scale 0.5 becomes 100, which is drawn at 50.
        g.method_51433(field_22793, s, Math.round(x / scale), Math.round(y / scale), color, true)
        // Popping restores the pose pushed above, so the scale does not apply to anything drawn
        // later.
        pose.method_22909()
    }

    /** [class_5481] variant of [drawScaled]. */
    private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Same position compensation as the String variant, using the sequence draw call.
        g.method_51430(field_22793, seq, Math.round(x / scale), Math.round(y / scale), color, true)
        pose.method_22909()
    }

    /** Draws [s] horizontally centred on [cx] at row [y], optionally shadowed. */
    private fun drawCenteredScaled(
        g: class_332,
        s: String,
        cx: Int,
        y: Int,
        color: Int,
        scale: Float,
        shadow: Boolean = true,
    ) {
        val pose = g.method_51448()
        pose.method_22903()
        // Translate to the centre point, then scale and draw the text centred on zero.
        pose.method_46416(cx.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        // The offset is in unscaled font units because scaling is applied after the translate, so
        // the text stays centred on cx at any scale.
        g.method_51433(field_22793, s, -field_22793.method_1727(s) / 2, 0, color, shadow)
        pose.method_22909()
    }

    /** Trims [text] to fit [maxWidth] pixels, adding an ellipsis when cut. */
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ell = "\u2026"
        // Trimming to maxWidth minus the ellipsis width keeps the result within maxWidth. The 0
        // floor covers a maxWidth narrower than the ellipsis, where only the ellipsis is returned.
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727(ell)).coerceAtLeast(0)) + ell
    }

    /** [ellipsize] twin for text drawn at [scale]: [maxWidth] is in scaled pixels, so it is
     *  converted to unscaled measure space here. */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String =
        ellipsize(text, (maxWidth / scale).toInt())

    /** Word-wraps [text] to [widthPx] scaled pixels at [scale] (at least 10 unscaled pixels). */
    private fun wrap(text: String, widthPx: Int, scale: Float): List<class_5481> =
        field_22793.method_1728(class_2561.method_43470(text), (widthPx / scale).toInt().coerceAtLeast(10))

    /** [wrap] as plain strings with trailing whitespace trimmed. */
    private fun wrapStrings(text: String, widthPx: Int, scale: Float): List<String> =
        field_22793.method_27527().method_27498(text, (widthPx / scale).toInt().coerceAtLeast(10), class_2583.field_24360)
            .map { it.string.trimEnd().toString() }

    /** Point-in-rect test for an `[x0, y0, x1, y1]` pane rect. */
    private fun hit(r: IntArray, x: Int, y: Int) = x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    /** Eases `values[index]` toward 1 on hover / 0 off, at roughly 14/s; out-of-range
     *  indices are ignored. */
    private fun advanceHover(values: FloatArray, index: Int, hovered: Boolean, dt: Float) {
        if (index !in values.indices) return
        val target = if (hovered) 1f else 0f
        // This is exponential smoothing, and the factor is capped at 1 so a long frame (dt of
        // about 0.071s or more) snaps to the target instead of overshooting. For example, at
        // dt=0.016 a value of 0 moves to about 0.224.
        values[index] += (target - values[index]) * min(1f, dt * 14f)
    }

    /** [rgb] at [alpha] 0-255. */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** easeOutBack: an overshoot-and-settle curve -- 0 -> 0, overshoots
     *  past 1 mid-flight, lands exactly on 1 at t=1. */
    private fun easeOutBack(t: Float): Float {
        // At t=0 this gives 1 - 2.70158 + 1.70158 = 0, and at t=1 it gives exactly 1. At t=0.5 it
        // gives 1 - 0.3377 + 0.4254, about 1.088, which is the overshoot.
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Plays the vanilla UI button click; failures are swallowed. */
    private fun playClick() {
        runCatching {
            // The safe calls skip the sound when the client or its sound manager is null, and
            // runCatching absorbs any exception from playing it.
            field_22787?.method_1483()
                ?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
        }
    }

    /** Plays Cobblemon's short Pokedex click as a UI sound; failures are swallowed. */
    private fun playPick() {
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(CobblemonSounds.POKEDEX_CLICK_SHORT, 1.0f),
            )
        }
    }

    /**
     * Wall-clock milliseconds, the same clock used for lastUserClosedAt.
     */
    private fun now(): Long = System.currentTimeMillis()

    /*
     * Declares the adventure screen and the small value types it uses to lay out and label its pages.
     * Most nested classes only carry data between layout and drawing code. StarterListCell is the
     * exception: it turns one starter's win record and optional ladder borders into tier states, a
     * best tier, reveal and claim flags and a voucher icon. That voucher icon is looked up by position
     * in VOUCHER_TIERS, so the order of that list matters.
     */
    /**
     * The screen title is a fixed literal text built once and passed straight to the superclass
     * constructor.
     */

    /**
     * Each hint is a list of lines rather than one string; PERK and CLEAR carry empty lists, so
     * they have no hint text.
     */
    private enum class FilterRow(val label: String, val hint: List<String>) {
        UNLOCKED("Unlocked only", listOf("Only the starters you own.")),
        SHINY("Shiny unlocked", listOf("Only starters researched shiny in Steven's Lab,", "whether their shiny toggle is on or off.")),
        RADIANT("Radiant unlocked", listOf("Only starters researched radiant in Steven's Lab,", "whether their radiant toggle is on or off.")),
        PERK("Perk \u2265", emptyList()),
        CLEAR("Clear filters", emptyList()),
    }

    private class HubEntry(
        val label: String,
        val description: String,
        val icon: String,
        val accent: Int,
        val page: Int,
        val texture: class_2960? = null,
    )

    private class PokemonList(
        val cells: List<StarterListCell>,
        val grid: StarterGrid,
        val groups: List<PokemonListGroup>,
        val capable: Boolean,
    )

    private class ShopEntry(
        val label: String,
        val description: String,
        val icon: String,
        val accent: Int,
        val page: Int,
        val texture: class_2960? = null,
        val textureSize: Int = 24,
    )

    private class StarterCosmetic(val kind: String, val label: String, val aspect: String,
                                  val pull: String, val hint: String, val rainbow: Boolean)

    /** One starter card: its win record plus its ladder borders. */
    internal class StarterListCell(
        val record: AdventureStarterWinRecord,
        val tier: Int?,
        val borders: AdventureListBorders.Borders?,
    ) {
        // Without borders all seven ladder tiers count as unearned.
        val states = borders?.states ?: List(7) {
            AdventureListBorders.State.UNEARNED
        }
        // Without borders, the best tier is derived from wins alone: for example, 3 wins gives 0
        // and 0 wins gives -1, meaning no tier.
        val best = borders?.best ?: if (record.wins > 0) 0 else -1
        // A starter with no borders, 0 attempts and 0 wins has best -1, so it stays hidden until
        // it is attempted or wins.
        val revealed = record.attempts > 0 || best >= 0
        val unclaimedCount = borders?.unclaimedCount ?: 0
        // With no borders, unclaimedCount falls back to 0, so the card is never claimable.
        val claimable = unclaimedCount > 0
        // The voucher icon comes from the highest unclaimed tier, capped at the last voucher.
        val voucher = borders?.highestUnclaimed?.takeIf { it >= 0 }
            ?.let { VOUCHER_TIERS[minOf(it, VOUCHER_TIERS.size - 1)] }
    }

    /**
     * The vars in this companion (last closed session, filter toggles, fullCeremonySeen,
     * pokecardIconChecked) are shared by all AdventureScreen instances and keep their values when
     * a screen is closed and another opened.
     */
    companion object {

        var lastUserClosedSessionId = 0

        private var lastUserClosedAt = 0L

        /**
         * 10000L, written with the same MS suffix as the other duration constants.
         */
        private const val USER_CLOSE_DROP_MS = 10000L

        private var unlockedOnly = false

        private var filterShiny = false

        private var filterRadiant = false

        private var filterMinPerk = 0

        private var fullCeremonySeen = false

        private const val PENDING_ACTION_MS = 400L

        private const val PULL_ARM_MS = 500L

        private const val TOAST_TOTAL_MS = 2500L

        private const val TOAST_FADE_MS = 500L

        private const val TOAST_POP_MS = 160L

        /**
         * Panel is 360 wide and 230 tall. With PAD 12 on both sides, 336 remains across.
         */
        private const val PANEL_W = 360

        private const val PANEL_H = 230

        private const val TITLE_H = 18

        private const val PAD = 12

        private const val TITLE_SCALE = 1.1f

        private const val SUBTITLE_GAP = 6

        private const val BALANCE_SCALE = 0.75f

        private const val SCROLL_STEP = 16

        private const val SCROLLBAR_W = 3

        private const val TITLE_TEXT = "Battle Factory Rogue"

        private val BACK_ICON: class_2960 = assetResource("textures/gui/currency/back_icon.png")

        private const val BACK_W = 12

        private const val BACK_H = 7

        private const val BACK_TEX_H = 14

        /**
         * Membership is tested by Int value, so the order inside setOf doesn't matter, and a
         * repeated number would just collapse into one element.
         */
        private val BALANCE_PAGES: Set<Int> = setOf(1, 3, 4, 5, 23, 25, 6, 7, 11, 16, 18, 19, 20, 29, 32)

        /**
         * Shares 4, 5, 6, 7, 16, 23 and 25 with BALANCE_PAGES; 15 appears only here.
         */
        private val STARTER_CONTEXT_PAGES: Set<Int> = setOf(4, 5, 23, 25, 6, 7, 15, 16)

        private const val HUB_GAP = 8

        private const val HUB_HINT_H = 14

        /**
         * Capability tokens share the "cap:" prefix, while the claimable and unseen flags use a
         * "name:" prefix of their own. Matching depends on these exact strings.
         */
        private const val OAK_LAB_CAPABILITY = "cap:oaklab"

        private const val ROGUE_PATH_CAPABILITY = "cap:roguepath"

        private const val ROGUE_PATH_CLAIMABLE = "roguepath:claimable"

        /**
         * Positions matter: index 0 is Shop, 1 Play, 2 Stats and 3 Leaderboard, and
         * HUB_ENTRIES_LAB picks entries by these indices.
         */
        private val HUB_ENTRIES: List<HubEntry> = listOf(
            HubEntry("Shop",        "Spend your winnings on starter upgrades and event offers.",         "minecraft:emerald",     16763210,  1),
            HubEntry("Play",        "Play Solo or Duos: pick your restrictions, then start a run.",      "cobblemon:poke_ball",    5826784, 17),
            HubEntry("Stats",       "Your adventure record and highest clears.",                         "minecraft:writable_book", 5626218,  9),
            HubEntry("Leaderboard", "Top Solo and Duos scores.",                                         "minecraft:nether_star",  16763210,  8),
        )

        /**
         * Reorders the base entries by index to give Play, Steven's Lab, Shop, Stats, Leaderboard;
         * inserting or reordering entries in HUB_ENTRIES silently changes which entries land here.
         */
        private val HUB_ENTRIES_LAB: List<HubEntry> = listOf(
            HUB_ENTRIES[1],
            HubEntry("Steven's Lab", "Spend Tickets to unlock starters and raise their Perk Levels.", "cobblemon:master_ball", 11898111, 18),
            HUB_ENTRIES[0], HUB_ENTRIES[2], HUB_ENTRIES[3]
        )

        private const val HUB_TEXTURE_ICON_SIZE = 16

        private val ROGUE_PATH_HUB_ICON: class_2960 = assetResource("textures/gui/roguelike/eclipse_core.png")

        /**
         * Unlike the base hub entries, this one passes an explicit texture as a sixth argument.
         */
        private val HUB_ROGUE_PATH_ENTRY = HubEntry(
            "Rogue Path", "Daily and weekly tasks that level up your Rogue Path.",
            "", 0x6CB4FF, 32, ROGUE_PATH_HUB_ICON
        )

        private val SEAL_ICON = assetResource("textures/gui/roguelike/seal.png")

        private val HALLOWEEN_KEY_ICON = assetResource("textures/gui/roguelike/halloween_key.png")

        private val HALLOWEEN_FRAGMENT_ICON = assetResource("textures/gui/roguelike/halloween_fragment.png")

        private const val ACHIEVEMENTS_CAPABILITY = "cap:achievements"

        private const val ACHIEVEMENTS_UNSEEN = "achievements:new"

        private const val ACH_ICON = 16

        private val POKECARD_ICON = assetResource("textures/gui/roguelike/pokedex.png")

        private const val POKECARD_ICON_SIZE = 16

        private const val POKECARD_BUTTON_GAP = 1

        private const val POKECARD_DISABLED_ALPHA = 0.5f

        private const val POKECARD_FALLBACK_ITEM = "minecraft:paper"

        /**
         * Boolean? gives three states: null, true and false. Being in the companion, the value is
         * kept across screen instances.
         */
        private var pokecardIconChecked: Boolean? = null

        private const val POKECARD_HUB_HINT = "Spend one on the Run Summary to redeem a run's Rogue Points."

        private const val ROGUE_POINTS_NAME = "Rogue Points"

        private const val ACH_HEADER_H = 12

        private const val ACH_ROW_H = 30

        private const val ACH_ROW_GAP = 4

        private const val ACH_LEVEL_H = 10

        private const val ACH_LEVEL_PAD = 3

        private const val ACH_TEXT_X = 28

        private const val ACH_RIGHT_PAD = 16

        private const val ACH_LEVEL_GAP = 5

        private const val ACH_NUMERAL_W = 12

        private const val ACH_BAR_W = 56

        private const val ACH_BAR_H = 4

        private const val ACH_STATUS_W = 72

        private const val ACH_NEW_LABEL = "New"

        private const val ACH_NEW_W = 18

        private const val ACH_NEW_H = 7

        private const val ACH_NAME_SCALE = 0.75f

        private const val ACH_TEXT_SCALE = 0.62f

        private const val ACH_LOCKED_SHADE = 0.35f

        private const val ACH_COMPLETE_LABEL = "Complete: "

        private const val ACH_LEVELS_LABEL = "Levels: "

        private const val ACH_SECRET_TEXT = "A secret achievement \u2014 keep playing to find it."

        /**
         * Locale.ENGLISH keeps month abbreviations in English whatever locale the player's system
         * uses.
         */
        private val ACH_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH)

        /**
         * Covers only 1 through 10, stored at index n - 1, so index 0 gives "I" and index 9 gives
         * "X".
         */
        private val ROMAN_NUMERALS: Array<String> = arrayOf("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X")

        /**
         * The two tab ids are plain Ints 0 and 1, matching the Int rpTab field.
         */
        private const val RP_TAB_DAILY = 0

        private const val RP_TAB_WEEKLY = 1

        private val RP_TAB_LABELS: Array<String> = arrayOf("Daily", "Weekly")

        /**
         * Parallel to RP_TAB_LABELS: index 0 pairs with "Daily" and index 1 with "Weekly", so both
         * arrays must keep the same order and length.
         */
        private val RP_RESET_TIMES: Array<String> = arrayOf("Every day at 00:00 (UTC)", "Every Monday at 00:00 (UTC)")

        private const val RP_HEADER_H = 24

        private const val RP_BAR_LEFT = 78

        private const val RP_BAR_RIGHT_GAP = 8

        private const val RP_PILL_W = 54

        private const val RP_PILL_H = 14

        private const val RP_PILL_BG = 0x0E1418

        /**
         * The track spans from 28 to 28 + 38 = 66, which ends above RP_TABS_Y at 70.
         */
        private const val RP_TRACK_Y = 28

        private const val RP_TRACK_H = 38

        private const val RP_TRACK_INSET = 4

        private const val RP_NODE_Y = 40

        private const val RP_WINDOW = 7

        private const val RP_TABS_Y = 70

        private const val RP_TAB_W = 64

        private const val RP_TAB_H = 14

        private const val RP_TAB_GAP = 4

        /**
         * Five rows of 19 with four gaps of 2 run from 88 to 88 + 95 + 8 = 191, inside PANEL_H
         * 230.
         */
        private const val RP_ROWS_Y = 88

        private const val RP_ROW_H = 19

        private const val RP_ROW_GAP = 2

        /**
         * Also sizes the rpRowHover array, so at most five task rows have a hover slot.
         */
        private const val RP_MAX_ROWS = 5

        private const val RP_ROW_PAD = 8

        private const val RP_SIDE_W = 56

        private const val RP_CLAIM_W = 46

        private const val RP_CLAIM_H = 13

        private const val RP_TOOLTIP_REWARDS = 8

        private const val RP_REFRESH_GRACE_MS = 5000L

        private const val RP_LEVEL_SCALE = 0.9f

        private const val RP_TEXT_SCALE = 0.75f

        private const val RP_SMALL_SCALE = 0.6f

        private const val RP_COUNTDOWN_SCALE = 0.7f

        private const val RP_CLAIMED_GREY = 0x6E7A86

        private const val RP_EGG_ITEM = "minecraft:egg"

        /**
         * Built with class_2960.method_60656 instead of assetResource, unlike the other textures
         * declared here.
         */
        private val RP_ROGUE_POINTS_ICON = class_2960.method_60656("textures/delta/items/loot_orb.png")

        private const val RP_CLAIM_PILL_LABEL = "CLAIM"

        private const val RP_CLAIM_LABEL = "Claim"

        private const val RP_CLAIMED_LABEL = "Claimed"

        private const val RP_NEXT_LEVEL_LABEL = "Next level"

        private const val RP_COMPLETE_TEXT = "Rogue Path complete!"

        private const val RP_LOAD_FAILED = "Could not load your Rogue Path."

        private const val RP_NO_TASKS = "No tasks right now."

        private const val RP_NO_REWARDS = "No rewards this season."

        private const val ROGUE_PATH_CLAIM_HINT = "Rogue Path rewards are waiting to be claimed."

        private const val SHOP_BTN_H = 52

        private const val SHOP_BTN_GAP = 14

        private val SHOP_ENTRIES: List<ShopEntry> = listOf(
            ShopEntry("Starter Upgrades", "Perks, natures, moves, EVs and items for the starters you own.", "cobblemon:poke_ball", 5826784, 3),
            ShopEntry("Halloween Exchange", "Trade Rogue Points for Event Tokens in one-time offers.", "minecraft:carved_pumpkin", 16747051, 11, HALLOWEEN_KEY_ICON),
        )

        private const val TICKET_EXCHANGE_CAPABILITY = "cap:ticketexchange"

        private val TICKET_VOUCHER_ICON = assetResource("textures/gui/roguelike/vouchers/voucher_tier_5.png")

        /**
         * Its icon path is the same as tier 5 in VOUCHER_TIERS, and it takes one more trailing
         * argument than the entries in SHOP_ENTRIES.
         */
        private val TICKET_EXCHANGE_SHOP_ENTRY = ShopEntry("Ticket Exchange", "Trade Rogue Points for Tickets to spend in Steven's Lab.", "minecraft:paper", 11898111, 29, TICKET_VOUCHER_ICON, 32)

        /**
         * These tokens are literal strings. TX_RESET_TOKEN "reset" is a prefix of
         * TX_RESET_IN_TOKEN "reset_in".
         */
        private const val TX_BUNDLE_PREFIX = "tickets:"

        private const val TX_TICKETS_TOKEN = "tickets"

        private const val TX_RESET_TOKEN = "reset"

        private const val TX_RESET_IN_TOKEN = "reset_in"

        /**
         * Holds the same text as ROGUE_POINTS_NAME, but as a separate constant, so editing one
         * leaves the other unchanged.
         */
        private const val ROGUE_POINTS = "Rogue Points"

        private const val TX_HEADER_H = 44

        private const val TX_TERMS_Y = 50

        /**
         * Cards start at y 62 and are 116 tall, ending at 178.
         */
        private const val TX_CARDS_Y = 62

        private const val TX_CARD_H = 116

        private const val TX_CARD_GAP = 8

        private const val TX_CARD_MAX_W = 164

        private const val TX_MAX_BUNDLES = 4

        private const val TX_USAGE_W = 150

        private const val TX_ICON = 64

        private const val TX_ICON_Y = -8

        private val TX_FAN_OFFSETS = intArrayOf(-6, -4, 0, -1, 6, 2)

        private const val TX_NAME_Y = 48

        private const val TX_PRICE_Y = 61

        private const val TX_BLOCK_Y = 73

        private const val TX_BTN_W = 96

        private const val TX_BTN_H = 18

        private const val TX_BTN_BOTTOM = 10

        private const val TX_BLOCKED_ALPHA = 0.45f

        private const val TX_BALANCE_SCALE = 1.2f

        private const val TX_VALUE_SCALE = 0.75f

        private const val TX_PRICE_SCALE = 0.8f

        private const val TX_SMALL_SCALE = 0.62f

        private const val TX_TICKETS_LABEL = "Your Tickets"

        private const val TX_USED_LABEL = "Exchanged today"

        private const val TX_EXCHANGE_LABEL = "Exchange"

        private const val TX_UNAVAILABLE = "The Ticket Exchange is unavailable right now."

        private const val SUMMER_HEADER_H = 20

        private const val SUMMER_ROW_H = 48

        private const val SUMMER_ROW_GAP = 7

        private const val SUMMER_CLAIM_W = 66

        private const val SUMMER_CLAIM_H = 18

        /**
         * SUMMER_REQ_PREFIX "req:" and SUMMER_REQ_UNMET "unmet" are exact literal strings.
         */
        private const val SUMMER_REQ_PREFIX = "req:"

        private const val SUMMER_REQ_UNMET = "unmet"

        private const val SUMMER_REQ_MET_MARK = "\u2714"

        private const val SUMMER_REQ_UNMET_MARK = "\u2718"

        /**
         * The requirement text scale ranges between 0.7 and a floor of 0.6. FIT_EPSILON 0.01 is a
         * small float tolerance beside these scales.
         */
        private const val SUMMER_REQ_SCALE = 0.7f

        private const val SUMMER_REQ_MIN_SCALE = 0.6f

        private const val FIT_EPSILON = 0.01f

        private const val SUMMER_REQ_GAP = 6

        private val STAT_LABELS = arrayOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")

        /**
         * Parallel to STAT_LABELS, so index 0 pairs HP with 0xFF5959. These are plain 24-bit
         * values with no top byte, unlike HELP_TIP_BASE and PLAY_INK.
         */
        private val STAT_COLORS = intArrayOf(0xFF5959, 0xF5AC78, 0xFAE078, 0x9DB7F5, 0xA7DB8D, 0xFA92B2)

        /**
         * Five columns of 64 with four gaps of 4 give 5×64 + 4×4 = 336, the same width as PANEL_W
         * minus PAD on both sides.
         */
        private const val STARTER_COLS = 5

        private const val STARTER_CELL_W = 64

        private const val STARTER_CELL_H = 58

        private const val STARTER_GAP_X = 4

        /**
         * Row pitch 62 is STARTER_CELL_H 58 plus 4, the same spacing as STARTER_GAP_X.
         */
        private const val STARTER_PITCH_Y = 62

        private const val STARTER_PICK_EDITOR = "cap:starterpickeditor"

        private const val STARTER_SHOP_TOOLBAR_H = 18

        private const val STARTER_UPGRADES_LABEL = "Starter Upgrades"

        private const val CHOOSE_STARTER_LABEL = "Choose Starter"

        private const val TIER_HEADER_H = 14

        private const val GRID_SB_INSET = 3

        private const val GRID_SB_GRAB_PAD = 3

        private const val STARTER_LIST_CAPABILITY = "cap:starterlist"

        private const val STARTER_LIST_CLAIMABLE = "starterlist:claimable"

        private const val STARTER_LIST_CLAIM_HINT = "Tickets to claim in the Starter List!"

        /**
         * Long thresholds: 1 ticket here and 300 Rogue Points for POKEMON_BORDER_ROGUE_POINTS.
         */
        private const val STARTER_BORDER_TICKETS = 1L

        private const val TICKETS = "Tickets"

        // Voucher icons, tiers 1-7
        private val VOUCHER_TIERS: List<class_2960> = (1..7).map { assetResource("textures/gui/roguelike/vouchers/voucher_tier_$it.png") }

        private const val BANNER_RATE_VOUCHER = 10

        private const val VOUCHER_SIZE = 32

        private const val VOUCHER_CX_INSET = 14

        private const val VOUCHER_CY_OFFSET = 12

        private const val VOUCHER_Z = 200.0f

        /**
         * A 500 wiggle sits inside each 1800 period, and neighbours are offset by 270.
         */
        private const val VOUCHER_WIGGLE_PERIOD_MS = 1800L

        private const val VOUCHER_WIGGLE_MS = 500L

        private const val VOUCHER_WIGGLE_DEG = 7.0f

        private const val VOUCHER_WIGGLE_STAGGER_MS = 270L

        private const val VOUCHER_COUNT_RIGHT = 4

        private const val VOUCHER_COUNT_Y = 22

        private const val VOUCHER_COUNT_SCALE = 0.62f

        /**
         * The netherite shimmer uses a 2600 period with a 330 stagger between neighbours.
         */
        private const val NETHERITE_SHIMMER_PERIOD_MS = 2600L

        private const val NETHERITE_SHIMMER_STAGGER_MS = 330L

        private const val NETHERITE_SHIMMER_HEAD = 0xF2E8FF

        private const val NETHERITE_SHIMMER_Z = 150.0f

        private const val STARTER_LIST_UNKNOWN = "???"

        private const val POKEMON_LIST_CAPABILITY = "cap:pokemonlist"

        private const val POKEMON_LIST_CLAIMABLE = "pokemonlist:claimable"

        private const val POKEMON_LIST_CLAIM_HINT = "Rogue Points to claim in the Pokemon List!"

        private const val POKEMON_BORDER_ROGUE_POINTS = 300L

        private const val CLAIM_ALL_CAPABILITY = "cap:claimall"

        private const val CLAIM_ALL_LABEL = "Claim All"

        private const val HELP_BOX_SIZE = 9

        private const val HELP_BOX_GAP = 4

        private const val HELP_BOX_Y = 5

        private const val HELP_TIP_TEXT_W = 176

        private const val HELP_TIP_ENTRY_GAP = 3

        /**
         * The literal exceeds Int.MAX_VALUE, so Kotlin types it as a Long; toInt() keeps the same
         * 32 bits, and these read back as a negative Int.
         */
        private const val HELP_TIP_BASE = 0xF00E1116.toInt()

        /**
         * At 400.0f, HELP_TIP_Z is the largest of the Z constants, compared with 200.0f for
         * MODAL_Z, VOUCHER_Z and PREVIEW_RIBBON_Z, and 150.0f for NETHERITE_SHIMMER_Z.
         */
        private const val HELP_TIP_Z = 400.0f

        private const val FILTERS_LABEL = "Filters"

        private const val FILTER_ICON_W = 7

        private const val FILTER_ICON_H = 6

        private const val FILTER_CHIP_GAP = 6

        private const val FILTER_BOX = 7

        private const val FILTER_MENU_W = 116

        private const val FILTER_MENU_PAD = 3

        private const val FILTER_ROW_H = 14

        private const val FILTER_STEP_W = 11

        private const val FILTER_PERK_VALUE_W = 12

        private const val NO_FILTER_MATCH = "No starters match these filters."

        /**
         * Distinct single bits, 1 and 2, so both flags can be set together in one Long as 3 and
         * tested separately with a bitwise and.
         */
        private const val COSMETIC_BIT_SHINY = 1L

        private const val COSMETIC_BIT_RADIANT = 2L

        private const val MODAL_Z = 200.0f

        /**
         * Three columns of 108 with two gaps of 4 give 3×108 + 2×4 = 332.
         */
        private const val MASK_COLS = 3

        private const val MASK_CELL_W = 108

        private const val MASK_CELL_H = 92

        private const val MASK_GAP = 4

        /**
         * The detail section heights (58, 26, 44 and 24) are fixed pixel blocks, with DETAIL_GAP 8
         * and DETAIL_GAP_TIGHT 4 as the two spacing choices.
         */
        private const val DETAIL_PORTRAIT_W = 64

        private const val DETAIL_GAP = 8

        private const val DETAIL_GAP_TIGHT = 4

        private const val DETAIL_ABILITY_H = 58

        private const val DETAIL_LEVEL_H = 26

        private const val DETAIL_MOVES_H = 44

        private const val DETAIL_NATURE_H = 24

        private const val EX_PERK = 2

        private const val PICK_EX_DESCRIPTION_WIDTH = 240

        private const val PREVIEW_LABEL = "Locked Preview"

        private const val PREVIEW_RIBBON_H = 10

        private const val PREVIEW_RIBBON_Z = 200.0f

        private const val PREVIEW_NEXT_PERK = "Next: Research it in Steven's Lab"

        private const val PREVIEW_NOTICE_H = 12

        private val STARTER_COSMETICS: List<StarterCosmetic> = listOf(
            StarterCosmetic(
                "shiny", "Shiny", "shiny", "a shiny",
                "Your starter begins every run shiny while this is on.",
                false
            ),
            StarterCosmetic(
                "radiant", "Radiant", "radiant", "a radiant shiny",
                "Your starter begins every run radiant while this is on.",
                true
            )
        )

        private const val COSMETIC_TOKEN_PREFIX = "cosmetic:"

        /**
         * LAB_MAX_BANNERS is 3. Each lab row is 54 tall with a 6 gap, and its 46-wide portrait is
         * 8 less than the row height.
         */
        private const val LAB_MAX_BANNERS = 3

        private const val LAB_HEADER_H = 16

        private const val LAB_ROW_H = 54

        private const val LAB_ROW_GAP = 6

        private const val LAB_PORTRAIT = 46

        private const val LAB_PITY_BAR_W = 150

        private const val FEATURED_TIER = 6

        private const val BANNER_PORTRAIT = 108

        /**
         * BANNER_MAX_RATES 6 rows at BANNER_RATE_ROW_H 11 each span 66.
         */
        private const val BANNER_MAX_RATES = 6

        private const val BANNER_RATE_ROW_H = 11

        private const val BANNER_BTN_H = 20

        private const val BANNER_BTN_GAP = 8

        const val BANNER_PITY_H = 30

        const val TIER5_PITY_KEY = "tier5"

        const val BANNER_RATES_LABEL = "Rates"

        const val ODDS_SHINY_TOKEN = "shiny"

        const val ODDS_RADIANT_TOKEN = "radiant"

        /**
         * TIER5_PITY_KEY spells out this prefix followed by 5. Renaming the prefix does not update
         * that key, so the two spellings would then differ.
         */
        const val RATE_TIER_PREFIX = "tier"

        const val RATE_FEATURED_TOKEN = "featured"

        const val BANNER_ODDS_SCALE = 0.62f

        const val DEFAULT_MAX_PERK = 8

        private val PULL_COUNTS = listOf(
            1, 10
        )

        /**
         * With PULL_COLS at 5, ten shown results fill exactly two rows if the cells are placed row
         * by row.
         */
        const val PULL_MAX_SHOWN = 10

        const val PULL_SPOTLIGHT = 132

        const val PULL_COLS = 5

        /**
         * Five 62-pixel cells with four 6-pixel gaps span 5*62 + 4*6 = 334 pixels. A seven-column
         * nature grid of 46-pixel cells with 2-pixel gaps comes to the same width (7*46 + 6*2 =
         * 334).
         */
        const val PULL_CELL_W = 62

        const val PULL_CELL_H = 78

        const val PULL_GAP = 6

        const val PULL_BTN_H = 18

        const val PULL_BACK_W = 64

        const val PULL_ACTION_W = 90

        const val PULL_LABEL_SCALE = 0.75f

        const val PULL_LABEL_PAD = 4

        const val PULL_TOAST_SCALE = 0.75f

        const val PULL_TOAST_HALF_H = 6

        const val POKE_BALL_ITEM = "cobblemon:poke_ball"

        const val MASTER_BALL_ITEM = "cobblemon:master_ball"

        /**
         * Packed RGB integer kept in decimal form. Edit it as a whole colour value, not digit by
         * digit.
         */
        const val PULL_CARD_RGB = 860467

        const val PULL_BALL_SCALE = 4.0f

        const val PULL_GLOW_R = 46.0f

        const val PULL_RAY_COUNT = 14

        const val PULL_SILHOUETTE_RAY_ALPHA = 144

        const val PULL_CELL_RAY_LEN = 44.0f

        const val PULL_RING_FROM = 20.0f

        const val PULL_RING_TO = 66.0f

        const val PULL_RING_W = 3.0f

        const val PULL_BALL_BOTTOM = 6.0f

        const val PULL_FX_Z = 200.0f

        /**
         * Millisecond durations are Long, so arithmetic with other Long values needs no widening.
         * The pull timings range from 150 for the skip fade to 5000 for the cry tick.
         */
        const val PULL_CRY_TICK_MS = 5000L

        const val REVEAL_KEY_PREFIX = "#pull"

        const val PULL_STALE_CUE_MS = 1000L

        const val PULL_SKIP_FADE_MS = 150L

        const val PULL_STAGE_CLICK_MS = 400L

        const val PULL_REVEAL_PROMPT = "Click to reveal"

        const val PULL_NAME_HOLD_MS = 800L

        const val CARD_CUE_KEY = 1000

        const val PULL_NAME_DY = 4

        const val PULL_NAME_ROW_W = 172

        const val PULL_NAME_BADGE_GAP = 4

        const val PERK_TRACK_DY = 16

        const val PERK_TRACK_W = 150

        const val PERK_TRACK_H = 4

        const val PERK_TRACK_TEXT_DY = 14

        private val PERK_TRACK_MARKS = listOf(
            2 to "EX"
        )

        /**
         * States that a newly pulled entry starts at Perk 0 and that duplicates raise its level.
         * Any change to the perk numbering must be reflected in this text by hand.
         */
        const val PERK_NEW_LINE = "Perk 0 \u00b7 Unlocked \u2014 duplicates raise its Perk Level"

        const val PULL_CALLOUT_GAP = 10

        const val PULL_CALLOUT_LINE_H = 7

        const val PULL_CALLOUT_MAX_LINES = 4

        const val PULL_EX_TAG_H = 14

        const val PULL_CALLOUT_STACK_GAP = 4

        const val PULL_SHINY_TAG = "\u2726 Shiny"

        const val PULL_RADIANT_TAG = "\u2726 Radiant"

        const val PULL_TAG_H = 11

        const val PULL_TAG_INSET = 4

        const val PULL_CELL_TAG_H = 9

        const val PULL_CELL_TAG_INSET = 2

        const val PULL_SPARKLE_DRIFT = 6.0f

        const val PULL_CELL_SPARKLE_DRIFT = 2.0f

        const val PULL_SPARKLE_FOOT = 2

        /**
         * These lowercase tokens are separate from the user-facing tag strings above them.
         * Changing a tag's text does not change these tokens.
         */
        const val PULL_NEW = "new"

        const val PULL_MAX = "max"

        const val NATURE_COLS = 7

        const val NATURE_CELL_W = 46

        const val NATURE_CELL_H = 40

        const val NATURE_GAP = 2

        const val NATURE_HEADER_H = 14

        const val ABILITY_HEADER_H = 14

        const val ABILITY_PLATE_H = 52

        const val ABILITY_PLATE_GAP = 6

        const val ABILITY_DESC_TOP = 20

        const val ABILITY_LINE_H = 8

        const val ABILITY_DESC_LINES = 3

        /**
         * Has the same text as ITEM_CURRENT_LABEL but is a separate constant, so the two can drift
         * apart if only one is edited.
         */
        const val ABILITY_CURRENT_LABEL = "\u2714 Current"

        const val CONFIRM_W = 240

        const val CONFIRM_H = 96

        const val CONFIRM_BTN_W = 80

        const val CONFIRM_LINES = 3

        const val TICKET_PROMPT_TITLE = "Not enough tickets"

        /**
         * This 300 ms delay before the ticket prompt responds is shorter than the 500 ms
         * SUM_ARM_MS used on the summary page.
         */
        const val TICKET_PROMPT_ARM_MS = 300L

        const val ABILITY_ROW_TOKEN = "ability:current"

        const val ABILITY_HIDDEN_FLAG = "hidden"

        const val CHANGE_ABILITY_LABEL = "Change Ability"

        const val HIDDEN_TAG = "Hidden"

        const val HIDDEN_ABILITY_RGB = 15913101

        const val ITEM_HEADER_H = 14

        const val ITEM_COLS = 5

        const val ITEM_CELL_W = 64

        const val ITEM_CELL_H = 38

        const val ITEM_GAP = 4

        const val ITEM_ICON_TOP = 3

        const val ITEM_NAME_Y = 22

        const val ITEM_TAG_Y = 29

        const val ITEM_MASK_PORTRAIT = 18

        const val ITEM_NONE_GLYPH = "\u2205"

        const val ITEM_CURRENT_LABEL = "\u2714 Current"

        const val ITEM_FREE_LABEL = "Free"

        /**
         * ITEM_PERK_LABEL and ITEM_PERK both state perk 1. Nothing here derives the label from the
         * number, so changing one requires changing the other.
         */
        const val ITEM_PERK_LABEL = "Perk 1"

        const val ITEM_PERK = 1

        /**
         * The four item kinds use the values 0 to 3 and must stay distinct, or two kinds could not
         * be told apart.
         */
        const val ITEM_KIND_HELD = 0

        const val ITEM_KIND_MEGA = 1

        const val ITEM_KIND_MASK = 2

        const val ITEM_KIND_DEFAULT = 3

        /**
         * The item tokens share the "item:" prefix, just as ABILITY_ROW_TOKEN uses "ability:".
         */
        const val ITEM_ROW_TOKEN = "item:current"

        const val ITEM_LOCKED_TOKEN = "item:locked"

        const val ITEM_TEAL_PASSIVE_TOKEN = "item:passive:teal"

        const val CHANGE_ITEM_LABEL = "Change Item"

        const val CHANGE_ITEM_CONFIRM_TITLE = "Change Item?"

        const val ITEM_BUTTON_ICON_SCALE = 0.625

        const val ITEM_BUTTON_ICON_GAP = 3

        const val MEGA_STONE_RGB = 14712575

        const val OGERPON_KEY = "cobblemon:ogerpon"

        const val OGERPON_NO_MASK = "none"

        /**
         * Six 51-pixel type cells with five 5-pixel gaps span 6*51 + 5*5 = 331 pixels. That is
         * three less than the pull and nature grids.
         */
        const val TYPE_COLS = 6

        const val TYPE_CELL_W = 51

        const val TYPE_CELL_H = 50

        const val TYPE_GAP = 5

        const val TYPE_HEADER_H = 14

        // The 18 standard types
        private val STANDARD_TYPES: List<ElementalType> = listOf(
            ElementalTypes.NORMAL, ElementalTypes.FIRE, ElementalTypes.WATER, ElementalTypes.GRASS,
            ElementalTypes.ELECTRIC, ElementalTypes.ICE, ElementalTypes.FIGHTING, ElementalTypes.POISON,
            ElementalTypes.GROUND, ElementalTypes.FLYING, ElementalTypes.PSYCHIC, ElementalTypes.BUG,
            ElementalTypes.ROCK, ElementalTypes.GHOST, ElementalTypes.DRAGON, ElementalTypes.DARK,
            ElementalTypes.STEEL, ElementalTypes.FAIRY
        )

        const val MOVE_HEADER_H = 24

        const val MOVE_ROW_H = 13

        /**
         * The four fixed move columns add up to 46 + 24 + 26 + 26 = 122 pixels. Widening one of
         * them leaves less room for whatever shares the row.
         */
        const val COL_CAT = 46

        const val COL_PP = 24

        const val COL_POW = 26

        const val COL_ACC = 26

        const val POPUP_W = 240

        const val POPUP_H = 138

        const val LB_ROW_H = 16

        /**
         * The row height drops from 16 to 15 when tabs are shown. This wins back some of the
         * 14-pixel tab strip plus its 3-pixel gap.
         */
        const val LB_ROW_H_TABBED = 15

        const val LB_TAB_SEG_W = 80

        const val LB_TAB_H = 14

        const val LB_TAB_GAP = 3

        private val LB_BOARDS: List<LbBoard> = listOf(
            LbBoard("normal", "Solo"), LbBoard("duos_normal", "Duos"),
        )

        const val LB_DUOS_PREFIX = "duos_"

        const val LB_PAIR_HEAD_X = 44

        const val LB_PAIR_NAME_X = 61

        const val LB_SCORE_GAP = 6

        const val LB_PAIR_SEP = " & "

        /**
         * The text before the colon follows the same token style as "item:" and "ability:".
         */
        const val LB_ATTEMPT_PREFIX = "attempt:"

        const val LB_VIEW_RUN_HINT = "Click to view this run."

        const val STATS_ROW_H = 24

        const val STATS_ROW_GAP = 6

        const val STATS_LEFT_W = 192

        const val STATS_COL_GAP = 8

        const val STATS_BTN_H = 24

        const val STATS_BTN_GAP = 6

        const val STATS_WINS_TITLE_Y = 8

        const val STATS_WINS_TOP = 20

        const val STATS_WINS_ROW_H = 14

        const val STATS_WINS_ROW_GAP = 3

        const val STATS_LEGACY_WINS_SIZE = 4

        const val STATS_VALUE_MIN_SCALE = 0.6f

        /**
         * The capability token uses a "cap:" prefix, which keeps it apart from the row tokens
         * above.
         */
        const val HISTORY_CAPABILITY = "cap:history"

        const val BEST_HEADER_H = 28

        const val BEST_STARTER_H = 40

        const val BEST_TEAM_LABEL_Y = 80

        const val BEST_TEAM_Y = 90

        const val BEST_TEAM_CELL = 42

        const val BEST_TEAM_GAP = 4

        const val BEST_LISTS_Y = 138

        const val BEST_LIST_GAP = 12

        const val BEST_LIST_MAX = 4

        const val BEST_LIST_PITCH = 8

        const val HIST_LABEL_H = 11

        const val HIST_ROW_H = 26

        const val HIST_ROW_GAP = 3

        const val HIST_SECTION_GAP = 5

        const val HIST_PORTRAIT = 24

        const val HIST_TEXT_X = 32

        const val HIST_SCORE_RIGHT = 15

        const val HIST_CHEVRON_INSET = 10

        const val HIST_LABEL_SCALE = 0.75f

        const val HIST_LINE_SCALE = 0.75f

        const val HIST_SMALL_SCALE = 0.62f

        const val HIST_PART_GAP = 5

        const val HIST_PART_SPACE = "   "

        private const val HIST_BEST_LABEL = "✦ Best Run"

        private const val HIST_RECENT_LABEL = "Recent Runs"

        private const val HIST_BEST_TAG = "Best"

        private const val HIST_COINS_LABEL = "Rogue Coins "

        const val HIST_EMPTY_TEXT = "No runs yet \u2014 start one from Play!"

        private const val HIST_NO_RECENT_TEXT = "No runs yet"

        const val HIST_BEST_HINT = "Your best run"

        /**
         * The 100-versus-80 round count exists only in this string. It is not tied to
         * CLASSIC_NORMAL_TOKEN or to any number here.
         */
        const val HIST_CLASSIC_HINT = "A 100-round run, from before Normal became 80 rounds."

        const val HIST_VIEW_RUN_HINT = "Click to view this run."

        const val HIST_KEY_PREFIX = "#hist"

        const val HIST_REDEEM_H = 12

        private const val HIST_REDEEM_LABEL = "Redeem"

        private const val HIST_REDEEMED_LABEL = "Redeemed"

        private const val HIST_REDEEM_TITLE = "Redeem Run?"

        /**
         * Together with SUM_REDEEM_LATER_TIP and UNREDEEMED_LEAVE_NOTE, this states one rule: only
         * the latest run can be redeemed, and only until another run starts. All three strings
         * need editing together.
         */
        const val HIST_REDEEM_RULE = "Only your most recent run can be redeemed."

        const val HIST_REDEEM_HINT = "Click to redeem."

        const val CLASSIC_NORMAL_TOKEN = "classic_normal"

        const val MODE_CLASSIC_RGB = 12888167

        const val ATT_STARTER_W = 170

        const val ATT_PLATE_GAP = 6

        const val ATT_DUOS_COL_GAP = 4

        const val ATT_DUOS_PLATE_Y = 32

        const val ATT_DUOS_PLATE_H = 42

        const val ATT_DUOS_HEAD = 10

        const val ATT_DUOS_TEAM_LABEL_Y = 78

        const val ATT_DUOS_TEAM_Y = 86

        const val ATT_DUOS_CELL = 26

        const val ATT_DUOS_CELL_GAP = 2

        const val ATT_DUOS_LISTS_Y = 120

        const val ATTEMPT_MISSING_TEXT = "That run isn't available."

        const val ATT_KEY_PREFIX = "#att"

        private const val ATT_COINS_LABEL = "Rogue Coins"

        const val ATT_COINS_GAP = 16

        const val SUM_HEADER_H = 34

        const val SUM_TITLE_SCALE = 1.5f

        const val SUM_SCORE_SCALE = 1.35f

        const val SUM_DETAIL_SCALE = 0.75f

        const val SUM_SMALL_SCALE = 0.62f

        const val SUM_RIBBON_Y = 37

        const val SUM_RIBBON_H = 9

        const val SUM_BODY_Y = 50

        const val SUM_PLATE_TEXT_H = 27

        const val SUM_SOLO_PLATE_H = 40

        const val SUM_SOLO_CELL = 32

        const val SUM_SOLO_CELL_GAP = 2

        const val SUM_SOLO_GAP = 6

        const val SUM_SOLO_LISTS_DY = 45

        const val SUM_SOLO_LIST_ROWS = 7

        const val SUM_DUOS_PLATE_H = 36

        const val SUM_DUOS_TEAM_LABEL_DY = 39

        const val SUM_DUOS_TEAM_DY = 46

        const val SUM_DUOS_LISTS_DY = 76

        const val SUM_DUOS_LIST_ROWS = 4

        const val SUM_BTN_H = 18

        const val SUM_BTN_GAP = 6

        const val SUM_RETRY_W = 70

        const val SUM_CANCEL_W = 58

        const val SUM_LEAVE_W = 58

        const val SUM_NOTE_SCALE = 0.7f

        const val SUM_NOTE_LINE_H = 8

        const val SUM_TIP_W = 220

        /**
         * SUM_ARM_MS (500), SUM_COUNT_MS (900) and SUM_INFLIGHT_MS (2500) increase in that order.
         * The first is the shortest and the last is the longest of the summary timings.
         */
        const val SUM_ARM_MS = 500L

        const val SUM_COUNT_MS = 900L

        const val SUM_INFLIGHT_MS = 2500L

        const val SUM_KEY_PREFIX = "#sum"

        private const val SUM_SCORE_LABEL = "Score"

        private const val SUM_BONUS_LABEL = "bonus"

        private const val SUM_POINTS_LABEL = "Rogue Points"

        private const val SUM_NO_POINTS_LABEL = "No Rogue Points"

        /**
         * The trailing space here and in SUM_COINS_LABEL lets a value be appended straight after
         * the label, while SUM_WITH_LABEL pads both sides.
         */
        private const val SUM_TIME_LABEL = "Time "

        private const val SUM_COINS_LABEL = "Rogue Coins "

        const val SUM_COINS_GAP = 10

        const val SUM_NOTES_ICON = "\u2726 "

        private const val SUM_PB_LABEL = "★ New Personal Best!"

        private const val SUM_PREVIOUS_BEST_LABEL = "Previous best: "

        private const val SUM_WITH_LABEL = " with "

        const val SUM_ACHIEVEMENTS_HEADING = "Achievements unlocked this run"

        const val SUM_ROGUE_PATH_HEADING = "Rogue Path tasks completed this run"

        const val SUM_NOTES_SEP = "   "

        private const val SUM_RETRY_LABEL = "Retry"

        private const val SUM_WAITING_LABEL = "Waiting…"

        private const val SUM_STARTING_LABEL = "Starting…"

        private const val SUM_CANCEL_LABEL = "Cancel"

        private const val SUM_LEAVE_LABEL = "Leave"

        /**
         * Each retry message comes in a solo and a duos wording. The duos texts add the rule that
         * both players must press Retry.
         */
        const val SUM_RETRY_HINT = "Retry keeps your starter, restrictions and mode."

        const val SUM_RETRY_DUOS_HINT = "Retry keeps your starters, restrictions and mode once you both press it."

        const val SUM_RETRY_TIP = "Start a new run with the same starter, restrictions and mode."

        const val SUM_RETRY_DUOS_TIP = "Both players must press Retry."

        const val SUM_WAITING_TIP = "You pressed Retry: the run restarts once your partner does too."

        const val SUM_STARTING_TIP = "The new run is starting\u2026"

        const val SUM_UNAVAILABLE_TIP = "Retry isn't available for this run."

        const val SUM_CANCEL_HINT = "Take back your Retry."

        const val SUM_LEAVE_HINT = "Leave and return to spawn."

        const val SUM_ESC_HINT = "Closing this menu (Esc) leaves too."

        /**
         * Begins with a space, so a key name placed before it reads as a sentence.
         */
        const val SUM_INVENTORY_HINT = " opens your inventory; this page comes back."

        private const val SUM_POINTS_REDEEM_LABEL = "Rogue Points to redeem"

        private const val SUM_POINTS_REDEEMED_LABEL = "Rogue Points redeemed"

        const val SUM_REDEEM_W = 86

        private const val SUM_REDEEM_LABEL = "Redeem"

        private const val SUM_NO_POKECARDS_LABEL = "No Pokecards"

        private const val SUM_REDEEMED_LABEL = "Redeemed"

        const val SUM_REDEEM_LATER_TIP = "You can still redeem this run from History until you start another run."

        /**
         * The three codes are distinct and nonzero, so zero can stand apart from all of them.
         */
        const val UNREDEEMED_LEAVE = 1

        const val UNREDEEMED_RETRY = 2

        const val UNREDEEMED_CLOSE = 3

        private const val UNREDEEMED_TITLE = "Unredeemed Rewards"

        const val UNREDEEMED_LEAVE_NOTE = "You can still redeem it from History until you start another run."

        /**
         * Warns that retrying forfeits redemption. This matches the rule in HIST_REDEEM_RULE that
         * only the most recent run can be redeemed.
         */
        const val UNREDEEMED_RETRY_NOTE = "Starting a new run means this run can't be redeemed anymore."

        const val PLAY_SB_W = 5

        const val PLAY_BAND_H = 22

        const val PLAY_BTN_W = 64

        const val PLAY_BTN_H = 20

        const val PICK_HEADER_H = 36

        const val PICK_HEADER_PAD = 8

        const val PICK_BAR_CY = 19

        const val PICK_BAR_LABEL_Y = 26

        const val PICK_LABEL_GAP = 4

        const val PICK_LIST_GAP = 4

        const val PICK_BAND_GAP = 3

        const val PICK_BAND_GAP_X = 10

        const val PICK_GROUP_H = 13

        const val PICK_GROUP_GAP = 4

        const val PICK_ROW_H = 24

        const val PICK_ROW_GAP = 2

        const val PICK_ROW_SLOT = 16

        const val PICK_SMALL_SCALE = 0.75f

        const val PICK_TINY_SCALE = 0.62f

        private val PICK_LOCK_ICON = assetResource("textures/gui/roguelike/ultraspace_levels_locked.png")

        const val PICK_LOCK_ART_SIZE = 16

        const val PICK_LOCK_ART_RIGHT = 13

        const val PICK_LOCK_ART_BOTTOM = 13

        const val PICK_LOCK_W = 9

        const val PICK_LOCK_H = 10

        const val PICK_GROUP_SCALE = 0.7f

        const val PICK_DP_SCALE = 0.7f

        const val PICK_DP_UNIT = " DP"

        const val PICK_TIP_W = 200

        /**
         * The PICK colour constants are packed RGB integers. Each line names the text role it
         * colours.
         */
        const val PICK_LOCKED_TEXT = 8292244

        const val PICK_LOCKED_DESC = 6252663

        const val PICK_SHORT_TEXT = 16757575

        const val PICK_REASON_TEXT = 16747130

        /**
         * An upper bound of 16 for the count named here.
         */
        const val DUOS_SENT_SETS_MAX = 16

        /**
         * Same Long-to-Int conversion as HELP_TIP_BASE, giving a negative Int with identical bits.
         */
        private const val PLAY_INK: Int = 0xFF2B1C05.toInt()

        const val DUOS_NO_REPLY_MS = 2000L

        const val DUOS_AREA_GAP = 6

        const val DUOS_COL_W = 104

        const val DUOS_COL_GAP = 6

        /**
         * DUOS_PLAYER_SCALE, DUOS_MODEL_BLOCKS and DUOS_FACE_YAW are Float values. Changing them
         * alters how the duos player figures are drawn, not how the columns are laid out.
         */
        const val DUOS_PLAYER_SCALE = 50.0f

        const val DUOS_MODEL_BLOCKS = 1.91f

        const val DUOS_FACE_YAW = 30.0f

        const val DUOS_CROWN_PX = 2

        // Crown pattern, one string per row; each row is 2 px tall
        private val DUOS_CROWN = listOf(
            "h...h...h",
            "#h.#h#.##",
            "#########",
            "##t#r#t##",
            "#########",
            "ddddddddd",
        )

        /**
         * Follows the pattern length, so six rows give 12 px; adding a row grows it with no other
         * change. Every row is nine characters wide.
         */
        private val DUOS_CROWN_H = DUOS_CROWN.size * 2

        const val DUOS_CROWN_GAP = 2

        const val DUOS_NAME_GAP = 4

        const val DUOS_BADGE_GAP = 4

        const val DUOS_BADGE_H = 11

        const val DUOS_BADGE_PAD = 10

        const val DUOS_BADGE_SCALE = 0.75f

        const val DUOS_IDLE_RGB = 10134450

        const val DUOS_MODE_TOP = 12

        /**
         * The mode strip sits 12 pixels down and is 26 pixels tall, so it ends 38 pixels from its
         * top reference.
         */
        const val DUOS_MODE_H = 26

        private const val DUOS_RUN_SUBTITLE = "Double battles"

        private const val DUOS_BTN_W = 76

        private const val DUOS_BTN_H = 20

        private const val DUOS_BTN_GAP = 6

        private const val DUOS_BTN_BOTTOM = 14

        private const val DUOS_COUNTDOWN_GAP = 4

        private const val DUOS_INFO_PAD = 4

        private const val DUOS_INFO_SCALE = 0.75f

        private const val DUOS_INFO_LINE_H = 8

        private const val DUOS_INFO_MAX_LINES = 3

        private const val DUOS_STATUS_W = 280

        private const val DUOS_STATUS_TEXT_PAD = 10

        private const val DUOS_STATUS_MAX_LINES = 12

        private const val DUOS_PICK_Z = 200f

        private const val DUOS_PICK_CARD_W = 232

        private const val DUOS_PICK_CARD_H = 128

        private const val DUOS_PICK_SLOT_TOP = 18

        private const val DUOS_PICK_SLOT_W = 84

        private const val DUOS_PICK_SLOT_H = 72

        private const val DUOS_PICK_SLOT_GAP = 28

        private const val DUOS_PICK_PORTRAIT = 56

        private const val DUOS_PICK_STATUS_DY = 14

        private val DUOS_PICK_TITLE = "Your pick is locked in"

        private val DUOS_PICK_CHOOSING = "Choosing…"

        private const val DUOS_PICK_HINT = "Back or Esc cancels the run for both."

        private const val DUOS_PICK_KEY_PREFIX = "#duospick"

        // Ogerpon mask form aspects
        private val OGERPON_MASK_ASPECTS = setOf(
            "shadowcrest", "hearthflame", "wellspring", "cornerstone", "stormpeak"
        )

        private const val EV_HEADER_H = 14

        /**
         * Each row plus its gap takes 20 + 4 = 24 px below the 14 px header.
         */
        private const val EV_ROW_H = 20

        private const val EV_ROW_GAP = 4

        private const val EV_STAT_MAX = 252

        /**
         * Equals 2 × EV_STAT_MAX + 4, so two stats can both reach 252 and leave exactly one
         * EV_SMALL_STEP for the rest.
         */
        private const val EV_TOTAL_MAX = 508

        private const val EV_SMALL_STEP = 4

        /**
         * Big steps don't divide the per-stat cap: 4 × 52 = 208, and a fifth step would reach 260,
         * past EV_STAT_MAX. Small steps land on it exactly, since 63 × 4 = 252.
         */
        private const val EV_BIG_STEP = 52

        private const val RH = 13

        /**
         * Four tabs of 80 px form a 320 px strip centred in the content area.
         */
        private const val TAB_W = 80

        // The crown, one 2px cell per char: '#' gold, 'd' dark gold, 'h' highlight,
        // 'r' red, 't' teal; any other char is left empty.
        private const val DUOS_CROWN_SCALE = 2

        /** True when the user closed this session's screen within the last 10 seconds. */
        internal fun closedByUserJustNow(sessionId: Int): Boolean =
            sessionId != 0
                && sessionId == lastUserClosedSessionId
                && System.currentTimeMillis() - lastUserClosedAt < 10_000L

        /** Resets the recorded close so a new session always opens. */
        internal fun forgetUserClose() {
            // Zeroing the id makes closedByUserJustNow false for every session, since it rejects
            // id 0 before comparing ids.
            lastUserClosedSessionId = 0
            lastUserClosedAt = 0L
        }

        /** "label: total/max (pct%)" -- the stat-spread headline. */
        internal fun spreadHeader(label: String, total: Int, max: Int): class_2561 = class_2561.method_43470("$label: ")
            .method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("$total/$max").method_54663(0xFFFFFF))
            .method_10852(class_2561.method_43470(" (${total * 100 / max}%)").method_54663(0x9AA3B2))

        /** One stat-spread line: each label followed by its value in that stat's own colour. */
        internal fun spreadLine(values: IntArray): class_2561 {
            // Each label and value is appended as a separate sibling so it keeps its own colour.
            val line = class_2561.method_43470("")
            STAT_LABELS.forEachIndexed { i, label ->
                if (i > 0) line.method_10852(class_2561.method_43470("  "))
                line.method_10852(class_2561.method_43470(label).method_54663(0x9AA3B2))
                // Indices past the end of values show 0, so a short or empty array still yields
                // one entry per label.
                line.method_10852(class_2561.method_43470(" ${if (i in values.indices) values[i] else 0}").method_54663(STAT_COLORS[i]))
            }
            return line
        }
    }
}
