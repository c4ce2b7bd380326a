package com.dorsalio.deltaclient.gui.worldmap

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_437
import net.minecraft.class_490
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Pan/zoom map screen for one of the standalone map areas. The map is split into tiles that are
 * drawn in texel coordinates; only tiles intersecting the visible view rectangle are drawn, clipped
 * to the canvas. Pan/zoom state is measured in texel coordinates, not screen pixels.
 *
 * "Follow, then break away": opening the screen while the map's dimension is the player's current
 * one starts at [FOLLOW_ZOOM] centered on the player and re-centers on the player every frame;
 * dragging or scrolling stops following for the rest of the session.
 */
class AreaMapScreen(
    private val parent: class_437? = null,
    private val config: AreaMapConfig = AREA_ZERO,
    /**
     * Optional map center to open at, in this map's texel coordinates. When provided it takes
     * priority over centering on the player.
     */
    private val initialCenterTexelX: Double? = null,
    private val initialCenterTexelY: Double? = null,
    /**
     * Optional starting zoom (clamped to [[minZoom], [MAX_ZOOM]], not snapped to [ZOOM_LADDER];
     * scrolling still uses the ladder). When provided it takes priority over [FOLLOW_ZOOM].
     */
    private val initialZoom: Double? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.areamap.title")) {

    private val mapWidth = config.tileCols * config.tileSize
    private val mapHeight = config.tileRows * config.tileSize

    private data class MapTile(val row: Int, val col: Int, val texture: class_2960)

    private val tiles = buildList {
        for (row in 0 until config.tileRows) {
            for (col in 0 until config.tileCols) {
                add(MapTile(row, col, assetResource("textures/gui/worldmap/map/${config.id}/tile_${row}_$col.png")))
            }
        }
    }

    private val markers = config.markers

    /**
     * Current zoom: on-screen framebuffer pixels per texel. Scrolling steps through [effectiveLadder];
     * [method_25426] sets the starting value before the first frame is drawn.
     */
    private var zoom = INITIAL_ZOOM

    /** Center of the viewport, in tile pixels. Re-clamped to the map bounds whenever zoom changes. */
    private var centerX = mapWidth / 2.0
    private var centerY = mapHeight / 2.0

    private var initialized = false
    private var isDragging = false
    private var lastDragX = 0.0
    private var lastDragY = 0.0

    /**
     * Set true the moment the user drags or scrolls. Once set, [method_25394] stops re-centering the
     * view on the player for the rest of this session (see [followCenter]).
     */
    private var followBroken = false

    private fun originX(): Int = (field_22789 - MENU_WIDTH) / 2
    private fun originY(): Int = (field_22790 - MENU_HEIGHT) / 2
    private fun canvasLeft(): Int = originX() + CANVAS_X
    private fun canvasTop(): Int = originY() + CANVAS_Y

    /**
     * Minecraft's GUI scale factor. Pan/zoom math is in texel units relative to framebuffer pixels,
     * so GUI-coordinate sizes are converted through this value.
     */
    private fun guiScale(): Double = class_310.method_1551().method_22683().method_4495()

    // Zoom at which the whole map fits inside the canvas.
    private fun fitZoom(gs: Double): Double =
        minOf(CANVAS_W * gs / mapWidth, CANVAS_H * gs / mapHeight)

    /**
     * The lower bound is the smaller of the fit zoom and the first ladder step, so a map larger
     * than the canvas can always be zoomed out to see all of it, while a small map still allows
     * the first step. Example: gs 2, 3072x3072 map gives fit min(598/3072, 316/3072) ≈ 0.103, so
     * minZoom is 1/16.
     */
    private fun minZoom(gs: Double): Double = minOf(fitZoom(gs), ZOOM_LADDER.first())

    /**
     * The zoom steps the scroll wheel moves through: this map's [minZoom] followed by the
     * [ZOOM_LADDER] steps above it.
     */
    private fun effectiveLadder(gs: Double): List<Double> {
        val mz = minZoom(gs)
        // distinct() drops a repeat when minZoom is itself a ladder step; because only larger
        // steps are kept, the list stays strictly increasing, which the index stepping in
        // method_25401 relies on.
        return (listOf(mz) + ZOOM_LADDER.filter { it > mz }).distinct()
    }

    override fun method_25426() {
        super.method_25426()
        val gs = guiScale()
        // The starting view is chosen only on the first init; later calls, such as after a window
        // resize, keep the user's zoom and center but re-clamp zoom because minZoom depends on the
        // GUI scale.
        if (!initialized) {
            val fc = followCenter(1f) // may be null -- the initial* overrides take priority anyway
            // initialZoom beats FOLLOW_ZOOM, which beats INITIAL_ZOOM, and whichever wins is
            // clamped but not snapped to the ladder.
            zoom = (initialZoom ?: if (fc != null) {
                FOLLOW_ZOOM
            } else {
                INITIAL_ZOOM
            }).coerceIn(minZoom(gs), MAX_ZOOM)
            // An explicit center beats the player's position, which beats the map middle; clamp
            // below then pulls it inside the map bounds.
            centerX = initialCenterTexelX ?: fc?.first ?: (mapWidth / 2.0)
            centerY = initialCenterTexelY ?: fc?.second ?: (mapHeight / 2.0)
            initialized = true
        } else {
            zoom = zoom.coerceIn(minZoom(gs), MAX_ZOOM)
        }
        // Runs on every init so a changed GUI scale cannot leave the center past the map edge.
        clamp(gs)
    }

    /** Clamps [centerX]/[centerY] so the viewport can't scroll past the map's own edges. */
    private fun clamp(gs: Double) {
        val halfTexW = CANVAS_W * gs / 2.0 / zoom
        val halfTexH = CANVAS_H * gs / 2.0 / zoom
        centerX = clampAxis(centerX, halfTexW, mapWidth)
        centerY = clampAxis(centerY, halfTexH, mapHeight)
    }

    private fun clampAxis(center: Double, halfTex: Double, axisSize: Int): Double {
        val lo = halfTex
        val hi = axisSize - halfTex
        // When the view is wider than the map on this axis (zoomed out past fit), lo exceeds hi
        // and coerceIn would throw, so the map is centered instead. Example: map 3072 wide,
        // halfTex 2000 gives lo 2000 > hi 1072, so center becomes 1536.
        return if (lo > hi) axisSize / 2.0 else center.coerceIn(lo, hi)
    }

    private fun isInsideCanvas(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= canvasLeft() && mouseX < canvasLeft() + CANVAS_W &&
                mouseY >= canvasTop() && mouseY < canvasTop() + CANVAS_H

    /**
     * Converts a world coordinate into this map's texel coordinate space -- a plain additive offset
     * by [AreaMapConfig.worldOriginX]/[AreaMapConfig.worldOriginZ].
     */
    private fun worldToTexelX(worldX: Double): Double = worldX + config.worldOriginX
    /**
     * Adding the origin maps world coordinates onto texels with the map's top-left at 0. Example:
     * in Area Zero, world X -330 becomes texel 2743.
     */
    private fun worldToTexelZ(worldZ: Double): Double = worldZ + config.worldOriginZ
    private fun worldToTexelX(worldX: Int): Double = worldToTexelX(worldX.toDouble())
    private fun worldToTexelZ(worldZ: Int): Double = worldToTexelZ(worldZ.toDouble())

    /**
     * The player's interpolated position on this map (texel coordinates), or `null` if the map has
     * no dimension or the local player isn't in it. X/Z are blended between the previous and current
     * tick position by [partialTick]; Y is unused.
     */
    private fun playerTexel(partialTick: Float): Pair<Double, Double>? {
        val dim = config.dimension ?: return null
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return null
        // Only the dimension id is compared; if it doesn't match, the player has no position on
        // this map and null is returned.
        if (mc.field_1687?.method_27983()?.method_29177() != dim) return null
        // Blends the previous tick position (field_6014/field_5969) with the current one by
        // partialTick, so the head and the followed view move smoothly between ticks.
        val px = class_3532.method_16436(partialTick.toDouble(), player.field_6014, player.method_23317())
        val pz = class_3532.method_16436(partialTick.toDouble(), player.field_5969, player.method_23321())
        return worldToTexelX(px) to worldToTexelZ(pz)
    }

    /**
     * The texel coordinate the view should follow, or `null` once following has been broken (see
     * [followBroken]) or when the player isn't in this map's dimension.
     */
    private fun followCenter(partialTick: Float): Pair<Double, Double>? =
        if (followBroken) null else playerTexel(partialTick)

    /**
     * Converts a texel coordinate into an absolute GUI-space position using the same integer rounding
     * as the tile transform in [method_25394], so markers and hit-testing line up with the drawn tiles.
     */
    private fun texelToScreenX(mx: Double, gs: Double, viewLeftTexel: Double): Double =
        canvasLeft() + ((mx * zoom).roundToInt() - (viewLeftTexel * zoom).roundToInt()) / gs

    private fun texelToScreenY(my: Double, gs: Double, viewTopTexel: Double): Double =
        canvasTop() + ((my * zoom).roundToInt() - (viewTopTexel * zoom).roundToInt()) / gs

    private fun markerAt(mouseX: Double, mouseY: Double): MapMarker? {
        if (!isInsideCanvas(mouseX, mouseY)) return null
        val gs = guiScale()
        val viewLeftTexel = centerX - CANVAS_W * gs / 2.0 / zoom
        val viewTopTexel = centerY - CANVAS_H * gs / 2.0 / zoom
        // Searched in reverse because later markers are drawn on top, so the topmost marker under
        // the cursor wins the hover and the click.
        return markers.asReversed().firstOrNull { m ->
            val left = texelToScreenX(worldToTexelX(m.worldX), gs, viewLeftTexel) - MARKER_ANCHOR_X
            val top = texelToScreenY(worldToTexelZ(m.worldZ), gs, viewTopTexel) - MARKER_ANCHOR_Y
            mouseX >= left && mouseX < left + MARKER_W && mouseY >= top && mouseY < top + MARKER_H
        }
    }

    // Stop Vanilla's built-in background, the dark fade over world, etc.
    override fun method_57735(guiGraphics: class_332) {
    }

    override fun method_57734(partialTick: Float) {
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val ox = originX()
        val oy = originY()
        val gs = guiScale()

        // Re-center on the player every frame while following is still in effect (see [followBroken]).
        followCenter(partialTick)?.let { (fx, fy) ->
            centerX = fx
            centerY = fy
            clamp(gs)
        }

        val halfTexW = CANVAS_W * gs / 2.0 / zoom
        val halfTexH = CANVAS_H * gs / 2.0 / zoom
        val viewLeftTexel = centerX - halfTexW
        val viewTopTexel = centerY - halfTexH
        val viewRightTexel = centerX + halfTexW
        val viewBottomTexel = centerY + halfTexH

        // Clip all tile/marker drawing to the map canvas.
        guiGraphics.method_44379(canvasLeft(), canvasTop(), canvasLeft() + CANVAS_W, canvasTop() + CANVAS_H)

        // Background panel behind all map tiles -- constant screen size regardless of zoom.
        guiGraphics.method_25294(canvasLeft(), canvasTop(), canvasLeft() + CANVAS_W, canvasTop() + CANVAS_H, BACKGROUND_COLOR)

        // Tiles are drawn in texel coordinates: translate to the canvas, undo the GUI scale so the
        // offset is in framebuffer pixels, shift by the rounded view origin, then scale by [zoom].
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_22904(canvasLeft().toDouble(), canvasTop().toDouble(), 0.0)
        pose.method_22905(1f / gs.toFloat(), 1f / gs.toFloat(), 1f)
        // The view origin is rounded to whole framebuffer pixels here, and texelToScreenX/Y round
        // the same way; changing one without the other makes markers and the player head drift off
        // the tiles by up to a pixel.
        pose.method_22904(-(viewLeftTexel * zoom).roundToInt().toDouble(), -(viewTopTexel * zoom).roundToInt().toDouble(), 0.0)
        pose.method_22905(zoom.toFloat(), zoom.toFloat(), 1f)

        val tileSize = config.tileSize
        for (tile in tiles) {
            val tileLeft = tile.col * tileSize.toDouble()
            val tileTop = tile.row * tileSize.toDouble()
            val tileRight = tileLeft + tileSize
            val tileBottom = tileTop + tileSize
            // Skips tiles entirely outside the view rectangle in texel space; the scissor set
            // above still clips tiles that are only partly visible.
            if (tileRight <= viewLeftTexel || tileLeft >= viewRightTexel ||
                tileBottom <= viewTopTexel || tileTop >= viewBottomTexel
            ) continue
            blitk(pose, tile.texture, tile.col * tileSize, tile.row * tileSize, tileSize, tileSize)
        }

        pose.method_22909()

        // Marker icons are drawn in GUI coordinates at a constant size, positioned through the same
        // rounding as the tiles so they move with the map.
        val hoveredMarker = markerAt(mouseX.toDouble(), mouseY.toDouble())
        for (m in markers) {
            val left = texelToScreenX(worldToTexelX(m.worldX), gs, viewLeftTexel) - MARKER_ANCHOR_X
            val top = texelToScreenY(worldToTexelZ(m.worldZ), gs, viewTopTexel) - MARKER_ANCHOR_Y
            // Only draw markers actually inside the visible canvas (accounting for their own anchor
            // offset + size).
            if (left + MARKER_W <= canvasLeft() || left >= canvasLeft() + CANVAS_W ||
                top + MARKER_H <= canvasTop() || top >= canvasTop() + CANVAS_H
            ) continue
            // Brightens the hovered marker by scaling its color.
            val colorMultiplier = if (m === hoveredMarker) 1.4 else 1.0
            blitk(
                pose, markerIcon, left, top, MARKER_H, MARKER_W,
                textureWidth = MARKER_W,
                textureHeight = MARKER_H,
                red = colorMultiplier,
                green = colorMultiplier,
                blue = colorMultiplier,
            )
        }

        playerTexel(partialTick)?.let { (mx, my) ->
            val left = texelToScreenX(mx, gs, viewLeftTexel) - PLAYER_HEAD_ANCHOR
            val top = texelToScreenY(my, gs, viewTopTexel) - PLAYER_HEAD_ANCHOR
            val onCanvas = left + PLAYER_HEAD_SIZE > canvasLeft() &&
                    left < canvasLeft() + CANVAS_W &&
                    top + PLAYER_HEAD_SIZE > canvasTop() &&
                    top < canvasTop() + CANVAS_H
            // The skin may be unavailable; the head is drawn only when both the skin exists and
            // the head overlaps the canvas.
            val skin = class_310.method_1551().field_1724?.method_52814()?.comp_1626()
            if (onCanvas && skin != null) {
                // Player head, [PLAYER_HEAD_SIZE] GUI pixels, centered on the player's position via
                // [PLAYER_HEAD_ANCHOR].
                val s = 1f
                pose.method_22903()
                pose.method_22904(left, top, 0.0)
                pose.method_22905(s, s, 1f)

                // Backdrop with a one-pixel border behind the head.
                guiGraphics.method_25294(-1, -1, PLAYER_HEAD_SIZE + 1, PLAYER_HEAD_SIZE + 1, BACKGROUND_COLOR)

                // Base face (8x8 at u=8,v=8) + hat/overlay layer (8x8 at u=40,v=8, drawn over the same
                // face region with transparency so edges show).
                blitk(pose, skin, 0, 0, PLAYER_HEAD_SIZE, PLAYER_HEAD_SIZE, HEAD_U, HEAD_V, SKIN_TEX, SKIN_TEX)
                blitk(pose, skin, 0, 0, PLAYER_HEAD_SIZE, PLAYER_HEAD_SIZE, HAT_U, HAT_V, SKIN_TEX, SKIN_TEX)

                pose.method_22909()
            }
        }

        // The scissor must be disabled before the frame, title and widgets are drawn, because they
        // lie outside the canvas.
        guiGraphics.method_44380()

        // Drawn after the map, so the frame overlaps any tile edges at the canvas border.
        blitk(pose, frame, ox, oy, MENU_HEIGHT, MENU_WIDTH)
        val iconX = ox + BACK_ICON_X
        val iconY = oy + BACK_ICON_Y
        // The hover state sits in the lower half of the 14-tall texture, so hovering shifts v by
        // one icon height, 7.
        val iconV = if (isBackIconHovered(mouseX, mouseY)) BACK_ICON_HEIGHT else 0
        blitk(
            pose, backIcon, iconX, iconY, BACK_ICON_HEIGHT, BACK_ICON_WIDTH,
            vOffset = iconV,
            textureWidth = BACK_ICON_WIDTH,
            textureHeight = BACK_ICON_TEXTURE_HEIGHT,
        )
        guiGraphics.method_25303(field_22793, config.displayName, ox + TITLE_LEFT, oy + TOP_BAR_Y, TEXT_COLOR)

        // Current-zoom readout centered at the top of the map canvas.
        guiGraphics.method_25300(field_22793, zoomLabel(), canvasLeft() + CANVAS_W / 2, canvasTop() + ZOOM_LABEL_TOP_OFFSET, TEXT_COLOR)

        // Drawn after the map so widgets render on top.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Marker tooltip (name, plus description if any), drawn last so it sits on top.
        markerAt(mouseX.toDouble(), mouseY.toDouble())?.let { m ->
            val lines = mutableListOf(class_2561.method_43470(m.name))
            m.description?.let { lines.add(class_2561.method_43470(it)) }
            guiGraphics.method_51434(field_22793, lines, mouseX, mouseY)
        }
    }

    /**
     * Readable current-zoom label: whole-number zooms show with no decimal point, smaller values show
     * the real value with trailing zeros stripped ("0.5x", never "0.50x").
     */
    private fun zoomLabel(): String {
        val text = if (zoom >= 1.0) {
            // At 1.0 and above the ladder steps are whole numbers, so rounding shows 2.0 as "2". A
            // clamped initialZoom such as 1.5 would show as "2".
            zoom.roundToInt().toString()
        } else {
            "%.2f".format(Locale.ROOT, zoom).trimEnd('0').trimEnd('.')
        }
        return "${text}x"
    }

    private fun isBackIconHovered(mouseX: Int, mouseY: Int): Boolean {
        val ax = (originX() + BACK_ICON_X)
        val ay = (originY() + BACK_ICON_Y)
        return (mouseX >= ax && mouseX < (ax + BACK_ICON_WIDTH) && mouseY >= ay && mouseY < (ay + BACK_ICON_HEIGHT))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The back icon is checked before markers and dragging, so it wins even where it
            // overlaps the canvas.
            if (isBackIconHovered(mouseX.toInt(), mouseY.toInt())) {
                goBack()
                return true
            }
            markerAt(mouseX, mouseY)?.let { m ->
                val mc = class_310.method_1551()
                // Closes the screen through the player first, then sends the marker's command
                // through the network handler; if there is no connection, the call is skipped.
                mc.field_1724?.method_3137()
                mc.method_1562()?.method_45730(m.command)
                return true
            }
            if (isInsideCanvas(mouseX, mouseY)) {
                isDragging = true
                lastDragX = mouseX
                lastDragY = mouseY
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (isDragging && button == 0) {
            // Any actual drag motion stops following for the rest of the session; a plain click
            // inside the canvas does not.
            followBroken = true
            val gs = guiScale()
            // Mouse deltas are in GUI pixels; multiplying by gs converts them to framebuffer
            // pixels, and dividing by zoom converts those to texels. Subtracting moves the map
            // with the cursor.
            centerX -= (mouseX - lastDragX) * gs / zoom
            centerY -= (mouseY - lastDragY) * gs / zoom
            clamp(gs)
            lastDragX = mouseX
            lastDragY = mouseY
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Dragging ends on any left release, even one outside the canvas.
        if (button == 0) isDragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0 && isInsideCanvas(mouseX, mouseY)) {
            val gs = guiScale()
            val ladder = effectiveLadder(gs)
            // Snaps to the nearest ladder step rather than an exact match, because the opening
            // zoom can be an arbitrary clamped initialZoom or the per-map minZoom. The null case
            // occurs only for an empty ladder, which effectiveLadder never returns since it always
            // contains minZoom.
            val curIdx = ladder.indices.minByOrNull { abs(ladder[it] - zoom) } ?: return false
            val newIdx = (curIdx + (if (scrollY > 0) 1 else -1)).coerceIn(0, ladder.lastIndex)
            // Returns true even with no step left so the scroll is still consumed and not passed
            // to super.
            if (newIdx == curIdx) return true
            // Set only when zoom really changes; a scroll at either end of the ladder returns
            // earlier and keeps following.
            followBroken = true

            // Keep the texel under the cursor fixed on screen rather than always zooming into the
            // canvas center: the cursor's offset from the canvas center, in GUI coordinates, covers
            // `guiDx * gs / zoom` texels, so the center shifts by the difference between old and new zoom.
            val guiDx = mouseX - (canvasLeft() + CANVAS_W / 2.0)
            val guiDy = mouseY - (canvasTop() + CANVAS_H / 2.0)
            val oldZoom = zoom
            zoom = ladder[newIdx]
            // Keeps the texel under the cursor fixed: before, it sat at center + guiDx*gs/oldZoom;
            // after, it must sit at newCenter + guiDx*gs/zoom. Example: gs 2, guiDx 50, zoom 1 to
            // 2 moves the center by 50*2*(1 - 0.5) = 50 texels toward the cursor.
            centerX += guiDx * gs * (1.0 / oldZoom - 1.0 / zoom)
            centerY += guiDy * gs * (1.0 / oldZoom - 1.0 / zoom)
            clamp(gs)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes this screen, as in other inventory-style screens.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun goBack() {
        // If we have WorldMapScreen as the parent, go back to it.
        if (parent is WorldMapScreen) {
            field_22787?.method_1507(parent)
            return
        }
        // Otherwise, go back to our inventory screen.
        val player = field_22787?.field_1724

        if (player != null) {
            val inv = class_490(player)
            field_22787?.method_1507(inv)
        } else {
            field_22787?.method_1507(parent)
        }
    }

    companion object {
        // Standalone GUI frame size.
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        val AREA_ZERO = AreaMapConfig(
            id = "areazero",
            displayName = "Area Zero",
            dimension = class_2960.method_60655("areazero", "areazero"),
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
            tileCols = 6,
            tileRows = 6,
        )

        val ENTRALINK = AreaMapConfig(
            id = "entralink",
            displayName = "Entralink",
            dimension = class_2960.method_60655("entralink", "entralink"),
            tileCols = 5,
            tileRows = 5,
            worldOriginX = 2433,
            worldOriginZ = 2433,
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

        val SAFARI_ZONE = AreaMapConfig(
            id = "safarizone",
            displayName = "Safari Zone",
            dimension = class_2960.method_60655("safari", "safari"),
            tileSize = 512,
            tileCols = 5,
            tileRows = 3,
            worldOriginX = 1282,
            worldOriginZ = 769,
            markers = listOf( MapMarker(90, 65, "Safari Center", "warp safari")),
        )

        val ADVENTURE = AreaMapConfig(
            id = "adventure",
            displayName = "Adventure",
            dimension = class_2960.method_60655("hoenn", "hoenn"),
            tileSize = 512,
            tileCols = 8,
            tileRows = 5,
            worldOriginX = 1940,
            worldOriginZ = 1133,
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

        // All configured areas; [forDimension] looks a map up by its dimension.
        val MAPS = listOf(AREA_ZERO, ENTRALINK, SAFARI_ZONE, ADVENTURE)

        /**
         * Returns the first map whose dimension matches, and null when none does.
         */
        fun forDimension(dim: class_2960?): AreaMapConfig? = MAPS.firstOrNull { it.dimension == dim }

        // Map canvas area, position relative to the frame origin and size, in GUI coordinates.
        private const val CANVAS_X = 23
        private const val CANVAS_Y = 31
        private const val CANVAS_W = 299
        private const val CANVAS_H = 158

        // Default starting zoom when not following the player.
        private const val INITIAL_ZOOM = 0.5

        /**
         * Open-time zoom for the "follow, then break away" feature (see class doc), used when the
         * screen opens while the map's dimension is the player's current one.
         */
        private const val FOLLOW_ZOOM = 2.0

        // Upper zoom bound only -- the lower bound is per map, see [minZoom].
        private const val MAX_ZOOM = 8.0

        // Fixed zoom steps the scroll wheel moves between, doubling each step. The bottom of each
        // map's own range is [minZoom], not necessarily a step from this list.
        private val ZOOM_LADDER = listOf(1/16.0, 1/8.0, 1/4.0, 0.5, 1.0, 2.0, 4.0, 8.0)

        private val frame = assetResource("textures/gui/worldmap/area_map.png")

        private val backIcon = assetResource("textures/gui/currency/back_icon.png")

        // Back-arrow icon: 12 wide x 7 tall; the texture is 14 tall, with the hover state in its
        // bottom half.
        private const val BACK_ICON_X = 311
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        private const val BACK_ICON_TEXTURE_HEIGHT = 14

        // Title position within the frame's top bar.
        private const val TOP_BAR_Y = 16
        private const val TITLE_LEFT = 38

        // Current-zoom readout offset from the top of the map canvas.
        private const val ZOOM_LABEL_TOP_OFFSET = 4

        private const val TEXT_COLOR = 0xFFFFFF

        // Placeholder behind/around tiles so they don't blend into the page background.
        private val BACKGROUND_COLOR = 0xFF151313.toInt()

        private val markerIcon = assetResource("textures/gui/worldmap/marker.png")
        private const val MARKER_W = 9
        private const val MARKER_H = 13
        private const val MARKER_ANCHOR_X = 4
        /**
         * The anchor is roughly the icon's center (9x13 gives 4,6), so the marker is centered on
         * its coordinate.
         */
        private const val MARKER_ANCHOR_Y = 6

        // Player head drawn from the skin texture's face and hat layers.
        private const val PLAYER_HEAD_SIZE = 8
        private const val PLAYER_HEAD_ANCHOR = 4
        private const val SKIN_TEX = 64
        private const val FACE = 8
        private const val HEAD_U = 8
        private const val HEAD_V = 8
        private const val HAT_U = 40
        private const val HAT_V = 8
    }
}
