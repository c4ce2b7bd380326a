/*
 * Keeps a client-side menu screen in step with server state packets and sends the player's actions
 * back as action packets. Each AdventureMenuStatePacket goes through applyState, which stores it
 * as the snapshot, clears in-flight flags and decides whether the page changed; on a change it
 * resets scrolls, modal pickers, scrollbar drags and drafts. Outgoing actions go through
 * sendAction, and a 400 ms debounce window blocks navigation until a reply clears it. Pulls and
 * exchanges add their own in-flight flags and a 500 ms re-arm delay. Closing sends one close
 * packet unless the server closed the menu first.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * parent is handed to field_22787.method_1507 on both user and server close; it may be null.
 */
class AdventureScreen(
    private val parent: class_437? = null
) : class_437(class_2561.method_43473()) {

    // Server state, latest packet in.
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Copied from every state packet and echoed in every outgoing action packet, so actions always
     * carry the latest server session.
     */
    private var sessionId = 0

    // Packet moves sorted by display name.
    private var sortedMoves: List<AdventureMove> = emptyList()

    // Closing gate. serverClosing = the server already shut the menu, don't echo a close back.
    // closeSent = we already sent the close, so a double-Esc can't send it twice.
    private var serverClosing = false
    private var closeSent = false

    // When the last action awaiting a reply went out, 0 once a reply lands.
    private var pendingAt = 0L

    // Toast shown to the player.
    private var toastText = ""
    /**
     * 0 means no toast; applyState treats a nonzero kind with a blank text as no toast as well.
     */
    private var toastKind = 0

    /**
     * Set whenever toastText is set from a packet, for both state and duos replies.
     */
    private var toastShownAt = 0L

    /**
     * Live starter grid scroll, reset to 0 on every page change unless the clamped saved value is
     * restored.
     */
    private var starterScroll = 0
    /**
     * Set only by refreshRunSummary and consumed by the next applyState, which clears it whatever
     * the page.
     */
    private var toastSurvivesRefresh = false

    // Saved starter grid scroll, restored on return to the grid.
    private var starterListScroll = 0
    private var moveScroll = 0

    // Move targeted by the replace modal.
    private var moveReplaceTarget: AdventureMove? = null
    /**
     * Run upgrade awaiting confirmation; applyState keeps it only while the packet still offers it
     * at level 0.
     */
    private var abilityConfirm: AdventureRunUpgrade? = null

    // Item pick awaiting confirmation.
    private var itemConfirm: AdventureRunUpgrade? = null
    private var filtersOpen = false

    private var playScroll = 0

    // Unsaved EV draft, null when none.
    private var evDraft: IntArray? = null

    // Picked restrictions, toggled as a multiselect.
    private val selectedRestrictions = linkedSetOf<String>()

    // Which mode the selection is seeded for.
    private var playSeedMode = ""

    // Duos restriction sync state.
    private var duosSeeded = false
    /**
     * Cleared on every page change together with duosSeeded.
     */
    private val duosSentRestrictions = ArrayDeque<Set<String>>()

    // When the last page-17 request went out, 0 once a reply lands.
    private var duosNavSentAt = 0L
    private var achScroll = 0

    // Expanded achievement rows.
    private val achExpanded = hashSetOf<String>()

    private val achNewKeys = hashSetOf<String>()

    // True while the cursor is dragging the restriction-pool scrollbar knob.
    private var rpDragging = false

    // History page scroll.
    private var historyScroll = 0
    private var historyListScroll = 0

    // Which attempt detail (28) was opened from, and where its back button returns.
    private var attemptBackPage = 0
    /**
     * Best difficulty of the snapshot shown before attempt detail, kept only when detail was
     * opened from page 8.
     */
    private var attemptBackBoard = ""

    // Summary (30) currently viewed.
    private var summaryViewId = 0
    /**
     * Cleared by every state packet, like historyRedeemSentAt.
     */
    private var summarySentAt = 0L

    // Unredeemed-summary prompt, 0 when not shown.
    private var unredeemedPrompt = 0

    // Attempt with the history redeem prompt open, 0 when none.
    private var historyRedeemId = 0

    // When the history redeem request went out.
    private var historyRedeemSentAt = 0L
    // Batch id of the reveal in progress.
    private var revealBatchId = ""

    /**
     * 0 until a reveal starts, which counts any page-20 packet as a new batch.
     */
    private var revealStartAt = 0L
    /**
     * Every sound is stopped when a state packet arrives for a page other than 20.
     */
    private val revealAudio = RevealAudio()

    // Toast held for the pull reveal.
    private var revealToast = ""

    private var revealToastKind = 0

    // When the current page was first shown.
    private var pageShownAt = 0L

    // A pull was sent and awaits its reply.
    private var pullInFlight = false

    // When a pull was last sent or ignored.
    private var pullIgnoredAt = 0L

    // Pull count awaiting the ticket shortfall prompt, 0 when not shown.
    private var ticketPromptCount = 0

    // An exchange was sent and awaits its reply.
    private var exchangeInFlight = false

    // Banner the exchange page returns to, "" for the main menu.
    private var exchangeBackBanner = ""
    /**
     * Stamped on every page-29 reply, not only on page entry.
     */
    private var exchangeReceivedAt = 0L

    // Scrollbar drag states.
    private var sbDragging = false
    private var playSbDragging = false

    private var gridSbDragging = false
    private var achSbDragging = false
    private var histSbDragging = false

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

    /**
     * These values live on the class, so a new AdventureScreen instance sees the session the
     * player last closed.
     */
    companion object {
        // Shared across screen instances.
        private var lastUserClosedSessionId = 0
        private var lastUserClosedAt = 0L

        // Pages whose starter grid scroll survives a trip through the grid.
        private val STARTER_CONTEXT_PAGES = emptySet<Int>()
    }

}
