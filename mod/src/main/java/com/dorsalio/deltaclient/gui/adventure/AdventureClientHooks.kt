/*
 * Keeps the client side of Adventure. Packet receivers store the latest server state for the HUD
 * and for each prompt. Each prompt packet then updates the matching open screen, opens a new one,
 * or is held with a pending flag when another screen is in the way. One end-of-tick handler pumps
 * the held prompts in a fixed order and opens each once field_1724 is set and, for most prompts,
 * field_1755 is null. The screens report back through the on...Dismissed and on...Replaced
 * callbacks, which stamp session ids or requeue a prompt, and clear resets all shared state.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.gui.interact.partyselect.PartySelectGUI
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleSwitchPokemonSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleTargetSelection
import com.dorsalio.deltaclient.network.adventure.AdventureAchievementsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventChoicePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudRowsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureLuckPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureReplacePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRogueCoinsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureShopPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSoloClaimPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSubjugatePacket

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_465

/**
 * Client wiring for Adventure: packet receivers, the client-tick pump that opens
 * held server screens once nothing is in the way, and the HUD panel mouse events.
 */
object AdventureClientHooks {
    /** Latest active Duos state. */
    var duosState: AdventureDuosStatePacket? = null
        private set
    /** Local receive time of the last Duos state packet. */
    var duosReceivedAt: Long = 0L
        private set
    /** Latest active Duos run view (roulette or claim screen). */
    var duosRun: AdventureDuosRunPacket? = null
        private set
    /** Local receive time of the last Duos run packet; the base of [duosSecondsLeft]. */
    var duosRunReceivedAt: Long = 0L
        private set

    /** Partner sidebar contents. */
    var partnerHud: AdventurePartnerHudPacket? = null
        private set

    /** Luck HUD contents. */
    var luckHud: AdventureLuckPacket? = null
        private set
    /** Coin counter contents (null when inactive). */
    var coinsHud: AdventureRogueCoinsPacket? = null
        private set
    /** Extra HUD rows. */
    var hudRows: AdventureHudRowsPacket? = null
        private set
    /** Achievement state. */
    var achievements: AdventureAchievementsPacket? = null
        private set
    /** The Rogue path view; null when inactive. */
    var roguePath: AdventureRoguePathPacket? = null
        private set
    /** Local receive time of the last Rogue path packet. */
    var roguePathReceivedAt: Long = 0L
        private set
    /** The selected difficulty as last sent by the server; null until then. */
    var difficulty: AdventureDifficultyPacket? = null
        private set

    /** The player's adventure history. */
    var history: AdventureHistoryPacket? = null
        private set

    /** The current attempt record. */
    var attempt: AdventureAttemptPacket? = null
        private set

    /** The latest active run summary data. */
    var runSummary: AdventureRunSummaryPacket? = null
        private set

    /** Latest active solo claim. */
    private var soloClaim: AdventureSoloClaimPacket? = null

    /** Latest active Replace pick. */
    private var replacePick: AdventureReplacePickPacket? = null
    /** Local receive time of the pick. */
    private var replacePickReceivedAt: Long = 0L
    /** True while a pick waits for a screen it may open over. */
    private var replacePickPending = false
    /** A newer pick replaced the open one: reopen it on the next tick. */
    private var replacePickReplaced = false
    /** The answered/dismissed pick session: a redelivery of it must not reopen. */
    private var dismissedReplacePickSession = 0
    /** Whether the dismissed session was answered or just closed. */
    private var dismissedReplacePickAnswered = false

    /** Latest active event choice. */
    private var eventChoice: AdventureEventChoicePacket? = null
    /** True while a choice waits for a screen it may open over. */
    private var eventChoicePending = false
    /** A newer choice replaced the open one: reopen it on the next tick. */
    private var eventChoiceReplaced = false

    /** Latest subjugate encounter to start as a timing mini-game. */
    private var subjugate: AdventureSubjugatePacket? = null
    /** Local receive time of the subjugate; a held one expires after its duration. */
    private var subjugateReceivedAt: Long = 0L
    /** True while an encounter waits for a screen it may open over. */
    private var subjugatePending = false
    /** Session of the subjugate that ended: a late `active=true` for it must not reopen the screen. */
    private var finishedSubjugateSession = 0
    /** Latest active shop. */
    private var shop: AdventureShopPacket? = null
    /** Whether the shop waits for a screen it may open over. */
    private var shopPending = false
    /** Latest active move pick. */
    private var movePick: AdventureMovePickPacket? = null
    /** Whether the move pick waits for a screen it may open over. */
    private var movePickPending = false
    /** A move pick session the player dismissed; redeliveries of it are ignored. */
    private var dismissedMovePickSession = 0
    /** Latest active option pick. */
    private var optionPick: AdventureOptionPickPacket? = null
    /** Whether the option pick waits for a screen it may open over. */
    private var optionPickPending = false
    /** A newer option pick replaced the open one: reopen it on the next tick. */
    private var optionPickReplaced = false
    /** The answered/dismissed option session: a redelivery of it must not reopen. */
    private var dismissedOptionPickSession = 0
    /** Whether the dismissed option session was answered or just closed. */
    private var dismissedOptionPickAnswered = false
    /** Latest active item pick. */
    private var itemPick: AdventureItemPickPacket? = null
    /** Local receive time of the item pick. */
    private var itemPickReceivedAt: Long = 0L
    /** True while an item pick waits for a screen it may open over. */
    private var itemPickPending = false
    /** A newer item pick replaced the open one: reopen it on the next tick. */
    private var itemPickReplaced = false
    /** The answered/dismissed item session: a redelivery of it must not reopen. */
    private var dismissedItemPickSession = 0
    /**
     * Paired with dismissedItemPickSession: true means that session was answered and stays closed
     * even when a redelivery can be acted on, while false lets an actionable redelivery reopen it.
     */
    private var dismissedItemPickAnswered = false
    /** Latest active PokéCards snapshot. */
    var pokecards: AdventurePokecardsPacket? = null
        private set
    /** Local receive time of the snapshot. */
    var pokecardsReceivedAt: Long = 0L
        private set
    /** Set once a snapshot has arrived from the server. */
    var pokecardsServer: Boolean = false
        private set
    /** Run summary id already counted; reset by [clear]. */
    internal var runSummaryCountedId: Int = 0

    /** A saved copy of the PokéCards snapshot state (see [restorePokecardsState]). */
    internal class PokecardsState(
        val pokecards: AdventurePokecardsPacket?,
        val receivedAt: Long,
        val server: Boolean,
    )

    /**
     * Captures the three PokéCards fields together so a caller can put them back unchanged with
     * restorePokecardsState; the packet reference is stored as is.
     */
    internal fun pokecardsState(): PokecardsState =
        PokecardsState(pokecards, pokecardsReceivedAt, pokecardsServer)

    /**
     * Writes all three fields back at once, so the receive time and the server flag match the
     * restored snapshot.
     */
    internal fun restorePokecardsState(state: PokecardsState) {
        pokecards = state.pokecards
        pokecardsReceivedAt = state.receivedAt
        pokecardsServer = state.server
    }

