/*
 * Shows a paged three-by-three grid of wiki article tiles inside a fixed-size frame, with a search
 * field above it that offers up to five suggestions from WikiSearchState. Init builds the text
 * field, whose change listener keeps query in step and rebuilds suggestions; ticks keep asking the
 * server for the search index until it arrives, throttled by a countdown. Rendering draws the
 * cells, cropped tile images and labels, the frame, back icon and search chrome, then the vanilla
 * widgets, then the suggestion popup lifted above everything, and finally a tooltip for the
 * hovered tile. Mouse and keyboard handlers share query, selectedSuggestion and tilePage with
 * rendering, and clicks are tested against the popup before the back icon and tiles beneath it.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.competitive.CompetitiveScreen
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.max
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** The wiki entry screen: an article-card grid plus an always-visible search bar at the top. */
class WikiMainScreen(private val parent: class_437? = null) : class_437(class_2561.method_43471("deltaclient.ui.wiki.title")) {

    /**
     * One grid entry: pageId goes to DeltaClient.openWikiPage unless onClick is set, in which case
     * onClick runs instead and receives this screen; image is a path handed to WikiImageCache.
     */
    data class PageTile(
        val pageId: String,
        val name: String,
        val image: String,
        val onClick: ((class_437) -> Unit)? = null,
    )

    /**
     * Recomputed on every access so the centred menu follows window resizes; for example, a width
     * of 427 gives (427 - 345) / 2 = 41.
     */
    private val originX: Int get() = (field_22789 - MENU_WIDTH) / 2
    private val originY: Int get() = (field_22790 - MENU_HEIGHT) / 2

    // ---- Search bar / suggestions ----
    private var query = ""
    /**
     * Null until init runs, and every use goes through a safe call, so handlers that run before
     * init leave it untouched.
     */
    private var searchBox: class_342? = null
    private var suggestions: List<WikiSearchEntry> = emptyList()
    /**
     * -1 means no highlighted row, in which case Enter searches the typed text instead.
     */
    private var selectedSuggestion = -1
    /**
     * Starts at -1 so the first render differs from WikiSearchState.revision and rebuilds
     * suggestions against whatever index data has arrived.
     */
    private var seenSearchRevision = -1
    /**
     * Ticks left before requestSearchIndex may try again; it counts down in tick.
     */
    private var searchRequestRetryTicks = 0

    /**
     * Zero-based page of the tile grid, changed only by scrolling and clamped to the existing
     * pages.
     */
    private var tilePage = 0

    /**
     * Slots are numbered row-major, so slot 4 sits in column 1, row 1: x = originX + 18 + 103 and
     * y = originY + 26 + 56.
     */
    private fun cellX(i: Int) = originX + GRID_LEFT + (i % COLUMNS) * CELL_WIDTH
    private fun cellY(i: Int) = originY + GRID_TOP + (i / COLUMNS) * CELL_HEIGHT

    /**
     * Ceiling division: 15 tiles give (15 + 8) / 9 = 2 pages and 12 tiles also give 2.
     */
    private fun pageCount(): Int = (pageTiles.size + PAGE_SIZE - 1) / PAGE_SIZE

    /**
     * The last page can be short; page 1 of 15 tiles holds tiles 9 to 14, six entries.
     */
    private fun currentTiles(): List<PageTile> = pageTiles.drop(tilePage * PAGE_SIZE).take(PAGE_SIZE)

    override fun method_57734(partialTick: Float) = Unit

    override fun method_57735(context: class_332) = Unit

    override fun method_25421(): Boolean = false

    /**
     * Runs again whenever the screen is re-initialised, so the box is recreated from the saved
     * query and typed text survives a resize.
     */
    override fun method_25426() {
        super.method_25426()
        // The text field sits 4 px inside each side of the drawn search box.
        val box = class_342(field_22793, originX + SEARCH_X + 4, originY + SEARCH_Y + SEARCH_TEXT_Y_OFFSET, SEARCH_W - 8, SEARCH_H - 2, class_2561.method_43471("deltaclient.ui.wiki.search"))
        box.method_1880(80)
        box.method_1858(false)
        box.method_1868(0xFFFFFF)
        box.method_47404(class_2561.method_43471("deltaclient.ui.wiki.search_hint"))
        box.method_1852(query)
        // Fires on every edit, keeping query and the suggestion list in step with the box.
        box.method_1863 { value ->
            query = value
            rebuildSuggestions()
        }
        // Registering the box as a child is what lets it take input and be drawn by the super
        // render call.
        searchBox = method_37063(box)
        rebuildSuggestions()
        // First index request; tick repeats it until WikiSearchState reports the index as
        // received.
        requestSearchIndex()
    }

