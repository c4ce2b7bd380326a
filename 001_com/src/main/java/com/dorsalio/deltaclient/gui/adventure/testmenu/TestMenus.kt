/*
 * Runs offline test sessions on the client: a chat command picks a registered mock pane, which is
 * scheduled and opened a few ticks later, and every packet the pane would send is caught,
 * described in chat and turned into a follow-up: show another pane, reopen the same one, close it,
 * or do nothing. The pending, opened, persistentShowing, catching and savedPokecards fields are
 * shared by the command handlers, the tick loop and the packet hooks. The tick loop drives delayed
 * opens and deferred closes, and it ends the session once nothing has been showing for a few
 * ticks. A withdrawn grant, an incoming server payload and Shift+Esc all go through closeAll,
 * while disconnect and join go through reset.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.mojang.brigadier.arguments.StringArgumentType
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.adventure.AdventureScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudRowsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureLuckPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRogueCoinsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureTestMenuAccessPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoosePacket
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents
import net.minecraft.class_124
import net.minecraft.class_2172
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_8710
import org.lwjgl.glfw.GLFW

/**
 * The `/bftestmenu` offline test-menu system: every BF Rogue menu opens locally, with
 * mock data, so it can be clicked through without a server.
 *
 * The command is only usable while the server granted access through
 * [AdventureTestMenuAccessPacket]; if access is withdrawn while a test session is live,
 * every test screen is closed.
 *
 * Packets a test menu would send are reported and answered locally: the menu's
 * [TestMenu.reply] callback (or a default rule) decides what to show next. Any server
 * packet that reaches the client while a session is active closes the test menus.
 *
 * The player's Pokecards state is saved when a test menu opens and restored when the
 * session ends.
 */
object TestMenus {

    /** The client command that opens test menus. Usable only while [serverAllowed]. */
    const val COMMAND = "bftestmenu"

    /** First session id of the range reserved for test menus. */
    const val SESSION = 1_999_999_001

    /** Size of the session-id range reserved after [SESSION]. */
    private const val SESSION_IDS = 100_000_000

    /**
     * Class-name prefix matched against client.field_1755 in openNow; a fresh open is refused
     * while that object's class name starts with it.
     */
    private const val ADVENTURE_SCREENS = "com.dorsalio.deltaclient.gui.adventure."
    /**
     * tick decrements before it tests the count, so a delay of 2 opens on the second tick after
     * scheduling, and a delay of 1 opens on the next tick.
     */
    private const val OPEN_DELAY_TICKS = 2

    /**
     * Ticks after an open during which "no test screen is up" is ignored, so a freshly
     * opened screen that is briefly absent does not end the session early.
     */
    private const val GRACE_TICKS = 20
    /**
     * Counted only after graceTicks has run out, so a session ends no sooner than GRACE_TICKS +
     * IDLE_TICKS_TO_END ticks after its last open.
     */
    private const val IDLE_TICKS_TO_END = 3

    /**
     * Fixed order across the menu files; navigationTarget takes the first match in this order, and
     * list groups areas in first-seen order. Built on first use.
     */
    val all: List<TestMenu> by lazy {
        TestMenusMain.entries + TestMenusUpgrades.entries + TestMenusStats.entries +
            TestMenusLab.entries + TestMenusRoguePath.entries + TestMenusRunPicks.entries +
            TestMenusRunEvents.entries + TestMenusRunHud.entries
    }

    /**
     * associateBy keeps the last pane when two share a key. request lowercases the typed key
     * before this lookup, while Show replies look up reply.key exactly as given.
     */
    private val byKey: Map<String, TestMenu> by lazy { all.associateBy { it.key } }

    /** True while a test session is running. */
    @Volatile
    var catching: Boolean = false
        /**
         * Only this object flips the flag; closeQuietly and closeAll set it to true for the length
         * of a close() call and then put back the previous value.
         */
        private set

    /** The test pane most recently opened. */
    private var current: TestMenu? = null

    /** Test panes opened this session, in open order. [closeAll] closes these. */
    private val opened: LinkedHashSet<TestMenu> = LinkedHashSet()

