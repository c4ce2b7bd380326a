/*
 * Shows server-sent spawn data as a scrollable five-column grid of model slots, one bucket per
 * page, plus two other views built from ShinyOddsState: three shiny and radiant odds pages, and a
 * catch-combo portrait. The views read the shared singletons SpawnInfoState, ShinyOddsState and
 * PokeRadarState, and they write back tracking flags, pin state, the combo widget position and the
 * spawn update callback. Fresh odds are requested with RequestRadarDataPacket when a view opens
 * and every ten ticks. Each frame recomputes the panel origin, re-anchors the widgets, clamps page
 * and scroll, then draws the background, the active view, the toolbar icons and the tooltips.
 * Click hit-tests use the same origin arithmetic, so they line up with what was drawn. Once
 * pinned, the same instance runs with hudMode set: it is drawn through renderAsHud and gets input
 * through hudClick and the HUD drag methods.
 */
package com.dorsalio.deltaclient.gui.pokeradar

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.text.text
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.cosmetic.TriStateButton
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.shinyodds.RadiantFeatureOdds
import com.dorsalio.deltaclient.network.shinyodds.ShinyBoostLine
import com.dorsalio.deltaclient.network.shinyodds.ShinyFeatureOdds
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import com.dorsalio.deltaclient.network.shinyodds.TooltipLine
import com.dorsalio.deltaclient.network.spawninfo.BucketSpawnInfo
import com.dorsalio.deltaclient.network.spawninfo.SpawnEntry
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoMockData
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoState
import com.dorsalio.deltaclient.util.assetResource

import java.util.Locale

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437

import org.joml.Quaternionf
import org.joml.Vector3f

import kotlin.math.roundToInt

/**
 * Pokédex-styled radar screen: paged spawn grid with search, shiny odds pages and a catch-combo view.
 * It can be pinned to the screen as a HUD overlay.
 */
class PokeRadarScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Poké Radar")) {
    /**
     * Index into SpawnInfoState.buckets for the spawn page shown. It is re-clamped in
     * method_25426, on every render and on every data update, because the bucket list can shrink
     * underneath it.
     */
    private var pageIndex = 0
    /**
     * First visible grid row. Each row holds COLS spawns, so with scrollRow 2 the top-left slot
     * shows spawn index 10. It is reset to 0 on a page change and by the search box callback.
     */
    private var scrollRow = 0
    /**
     * Every toggle and cycleView keep shinyMode and comboMode from both being true; with both
     * false the spawn grid is shown.
     */
    private var shinyMode = false
    /**
     * Sub-page of the shiny view, kept in 0 until SHINY_PAGES: 0 is boosts, 1 is shiny rates, 2 is
     * radiant rates.
     */
    private var shinyPage = 0
    private var comboMode = false

    /** The open sound plays only once per screen instance. */
    private var openSoundPlayed = false

    // Per-slot spin/float state keyed by species + aspects variant.
    private val states = HashMap<String, FloatingState>()

    /**
     * Tick counter that method_25393 cycles through 1..10 and back to 0; a shiny request goes out
     * each time it hits 10.
     */
    private var refreshTimer = 0

    /**
     * Built in method_25426 and null until then, so every use goes through a null-safe call.
     */
    private var searchBox: PokeRadarSearchWidget? = null
    private var leftArrow: TriStateButton? = null
    private var rightArrow: TriStateButton? = null

    // Pin / drag-to-place. Null position means the panel is centred.
    private var posX: Int? = null
    /**
     * Set only by drags, which clamp to the window size at that moment. originX/originY clamp
     * again on every call, so a window that later shrinks still keeps the panel visible.
     */
    private var posY: Int? = null
    private var dragging = false
    /**
     * Cursor offset from the panel's top-left at grab time, so the panel keeps the same point
     * under the cursor instead of snapping its corner to it.
     */
    private var dragOffX = 0
    private var dragOffY = 0

    // Combo-widget drag (combo mode).
    private var widgetDragging = false
    /**
     * Same grab offset for the combo widget; the dragged position is written into
     * PokeRadarState.comboWidgetX/Y rather than kept here.
     */
    private var widgetDragOffX = 0
    private var widgetDragOffY = 0

    // Widget toggle button rect, recorded during render for hit-testing.
    private var widgetBtnX = 0
    /**
     * Written by drawWidgetButton on each combo render and read by method_25402. Before the first
     * combo render the width is 0, so the click range is empty.
     */
    private var widgetBtnY = 0
    private var widgetBtnW = 0
    private var widgetBtnH = 0

    // HUD mode: the screen is rendered as an always-on overlay; interactions are
    // routed from outside (hudClick / drag calls) instead of this Screen.
    var hudMode = false

    /**
     * Runs before method_25426, so only plain fields are restored here; the widgets are built
     * later at the restored origin.
     */
    init {
        // Re-open restores the placement and view of the pinned HUD.
        PokeRadarState.hud?.let {
            posX = it.posX; posY = it.posY; shinyMode = it.shinyMode; comboMode = it.comboMode; shinyPage = it.shinyPage
        }
        // Comes after the copy above, because the copy reads the pinned state that this call
        // clears.
        PokeRadarState.unpin() // clears the pinned state
    }

    /**
     * Layout constants are panel-local pixels; draw and hit-test code adds them to
     * originX()/originY().
     */
    companion object {
        private val background = assetResource("textures/gui/pokeradar/background.png")
        private val searchOverlay = assetResource("textures/gui/pokeradar/search_overlay.png")
        private val slotTexture = assetResource("textures/gui/pokeradar/slot.png")

        private val arrowLeftTexture = assetResource("textures/gui/cosmetic/arrow_left.png")
        private val arrowRightTexture = assetResource("textures/gui/cosmetic/arrow_right.png")

        // Top-right shiny-mode star toggle.
        private val shinyToggleOn = cobblemonResource("textures/gui/pokedex/button_shiny.png")
        private val shinyToggleOff = cobblemonResource("textures/gui/pokedex/button_none.png")

        // Top bar: catch-combo toggle (poke ball sprite) and the radar tab icon.
        private val comboButtonIcon = cobblemonResource("textures/gui/ball/poke_ball.png")
        private val radarTabIcon = assetResource("textures/gui/inventory/icons/pokeradar.png")

        /**
         * Panel size. It is used for centring, for clamping the origin and drags, and for the HUD
         * drag hit area.
         */
        private const val PANEL_W = 191
        private const val PANEL_H = 207

        /**
         * Rect of the inner overlay texture; the search box is anchored at its top-left corner.
         */
        private const val OVERLAY_X = 26
        private const val OVERLAY_Y = 30
        private const val OVERLAY_W = 139
        private const val OVERLAY_H = 163

        private const val SEARCH_X = 26
        private const val SEARCH_Y = 30
        private const val SEARCH_W = 133
        private const val SEARCH_H = 13

        private const val SLOT_TEXT_SCALE = 0.5f

        // Rarity-bucket colours (ARGB) for the chance line of the spawn tooltip.
        private val RARITY_COLORS = mapOf(
            "common" to 0xFFFFFFFF.toInt(),      // white
            "uncommon" to 0xFF4CD964.toInt(),    // green
            "rare" to 0xFFFFC93C.toInt(),        // gold
            "ultra-rare" to 0xFFFF6F61.toInt(),  // red
        )

        /**
         * -1 as an Int is 0xFFFFFFFF, opaque white. It is used for a null bucket or a bucket name
         * missing from RARITY_COLORS.
         */
        private const val DEFAULT_TEXT_COLOR = -1

        /**
         * Slot frames are SLOT px wide and repeat every STRIDE px, which leaves a 2 px gap between
         * slots that slotIndexAt treats as no slot.
         */
        private const val GRID_X = 26
        private const val GRID_Y = 44
        private const val SLOT = 25
        private const val STRIDE = 27
        private const val COLS = 5
        private const val VISIBLE_ROWS = 5
        /**
         * Derived as GRID_X + COLS × STRIDE − 2 = 26 + 135 − 2. GRID_BOTTOM is 44 + 135 − 2 = 177
         * in the same way, so the scrollbar track is 133 px tall.
         */
        private const val GRID_RIGHT = 159  // right edge of the spawn grid (after 5 cols)
        private const val GRID_BOTTOM = 177 // bottom edge of the spawn grid (after 5 rows)
        // Scrollbar sits just right of the grid.
        private const val SCROLLBAR_X = 162
        private const val SCROLLBAR_W = 3
        private val SCROLLBAR_TRACK = 0xFF3A96B6.toInt()
        private val SCROLLBAR_THUMB = 0xFFFCFCFC.toInt()
        /**
         * Floor on the thumb height, so a long list still leaves a visible thumb.
         */
        private const val SCROLLBAR_MIN_THUMB = 12
        private const val FOOTER_TEXT_Y = 183

        private const val ARROW_Y = 182
        private const val ARROW_LEFT_X = 30
        private const val ARROW_RIGHT_X = 152
        private const val ARROW_W = 7
        private const val ARROW_H = 10

        /**
         * Toolbar icons, in panel coordinates. The draggable title strip in inTitleBar ends at x
         * 115, just short of RADAR_BTN_X 117.
         */
        private const val STAR_X = 144
        private const val STAR_Y = 15
        private const val STAR_SIZE = 10
        private const val COMBO_BTN_X = 131
        private const val COMBO_BTN_Y = 14
        private const val COMBO_BTN_W = 9
        private const val COMBO_BTN_H = 11
        private const val PIN_X = 157
        private const val PIN_Y = 14
        private const val PIN_W = 9
        private const val PIN_H = 11
        private const val RADAR_BTN_X = 117
        private const val RADAR_BTN_Y = 14
        private const val RADAR_BTN_SIZE = 11
        private const val BADGE_BALL_W = 7
        private const val BADGE_BALL_H = 9
        // Shiny panel paginates across 3 menus: Active Shiny Boosts → Shiny Rates → Radiant Rates.
        private const val SHINY_PAGES = 3
        /**
         * Row height shared by the three shiny pages' drawing and by their row hit-tests; changing
         * it moves both together.
         */
        private const val SHINY_LINE_H = 12
        private val SHINY_VALUE_COLOR = 0xFFFFC93C.toInt()      // gold — shiny odds
        private val RADIANT_VALUE_COLOR = 0xFF7CEBFF.toInt()    // sky blue — radiant odds
        private val DISABLED_VALUE_COLOR = 0xFFAAB4C0.toInt()   // muted grey — feature disabled/off

        /**
         * Rate features hidden from the shiny and radiant rate pages and from their hover
         * hit-tests when DeltaClient.config.isAcademy is set. Names are matched exactly.
         */
        private val ACADEMY_HIDDEN_RATE_FEATURES = setOf(
            "Fishing",
            "Tera Raids",
            "Fusion Expedition",
            "Swarms",
            "Shrines",
            "Dowsing",
        )
        // Glyph drawn for the sandwich badge, written as a UTF-16 surrogate pair escape.
        private const val SANDWICH_GLYPH = "\uD81B\uDF5D"

        // Catch-combo view layout: portrait on top, name and details below.
        private const val COMBO_PORTRAIT_SIZE = 48
        /**
         * Portrait x 68 with size 48 centres the frame on x 92, the same centre (26 + (159 − 26) /
         * 2) that the titles and details text use.
         */
        private const val COMBO_PORTRAIT_X = 68
        private const val COMBO_PORTRAIT_Y = 48
        private const val COMBO_NAME_Y = 100
        private const val COMBO_DETAILS_Y = 110
        private const val COMBO_PORTRAIT_SCALE = 4.8f
        private const val COMBO_DETAILS_SCALE = 0.75f
        // Line advance for the down-scaled details text.
        private const val COMBO_DETAILS_LINE_H = 7
        /**
         * Side padding for the wrapped combo details: (139 − 2 × 6) / 0.75 gives a wrap width of
         * about 169 unscaled px.
         */
        private const val COMBO_DETAILS_PAD = 6
    }

    // Panel top-left: the dragged position if set, else centred; always kept on screen.
    private fun originX(): Int =
        (posX ?: ((field_22789 - PANEL_W) / 2)).coerceIn(0, (field_22789 - PANEL_W).coerceAtLeast(0))
    /**
     * Example: a 427 px wide window centres the panel at (427 − 191) / 2 = 118. A window narrower
     * than 191 px makes the upper bound 0, so the panel sits at x 0. originY works the same way
     * with PANEL_H.
     */
    private fun originY(): Int =
        (posY ?: ((field_22790 - PANEL_H) / 2)).coerceIn(0, (field_22790 - PANEL_H).coerceAtLeast(0))

    override fun method_57734(partialTick: Float) {
        // No-op: no blurred background behind the panel.
    }

    override fun method_57735(guiGraphics: class_332) {
        // No-op: no menu background; the panel texture is drawn in render.
    }

    override fun method_25421(): Boolean = false

    /**
     * May run more than once per instance, hence the openSoundPlayed guard. Widget positions set
     * here only matter until the first render re-anchors them.
     */
    override fun method_25426() {
        super.method_25426()
        if (!openSoundPlayed) { openSoundPlayed = true; playRadarSound(CobblemonSounds.PC_ON) }
        val left = originX()
        val top = originY()

        // The callback passed here sets scrollRow to 0, which keeps the grid at the top of a newly
        // filtered list.
        searchBox = method_37063(
            PokeRadarSearchWidget(left + OVERLAY_X, top + OVERLAY_Y, SEARCH_W, SEARCH_H) { scrollRow = 0 }
        )

        // Both arrow callbacks go through changePage, which pages spawn buckets or shiny sub-pages
        // depending on the mode and does nothing in combo view.
        leftArrow = method_37063(
            TriStateButton(left + ARROW_LEFT_X, top + ARROW_Y, ARROW_W, ARROW_H, arrowLeftTexture, null) {
                changePage(-1)
            }
        )
        rightArrow = method_37063(
            TriStateButton(left + ARROW_RIGHT_X, top + ARROW_Y, ARROW_W, ARROW_H, arrowRightTexture, null) {
                changePage(1)
            }
        )

        // Mark the radar as a live spawn subscriber.
        PokeRadarState.spawnTracking = true

        // Keep the current tab, clamped to the available buckets.
        pageIndex = pageIndex.coerceIn(0, (SpawnInfoState.buckets.size - 1).coerceAtLeast(0))
        // The callback re-clamps pageIndex when the data changes. method_25419, method_25432 and
        // openPokedexFor set it back to null when leaving this screen.
        SpawnInfoState.onUpdate = { onSpawnInfoUpdated() }

        // Dev environment only: without a server radar channel, fill the grid once with
        // mock spawns so the UI can be reviewed.
        if (FabricLoader.getInstance().isDevelopmentEnvironment &&
            SpawnInfoState.buckets.isEmpty() &&
            !ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)
        ) {
            // Runs only when the bucket list is empty, so data already received is never replaced
            // by the sample.
            SpawnInfoState.update(SpawnInfoMockData.sample())
        }
    }

    /**
     * Order within a frame matters: clamps first, then background, the active view, toolbar icons
     * and widgets, with tooltips last so they draw over everything else.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val left = originX()
        val top = originY()

        // Re-anchor widgets to the moving panel (identity when not dragging).
        searchBox?.method_48229(left + OVERLAY_X, top + OVERLAY_Y)
        leftArrow?.method_48229(left + ARROW_LEFT_X, top + ARROW_Y)
        rightArrow?.method_48229(left + ARROW_RIGHT_X, top + ARROW_Y)

        // Re-validate paging based on latest spawn data.
        pageIndex = pageIndex.coerceIn(0, (SpawnInfoState.buckets.size - 1).coerceAtLeast(0))
        // The grid filter box only applies to the species-grid spawn view.
        searchBox?.field_22764 = !shinyMode && !comboMode
        // Scroll is clamped every frame because the search text or new data may have shortened the
        // list; for example, going from 7 rows to 4 drops maxScrollRow from 2 to 0.
        if (!shinyMode && !comboMode) scrollRow = scrollRow.coerceIn(0, maxScrollRow())

        // Arrow visibility is set here, before the widgets draw and before hudClick reads it.
        updateArrows()

        val pose = guiGraphics.method_51448()
        blitk(
            matrixStack = pose,
            texture = background,
            x = left,
            y = top,
            height = PANEL_H,
            width = PANEL_W,
        )

        // Inner list overlay.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = searchOverlay,
            x = left + OVERLAY_X,
            y = top + OVERLAY_Y,
            height = OVERLAY_H,
            width = OVERLAY_W,
        )

        // Computed once per frame and reused for the tooltip below, so the hovered index refers to
        // the same filtered list that was drawn.
        val spawns = if (shinyMode || comboMode) emptyList() else currentSpawns()
        when {
            comboMode -> renderCombo(guiGraphics, left, top, partialTick)
            shinyMode -> renderShiny(guiGraphics, left, top, partialTick)
            // With no buckets at all, a loading or unavailable message is centred in the grid area
            // instead of drawing an empty grid.
            SpawnInfoState.buckets.isEmpty() ->
                guiGraphics.method_27534(
                    field_22793, loadingText(),
                    left + GRID_X + (GRID_RIGHT - GRID_X) / 2, top + GRID_Y + 56, 0xFFFFFF,
                )
            else -> {
                renderGrid(guiGraphics, left, top, spawns, partialTick)
                renderScrollbar(guiGraphics, left, top)
                renderFooterLabel(guiGraphics, left, top)
            }
        }

        // The toolbar is drawn in every view and in HUD mode; hudClick hit-tests the same rects.
        drawRadarButton(guiGraphics, left, top)
        drawShinyStar(guiGraphics, left, top)
        drawComboButton(guiGraphics, left, top)
        drawPinButton(guiGraphics, left, top)

        // In HUD mode the Screen isn't on the stack, so the arrow buttons
        // aren't auto-rendered — draw them manually so they're visible (and hidden
        // at the page bounds via their own visibility).
        if (hudMode) {
            leftArrow?.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            rightArrow?.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        }

        // Outside HUD mode the widgets registered in method_25426 are drawn by the superclass
        // call, including the arrows that the branch above draws by hand for the HUD.
        if (!hudMode) super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // HUD mode: no tooltips and no draggable combo widget.
        if (hudMode) return

        // The widget is drawn after the panel so it sits on top, and only in combo view; its
        // position comes from PokeRadarState.
        if (comboMode && PokeRadarState.comboWidgetEnabled) {
            ComboWidget.render(guiGraphics, PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, partialTick)
        }

        if (!shinyMode && !comboMode) {
            // slotIndexAt returns -1 for gaps and for points outside the grid; the size check also
            // drops slots past the end of the list.
            val idx = slotIndexAt(mouseX, mouseY)
            if (idx >= 0 && idx < spawns.size) renderSpawnTooltip(guiGraphics, spawns[idx], mouseX, mouseY)
        }
        // Boosts page: hover a line for its label and value.
        if (shinyMode && shinyPage == 0) {
            shinyBoostRowAt(left, top, mouseX, mouseY)?.let { row ->
                guiGraphics.method_51434(field_22793, listOf(
                    class_2561.method_43470(row.label),
                    class_2561.method_43470(row.value).method_54663(0xFFC93C),
                ), mouseX, mouseY)
            }
        }
        // Odds page: hover a line for that feature's full per-pool odds breakdown.
        if (shinyMode && shinyPage == 1) {
            shinyFeatureRowAt(left, top, mouseX, mouseY)?.let { f ->
                if (f.lines.isNotEmpty()) guiGraphics.method_51434(
                    field_22793, f.lines.map { class_2561.method_43470(it.text).method_54663(it.color) }, mouseX, mouseY
                )
            }
        }
        // Radiant page: hover a row for its description lines.
        if (shinyMode && shinyPage == 2) {
            radiantFeatureRowAt(left, top, mouseX, mouseY)?.let { f ->
                if (f.lines.isNotEmpty()) guiGraphics.method_51434(
                    field_22793, f.lines.map { class_2561.method_43470(it.text).method_54663(it.color) }, mouseX, mouseY
                )
            }
        }
        // Combo view: hover the portrait for the combo rates.
        if (comboMode && comboPortraitHovered(left, top, mouseX, mouseY)) {
            val rates = ShinyOddsState.combo.rates
            if (rates.isNotEmpty()) guiGraphics.method_51434(
                field_22793, rates.map { class_2561.method_43470(it.text).method_54663(it.color) }, mouseX, mouseY
            )
        }
        // Toolbar tooltips name the view a click switches to, so the star reads "Show spawns"
        // while the shiny view is on.
        if (isStarHovered(left, top, mouseX, mouseY)) {
            guiGraphics.method_51438(field_22793, class_2561.method_43470(if (shinyMode) "Show spawns" else "Show shiny odds"), mouseX, mouseY)
        }
        if (comboButtonHovered(left, top, mouseX, mouseY)) {
            guiGraphics.method_51438(field_22793, class_2561.method_43470(if (comboMode) "Show spawns" else "Catch combo"), mouseX, mouseY)
        }
        if (pinButtonHovered(left, top, mouseX, mouseY)) {
            guiGraphics.method_51438(field_22793, class_2561.method_43470("Pin to screen"), mouseX, mouseY)
        }
        if (radarButtonHovered(left, top, mouseX, mouseY)) {
            guiGraphics.method_51438(field_22793, class_2561.method_43470("Spawns"), mouseX, mouseY)
        }
    }

    private fun drawShinyStar(guiGraphics: class_332, left: Int, top: Int) {
        val x = left + STAR_X
        val y = top + STAR_Y
        // Both states sample the top half (vOffset 0) of a texture that is 2 × STAR_SIZE tall; on
        // and off are told apart by swapping between two textures.
        val icon = if (shinyMode) shinyToggleOn else shinyToggleOff
        blitk(
            guiGraphics.method_51448(), texture = icon, x = x, y = y, width = STAR_SIZE, height = STAR_SIZE,
            vOffset = 0, textureHeight = 2 * STAR_SIZE,
        )
    }

    private fun isStarHovered(left: Int, top: Int, mouseX: Int, mouseY: Int): Boolean {
        val x = left + STAR_X; val y = top + STAR_Y
        // Half-open ranges: with STAR_X 144 and size 10, the star answers for panel x 144 through
        // 153.
        return mouseX in x until x + STAR_SIZE && mouseY in y until y + STAR_SIZE
    }

    // ──── Shiny mode ────────────────────────────────────────────────────────
    private fun renderShiny(guiGraphics: class_332, left: Int, top: Int, partialTick: Float) {
        // Horizontal centre of the grid area, 26 + (159 − 26) / 2 = 92 in panel coordinates, used
        // by every centred line in this view.
        val cx = left + GRID_X + (GRID_RIGHT - GRID_X) / 2
        val title = when (shinyPage) {
            0 -> "Active Shiny Boosts"
            1 -> "Shiny Rates"
            else -> "Radiant Rates"
        }
        guiGraphics.method_25300(field_22793, title, cx, top + GRID_Y - 11, 0xFFFFFF)
        val trackX0 = left + GRID_X
        val trackY = top + GRID_Y - 1
        guiGraphics.method_25294(trackX0, trackY, left + GRID_RIGHT, trackY + 1, SCROLLBAR_TRACK)
        // The radiant page has its own loaded flag; the boosts and rates pages share
        // ShinyOddsState.loaded.
        val loaded = if (shinyPage == 2) ShinyOddsState.radiantLoaded else ShinyOddsState.loaded
        if (!loaded) {
            // A server that never sends radiant data shouldn't read "Loading…" forever.
            val msg: class_2561 =
                if (shinyPage == 2 && ShinyOddsState.loaded) class_2561.method_43470("Unavailable from this server") else loadingText()
            guiGraphics.method_27534(field_22793, msg, cx, top + GRID_Y + 52, 0xFFFFFF)
        } else when (shinyPage) {
            0 -> renderShinyBoosts(guiGraphics, left, top, cx)
            1 -> renderShinyRates(guiGraphics, left, top)
            else -> renderRadiantRates(guiGraphics, left, top)
        }
        // Page counter such as "2/3" on the shiny rates page; it is drawn whatever the loading
        // state.
        guiGraphics.method_25300(field_22793, "${shinyPage + 1}/$SHINY_PAGES", cx, top + FOOTER_TEXT_Y, 0xFFFFFF)
    }

    private fun renderShinyBoosts(guiGraphics: class_332, left: Int, top: Int, cx: Int) {
        val list = ShinyOddsState.boosts
        if (list.isEmpty()) {
            guiGraphics.method_25300(field_22793, "No active shiny boosts", cx, top + GRID_Y + 52, 0xFFFFFF)
            return
        }
        // Label-only rows (full text shown in the hover tooltip) so nothing gets cut off.
        val x = left + GRID_X + 4
        // Rows start 6 px below the grid top and step by SHINY_LINE_H. shinyBoostRowAt repeats
        // these numbers, so both must change together.
        var y = top + GRID_Y + 6
        for (row in list) {
            guiGraphics.method_51433(field_22793, row.label, x, y, 0xFFFFFF, true)
            y += SHINY_LINE_H
        }
    }

    private fun shinyBoostRowAt(left: Int, top: Int, mouseX: Int, mouseY: Int): ShinyBoostLine? {
        // Only an x inside the grid span counts; y is then matched row by row against the same
        // layout the draw uses.
        if (mouseX !in (left + GRID_X)..(left + GRID_RIGHT)) return null
        val list = ShinyOddsState.boosts
        val startY = top + GRID_Y + 6
        for (i in list.indices) {
            val rowY = startY + i * SHINY_LINE_H
            // Each hover band runs from 1 px above a row to 11 px below it. With startY = top +
            // 50, row 2 (rowY = top + 74) answers from top + 73 up to but not including top + 85,
            // and the bands leave no gaps.
            if (mouseY in (rowY - 1) until (rowY + SHINY_LINE_H - 1)) return list[i]
        }
        return null
    }

    // ──── Catch combo view ────────────────────────────────────────────────────
    private fun renderCombo(guiGraphics: class_332, left: Int, top: Int, partialTick: Float) {
        val cx = left + GRID_X + (GRID_RIGHT - GRID_X) / 2
        guiGraphics.method_25300(field_22793, "Catch Combo", cx, top + GRID_Y - 11, 0xFFFFFF)
        // A 1 px divider under the title, at the same place the shiny view draws its line.
        guiGraphics.method_25294(left + GRID_X, top + GRID_Y - 1, left + GRID_RIGHT, top + GRID_Y, SCROLLBAR_TRACK)
        // The combo data lives in ShinyOddsState, which the same shiny request fills, so its
        // shared loaded flag gates this view.
        if (!ShinyOddsState.loaded) {
            guiGraphics.method_27534(field_22793, loadingText(), cx, top + GRID_Y + 52, 0xFFFFFF)
            return
        }
        val c = ShinyOddsState.combo
        drawComboPortrait(guiGraphics, left + COMBO_PORTRAIT_X, top + COMBO_PORTRAIT_Y, partialTick)
        // A blank name means no active combo; otherwise the name and count make a title such as
        // "Pikachu ×12".
        val title = if (c.name.isNotBlank()) "${c.name} ×${c.count}" else "No catch combo"
        guiGraphics.method_25300(field_22793, title, cx, top + COMBO_NAME_Y, 0xFFFFFF)
        // The returned y after the last details line places the widget toggle 2 px below it, but
        // never lower than panel y 180, above the arrow row at 182.
        val endY = drawWrappedCentered(guiGraphics, c.details, cx, top + COMBO_DETAILS_Y)
        // Overlay-widget toggle below the details; its label follows the widget state.
        drawWidgetButton(guiGraphics, cx, (endY + 2).coerceAtMost(top + 180))
    }

    /** Draws the combo species portrait inside a slot frame. */
    private fun drawComboPortrait(guiGraphics: class_332, px: Int, py: Int, partialTick: Float) {
        // The frame is drawn before the species lookup, so it still shows when the id is blank or
        // unknown and the method returns early.
        blitk(guiGraphics.method_51448(), slotTexture, px, py, COMBO_PORTRAIT_SIZE, COMBO_PORTRAIT_SIZE)
        val c = ShinyOddsState.combo
        val species = resolveSpecies(c.species) ?: return
        // The clip sits 1 px inside the 48 px frame, so the 4.8× scaled model stays within the
        // frame border.
        guiGraphics.method_44379(px + 1, py + 1, px + COMBO_PORTRAIT_SIZE - 1, py + COMBO_PORTRAIT_SIZE - 1)
        guiGraphics.method_51448().method_22903()
        try {
            // The model is anchored at the frame's horizontal centre, 2 px below its top, before
            // the scale is applied.
            guiGraphics.method_51448().method_22904(px + COMBO_PORTRAIT_SIZE / 2.0, py + 2.0, 0.0)
            guiGraphics.method_51448().method_22905(COMBO_PORTRAIT_SCALE, COMBO_PORTRAIT_SCALE, 1f)
            // Built with an empty aspect set, unlike the grid slots, which pass each spawn's
            // aspects.
            val renderable = RenderablePokemon(species, emptySet())
            // The "combo|" prefix keeps this portrait's float state apart from grid slot states,
            // whose keys start with the species id.
            drawProfilePokemon(
                renderable,
                matrixStack = guiGraphics.method_51448(),
                rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                state = states.getOrPut("combo|${c.species}") { FloatingState() },
                partialTicks = partialTick,
                scale = 4.5f,
            )
        } catch (_: Exception) {
        } finally {
            // The finally block undoes both setup calls made before the try, so a failed model
            // draw cannot leave them unbalanced for later drawing.
            guiGraphics.method_51448().method_22909()
            guiGraphics.method_44380()
        }
    }

    /** Draws pre-wrapped details lines centered on [centerX], down-scaled. Returns the Y after the last line. */
    private fun drawWrappedCentered(
        guiGraphics: class_332, lines: List<TooltipLine>, centerX: Int, startY: Int,
    ): Int {
        val pose = guiGraphics.method_51448()
        // Width in unscaled font pixels: (139 − 12) × (1 / 0.75) ≈ 169.3, truncated to 169, which
        // comes out at about 127 px on screen once drawn at 0.75.
        val wrapWidth = (OVERLAY_W - 2 * COMBO_DETAILS_PAD) * (1f / COMBO_DETAILS_SCALE)
        var y = startY
        for (tl in lines) {
            // An empty text line adds a blank 7 px gap instead of a wrapped line.
            if (tl.text.isEmpty()) { y += COMBO_DETAILS_LINE_H; continue }
            // Each coloured line is split by method_1728 at wrapWidth, and every piece is drawn on
            // its own row.
            for (wrapped in field_22793.method_1728(class_2561.method_43470(tl.text).method_54663(tl.color), wrapWidth.toInt())) {
                pose.method_22903()
                pose.method_22904(centerX.toDouble(), y.toDouble(), 0.0)
                pose.method_22905(COMBO_DETAILS_SCALE, COMBO_DETAILS_SCALE, 1f)
                // Drawn at local (0, 0) after the translate and scale, so the 0.75 scale shrinks
                // the glyphs but not the line's screen position.
                guiGraphics.method_35719(field_22793, wrapped, 0, 0, 0xFFFFFF)
                pose.method_22909()
                // The advance is a fixed 7 screen px per line, whatever the text scale.
                y += COMBO_DETAILS_LINE_H
            }
        }
        return y
    }

    // ──── Draggable combo overlay widget toggle (combo mode) ──────────────
    /** Toggle button laid out at [centerX]±half, top edge at [top]; ON reads red, OFF reads green. */
    private fun drawWidgetButton(guiGraphics: class_332, centerX: Int, top: Int) {
        val on = PokeRadarState.comboWidgetEnabled
        val label = if (on) "Disable Widget" else "Enable Widget"
        // Only the label is drawn; the click rect is the label width plus 10, and 11 px tall. For
        // a 70 px label the rect is 80 px wide, starting at centerX − 40.
        widgetBtnW = field_22793.method_1727(label) + 10
        widgetBtnH = 11
        widgetBtnX = centerX - widgetBtnW / 2
        widgetBtnY = top
        // Red while the widget is on (so clicking disables it), green while it is off.
        guiGraphics.method_25300(field_22793, label, centerX, widgetBtnY + 2, if (on) 0xFF6B6B else 0x66E06A)
    }

    private fun comboPortraitHovered(left: Int, top: Int, mouseX: Int, mouseY: Int): Boolean {
        val px = left + COMBO_PORTRAIT_X; val py = top + COMBO_PORTRAIT_Y
        // Same 48 × 48 square as the portrait frame, half-open on both axes.
        return mouseX in px until px + COMBO_PORTRAIT_SIZE && mouseY in py until py + COMBO_PORTRAIT_SIZE
    }

    private fun drawComboButton(guiGraphics: class_332, left: Int, top: Int) {
        // The texture is 2 × COMBO_BTN_H tall; vOffset takes the lower half while combo view is on
        // and the upper half otherwise.
        blitk(
            guiGraphics.method_51448(), comboButtonIcon, left + COMBO_BTN_X, top + COMBO_BTN_Y,
            COMBO_BTN_H, COMBO_BTN_W, vOffset = if (comboMode) COMBO_BTN_H else 0, textureHeight = 2 * COMBO_BTN_H,
        )
    }

    private fun comboButtonHovered(left: Int, top: Int, mouseX: Int, mouseY: Int): Boolean {
        val x = left + COMBO_BTN_X; val y = top + COMBO_BTN_Y
        // The hit rect uses COMBO_BTN_W on x and COMBO_BTN_H on y.
        return mouseX in x until x + COMBO_BTN_W && mouseY in y until y + COMBO_BTN_H
    }

    private fun drawPinButton(guiGraphics: class_332, left: Int, top: Int) {
        val x = left + PIN_X; val y = top + PIN_Y
        val gold = 0xFFFFC93C.toInt(); val gray = 0xFFC3CDD8.toInt()
        // Gold while pinned, or when this instance is being drawn as the HUD; grey otherwise.
        val color = if (PokeRadarState.pinned || hudMode) gold else gray
        // Thumbtack: pin head tapering down to the needle.
        guiGraphics.method_25294(x + 1, y + 1, x + 8, y + 3, color)
        // The four rects are 7, 5, 3 and 1 px wide, each stepping in by 1 px per side, and all fit
        // inside the 9 × 11 hover box.
        guiGraphics.method_25294(x + 2, y + 3, x + 7, y + 5, color)
        guiGraphics.method_25294(x + 3, y + 5, x + 6, y + 6, color)
        guiGraphics.method_25294(x + 4, y + 6, x + 5, y + 11, color)
    }

    private fun pinButtonHovered(left: Int, top: Int, mouseX: Int, mouseY: Int): Boolean {
        val x = left + PIN_X; val y = top + PIN_Y
        return mouseX in x until x + PIN_W && mouseY in y until y + PIN_H
    }

    private fun drawRadarButton(guiGraphics: class_332, left: Int, top: Int) {
        blitk(
            guiGraphics.method_51448(), radarTabIcon, left + RADAR_BTN_X, top + RADAR_BTN_Y,
            RADAR_BTN_SIZE, RADAR_BTN_SIZE,
        )
    }

    private fun radarButtonHovered(left: Int, top: Int, mouseX: Int, mouseY: Int): Boolean {
        val x = left + RADAR_BTN_X; val y = top + RADAR_BTN_Y
        // A square hit area of RADAR_BTN_SIZE, matching the icon drawn by drawRadarButton.
        return mouseX in x until x + RADAR_BTN_SIZE && mouseY in y until y + RADAR_BTN_SIZE
    }

    /** Resolves a combo species id (bare "pikachu" or "cobblemon:pikachu") to a live [Species]; null if unknown. */
    private fun resolveSpecies(name: String): Species? {
        // A blank name skips parsing and yields null, which drawComboPortrait treats as "draw the
        // frame only".
        if (name.isBlank()) return null
        // runCatching turns an id that fails to parse into null; a name without ':' goes through
        // cobblemonResource instead.
        val id = runCatching {
            if (name.contains(':')) class_2960.method_60654(name) else cobblemonResource(name)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(id)
    }

    /**
     * Used by both the drawing and the row hit-tests, so the n-th drawn row and the n-th hover
     * band always refer to the same feature.
     */
    private inline fun <T> visibleRateFeatures(features: List<T>, name: (T) -> String): List<T> =
        if (DeltaClient.config.isAcademy) features.filterNot { it.let(name) in ACADEMY_HIDDEN_RATE_FEATURES } else features

    // ──── Shiny rates view ──────────────────────────────────────────────────
    private fun renderShinyRates(guiGraphics: class_332, left: Int, top: Int) {
        // The name is left-aligned 4 px into the grid, badges follow it, and the value is
        // right-aligned to valRight, 2 px inside the grid's right edge.
        val x = left + GRID_X + 4
        val valRight = left + GRID_RIGHT - 2
        var y = top + GRID_Y + 6
        for (feature in visibleRateFeatures(ShinyOddsState.features) { it.name }) {
            guiGraphics.method_51433(field_22793, feature.name, x, y, 0xFFFFFF, true)
            // Badges start 2 px after the feature name, and each one advances bx by its own width
            // plus 2.
            var bx = x + field_22793.method_1727(feature.name) + 2
            // Badge strings other than the two handled here are ignored and take up no space.
            for (badge in feature.badges) {
                when (badge) {
                    "sandwich" -> {
                        guiGraphics.method_51433(field_22793, SANDWICH_GLYPH, bx, y, 0xFFFFFF, true)
                        bx += field_22793.method_1727(SANDWICH_GLYPH) + 2
                    }
                    "pokeball" -> {
                        // The ball badge takes the top half of a texture that is 2 × BADGE_BALL_H
                        // tall.
                        blitk(
                            guiGraphics.method_51448(), comboButtonIcon, bx, y - 1, BADGE_BALL_H, BADGE_BALL_W,
                            vOffset = 0, textureHeight = 2 * BADGE_BALL_H,
                        )
                        bx += BADGE_BALL_W + 2
                    }
                }
            }
            // Shown as a fraction; for example, a denominator of 512 gives "1/512", whose right
            // end sits at valRight.
            val value = "1/${feature.denominator}"
            guiGraphics.method_51433(field_22793, value, valRight - field_22793.method_1727(value), y, SHINY_VALUE_COLOR, true)
            y += SHINY_LINE_H
        }
    }

    // ──── Radiant rates page ────────────────────────────────────────────────
    private fun renderRadiantRates(guiGraphics: class_332, left: Int, top: Int) {
        val list = visibleRateFeatures(ShinyOddsState.radiantFeatures) { it.name }
        // An empty list after the academy filter also shows this message, even if the server sent
        // only hidden features.
        if (list.isEmpty()) {
            guiGraphics.method_25300(
                field_22793, "No radiant rates available",
                left + GRID_X + (GRID_RIGHT - GRID_X) / 2, top + GRID_Y + 52, 0xFFFFFF,
            )
            return
        }
        val x = left + GRID_X + 4
        val valRight = left + GRID_RIGHT - 2
        var y = top + GRID_Y + 6
        for (feature in list) {
            guiGraphics.method_51433(field_22793, feature.name, x, y, 0xFFFFFF, true)
            // Only the exact string "Disabled" is drawn grey; any other value uses the radiant
            // colour.
            val valColor = if (feature.value == "Disabled") DISABLED_VALUE_COLOR else RADIANT_VALUE_COLOR
            guiGraphics.method_51433(field_22793, feature.value, valRight - field_22793.method_1727(feature.value), y, valColor, true)
            y += SHINY_LINE_H
        }
    }

    /** The rate feature row under [mouseX]/[mouseY], for the odds tooltip; null if between rows. */
    private fun shinyFeatureRowAt(left: Int, top: Int, mouseX: Int, mouseY: Int): ShinyFeatureOdds? {
        // Same band arithmetic as shinyBoostRowAt, applied to the filtered rates list that
        // renderShinyRates draws.
        if (mouseX !in (left + GRID_X)..(left + GRID_RIGHT)) return null
        val list = visibleRateFeatures(ShinyOddsState.features) { it.name }
        val startY = top + GRID_Y + 6
        for (i in list.indices) {
            val rowY = startY + i * SHINY_LINE_H
            if (mouseY in (rowY - 1) until (rowY + SHINY_LINE_H - 1)) return list[i]
        }
        return null
    }

    /** The radiant-rate row under [mouseX]/[mouseY], for its description tooltip; null if between rows. */
    private fun radiantFeatureRowAt(left: Int, top: Int, mouseX: Int, mouseY: Int): RadiantFeatureOdds? {
        // Mirrors renderRadiantRates: same filtered list, start y and row height.
        if (mouseX !in (left + GRID_X)..(left + GRID_RIGHT)) return null
        val list = visibleRateFeatures(ShinyOddsState.radiantFeatures) { it.name }
        val startY = top + GRID_Y + 6
        for (i in list.indices) {
            val rowY = startY + i * SHINY_LINE_H
            if (mouseY in (rowY - 1) until (rowY + SHINY_LINE_H - 1)) return list[i]
        }
        return null
    }

    private fun toggleShinyMode() {
        // Entering the shiny view starts on page 0 and clears the search; odds are requested only
        // when switching on, because the grid does not use them.
        playRadarSound(CobblemonSounds.PC_CLICK)
        shinyMode = !shinyMode; comboMode = false; shinyPage = 0
        searchBox?.method_1852(""); searchBox?.field_22764 = !shinyMode
        if (shinyMode) requestShinyOdds()
    }

    private fun toggleComboMode() {
        // Same pattern for the combo view. Its data comes from the same shiny request, so
        // switching it on asks for shiny odds.
        playRadarSound(CobblemonSounds.PC_CLICK)
        comboMode = !comboMode; shinyMode = false
        searchBox?.method_1852(""); searchBox?.field_22764 = !comboMode
        if (comboMode) requestShinyOdds()
    }

    /** Back to the species grid from the toolbar's radar tab. */
    private fun selectSpawnView() {
        // No request is sent: the grid reads whatever SpawnInfoState already holds.
        playRadarSound(CobblemonSounds.PC_CLICK)
        shinyMode = false; comboMode = false
        searchBox?.method_1852(""); searchBox?.field_22764 = true
    }

    // ──── View cycling (species grid → combo → shiny odds, wrapping) ──────
    /** 0 = species grid, 1 = combo, 2 = shiny odds. */
    private fun currentViewIndex(): Int = when {
        // The numbering is the order cycleView steps through with its modulo.
        comboMode -> 1
        shinyMode -> 2
        else -> 0
    }

    /** Steps the view by [dir] (+1 forward, -1 backward) from the current page, wrapping. */
    fun cycleView(dir: Int) {
        playRadarSound(CobblemonSounds.PC_CLICK)
        // In HUD mode the combo view is never entered; each call just flips between spawns and
        // shiny odds, whatever dir is.
        if (hudMode) {
            // The HUD only toggles between spawns and shiny odds.
            shinyMode = !shinyMode; comboMode = false; shinyPage = 0
            if (shinyMode) requestShinyOdds()
            return
        }
        // Modulo that wraps both ways: from the grid (0) with dir −1, ((0 − 1) % 3 + 3) % 3 = 2,
        // the shiny view; from 2 with dir +1 it returns to 0.
        val next = (((currentViewIndex() + dir) % 3) + 3) % 3
        comboMode = next == 1; shinyMode = next == 2; shinyPage = 0
        searchBox?.method_1852(""); searchBox?.field_22764 = next == 0
        // Both non-grid views read ShinyOddsState, so either one triggers a request.
        if (next != 0) requestShinyOdds()
    }

    // ──── Combo overlay widget toggle ────────────────────────────────────────
    private fun toggleComboWidget() {
        playRadarSound(CobblemonSounds.PC_CLICK)
        // Each toggle, on or off, also moves the widget back to 6 px right of the panel and 40 px
        // below its top, clamped into the window, discarding any earlier dragged position.
        PokeRadarState.comboWidgetEnabled = !PokeRadarState.comboWidgetEnabled
        PokeRadarState.comboWidgetX = (originX() + PANEL_W + 6).coerceIn(0, (field_22789 - 41).coerceAtLeast(0))
        PokeRadarState.comboWidgetY = (originY() + 40).coerceIn(0, (field_22790 - 39).coerceAtLeast(0))
    }

    override fun method_25393() {
        super.method_25393()
        // Set on every tick while this screen runs, not just in method_25426, so tracking stays on
        // even if another instance's method_25432 turned it off.
        PokeRadarState.spawnTracking = true
        refreshTimer++
        // Re-request the shiny/combo data every 10 ticks.
        if (refreshTimer % 10 == 0) requestRadarData(spawn = false, shiny = true)
        // Reset after reaching 10, so the counter runs 1..10 and one shiny request goes out every
        // 10 ticks while the screen ticks.
        if (refreshTimer >= 10) refreshTimer = 0
    }

    private fun requestRadarData(spawn: Boolean, shiny: Boolean) {
        // Nothing is sent when both flags are false or the server cannot receive the packet; the
        // views then keep their loading or unavailable text.
        if ((spawn || shiny) && ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) {
            ClientPlayNetworking.send(RequestRadarDataPacket(spawn = spawn, shiny = shiny))
        }
    }

    private fun requestShinyOdds() = requestRadarData(spawn = false, shiny = true)

    /** "Pin to screen": switches to the HUD overlay and closes the screen so play resumes. */
    private fun pinToScreen() {
        playRadarSound(CobblemonSounds.PC_CLICK)
        // The combo view is left before pinning, since in HUD mode cycleView only moves between
        // spawns and shiny odds.
        if (comboMode) { comboMode = false; shinyMode = false }
        hudMode = true
        // Registers this very instance, so the view, page and position chosen here carry over to
        // the HUD drawing.
        PokeRadarState.pin(this)
        // Close the screen and drain pending presses of the radar page keys.
        field_22787?.method_1507(null)
        DeltaClient.radarPrevKey.method_1436()
        DeltaClient.radarNextKey.method_1436()
    }

    /** HUD-mode frame draw (not as the active screen). */
    fun renderAsHud(guiGraphics: class_332, partialTick: Float) {
        // Bounds are refreshed first so originX/originY clamp against the live window. The mouse
        // is passed as −1, −1, which no hit area contains because the origin is never negative.
        refreshHudBounds()
        method_25394(guiGraphics, -1, -1, partialTick)
    }

    /** The HUD draws this screen without opening it, so its width/height are not
     *  kept up to date by Minecraft. Sync them with the real window so the overlay
     *  can be drawn and dragged in-world. */
    private fun refreshHudBounds() {
        val mc = class_310.method_1551()
        field_22789 = mc.method_22683().method_4486()
        field_22790 = mc.method_22683().method_4502()
    }

    /**
     * Read-only view of the drag flag for the caller that routes HUD mouse motion.
     */
    val isHudDragging: Boolean get() = dragging

    /** Start dragging the overlay if the press lands inside it. */
    fun beginHudDrag(mx: Int, my: Int): Boolean {
        // In HUD mode a press anywhere on the panel starts a drag, while the full screen only
        // drags from the title strip.
        refreshHudBounds()
        val ox = originX(); val oy = originY()
        if (mx in ox until ox + PANEL_W && my in oy until oy + PANEL_H) {
            dragging = true; dragOffX = mx - ox; dragOffY = my - oy; return true
        }
        return false
    }

    fun updateHudDrag(mx: Int, my: Int) {
        if (!dragging) return
        refreshHudBounds()
        // Same clamp as the full-screen drag in method_25403, so the panel cannot be dragged off
        // the window.
        posX = (mx - dragOffX).coerceIn(0, (field_22789 - PANEL_W).coerceAtLeast(0))
        posY = (my - dragOffY).coerceIn(0, (field_22790 - PANEL_H).coerceAtLeast(0))
    }

    fun endHudDrag() { dragging = false }

    /**
     * Handles a click on the HUD, routed to the same behaviours as the full-screen toolbar buttons:
     * star -> shiny view, combo ball -> catch combo, radar tab -> spawns,
     * pin -> unpin, arrows -> page. Returns true if consumed.
     */
    fun hudClick(mx: Int, my: Int): Boolean {
        // Buttons are checked in a fixed order, and the first hit wins. The pin button here
        // unpins, the reverse of its action on the full screen.
        refreshHudBounds()
        val ox = originX(); val oy = originY()
        if (isStarHovered(ox, oy, mx, my)) { toggleShinyMode(); return true }
        if (comboButtonHovered(ox, oy, mx, my)) { toggleComboMode(); return true }
        if (radarButtonHovered(ox, oy, mx, my)) { selectSpawnView(); return true }
        if (pinButtonHovered(ox, oy, mx, my)) { unpinFromHud(); return true }
        // Page arrows along the panel bottom.
        val ay = oy + ARROW_Y
        // An arrow click counts only while that arrow's visibility flag from the last render is
        // set, so hidden arrows at page bounds ignore clicks.
        if (my in ay until ay + ARROW_H) {
            val lx = ox + ARROW_LEFT_X; val rx = ox + ARROW_RIGHT_X
            if (leftArrow?.field_22764 == true && mx in lx until lx + ARROW_W) {
                playRadarSound(class_3417.field_15015.comp_349()); changePage(-1); return true
            }
            if (rightArrow?.field_22764 == true && mx in rx until rx + ARROW_W) {
                playRadarSound(class_3417.field_15015.comp_349()); changePage(1); return true
            }
        }
        return false
    }

    private fun unpinFromHud() {
        playRadarSound(CobblemonSounds.PC_CLICK)
        // Clears the pinned state and plays a click; this instance no longer receives HUD input or
        // draws through renderAsHud.
        PokeRadarState.unpin()
    }

    private fun renderGrid(guiGraphics: class_332, left: Int, top: Int, spawns: List<SpawnEntry>, partialTick: Float) {
        for (visRow in 0 until VISIBLE_ROWS) {
            for (col in 0 until COLS) {
                // Row-major index into the filtered list: with scrollRow 3, visible row 1 and
                // column 2, the slot shows spawn (3 + 1) × 5 + 2 = 22.
                val idx = (scrollRow + visRow) * COLS + col
                // Indices only grow from here on, so once one slot is past the end every later
                // slot is too, and no empty frames are drawn.
                if (idx >= spawns.size) return
                val slotX = left + GRID_X + col * STRIDE
                val slotY = top + GRID_Y + visRow * STRIDE
                blitk(guiGraphics.method_51448(), slotTexture, slotX, slotY, SLOT, SLOT)
                val entry = spawns[idx]
                speciesOf(entry)?.let { species ->
                    renderSlotPokemon(guiGraphics, slotX, slotY, entry, species, partialTick)
                }
                renderSlotChance(guiGraphics, slotX, slotY, entry)
            }
        }
    }

    private fun renderSlotChance(guiGraphics: class_332, slotX: Int, slotY: Int, entry: SpawnEntry) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // The chance label is pushed to z 100, after the model was drawn, and is placed 1.5 px in
        // from the slot's top-left corner at half scale.
        pose.method_22904(0.0, 0.0, 100.0)
        drawScaledText(
            guiGraphics,
            text = text(formatChance(entry.percent)),
            x = slotX + 1.5,
            y = slotY + 2.5,
            scale = SLOT_TEXT_SCALE,
            shadow = true
        )
        pose.method_22909()
    }

    /**
     * Null or unknown buckets fall back to DEFAULT_TEXT_COLOR; only the four keys in RARITY_COLORS
     * get their own colour.
     */
    private fun rarityColor(bucket: String?): Int = bucket?.let { RARITY_COLORS[it] } ?: DEFAULT_TEXT_COLOR

    /**
     * Compact slot label: 12.6 gives "13%", 2.34 gives "2.3%", 0.05 gives "<0.1%", and 0 or
     * anything negative gives "0%".
     */
    private fun formatChance(percent: Float): String = when {
        percent >= 10f -> "${percent.roundToInt()}%"
        percent >= 0.1f -> "%.1f%%".format(percent)
        percent > 0f -> "<0.1%"
        else -> "0%"
    }

    // "Loading…" when the server can answer our radar request, "Unavailable here" when it can't.
    private fun loadingText(): class_2561 =
        class_2561.method_43470(if (ClientPlayNetworking.canSend(RequestRadarDataPacket.ID)) "Loading…" else "Unavailable here")

    private fun renderSlotPokemon(
        guiGraphics: class_332, slotX: Int, slotY: Int,
        entry: SpawnEntry, species: Species, partialTick: Float,
    ) {
        // The clip rect is slotX+1..slotX+24 by slotY+1..slotY+23, so one more pixel is trimmed at
        // the bottom than at the sides.
        val innerLeft = slotX + 1
        val innerTop = slotY + 1
        val innerRight = slotX + SLOT - 1
        val innerBottom = slotY + SLOT - 2
        guiGraphics.method_44379(innerLeft, innerTop, innerRight, innerBottom)
        guiGraphics.method_51448().method_22903()
        try {
            // Horizontal centering: scissor spans [slotX+1, slotX+24]; centre = slotX + 12.5.
            guiGraphics.method_51448().method_22904(slotX + SLOT / 2.0, slotY + 1.0, 0.0)
            // Scaled down to fit the slot.
            guiGraphics.method_51448().method_22905(2.5f, 2.5f, 1f)
            // Built with the spawn's aspects, so variants of one species render as listed.
            val renderable = RenderablePokemon(species, entry.aspects)
            drawProfilePokemon(
                renderable,
                matrixStack = guiGraphics.method_51448(),
                rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                state = stateFor(entry),
                partialTicks = partialTick,
                scale = 4.5f,
            )
        } catch (_: Exception) {
            // Rendering failed — silently skip; the slot bg texture still renders.
        } finally {
            // Undoes the two setup calls made before the try even when the model throws, so later
            // slots start from a clean state.
            guiGraphics.method_51448().method_22909()
            guiGraphics.method_44380()
        }
    }

    private fun renderScrollbar(guiGraphics: class_332, left: Int, top: Int) {
        val rows = rowCount()
        // No scrollbar when everything fits in the five visible rows.
        if (rows <= VISIBLE_ROWS) return
        val x0 = left + SCROLLBAR_X
        val x1 = x0 + SCROLLBAR_W
        val trackTop = top + GRID_Y
        val trackBottom = top + GRID_BOTTOM
        val trackH = trackBottom - trackTop
        // Example: 8 rows give a thumb of 133 × 5 / 8 = 83 px and maxScroll 3. At scrollRow 1 the
        // thumb top is trackTop + 1 × (133 − 83) / 3 = trackTop + 16.
        val thumbH = (trackH * VISIBLE_ROWS / rows).coerceAtLeast(SCROLLBAR_MIN_THUMB)
        val maxScroll = maxScrollRow()
        val thumbY = if (maxScroll == 0) trackTop
            else trackTop + scrollRow * (trackH - thumbH) / maxScroll
        guiGraphics.method_25294(x0, trackTop, x1, trackBottom, SCROLLBAR_TRACK)
        guiGraphics.method_25294(x0, thumbY, x1, thumbY + thumbH, SCROLLBAR_THUMB)
    }

    private fun renderFooterLabel(guiGraphics: class_332, left: Int, top: Int) {
        // Bucket name title-cased as the page label, e.g. "ultra-rare" shows as "Ultra Rare".
        val bucket = currentBucket() ?: return
        val cx = left + GRID_X + (GRID_RIGHT - GRID_X) / 2
        guiGraphics.method_25300(field_22793, titleCase(bucket.bucket), cx, top + FOOTER_TEXT_Y, 0xFFFFFF)
    }

    private fun renderSpawnTooltip(guiGraphics: class_332, entry: SpawnEntry, mouseX: Int, mouseY: Int) {
        val species = speciesOf(entry) ?: return
        val bucket = currentBucket()?.bucket
        // The mask drops the alpha byte, leaving the RGB value that method_54663 takes.
        val rarityRgb = rarityColor(bucket) and 0xFFFFFF
        val lines = mutableListOf<class_2561>()
        lines.add(species.translatedName)
        // The tooltip shows two decimals, where the slot label uses formatChance's compact form.
        lines.add(class_2561.method_43470("%.2f%%".format(entry.percent)).method_54663(rarityRgb))
        if (entry.aspects.isNotEmpty()) {
            val aspectsText = entry.aspects.joinToString(", ") { titleCase(it) }
            lines.add(class_2561.method_43470(aspectsText).method_27692(class_124.field_1075))
        }
        guiGraphics.method_51434(field_22793, lines, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Order matters: the combo widget drag and its toggle are checked first, then the
        // title-bar drag, then the toolbar icons, and the grid last.
        if (button == 0) {
            // Grab the combo widget to drag it (combo mode).
            if (comboMode && PokeRadarState.comboWidgetEnabled &&
                ComboWidget.isHovered(PokeRadarState.comboWidgetX, PokeRadarState.comboWidgetY, mouseX.toInt(), mouseY.toInt())
            ) {
                widgetDragging = true
                widgetDragOffX = mouseX.toInt() - PokeRadarState.comboWidgetX
                widgetDragOffY = mouseY.toInt() - PokeRadarState.comboWidgetY
                return true
            }
            // Uses the rect recorded on the last combo render; the comboMode check keeps a stale
            // rect from other views from matching.
            if (comboMode && mouseX.toInt() in widgetBtnX until widgetBtnX + widgetBtnW &&
                mouseY.toInt() in widgetBtnY until widgetBtnY + widgetBtnH
            ) { toggleComboWidget(); return true }
            // Drag the panel by any free title-bar strip (not the icons/search box).
            if (inTitleBar(mouseX.toInt(), mouseY.toInt())) {
                dragging = true
                dragOffX = mouseX.toInt() - originX(); dragOffY = mouseY.toInt() - originY(); return true
            }
            // Hit-tests reuse originX()/originY(), the same origin render used, so clicks line up
            // with the drawn icons.
            if (isStarHovered(originX(), originY(), mouseX.toInt(), mouseY.toInt())) {
                toggleShinyMode(); return true
            }
            if (comboButtonHovered(originX(), originY(), mouseX.toInt(), mouseY.toInt())) {
                toggleComboMode(); return true
            }
            if (pinButtonHovered(originX(), originY(), mouseX.toInt(), mouseY.toInt())) {
                pinToScreen(); return true
            }
            if (radarButtonHovered(originX(), originY(), mouseX.toInt(), mouseY.toInt())) {
                selectSpawnView(); return true
            }
            // Click a slot to open that Pokémon in the Pokédex info page (skip in shiny/combo view).
            if (!shinyMode && !comboMode) {
                // A slot click opens the Pokédex for that spawn in the currently filtered list;
                // gaps and empty slots fall through.
                val idx = slotIndexAt(mouseX.toInt(), mouseY.toInt())
                val spawns = currentSpawns()
                if (idx in spawns.indices) { openPokedexFor(spawns[idx]); return true }
            }
        }
        // Unhandled clicks go to the superclass, which is how the registered widgets receive their
        // presses.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (shinyMode || comboMode) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        // A purely horizontal scroll is passed on unchanged.
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val maxScroll = maxScrollRow()
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        // scrollY > 0 is wheel-up, which scrolls toward the top (decrements the row offset).
        val delta = if (scrollY > 0) -1 else 1
        scrollRow = (scrollRow + delta).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // Combo widget drag takes priority (only one drag mode active at a time).
        if (widgetDragging && button == 0) {
            // The widget position is clamped into the window, as in toggleComboWidget.
            PokeRadarState.comboWidgetX =
                (mouseX.toInt() - widgetDragOffX).coerceIn(0, (field_22789 - 41).coerceAtLeast(0))
            PokeRadarState.comboWidgetY =
                (mouseY.toInt() - widgetDragOffY).coerceIn(0, (field_22790 - 39).coerceAtLeast(0))
            return true
        }
        if (dragging && button == 0) {
            // The panel origin is clamped so the whole 191 × 207 panel stays inside the window.
            posX = (mouseX.toInt() - dragOffX).coerceIn(0, (field_22789 - PANEL_W).coerceAtLeast(0))
            posY = (mouseY.toInt() - dragOffY).coerceIn(0, (field_22790 - PANEL_H).coerceAtLeast(0))
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Release only ends whichever drag is active and consumes the event; a release with no
        // drag goes to the superclass.
        if (widgetDragging && button == 0) { widgetDragging = false; return true }
        if (dragging && button == 0) { dragging = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    // The free top strip left of the icons (clear of the radar/star/combo/pin buttons + search box).
    private fun inTitleBar(mx: Int, my: Int): Boolean {
        // The strip is 115 px wide and 28 px tall: it stops before the radar icon at x 117 and
        // above the search box at y 30.
        val ox = originX(); val oy = originY()
        return mx in ox until ox + 115 && my in oy until oy + 28
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Radar page keys are handled here unless the search box has focus.
        if (searchBox?.method_25370() != true) {
            // Only while the search box lacks focus, so characters bound to these keys are typed
            // into the box instead.
            val prev = DeltaClient.radarPrevKey.method_1417(keyCode, scanCode)
            val next = DeltaClient.radarNextKey.method_1417(keyCode, scanCode)
            if (prev || next) {
                // If a key matches both bindings, next wins and the direction is +1.
                val dir = if (next) 1 else -1
                // Shift + a page key cycles the whole view; without Shift it pages within the view.
                if (class_437.method_25442()) {
                    cycleView(dir)
                } else {
                    playRadarSound(class_3417.field_15015.comp_349())
                    changePage(dir)
                }
                return true
            }
        }
        // The inventory key closes the screen unless the search box has focus.
        if (searchBox?.method_25370() != true && isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            // Goes through method_25419, so the close sound plays and the parent screen comes
            // back.
            method_25419(); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25432() {
        // Drops the update callback so spawn data changes no longer reach this instance.
        SpawnInfoState.onUpdate = null
        // A still-pinned HUD keeps spawn tracking alive.
        PokeRadarState.spawnTracking = shouldTrackSpawns()
        super.method_25432()
    }

    /**
     * True if another radar screen is now the current screen, or if a HUD is pinned; otherwise
     * tracking stops with this screen.
     */
    private fun shouldTrackSpawns(): Boolean =
        class_310.method_1551().field_1755.let { it is PokeRadarScreen && it !== this } || PokeRadarState.pinned

    override fun method_25419() {
        playRadarSound(CobblemonSounds.PC_OFF)
        SpawnInfoState.onUpdate = null
        // Returns to the screen this one was opened from; parent defaults to null.
        field_22787?.method_1507(parent)
    }

    /** Plays a UI sound client-side. */
    private fun playRadarSound(sound: class_3414) {
        // Does nothing when field_22787 is null.
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, 1.0f))
    }

    private fun openPokedexFor(entry: SpawnEntry) {
        // Unknown or unparsable species ids do nothing, so the click is still consumed without
        // opening anything.
        val species = speciesOf(entry) ?: return
        // Stop listening for spawn updates before leaving this screen.
        SpawnInfoState.onUpdate = null
        class_310.method_1551().method_1507(
            ModifiedPokedexGUI(PokedexType.RED, species.resourceIdentifier, null)
        )
    }

    /**
     * Public so the arrow widgets and external key handling can page. It clamps rather than wraps.
     */
    fun changePage(delta: Int) {
        // The combo view has no pages; the shiny view pages through its sub-pages.
        if (comboMode) return
        if (shinyMode) {
            // Clamped, not wrapped: pressing next on page 2 stays on 2, and updateArrows hides the
            // right arrow there.
            shinyPage = (shinyPage + delta).coerceIn(0, SHINY_PAGES - 1)
            return
        }
        val size = SpawnInfoState.buckets.size
        // With no buckets there is nothing to page to.
        if (size == 0) return
        // Example: with 4 buckets, pageIndex 3 plus 1 stays 3. A new page starts at the top with
        // an empty search.
        pageIndex = (pageIndex + delta).coerceIn(0, size - 1)
        scrollRow = 0
        searchBox?.method_1852("")
    }

    private fun onSpawnInfoUpdated() {
        // The coerceAtLeast(0) keeps the range valid when the list is empty: size 0 gives bound
        // −1, lifted to 0.
        pageIndex = pageIndex.coerceIn(0, (SpawnInfoState.buckets.size - 1).coerceAtLeast(0))
    }

    private fun updateArrows() {
        // The combo view has no pages, so both arrows are hidden.
        if (comboMode) { leftArrow?.field_22764 = false; rightArrow?.field_22764 = false; return }
        if (shinyMode) {
            leftArrow?.field_22764 = shinyPage > 0
            rightArrow?.field_22764 = shinyPage < SHINY_PAGES - 1
            return
        }
        val size = SpawnInfoState.buckets.size
        leftArrow?.field_22764 = pageIndex > 0
        // With 3 buckets on page 2 only the left arrow shows. With no buckets, size − 1 is −1, so
        // both arrows are hidden.
        rightArrow?.field_22764 = pageIndex < size - 1
    }

    /**
     * Null when pageIndex is past the end, which callers treat as an empty grid or no footer.
     */
    private fun currentBucket(): BucketSpawnInfo? = SpawnInfoState.buckets.getOrNull(pageIndex)

    private fun currentSpawns(): List<SpawnEntry> {
        val bucket = currentBucket() ?: return emptyList()
        // A bucket whose spawns list is null shows as empty.
        val all = bucket.spawns ?: return emptyList()
        // The query is trimmed and lower-cased; an empty or blank query returns the bucket's list
        // unfiltered.
        val q = searchBox?.method_1882()?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (q.isEmpty()) return all
        // Matches against the part after ':' (the whole id when there is none), so "chu" finds
        // "cobblemon:pikachu" but the namespace itself never matches.
        return all.filter { entry -> entry.species.substringAfter(':').lowercase(Locale.ROOT).contains(q) }
    }

    /**
     * Ceiling division: 11 spawns give (11 + 4) / 5 = 3 rows, and 0 spawns give 0.
     */
    private fun rowCount(): Int = (currentSpawns().size + COLS - 1) / COLS

    /**
     * Example: 12 rows with 5 visible allow scrolling to row 7; 5 or fewer rows give 0.
     */
    private fun maxScrollRow(): Int = (rowCount() - VISIBLE_ROWS).coerceAtLeast(0)

    /**
     * Uses the same origin, geometry and scrollRow as renderGrid, so the index returned is the one
     * drawn under the cursor.
     */
    private fun slotIndexAt(mouseX: Int, mouseY: Int): Int {
        val left = originX(); val top = originY()
        val spawns = currentSpawns()
        for (visRow in 0 until VISIBLE_ROWS) {
            for (col in 0 until COLS) {
                val slotX = left + GRID_X + col * STRIDE
                val slotY = top + GRID_Y + visRow * STRIDE
                if (mouseX in slotX until (slotX + SLOT) && mouseY in slotY until (slotY + SLOT)) {
                    val idx = (scrollRow + visRow) * COLS + col
                    // A hit on a slot past the end of the filtered list returns −1, as a miss
                    // does.
                    return if (idx < spawns.size) idx else -1
                }
            }
        }
        return -1
    }

    private fun speciesOf(entry: SpawnEntry): Species? {
        // A parse failure becomes null instead of throwing during render or click handling.
        val rl = runCatching {
            if (':' in entry.species) class_2960.method_60654(entry.species) else cobblemonResource(entry.species)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(rl)
    }

    private fun stateFor(entry: SpawnEntry): FloatingState {
        // Aspects are sorted so the same set in a different order shares one float state; for
        // example, pikachu with {"shiny","female"} uses the key "pikachu|female,shiny".
        val key = "${entry.species}|${entry.aspects.sorted().joinToString(",")}"
        return states.getOrPut(key) { FloatingState() }
    }

    /**
     * Splits on '-', '_' and space and upper-cases each word's first letter: "ultra-rare" becomes
     * "Ultra Rare".
     */
    private fun titleCase(s: String): String =
        s.split('-', '_', ' ').joinToString(" ") { w -> w.replaceFirstChar { it.uppercase(Locale.ROOT) } }
}