    /**
     * The server screen that is still held or pending, as a phrase; null when
     * nothing is pending.
     */
    internal fun heldServerScreen(): String? = when {
        // The first matching case wins, so the phrase names the highest held screen in this order;
        // for example a held Run Summary is reported even while a shop is also pending. Each case
        // counts either a stored packet or a pending flag.
        runSummaryReopen != null -> "the Run Summary"
        duosRun != null || duosViewPending -> "a Duos run screen"
        soloClaim != null || soloClaimPending -> "a claim"
        replacePick != null || replacePickPending -> "a replace pick"
        eventChoice != null || eventChoicePending -> "an event choice"
        subjugate != null || subjugatePending -> "a subjugate pick"
        shop != null || shopPending -> "the shop"
        movePick != null || movePickPending -> "a move pick"
        optionPick != null || optionPickPending -> "an option pick"
        itemPick != null || itemPickPending -> "an item pick"
        else -> null
    }

    /**
     * Called once to register every receiver and the tick handler; the receivers only store state
     * or hold it, and the tick handler registered last drains what they held.
     */
    fun registerReceivers() {
        // Menu state drives the main AdventureScreen; page 30 packets also go through the Run
        // Summary holding branches below.
        TestMenuNet.receiver<AdventureMenuStatePacket>(AdventureMenuStatePacket.ID) { packet, ctx ->
            // A held summary that was replaced (not held behind a text input):
            // a new packet for the same session is held again.
            val toastTakeover = runSummaryReopen?.takeUnless { runSummaryReopenKeepsToast }
            // The toast waiting with the held summary.
            val notice = runSummaryReopenToast
            // Page 30 is the Run Summary.
            if (packet.page == 30 || runSummaryReopen != null) {
                // Logged whenever the packet is a summary or a summary is already held, so the log
                // shows how each held summary is resolved.
                summaryLog("menu state active=${packet.active} page=${packet.page} session=${packet.sessionId} " +
                    "screen=${screenName(ctx.client().field_1755)} pendingReopen=${runSummaryReopen?.sessionId} " +
                    "summaryId=${runSummary?.summaryId}")
            }
            // Every menu state packet consumes the held summary and its toast; the branches below
            // hold them again only when the new packet must wait too, so an older held summary
            // does not outlive a newer state.
            runSummaryReopen = null
            runSummaryReopenToast = null
            // Only an open AdventureScreen takes the state in place; any other screen falls
            // through to the holding or opening branches.
            val current = ctx.client().field_1755 as? AdventureScreen
            when {
                // An inactive packet closes an open AdventureScreen and otherwise changes nothing.
                !packet.active -> current?.serverClosed()

                // An open AdventureScreen is updated even for page 30, so the container and
                // text-input checks below apply only when it is not the current screen.
                current != null -> current.applyState(packet)

                // A screen the player just closed stays closed.
                AdventureScreen.closedByUserJustNow(packet.sessionId) -> if (packet.page == 30) summaryLog("dropped: session ${packet.sessionId} was closed by the player just now")

                // A summary arriving over a container screen, or replacing a held
                // one, waits until no screen is up; its toast follows it.
                packet.page == 30 && ctx.client().field_1755 != null &&
                    (ctx.client().field_1755 is class_465<*> || toastTakeover?.sessionId == packet.sessionId) -> {
                    // Example: a page 30 packet for session 5 arrives while a class_465 screen is
                    // open; it is held, and if it has no toast of its own, the toast held with an
                    // earlier summary of session 5 is kept.
                    val held = ctx.client().field_1755
                    onRunSummaryReplaced(packet)
                    // The new packet's own toast wins when toastKind is non-zero and the text is
                    // not blank; otherwise the earlier notice is reused only if it belongs to the
                    // same session.
                    runSummaryReopenToast =
                        packet.takeIf { it.toastKind != 0 && !it.toast.isBlank() }
                            ?: notice?.takeIf { it.sessionId == packet.sessionId }
                    summaryLog("held behind ${screenName(held)}: reopens once no screen is up")
                }

                // Never open over a text input: the summary waits until it closes.
                packet.page == 30 &&
                    takesTyping(ctx.client().field_1755) -> {
                    // Held as received with runSummaryReopenKeepsToast set, so the reopen delivers
                    // this packet unchanged, and a later packet for this session is not treated as
                    // a takeover.
                    runSummaryReopen = packet
                    runSummaryReopenKeepsToast = true
                    summaryLog("held behind a text input (${screenName(ctx.client().field_1755)}): opens once it closes")
                }

                else -> {
                    // Opening over whatever is current; parentFor decides whether that screen is
                    // kept as the parent.
                    if (packet.page == 30) summaryLog("opening (over ${screenName(ctx.client().field_1755)})")
                    ctx.client().method_1507(AdventureScreen(parentFor(ctx.client().field_1755)).also {
                        it.applyState(packet)
                    })
                }
            }
        }
        // An inactive Duos state clears duosState, but the receive time is stamped either way and
        // an open AdventureScreen gets the packet even when it is inactive.
        TestMenuNet.receiver<AdventureDuosStatePacket>(AdventureDuosStatePacket.ID) { packet, ctx ->
            duosState = packet.takeIf { it.active }
            duosReceivedAt = System.currentTimeMillis()
            ctx.client().field_1755.let { screen ->
                (screen as? AdventureScreen)?.applyDuosState(packet)
            }
        }
        // AdventureHudState sees every HUD state packet first; the local reset below runs only for
        // an inactive one.
        TestMenuNet.receiver<AdventureHudStatePacket>(AdventureHudStatePacket.ID) { packet, _ ->
            AdventureHudState.updateState(packet)
            // Only run-scoped packets are dropped here; history, attempt, achievements,
            // difficulty, the run summary, the Rogue path and PokéCards stay until clear. Open
            // screens are not closed, and pending flags left set are dropped by their pumps, which
            // find no stored packet.
            if (!packet.active) {
                // Run over: drop the run's HUD state and every held screen.
                duosRun = null
                partnerHud = null
                luckHud = null
                coinsHud = null
                hudRows = null
                soloClaim = null
                replacePick = null; replacePickPending = false; replacePickReplaced = false
                eventChoice = null
                eventChoicePending = false
                eventChoiceReplaced = false
                dismissedEventSession = 0
                subjugate = null
                subjugatePending = false
                shop = null
                shopPending = false
                movePick = null
                movePickPending = false
                optionPick = null
                optionPickPending = false
                optionPickReplaced = false
                itemPick = null
                itemPickPending = false
                itemPickReplaced = false
            }
        }
        // Events go straight to AdventureHudState; nothing is stored here.
        TestMenuNet.receiver<AdventureEventPacket>(AdventureEventPacket.ID) { packet, _ -> AdventureHudState.onEvent(packet) }
        // An inactive packet closes only a roulette that is not a Duos view; an active one updates
        // any open AdventureRouletteScreen or opens a new one without checking what is current.
        TestMenuNet.receiver<AdventureRoulettePacket>(AdventureRoulettePacket.ID) { packet, ctx ->
            val screen = ctx.client().field_1755 as? AdventureRouletteScreen
            when {
                !packet.active -> if (screen != null && !screen.isDuosView()) screen.serverClosed()
                screen != null -> screen.applyState(packet)
                else -> ctx.client().method_1507(
                    AdventureRouletteScreen(parentFor(ctx.client().field_1755)).also { it.applyState(packet) }
                )
            }
        }
        // A view of 0 counts as inactive, so duosRun is null whenever no Duos view applies, and
        // pumpPendingDuosView then drops its pending flag.
        TestMenuNet.receiver<AdventureDuosRunPacket>(AdventureDuosRunPacket.ID) { packet, ctx ->
            val st = packet.takeIf { it.active && it.view != 0 }
            duosRun = st
            duosRunReceivedAt = System.currentTimeMillis()
            if (st == null) closeDuosViews(ctx.client()) else showDuosView(ctx.client(), st)
        }
        // Only active claims are stored; showSoloClaim may still decline to open one, but the
        // stored claim keeps receiving updates.
        TestMenuNet.receiver<AdventureSoloClaimPacket>(AdventureSoloClaimPacket.ID) { packet, ctx ->
            val st = packet.takeIf { it.active }
            soloClaim = st
            if (st == null) closeSoloClaim(ctx.client()) else showSoloClaim(ctx.client(), st)
        }
        // Replace picks are stored inside showReplacePick after its dismissed-session check, so a
        // refused redelivery leaves the stored pick as it was.
        TestMenuNet.receiver<AdventureReplacePickPacket>(AdventureReplacePickPacket.ID) { packet, ctx ->
            if (packet.active) showReplacePick(ctx.client(), packet) else closeReplacePick(ctx.client())
        }
        // An active event choice cancels a held subjugate so the pump does not open the mini-game
        // later; the stored subjugate packet itself stays.
        TestMenuNet.receiver<AdventureEventChoicePacket>(AdventureEventChoicePacket.ID) { packet, ctx ->
            val st = packet.takeIf { it.active }
            eventChoice = st
            if (st == null) closeEventChoice(ctx.client()) else {
                subjugatePending = false
                showEventChoice(ctx.client(), st)
            }
        }
        // The shop is stored before showShop checks the dismissed session, so a redelivered
        // dismissed session is stored again but not shown.
        TestMenuNet.receiver<AdventureShopPacket>(AdventureShopPacket.ID) { packet, ctx ->
            val st = packet.takeIf { it.active }
            shop = st
            if (st == null) closeShop(ctx.client()) else showShop(ctx.client(), st)
        }
        // Inactive move, option and item pick packets carry the session they close, which the
        // close methods compare with what is held.
        TestMenuNet.receiver<AdventureMovePickPacket>(AdventureMovePickPacket.ID) { packet, ctx ->
            if (packet.active) showMovePick(ctx.client(), packet) else closeMovePick(ctx.client(), packet.sessionId)
        }
        TestMenuNet.receiver<AdventureOptionPickPacket>(AdventureOptionPickPacket.ID) { packet, ctx ->
            if (packet.active) showOptionPick(ctx.client(), packet) else closeOptionPick(ctx.client(), packet.sessionId)
        }
        TestMenuNet.receiver<AdventureItemPickPacket>(AdventureItemPickPacket.ID) { packet, ctx ->
            if (packet.active) showItemPick(ctx.client(), packet) else closeItemPick(ctx.client(), packet.sessionId)
        }
        // The order matters: an inactive packet closes regardless of session, the finished-session
        // check comes next, and only then is the packet stored and its clock restarted.
        TestMenuNet.receiver<AdventureSubjugatePacket>(AdventureSubjugatePacket.ID) { packet, ctx ->
            if (!packet.active) { closeSubjugate(ctx.client()); return@receiver }
            val current = ctx.client().field_1755
            // A finished encounter stays finished: a late redelivery must not reopen it.
            if (packet.sessionId == finishedSubjugateSession) return@receiver
            // The screen already shows this session: no-op.
            if (current is AdventureSubjugateScreen && current.sessionId == packet.sessionId) return@receiver
            // Storing and stamping happen only for a packet that passed both checks, so the expiry
            // in pumpPendingSubjugate counts from the latest accepted packet.
            subjugate = packet
            subjugateReceivedAt = System.currentTimeMillis()
            showSubjugate(ctx.client(), packet)
        }
        // These HUD receivers keep only active packets, so each field holds either an active
        // packet or null.
        TestMenuNet.receiver<AdventurePartnerHudPacket>(AdventurePartnerHudPacket.ID) { packet, _ ->
            partnerHud = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureLuckPacket>(AdventureLuckPacket.ID) { packet, _ ->
            luckHud = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureRogueCoinsPacket>(AdventureRogueCoinsPacket.ID) { packet, _ ->
            coinsHud = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureHudRowsPacket>(AdventureHudRowsPacket.ID) { packet, _ ->
            hudRows = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureAchievementsPacket>(AdventureAchievementsPacket.ID) { packet, _ ->
            achievements = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureRoguePathPacket>(AdventureRoguePathPacket.ID) { packet, _ ->
            // The receive time is stamped on every packet, active or not.
            roguePath = packet.takeIf { it.active }
            roguePathReceivedAt = System.currentTimeMillis()
        }
        // Difficulty is stored even when inactive, unlike the other state packets here.
        TestMenuNet.receiver<AdventureDifficultyPacket>(AdventureDifficultyPacket.ID) { packet, ctx ->
            difficulty = packet
            // Refresh the open screen without reopening it.
            (ctx.client().field_1755 as? AdventureScreen)?.applyDifficulty()
        }
        TestMenuNet.receiver<AdventureHistoryPacket>(AdventureHistoryPacket.ID) { packet, _ ->
            history = packet.takeIf { it.active }
        }
        TestMenuNet.receiver<AdventureAttemptPacket>(AdventureAttemptPacket.ID) { packet, _ ->
            attempt = packet.takeIf { it.active }
        }
        // Example: two refreshes with summaryId 12 log once; an inactive packet after them logs
        // again because active no longer matches runSummary being non-null.
        TestMenuNet.receiver<AdventureRunSummaryPacket>(AdventureRunSummaryPacket.ID) { packet, _ ->
            // Logged only on change, so repeated refreshes stay quiet.
            if (packet.active != (runSummary != null) ||
                runSummary?.summaryId != packet.summaryId
            ) {
                summaryLog("summary data active=${packet.active} summaryId=${packet.summaryId}")
            }
            runSummary = packet.takeIf { it.active }
        }
        // The receive time and the server flag are set for inactive snapshots as well.
        TestMenuNet.receiver<AdventurePokecardsPacket>(AdventurePokecardsPacket.ID) { packet, _ ->
            pokecards = packet.takeIf { it.active }
            pokecardsReceivedAt = System.currentTimeMillis()
            // Any arriving snapshot comes from the server.
            pokecardsServer = true
        }
        // The pumps run in this order each tick. Most open only while field_1755 is null, so the
        // first held prompt to open makes the later ones wait for a later tick: a held Replace
        // pick goes before an item pick, and the Run Summary reopens last.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            pumpPendingReplacePick(client)
            pumpPendingItemPick(client)
            pumpPendingDuosView(client)
            pumpPendingSoloClaim(client)
            pumpPendingEventChoice(client)
            pumpPendingShop(client)
            pumpPendingMovePick(client)
            pumpPendingOptionPick(client)
            pumpPendingSubjugate(client)
            pumpRunSummaryReopen(client)
        }
    }

    /** Every Run Summary diagnostic shares this prefix. */
    internal fun summaryLog(message: String) {
        // The message is passed as the argument of the {} placeholder, so braces inside it are not
        // read as placeholders.
        DeltaClient.logger.info("[BF Rogue summary] {}", message)
    }

    /**
     * Gives the simple class name, or "none" when there is no screen; used only in the summary log
     * lines.
     */
    private fun screenName(screen: class_437?): String = screen?.javaClass?.simpleName ?: "none"

    /**
     * Holds a Run Summary snapshot until no screen covers it; it is opened by
     * [pumpRunSummaryReopen]. Only the newest snapshot is kept.
     */
    fun onRunSummaryReplaced(state: AdventureMenuStatePacket) {
        // Clearing the flag makes pumpRunSummaryReopen rebuild this state with
        // runSummaryReopenToast, which the menu-state receiver sets right after calling this.
        runSummaryReopen = state
        runSummaryReopenKeepsToast = false
        // A newer snapshot drops the toast stored for an older one.
        runSummaryReopenToast = null
    }

    /**
     * Drops the held summary and its toast without logging anything.
     */
    fun forgetRunSummaryReopen() {
        runSummaryReopen = null
        runSummaryReopenToast = null
    }

    /** A Run Summary held behind another screen until [pumpRunSummaryReopen] can open it. */
    private var runSummaryReopen: AdventureMenuStatePacket? = null

    /** Whether the held summary opens as received (held behind a text input) instead of rebuilt with [runSummaryReopenToast]. */
    private var runSummaryReopenKeepsToast = false

    /** The toast the held summary shows when it reopens. */
    private var runSummaryReopenToast: AdventureMenuStatePacket? = null

    /**
     * Reopens the held run summary on the first tick with a player and no screen
     * up, but only while a summary is stored and the player has not closed that
     * session.
     */
    private fun pumpRunSummaryReopen(client: class_310) {
        // Nothing happens until a summary is held, field_1724 is set and field_1755 is null, so a
        // held summary may wait many ticks.
        val pending = runSummaryReopen ?: return
        if (client.field_1724 == null || client.field_1755 != null) return
        // Taken now, so a dropped reopen is not retried.
        val toast = runSummaryReopenToast
        // Cleared before the checks below, so a dropped reopen is not retried on a later tick.
        runSummaryReopen = null
        runSummaryReopenToast = null
        // Two reasons to drop: no summary data is stored anymore, or the player closed this very
        // session, as recorded on AdventureScreen.
        if (runSummary == null || pending.sessionId == AdventureScreen.lastUserClosedSessionId) {
            summaryLog(
                if (runSummary == null) "reopen dropped: no summary stored"
                else "reopen dropped: session ${pending.sessionId} was closed by the player"
            )
            return
        }
        summaryLog("reopened session ${pending.sessionId}")
        // A replaced summary reopens as a fresh state carrying the held toast.
        val delivered = if (!runSummaryReopenKeepsToast) {
            // Example: a held state for session 9 with a toast notice of kind 2 reopens as an
            // active state with session 9, its page, balance and currency, and the notice's kind
            // and text. Without a notice, the elvis fallbacks are passed.
            AdventureMenuStatePacket(
                true, pending.sessionId, pending.page,
                pending.balance, pending.currencyName,
                toast?.toastKind ?: 0,
                toast?.toast ?: "",
            )
        } else pending
        // A null parent is given because a reopen only happens while field_1755 is null.
        val screen = AdventureScreen(null)
        // applyState runs before method_1507 so the screen has its state when shown;
        // refreshRunSummary runs afterwards, and only for rebuilt states.
        screen.applyState(delivered)
        client.method_1507(screen)
        if (!runSummaryReopenKeepsToast) screen.refreshRunSummary()
    }

    /** Whether [screen] is the chat or has a text field focused. */
    private fun takesTyping(screen: class_437?): Boolean =
        screen is class_408 || screen?.method_25399() is class_342

    /**
     * The pending flag is cleared first; every path that still cannot open sets it again, so it
     * reflects only the latest attempt.
     */
    private fun showDuosView(client: class_310, state: AdventureDuosRunPacket) {
        duosViewPending = false
        val current = client.field_1755
        // Views 1 and 4 are roulette views, view 3 is the claim screen.
        when (state.view) {
            // Views 1 and 4 share the Duos roulette screen, so a switch between them updates in
            // place without the dismissed check.
            1, 4 -> {
                if (current is AdventureRouletteScreen && current.isDuosView()) {
                    current.applyDuosView(state); return
                }
            }

            // The claim view updates an open Duos claim in place; any other non-zero view closes
            // the Duos screens, while duosRun keeps the packet.
            3 -> {
                if (current is AdventureDuosClaimScreen && !current.isSolo) { current.applyState(state); return }
            }

            else -> { closeDuosViews(client); return }
        }
        // A dismissed view stays dismissed; only a claim the player can still
        // act on may reopen.
        if (state.sessionId == dismissedDuosSession && state.view == dismissedDuosView) {
            // Example: the player dismissed view 3 of session 4; a redelivery with canAct true
            // clears the stamp and opens, one with canAct false is dropped. A dismissed roulette
            // view of that session is always dropped.
            if (state.view != 3 || !state.canAct) return
            dismissedDuosSession = 0
            dismissedDuosView = 0
        }
        // A view change replaces the open Duos screen.
        if (isDuosViewScreen(client.field_1755)) closeDuosViews(client)
        val current2 = client.field_1755
        // Over any other screen the view is held; pumpPendingDuosView opens it later from the
        // stored duosRun, so only the newest view opens.
        if (!canOpenDuosViewOver(current2)) { duosViewPending = true; return }
        val screen: class_437 = if (state.view == 3)
            AdventureDuosClaimScreen(parentFor(current2)).also { it.applyState(state) }
        else
            AdventureRouletteScreen(parentFor(current2)).also { it.applyDuosView(state) }
        client.method_1507(screen)
    }

    /**
     * Resets both flags and closes only a Duos-side screen; an open solo claim or non-Duos
     * roulette is left alone.
     */
    private fun closeDuosViews(client: class_310) {
        duosViewPending = false
        duosViewReplaced = false
        when (val screen = client.field_1755) {
            is AdventureDuosClaimScreen -> if (!screen.isSolo) screen.serverClosed()
            is AdventureRouletteScreen ->
                if (screen.isDuosView()) screen.serverClosed()
        }
    }

    /** The Duos view screens (the solo claim is handled separately). */
    private fun isDuosViewScreen(screen: class_437?): Boolean =
        screen is AdventureDuosClaimScreen && !screen.isSolo || screen is AdventureRouletteScreen && screen.isDuosView()

    /** Whether a Duos view screen may open over [screen] now. */
    private fun canOpenDuosViewOver(screen: class_437?): Boolean =
        screen == null || screen is BattleGUI || screen is AdventureScreen || isDuosViewScreen(screen)

    /** Pumped each tick: a held Duos view opens once no screen covers the game. */
    private fun pumpPendingDuosView(client: class_310) {
        // A replaced view becomes pending only outside a party select and while no Replace pick is
        // open or stored; otherwise the requeue is dropped, not delayed.
        if (duosViewReplaced) {
            duosViewReplaced = false
            // Not while a party select is up or a Replace pick holds the claim.
            if (client.field_1755 !is PartySelectGUI && !replacePickHoldsClaim(client)) duosViewPending = true
        }
        // A held view waits for field_1724 and for no screen; with duosRun gone the pending flag
        // is dropped instead of opening stale state.
        if (!duosViewPending || client.field_1724 == null || client.field_1755 != null) return
        val latest = duosRun ?: run { duosViewPending = false; return }
        showDuosView(client, latest)
    }

    /** The session and view the player dismissed. */
    private var dismissedDuosSession = 0
    /**
     * Paired with dismissedDuosSession: a dismissal matches only the same session and the same
     * view number.
     */
    private var dismissedDuosView = 0
    /**
     * Set when a view could not open over the current screen; cleared at the start of every
     * showDuosView.
     */
    private var duosViewPending = false
    /** The open Duos view was replaced: requeue it on the next tick. */
    private var duosViewReplaced = false

    /** Stamps a dismissal so a redelivery of that view does not reopen it. */
    fun onDuosViewDismissed(sessionId: Int, view: Int) {
        // Clearing both flags with the stamp stops a pending or replaced requeue of this view from
        // reopening it on the next tick.
        dismissedDuosSession = sessionId
        dismissedDuosView = view
        duosViewPending = false
        duosViewReplaced = false
    }

    /**
     * Turned into a pending open by pumpPendingDuosView on the next tick.
     */
    fun onDuosViewReplaced() {
        duosViewReplaced = true
    }

    /**
     * An open solo claim takes every update, even one for a dismissed session or one that cannot
     * be acted on.
     */
    private fun showSoloClaim(client: class_310, state: AdventureSoloClaimPacket) {
        soloClaimPending = false
        val current = client.field_1755
        // An open solo claim is updated in place.
        if (current is AdventureDuosClaimScreen && current.isSolo) {
            current.applySoloState(state)
            return
        }
        // Nothing to act on, or dismissed in this session: do not open.
        if (!state.canAct || state.sessionId == dismissedSoloClaimSession) return
        // Only claims the player can act on are held; pumpPendingSoloClaim opens them later from
        // the newest stored soloClaim.
        if (!canOpenSoloClaimOver(current)) { soloClaimPending = true; return }
        client.method_1507(AdventureDuosClaimScreen.solo(parentFor(current)).also { it.applySoloState(state) })
    }

    /**
     * Resetting the dismissed session lets a later claim with the same id open again.
     */
    private fun closeSoloClaim(client: class_310) {
        soloClaimPending = false
        soloClaimReplaced = false
        dismissedSoloClaimSession = 0
        (client.field_1755 as? AdventureDuosClaimScreen)?.let { if (it.isSolo) it.serverClosed() }
    }

    /** Server screens open only over no screen, the battle screen or the Adventure screen. */
    private fun canOpenSoloClaimOver(s: class_437?): Boolean =
        s == null || s is BattleGUI || s is AdventureScreen

    private fun pumpPendingSoloClaim(client: class_310) {
        // A replaced claim requeues, unless a party select is up or a Replace
        // pick holds the claim.
        if (soloClaimReplaced) {
            soloClaimReplaced = false
            if (client.field_1755 !is PartySelectGUI && !replacePickHoldsClaim(client)) {
                soloClaimPending = true
            }
        }
        // Same gate as pumpPendingDuosView, reading soloClaim instead of duosRun.
        if (!soloClaimPending || client.field_1724 == null || client.field_1755 != null) return
        val latest = soloClaim ?: run { soloClaimPending = false; return }
        showSoloClaim(client, latest)
    }

    /** The solo claim session the player answered. */
    private var dismissedSoloClaimSession = 0
    /**
     * Set when an actionable claim could not open over the current screen.
     */
    private var soloClaimPending = false
    /** The open solo claim was replaced: requeue it on the next tick. */
    private var soloClaimReplaced = false

    /**
     * A zero session keeps the previous stamp; any other value replaces it, so only that session
     * is refused.
     */
    fun onSoloClaimDismissed(answeredSession: Int) {
        if (answeredSession != 0) dismissedSoloClaimSession = answeredSession
        soloClaimPending = false
        soloClaimReplaced = false
    }

    fun onSoloClaimReplaced() {
        soloClaimReplaced = true
    }

    /**
     * The pending flag is cleared first; openReplacePick sets it again if the pick still cannot
     * open.
     */
    private fun showReplacePick(client: class_310, state: AdventureReplacePickPacket) {
        replacePickPending = false
        // Example: session 6 was closed without answering; a redelivery that can be acted on
        // clears the stamp and reopens, while an answered session 6 stays closed.
        if (state.sessionId == dismissedReplacePickSession) {
            // An answered session, or one the player cannot act on, stays closed.
            if (dismissedReplacePickAnswered || !state.canAct) return
            dismissedReplacePickSession = 0
        }
        replacePick = state
        // The receive time restarts with every accepted packet and goes to the screen along with
        // the state.
        replacePickReceivedAt = System.currentTimeMillis()
        openReplacePick(client, state)
    }

    private fun openReplacePick(client: class_310, state: AdventureReplacePickPacket) {
        val current = client.field_1755
        // An open pick is updated in place.
        if (current is AdventureReplacePickScreen) { current.applyState(state, replacePickReceivedAt); return }
        // A Replace pick may open over a claim screen as well as over the screens a solo claim
        // allows.
        if (!canOpenReplacePickOver(current)) { replacePickPending = true; return }
        // A claim screen is never the parent.
        val parent = if (current is AdventureDuosClaimScreen) null else parentFor(current)
        client.method_1507(AdventureReplacePickScreen(parent).also {
            it.applyState(state, replacePickReceivedAt)
        })
    }

    /** The server cancelled the pick. */
    private fun closeReplacePick(client: class_310) {
        // Clearing the dismissed stamp lets a new pick reusing this session id open again.
        replacePick = null
        replacePickPending = false
        replacePickReplaced = false
        dismissedReplacePickSession = 0
        dismissedReplacePickAnswered = false
        (client.field_1755 as? AdventureReplacePickScreen)?.serverClosed()
    }

    private fun canOpenReplacePickOver(s: class_437?): Boolean =
        canOpenSoloClaimOver(s) || s is AdventureDuosClaimScreen

    /**
     * A replaced pick requeues unconditionally, unlike claims, which first check for a party
     * select.
     */
    private fun pumpPendingReplacePick(client: class_310) {
        if (replacePickReplaced) {
            replacePickReplaced = false
            replacePickPending = true
        }
        if (!replacePickPending || client.field_1724 == null) return
        // The pick may also open over a claim screen.
        if (client.field_1755 != null && client.field_1755 !is AdventureDuosClaimScreen) return
        val latest = replacePick ?: run { replacePickPending = false; return }
        // Cleared before opening, so openReplacePick alone decides whether the pick stays pending.
        replacePickPending = false
        openReplacePick(client, latest)
    }

    /** Whether the Replace pick is open or held; claims wait behind it. */
    private fun replacePickHoldsClaim(client: class_310): Boolean =
        client.field_1755 is AdventureReplacePickScreen || replacePick != null

    /**
     * replacePick is dropped only when it belongs to the dismissed session, so a newer stored pick
     * survives a late dismissal of an older one.
     */
    fun onReplacePickDismissed(sessionId: Int, answered: Boolean) {
        dismissedReplacePickSession = sessionId
        dismissedReplacePickAnswered = answered
        replacePickPending = false
        replacePickReplaced = false
        if (replacePick?.sessionId == sessionId) replacePick = null
    }

    /**
     * Turned into a pending reopen by pumpPendingReplacePick on the next tick.
     */
    fun onReplacePickReplaced() {
        replacePickReplaced = true
    }

    /**
     * Unlike the Replace pick there is no answered flag: a closed session reopens whenever a
     * redelivery can still be acted on.
     */
    private fun showEventChoice(client: class_310, state: AdventureEventChoicePacket) {
        eventChoicePending = false
        val current = client.field_1755
        if (current is AdventureEventChoiceScreen) {
            current.applyState(state)
            return
        }
        // A session the player closed reopens only while it can still be acted on.
        if (state.sessionId == dismissedEventSession) {
            if (!state.canAct) return
            dismissedEventSession = 0
        }
        // A held choice opens through pumpPendingEventChoice only once no screen is up, though a
        // direct open may go over the subjugate screen.
        if (!canOpenEventChoiceOver(current)) { eventChoicePending = true; return }
        client.method_1507(AdventureEventChoiceScreen(parentFor(current)).also { it.applyState(state) })
    }

    /**
     * eventChoice itself is cleared by the receiver before this runs.
     */
    private fun closeEventChoice(client: class_310) {
        eventChoicePending = false
        eventChoiceReplaced = false
        dismissedEventSession = 0
        (client.field_1755 as? AdventureEventChoiceScreen)?.serverClosed()
    }

    /** An event choice may also open over the subjugate screen. */
    private fun canOpenEventChoiceOver(s: class_437?): Boolean =
        canOpenSoloClaimOver(s) || s is AdventureSubjugateScreen

    /**
     * A replaced choice becomes pending without the party-select check that the claims use.
     */
    private fun pumpPendingEventChoice(client: class_310) {
        if (eventChoiceReplaced) {
            eventChoiceReplaced = false
            eventChoicePending = true
        }
        if (!eventChoicePending || client.field_1724 == null || client.field_1755 != null) return
        val latest = eventChoice ?: run { eventChoicePending = false; return }
        showEventChoice(client, latest)
    }

    fun onEventChoiceReplaced() {
        eventChoiceReplaced = true
    }

    /**
     * eventChoice is kept; a later redelivery is compared with this stamp in showEventChoice.
     */
    fun onEventChoiceDismissed(sessionId: Int) {
        dismissedEventSession = sessionId
        eventChoicePending = false
        eventChoiceReplaced = false
    }

    /** The last event-choice session the player closed. */
    private var dismissedEventSession = 0

    /**
     * Shops have no replaced flag; a held shop opens only with field_1724 set and no screen up.
     */
    private fun pumpPendingShop(client: class_310) {
        if (!shopPending || client.field_1724 == null || client.field_1755 != null) return
        val latest = shop ?: run { shopPending = false; return }
        showShop(client, latest)
    }

    /**
     * The dismissed check comes before storing, so a redelivered dismissed session leaves movePick
     * as it was.
     */
    private fun showMovePick(client: class_310, state: AdventureMovePickPacket) {
        movePickPending = false
        // A session the player dismissed is never reopened.
        if (state.sessionId == dismissedMovePickSession) return
        movePick = state
        val current = client.field_1755
        if (current is AdventureMovePickScreen) { current.applyState(state); return }
        if (!canOpenSoloClaimOver(current)) { movePickPending = true; return }
        client.method_1507(AdventureMovePickScreen(parentFor(current)).also { it.applyState(state) })
    }

    /**
     * A close for another session is ignored both for the stored pick and for the open screen;
     * dismissedMovePickSession is left untouched.
     */
    private fun closeMovePick(client: class_310, sessionId: Int) {
        if (movePick?.sessionId == sessionId) { movePick = null; movePickPending = false }
        (client.field_1755 as? AdventureMovePickScreen)?.takeIf { it.sessionId == sessionId }?.serverClosed()
    }

    private fun pumpPendingMovePick(client: class_310) {
        if (!movePickPending || client.field_1724 == null || client.field_1755 != null) return
        val latest = movePick ?: run { movePickPending = false; return }
        showMovePick(client, latest)
    }

    /**
     * The stamp stays until another dismissal or clear; closeMovePick does not reset it.
     */
    fun onMovePickDismissed(sessionId: Int) {
        dismissedMovePickSession = sessionId
        movePickPending = false
        if (movePick?.sessionId == sessionId) movePick = null
    }

    /**
     * Mirrors [showReplacePick]: a redelivered packet of an answered or
     * dismissed prompt must not reopen it.
     */
    private fun showOptionPick(client: class_310, state: AdventureOptionPickPacket) {
        optionPickPending = false
        if (state.sessionId == dismissedOptionPickSession) {
            if (dismissedOptionPickAnswered || !state.canAct) return
            dismissedOptionPickSession = 0
        }
        optionPick = state
        openOptionPick(client, state)
    }

    private fun openOptionPick(client: class_310, state: AdventureOptionPickPacket) {
        val current = client.field_1755
        if (current is AdventureOptionPickScreen) { current.applyState(state); return }
        if (!canOpenSoloClaimOver(current)) { optionPickPending = true; return }
        client.method_1507(AdventureOptionPickScreen(parentFor(current)).also { it.applyState(state) })
    }

    /**
     * `sessionId == 0` closes whatever is held; a named close must match the
     * held session (or the open screen's) and is ignored otherwise.
     */
    private fun closeOptionPick(client: class_310, sessionId: Int) {
        // Example: with option session 7 stored, a close for 5 is ignored and a close for 7 or for
        // 0 clears everything; with nothing stored and no option screen open, any close resets the
        // state.
        val active = optionPick?.sessionId ?: (client.field_1755 as? AdventureOptionPickScreen)?.sessionId
        if (sessionId != 0 && active != null && active != sessionId) return
        optionPick = null
        optionPickPending = false
        optionPickReplaced = false
        dismissedOptionPickSession = 0
        dismissedOptionPickAnswered = false
        (client.field_1755 as? AdventureOptionPickScreen)?.serverClosed()
    }

    /**
     * As in pumpPendingReplacePick the flag is cleared before opening, but the option pick waits
     * until no screen at all is up.
     */
    private fun pumpPendingOptionPick(client: class_310) {
        if (optionPickReplaced) {
            optionPickReplaced = false
            optionPickPending = true
        }
        if (!optionPickPending || client.field_1724 == null) return
        if (client.field_1755 != null) return
        val latest = optionPick ?: run { optionPickPending = false; return }
        optionPickPending = false
        openOptionPick(client, latest)
    }

    /**
     * Same stamping as onReplacePickDismissed: an answered session stays closed even if a
     * redelivery can be acted on.
     */
    fun onOptionPickDismissed(sessionId: Int, answered: Boolean) {
        dismissedOptionPickSession = sessionId
        dismissedOptionPickAnswered = answered
        optionPickPending = false
        optionPickReplaced = false
        if (optionPick?.sessionId == sessionId) optionPick = null
    }

    fun onOptionPickReplaced() {
        optionPickReplaced = true
    }

    /**
     * Mirrors [showReplacePick]: a redelivered packet of an answered or
     * dismissed prompt must not reopen it.
     */
    private fun showItemPick(client: class_310, state: AdventureItemPickPacket) {
        itemPickPending = false
        if (state.sessionId == dismissedItemPickSession) {
            if (dismissedItemPickAnswered || !state.canAct) return
            dismissedItemPickSession = 0
        }
        itemPick = state
        // The receive time is handed to the screen with the state on every open or in-place
        // update.
        itemPickReceivedAt = System.currentTimeMillis()
        openItemPick(client, state)
    }

    private fun openItemPick(client: class_310, state: AdventureItemPickPacket) {
        val current = client.field_1755
        // An open prompt is updated in place.
        if (current is AdventureItemPickScreen) { current.applyState(state, itemPickReceivedAt); return }
        // A held item pick opens through pumpPendingItemPick, which needs no screen up, though a
        // direct open may go over the shop or a Duos view.
        if (!canOpenItemPickOver(current)) { itemPickPending = true; return }
        // A Duos view screen is never the parent.
        val parent = if (isDuosViewScreen(current)) null else parentFor(current)
        client.method_1507(AdventureItemPickScreen(parent).also {
            it.applyState(state, itemPickReceivedAt)
        })
    }

    /**
     * `sessionId == 0` closes whatever is held; a named close must match the
     * held session (or the open screen's) and is ignored otherwise.
     */
    private fun closeItemPick(client: class_310, sessionId: Int) {
        // The stored pick's session is preferred over the open screen's when both exist.
        val active = itemPick?.sessionId ?: (client.field_1755 as? AdventureItemPickScreen)?.sessionId
        if (sessionId != 0 && active != null && active != sessionId) return
        itemPick = null
        itemPickPending = false
        itemPickReplaced = false
        dismissedItemPickSession = 0
        dismissedItemPickAnswered = false
        (client.field_1755 as? AdventureItemPickScreen)?.serverClosed()
    }

    /** An item pick may also open over the shop or a Duos view screen. */
    private fun canOpenItemPickOver(s: class_437?): Boolean =
        canOpenSoloClaimOver(s) || s is AdventureShopScreen || isDuosViewScreen(s)

    /**
     * Second in the tick order after the Replace pick, so an item pick opened here makes the later
     * pumps wait a tick.
     */
    private fun pumpPendingItemPick(client: class_310) {
        if (itemPickReplaced) {
            itemPickReplaced = false
            itemPickPending = true
        }
        if (!itemPickPending || client.field_1724 == null || client.field_1755 != null) return
        val latest = itemPick ?: run { itemPickPending = false; return }
        itemPickPending = false
        openItemPick(client, latest)
    }

    fun onItemPickReplaced() {
        itemPickReplaced = true
    }

    /** Stamps a dismissal so a redelivery of that session cannot reopen it. */
    fun onItemPickDismissed(sessionId: Int, answered: Boolean) {
        dismissedItemPickSession = sessionId
        dismissedItemPickAnswered = answered
        itemPickPending = false
        itemPickReplaced = false
        if (itemPick?.sessionId == sessionId) itemPick = null
    }

    /**
     * shop is cleared only when it belongs to the dismissed session; the stamp is reset only by
     * clear, since closeShop leaves it.
     */
    fun onShopDismissed(sessionId: Int) {
        dismissedShopSession = sessionId
        shopPending = false
        if (shop?.sessionId == sessionId) shop = null
    }

    /**
     * This order lets an open shop of the same session update even after a dismissal, while a
     * dismissed session never opens a new shop screen.
     */
    private fun showShop(client: class_310, state: AdventureShopPacket) {
        shopPending = false
        val current = client.field_1755
        // The open shop of the same session is updated in place.
        if (current is AdventureShopScreen && current.sessionId == state.sessionId) {
            current.applyState(state)
            return
        }
        // A dismissed session is not reopened.
        if (state.sessionId == dismissedShopSession) return
        // Any other open shop takes the new state too.
        if (current is AdventureShopScreen) { current.applyState(state); return }
        if (!canOpenSoloClaimOver(current)) { shopPending = true; return }
        client.method_1507(AdventureShopScreen(parentFor(current)).also { it.applyState(state) })
    }

    /**
     * shop itself is cleared by the receiver; the dismissed stamp is kept.
     */
    private fun closeShop(client: class_310) {
        shopPending = false
        (client.field_1755 as? AdventureShopScreen)?.serverClosed()
    }

    /** Opens the subjugate timing mini-game, or restarts the open one. */
    private fun showSubjugate(client: class_310, state: AdventureSubjugatePacket) {
        // An open subjugate screen restarts with the new state instead of a second screen opening.
        subjugatePending = false
        val current = client.field_1755
        if (current is AdventureSubjugateScreen) {
            current.start(state)
            return
        }
        if (!canOpenSoloClaimOver(current)) { subjugatePending = true; return }
        client.method_1507(AdventureSubjugateScreen(parentFor(current)).also { it.start(state) })
    }

    /**
     * finishedSubjugateSession is left as it is, so a finished session stays refused after the
     * close.
     */
    private fun closeSubjugate(client: class_310) {
        subjugatePending = false
        subjugate = null
        (client.field_1755 as? AdventureSubjugateScreen)?.serverClosed()
    }

    /**
     * Example: a subjugate with durationMs 3000 received at time T and still held at T + 3000 is
     * dropped instead of opened; at T + 2999 it still opens.
     */
    private fun pumpPendingSubjugate(client: class_310) {
        if (!subjugatePending || client.field_1724 == null || client.field_1755 != null) return
        val latest = subjugate
        // The encounter's time ran out while it was held: drop it. A duration of zero or below
        // counts as the screen's default length, as the screen plays it.
        val duration = latest?.durationMs?.takeIf { it > 0 } ?: AdventureSubjugateScreen.DEFAULT_DURATION_MS
        if (latest == null || System.currentTimeMillis() - subjugateReceivedAt >= duration) {
            subjugatePending = false; subjugate = null; return
        }
        showSubjugate(client, latest)
    }

    /** A finished encounter names its session; a late active=true for it must not reopen. */
    fun onSubjugateGone(sessionId: Int) {
        // A zero session is ignored and never becomes the finished stamp.
        if (sessionId == 0) return
        finishedSubjugateSession = sessionId
        // The stored encounter is dropped only when it is the finished one; a newer held encounter
        // stays.
        if (subjugate?.sessionId == sessionId) {
            subjugate = null
            subjugatePending = false
        }
    }

    /**
     * Returns null when the packet has no deadline; otherwise the remaining whole seconds rounded
     * up, counted from duosRunReceivedAt.
     */
    fun duosSecondsLeft(state: AdventureDuosRunPacket): Int? {
        if (state.deadlineInMs <= 0L) return null
        val elapsed = System.currentTimeMillis() - duosRunReceivedAt
        // Example: a deadline of 5000 ms with 1200 ms since receipt leaves 3800 ms, shown as 4;
        // once past the deadline the value stays at 0.
        val leftMs = (state.deadlineInMs - elapsed).coerceAtLeast(0L)
        return ((leftMs + 999L) / 1000L).toInt()
    }

    /** True while any Adventure screen is open. */
    fun isModalActive(client: class_310): Boolean = client.field_1755 is AdventureScreen ||
        client.field_1755 is AdventureRouletteScreen || client.field_1755 is AdventureDuosClaimScreen ||
        client.field_1755 is AdventureEventChoiceScreen || client.field_1755 is AdventureSubjugateScreen ||
        client.field_1755 is AdventureShopScreen || client.field_1755 is AdventureMovePickScreen ||
        client.field_1755 is AdventureReplacePickScreen || client.field_1755 is AdventureOptionPickScreen ||
        client.field_1755 is AdventureItemPickScreen

    /**
     * Opens screen only when isModalActive is false and reports whether it did, so callers can
     * tell when an open was refused.
     */
    fun openUnlessModalActive(client: class_310, screen: class_437): Boolean {
        if (isModalActive(client)) return false
        client.method_1507(screen)
        return true
    }

    /**
     * Used by every open path here: a battle or prompt screen is dropped as parent, while
     * AdventureScreen, a roulette, a claim, an event choice or any other screen is kept.
     */
    private fun parentFor(current: class_437?): class_437? {
        // The battle screen and the Adventure prompt screens are never kept as a parent.
        val detached = current is BattleGUI || current is AdventureSubjugateScreen ||
            current is AdventureShopScreen || current is AdventureMovePickScreen || current is AdventureReplacePickScreen || current is AdventureOptionPickScreen || current is AdventureItemPickScreen
        return if (detached) null else current
    }

    /** HUD panel dragging, the collapse toggle and scrolling on the chat and battle screens. */
    fun registerScreenEvents() {
        // Listeners are attached to each class_408 or BattleGUI instance after its init; other
        // screens get none.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen !is class_408 && screen !is BattleGUI) return@register
            // Returning false cancels the press for the screen; only button 0 is examined, any
            // other button passes through.
            ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
                if (button != 0) return@register true
                // Coordinates are truncated to ints for the panel hit tests.
                val ix = mx.toInt(); val iy = my.toInt()
                // The toggle and the left panel's header ignore clicks while a
                // battle switch/target menu is up.
                val battleMenuUp = screen is BattleGUI &&
                    screen.currentActionSelection.let { it is BattleSwitchPokemonSelection || it is BattleTargetSelection }
                // The toggle is checked before the drag strip, so a click on it collapses or
                // expands and does not start a drag.
                if (!battleMenuUp && AdventureHudState.isInLeftToggle(ix, iy)) {
                    AdventureHudState.toggleCollapsed(); return@register false
                }
                // Example: with the left rect at y 40, presses at y 40 to 55 start a drag; a press
                // at (130, 45) on a rect at (100, 40) stores the offset (30, 5), which keeps the
                // grab point under the cursor.
                if (!battleMenuUp && AdventureHudState.isInLeftPanel(ix, iy) &&
                    iy < AdventureHudState.leftPanelRectY + PANEL_HEADER_GRAB_H) {
                    leftPanelDragging = true
                    leftPanelDragOffX = ix - AdventureHudState.leftPanelRectX
                    leftPanelDragOffY = iy - AdventureHudState.leftPanelRectY
                    return@register false
                }
                // A press inside the left panel never reaches this check, so the left panel wins
                // where both overlap; right-panel drags are not blocked by a battle menu.
                if (!AdventureHudState.isInLeftPanel(ix, iy) &&
                    AdventureHudState.isInRightPanel(ix, iy) &&
                    iy < AdventureHudState.rightPanelRectY + PANEL_HEADER_GRAB_H) {
                    rightPanelDragging = true
                    rightPanelDragOffX = ix - AdventureHudState.rightPanelRectX
                    rightPanelDragOffY = iy - AdventureHudState.rightPanelRectY
                    return@register false   // the screen never sees the press
                }
                true
            }
            // The wheel scrolls the expanded left panel under the cursor.
            ScreenMouseEvents.allowMouseScroll(screen).register { _, mx, my, _, vertical ->
                if (vertical != 0.0 && !AdventureHudState.collapsed &&
                    AdventureHudState.isInLeftPanel(mx.toInt(), my.toInt())) {
                    // A positive vertical delta passes -1 and a negative one passes 1; the event
                    // is consumed so the screen does not scroll as well.
                    AdventureHudState.scrollLeftPanel(if (vertical > 0.0) -1 else 1)
                    return@register false
                }
                true
            }
            // The dragged panel follows the cursor, kept on screen.
            ScreenEvents.afterRender(screen).register { _, _, mouseX, mouseY, _ ->
                if (!rightPanelDragging && !leftPanelDragging) return@register
                // Positions update during rendering from the render mouse coordinates, not from
                // drag events.
                val mc = class_310.method_1551()
                if (mc.field_1724 == null) return@register
                // The left drag takes precedence if both flags are set.
                if (leftPanelDragging) {
                    val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                    // Clamped to 0 up to w minus the panel width; coerceAtLeast(0) keeps that
                    // bound valid for coerceIn when the panel is wider than w. Example: w 480 and
                    // width 120 give x in 0..360.
                    AdventureHudState.leftPanelX = (mouseX - leftPanelDragOffX)
                        .coerceIn(0, (w - AdventureHudState.leftPanelRectW).coerceAtLeast(0))
                    AdventureHudState.leftPanelY = (mouseY - leftPanelDragOffY)
                        .coerceIn(0, (h - AdventureHudState.leftPanelRectH).coerceAtLeast(0))
                    return@register
                }
                val w = mc.method_22683().method_4486(); val h = mc.method_22683().method_4502()
                // The right panel writes panelX and panelY, clamped the same way with its own rect
                // size.
                AdventureHudState.panelX = (mouseX - rightPanelDragOffX).coerceIn(0, (w - AdventureHudState.rightPanelRectW).coerceAtLeast(0))
                AdventureHudState.panelY = (mouseY - rightPanelDragOffY).coerceIn(0, (h - AdventureHudState.rightPanelRectH).coerceAtLeast(0))
            }
            // Release either panel; the release is swallowed when a drag ends.
            ScreenMouseEvents.allowMouseRelease(screen).register { _, _, _, button ->
                if (button != 0) return@register true
                // Returning the negation swallows exactly the release that ends a drag; other left
                // releases reach the screen.
                val wasDragging = rightPanelDragging || leftPanelDragging
                rightPanelDragging = false
                leftPanelDragging = false
                !wasDragging
            }
            // Resetting on removal keeps a drag from carrying over to the next hooked screen.
            ScreenEvents.remove(screen).register {
                rightPanelDragging = false
                leftPanelDragging = false
            }
        }
    }

    /** Pixel height of the drag-handle strip at the top of a panel. */
    private const val PANEL_HEADER_GRAB_H = 16
    /**
     * Drag state is shared by every hooked screen; the offsets are read only while the matching
     * flag is set.
     */
    private var rightPanelDragging = false
    private var rightPanelDragOffX = 0
    private var rightPanelDragOffY = 0
    private var leftPanelDragging = false
    private var leftPanelDragOffX = 0
    private var leftPanelDragOffY = 0

    /**
     * Advances AdventureHudState only; the pumps run from the tick handler registered in
     * registerReceivers.
     */
    fun tick() {
        AdventureHudState.tick()
    }

    /**
     * Resets every stored packet, flag, receive time and dismissed stamp kept here, plus
     * AdventureHudState and the user-close record on AdventureScreen; open screens are not closed.
     */
    fun clear() {
        // A held summary reopen is dropped with the rest of the client state.
        runSummaryReopen?.let { summaryLog("pending reopen of session ${it.sessionId} dropped: client state cleared") }
        AdventureHudState.clear()
        com.dorsalio.deltaclient.gui.adventure.AdventureScreen.forgetUserClose()
        duosState = null
        duosRun = null
        partnerHud = null
        luckHud = null
        coinsHud = null
        hudRows = null
        achievements = null
        roguePath = null
        roguePathReceivedAt = 0L
        difficulty = null
        history = null
        attempt = null
        runSummary = null
        pokecards = null
        pokecardsReceivedAt = 0L
        pokecardsServer = false
        // Reset together with the rest, so the next summary is counted again.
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
        replacePick = null; replacePickReceivedAt = 0L
        replacePickPending = false; replacePickReplaced = false
        dismissedReplacePickSession = 0; dismissedReplacePickAnswered = false
        eventChoice = null
        eventChoicePending = false
        eventChoiceReplaced = false
        dismissedEventSession = 0
        subjugate = null
        subjugateReceivedAt = 0L
        subjugatePending = false
        finishedSubjugateSession = 0
        shop = null
        shopPending = false
        dismissedShopSession = 0
        movePick = null
        movePickPending = false
        dismissedMovePickSession = 0
        optionPick = null
        optionPickPending = false
        optionPickReplaced = false
        dismissedOptionPickSession = 0
        dismissedOptionPickAnswered = false
        itemPick = null; itemPickReceivedAt = 0L
        itemPickPending = false; itemPickReplaced = false
        dismissedItemPickSession = 0; dismissedItemPickAnswered = false
    }

    /** The shop session the player dismissed. */
    private var dismissedShopSession = 0

    /**
     * Drawing is delegated to AdventureHudRenderer, with the partial tick passed through.
     */
    fun renderHud(guiGraphics: class_332, partialTick: Float) {
        AdventureHudRenderer.render(guiGraphics, partialTick)
    }
}