    /**
     * Persistent test HUDs ([TestMenu.persistent]) currently up: they survive
     * [catching] ending, so force-close paths must clear them too.
     */
    private val persistentShowing: LinkedHashSet<TestMenu> = LinkedHashSet()

    /**
     * At most one delayed open at a time: schedule overwrites both fields, so the latest request
     * wins.
     */
    private var pending: TestMenu? = null
    private var pendingTicks = 0

    /** True for pending menus that must start a session if none is active. */
    private var pendingFresh = false

    /** A close requested by the reply callback, applied on the next client tick. */
    private var pendingClose: TestMenu? = null
    /**
     * graceTicks is reset to GRACE_TICKS on every non-persistent open, and idleTicks counts
     * consecutive ticks with nothing showing; both matter only while catching.
     */
    private var graceTicks = 0
    private var idleTicks = 0
    /**
     * Captured by the first open of a session and never overwritten by later opens. finish
     * restores and clears it, while reset drops it without restoring.
     */
    private var savedPokecards: AdventureClientHooks.PokecardsState? = null

    /** Whether the server has an active run HUD - test menus never open mid-run. */
    private var serverHud = false

    /** The server's grant for [COMMAND]. Reset on disconnect and join. */
    private var serverAllowed = false

    /**
     * Reflects over the public static int fields of AdventureActionPacket whose names start with
     * ACTION_, mapping each value to its name for describe. If two constants share a value, the
     * later one wins.
     */
    private val actionNames: Map<Int, String> by lazy {
        AdventureActionPacket::class.java.fields
            .filter { it.name.startsWith("ACTION_") && it.type == Int::class.javaPrimitiveType }
            .associate { (it.get(null) as Int) to it.name }
    }

    /**
     * Accepts ids from SESSION through SESSION + SESSION_IDS - 1. For example, 2_000_000_000 gives
     * true and 2_099_999_001 gives false, and any id below SESSION fails the first test.
     */
    fun isTestSession(id: Int): Boolean =
        id >= SESSION && id - SESSION < SESSION_IDS

    /** True while a persistent test HUD is up. */
    internal val mockHudShowing: Boolean get() = persistentShowing.isNotEmpty()