    override fun method_25393() {
        super.method_25393()
        // The countdown runs every tick, so after a send the next attempt waits 60 ticks and after
        // an unsendable channel it waits 20.
        if (searchRequestRetryTicks > 0) searchRequestRetryTicks--
        if (!WikiSearchState.received) requestSearchIndex()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = originX
        val y = originY

        // Every grid slot gets the empty-tile fill; tiles on this page draw over it.
        val pageTiles = currentTiles()
        // All nine slots get the fill, so a short last page still shows empty cells.
        for (i in 0 until PAGE_SIZE) {
            val cx = cellX(i)
            val cy = cellY(i)
            context.method_25294(cx, cy, cx + CELL_WIDTH, cy + CELL_HEIGHT, EMPTY_TILE_COLOR)
        }

        // Images for the whole page are preloaded before any is resolved.
        for (tile in pageTiles) WikiImageCache.preload(tile.image)
        for ((i, tile) in pageTiles.withIndex()) {
            val cx = cellX(i)
            val cy = cellY(i)
            val resolved = WikiImageCache.resolve(tile.image)
            val intrinsicWidth = resolved.width
            val intrinsicHeight = resolved.height
            // Cover scaling: the larger ratio makes the image fill the cell both ways and the
            // scissor crops the overflow; a 206 by 56 image gives ratios 0.5 and 1.0, so scale 1,
            // with an x offset of (103 - 206) / 2 = -51.5 that centres it.
            val scale = max(CELL_WIDTH.toFloat() / intrinsicWidth, CELL_HEIGHT.toFloat() / intrinsicHeight)
            val drawWidth = intrinsicWidth * scale
            val drawHeight = intrinsicHeight * scale
            // The label is drawn before the matching disable, so it is clipped to its cell as
            // well.
            context.method_44379(cx, cy, cx + CELL_WIDTH, cy + CELL_HEIGHT)
            // blitk scales the position too, so the centred offset is divided by the scale.
            blitk(
                matrixStack = context.method_51448(),
                texture = resolved.texture,
                x = (cx + (CELL_WIDTH - drawWidth) / 2f) / scale,
                y = (cy + (CELL_HEIGHT - drawHeight) / 2f) / scale,
                height = intrinsicHeight,
                width = intrinsicWidth,
                scale = scale,
            )
            // Label drawing needs the slot index to know whether the cell is in the first row or
            // column.
            drawTileLabel(context, tile, cx, cy, i)
            context.method_44380()
        }

        // Drawn after the tiles so the frame artwork lies over the grid edges.
        blitk(
            matrixStack = context.method_51448(),
            texture = FRAME,
            x = x,
            y = y,
            width = MENU_WIDTH,
            height = MENU_HEIGHT,
        )

        // A hovered icon shifts vOffset by one icon height, selecting the lower half of the
        // 14-pixel-tall texture.
        blitk(
            matrixStack = context.method_51448(),
            texture = BACK_ICON,
            x = x + BACK_ICON_X,
            y = y + BACK_ICON_Y,
            width = BACK_ICON_WIDTH,
            height = BACK_ICON_HEIGHT,
            vOffset = if (isBackHovered(mouseX, mouseY)) BACK_ICON_HEIGHT else 0,
            textureWidth = BACK_ICON_WIDTH,
            textureHeight = BACK_ICON_TEXTURE_HEIGHT,
        )

        // Search field chrome over the baked shell. The vanilla widget supplies the text cursor.
        val sx = x + SEARCH_X
        val sy = y + SEARCH_Y
        context.method_25294(sx, sy, sx + SEARCH_W, sy + SEARCH_H, SEARCH_BG)
        // A focused box gets the green border used by the popup; otherwise grey.
        val boxFocused = searchBox?.method_25370() == true
        drawBorder(context, sx, sy, sx + SEARCH_W, sy + SEARCH_H, if (boxFocused) SEARCH_GREEN else SEARCH_BORDER)
        // The screen title is drawn into the top bar, left of the search field.
        context.method_27535(field_22793, field_22785, x + TITLE_LEFT, y + TOP_BAR_Y, -1)

        // Draws the registered widgets, including the search box text and cursor, over the chrome
        // drawn above.
        super.method_25394(context, mouseX, mouseY, delta)

        // When the shared index changes, for example when it first arrives, the list is rebuilt
        // for the current query.
        if (seenSearchRevision != WikiSearchState.revision) {
            seenSearchRevision = WikiSearchState.revision
            rebuildSuggestions()
        }
        // Drawn after the widgets so the popup covers the grid.
        renderSuggestions(context, mouseX, mouseY)

        // The tile tooltip is suppressed while the cursor is over the popup, which covers the top
        // grid row.
        if (!pointInSuggestionPopup(mouseX, mouseY)) {
            tileAt(mouseX, mouseY)?.let { tile ->
                context.method_51434(field_22793, listOf(
                    class_2561.method_43470(tile.name),
                    class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470("Click to open!").method_54663(0x41D247)),
                ), mouseX, mouseY)
            }
        }
    }

    /**
     * Half-open ranges: the icon covers exactly 12 by 7 pixels from its corner.
     */
    private fun isBackHovered(mouseX: Int, mouseY: Int): Boolean {
        val ax = originX + BACK_ICON_X
        val ay = originY + BACK_ICON_Y
        return mouseX in ax until ax + BACK_ICON_WIDTH && mouseY in ay until ay + BACK_ICON_HEIGHT
    }

    /**
     * Only tiles on the current page are tested; empty slots and gaps return null.
     */
    private fun tileAt(mouseX: Int, mouseY: Int): PageTile? {
        for ((i, tile) in currentTiles().withIndex()) {
            val bx = cellX(i)
            val by = cellY(i)
            if (mouseX in bx until bx + CELL_WIDTH && mouseY in by until by + CELL_HEIGHT) return tile
        }
        return null
    }

    /**
     * Left clicks are checked in a fixed order: suggestion row, popup area, back icon, tile;
     * anything else, and other buttons, go to the default handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val suggestion = suggestionIndexAt(mouseX.toInt(), mouseY.toInt())
            if (suggestion != null) {
                selectedSuggestion = suggestion
                completeSuggestion(suggestion)
                return true
            }
            // Any other left click inside the popup is consumed so it never reaches the back icon
            // or the tiles underneath.
            if (pointInSuggestionPopup(mouseX.toInt(), mouseY.toInt())) return true

            if (isBackHovered(mouseX.toInt(), mouseY.toInt())) {
                // Focus is cleared before closing, as it is before opening a tile.
                searchBox?.method_25365(false)
                method_25419()
                return true
            }
            tileAt(mouseX.toInt(), mouseY.toInt())?.let { tile ->
                searchBox?.method_25365(false)
                // A tile's own onClick takes precedence over opening a page by pageId.
                if (tile.onClick != null) tile.onClick.invoke(this) else DeltaClient.openWikiPage(tile.pageId)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Horizontal-only scrolling is left to the default handling.
        if (verticalAmount == 0.0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val x = originX
        val y = originY
        // Only scrolling over the menu rectangle flips pages.
        val onBackground = mouseX >= x && mouseX < x + MENU_WIDTH && mouseY >= y && mouseY < y + MENU_HEIGHT
        if (!onBackground) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        // Scrolling down, a negative amount, moves forward; scrolling up from page 0 gives -1,
        // which clamps back to 0.
        tilePage = (tilePage + if (verticalAmount < 0.0) 1 else -1).coerceIn(0, pageCount() - 1)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the screen only while the box is unfocused, so typing that
        // letter into the search does not close it.
        if (searchBox?.method_25370() != true && isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }

        if (searchBox?.method_25370() == true) {
            when (keyCode) {
                // Escape only unfocuses the box and clears the highlight, leaving the screen open.
                GLFW.GLFW_KEY_ESCAPE -> { searchBox?.method_25365(false); selectedSuggestion = -1; return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    submitSearch()
                    return true
                }
                GLFW.GLFW_KEY_TAB -> {
                    // With no row highlighted, Tab completes the first suggestion.
                    if (suggestions.isNotEmpty()) completeSuggestion(selectedSuggestion.coerceAtLeast(0))
                    return true
                }
                GLFW.GLFW_KEY_DOWN -> {
                    // Down from -1 lands on row 0 and stops at the last row.
                    if (suggestions.isNotEmpty()) selectedSuggestion = (selectedSuggestion + 1).coerceAtMost(suggestions.lastIndex)
                    return true
                }
                GLFW.GLFW_KEY_UP -> {
                    // Up stops at row 0, so arrow keys alone never return to no highlight.
                    if (suggestions.isNotEmpty()) selectedSuggestion = (selectedSuggestion - 1).coerceAtLeast(0)
                    return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Opens the results screen for the highlighted suggestion or the typed text. */
    private fun submitSearch() {
        // A highlighted suggestion's name takes priority over whatever is in the box.
        val typed = when {
            selectedSuggestion in suggestions.indices -> suggestions[selectedSuggestion].name
            else -> searchBox?.method_1882() ?: ""
        }
        // Blank input opens nothing and leaves query untouched.
        if (typed.isBlank()) return
        query = typed.trim()
        // This screen is passed on as the results screen's parent.
        field_22787?.method_1507(WikiSearchScreen(this, query))
    }

    /** Completes the box to a suggestion and keeps it focused for further editing. */
    private fun completeSuggestion(index: Int) {
        // An index outside the list is ignored.
        val suggestion = suggestions.getOrNull(index) ?: return
        query = suggestion.name
        searchBox?.method_1852(query)
        searchBox?.method_25365(true)
        // The cursor moves to the end of the completed text.
        searchBox?.method_1875(query.length)
        // preserveSelection keeps the highlighted row across the rebuild when it is still in
        // range.
        rebuildSuggestions(preserveSelection = true)
    }

    /**
     * Queries WikiSearchState for at most five matches, resets or keeps the highlight, and updates
     * the inline completion shown by the box.
     */
    private fun rebuildSuggestions(preserveSelection: Boolean = false) {
        suggestions = WikiSearchState.search(query, MAX_SUGGESTIONS)
        if (preserveSelection) {
            if (selectedSuggestion !in suggestions.indices) selectedSuggestion = -1
        } else {
            selectedSuggestion = -1
        }

        // Completion suffix: query "saf" with first match "Safari Zone" gives "ari Zone"; an exact
        // or non-prefix match yields null, which is passed to the box as well.
        val completion = suggestions.firstOrNull()?.name
            ?.takeIf { it.startsWith(query, ignoreCase = true) && it.length > query.length }
            ?.substring(query.length)
        searchBox?.method_1887(completion)
    }

    private fun requestSearchIndex() {
        // No request is made once the index has been received or while the countdown is running.
        if (WikiSearchState.received || searchRequestRetryTicks > 0) return
        if (ClientPlayNetworking.canSend(RequestWikiSearchIndexPacket.ID)) {
            ClientPlayNetworking.send(RequestWikiSearchIndexPacket())
            // After a send, the next attempt waits 60 ticks in case no reply arrives; if the
            // channel cannot be used yet, it rechecks after 20.
            searchRequestRetryTicks = 60
        } else {
            searchRequestRetryTicks = 20
        }
    }

    // ---- Suggestion popup ----

    private fun suggestionsVisible(): Boolean =
        searchBox?.method_25370() == true && query.isNotBlank() && suggestions.isNotEmpty()

    /**
     * Rows are found by integer division below the box; 20 pixels below its bottom edge gives 20 /
     * 14 = row 1, and a row past the list returns null.
     */
    private fun suggestionIndexAt(mouseX: Int, mouseY: Int): Int? {
        if (!suggestionsVisible()) return null
        val sx = originX + SEARCH_X
        val top = originY + SEARCH_Y + SEARCH_H
        if (mouseX !in sx until sx + SEARCH_W || mouseY < top) return null
        val index = (mouseY - top) / SUGGESTION_H
        return if (index in suggestions.indices) index else null
    }

    /**
     * The popup spans one 14-pixel row per suggestion; five suggestions make it 70 pixels tall.
     */
    private fun pointInSuggestionPopup(mouseX: Int, mouseY: Int): Boolean {
        if (!suggestionsVisible()) return false
        val sx = originX + SEARCH_X
        val top = originY + SEARCH_Y + SEARCH_H
        val bottom = top + suggestions.size * SUGGESTION_H
        return mouseX in sx until sx + SEARCH_W && mouseY in top until bottom
    }

    /**
     * The pose is pushed, lifted by 200 on z, and popped in the finally block, so the stack stays
     * balanced even if drawing throws.
     */
    private fun renderSuggestions(context: class_332, mouseX: Int, mouseY: Int) {
        if (!suggestionsVisible()) return
        val sx = originX + SEARCH_X
        val top = originY + SEARCH_Y + SEARCH_H
        val bottom = top + suggestions.size * SUGGESTION_H
        val matrices = context.method_51448()
        matrices.method_22903()
        // Keep suggestions above tiles and labels.
        matrices.method_46416(0f, 0f, 200f)
        try {
            context.method_25294(sx, top, sx + SEARCH_W, bottom, SUGGESTION_BG)
            drawBorder(context, sx, top, sx + SEARCH_W, bottom, SEARCH_GREEN)
            for ((i, suggestion) in suggestions.withIndex()) {
                val y = top + i * SUGGESTION_H
                // Hover is tested per row; both the hovered row and the keyboard-highlighted row
                // get the fill.
                val hovered = suggestionIndexAt(mouseX, mouseY) == i
                if (hovered || selectedSuggestion == i) context.method_25294(sx + 1, y + 1, sx + SEARCH_W - 1, y + SUGGESTION_H, SUGGESTION_HOVER)

                // Kind strings are matched case-insensitively, and anything unrecognised is shown
                // as Page.
                val kind = when (suggestion.kind.lowercase()) {
                    "pokemon" -> "Pokemon"
                    "item" -> "Item"
                    else -> "Page"
                }
                val kindW = field_22793.method_1727(kind)
                // The name may use the box width minus the kind label and 18 pixels: 5 on the
                // left, 5 on the right and 8 between.
                context.method_51433(field_22793, ellipsize(suggestion.name, SEARCH_W - kindW - 18), sx + 5, y + 3, -1, false)
                context.method_51433(field_22793, kind, sx + SEARCH_W - kindW - 5, y + 3, 0xFFAAAAAA.toInt(), false)
            }
        } finally {
            matrices.method_22909()
        }
    }

    /**
     * Four one-pixel strips lie inside the rectangle, so the border never draws outside the filled
     * area.
     */
    private fun drawBorder(context: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        context.method_25294(x1, y1, x2, y1 + 1, color)
        context.method_25294(x1, y2 - 1, x2, y2, color)
        context.method_25294(x1, y1, x1 + 1, y2, color)
        context.method_25294(x2 - 1, y1, x2, y2, color)
    }

    /** Draws a tile's name, scaled down when it is wider than the cell allows. */
    private fun drawTileLabel(context: class_332, tile: PageTile, cellX: Int, cellY: Int, index: Int) {
        // Cells in the first column and first row get 4 px of extra inset.
        val leftInset = 3 + if (index % COLUMNS == 0) 4 else 0
        // Only the first row gets the extra top inset.
        val topInset = 3 + if (index / COLUMNS == 0) 4 else 0
        // Interior cells leave 103 - 3 - 3 = 97 pixels of label width; first-column cells leave
        // 103 - 7 - 3 = 93.
        val availableWidth = CELL_WIDTH - leftInset - 3
        // Coercing to at least 1 keeps the division below defined for an empty name.
        val labelWidth = field_22793.method_1727(tile.name).coerceAtLeast(1)
        // Labels never scale up; a 120-pixel name in a 97-pixel cell is drawn at about 0.81.
        val labelScale = minOf(1f, availableWidth.toFloat() / labelWidth)

        val matrices = context.method_51448()
        matrices.method_22903()
        // Translating before scaling makes the label shrink toward its top-left corner instead of
        // drifting toward the screen origin.
        matrices.method_46416((cellX + leftInset).toFloat(), (cellY + topInset).toFloat(), 0f)
        matrices.method_22905(labelScale, labelScale, 1f)
        context.method_51433(field_22793, tile.name, 0, 0, -1, true)
        matrices.method_22909()
    }

    /**
     * Returns the text unchanged if it fits; otherwise removes characters one at a time until text
     * plus ellipsis fits, and returns a bare ellipsis if nothing fits.
     */
    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        var value = text
        while (value.isNotEmpty() && field_22793.method_1727("$value…") > maxWidth) value = value.dropLast(1)
        return "$value…"
    }

    override fun method_25419() {
        // Closing, whether by the back icon or the inventory key, returns to the screen given at
        // construction.
        field_22787?.method_1507(parent)
    }

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207

        private val FRAME = assetResource("textures/gui/wiki/main/main.png")
        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")

        private const val COLUMNS = 3
        private const val CELL_WIDTH = 103
        private const val CELL_HEIGHT = 56
        private const val GRID_LEFT = 18
        private const val GRID_TOP = 26
        /**
         * Three rows of three, so nine tiles per page.
         */
        private const val PAGE_SIZE = COLUMNS * 3
        private const val EMPTY_TILE_COLOR = 0xFF15161B.toInt()

        private const val BACK_ICON_X = 311
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        // The texture stacks the normal and hovered icon vertically.
        private const val BACK_ICON_TEXTURE_HEIGHT = 14

        private const val TOP_BAR_Y = 16
        private const val TITLE_LEFT = 38

        private const val SEARCH_X = 70
        private const val SEARCH_Y = 13
        private const val SEARCH_W = 232
        private const val SEARCH_H = 13
        private const val SEARCH_TEXT_Y_OFFSET = 2
        /**
         * Each suggestion row is one pixel taller than the search box.
         */
        private const val SUGGESTION_H = 14
        private const val MAX_SUGGESTIONS = 5

        private const val SEARCH_BG = 0xE51C1C1C.toInt()
        private const val SEARCH_BORDER = 0xFF777777.toInt()
        private const val SEARCH_GREEN = 0xFF5E9E34.toInt()
        private const val SUGGESTION_BG = 0xF2292929.toInt()
        private const val SUGGESTION_HOVER = 0xF2456434.toInt()

        /**
         * Fifteen tiles fill one page of nine and a second of six.
         */
        private val deltaTiles: List<PageTile> = listOf(
            PageTile("dungeons", "Dungeons", "main/dungeons.png"),
            PageTile("raids", "Raids", "main/raids.png"),
            PageTile("safari", "Safari Zone", "main/safari.png"),
            PageTile("entralink", "Entralink", "main/entralink.png"),
            PageTile("areazero", "Area Zero", "main/areazero.png"),
            PageTile("ultraspace", "Ultra Space", "main/ultraspace.png"),
            PageTile("grand-underground", "Underground", "main/grand-underground.png"),
            PageTile("competitive", "Competitive", "main/competitive.png") { screen -> class_310.method_1551().method_1507(CompetitiveScreen(screen)) },
            PageTile("fishing", "Fishing", "main/fishing.png"),
            PageTile("dowsing", "Dowsing", "main/dowsing.png"),
            PageTile("pokestops", "PokeStops", "main/pokestops.png"),
            PageTile("shoulder-effects", "Shoulder Effects", "main/shoulder-effects.png"),
            PageTile("swarms", "Swarms", "main/swarms.png"),
            PageTile("daycare", "Daycare", "main/daycare.png"),
            PageTile("catch-combos", "Catch Combos", "main/catch-combos.png"),
        )

        /**
         * Twelve tiles make one full page and a second page of three.
         */
        private val academyTiles: List<PageTile> = listOf(
            PageTile("dungeons", "Dungeons", "academy/dungeons_academy.png"),
            PageTile("raids", "Raids", "main/raids.png"),
            PageTile("hideouts", "Hideouts", "academy/hideouts.png"),
            PageTile("daycare", "Daycare", "main/daycare.png"),
            PageTile("pokedex", "PokeDex", "academy/pokedex.png"),
            PageTile("ranked", "Ranked", "academy/ranked.png"),
            PageTile("drifloots", "Drifloots", "academy/drifloot_academy.png"),
            PageTile("claiming", "Claiming", "academy/claiming.png"),
            PageTile("enhanced-celestials", "Enhanced Celestials", "academy/enhanced-celestials.png"),
            PageTile("boosters", "Boosters", "academy/boosters.png"),
            PageTile("safari", "Safari Zone", "main/safari.png"),
            PageTile("dowsing", "Dowsing", "main/dowsing.png"),
        )

        /** The config picks which page set is shown. */
        val pageTiles: List<PageTile> get() = if (DeltaClient.config.isDelta) deltaTiles else academyTiles
    }
}
