/*
 * Client-side state for the adventure feature. Network receivers store the latest server packets
 * in nullable fields, where null means inactive, and they open, update or close the adventure
 * menu, roulette and claim screens. A screen that cannot be shown yet is parked in a pending
 * field, and an end-of-tick hook retries it once field_1724 is set and field_1755 is empty.
 * Screens report back through the dismissed and replaced hooks, so dismissed views stay closed and
 * replaced ones return. Mouse hooks on class_408 and BattleGUI screens let the HUD panels be
 * toggled, scrolled and dragged, and clear resets all of this state.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.gui.interact.partyselect.PartySelectGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.adventure.AdventureAchievementsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureLuckPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSoloClaimPacket

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_465

object AdventureClientHooks {

    var duosState: AdventureDuosStatePacket? = null
        private set

    /**
     * Time in milliseconds when the last duos state packet arrived. It is set whether or not that
     * packet was active.
     */
    var duosReceivedAt: Long = 0L
        private set

    var duosRun: AdventureDuosRunPacket? = null
        private set

    /**
     * Time the last duos run packet arrived. duosSecondsLeft counts the relative deadline from
     * this moment.
     */
    var duosRunReceivedAt: Long = 0L
        private set

    var partnerHud: AdventurePartnerHudPacket? = null
        private set

    var luckHud: AdventureLuckPacket? = null
        private set

    var achievements: AdventureAchievementsPacket? = null
        private set

    var history: AdventureHistoryPacket? = null
        private set

    var attempt: AdventureAttemptPacket? = null
        private set

    var runSummary: AdventureRunSummaryPacket? = null
        private set

    /**
     * A page-30 menu state waiting for pumpRunSummaryReopen to reopen it once no screen is
     * showing.
     */
    private var runSummaryReopen: AdventureMenuStatePacket? = null

    /**
     * True when runSummaryReopen was parked because a typing screen was open, so it reopens
     * unchanged. False when onRunSummaryReplaced parked it, so it reopens rebuilt with only the
     * parked toast and a refreshed summary.
     */
    private var runSummaryReopenKeepsToast = false

    /**
     * Toast carried over for a replaced run summary. It survives only while later page-30 packets
     * of the same session arrive without a toast of their own.
     */
    private var runSummaryReopenToast: AdventureMenuStatePacket? = null

    /**
     * Session and view the player last dismissed. Zero means none, and showDuosView does not
     * reopen that pair unless it is a view 3 that can act.
     */
    private var dismissedDuosSession = 0
    private var dismissedDuosView = 0
    /**
     * Pending means a duos view is waiting for field_1755 to become empty. Replaced is set by
     * onDuosViewReplaced and turns into pending on the next tick.
     */
    private var duosViewPending = false
    private var duosViewReplaced = false

    private var soloClaim: AdventureSoloClaimPacket? = null
    /**
     * Same roles as the duos fields, for the solo claim; dismissedSoloClaimSession is the session
     * the player already answered.
     */
    private var dismissedSoloClaimSession = 0
    private var soloClaimPending = false
    private var soloClaimReplaced = false

    fun registerReceivers() {
        // Every menu state packet first takes and clears the parked reopen and toast, so a parked
        // summary is reopened either here or by the tick pump, never both. restored is the parked
        // state only when onRunSummaryReplaced parked it.
        ClientPlayNetworking.registerGlobalReceiver(AdventureMenuStatePacket.ID) { packet, ctx ->
            val parked = runSummaryReopen
            val restored = parked
                ?.takeIf { !runSummaryReopenKeepsToast }
            val parkedNotice = runSummaryReopenToast
            runSummaryReopen = null
            runSummaryReopenToast = null
            val current = ctx.client().field_1755
            // An inactive packet only closes an open AdventureScreen, and the parked state it
            // cleared is not restored.
            if (!packet.active) {
                (current as? AdventureScreen)?.serverClosed()
                return@registerGlobalReceiver
            }
            if (current is AdventureScreen) {
                current.applyState(packet)
                return@registerGlobalReceiver
            }
            // A session the user closed is not reopened by further packets for it.
            if (packet.sessionId == AdventureScreen.lastUserClosedSessionId) return@registerGlobalReceiver
            val underCurrent = ctx.client().field_1755
            // A page-30 packet arriving over a class_465 screen, or over any screen while a
            // replaced summary of the same session was parked, is parked again instead of opened.
            // Example: in session 7 with a parked toast, a packet with toastKind 0 keeps that
            // toast, while one with toastKind 2 and non-blank text becomes the toast itself.
            if (packet.page == 30
                && underCurrent != null && (
                    underCurrent is class_465<*>
                        || (restored != null && restored.sessionId == packet.sessionId)
                )
            ) {
                onRunSummaryReplaced(packet)
                runSummaryReopenToast =
                    if (packet.toastKind == 0 || packet.toast.isBlank()) {
                        parkedNotice?.takeIf { it.sessionId == packet.sessionId }
                    } else {
                        packet
                    }
                return@registerGlobalReceiver
            }
            // A summary arriving while the open screen takes text input is parked unchanged, so
            // the open screen is not replaced.
            if (packet.page == 30 && takesTyping(ctx.client().field_1755)) {
                runSummaryReopen = packet
                runSummaryReopenKeepsToast = true
                return@registerGlobalReceiver
            }
            // Otherwise the menu opens over the current screen, which becomes its parent unless it
            // is a BattleGUI.
            ctx.client().method_1507(
                AdventureScreen(parentFor(ctx.client().field_1755)).apply { applyState(packet) }
            )
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureDuosStatePacket.ID) { packet, ctx ->
            duosState = packet.takeIf { it.active }
            duosReceivedAt = System.currentTimeMillis()
            (ctx.client().field_1755 as? AdventureScreen)?.applyDuosState(packet)
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureHudStatePacket.ID) { packet, _ ->
            AdventureHudState.updateState(packet)
            // An inactive HUD state drops the run, partner, luck and solo-claim data. Duos state,
            // achievements, history, attempt and the run summary are kept.
            if (!packet.active) {
                duosRun = null
                partnerHud = null
                luckHud = null
                soloClaim = null
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureEventPacket.ID) { packet, _ ->
            AdventureHudState.onEvent(packet)
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureRoulettePacket.ID) { packet, ctx ->
            val current = ctx.client().field_1755
            // Only a non-duos roulette screen closes here; duos roulette views close through the
            // duos run packet.
            if (!packet.active) {
                (current as? AdventureRouletteScreen)?.takeIf { !it.isDuosView }?.serverClosed()
                return@registerGlobalReceiver
            }
            if (current is AdventureRouletteScreen) {
                current.applyState(packet)
                return@registerGlobalReceiver
            }
            ctx.client().method_1507(
                AdventureRouletteScreen(parentFor(ctx.client().field_1755)).apply { applyState(packet) }
            )
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureDuosRunPacket.ID) { packet, ctx ->
            val state = packet.takeIf { it.active && it.view != 0 }
            duosRun = state
            duosRunReceivedAt = System.currentTimeMillis()
            if (state == null) closeDuosViews(ctx.client()) else showDuosView(ctx.client(), state)
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureSoloClaimPacket.ID) { packet, ctx ->
            val pending = packet.takeIf { it.active }
            soloClaim = pending
            if (pending == null) closeSoloClaim(ctx.client()) else showSoloClaim(ctx.client(), pending)
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventurePartnerHudPacket.ID) { packet, _ ->
            partnerHud = packet.takeIf { it.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureLuckPacket.ID) { packet, _ ->
            luckHud = packet.takeIf { it.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureAchievementsPacket.ID) { packet, _ ->
            achievements = packet.takeIf { it.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureHistoryPacket.ID) { packet, _ ->
            history = packet.takeIf { it.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureAttemptPacket.ID) { packet, _ ->
            attempt = packet.takeIf { it.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdventureRunSummaryPacket.ID) { packet, _ ->
            runSummary = packet.takeIf { it.active }
        }
        // Each pump opens a screen only when field_1724 is set and field_1755 is empty, so parked
        // screens wait until nothing else is showing.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            pumpPendingDuosView(client)
            pumpPendingSoloClaim(client)
            pumpRunSummaryReopen(client)
        }
    }

    /**
     * Called with a page-30 state when the summary screen is covered. It parks the state for a
     * rebuild and drops any parked toast.
     */
    fun onRunSummaryReplaced(state: AdventureMenuStatePacket) {
        runSummaryReopen = state
        runSummaryReopenKeepsToast = false
        runSummaryReopenToast = null
    }

    /**
     * Drops the parked summary and its toast but leaves runSummaryReopenKeepsToast as it was.
     */
    fun forgetRunSummaryReopen() {
        runSummaryReopen = null
        runSummaryReopenToast = null
    }

    /**
     * The parked fields are cleared before the runSummary and user-closed checks, so a summary
     * dropped by those checks is not retried.
     */
    private fun pumpRunSummaryReopen(client: class_310) {
        val pending = runSummaryReopen ?: return
        if (client.field_1724 == null) return
        if (client.field_1755 != null) return
        val keptToast = runSummaryReopenToast
        runSummaryReopen = null
        runSummaryReopenToast = null
        if (runSummary == null) return
        if (pending.sessionId == AdventureScreen.lastUserClosedSessionId) return
        // Example: a replaced state of session 7 with a parked toast of kind 2 becomes an active
        // state of session 7 with the same page, balance and currency and toast kind 2. With no
        // parked toast it gets kind 0 and empty text.
        val replaced = !runSummaryReopenKeepsToast
        // A replaced summary reopens from a fresh state that only carries the parked toast.
        val reopened = if (!replaced) pending else AdventureMenuStatePacket(
            true,
            pending.sessionId,
            pending.page,
            pending.balance,
            pending.currencyName,
            keptToast?.toastKind ?: 0,
            keptToast?.toast ?: "",
        )
        val screen = AdventureScreen(null).apply { applyState(reopened) }
        client.method_1507(screen)
        // refreshRunSummary runs only for rebuilt states, and only after method_1507 has been
        // handed the screen.
        if (replaced) screen.refreshRunSummary()
    }

    /**
     * True for a class_408 screen, or for any screen whose method_25399 result is a class_342.
     */
    private fun takesTyping(screen: class_437?): Boolean =
        screen is class_408 || screen?.method_25399() is class_342

    private fun showDuosView(client: class_310, state: AdventureDuosRunPacket) {
        // Pending is cleared first, so this call sets it again only if the view still cannot open.
        duosViewPending = false
        // Views 1 and 4 live on the roulette screen, view 3 on the claim screen.
        when (state.view) {
            1, 4 -> {
                (client.field_1755 as? AdventureRouletteScreen)?.let {
                    if (it.isDuosView) {
                        it.applyDuosView(state)
                        return
                    }
                }
            }
            3 -> {
                (client.field_1755 as? AdventureDuosClaimScreen)?.let {
                    if (!it.isSolo) {
                        it.applyState(state)
                        return
                    }
                }
            }
            else -> {
                // Any view other than 1, 3 or 4 closes the duos views instead of showing one.
                closeDuosViews(client)
                return
            }
        }
        // A dismissed session and view stay closed. Only a view 3 that can act clears the
        // dismissal and opens again.
        if (state.sessionId == dismissedDuosSession && state.view == dismissedDuosView) {
            if (state.view != 3 || !state.canAct) {
                return
            }
            dismissedDuosSession = 0
            dismissedDuosView = 0
        }
        // An open duos view of the other kind is closed before the new one opens.
        if (isDuosViewScreen(client.field_1755)) closeDuosViews(client)
        val current = client.field_1755
        // Over any other screen the view is left pending for pumpPendingDuosView.
        if (!canOpenDuosViewOver(current)) {
            duosViewPending = true
            return
        }
        val screen: class_437 = if (state.view == 3) {
            AdventureDuosClaimScreen(parentFor(current)).apply { applyState(state) }
        } else {
            AdventureRouletteScreen(parentFor(current)).apply { applyDuosView(state) }
        }
        client.method_1507(screen)
    }

    /**
     * Closes only duos screens, meaning a non-solo claim or a duos roulette, and leaves solo
     * claims and normal roulette open.
     */
    private fun closeDuosViews(client: class_310) {
        duosViewPending = false
        duosViewReplaced = false
        when (val screen = client.field_1755) {
            is AdventureDuosClaimScreen -> if (!screen.isSolo) screen.serverClosed()
            is AdventureRouletteScreen -> if (screen.isDuosView) screen.serverClosed()
        }
    }

    private fun isDuosViewScreen(screen: class_437?): Boolean =
        screen is AdventureDuosClaimScreen && !screen.isSolo
            || screen is AdventureRouletteScreen && screen.isDuosView

    /**
     * A duos view may open over nothing, a BattleGUI, an AdventureScreen or another duos view.
     */
    private fun canOpenDuosViewOver(screen: class_437?): Boolean =
        screen == null
            || screen is BattleGUI
            || screen is AdventureScreen
            || isDuosViewScreen(screen)

    private fun pumpPendingDuosView(client: class_310) {
        // A replaced view is queued again on the next tick, unless the screen now showing is a
        // PartySelectGUI, in which case it is not reopened.
        if (duosViewReplaced) {
            duosViewReplaced = false
            if (client.field_1755 !is PartySelectGUI) duosViewPending = true
        }
        if (!duosViewPending || client.field_1724 == null || client.field_1755 != null) return
        val state = duosRun
        // If the run ended while the view was waiting, the pending flag is dropped without opening
        // anything.
        if (state == null) {
            duosViewPending = false
            return
        }
        showDuosView(client, state)
    }

    /**
     * Records the view the player closed so showDuosView skips it, and cancels any pending or
     * replaced reopen.
     */
    fun onDuosViewDismissed(sessionId: Int, view: Int) {
        dismissedDuosSession = sessionId
        dismissedDuosView = view
        duosViewPending = false
        duosViewReplaced = false
    }

    /**
     * Makes the next tick queue the current duos run view again.
     */
    fun onDuosViewReplaced() {
        duosViewReplaced = true
    }

    private fun showSoloClaim(client: class_310, state: AdventureSoloClaimPacket) {
        soloClaimPending = false
        (client.field_1755 as? AdventureDuosClaimScreen)?.let {
            if (it.isSolo) {
                it.applySoloState(state)
                return
            }
        }
        // A new solo claim screen opens only when the player can act and has not answered this
        // session.
        if (!state.canAct || state.sessionId == dismissedSoloClaimSession) return
        val current = client.field_1755
        if (!canOpenSoloClaimOver(current)) {
            soloClaimPending = true
            return
        }
        client.method_1507(AdventureDuosClaimScreen.solo(parentFor(current)).apply { applySoloState(state) })
    }

    private fun closeSoloClaim(client: class_310) {
        soloClaimPending = false
        soloClaimReplaced = false
        // Ending the claim forgets the dismissed session, so a later claim in any session can
        // open.
        dismissedSoloClaimSession = 0
        (client.field_1755 as? AdventureDuosClaimScreen)?.let { if (it.isSolo) it.serverClosed() }
    }

    /**
     * Unlike duos views, a solo claim cannot open over another claim screen.
     */
    private fun canOpenSoloClaimOver(screen: class_437?): Boolean =
        screen == null || screen is BattleGUI || screen is AdventureScreen

    /**
     * Mirrors pumpPendingDuosView for the solo claim state.
     */
    private fun pumpPendingSoloClaim(client: class_310) {
        if (soloClaimReplaced) {
            soloClaimReplaced = false
            if (client.field_1755 !is PartySelectGUI) soloClaimPending = true
        }
        if (!soloClaimPending || client.field_1724 == null || client.field_1755 != null) return
        val state = soloClaim
        if (state == null) {
            soloClaimPending = false
            return
        }
        showSoloClaim(client, state)
    }

    fun onSoloClaimDismissed(answeredSession: Int) {
        // A session of 0 keeps the earlier dismissal and only cancels the pending and replaced
        // flags.
        if (answeredSession != 0) dismissedSoloClaimSession = answeredSession
        soloClaimPending = false
        soloClaimReplaced = false
    }

    fun onSoloClaimReplaced() {
        soloClaimReplaced = true
    }

    /**
     * Returns the whole seconds left, rounded up, or null when there is no deadline. Example:
     * received at 10000 ms with deadlineInMs 5000, at 12500 ms there are 2500 ms left, and
     * (2500+999)/1000 gives 3. Past the deadline the result stays at 0.
     */
    fun duosSecondsLeft(state: AdventureDuosRunPacket): Int? {
        if (state.deadlineInMs <= 0L) return null
        val ms = (duosRunReceivedAt + state.deadlineInMs - System.currentTimeMillis()).coerceAtLeast(0L)
        return ((ms + 999L) / 1000L).toInt()
    }

    /**
     * True while an adventure menu, roulette or claim screen is held in field_1755.
     */
    fun isModalActive(client: class_310): Boolean =
        client.field_1755 is AdventureScreen || client.field_1755 is AdventureRouletteScreen ||
            client.field_1755 is AdventureDuosClaimScreen

    /**
     * Returns false without opening anything while an adventure modal is showing.
     */
    fun openUnlessModalActive(client: class_310, screen: class_437): Boolean {
        if (isModalActive(client)) return false
        client.method_1507(screen)
        return true
    }

    /**
     * A BattleGUI is never used as a parent; screens opened over one get null instead.
     */
    private fun parentFor(current: class_437?): class_437? =
        if (current is BattleGUI) null else current

    /**
     * Height in pixels of the top strip of the right panel where a drag can start.
     */
    private const val PANEL_HEADER_GRAB_H = 16
    private var rightPanelDragging = false
    /**
     * Offset from the panel corner to the grab point, so the panel keeps its position relative to
     * the cursor instead of jumping to it.
     */
    private var rightPanelDragOffX = 0
    private var rightPanelDragOffY = 0

    fun registerScreenEvents() {
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen !is class_408 && screen !is BattleGUI) return@register

            ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                if (button != 0) return@register true
                val ix = mx.toInt()
                val iy = my.toInt()
                when {
                    AdventureHudState.isInLeftToggle(ix, iy) -> {
                        AdventureHudState.toggleCollapsed()
                        false
                    }
                    // Example: with rightPanelRectY at 40, a click at y 50 starts a drag, while
                    // one at y 56 passes through to the screen.
                    AdventureHudState.isInRightPanel(ix, iy) &&
                        iy < AdventureHudState.rightPanelRectY + PANEL_HEADER_GRAB_H -> {
                        rightPanelDragging = true
                        rightPanelDragOffX = ix - AdventureHudState.rightPanelRectX
                        rightPanelDragOffY = iy - AdventureHudState.rightPanelRectY
                        false
                    }
                    else -> true
                }
            }

            ScreenMouseEvents.allowMouseScroll(screen).register { _, mx, my, _, vertical ->
                if (vertical == 0.0 || AdventureHudState.collapsed) return@register true
                if (!AdventureHudState.isInLeftPanel(mx.toInt(), my.toInt())) return@register true
                AdventureHudState.scrollLeftPanel(if (vertical > 0.0) -1 else 1)
                false
            }

            ScreenEvents.afterRender(screen).register { _, _, mouseX, mouseY, _ ->
                if (!rightPanelDragging) return@register
                val mc = class_310.method_1551()
                if (mc.field_1724 == null) return@register
                val w = mc.method_22683().method_4486()
                val h = mc.method_22683().method_4502()
                AdventureHudState.setPanelX(
                    (mouseX - rightPanelDragOffX).coerceIn(0, (w - AdventureHudState.rightPanelRectW).coerceAtLeast(0))
                )
                AdventureHudState.setPanelY(
                    (mouseY - rightPanelDragOffY).coerceIn(0, (h - AdventureHudState.rightPanelRectH).coerceAtLeast(0))
                )
            }

            ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                if (button != 0) return@register true
                // The release that ends a drag is consumed; other left-button releases pass
                // through.
                val wasDragging = rightPanelDragging
                rightPanelDragging = false
                !wasDragging
            }

            ScreenEvents.remove(screen).register {
                // A drag never outlives the screen it started on.
                rightPanelDragging = false
            }
        }
    }

    fun tick() {
        AdventureHudState.tick()
    }

    /**
     * Resets the stored packets, parked and pending screens and dismissals, along with the HUD
     * state.
     */
    fun clear() {
        AdventureHudState.clear()
        duosState = null
        duosRun = null
        partnerHud = null
        luckHud = null
        achievements = null
        history = null
        attempt = null
        runSummary = null
        runSummaryCountedId = 0
        runSummaryReopen = null
        runSummaryReopenToast = null
        duosViewPending = false
        duosViewReplaced = false
        dismissedDuosSession = 0
        dismissedDuosView = 0
        soloClaim = null
        soloClaimPending = false
        soloClaimReplaced = false
        dismissedSoloClaimSession = 0
    }

    internal var runSummaryCountedId: Int = 0

    fun renderHud(guiGraphics: class_332, partialTick: Float) {
        AdventureHudRenderer.render(guiGraphics, partialTick)
    }
}