    /**
     * Hooks the command, the access receiver, the tick loop, the connection resets and the
     * Shift+Esc key hook into their event sources.
     */
    fun register() {
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal(COMMAND)
                    // Only usable while the server granted access.
                    .requires { serverAllowed }
                    .then(ClientCommandManager.literal("list")
                        .executes { ctx -> list(ctx.source); 1 })
                    .then(ClientCommandManager.literal("close")
                        .executes { ctx ->
                            closeAll()
                            ctx.source.sendFeedback(text("Test menus closed."))
                            // Brigadier success count; every branch reports its own outcome in
                            // chat, so it always returns 1.
                            1
                        })
                    .then(ClientCommandManager.argument("menu", StringArgumentType.word())
                        // Tab-completion over every menu key.
                        .suggests { _, builder -> class_2172.method_9265(all.map { it.key }, builder) }
                        .executes { ctx ->
                            request(ctx.source, StringArgumentType.getString(ctx, "menu"))
                            1
                        })
            )
        }

        // The packet's allowed flag alone decides whether the command's requires check passes.
        ClientPlayNetworking.registerGlobalReceiver(AdventureTestMenuAccessPacket.ID) { packet, _ ->
            onAccess(packet.allowed)
        }

        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }
        // Reset everything on disconnect AND join so a new world starts clean.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> reset() }
        // Because join resets serverAllowed too, a grant has to arrive after the join to count.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> reset() }

        // Shift-Escape closes a test screen outright.
        ScreenEvents.AFTER_INIT.register { client, screen, _, _ ->
            if (!catching) return@register
            // The key hook is attached only to screens initialised while catching; a screen that
            // was already up when a session started never gets it.
            ScreenKeyboardEvents.allowKeyPress(screen).register { _, key, _, modifiers ->
                if (key == GLFW.GLFW_KEY_ESCAPE && (modifiers and GLFW.GLFW_MOD_SHIFT) != 0 && catching) {
                    forceClose(client)
                    // Returning false consumes the key, so the screen's own Escape handling does
                    // not also run after forceClose.
                    false
                } else {
                    // Every other key, and Shift+Esc outside a session, passes through to the
                    // screen.
                    true
                }
            }
        }
    }

    /** Server grant announced (or withdrawn). A withdrawal closes every open test menu. */
    private fun onAccess(allowed: Boolean) {
        serverAllowed = allowed
        // A grant only records the flag; a withdrawal tears down only when something of a session
        // is live.
        if (!allowed && active()) {
            closeAll()
            chat(class_124.field_1080, "Test menus closed: you no longer have access to /$COMMAND.")
        }
    }

    private fun list(source: FabricClientCommandSource) {
        source.sendFeedback(text("BF Rogue test menus (${all.size}): /$COMMAND <menu>. " +
            "Shift+Esc closes a test screen."))
        // substringBefore returns the whole key when it has no '-', so such a key forms its own
        // one-entry area.
        all.groupBy { it.key.substringBefore('-') }.forEach { (area, menus) ->
            source.sendFeedback(
                class_2561.method_43470("$area: ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(menus.joinToString("  ") { it.key })
                        .method_27692(class_124.field_1080))
            )
        }
    }

    private fun request(source: FabricClientCommandSource, key: String) {
        // An unknown key stops here, before refusal is checked, so the error names the typo and
        // not the run state.
        val menu = byKey[key.lowercase()]
        if (menu == null) {
            source.sendError(class_2561.method_43470("No test menu '$key'. /$COMMAND list shows them all."))
            return
        }
        // Checked now so the user gets immediate feedback, and checked again in openNow because
        // the state can change during the open delay.
        refusal()?.let {
            source.sendError(class_2561.method_43470(it))
            return
        }
        source.sendFeedback(text("Opening ${menu.title} ($key). Nothing you click here reaches the server."))
        // fresh marks this as a command open: openNow re-runs the refusal checks and closes
        // earlier panes before opening it.
        schedule(menu, fresh = true)
    }

    /** Why a test menu can't open right now, or null if it may. */
    private fun refusal(): String? {
        // Reads as serverHud || (active && no mock HUD), so a run HUD that is only up because of a
        // persistent test HUD does not block an open.
        if (serverHud || AdventureHudState.active && persistentShowing.isEmpty())
            return "Leave the BF Rogue run first: test menus would mix with the run's screens."
        // A dialogue whose session id lies in the test range does not block an open.
        if (DialogueHudState.active && !isTestSession(DialogueHudState.sessionId))
            return "Finish the dialogue on screen first: a test menu would replace it."
        // A screen the server opened would be replaced by the test menu.
        if (!active()) AdventureClientHooks.heldServerScreen()?.let {
            // Skipped while a session is active, so moving between test panes is not blocked by a
            // held server screen.
            return "Close $it first (the server opened it): a test menu would replace it."
        }
        return null
    }

    /** True while a test session owns the screen. */
    private fun active(): Boolean =
        catching || pending != null || opened.isNotEmpty() || persistentShowing.isNotEmpty()

    // ---- server packet interrupts -----------------------------------------------

    /**
     * Called for every incoming server payload. While a test session is active it ends
     * the session outright; HUD packets also drop the persistent test HUDs.
     */
    fun onServerPacket(payload: class_8710) {
        // Updated before the active() check so that refusal knows about a server run even when no
        // session exists.
        if (payload is AdventureHudStatePacket) serverHud = payload.active
        if (!active()) return
        val hudPacket = payload is AdventureHudStatePacket || payload is AdventureLuckPacket ||
            payload is AdventureRogueCoinsPacket || payload is AdventureHudRowsPacket ||
            payload is AdventurePartnerHudPacket
        // Run HUD packets take over the HUD, so the persistent panes are dropped from tracking
        // here and closeAll never calls their close().
        if (hudPacket) persistentShowing.clear()
        val hadTests = catching || opened.isNotEmpty() || pending != null || persistentShowing.isNotEmpty()
        // Through finish, this also restores the saved Pokecards state.
        closeAll()
        if (hadTests || hudPacket) {
            chat(class_124.field_1080, "Test menus closed: the server opened a menu.")
        }
    }

    // ---- scheduling & opening ------------------------------------------------------

    private fun schedule(menu: TestMenu, delayTicks: Int = OPEN_DELAY_TICKS, fresh: Boolean = false) {
        pending = menu
        pendingTicks = delayTicks
        pendingFresh = fresh
    }

    private fun tick(client: class_310) {
        // Deferred closes run before pending opens, so a Close reply can never remove a pane that
        // opens on the same tick.
        pendingClose?.let {
            pendingClose = null
            closeQuietly(it)
        }
        pending?.let { menu ->
            if (--pendingTicks <= 0) {
                // Cleared before openNow so that anything scheduled while the menu opens is kept
                // for a later tick.
                pending = null
                openNow(client, menu, fresh = pendingFresh)
            }
        }
        // A session made only of persistent HUDs never sets catching, so the idle check never ends
        // it.
        if (!catching) return
        if (graceTicks > 0) {
            graceTicks--
            return
        }
        // A pane whose showing() throws counts as not showing. For example, once grace has run
        // out, three ticks with client.field_1755 null and no pane showing call endSession on the
        // third tick.
        val shown = client.field_1755 != null || opened.any { runCatching { it.showing() }.getOrDefault(false) }
        // A pending follow-up keeps the session alive across the gap between a reply and its open.
        if (shown || pending != null) {
            idleTicks = 0
        } else if (++idleTicks >= IDLE_TICKS_TO_END) {
            // The last test screen closed without a follow-up: the session is over.
            endSession()
        }
    }

    private fun openNow(client: class_310, menu: TestMenu, fresh: Boolean) {
        // With client.field_1724 null the open is dropped, and since pending is already cleared it
        // is not retried.
        if (client.field_1724 == null) return
        // Re-check server interrupts: the server could have opened a screen while the
        // pending open was waiting out its delay.
        if (fresh && !catching) {
            if (client.field_1755?.javaClass?.name?.startsWith(ADVENTURE_SCREENS) == true) {
                chat(class_124.field_1061, "Not opened: close the menu the server opened first.")
                return
            }
            refusal()?.let {
                chat(class_124.field_1061, "Not opened: $it")
                return
            }
            // Nothing of ours is showing: clear mock state left over from a previous
            // session before this one sets what it needs.
            if (!active()) resetMocks()
        }
        // Taken only once, so reopening or following a reply never saves mock state over the
        // player's real state.
        if (savedPokecards == null) savedPokecards = AdventureClientHooks.pokecardsState()
        if (menu.persistent) {
            // Persistent HUDs don't start a session of their own.
            persistentShowing.add(menu)
            // A persistent pane skips catching, current, opened and grace; it stays in
            // persistentShowing until closeAll, a HUD packet or reset drops it.
            runCatching { menu.open() }.onFailure { report(menu, it) }
            return
        }
        if (fresh) {
            // Only a command open closes earlier panes; follow-up panes accumulate in opened, so
            // endSession or closeAll closes them all later.
            closeOpened(except = null)
        }
        catching = true
        current = menu
        opened.add(menu)
        // Every non-persistent open restarts the grace window, which lets a freshly opened screen
        // appear before idle counting begins.
        graceTicks = GRACE_TICKS
        idleTicks = 0
        AdventureScreen.forgetUserClose()
        // The session state is already set when open() runs, so a failing pane is reported and
        // then ends through the idle countdown.
        runCatching { menu.open() }.onFailure { report(menu, it) }
    }

    /**
     * Failures go both to the log, with the stack trace, and to chat, showing the exception's
     * simple class name and message.
     */
    private fun report(menu: TestMenu, error: Throwable) {
        DeltaClient.logger.error("[BF Rogue test menu] ${menu.key} failed to open", error)
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("Test menu ${menu.key} failed: ${error.javaClass.simpleName}: ${error.message}")
                .method_27692(class_124.field_1061), false)
    }

    // ---- outgoing packets -----------------------------------------------------------

    /**
     * A packet the test menu caught: report what it was and advance the menu's
     * follow-up. While a fresh open is pending the swallow is only reported.
     */
    fun onSwallowed(payload: class_8710) {
        // The chat line always appears, even when no follow-up is made.
        chat(class_124.field_1080, "Would send ${describe(payload)}")
        // While a command open is waiting, a reply from the old pane would overwrite pending in
        // schedule, so it is only reported.
        if (pendingFresh && pending != null) return
        // With no current pane, for example when only persistent HUDs are up, the packet is
        // reported but has no follow-up.
        val menu = current ?: return
        // A null reply or a throwing reply callback falls back to defaultReply; a throw is
        // reported first.
        val reply = runCatching { menu.reply(payload) }
            .onFailure { report(menu, it) }
            .getOrNull() ?: defaultReply(menu, payload)
        when (reply) {
            is TestReply.Show -> {
                val next = byKey[reply.key]
                if (next == null) {
                    // An unknown target key leaves everything as it is; nothing is scheduled or
                    // closed.
                    chat(class_124.field_1061, "No test menu '${reply.key}' (from ${menu.key}).")
                } else {
                    // A delay of 1 opens the target on the next client tick.
                    schedule(next, delayTicks = 1)
                }
            }
            // Reopens the same pane on the next tick, which re-renders it from its current mock
            // state.
            TestReply.Again -> schedule(menu, delayTicks = 1)
            // Applied on the next client tick.
            TestReply.Close -> pendingClose = menu
            // Leaves the pane as it is; the session continues.
            TestReply.None -> {}
        }
    }

    /**
     * What to open after a packet with no explicit reply rule. Navigation actions
     * resolve their target pane through [navigationTarget]; menus with [TestMenu.shows]
     * re-render on anything else.
     */
    private fun defaultReply(menu: TestMenu, payload: class_8710): TestReply {
        // Dialogue and other non-action packets never get a default follow-up.
        if (payload !is AdventureActionPacket) return TestReply.None
        val keepOpen = menu.shows != null
        // For example, action 0 with value 3 shows the pane navigationTarget finds; with none, it
        // reports page 3 and returns Again when shows is set.
        return when (payload.action) {
            // Page navigation.
            0 -> navigationTarget(payload)
                ?.let { TestReply.Show(it.key) }
                ?: run {
                    chat(class_124.field_1061, "No test menu for page ${payload.value}.")
                    if (keepOpen) TestReply.Again else TestReply.None
                }
            // Action 1 never reopens the pane, even when shows is set.
            1 -> TestReply.None
            else -> if (keepOpen) TestReply.Again else TestReply.None
        }
    }

    /**
     * The first registered pane that claims [payload] as navigation ([TestMenu.navigatesHere]),
     * else the first whose page matches the payload's value.
     */
    internal fun navigationTarget(payload: AdventureActionPacket): TestMenu? =
        all.firstOrNull { runCatching { it.navigatesHere(payload) }.getOrDefault(false) }
            ?: all.firstOrNull { it.page == payload.value }

    private fun describe(payload: class_8710): String {
        if (payload is AdventureActionPacket) {
            return buildString {
                // An action with no matching ACTION_ constant is shown as its raw number.
                append(actionNames[payload.action] ?: "action ${payload.action}")
                append(" (value ${payload.value}")
                // Empty str1 and str2 are left out, so a plain action shows only its name and
                // value.
                if (payload.str1.isNotEmpty()) append(", str1 \"${payload.str1}\"")
                if (payload.str2.isNotEmpty()) append(", str2 \"${payload.str2}\"")
                append(')')
            }
        }
        if (payload is DialogueChoosePacket) {
            // An index of -1 is reported as a cancel rather than as a choice.
            return if (payload.index == -1) "dialogue cancel" else "dialogue choice ${payload.index}"
        }
        if (payload is DialogueAdvancePacket) return "dialogue advance"
        // Any other payload is described by the toString of method_56479().comp_2242().
        return payload.method_56479().comp_2242().toString()
    }

    /**
     * Does nothing when client.field_1724 is null, so messages sent before a player exists are
     * lost.
     */
    private fun chat(color: class_124, message: String) {
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("[Test menu] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(message).method_27692(color)), false)
    }

    // ---- teardown -------------------------------------------------------------------

    /**
     * Closes every pane this session has open, and every persistent test HUD, and ends
     * the session. The Minecraft screen itself is left alone.
     */
    fun closeAll() {
        // Pending opens and deferred closes are dropped first, so nothing reopens on the next
        // tick.
        pending = null
        pendingClose = null
        closeOpened(except = null)
        val wasCatching = catching
        // The persistent HUDs close with catching forced on, as closeQuietly does for panes, and
        // the previous value is put back afterwards.
        catching = true
        persistentShowing.toList().forEach { runCatching { it.close() } }
        catching = wasCatching
        // Cleared after closing; failures inside close() were already swallowed, so the set is
        // always emptied.
        persistentShowing.clear()
        // finish runs even when no session was catching, which restores any Pokecards state saved
        // for persistent HUDs alone.
        finish()
    }

    /** Shift+Esc on a test screen: close every test pane AND the Minecraft screen. */
    private fun forceClose(client: class_310) {
        // Clears the client's screen before closeAll, unlike the other teardown paths, which leave
        // the screen alone.
        client.method_1507(null)
        closeAll()
        chat(class_124.field_1080, "Test menus closed.")
    }

    /** No open test pane remains and none is pending: end the session. */
    private fun endSession() {
        // Any panes still tracked are closed even though none was found showing.
        closeOpened(except = null)
        // Persistent HUDs that are still up keep the saved state until they close.
        if (persistentShowing.isEmpty()) finish() else {
            // The session ends but savedPokecards is kept; the closeAll that drops the persistent
            // HUDs restores it.
            catching = false
            current = null
        }
    }

    /**
     * Both the clean-end and the teardown paths come here; the restore happens only if a state was
     * captured.
     */
    private fun finish() {
        catching = false
        current = null
        // The restore is applied at most once, because the field is set to null straight after.
        savedPokecards?.let { AdventureClientHooks.restorePokecardsState(it) }
        savedPokecards = null
    }

    /** Closes every pane in [opened] except [except] and drops them from [opened]. */
    private fun closeOpened(except: TestMenu?) {
        // Panes are compared by identity; passing null closes every pane and empties opened.
        opened.filter { it !== except }.forEach { closeQuietly(it) }
        // retainAll drops everything except the kept pane, so opened ends with at most one entry.
        opened.retainAll { it === except }
    }

    /** Closes [menu] with [catching] set for the duration, ignoring failures. */
    private fun closeQuietly(menu: TestMenu) {
        // Restores the previous catching value even when close() throws, because runCatching
        // swallows the error.
        val wasCatching = catching
        catching = true
        runCatching { menu.close() }
        catching = wasCatching
    }

    /** Full reset on disconnect and join: a new world never inherits mocks or sessions. */
    private fun reset() {
        // Nothing is closed here: panes and HUDs are dropped from tracking and savedPokecards is
        // discarded without a restore.
        pending = null
        pendingClose = null
        opened.clear()
        persistentShowing.clear()
        catching = false
        current = null
        savedPokecards = null
        // Run HUD knowledge from the old world is cleared; the next AdventureHudStatePacket sets
        // it again.
        serverHud = false
        // Fail closed: the next world must come with a fresh server grant.
        serverAllowed = false
        resetMocks()
    }

    /** Clears every menu file's mock state. */
    private fun resetMocks() {
        // Each file's reset runs inside its own runCatching, so one that throws does not stop the
        // rest.
        listOf(
            TestMenusMain::resetMocks, TestMenusUpgrades::resetMocks,
            TestMenusStats::resetMocks, TestMenusLab::resetMocks,
            TestMenusRoguePath::resetMocks, TestMenusRunPicks::resetMocks,
            TestMenusRunEvents::resetMocks, TestMenusRunHud::resetMocks,
        ).forEach { runCatching { it() } }
    }

    /**
     * Shared style for command feedback lines, kept apart from the prefixed messages that chat
     * sends.
     */
    private fun text(message: String): class_2561 =
        class_2561.method_43470(message).method_27692(class_124.field_1065)

}
