/*
 * Holds the client mod's shared state: key bindings, drag latches for several HUD panels, a cry
 * cooldown and render helpers for layered HUD drawing. Each render helper pushes the matrix stack,
 * shifts z by its own constant, draws inside runCatching so a throwing renderer cannot abort the
 * frame, and pops in a finally block so pushes and pops stay balanced. The z constants set the
 * layer order: dialogue at 3200 sits above the chat hover at 3000, which sits above the pinned
 * radar and combo widget at 250.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_338
import net.minecraft.class_3675
import net.minecraft.class_408
import net.minecraft.class_7591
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
     * Starts true.
     */
    var isDisabled: Boolean = true

    private var radarRefreshTimer: Int = 0

    private const val PANEL_HEADER_GRAB_H: Int = 16

    /**
     * lazy defers building BattleOverlay until first access, and Kotlin's default lazy mode builds
     * it only once even if several threads reach it.
     */
    val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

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

    // Returns `true` when any cutscene is currently driving the
    // cinematic letterbox.
    private fun dialogueOverLetterbox(): Boolean {
        // True while either cutscene is active.
        return CyrusCutscene.isActive() || RogueFinaleCutscene.isActive()
    }

    /**
     * z shift for the pinned radar and combo widget in drawPinnedRadar.
     */
    private const val PARTY_OVERLAY_Z_LIFT: Double = 250.0
    private const val VS_SPLASH_Z_LIFT: Double = 400.0

    /**
     * Draws the dialogue HUD when the screen state allows it, with z shifted to DIALOGUE_Z_LIFT.
     */
    private fun renderDialogueBox(guiGraphics: class_332, partialTick: Float) {
        val mc = class_310.method_1551()
        // Only drawn with no screen open or over the chat screen.
        if (mc.field_1755 != null && mc.field_1755 !is class_408) return
        // Render on top of cinematic letterbox bars and other overlays
        // by lifting z to a deep value.
        guiGraphics.method_51448().method_22903()
        // Without this shift, overlays drawn at higher z could cover the dialogue.
        guiGraphics.method_51448().method_22904(0.0, 0.0, DIALOGUE_Z_LIFT)
        try {
            // runCatching swallows any exception from the renderer, so one bad frame does not stop
            // the HUD pass.
            runCatching { DialogueHudRenderer.render(guiGraphics, partialTick) }
        } finally {
            // Pops the frame pushed above, even on an early failure, so later GUI drawing is not
            // left shifted.
            guiGraphics.method_51448().method_22909()
        }
    }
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

    // Redraws the chat hover tooltip (message indicator text or hovered
    // style) above the pinned radar and combo widget.
    private fun redrawChatHoverAboveOverlays(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // With neither overlay shown, nothing covers the normal chat tooltip, so the redraw is
        // skipped.
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        val mc = class_310.method_1551()
        val chat: class_338 = mc.field_1705.method_1743()
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, CHAT_HOVER_Z_LIFT)
        try {
            // The message indicator under the cursor takes priority; the hovered style is only
            // checked when the indicator has no text.
            val indicator: class_7591? = chat.method_44723(mouseX.toDouble(), mouseY.toDouble())
            val tagText: class_2561? = indicator?.comp_901()
            if (tagText != null) {
                // The tag text goes through method_1728 with 210 as its width argument before it
                // is drawn at the cursor.
                guiGraphics.method_51447(mc.field_1772, mc.field_1772.method_1728(tagText, 210), mouseX, mouseY)
            } else {
                val style: class_2583? = chat.method_1816(mouseX.toDouble(), mouseY.toDouble())
                // Draws only when method_10969() on the style returns non-null; a style without it
                // draws nothing.
                if (style?.method_10969() != null) {
                    guiGraphics.method_51441(mc.field_1772, style, mouseX, mouseY)
                }
            }
        } finally {
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Draws the pinned radar and the combo widget in one z-shifted frame; each flag is checked
     * separately.
     */
    private fun drawPinnedRadar(guiGraphics: class_332, partial: Float) {
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, PARTY_OVERLAY_Z_LIFT)
        try {
            if (PokeRadarState.pinned) {
                // If hud is null the safe call does nothing; each overlay has its own runCatching,
                // so a radar failure does not skip the combo widget.
                runCatching { PokeRadarState.hud?.renderAsHud(guiGraphics, partial) }
            }
            if (PokeRadarState.comboWidgetEnabled) {
                runCatching {
                    // The widget is drawn at comboWidgetX and comboWidgetY from PokeRadarState.
                    ComboWidget.render(
                        guiGraphics,
                        PokeRadarState.comboWidgetX,
                        PokeRadarState.comboWidgetY,
                        partial
                    )
                }
            }
        } finally {
            // Always pops, keeping the stack balanced with the push at the start of this method.
            guiGraphics.method_51448().method_22909()
        }
    }
}
