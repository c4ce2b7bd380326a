/*
 * Holds the client mod's shared state as a singleton Fabric client initializer: a logger, the
 * version string, a disabled flag, drag state for the combo widget and four panels, depth offsets,
 * and the key bindings. drawPinnedRadar reads its visibility flags and position from
 * PokeRadarState, and config reads through to DeltaClientConfig on each access. Every key binding
 * is built when the object first loads.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.input.CommandKey
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_304
import net.minecraft.class_332
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger(DeltaClient::class.java)

    val version = "5.6.4"
    var isDisabled = true

    private var radarRefreshTimer = 0

    // Draws the pinned radar HUD and combo widget lifted above other overlays; render errors are swallowed.
    private fun drawPinnedRadar(guiGraphics: class_332, partial: Float) {
        // Returning here, before the push, means frames with nothing to draw leave the matrix
        // stack untouched.
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        // This push is paired with the pop in the finally block. That keeps the stack balanced for
        // later renderers even if something outside the runCatching wrappers throws.
        guiGraphics.method_51448().method_22903()
        // The 250.0 is a literal that equals PARTY_OVERLAY_Z_LIFT but is not tied to that
        // constant.
        guiGraphics.method_51448().method_22904(0.0, 0.0, 250.0)
        try {
            if (PokeRadarState.pinned) {
                // A null hud skips drawing through the safe call, and runCatching discards any
                // exception, so the combo widget below is still drawn.
                runCatching { PokeRadarState.hud?.renderAsHud(guiGraphics, partial) }
            }
            if (PokeRadarState.comboWidgetEnabled) {
                runCatching {
                    ComboWidget.render(
                        guiGraphics,
                        PokeRadarState.comboWidgetX,
                        PokeRadarState.comboWidgetY,
                        partial
                    )
                }
            }
        } finally {
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * The three depth offsets rise in order: party overlay 250, VS splash 400, dialogue 3200.
     */
    private const val PARTY_OVERLAY_Z_LIFT = 250.0

    private const val VS_SPLASH_Z_LIFT = 400.0

    private const val DIALOGUE_Z_LIFT = 3200.0

    /**
     * Each draggable element has its own flag and X/Y offset set, so dragging one never disturbs
     * another's state.
     */
    private var comboDragging = false
    private var comboDragOffX = 0
    private var comboDragOffY = 0

    private var dungeonPanelDragging = false
    private var dungeonPanelDragOffX = 0
    private var dungeonPanelDragOffY = 0

    private var raidPanelDragging = false
    private var raidPanelDragOffX = 0
    private var raidPanelDragOffY = 0

    private var nestPanelDragging = false
    private var nestPanelDragOffX = 0
    private var nestPanelDragOffY = 0

    private var relicPanelDragging = false
    private var relicPanelDragOffX = 0
    private var relicPanelDragOffY = 0

    private const val PANEL_HEADER_GRAB_H = 16

    /**
     * Built on first access rather than when the object loads.
     */
    val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

    @JvmStatic
    val config: DeltaClientConfig.Data get() = DeltaClientConfig.data

    /**
     * Each CommandKey pairs two strings with a default GLFW key code. The list is mutable, so
     * entries can be added later.
     */
    private val commandKeys = mutableListOf(
        CommandKey("openpoketch", "poketch", GLFW.GLFW_KEY_P),
        CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
        CommandKey("openpc", "pc", GLFW.GLFW_KEY_I),
        CommandKey("spectatenearest", "spectatenearest", GLFW.GLFW_KEY_Y)
    )

    /**
     * All bindings share the category "category.delta" and the same key type,
     * class_3675.class_307.field_1668.
     */
    private val cosmeticScreenKey = class_304("key.delta.cosmetic", class_3675.class_307.field_1668, GLFW.GLFW_KEY_APOSTROPHE, "category.delta")

    /**
     * Unlike the other bindings, this default key comes from class_3675.field_16237.method_1444()
     * rather than a GLFW constant.
     */
    private val spawnInfoKey = class_304("key.delta.spawninfo", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), "category.delta")

    private val wikiScreenKey = class_304("key.delta.wiki", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, "category.delta")

    private val pokeCryKey = class_304("key.delta.pokecry", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "category.delta")

    /**
     * Five seconds in milliseconds, kept alongside lastCrySentAt, which starts at 0.
     */
    private const val CRY_COOLDOWN_MILLIS = 5000L
    private var lastCrySentAt = 0L

    /**
     * These bindings are public, unlike the private ones above, so other code can query them
     * directly.
     */
    val radarPrevKey = class_304("key.delta.radar_prev", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.delta")
    val radarNextKey = class_304("key.delta.radar_next", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.delta")
    val dialogueAdvanceKey = class_304("key.delta.dialogue_advance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.delta")

    /**
     * The keys are listed in slot order, so index 0 (Z) is move 1 and index 3 (V) is move 4.
     */
    val realtimeMoveKeys = listOf(
        class_304("key.delta.realtime_move_1", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.delta"),
        class_304("key.delta.realtime_move_2", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, "category.delta"),
        class_304("key.delta.realtime_move_3", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, "category.delta"),
        class_304("key.delta.realtime_move_4", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.delta"),
    )

    val realtimeForfeitKey = class_304("key.delta.realtime_forfeit", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.delta")

    val realtimeMegaKey = class_304("key.delta.realtime_mega", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.delta")

    /**
     * Read once, when the object initializes.
     */
    private val isDevEnvironment: Boolean = FabricLoader.getInstance().isDevelopmentEnvironment

    private val gameMenuKey = class_304("key.delta.gamemenu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SEMICOLON, "category.delta")

}
