/*
 * Holds the client mod's shared state: key bindings, drag latches for several HUD panels, a cry
 * cooldown and render helpers for layered HUD drawing. Each render helper pushes the matrix stack,
 * shifts z by its own constant, draws inside runCatching so a throwing renderer cannot abort the
 * frame, and pops in a finally block so pushes and pops stay balanced. The z constants set the
 * layer order: dialogue at 3200 sits above the chat hover at 3000, which sits above the pinned
 * radar and combo widget at 250.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.BattleExtraItemsClient
import com.dorsalio.deltaclient.battle.BattleSpeedClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.TeraVisualState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.interact.TransformClientHooks
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.util.ConfigBackup
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

/**
 * Kotlin object, so one instance holds all of this state for every caller; it implements Fabric's
 * client entry-point interface.
 */
object DeltaClient : ClientModInitializer {
    @JvmStatic
    val logger = LoggerFactory.getLogger(javaClass)

    val version: String = "5.6.4"

    /**
     * lazy defers building BattleOverlay until first access, and Kotlin's default lazy mode builds
     * it only once even if several threads reach it.
     */
    val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

    /**
     * Starts true.
     */
    var isDisabled: Boolean = true

    private var radarRefreshTimer: Int = 0

    private const val PANEL_HEADER_GRAB_H: Int = 16

    /**
     * Mutable list of CommandKey entries, each built from two name strings and a default GLFW key
     * code.
     */
    private val commandKeys = mutableListOf(
        CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
        CommandKey("openpc", "pc", GLFW.GLFW_KEY_I),
        CommandKey("spectatenearest", "spectatenearest", GLFW.GLFW_KEY_Y)
    )

    /**
     * Every binding here uses the same "category.delta" string, so they share one category group.
     */
    private val cosmeticScreenKey = class_304(
        "key.delta.cosmetic",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_APOSTROPHE,
        "category.delta"
    )

    private val spawnInfoKey = class_304(
        "key.delta.spawninfo",
        class_3675.class_307.field_1668,
        class_3675.field_16237.method_1444(),
        "category.delta"
    )

    private val wikiScreenKey = class_304(
        "key.delta.wiki",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_O,
        "category.delta"
    )

    private val pokeCryKey: class_304 = class_304(
        "key.delta.pokecry",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_J,
        "category.delta"
    )

    /**
     * Five seconds, read together with lastCrySentAt.
     */
    private const val CRY_COOLDOWN_MILLIS: Long = 5000L
    /**
     * Zero until a cry time is recorded.
     */
    private var lastCrySentAt: Long = 0L

    /**
     * Public, unlike the screen bindings, so code outside this object can read the radar paging
     * keys.
     */
    val radarPrevKey: class_304 = class_304(
        "key.delta.radar_prev", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.delta"
    )

    val radarNextKey: class_304 = class_304(
        "key.delta.radar_next", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.delta"
    )

    val dialogueAdvanceKey: class_304 = class_304(
        "key.delta.dialogue_advance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.delta"
    )

