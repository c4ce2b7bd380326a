/*
 * Shows a framed, zoomable map of one configured area, built from a grid of tile textures, with
 * clickable warp markers and the local player's head. The first init picks the starting centre and
 * zoom. Each render can snap the view to the player, draws only the visible tiles, then draws
 * markers, frame, title and zoom readout. Mouse drag and scroll change the texel centre and zoom,
 * and clamp always runs afterwards so the view stays over the map. Sizes convert as GUI units
 * times guiScale divided by zoom, giving texels. When a tutorial run id is given, the panel is
 * shrunk into the upper part of the screen, mouse input is divided by the same scale, and back,
 * marker and close actions go to the tutorial client instead.
 */
package com.dorsalio.deltaclient.gui.worldmap

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_437
import net.minecraft.class_490
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Zoomable, draggable tile map of one area, with warp markers and a player head marker. Scrolling
 * steps one rung of the [ZOOM_LADDER] per notch and dragging pans; both stop following the player.
 */
class AreaMapScreen(
    private val parent: class_437? = null,
    private val config: AreaMapConfig = AREA_ZERO,
    private val initialCenterTexelX: Double? = null,
    private val initialCenterTexelY: Double? = null,
    private val initialZoom: Double? = null,
    private val tutorialRun: UUID? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.areamap.title")) {

    /** The map's total size in texels. */
    private val mapWidth = config.tileCols * config.tileSize
    /**
     * Both sizes are in map texels; for SAFARI_ZONE, 5 columns and 3 rows of 512 give 2560 by
     * 1536.
     */
    private val mapHeight = config.tileRows * config.tileSize

    /** One texture per tile, row by row. */
    private val tiles: List<MapTile> = buildList {
        // Tiles are listed in row-major order, with texture paths built from the config id and the
        // row and column; tiles outside the view are skipped only at draw time.
        for (row in 0 until config.tileRows) {
            for (col in 0 until config.tileCols) {
                add(MapTile(row, col, assetResource("textures/gui/worldmap/map/${config.id}/tile_${row}_${col}.png")))
            }
        }
    }
    /**
     * Order matters: later markers are drawn on top and markerAt checks them in reverse, so
     * overlapping icons resolve to the one seen on top.
     */
    private val markers = config.markers

    /**
     * Row and column place the tile's top-left corner at texel (col·tileSize, row·tileSize).
     */
    private data class MapTile(val row: Int, val col: Int, val texture: class_2960)

    /**
     * Outside a tutorial run this is always 1. In a tutorial run the panel must fit within the
     * screen width less 8 and within 65% of the height less 4, never above 1 and never below 0.1;
     * e.g. a 400×300 GUI gives min(392/345, 191/207) ≈ 0.923.
     */
    private fun panelScale(): Double =
        if (tutorialRun == null) 1.0
        else minOf(1.0, minOf(
            (field_22789 - 8.0) / MENU_WIDTH,
            (field_22790 * 0.65 - 4.0) / MENU_HEIGHT
        )).coerceAtLeast(0.1)

    /**
     * Centres the panel horizontally in the unscaled space that renderMap draws in; e.g. width 400
     * at scale 1 gives (400 − 345) / 2 = 27 after the integer division.
     */
    private fun originX(): Int =
        (field_22789 / panelScale() - MENU_WIDTH).toInt() / 2

    /**
     * In a tutorial run the panel is centred within the top 65% of the height, which leaves the
     * rest for the tutorial content drawn below it in the render override.
     */
    private fun originY(): Int =
        ((if (tutorialRun == null) field_22790.toDouble() else field_22790 * 0.65) / panelScale() - MENU_HEIGHT).toInt() / 2

    /**
     * Canvas edges are in the same unscaled GUI units as the origin, so every hit test compares
     * mouse positions that were first divided by panelScale.
     */
    private fun canvasLeft() = originX() + CANVAS_X
    private fun canvasTop() = originY() + CANVAS_Y

    /** Screen pixels per GUI unit, including the panel scale. */
    private fun guiScale(): Double = class_310.method_1551().method_22683().method_4495() * panelScale()

    /** Zoom at which the whole map fits the canvas. */
    private fun fitZoom(gs: Double): Double = min(CANVAS_W * gs / mapWidth, CANVAS_H * gs / mapHeight)

    /** Lowest allowed zoom: the fit zoom or the first rung of [ZOOM_LADDER], whichever is smaller. */
    private fun minZoom(gs: Double): Double = min(fitZoom(gs), ZOOM_LADDER.first())

    /** The zoom rungs in effect: the bottom rung drops to [minZoom] where fit undercuts it. */
    private fun effectiveLadder(gs: Double): List<Double> =
        (listOf(minZoom(gs)) + ZOOM_LADDER.filter { it > minZoom(gs) }).distinct()

    /** Latched off by dragging or zooming. */
    private var followPlayer = true

    /** Texel center of the view and current zoom. */
    private var centerX = mapWidth / 2.0
    private var centerY = mapHeight / 2.0
    private var zoom = INITIAL_ZOOM
    /**
     * Set by the first init, so later init calls keep the current centre and only re-clamp the
     * zoom.
     */
    private var initialized = false

    /**
     * Drag state is set only by a left click inside the canvas that hit neither the back icon nor
     * a marker; the last mouse position is kept in unscaled panel units.
     */
    private var isDragging = false
    private var lastDragX = 0.0
    private var lastDragY = 0.0

    /**
     * Keeps a view of half-extent halfTex inside [0, axisSize]; when the view is wider than the
     * map (lo > hi) the map is centred instead. E.g. a 1536-texel axis at zoom 0.0625 with gs 2
     * has halfTex 158·2/2/0.0625 = 2528, so the centre becomes 768.
     */
    private fun clampAxis(center: Double, halfTex: Double, axisSize: Int): Double {
        val lo = halfTex
        val hi = axisSize - halfTex
        return if (lo > hi) axisSize / 2.0 else center.coerceIn(lo, hi)
    }
    /**
     * Half the canvas converted to texels: GUI units times gs give screen pixels, and dividing by
     * zoom gives texels. Call this after any change to the centre, the zoom or the GUI scale.
     */
    private fun clamp(gs: Double) {
        val halfTexW = CANVAS_W * gs / 2.0 / zoom
        val halfTexH = CANVAS_H * gs / 2.0 / zoom
        centerX = clampAxis(centerX, halfTexW, mapWidth)
        centerY = clampAxis(centerY, halfTexH, mapHeight)
    }

    /**
     * Half-open bounds in unscaled GUI units, so callers in tutorial mode must divide the mouse by
     * panelScale first.
     */
    private fun isInsideCanvas(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= canvasLeft() && mouseX < canvasLeft() + CANVAS_W &&
        mouseY >= canvasTop() && mouseY < canvasTop() + CANVAS_H

    /** Map texel X for a world X. */
    private fun worldToTexelX(worldX: Double) = worldX + config.worldOriginX

    /** Map texel Z for a world Z. */
    private fun worldToTexelZ(worldZ: Double) = worldZ + config.worldOriginZ

    /**
     * Int overloads for the marker world positions.
     */
    private fun worldToTexelX(worldX: Int) = worldToTexelX(worldX.toDouble())
    private fun worldToTexelZ(worldZ: Int) = worldToTexelZ(worldZ.toDouble())

    /** Player position as texel coordinates, or `null` when they aren't in this map's dimension. */
    private fun playerTexel(partialTick: Float): Pair<Double, Double>? {
        // A config without a dimension never shows the player; otherwise the player is shown only
        // when the current level's dimension id equals it.
        val dimension = config.dimension ?: return null
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724 ?: return null
        val levelDim = minecraft.field_1687?.method_27983()?.method_29177()
        if (levelDim != dimension) return null
        // Interpolates between the previous-tick and current position by partialTick so the head
        // and the followed view move smoothly between ticks; init passes 1 to get the current
        // position.
        val x = class_3532.method_16436(partialTick.toDouble(), player.field_6014, player.method_23317())
        val z = class_3532.method_16436(partialTick.toDouble(), player.field_5969, player.method_23321())
        return worldToTexelX(x) to worldToTexelZ(z)
    }

    /** Player texel to center the view on, or `null` once following has been stopped. */
    private fun followCenter(partialTick: Float): Pair<Double, Double>? =
        if (!followPlayer) null else playerTexel(partialTick)

    /**
     * The first call picks the starting view. Every later call keeps the centre and zoom and only
     * re-clamps them, since minZoom depends on the GUI scale, which can change between calls.
     */
    override fun method_25426() {
        super.method_25426()
        val gs = guiScale()
        if (!initialized) {
            // First open: explicit arguments win, then the player's position, then the map center.
            val focus = followCenter(1f)
            // An explicit zoom beats FOLLOW_ZOOM (used when the player is on this map), which
            // beats INITIAL_ZOOM; the result is always kept between minZoom and MAX_ZOOM.
            zoom = (initialZoom ?: if (focus != null) FOLLOW_ZOOM else INITIAL_ZOOM).coerceIn(minZoom(gs), MAX_ZOOM)
            // Each axis falls back on its own, so giving only one explicit centre coordinate pairs
            // it with the player's or the map's other coordinate.
            centerX = initialCenterTexelX ?: focus?.first ?: mapWidth / 2.0
            centerY = initialCenterTexelY ?: focus?.second ?: mapHeight / 2.0
            initialized = true
        } else {
            zoom = zoom.coerceIn(minZoom(gs), MAX_ZOOM)
        }
        // Clamp runs last on both paths, so a centre taken from arguments or from a player near
        // the map edge is pulled inside.
        clamp(gs)
    }

    /** Skips the blurred background. */
    override fun method_57734(partialTick: Float) {}

    /** Skips the menu background. */
    override fun method_57735(guiGraphics: class_332) {}

    /** Don't pause the game while the map is open. */
    override fun method_25421(): Boolean = false

    /**
     * Outside a tutorial run the map draws at 1:1. In a tutorial run the pose is scaled by
     * panelScale inside a push/pop, and the mouse is divided by the same factor so hover tests
     * match. The tutorial content is drawn after the pop, at the panel's scaled bottom edge.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val scale = panelScale()
        if (tutorialRun == null) {
            renderMap(guiGraphics, mouseX, mouseY, partialTick)
            return
        }
        guiGraphics.method_51448().method_22903()
        try {
            guiGraphics.method_51448().method_22905(scale.toFloat(), scale.toFloat(), 1f)
            renderMap(guiGraphics, (mouseX / scale).toInt(), (mouseY / scale).toInt(), partialTick)
        } finally {
            // The finally block pops the pose even if drawing throws, which keeps the pose stack
            // balanced.
            guiGraphics.method_51448().method_22909()
        }
        AreaZeroTutorialClient.renderBelow(guiGraphics, partialTick, ((originY() + MENU_HEIGHT) * scale).toInt())
    }

    /**
     * Every coordinate here is in unscaled panel units; the caller has already applied panelScale
     * to the pose and the mouse.
     */
    private fun renderMap(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val ox = originX()
        val oy = originY()
        val gs = guiScale()
        // Per-frame snap keeps the view on the player while following.
        followCenter(partialTick)?.let { (cx, cy) ->
            centerX = cx
            centerY = cy
            // Clamping after the snap stops the view at the map border when the player is near an
            // edge, so no space beyond the map is shown.
            clamp(gs)
        }

        // View extents in texels; e.g. gs 2 and zoom 0.5 give 299·2/2/0.5 = 598 texels either side
        // of centerX.
        val halfTexW = CANVAS_W * gs / 2.0 / zoom
        val halfTexH = CANVAS_H * gs / 2.0 / zoom
        val viewLeftTexel   = centerX - halfTexW
        val viewTopTexel    = centerY - halfTexH
        val viewRightTexel  = centerX + halfTexW
        val viewBottomTexel = centerY + halfTexH

        // Clip drawing to the canvas, in panel-scaled coordinates.
        val tutorialScale = panelScale()
        // The rectangle is multiplied by tutorialScale to match the outer pose scale applied in
        // the render override, so the clip lines up with the scaled canvas.
        guiGraphics.method_44379(
            (canvasLeft() * tutorialScale).roundToInt(),
            (canvasTop() * tutorialScale).roundToInt(),
            ((canvasLeft() + CANVAS_W) * tutorialScale).roundToInt(),
            ((canvasTop() + CANVAS_H) * tutorialScale).roundToInt()
        )

        // Canvas backdrop for areas no tile covers.
        guiGraphics.method_25294(canvasLeft(), canvasTop(), canvasLeft() + CANVAS_W, canvasTop() + CANVAS_H, BACKGROUND_COLOR)

        // Tiles are drawn in screen pixels, so undo the GUI scale.
        guiGraphics.method_51448().method_22903()
        // Transform order: move to the canvas corner, switch to screen pixels, shift by the
        // rounded view offset, then scale by zoom so that one unit is one texel. A tile at texel x
        // lands at screen pixel x·zoom − round(viewLeft·zoom) from the canvas edge.
        guiGraphics.method_51448().method_22904(canvasLeft().toDouble(), canvasTop().toDouble(), 0.0)
        guiGraphics.method_51448().method_22905(1f / gs.toFloat(), 1f / gs.toFloat(), 1f)
        // Snap the view offset to whole screen pixels.
        guiGraphics.method_51448().method_22904(
            -(viewLeftTexel * zoom).roundToInt().toDouble(),
            -(viewTopTexel * zoom).roundToInt().toDouble(),
            0.0
        )
        guiGraphics.method_51448().method_22905(zoom.toFloat(), zoom.toFloat(), 1f)

        // Draw only the tiles that overlap the view.
        val tileSize = config.tileSize
        // The bounds tests below use strict edges, so a tile that only touches the view edge is
        // skipped.
        for (tile in tiles) {
            val tileLeftTexel   = tile.col * tileSize.toDouble()
            val tileTopTexel    = tile.row * tileSize.toDouble()
            val tileRightTexel  = tileLeftTexel   + tileSize
            val tileBottomTexel = tileTopTexel    + tileSize
            if (tileRightTexel  <= viewLeftTexel  || tileLeftTexel   >= viewRightTexel) continue
            if (tileBottomTexel <= viewTopTexel   || tileTopTexel    >= viewBottomTexel) continue
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture     = tile.texture,
                x           = tile.col * tileSize,
                y           = tile.row * tileSize,
                width       = tileSize,
                height      = tileSize
            )
        }
        // Popping here restores the GUI-unit pose, so markers and the head are drawn in canvas GUI
        // coordinates.
        guiGraphics.method_51448().method_22909()

        // Markers: a 9×13 icon per warp, centered on its world position; the hovered one is brighter.
        val hoveredMarker = markerAt(mouseX.toDouble(), mouseY.toDouble())
        for (marker in markers) {
            // texelToScreenX rounds the same way as the tile translation, so icons stay on the
            // tiles' pixel grid; subtracting the anchor puts the icon's (4, 6) pixel on the
            // location.
            val screenX = texelToScreenX(worldToTexelX(marker.worldX), gs, viewLeftTexel) - MARKER_ANCHOR_X
            val screenY = texelToScreenY(worldToTexelZ(marker.worldZ), gs, viewTopTexel) - MARKER_ANCHOR_Y
            // Icons wholly outside the canvas are skipped; partly visible ones are drawn and cut
            // by the scissor.
            if (screenX + MARKER_W <= canvasLeft() || screenX >= canvasLeft() + CANVAS_W) continue
            if (screenY + MARKER_H <= canvasTop() || screenY >= canvasTop() + CANVAS_H) continue
            // The identity check picks the exact marker instance returned by markerAt; 1.4
            // multiplies each colour channel.
            val brightness = if (marker === hoveredMarker) 1.4 else 1.0
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = markerIcon,
                x = screenX,
                y = screenY,
                width = MARKER_W,
                height = MARKER_H,
                textureWidth = MARKER_W,
                textureHeight = MARKER_H,
                red = brightness,
                green = brightness,
                blue = brightness
            )
        }

        // Player head marker: the skin's face (8,8) and hat layer (40,8), drawn at the player's
        // position while it is on the canvas.
        playerTexel(partialTick)?.let { (mx, my) ->
            val screenX = texelToScreenX(mx, gs, viewLeftTexel) - PLAYER_HEAD_ANCHOR
            val screenY = texelToScreenY(my, gs, viewTopTexel) - PLAYER_HEAD_ANCHOR
            val onCanvas = screenX + PLAYER_HEAD_SIZE > canvasLeft() && screenX < canvasLeft() + CANVAS_W &&
                           screenY + PLAYER_HEAD_SIZE > canvasTop()  && screenY < canvasTop()  + CANVAS_H
            // Uses the local player's skin texture; with no player or no texture the head is
            // skipped for that frame.
            val skin = class_310.method_1551().field_1724?.method_52814()?.comp_1626()
            if (onCanvas && skin != null) {
                val pose = guiGraphics.method_51448()
                pose.method_22903()
                val s = 1.0f
                pose.method_22904(screenX, screenY, 0.0)
                pose.method_22905(s, s, 1f)
                // A 10×10 backdrop, one unit larger on each side, frames the face. The face and
                // hat layers are then drawn at the same spot, so the hat overlays the face.
                guiGraphics.method_25294(-1, -1, PLAYER_HEAD_SIZE + 1, PLAYER_HEAD_SIZE + 1, BACKGROUND_COLOR)
                blitk(matrixStack = pose, texture = skin, x = 0, y = 0, width = FACE, height = FACE, uOffset = HEAD_U, vOffset = HEAD_V, textureWidth = SKIN_TEX, textureHeight = SKIN_TEX)
                blitk(matrixStack = pose, texture = skin, x = 0, y = 0, width = FACE, height = FACE, uOffset = HAT_U, vOffset = HAT_V, textureWidth = SKIN_TEX, textureHeight = SKIN_TEX)
                pose.method_22909()
            }
        }

        // The scissor must end before the frame, back icon and labels, which lie outside the
        // canvas.
        guiGraphics.method_44380()

        // Frame image on top so its transparent canvas window reveals the map behind it.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture     = frame,
            x           = ox,
            y           = oy,
            width       = MENU_WIDTH,
            height      = MENU_HEIGHT,
        )

        // Back icon.
        blitk(
            matrixStack   = guiGraphics.method_51448(),
            texture       = backIcon,
            x             = ox + BACK_ICON_X,
            y             = oy + BACK_ICON_Y,
            width         = BACK_ICON_WIDTH,
            height        = BACK_ICON_HEIGHT,
            vOffset       = if (isBackIconHovered(mouseX, mouseY)) BACK_ICON_HEIGHT else 0,
            textureWidth  = BACK_ICON_WIDTH,
            textureHeight = BACK_ICON_TEXTURE_HEIGHT,
        )

        // Title.
        guiGraphics.method_25303(field_22793, config.displayName, ox + TITLE_LEFT, oy + TOP_BAR_Y, TEXT_COLOR)
        // Zoom readout, centered at the top of the canvas.
        guiGraphics.method_25300(
            field_22793,
            zoomLabel(),
            canvasLeft() + CANVAS_W / 2,
            canvasTop() + ZOOM_LABEL_TOP_OFFSET,
            TEXT_COLOR
        )

        // The base render draws any child widgets over the panel; the tooltip comes afterwards so
        // it sits on top of everything.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // The tooltip shows the marker's name and, when present, its description as a second line.
        markerAt(mouseX.toDouble(), mouseY.toDouble())?.let { marker ->
            val tooltipLines = buildList<class_2561> {
                add(class_2561.method_43470(marker.name))
                marker.description?.let { add(class_2561.method_43470(it)) }
            }
            guiGraphics.method_51434(field_22793, tooltipLines, mouseX, mouseY)
        }
    }

    /** An integer at 1× and above, otherwise up to two decimals (e.g. "0.5x", "2x"). */
    private fun zoomLabel(): String {
        // At 1× and above, rounding gives whole numbers, because the ladder rungs there are
        // integers. Below 1, the root locale fixes '.' as the separator so the trimming works;
        // e.g. 0.5 gives "0.50", then "0.5x", and 0.0625 gives "0.06x".
        val numberText = if (zoom >= 1.0) {
            zoom.roundToInt().toString()
        } else {
            "%.2f".format(Locale.ROOT, zoom).trimEnd('0').trimEnd('.')
        }
        return "${numberText}x"
    }

    /**
     * Half-open 12×7 hit box at (311, 17) from the origin; it compares ints, so callers truncate
     * fractional mouse positions.
     */
    private fun isBackIconHovered(mouseX: Int, mouseY: Int): Boolean {
        val iconLeft = originX() + BACK_ICON_X
        val iconTop  = originY() + BACK_ICON_Y
        return mouseX in iconLeft until iconLeft + BACK_ICON_WIDTH &&
               mouseY in iconTop  until iconTop  + BACK_ICON_HEIGHT
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    /** Texel x → screen x, snapped to whole screen pixels like the tile grid. */
    private fun texelToScreenX(mx: Double, gs: Double, viewLeftTexel: Double) =
        canvasLeft() + ((mx * zoom).roundToInt() - (viewLeftTexel * zoom).roundToInt()) / gs

    /** Texel y → screen y, snapped to whole screen pixels like the tile grid. */
    private fun texelToScreenY(my: Double, gs: Double, viewTopTexel: Double) =
        canvasTop() + ((my * zoom).roundToInt() - (viewTopTexel * zoom).roundToInt()) / gs

    /** The marker whose icon sits under the mouse, if any (later markers win, matching draw order). */
    private fun markerAt(mouseX: Double, mouseY: Double): MapMarker? {
        // Outside the canvas nothing is hovered, even where a clipped icon's box would reach.
        if (!isInsideCanvas(mouseX, mouseY)) return null
        val gs = guiScale()
        // Recomputed from the current centre rather than taken from renderMap, so clicks use the
        // live view.
        val viewLeftTexel   = centerX - CANVAS_W * gs / 2.0 / zoom
        val viewTopTexel    = centerY - CANVAS_H * gs / 2.0 / zoom
        for (marker in markers.asReversed()) {
            val left = texelToScreenX(worldToTexelX(marker.worldX), gs, viewLeftTexel) - MARKER_ANCHOR_X
            val top  = texelToScreenY(worldToTexelZ(marker.worldZ), gs, viewTopTexel)  - MARKER_ANCHOR_Y
            if (mouseX >= left && mouseX < left + MARKER_W && mouseY >= top && mouseY < top + MARKER_H) return marker
        }
        return null
    }

    /**
     * Left clicks are tested in priority order: back icon, then marker, then starting a drag on
     * the canvas; anything else goes to the base handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Dividing by panelScale brings the mouse into the same unscaled panel units used for
            // drawing.
            val mapMouseX = mouseX / panelScale()
            val mapMouseY = mouseY / panelScale()
            if (isBackIconHovered(mapMouseX.toInt(), mapMouseY.toInt())) {
                // In a tutorial run the tutorial client is told instead of navigating, and marker
                // clicks below pass the command to it rather than running it.
                if (tutorialRun != null) AreaZeroTutorialClient.closeMapButton(tutorialRun) else goBack()
                return true
            }
            val marker = markerAt(mapMouseX, mapMouseY)
            if (marker != null) {
                if (tutorialRun != null) {
                    AreaZeroTutorialClient.mapMarker(tutorialRun, marker.command)
                    return true
                }
                // Close the screen and run the marker's warp command.
                class_310.method_1551().field_1724?.method_3137()
                class_310.method_1551().method_1562()?.method_45730(marker.command)

                return true
            }
            if (isInsideCanvas(mapMouseX, mapMouseY)) {
                isDragging = true
                lastDragX = mapMouseX
                lastDragY = mapMouseY
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Pans by the mouse movement since the last event rather than by dragX/dragY, which keeps the
     * unscaled coordinates consistent; any drag stops following the player.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (isDragging && button == 0) {
            followPlayer = false
            val gs = guiScale()
            val mapMouseX = mouseX / panelScale()
            val mapMouseY = mouseY / panelScale()
            // GUI units times gs over zoom give texels, and subtracting makes the map move with
            // the cursor. E.g. moving 10 units right at gs 2 and zoom 0.5 moves the centre 40
            // texels left.
            centerX -= (mapMouseX - lastDragX) * gs / zoom
            centerY -= (mapMouseY - lastDragY) * gs / zoom
            clamp(gs)
            lastDragX = mapMouseX
            lastDragY = mapMouseY
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing the left button ends the drag, even when the cursor is outside the canvas.
        if (button == 0) isDragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    // ── Zoom (scroll wheel) ───────────────────────────────────────────────────

    /** One scroll notch steps to the next rung of [effectiveLadder], keeping the texel under the
     *  cursor fixed — texel `c` maps to screen `s + (c − center)·zoom/gs`, so the shift is
     *  `offset · gs · (1/zOld − 1/zNew)`. */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val mapMouseX = mouseX / panelScale()
        val mapMouseY = mouseY / panelScale()
        // Scrolls with no vertical amount, or outside the canvas, are left to the base handler.
        if (verticalAmount == 0.0 || !isInsideCanvas(mapMouseX, mapMouseY)) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val gs = guiScale()
        val ladder = effectiveLadder(gs)
        // The current zoom can sit off the ladder, e.g. when the fit zoom changed with the GUI
        // scale, so the nearest rung is taken as the starting index.
        val curIdx = ladder.indices.minByOrNull { abs(ladder[it] - zoom) } ?: return false
        val step = if (verticalAmount > 0) 1 else -1
        // A positive vertical scroll zooms in. At either end the index is clamped, and the scroll
        // is still consumed without changing anything.
        val newIdx = (curIdx + step).coerceIn(0, ladder.lastIndex)
        if (newIdx == curIdx) return true
        followPlayer = false
        val zOld = zoom
        val zNew = ladder[newIdx]
        // Cursor offset from the canvas centre, in GUI units. E.g. 50 units right at gs 2, going
        // from zoom 2 to 4, shifts centerX by 50·2·(1/2 − 1/4) = 25, so the texel under the cursor
        // stays at the old centre + 50.
        val mdx = mapMouseX - (canvasLeft() + CANVAS_W / 2.0)
        val mdy = mapMouseY - (canvasTop() + CANVAS_H / 2.0)
        zoom = zNew
        centerX += mdx * gs * (1.0 / zOld - 1.0 / zNew)
        centerY += mdy * gs * (1.0 / zOld - 1.0 / zNew)
        clamp(gs)
        return true
    }

    /**
     * The inventory key closes the map through the close handler, so in a tutorial run it shows
     * the hint instead.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * In a tutorial run the base close is never called, so the screen stays open and the tutorial
     * client shows its waypoint hint.
     */
    override fun method_25419() {
        if (tutorialRun == null) super.method_25419() else AreaZeroTutorialClient.showWaypointHint()
    }

    /**
     * Returns to a world map parent. Otherwise it opens the player's inventory screen, or falls
     * back to the stored parent when there is no player.
     */
    private fun goBack() {
        if (parent is WorldMapScreen) {
            field_22787?.method_1507(parent)
            return
        }
        val player = field_22787?.field_1724
        if (player != null) {
            field_22787?.method_1507(class_490(player))
        } else {
            field_22787?.method_1507(parent)
        }
    }

    companion object {
        /**
         * Size of the frame texture as drawn; all layout offsets below are relative to its
         * top-left corner.
         */
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        /** Map configs; tiles load from `textures/gui/worldmap/map/<id>/`.
         *  [forDimension] maps a dimension to its entry here. */
        val AREA_ZERO = AreaMapConfig(
            id = "areazero",
            displayName = "Area Zero",
            dimension = class_2960.method_60655("areazero", "areazero"),
            tileRows = 6,
            tileCols = 6,
            worldOriginX = 3073,
            worldOriginZ = 3073,
            markers = listOf(
                MapMarker(-330, -1210, "Taiga Lab", "warp center5"),
                MapMarker(-647, -89, "Jungle Lab", "warp center1"),
                MapMarker(501, -85, "Flower Lab", "warp center2"),
                MapMarker(-1185, 974, "Soul Sand Valley Lab", "warp center3"),
                MapMarker(184, 975, "Desert Lab", "warp center4"),
                MapMarker(1214, 346, "Snowy Lab", "warp center6"),
            ),
        )

        val ENTRALINK = AreaMapConfig(
            id = "entralink",
            displayName = "Entralink",
            dimension = class_2960.method_60655("entralink", "entralink"),
            tileRows = 5,
            tileCols = 5,
            worldOriginX = 2433,
            worldOriginZ = 1759 + 674,
            markers = listOf(
                MapMarker(-439, -1166, "Lab 1 (Cherry)", "warp lab1"),
                MapMarker(671, -1584, "Lab 2 (Taiga)", "warp lab2"),
                MapMarker(1639, -661, "Lab 3 (Tundra)", "warp lab3"),
                MapMarker(1538, 1439, "Lab 4 (Swamp)", "warp lab4"),
                MapMarker(-649, 1697, "Lab 5 (Desert)", "warp lab5"),
                MapMarker(-1334, 40, "Lab 6 (Forest)", "warp lab6"),
                MapMarker(54, -20, "Entree", "warp entree"),
                MapMarker(-525, -1459, "Cherry Grove Raid Arena", "warp cherrygroveraid"),
                MapMarker(-84, 1351, "Desert Raid Arena", "warp desertraid"),
                MapMarker(1219, -100, "Crimson Forest Raid Arena", "warp crimsonraid"),
                MapMarker(-1382, 384, "Dark Forest Raid Arena", "warp darkforestraid"),
                MapMarker(793, 1536, "Bamboo Jungle Raid Arena", "warp bamboojungleraid"),
                MapMarker(-1656, 1967, "Badlands Raid Arena", "warp badlandsraid"),
            ),
        )

        /**
         * With 512-texel tiles the map is 2560×1536 texels; the Safari Center marker at world (90,
         * 65) sits at texel (1372, 834).
         */
        val SAFARI_ZONE = AreaMapConfig(
            id = "safarizone",
            displayName = "Safari Zone",
            dimension = class_2960.method_60655("safari", "safari"),
            tileRows = 3,
            tileCols = 5,
            tileSize = 512,
            worldOriginX = 1282,
            worldOriginZ = 256 + 513,
            markers = listOf(
                MapMarker(90, 65, "Safari Center", "warp safari"),
            ),
        )

        /**
         * The only map shown whose markers carry descriptions, which appear as a second tooltip
         * line.
         */
        val ADVENTURE = AreaMapConfig(
            id = "adventure",
            displayName = "Adventure",
            dimension = class_2960.method_60655("hoenn", "hoenn"),
            tileRows = 5,
            tileCols = 8,
            tileSize = 512,
            worldOriginX = 1940,
            worldOriginZ = 160 + 973,
            markers = listOf(
                MapMarker(-1270, -21, "Grass Gym", "warp npcgymgrass", "Gym Leader: Gardenia"),
                MapMarker(-1242, 1054, "Fighting Gym", "warp npcgymfighting", "Gym Leader: Brawly"),
                MapMarker(-698, -79, "Electric Gym", "warp npcgymelectric", "Gym Leader: Wattson"),
                MapMarker(-125, -816, "Flying Gym", "warp npcgymflying", "Gym Leader: Winona"),
                MapMarker(1431, 788, "Ice Gym", "warp npcgymice", "Gym Leader: Candice"),
                MapMarker(952, 9, "Water Gym", "warp npcgymwater", "Gym Leader: Wallace"),
                MapMarker(-1076, -382, "Fire Gym", "warp npcgymfire", "Gym Leader: Flannery"),
                MapMarker(-467, -532, "Ground Gym", "warp npcgymground", "Gym Leader: Giovanni"),
            ),
        )

        /** Every map, in the priority order used for lookup by dimension. */
        val MAPS: List<AreaMapConfig> = listOf(AREA_ZERO, ENTRALINK, SAFARI_ZONE, ADVENTURE)

        /** Returns the config for [dim], or `null` when no map matches it. */
        fun forDimension(dim: class_2960?): AreaMapConfig? = MAPS.firstOrNull { it.dimension == dim }

        /** Map viewport within the frame, in GUI units. */
        private const val CANVAS_X = 23
        private const val CANVAS_Y = 31
        private const val CANVAS_W = 299
        private const val CANVAS_H = 158

        /** Initial/follow zoom, in screen pixels per map texel. */
        private const val INITIAL_ZOOM = 0.5
        /**
         * Used on first open when the player is on this map and no zoom was passed in.
         */
        private const val FOLLOW_ZOOM = 2.0
        /** Max zoom. */
        private const val MAX_ZOOM = 8.0
        /** Scroll-wheel zoom rungs; [effectiveLadder] puts the fit zoom first when it is below the
         *  lowest rung. */
        private val ZOOM_LADDER = listOf(0.0625, 0.125, 0.25, 0.5, 1.0, 2.0, 4.0, 8.0)

        // Frame asset.
        private val frame = assetResource("textures/gui/worldmap/area_map.png")

        // Back icon asset.
        private val backIcon = assetResource("textures/gui/currency/back_icon.png")
        private const val BACK_ICON_WIDTH  = 12
        /** Measured from the frame's right edge: 345 − 22 − 12 = 311. */
        private const val BACK_ICON_X = 345 - 22 - BACK_ICON_WIDTH
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_HEIGHT = 7
        /**
         * The texture stacks the normal and hovered states vertically; a vOffset of 7 selects the
         * hovered one.
         */
        private const val BACK_ICON_TEXTURE_HEIGHT = BACK_ICON_HEIGHT * 2

        private const val TOP_BAR_Y = 16

        private const val TITLE_LEFT = 38

        private const val ZOOM_LABEL_TOP_OFFSET = 4

        private const val TEXT_COLOR       = 0xFFFFFF
        /**
         * Opaque ARGB; toInt is needed because the literal is above Int.MAX_VALUE.
         */
        private const val BACKGROUND_COLOR = 0xFF151313.toInt()

        /** Marker icon, drawn at [MARKER_W]×[MARKER_H] and tinted brighter when hovered. */
        private val markerIcon = assetResource("textures/gui/worldmap/marker.png")
        /** The icon's footprint, and the pixel within it that sits on the world location (its
         *  center). */
        private const val MARKER_W = 9
        private const val MARKER_H = 13
        /**
         * Integer division gives the anchor (4, 6), so the odd sizes leave one more pixel right of
         * and below the anchor than before it.
         */
        private const val MARKER_ANCHOR_X = MARKER_W / 2
        private const val MARKER_ANCHOR_Y = MARKER_H / 2

        // Player head marker constants. The skin texture is 64×64; the head's 8×8 face starts at
        // (8,8), and the hat/overlay layer starts at (40,8).
        private const val PLAYER_HEAD_SIZE = 8
        /**
         * Half the head size, 4, centres the head on the player's texel.
         */
        private const val PLAYER_HEAD_ANCHOR        = PLAYER_HEAD_SIZE / 2
        private const val SKIN_TEX = 64
        private const val FACE     = 8
        private const val HEAD_U   = 8
        private const val HEAD_V   = 8
        private const val HAT_U    = 40
        private const val HAT_V    = 8
    }
}
