/*
 * Sets up the client side of the mod as a single object: a logger, a version string, a disabled
 * flag, key bindings for commands, radar paging, dialogue and realtime battles, and drag state for
 * several on-screen panels. `config` reads straight through to `DeltaClientConfig.data`, so other
 * code always sees the current data object. `drawPinnedRadar` is the only drawing shown: it reads
 * the shared `PokeRadarState` to pick which widgets to draw. It also wraps them in a Z translation
 * of the graphics matrix stack.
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

/**
 * Being a Kotlin `object`, every field here is one shared instance. Lazy and plain initializers
 * run on first access to the object.
 */
object DeltaClient : ClientModInitializer {
	@JvmStatic
	val logger: Logger = LoggerFactory.getLogger(DeltaClient::class.java)

	val version: String = "5.6.4"

	/**
	 * Starts as true, and no code in this object changes it.
	 */
	var isDisabled = true

	private var radarRefreshTimer: Int = 0

	// Z offset for the party overlay layer.
	private const val PARTY_OVERLAY_Z_LIFT = 250.0

	// Sits on top of the party overlays.
	private const val VS_SPLASH_Z_LIFT = 400.0

	// Above everything else in the overlay.
	private const val DIALOGUE_Z_LIFT = 3200.0

	/**
	 * Each draggable panel keeps its own triple of a dragging flag and an X/Y offset pair. This is
	 * the combo widget's triple; the dungeon, raid, nest and relic panels follow with the same
	 * layout.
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

	/** How tall (screen px) the draggable header strip at the top of a panel is — click here to move it. */
	private const val PANEL_HEADER_GRAB_H = 16

	val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

	/**
	 * Each entry pairs two strings with a default GLFW key code. The list is mutable, so entries
	 * can be added after initialization.
	 */
	private val commandKeys = mutableListOf<CommandKey>(
		CommandKey("openpoketch", "poketch", GLFW.GLFW_KEY_P),
		CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
		CommandKey("openpc", "pc", GLFW.GLFW_KEY_I),
		CommandKey("spectatenearest", "spectatenearest", GLFW.GLFW_KEY_Y)
	)

	private val cosmeticScreenKey: class_304 = class_304(
		"key.delta.cosmetic", class_3675.class_307.field_1668, GLFW.GLFW_KEY_APOSTROPHE, "category.delta"
	)

	// Unbound by default.
	private val spawnInfoKey: class_304 = class_304(
		"key.delta.spawninfo", class_3675.class_307.field_1668,
		class_3675.field_16237.method_1444(), "category.delta"
	)

	// Opens the wiki screen.
	private val wikiScreenKey: class_304 = class_304(
		"key.delta.wiki", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, "category.delta"
	)

	private val pokeCryKey: class_304 = class_304(
		"key.delta.pokecry", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "category.delta"
	)

	// Minimum time between two cries.
	private const val CRY_COOLDOWN_MILLIS = 5_000L
	private var lastCrySentAt: Long = 0L

	// Page through the radar.
	val radarPrevKey: class_304 = class_304(
		"key.delta.radar_prev", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.delta"
	)
	val radarNextKey: class_304 = class_304(
		"key.delta.radar_next", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.delta"
	)

	val dialogueAdvanceKey: class_304 = class_304(
		"key.delta.dialogue_advance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.delta"
	)

	// Realtime-battle controls — move 1-4 / forfeit / mega evolve.
	val realtimeMoveKeys: List<class_304> = listOf(
		class_304("key.delta.realtime_move_1", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.delta"),
		class_304("key.delta.realtime_move_2", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, "category.delta"),
		class_304("key.delta.realtime_move_3", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, "category.delta"),
		class_304("key.delta.realtime_move_4", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.delta"),
	)
	val realtimeForfeitKey: class_304 = class_304(
		"key.delta.realtime_forfeit", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.delta"
	)
	val realtimeMegaKey: class_304 = class_304(
		"key.delta.realtime_mega", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.delta"
	)

	/**
	 * Read once when the object initializes, not on each use.
	 */
	private val isDevEnvironment = FabricLoader.getInstance().isDevelopmentEnvironment

	private val gameMenuKey: class_304 = class_304(
		"key.delta.gamemenu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SEMICOLON, "category.delta"
	)

	/**
	 * A getter with no backing field, so each access fetches `DeltaClientConfig.data` again. A
	 * replaced data object is seen at once.
	 */
	@JvmStatic
	val config: DeltaClientConfig.Data get() = DeltaClientConfig.data


	/**
	 * Draws the pinned PokeRadar HUD and the combo widget, lifted onto the
	 * party overlay's Z layer. A failure in either is swallowed.
	 */
	private fun drawPinnedRadar(guiGraphics: class_332, partial: Float) {
		// Returns before touching the matrix stack, so nothing is pushed when neither widget is
		// shown.
		if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
		guiGraphics.method_51448().method_22903()
		// Shifts only Z, by 250.0. X and Y stay in screen coordinates, so the combo widget's
		// stored X/Y are used as they are.
		guiGraphics.method_51448().method_22904(0.0, 0.0, PARTY_OVERLAY_Z_LIFT)
		try {
			// Each widget has its own `runCatching`, so an exception in the radar HUD does not
			// stop the combo widget from drawing. A null `hud` skips the radar silently.
			if (PokeRadarState.pinned) runCatching { PokeRadarState.hud?.renderAsHud(guiGraphics, partial) }
			if (PokeRadarState.comboWidgetEnabled) {
				runCatching {
					ComboWidget.render(
						guiGraphics, PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, partial
					)
				}
			}
		} finally {
			// Sits in `finally` so that `method_22909` always follows the `method_22903` at the
			// top, even if something throws outside the `runCatching` blocks.
			guiGraphics.method_51448().method_22909()
		}
	}

}