    // Realtime battle move keys — Z, X, C, V for slots 1 to 4.
    val realtimeMoveKeys: List<class_304> = listOf(
        class_304("key.delta.realtime_move_1", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.delta"),
        class_304("key.delta.realtime_move_2", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, "category.delta"),
        class_304("key.delta.realtime_move_3", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, "category.delta"),
        class_304("key.delta.realtime_move_4", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.delta")
    )

    // Forfeit binding — F10 by default.
    val realtimeForfeitKey: class_304 = class_304(
        "key.delta.realtime_forfeit", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.delta"
    )

    // Mega binding — B by default.
    val realtimeMegaKey: class_304 = class_304(
        "key.delta.realtime_mega", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.delta"
    )

    /**
     * Read once, when the object is initialised.
     */
    private val isDevEnvironment: Boolean = FabricLoader.getInstance().isDevelopmentEnvironment

    private val gameMenuKey = class_304(
        "key.delta.gamemenu",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_SEMICOLON,
        "category.delta"
    )

    // Client-side feature toggles. Read-only convenience alias over the
    // canonical [DeltaClientConfig].
    @JvmStatic
    val config: DeltaClientConfig.Data
        get() = DeltaClientConfig.data

    /**
     * z shift for the pinned radar and combo widget in drawPinnedRadar.
     */
    private const val PARTY_OVERLAY_Z_LIFT: Double = 250.0
    private const val VS_SPLASH_Z_LIFT: Double = 400.0

    /**
     * Highest lift in this object, 200 above CHAT_HOVER_Z_LIFT.
     */
    private const val DIALOGUE_Z_LIFT: Double = 3200.0

    // Combo widget drag state: `comboDragging` is the latch, the offset
    // is the cursor position relative to the widget captured at press.
    private var comboDragging: Boolean = false
    /**
     * Cursor offset saved at press, so the widget keeps its grab point while dragged.
     */
    private var comboDragOffX: Int = 0
    private var comboDragOffY: Int = 0

    // Dungeon panel drag state — same drag mechanic as the combo widget.
    private var dungeonPanelDragging: Boolean = false
    private var dungeonPanelDragOffX: Int = 0
    private var dungeonPanelDragOffY: Int = 0

    // Raid panel drag state.
    private var raidPanelDragging: Boolean = false
    private var raidPanelDragOffX: Int = 0
    private var raidPanelDragOffY: Int = 0

    // Nest panel drag state.
    private var nestPanelDragging: Boolean = false
    private var nestPanelDragOffX: Int = 0
    private var nestPanelDragOffY: Int = 0

    // Relic hunt panel drag state.
    private var relicPanelDragging: Boolean = false
    private var relicPanelDragOffX: Int = 0
    private var relicPanelDragOffY: Int = 0

    /**
     * Above PARTY_OVERLAY_Z_LIFT (250), so the tooltip is drawn over the radar and combo widget.
     */
    private const val CHAT_HOVER_Z_LIFT: Double = 3000.0

    override fun onInitializeClient() {
        // Each command key gets its own binding, in list order.
        commandKeys.forEach { key ->
            KeyBindingHelper.registerKeyBinding(key)
        }

        // These bindings are registered unconditionally. The realtime-battle keys and the dev
        // game-menu key below depend on the build or the environment.
        KeyBindingHelper.registerKeyBinding(cosmeticScreenKey)
        KeyBindingHelper.registerKeyBinding(spawnInfoKey)
        KeyBindingHelper.registerKeyBinding(wikiScreenKey)
        KeyBindingHelper.registerKeyBinding(pokeCryKey)
        KeyBindingHelper.registerKeyBinding(radarPrevKey)
        KeyBindingHelper.registerKeyBinding(radarNextKey)
        KeyBindingHelper.registerKeyBinding(dialogueAdvanceKey)

        // Realtime battle keys exist only on the Delta build.
        if (config.isDelta) {
            // The move keys are registered in list order, so binding slot i stays aligned with
            // moves index i.
            realtimeMoveKeys.forEach { KeyBindingHelper.registerKeyBinding(it) }
            KeyBindingHelper.registerKeyBinding(realtimeForfeitKey)
            KeyBindingHelper.registerKeyBinding(realtimeMegaKey)
        }

        if (isDevEnvironment) {
            // Registered only in dev. The tick handler checks isDevEnvironment before it polls
            // this key, so the unregistered key is never queried in other builds.
            KeyBindingHelper.registerKeyBinding(gameMenuKey)
        }

        // Battle-related client state starts before any of the battle packet receivers below
        // exist.
        TeraVisualState.init()
        BattleSpeedClient.init()
        BattleExtraItemsClient.init()
        TransformClientHooks.init()

        ClientPlayNetworking.registerGlobalReceiver(BattleTimerHudPacket.ID, ::handleBattleTimerHud)
        ClientPlayNetworking.registerGlobalReceiver(BattleClearChoicePacket.ID, ::handleBattleClearChoice)

        // Delta's battle overlay in place of Cobblemon's (CobblemonClientMixin, which swaps them in
        // Cobblemon's own HUD pass, waits for the realtime-battle classes).
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register { guiGraphics, deltaTracker ->
            if (!isDisabled) battleOverlay.method_1753(guiGraphics, deltaTracker)
        }

        // Reset all per-session client state on join, then send the handshake.
        ClientPlayConnectionEvents.JOIN.register { _, _, client ->
            // The cry cooldown restarts with each session, so the first cry after joining is never
            // throttled.
            lastCrySentAt = 0L
            println("Sending handshake packet")
            // The handshake is sent last, after every state reset above, so replies that arrive
            // for it are never wiped by this handler.
            ClientPlayNetworking.send(HandshakePacket(version))
        }

        // The handshake response is passed to onHandshakeResponse.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { payload, ctx ->
            onHandshakeResponse(payload, ctx)
        }

        // Runs after each client tick. It advances state, handles realtime battle keys, clears
        // in-world state when field_1724 is null, and then handles every hotkey. Because
        // method_1436 consumes a queued press, each key is polled once here and any press it does
        // not act on is lost.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register { mc ->
            // Run the command bound to the first pressed command key.
            if (mc.field_1724 != null && mc.method_1562() != null) {
                // firstOrNull stops at the first key whose press it consumes, so only one command
                // runs per tick. Keys later in the list are not polled that tick, and their
                // presses stay queued for a later tick.
                commandKeys.firstOrNull { it.method_1436() }?.let { key ->
                    mc.method_1562()!!.method_45730(key.command)
                }
            }
        }
        // The config is mirrored when the client stops normally. The JVM shutdown hook below runs
        // the same mirror on other exits, so it can run twice in one shutdown.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.register {
            com.dorsalio.deltaclient.util.ConfigBackup.mirror()
        }
        // The hook thread is named so it can be told apart in thread dumps.
        Runtime.getRuntime().addShutdownHook(Thread({ ConfigBackup.mirror() }, "ConfigBackup-shutdown"))
    }

    /**
     * Stores the inverse of accepted as the gate for outgoing notifications and logs the outcome
     * to standard output; nothing else is turned off here.
     */
    private fun onHandshakeResponse(packet: HandshakeResponsePacket, ctx: ClientPlayNetworking.Context) {
        isDisabled = !packet.accepted

        if (packet.accepted) {
            println("DeltaClient successfully connected to the server!")
        } else {
            println("Server refused DeltaClient version. Please update the mod or contact the server owner.")
        }
    }

    private fun handleBattleTimerHud(
        packet: BattleTimerHudPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // The repository holds the deadline as a nullable value, and null means no timer. An
        // inactive packet clears it instead of leaving a stale deadline behind.
        DeltaBattleInformationRepository.mustChooseByEpochMillis = if (packet.active) {
            packet.deadlineEpochMillis
        } else {
            null
        }
    }

    private fun handleBattleClearChoice(
        packet: BattleClearChoicePacket,
        context: ClientPlayNetworking.Context,
    ) {
        // The safe call makes this a no-op when no Cobblemon battle is active on the client.
        // Otherwise it only lowers mustChoose and leaves the rest of the battle untouched.
        CobblemonClient.battle?.mustChoose = false
    }
}
