/*
 * Shows a gym banlist received in a packet inside a fixed-size panel centred on screen, with three
 * tabs that share one clipped, scrollable view. Each frame, the render method clamps the shared
 * scroll offset to the active tab's content height. It draws only the tiles or rows that overlap
 * the view, and keeps the tooltip of the last hovered entry to draw after the frame texture.
 * Clicks, drags, the wheel and the number keys change the active tab and the scroll offset. Click
 * and drag handling read the scrollbar thumb geometry stored by the last render, so the scrollbar
 * only responds after a frame has drawn it.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.gyms.GymBanlistItem
import com.dorsalio.deltaclient.network.gyms.GymBanlistNamedEntry
import com.dorsalio.deltaclient.network.gyms.GymBanlistPokemon
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Gym banlist viewer.
 *
 * Renders straight to the draw context over the frame texture ([FRAME], drawn at
 * [PANEL_WIDTH] x [PANEL_HEIGHT]) with a tab bar and a clipped, scrollable content area for
 * three categories: Pokemon (Cobblemon 3D model grid), Items (icon + name rows) and
 * Abilities & Moves (two labelled columns).
 */
class GymBanlistScreen(
    private val parent: class_437?,
    private val packet: OpenGymBanlistScreenPacket,
) : class_437(
    class_2561.method_43470((packet.tier.ifBlank { "ou" }).uppercase() + " Gym Banlist")
) {

    // The order of the entries sets each tab's left-to-right slot, because tabRect and click
    // hit-testing both use the entry's index.
    private enum class Tab(val label: String) {
        POKEMON("Pokemon"),
        ITEMS("Items"),
        ABILITIES_MOVES("Abilities & Moves"),
    }

    // scrollOffset counts pixels scrolled down from the top of the active tab's content. Switching
    // tabs resets it to 0, and every frame clamps it to 0..scrollbarMax.
    private var activeTab = Tab.POKEMON
    private var scrollOffset = 0
    // Kept so that model drawing, several calls below render, can pass the current partial tick to
    // drawProfilePokemon.
    private var lastPartialTick = 0f

    /** Per-portrait idle-animation state for the Cobblemon 3D models. */
    private val portraitStates = HashMap<String, FloatingState>()

    // Render clears this at the start of each frame, and each hovered entry overwrites it. It is
    // drawn once, after the frame texture, so the tooltip sits above the border.
    private var pendingTooltip: List<class_2561>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    // Scrollbar state; the thumb geometry is recomputed each frame in [renderScrollbar].
    private var scrollbarDragging = false
    // scrollbarGrab is the cursor's distance below the thumb top when a drag starts, which keeps
    // the same point of the thumb under the cursor. scrollbarMax is the largest scroll offset,
    // which is content height minus view height, or 0 when the content fits.
    private var scrollbarGrab = 0
    private var scrollbarThumbTop = 0
    private var scrollbarThumbHeight = 0
    private var scrollbarMax = 0

    companion object {
        /** Size the frame texture is drawn at. */
        const val PANEL_WIDTH = 345
        const val PANEL_HEIGHT = 207
        private val FRAME = assetResource("textures/gui/gyms/background.png")

        // All layout offsets are relative to the frame origin.
        private const val INNER_LEFT = 18
        private const val INNER_TOP = 13
        private const val INNER_RIGHT = 327
        private const val INNER_BOTTOM = 196

        private const val TITLE_X = 24
        private const val TITLE_Y = 18

        /**
         * With three tabs, tabRect makes each tab (297 - 8) / 3 = 96 px wide after integer
         * division, at x = 24, 124 and 224, so the last tab ends at 320, one pixel short of
         * TAB_RIGHT.
         */
        private const val TAB_LEFT = 24
        private const val TAB_RIGHT = 321
        private const val TAB_TOP = 32
        private const val TAB_HEIGHT = 17
        private const val TAB_GAP = 4

        // The content box where scrollable content is confined.
        private const val VIEW_LEFT = 24
        private const val VIEW_RIGHT = 321
        private const val VIEW_TOP = 54
        private const val VIEW_BOTTOM = 190

        /**
         * The scrollbar sits at the right edge of the view, and rows stop SCROLLBAR_W +
         * SCROLLBAR_GAP before it, so contentWidth is 321 - 7 - 24 = 290 px.
         */
        private const val SCROLLBAR_W = 3
        private const val SCROLLBAR_GAP = 4

        private const val SCROLL_STEP = 18

        /**
         * With a 290 px content width, pokemonPerRow gives 290 / 22 = 13 tiles per row.
         */
        private const val POKEMON_TILE = 22
        private const val ITEM_ROW_HEIGHT = 19
        private const val NAMED_HEADER_HEIGHT = 15
        private const val NAMED_ROW_HEIGHT = 11

        /**
         * Colours are ARGB hex values written as Long literals and converted with toInt, because
         * values above 0x7FFFFFFF do not fit an Int literal.
         */
        private const val PANEL_BG = 0xF21A171A.toInt()
        private const val TITLE_COLOR = 0xFFFFFFFF.toInt()
        private const val TEXT_COLOR = 0xFFF2EDF0.toInt()
        private const val MUTED_COLOR = 0xFFAAA1A7.toInt()
        private const val ACCENT = 0xFF9D0069.toInt()
        private const val ACCENT_BRIGHT = 0xFFD52A98.toInt()
        private const val TAB_BG = 0xFF302A2E.toInt()
        private const val TAB_HOVER = 0xFF49343F.toInt()
        private const val ROW_BG = 0xFF252125.toInt()
        private const val ROW_ALT = 0xFF2C272B.toInt()
        private const val ROW_HOVER = 0xFF49343F.toInt()
        private const val SCROLL_TRACK = 0xFF4A4147.toInt()
        private const val CELL_BG = 0xFFEDEBDF.toInt()
        private const val CELL_BORDER = 0xFFBBB6A4.toInt()
        private const val CELL_HOVER = 0xFFF3D8E8.toInt()
    }

    // ── Geometry ─────────────────────────────────────────────────────────────

    private fun originX(): Int = (field_22789 - PANEL_WIDTH) / 2
    // Centres the frame. Integer division floors an odd leftover pixel, and the origin goes
    // negative when the screen is smaller than the panel.
    private fun originY(): Int = (field_22790 - PANEL_HEIGHT) / 2

    private fun viewLeft() = originX() + VIEW_LEFT
    private fun viewRight() = originX() + VIEW_RIGHT
    private fun viewTop() = originY() + VIEW_TOP
    private fun viewBottom() = originY() + VIEW_BOTTOM
    // contentRight reserves the scrollbar column and gap for rows, while the clip still spans to
    // viewRight. viewHeight is 190 - 54 = 136 px.
    private fun contentRight() = viewRight() - SCROLLBAR_W - SCROLLBAR_GAP
    private fun contentWidth() = contentRight() - viewLeft()
    private fun viewHeight() = viewBottom() - viewTop()

    // ── Rendering ────────────────────────────────────────────────────────────

    // No background blur.
    override fun method_57734(partialTick: Float) {}

    // No world darkening.
    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    // The tooltip is reset and the partial tick stored before any content draws, so only hovers
    // found in this frame can show a tooltip.
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        lastPartialTick = partialTick
        pendingTooltip = null

        val ox = originX()
        val oy = originY()

        // 1. Panel background.
        graphics.method_25294(ox + INNER_LEFT, oy + INNER_TOP, ox + INNER_RIGHT, oy + INNER_BOTTOM, PANEL_BG)

        // 2. Title (static, never scrolls).
        graphics.method_51439(field_22793, field_22785, ox + TITLE_X, oy + TITLE_Y, TITLE_COLOR, false)

        // 3. Switch tabs (static, never scroll).
        renderTabs(graphics, mouseX, mouseY)

        // 4. Scrollable content — hard clipped to the content rect via the scissor stack.
        scrollbarMax = (contentHeight() - viewHeight()).coerceAtLeast(0)
        // Clamping every frame covers tab switches and resizes that shrink the range. For example,
        // 10 item rows are 190 px tall, giving a max of 190 - 136 = 54.
        scrollOffset = scrollOffset.coerceIn(0, scrollbarMax)
        graphics.method_44379(viewLeft(), viewTop(), viewRight(), viewBottom())
        when (activeTab) {
            Tab.POKEMON -> renderPokemon(graphics, mouseX, mouseY)
            Tab.ITEMS -> renderItems(graphics, mouseX, mouseY)
            Tab.ABILITIES_MOVES -> renderAbilitiesAndMoves(graphics, mouseX, mouseY)
        }
        // This pop must pair with the push above before the scrollbar and frame draw, otherwise
        // they would be clipped to the view.
        graphics.method_44380()

        // Drawn after the content, this call also refreshes the thumb geometry that click and drag
        // handling read.
        renderScrollbar(graphics)

        // 5. Frame last so its border draws over the content + scrollbar.
        blitk(graphics.method_51448(), FRAME, ox, oy, PANEL_HEIGHT, PANEL_WIDTH)

        // Drawn last so the tooltip lies above the frame texture.
        pendingTooltip?.let { graphics.method_51434(field_22793, it, pendingTooltipX, pendingTooltipY) }
    }

    private fun renderTabs(graphics: class_332, mouseX: Int, mouseY: Int) {
        for ((index, tab) in Tab.entries.withIndex()) {
            val rect = tabRect(index)
            val hovered = pointIn(rect, mouseX, mouseY)
            // The active fill wins over hover, but the border turns bright whenever the tab is
            // hovered, even when it is the active one.
            val fill = when {
                tab == activeTab -> ACCENT
                hovered -> TAB_HOVER
                else -> TAB_BG
            }
            graphics.method_25294(rect[0], rect[1], rect[2], rect[3], fill)
            if (tab == activeTab || hovered) {
                drawBorder(graphics, rect, if (hovered) ACCENT_BRIGHT else ACCENT)
            }
            drawCenteredFitted(graphics, tab.label, rect, if (tab == activeTab) TITLE_COLOR else TEXT_COLOR)
        }
    }

    /** Tab rect by position: equal-width tabs spread across the tab bar. */
    private fun tabRect(index: Int): IntArray {
        val tabWidth = (TAB_RIGHT - TAB_LEFT - TAB_GAP * (Tab.entries.size - 1)) / Tab.entries.size
        val left = originX() + TAB_LEFT + index * (tabWidth + TAB_GAP)
        val top = originY() + TAB_TOP
        return intArrayOf(left, top, left + tabWidth, top + TAB_HEIGHT)
    }

    /** Centers [text] in [rect] at 1:1, shrinking to fit if it is wider than the tab. */
    private fun drawCenteredFitted(graphics: class_332, text: String, rect: IntArray, color: Int) {
        // The label gets the tab width minus 3 px padding on each side. In a 96 px tab that is 90
        // px, so a 120 px label would scale to 0.75.
        val available = rect[2] - rect[0] - 6
        // The floor of 1 keeps the division below from dividing by zero for empty text.
        val naturalWidth = field_22793.method_1727(text).coerceAtLeast(1)
        val scale = minOf(1.0f, available / naturalWidth.toFloat())
        val pose = graphics.method_51448()
        // Push and pop wrap the translate and scale so they do not leak into later drawing.
        pose.method_22903()
        val scaledWidth = naturalWidth * scale
        val x = rect[0] + (rect[2] - rect[0] - scaledWidth) / 2f
        // This treats text as 8 px tall before scaling when centring it vertically.
        val y = rect[1] + (rect[3] - rect[1] - 8f * scale) / 2f
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, 0, 0, color, false)
        pose.method_22909()
    }

    // Empty Pokemon and item lists count as 12 px so that scrollbarMax stays 0. Pokemon rows use
    // ceiling division: 30 entries at 13 per row give (30 + 12) / 13 = 3 rows, or 66 px. The
    // two-column tab counts the header plus the longer column, with at least one row for the
    // "None" line.
    private fun contentHeight(): Int = when (activeTab) {
        Tab.POKEMON -> if (packet.pokemon.isEmpty()) {
            12
        } else {
            ((packet.pokemon.size + pokemonPerRow() - 1) / pokemonPerRow()) * POKEMON_TILE
        }
        Tab.ITEMS -> (packet.items.size * ITEM_ROW_HEIGHT).coerceAtLeast(12)
        Tab.ABILITIES_MOVES ->
            NAMED_HEADER_HEIGHT + (maxOf(packet.abilities.size, packet.moves.size)).coerceAtLeast(1) * NAMED_ROW_HEIGHT
    }

    // ── Pokemon tab — one Cobblemon 3D model per cell, name on hover ─────────

    private fun pokemonPerRow(): Int = (contentWidth() / POKEMON_TILE).coerceAtLeast(1)

    private fun renderPokemon(graphics: class_332, mouseX: Int, mouseY: Int) {
        if (packet.pokemon.isEmpty()) {
            drawEmpty(graphics, "No banned Pokemon.")
            return
        }
        val perRow = pokemonPerRow()
        // Content starts at the view top shifted up by the scroll offset, so scrolled-out tiles
        // get negative-relative positions.
        val startY = viewTop() - scrollOffset
        // Model pose scale and vertical offset within a tile.
        val poseScale = 1.9642857f
        val topOffset = 1.5714285f

        for ((index, entry) in packet.pokemon.withIndex()) {
            val cellX = viewLeft() + (index % perRow) * POKEMON_TILE
            // Tiles fill left to right. Index 14 with 13 per row lands in column 1 of row 1, one
            // tile right of and one tile below startY.
            val cellY = startY + (index / perRow) * POKEMON_TILE

            // Virtualize: never issue GUI/model calls for tiles outside the scroll clip.
            if (cellY + POKEMON_TILE < viewTop() || cellY > viewBottom()) continue

            // Requiring pointInContent stops a tile that is partly scrolled out of view from
            // counting as hovered when the cursor is over the tabs above it.
            val hovered = pointInContent(mouseX, mouseY) &&
                mouseX in cellX until cellX + POKEMON_TILE && mouseY in cellY until cellY + POKEMON_TILE

            graphics.method_25294(cellX, cellY, cellX + POKEMON_TILE, cellY + POKEMON_TILE,
                if (hovered) CELL_HOVER else CELL_BG)
            drawBorder(graphics, intArrayOf(cellX, cellY, cellX + POKEMON_TILE, cellY + POKEMON_TILE),
                if (hovered) ACCENT_BRIGHT else CELL_BORDER)

            // The model is drawn after the cell fill and border so it sits on top of them.
            renderPokemonModel(graphics, entry, index, cellX, cellY, poseScale, topOffset)

            if (hovered) {
                // A blank display name falls back to the species' translated name, or to the raw
                // species string if the species is unknown.
                val name = entry.displayName.ifBlank { displayNameFor(entry) }
                pendingTooltip = listOf(class_2561.method_43470(name).method_27692(class_124.field_1068))
                pendingTooltipX = mouseX
                pendingTooltipY = mouseY
            }
        }
    }

    /** Draws the species' Cobblemon profile model inside a cell; render failures are ignored. */
    private fun renderPokemonModel(
        graphics: class_332,
        entry: GymBanlistPokemon,
        index: Int,
        cellX: Int,
        cellY: Int,
        poseScale: Float,
        topOffset: Float,
    ) {
        // An unresolved species returns before any clip or pose push, leaving just the empty tile.
        val species = PokemonSpecies.getByName(normalizeSpecies(entry.species)) ?: return
        // The index is part of the key, so duplicate species or aspect entries animate
        // independently. Nothing removes entries from this map while the screen exists.
        val key = "$index/${entry.species}/${entry.aspects.joinToString(",")}"
        val state = portraitStates.getOrPut(key) { FloatingState() }

        // Clip to the cell interior so model art never bleeds over neighbouring cells.
        graphics.method_44379(cellX + 1, cellY + 1, cellX + POKEMON_TILE - 1, cellY + POKEMON_TILE - 1)
        // The pose is moved to the tile's horizontal centre, topOffset below its top, then scaled,
        // so the model is placed relative to that point.
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22904(
            cellX + POKEMON_TILE / 2.0,
            cellY + topOffset.toDouble(),
            0.0,
        )
        pose.method_22905(poseScale, poseScale, 1f)
        // runCatching swallows a render failure for one model, so the pose pop and clip pop below
        // still run and the frame continues.
        runCatching {
            val renderable = RenderablePokemon(species, entry.aspects.toSet())
            // A fixed tilt of 13° about X and 35° about Y gives every portrait the same angle.
            val rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))
            drawProfilePokemon(
                renderable,
                pose,
                rotation,
                state = state,
                partialTicks = lastPartialTick,
                scale = 4.5f,
            )
        }
        pose.method_22909()
        graphics.method_44380()
    }

    /** Strips any namespace and non-alphanumerics so bare and namespaced ids both resolve. */
    private fun normalizeSpecies(species: String): String =
        species.substringAfter(':').lowercase().replace(Regex("[^a-z0-9]"), "")

    // Resolves the species the same way as model drawing and falls back to the raw id when it is
    // not found.
    private fun displayNameFor(entry: GymBanlistPokemon): String {
        val species = PokemonSpecies.getByName(normalizeSpecies(entry.species))
        return species?.translatedName?.string ?: entry.species
    }

    // ── Items tab ────────────────────────────────────────────────────────────

    private fun renderItems(graphics: class_332, mouseX: Int, mouseY: Int) {
        if (packet.items.isEmpty()) {
            drawEmpty(graphics, "No banned items.")
            return
        }
        for ((index, entry) in packet.items.withIndex()) {
            // Rows are 19 px apart and shifted up by the scroll offset.
            val rowY = viewTop() + index * ITEM_ROW_HEIGHT - scrollOffset

            // Rows wholly above or below the view are skipped, so only about eight rows are drawn
            // per frame however long the list is.
            if (rowY + ITEM_ROW_HEIGHT < viewTop() || rowY > viewBottom()) continue

            // Only the row's y range is tested. pointInContent limits x to the view, so hovering
            // anywhere across the view's width highlights the row.
            val hovered = pointInContent(mouseX, mouseY) && mouseY in rowY until rowY + ITEM_ROW_HEIGHT
            // Each fill ends 1 px short of the next row, leaving a dark separator line, and even
            // and odd indices alternate shades.
            graphics.method_25294(viewLeft(), rowY, contentRight(), rowY + ITEM_ROW_HEIGHT - 1,
                when {
                    hovered -> ROW_HOVER
                    index % 2 == 0 -> ROW_BG
                    else -> ROW_ALT
                })

            // The icon sits 2 px in and 1 px down in the row. Entries without a usable icon just
            // show the name.
            iconStack(entry)?.let { graphics.method_51427(it, viewLeft() + 2, rowY + 1) }

            val name = entry.displayName.ifBlank { entry.rawId }
            // The name starts at x + 23, after the icon, and is cut to contentWidth - 25 = 265 px.
            graphics.method_51433(field_22793, ellipsize(name, contentWidth() - 25), viewLeft() + 23, rowY + 5,
                TEXT_COLOR, false)

            if (hovered) {
                // The tooltip shows the name and, on a second line, the raw id.
                pendingTooltip = listOf(
                    class_2561.method_43470(name).method_27692(class_124.field_1068),
                    class_2561.method_43470(entry.rawId).method_27692(class_124.field_1063),
                )
                pendingTooltipX = mouseX
                pendingTooltipY = mouseY
            }
        }
    }

    /** Icon cell: the icon item (optionally with custom model data); null if blank, unknown or empty. */
    private fun iconStack(entry: GymBanlistItem): class_1799? {
        // A blank icon id yields null without touching the registry.
        val id = entry.iconItem.ifBlank { null } ?: return null
        return runCatching {
            // An id that fails to parse throws inside runCatching, which turns it into null.
            val item = class_7923.field_41178.method_10223(class_2960.method_60654(id))
            val stack = class_1799(item)
            // Custom model data is attached only when iconData is positive, so 0 or a negative
            // value leaves the plain item.
            if (entry.iconData > 0) stack.method_57379(class_9334.field_49637, class_9280(entry.iconData))
            if (stack.method_7960()) null else stack
        }.getOrNull()
    }

    // ── Abilities & Moves tab — two labelled columns ─────────────────────────

    private fun renderAbilitiesAndMoves(graphics: class_332, mouseX: Int, mouseY: Int) {
        val gap = 8
        // With a 290 px content width, each column is (290 - 8) / 2 = 141 px, and the right column
        // starts 149 px from the left edge.
        val columnWidth = (contentWidth() - gap) / 2
        val leftX = viewLeft()
        val rightX = leftX + columnWidth + gap

        renderNamedColumn(graphics, "Abilities", packet.abilities, leftX, columnWidth, mouseX, mouseY)
        renderNamedColumn(graphics, "Moves", packet.moves, rightX, columnWidth, mouseX, mouseY)
    }

    private fun renderNamedColumn(
        graphics: class_332,
        heading: String,
        entries: List<GymBanlistNamedEntry>,
        x: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        // The header scrolls with the content. Both columns use the same header y and row pitch,
        // so their rows line up.
        val headerY = viewTop() - scrollOffset
        // The header band is 13 px tall, leaving a 2 px gap before the first row.
        graphics.method_25294(x, headerY, x + width, headerY + NAMED_HEADER_HEIGHT - 2, ACCENT)
        graphics.method_51433(field_22793, "$heading (${entries.size})", x + 4, headerY + 2, TITLE_COLOR, false)

        if (entries.isEmpty()) {
            // Because contentHeight uses the longer column, the shorter column simply ends early
            // and the empty one shows "None".
            graphics.method_51433(field_22793, "None", x + 4, headerY + NAMED_HEADER_HEIGHT + 1, MUTED_COLOR, false)
            return
        }

        for ((index, entry) in entries.withIndex()) {
            val rowY = headerY + NAMED_HEADER_HEIGHT + index * NAMED_ROW_HEIGHT
            // Rows outside the view are skipped, as in the other tabs.
            if (rowY + NAMED_ROW_HEIGHT < viewTop() || rowY > viewBottom()) continue

            val hovered = pointInContent(mouseX, mouseY) &&
                mouseX in x until x + width && mouseY in rowY until rowY + NAMED_ROW_HEIGHT
            graphics.method_25294(x, rowY, x + width, rowY + NAMED_ROW_HEIGHT - 1,
                if (hovered) ROW_HOVER else if (index % 2 == 0) ROW_BG else ROW_ALT)

            // A blank display name falls back to humanize, which turns an id like a namespaced
            // "quick_claw" into "Quick Claw".
            val name = entry.displayName.ifBlank { humanize(entry.id) }
            graphics.method_51433(field_22793, ellipsize(name, width - 8), x + 4, rowY + 1, TEXT_COLOR, false)

            // Entries with a blank id highlight on hover but show no tooltip.
            if (hovered && entry.id.isNotBlank()) {
                pendingTooltip = listOf(
                    class_2561.method_43470(name).method_27692(class_124.field_1068),
                    class_2561.method_43470(entry.id).method_27692(class_124.field_1063),
                )
                pendingTooltipX = mouseX
                pendingTooltipY = mouseY
            }
        }
    }

    /** Fallback name formatting for entries without a display name. */
    private fun humanize(id: String): String =
        id.substringAfter(':')
            .replace('_', ' ')
            .replace('-', ' ')
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

    private fun drawEmpty(graphics: class_332, text: String) {
        // This text is centred over the content area, not the full view, and sits 8 px below the
        // view top. It ignores scrollOffset, which the 12 px content height keeps at 0.
        graphics.method_25300(field_22793, text, (viewLeft() + contentRight()) / 2, viewTop() + 8, MUTED_COLOR)
    }

    private fun renderScrollbar(graphics: class_332) {
        // Zeroing the thumb makes drag updates stop at their trackRange check while the content
        // fits.
        if (scrollbarMax <= 0) {
            scrollbarThumbTop = 0
            scrollbarThumbHeight = 0
            return
        }
        val trackX = viewRight() - SCROLLBAR_W
        val trackHeight = viewHeight()
        // Thumb height is proportional to the visible fraction, with a 16 px floor. For a 266 px
        // content height, 136 * 136 / 266 = 69 px.
        val thumbHeight = (trackHeight * trackHeight / contentHeight()).coerceAtLeast(16)
        // The thumb moves linearly over the spare track. With a max of 130 and an offset of 65, it
        // sits (136 - 69) * 65 / 130 = 33 px below the view top.
        val thumbTop = viewTop() + (trackHeight - thumbHeight) * scrollOffset / scrollbarMax
        graphics.method_25294(trackX, viewTop(), trackX + SCROLLBAR_W, viewBottom(), SCROLL_TRACK)
        graphics.method_25294(trackX, thumbTop, trackX + SCROLLBAR_W, thumbTop + thumbHeight, ACCENT_BRIGHT)
        scrollbarThumbTop = thumbTop
        scrollbarThumbHeight = thumbHeight
    }

    // ── Input ────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        // Tabs are tested first. Clicking the tab that is already active still consumes the click,
        // but without the sound or a scroll reset.
        for ((index, tab) in Tab.entries.withIndex()) {
            if (pointIn(tabRect(index), mx, my)) {
                if (activeTab != tab) {
                    activeTab = tab
                    scrollOffset = 0
                    scrollbarDragging = false
                    playClick()
                }
                return true
            }
        }

        // Scrollbar drag start: clicking the track jumps the thumb there first.
        if (scrollbarMax > 0 && mx in (viewRight() - SCROLLBAR_W - 3)..(viewRight() + 2)
            && my in viewTop()..viewBottom()
        ) {
            // The hit area reaches 3 px left of the track and 2 px right of the view. A press on
            // the thumb keeps its offset, and a press elsewhere centres the thumb on the cursor.
            scrollbarGrab = if (my in scrollbarThumbTop..(scrollbarThumbTop + scrollbarThumbHeight)) {
                my - scrollbarThumbTop
            } else {
                scrollbarThumbHeight / 2
            }
            scrollbarDragging = true
            // Applying the position at once makes a track click jump there before any drag motion.
            updateScrollbar(my)
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // While dragging, every move event repositions the scroll whatever the button or cursor
        // position.
        if (scrollbarDragging) {
            updateScrollbar(mouseY.toInt())
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button release ends a drag.
        if (scrollbarDragging) {
            scrollbarDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    private fun updateScrollbar(mouseY: Int) {
        // trackRange is how far the thumb top can travel. It comes from the thumb height stored by
        // the last render.
        val trackRange = (viewHeight() - scrollbarThumbHeight).coerceAtLeast(0)
        if (trackRange <= 0 || scrollbarMax <= 0) return
        val thumbTop = (mouseY - scrollbarGrab).coerceIn(viewTop(), viewTop() + trackRange)
        // Maps the thumb top linearly back to an offset, using Long math for the product. With
        // trackRange 67 and max 130, a thumb 33 px down gives 33 * 130 / 67 = 64.
        scrollOffset = (((thumbTop - viewTop()).toLong() * scrollbarMax) / trackRange).toInt()
            .coerceIn(0, scrollbarMax)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (pointInContent(mouseX.toInt(), mouseY.toInt())) {
            // Positive scrollY (wheel up) lowers the offset by 18 px per notch. It clamps to the
            // scrollbarMax from the last frame.
            scrollOffset = (scrollOffset - (scrollY * SCROLL_STEP).toInt()).coerceIn(0, scrollbarMax)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    /** Number keys jump to the matching category. */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = when (keyCode) {
        // Unlike tab clicks, a key for the tab already shown still resets the scroll and plays the
        // click.
        GLFW.GLFW_KEY_1 -> {
            activeTab = Tab.POKEMON; scrollOffset = 0; playClick(); true
        }
        GLFW.GLFW_KEY_2 -> {
            activeTab = Tab.ITEMS; scrollOffset = 0; playClick(); true
        }
        GLFW.GLFW_KEY_3 -> {
            activeTab = Tab.ABILITIES_MOVES; scrollOffset = 0; playClick(); true
        }
        else -> super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Passes parent, which may be null, to method_1507 when field_22787 is not null.
        this.field_22787?.method_1507(parent)
    }

    // ── Geometry helpers + drawing plumbing ──────────────────────────────────

    private fun pointInContent(x: Int, y: Int): Boolean =
        x in viewLeft() until viewRight() && y in viewTop() until viewBottom()

    // Rects are {left, top, right, bottom}, and the test is half-open, so right and bottom are
    // outside.
    private fun pointIn(rect: IntArray, x: Int, y: Int): Boolean =
        x in rect[0] until rect[2] && y in rect[1] until rect[3]

    // Draws four 1 px strips just inside the rect's edges, so the border never goes past the rect.
    private fun drawBorder(graphics: class_332, rect: IntArray, color: Int) {
        graphics.method_25294(rect[0], rect[1], rect[2], rect[1] + 1, color)
        graphics.method_25294(rect[0], rect[3] - 1, rect[2], rect[3], color)
        graphics.method_25294(rect[0], rect[1], rect[0] + 1, rect[3], color)
        graphics.method_25294(rect[2] - 1, rect[1], rect[2], rect[3], color)
    }

    // Drops one character at a time until the text plus an ellipsis fits. If nothing fits, it
    // returns just the ellipsis. Each step re-measures the whole string.
    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        var trimmed = text
        while (trimmed.isNotEmpty() && field_22793.method_1727(trimmed + "\u2026") > maxWidth) {
            trimmed = trimmed.dropLast(1)
        }
        return trimmed + "\u2026"
    }

    // Does nothing when field_22787 or the result of its method_1483 is null.
    private fun playClick() {
        this.field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }
}
