/*
 * Shows search results for one query as a two-page panel: the left page lists the entries that
 * WikiSearchState.search returns, and the right page shows the selected entry with its page
 * references. Each render pass clears resultHits, referenceHits and pokedexHits and refills them
 * with the rectangles it just drew, and mouse clicks are tested against those lists, so a click
 * acts on what the last frame showed. Results are rebuilt whenever WikiSearchState.revision
 * differs from seenRevision. Until the index has been received, init and tick call
 * requestSearchIndex, which a tick countdown throttles. Selection is held as an id, so a rebuilt
 * list keeps the same entry selected when it is still present.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import com.dorsalio.deltaclient.util.assetResource

import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Search results as a full page: the results list on the left, and details plus every indexed
 * page reference of the selected result on the right.
 */
class WikiSearchScreen(private val parent: class_437?, private val query: String) :
    class_437(class_2561.method_43471("deltaclient.ui.wiki.search_results")) {

    /**
     * Output of WikiSearchState.search for query; only refreshResults replaces it.
     */
    private var results: List<WikiSearchEntry> = emptyList()
    /**
     * Stored as an id rather than an entry so it can be matched again after a refresh; null only
     * when results is empty.
     */
    private var selectedId: String? = null
    /**
     * Compared with WikiSearchState.revision on every render; a mismatch rebuilds results before
     * anything is drawn.
     */
    private var seenRevision = -1
    /**
     * Scroll offsets are in pixels; the max values are written by each render pass and used by the
     * scroll handler to clamp, so they lag the list by at most one frame.
     */
    private var leftScroll = 0
    private var rightScroll = 0
    private var leftMaxScroll = 0
    private var rightMaxScroll = 0
    /**
     * Saved in render so renderPokemon, which has no partial-tick parameter, can pass it to the
     * model animation.
     */
    private var lastPartialTick = 0f
    /**
     * Ticks left before another index request may be sent; tick lowers it by one.
     */
    private var searchRequestRetryTicks = 0
    /**
     * One FloatingState per portrait key ("result/<id>" or "detail/<id>"), so a species shown in
     * both the list and the detail hero animates independently and keeps its state between frames.
     */
    private val portraitStates = HashMap<String, FloatingState>()

    /**
     * Hit rectangles are [left, top, right, bottom] in screen pixels, already clipped to the
     * visible page area.
     */
    private data class ResultHit(val entry: WikiSearchEntry, val rect: IntArray)
    private data class ReferenceHit(val entry: WikiSearchEntry, val reference: WikiSearchReference, val rect: IntArray)
    private data class PokedexHit(val entry: WikiSearchEntry, val rect: IntArray)
    private val resultHits = mutableListOf<ResultHit>()
    private val referenceHits = mutableListOf<ReferenceHit>()
    private val pokedexHits = mutableListOf<PokedexHit>()

    /**
     * Centers the panel; e.g. a screen width of 427 gives (427 - 345) / 2 = 41.
     */
    private val originX: Int get() = (field_22789 - PANEL_W) / 2
    private val originY: Int get() = (field_22790 - PANEL_H) / 2
    /**
     * Page rectangles in screen coordinates; they are used for drawing and also to route scroll
     * events to the left or right list.
     */
    private fun leftRect() = intArrayOf(originX + LEFT_X, originY + PAGE_TOP, originX + LEFT_X + PAGE_W, originY + PAGE_BOTTOM)
    private fun rightRect() = intArrayOf(originX + RIGHT_X, originY + PAGE_TOP, originX + RIGHT_X + PAGE_W, originY + PAGE_BOTTOM)

    // No vanilla background or blur; the page texture is drawn in render.
    override fun method_57735(graphics: class_332) {}
    override fun method_57734(partialTick: Float) {}
    override fun method_25421(): Boolean = false
        /**
         * Fills results from whatever index is already cached before asking for the index, so a
         * cached index shows at once.
         */
        override fun method_25426() {
            super.method_25426()
            refreshResults()
            requestSearchIndex()
        }

        override fun method_25393() {
            super.method_25393()
            // Decrementing before the request check means a countdown of 1 allows a request on
            // this same tick.
            if (searchRequestRetryTicks > 0) searchRequestRetryTicks--
            if (!WikiSearchState.received) requestSearchIndex()
        }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(g, mouseX, mouseY, partialTick)
        // Refreshing before the hit lists are rebuilt keeps hits and scroll limits consistent with
        // the rows drawn this frame.
        if (seenRevision != WikiSearchState.revision) refreshResults()
        lastPartialTick = partialTick
        resultHits.clear(); referenceHits.clear(); pokedexHits.clear()
        val ox = originX; val oy = originY

        blitk(g.method_51448(), background, ox, oy, PANEL_H, PANEL_W)

        val backHover = mouseX in backRect()[0] until backRect()[2] && mouseY in backRect()[1] until backRect()[3]
        g.method_51433(field_22793, "< Wiki", ox + BACK_X + 2, oy + BACK_Y + 4, if (backHover) WHITE else MUTED, false)

        // Before the index arrives this shows a loading text; afterwards it shows the count with a
        // plural suffix and the query cut to 92 pixels, centered on panel x 172.
        val status = if (!WikiSearchState.received) "Loading search…" else "${results.size} result${if (results.size == 1) "" else "s"} for “${query.ellipsize(92)}”"
        drawScaled(g, status, ox + 172 - scaledWidth(status, 0.72f) / 2, oy + 18, MUTED, 0.72f)

        renderResultPage(g, leftRect(), mouseX, mouseY)
        renderDetailPage(g, rightRect(), mouseX, mouseY)
        // The tooltip is drawn after both pages so it lies on top, and it uses the Pokedex hits
        // registered in this same frame.
        pokedexHits.firstOrNull { mouseX in it.rect[0] until it.rect[2] && mouseY in it.rect[1] until it.rect[3] }?.let {
            g.method_51438(field_22793, class_2561.method_43470("Open Pokedex (Spawn Locations)"), mouseX, mouseY)
        }
    }

    /**
     * Keeps the previous selection if its id is still among the new results, otherwise selects the
     * first result, or null when there are none. The detail scroll resets to 0, while leftScroll
     * is only clamped at 0 because its maximum is unknown until the next render.
     */
    private fun refreshResults() {
        val previous = selectedId
        results = WikiSearchState.search(query)
        selectedId = results.firstOrNull { it.id == previous }?.id ?: results.firstOrNull()?.id
        seenRevision = WikiSearchState.revision
        leftScroll = leftScroll.coerceAtLeast(0)
        rightScroll = 0
    }

    private fun selectedEntry(): WikiSearchEntry? = results.firstOrNull { it.id == selectedId }

        /**
         * Does nothing once the index is received. If the channel can send, one request goes out
         * and the next is held back for 60 ticks; if it cannot, another try is made after 20
         * ticks.
         */
        private fun requestSearchIndex() {
            if (WikiSearchState.received || searchRequestRetryTicks > 0) return
            if (ClientPlayNetworking.canSend(RequestWikiSearchIndexPacket.ID)) {
                ClientPlayNetworking.send(RequestWikiSearchIndexPacket())
                searchRequestRetryTicks = 60
            } else {
                searchRequestRetryTicks = 20
            }
        }

    /**
     * With the page constants the list starts at originY + 54 and ends at originY + 180, so viewH
     * is 126; five Pokemon rows total 170 pixels, giving a maximum scroll of 44.
     */
    private fun renderResultPage(g: class_332, rect: IntArray, mouseX: Int, mouseY: Int) {
        val left = rect[0] + PAD; val top = rect[1] + PAD; val right = rect[2] - PAD; val bottom = rect[3] - PAD
        drawHeader(g, left, top, right - left, "Search Results")
        val listTop = top + HEADER_H + 3
        val contentW = right - left - SCROLL_W
        val heights = results.map { resultHeight(it) }
        val total = heights.sum(); val viewH = bottom - listTop
        leftMaxScroll = max(0, total - viewH); leftScroll = leftScroll.coerceIn(0, leftMaxScroll)

        val clip = intArrayOf(left, listTop, right, bottom)
        // All rows are clipped to the list area so rows that are partly scrolled out are cut at
        // the edges.
        g.method_44379(left, listTop, right, bottom)
        var y = listTop - leftScroll
        if (results.isEmpty()) {
            val msg = if (WikiSearchState.received) "No wiki results found." else "Waiting for Bloom's wiki index…"
            drawScaled(g, msg, left + 3, listTop + 6, MUTED)
        }
        results.forEachIndexed { index, entry ->
            val h = heights[index]
            // Only rows overlapping the view are drawn and registered; the hit rectangle is
            // clamped to the list and leaves out the 2-pixel gap at the bottom of each row.
            if (y + h >= listTop && y <= bottom) {
                drawResultRow(g, entry, left, y, contentW, h, mouseX, mouseY, clip)
                resultHits.add(ResultHit(entry, intArrayOf(left, max(y, listTop), left + contentW, min(y + h - 2, bottom))))
            }
            y += h
        }
        // The clip is released before the scrollbar is drawn.
        g.method_44380()
        drawScrollbar(g, right - SCROLL_W, listTop, viewH, total, leftScroll, leftMaxScroll)
    }

    /**
     * Pokemon rows are taller to fit the 30-pixel portrait; kinds are matched case-insensitively
     * and unknown kinds get the item height.
     */
    private fun resultHeight(entry: WikiSearchEntry): Int = when (entry.kind.lowercase()) {
        "pokemon" -> 34
        "item" -> 23
        else -> 23
    }

    /**
     * The row fill stops 2 pixels short of the row height to leave a gap. A selected row and a
     * hovered row share one fill color, and only the selected row gets the 2-pixel green bar on
     * its left.
     */
    private fun drawResultRow(g: class_332, entry: WikiSearchEntry, x: Int, y: Int, width: Int, height: Int, mouseX: Int, mouseY: Int, clip: IntArray) {
        val selected = entry.id == selectedId
        val hover = mouseX in x until (x + width) && mouseY in y until (y + height - 2)
        g.method_25294(x, y, x + width, y + height - 2, if (selected) GREEN_HOVER else if (hover) GREEN_HOVER else ROW_BG)
        if (selected) g.method_25294(x, y, x + 2, y + height - 2, GREEN)
        var textX = x + 5
        when (entry.kind.lowercase()) {
            "pokemon" -> {
                val size = 30
                g.method_25294(x + 3, y + 1, x + 3 + size, y + 1 + size, CELL_BG)
                drawBorder(g, x + 3, y + 1, x + 3 + size, y + 1 + size, if (hover) GREEN else CELL_BORDER)
                // The list clip is passed on because renderPokemon sets its own clip region and
                // must not draw past the list bounds.
                renderPokemon(g, entry, x + 3, y + 1, size, "result/${entry.id}", 2.65f, 2f, clip)
                textX = x + 36
            }
            "item" -> {
                itemStack(entry)?.let { g.method_51427(it, x + 4, y + 3) }
                textX = x + 23
            }
        }
        val refs = entry.references ?: emptyList()
        // Text width is what is left after the icon offset (textX - x) and a 4-pixel margin.
        val name = entry.name.ellipsize(width - (textX - x) - 4)
        g.method_51433(field_22793, name, textX, y + 4, INK, false)
        val detail = when (entry.kind.lowercase()) {
            "pokemon" -> "Pokemon · ${refs.size} page reference${if (refs.size == 1) "" else "s"}"
            "item" -> "${refs.size} loot/page reference${if (refs.size == 1) "" else "s"}"
            else -> "Wiki page"
        }
        drawScaled(g, detail.ellipsize(width - (textX - x) - 4, 0.65f), textX, y + 14, INK_SOFT, 0.65f)
    }

    private fun renderDetailPage(g: class_332, rect: IntArray, mouseX: Int, mouseY: Int) {
        val left = rect[0] + PAD; val top = rect[1] + PAD; val right = rect[2] - PAD; val bottom = rect[3] - PAD
        val entry = selectedEntry()
        drawHeader(g, left, top, right - left, entry?.name ?: "Result Details")
        val contentTop = top + HEADER_H + 3
        val contentW = right - left - SCROLL_W
        // References are deduplicated on pageId, section title, pool and context joined with "|".
        // For Pokemon, viability references go after spawn references unless the query shows
        // viability intent, in which case they come first.
        val refs = (entry?.references ?: emptyList()).distinctBy { listOf(it.pageId, it.sectionTitle, it.pool ?: "", it.context).joinToString("|") }
            .let { all ->
                if (entry?.kind.equals("pokemon", true)) {
                    val (viability, spawns) = all.partition { it.isViabilityReference() }
                    if (WikiSearchState.hasViabilityIntent(query)) viability + spawns else spawns + viability
                } else all
            }
        val heroHeight = when (entry?.kind?.lowercase()) { "pokemon" -> 44; "item" -> 38; else -> 13 }
        val headingHeight = 13
        val rowHeight = 32
        // With no references one row is still reserved for the empty message. E.g. a Pokemon with
        // 3 references totals 44 + 13 + 96 + 3 = 156; against a 126-pixel view the maximum scroll
        // is 30.
        val total = if (entry == null) 0 else heroHeight + headingHeight + max(1, refs.size) * rowHeight + 3
        val viewH = bottom - contentTop
        rightMaxScroll = max(0, total - viewH); rightScroll = rightScroll.coerceIn(0, rightMaxScroll)
        g.method_44379(left, contentTop, right, bottom)
        if (entry == null) {
            drawScaled(g, "Select a result to see where it appears.", left + 3, contentTop + 5, MUTED)
            // The clip is released before this early return so the clip stack stays balanced.
            g.method_44380(); return
        }
        var y = contentTop - rightScroll
        drawDetailHero(g, entry, left, y, contentW, mouseX, mouseY, contentTop, bottom)
        y += heroHeight
        val heading = when (entry.kind.lowercase()) {
            "item" -> "Loot Pools & References"
            "pokemon" -> "Referenced On"
            else -> "Page Match"
        }
        drawSubHeading(g, left, y + 1, contentW, heading)
        y += headingHeight
        if (refs.isEmpty()) {
            drawScaled(g, "No page references were indexed.", left + 3, y + 4, MUTED)
        } else {
            refs.forEach { reference ->
                if (y + rowHeight >= contentTop && y <= bottom) {
                    drawReferenceRow(g, reference, left, y, contentW, rowHeight, mouseX, mouseY)
                    referenceHits.add(ReferenceHit(entry, reference, intArrayOf(left, max(y, contentTop), left + contentW, min(y + rowHeight - 2, bottom))))
                }
                y += rowHeight
            }
        }
        g.method_44380()
        drawScrollbar(g, right - SCROLL_W, contentTop, viewH, total, rightScroll, rightMaxScroll)
    }

    /**
     * Draws the top block of the detail page for each kind; the block scrolls with the reference
     * list.
     */
    private fun drawDetailHero(g: class_332, entry: WikiSearchEntry, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int, clipTop: Int, clipBottom: Int) {
        when (entry.kind.lowercase()) {
            "pokemon" -> {
                val size = 40
                g.method_25294(x + 2, y, x + 2 + size, y + size, CELL_BG)
                drawBorder(g, x + 2, y, x + 2 + size, y + size, CELL_BORDER)
                renderPokemon(g, entry, x + 2, y, size, "detail/${entry.id}", 3.4f, 3f, intArrayOf(x, clipTop, x + width, clipBottom))
                drawScaled(g, "Pokemon", x + 47, y + 7, GREEN_TEXT, 0.80f)
                drawScaled(g, "Spawn Locations", x + 47, y + 20, INK_SOFT, 0.65f)
                val bx = x + width - 22; val by = y + 9
                // The 20-pixel Pokedex button is clamped vertically to the content area, so a
                // button that is partly scrolled out can be clicked only on its visible part, and
                // a hidden button registers no hit.
                val iconTop = by.coerceAtLeast(clipTop); val iconBottom = (by + 20).coerceAtMost(clipBottom)
                if (iconTop < iconBottom) {
                    val rect = intArrayOf(bx, iconTop, bx + 20, iconBottom)
                    val hover = mouseX in rect[0] until rect[2] && mouseY in rect[1] until rect[3]
                    g.method_25294(bx, by, bx + 20, by + 20, if (hover) GREEN_HOVER else CELL_BG)
                    drawBorder(g, bx, by, bx + 20, by + 20, if (hover) GREEN else CELL_BORDER)
                    blitk(g.method_51448(), pokedexIcon, bx + 2, by + 2, 16, 16)
                    pokedexHits.add(PokedexHit(entry, rect))
                }
            }
            "item" -> {
                // The item icon is scaled to 32 pixels through the pose.
                itemStack(entry)?.let { g.renderItemScaled(it, x + 4, y + 2, 32) }
                drawScaled(g, "Item", x + 42, y + 7, GREEN_TEXT, 0.80f)
                drawScaled(g, "Every indexed source is listed below.", x + 42, y + 20, INK_SOFT, 0.65f)
            }
            else -> drawScaled(g, "Click the page match below to open it.", x + 3, y + 2, INK_SOFT)
        }
    }

    /**
     * Fills and hover use the same 2-pixel gap rule as result rows.
     */
    private fun drawReferenceRow(g: class_332, reference: WikiSearchReference, x: Int, y: Int, width: Int, height: Int, mouseX: Int, mouseY: Int) {
        val hover = mouseX in x until (x + width) && mouseY in y until (y + height - 2)
        g.method_25294(x, y, x + width, y + height - 2, if (hover) GREEN_HOVER else ROW_BG)
        if (hover) drawBorder(g, x, y, x + width, y + height - 2, GREEN)
        // The rarity percent is shown with two decimals in Locale.ROOT, and only when it is
        // non-null and finite; the title width then reserves room for it.
        val percent = reference.percent?.takeIf { it.isFinite() }?.let { "%.2f%%".format(Locale.ROOT, it) }
        val rarityWidth = percent?.let { field_22793.method_1727(it) } ?: 0
        val title = reference.pageTitle.ifBlank { reference.pageId }.ellipsize(width - rarityWidth - 10)
        g.method_51433(field_22793, title, x + 4, y + 3, INK, false)
        percent?.let { g.method_51433(field_22793, it, x + width - rarityWidth - 4, y + 3, GREEN_TEXT, false) }
        // Section title and pool are joined with " · ", skipping blanks; if both are blank the
        // line reads "Page".
        val section = listOf(reference.sectionTitle, reference.pool ?: "").filter { it.isNotBlank() }.joinToString(" · ").ifBlank { "Page" }
        drawScaled(g, section.ellipsize(width - 8, 0.65f), x + 4, y + 14, GREEN_TEXT, 0.65f)
        // Context goes on a third line only when it is not blank.
        if (reference.context.isNotBlank()) drawScaled(g, reference.context.ellipsize(width - 8, 0.65f), x + 4, y + 22, INK_SOFT, 0.65f)
    }

    /**
     * Draws nothing if the species cannot be resolved or if the box, inset by 1 pixel and
     * intersected with clip, is empty. The pose is moved to the box's horizontal center and
     * yOffset below its top, then scaled.
     */
    private fun renderPokemon(g: class_332, entry: WikiSearchEntry, x: Int, y: Int, size: Int, key: String, scale: Float, yOffset: Float, clip: IntArray? = null) {
        val species = resolveSpecies(entry) ?: return
        val state = portraitStates.getOrPut(key) { FloatingState() }
        val left = max(x + 1, clip?.get(0) ?: (x + 1))
        val top = max(y + 1, clip?.get(1) ?: (y + 1))
        val right = min(x + size - 1, clip?.get(2) ?: (x + size - 1))
        val bottom = min(y + size - 1, clip?.get(3) ?: (y + size - 1))
        if (left >= right || top >= bottom) return
        g.method_44379(left, top, right, bottom)
        val pose = g.method_51448(); pose.method_22903()
        try {
            pose.method_22904(x + size / 2.0, y.toDouble() + yOffset, 0.0)
            pose.method_22905(scale, scale, 1f)
            // Failures while building or drawing the model are swallowed, and the finally block
            // always pops the pose and releases the clip, so one bad species cannot unbalance
            // either stack.
            runCatching {
                val pokemon = RenderablePokemon(species, entry.aspects.orEmpty().toSet())
                drawProfilePokemon(pokemon, pose, Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)), state = state, partialTicks = lastPartialTick, scale = 4.5f)
            }
        } finally { pose.method_22909(); g.method_44380() }
    }

    /**
     * Uses the species field, or the name if it is null, in lower case. It first tries it as an
     * identifier; if parsing throws or the lookup returns null, it looks up by name with every
     * character outside a-z and 0-9 removed. E.g. "Mr. Mime" fails as an identifier because of the
     * space and then resolves by name as "mrmime".
     */
    private fun resolveSpecies(entry: WikiSearchEntry): Species? {
        val raw = entry.species ?: entry.name
        val normalized = raw.lowercase()
        return runCatching { class_2960.method_60654(normalized) }.getOrNull()?.let(PokemonSpecies::getByIdentifier)
            ?: runCatching { PokemonSpecies.getByName(normalized.replace(Regex("[^a-z0-9]"), "")) }.getOrNull()
    }
    /**
     * Replaces this screen with the Pokedex screen for the resolved species; it does nothing when
     * no species resolves.
     */
    private fun openPokedex(entry: WikiSearchEntry) {
        val species = resolveSpecies(entry) ?: return
        field_22787?.method_1507(ModifiedPokedexGUI(PokedexType.RED, species.resourceIdentifier, null, true))
    }

    /**
     * Both checks ignore case: pageId must equal "viability", or pageTitle must contain it.
     */
    private fun WikiSearchReference.isViabilityReference(): Boolean =
        pageId.equals("viability", true) || pageTitle.contains("viability", true)

    /**
     * Returns null when iconItem is null or blank, when it does not parse as an identifier, or
     * when the resulting stack is empty. A positive iconData is stored on the stack as a
     * component.
     */
    private fun itemStack(entry: WikiSearchEntry): class_1799? {
        val id = entry.iconItem?.takeIf { it.isNotBlank() } ?: return null
        val identifier = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        val item = class_7923.field_41178.method_10223(identifier)
        val stack = class_1799(item)
        if (entry.iconData > 0) stack.method_57379(class_9334.field_49637, class_9280(entry.iconData))
        return stack.takeUnless { it.method_7960() }
    }

    private fun class_332.renderItemScaled(stack: class_1799, x: Int, y: Int, size: Int) {
        // The pose is scaled by size / 16, so a size of 32 draws the 16-pixel item at twice its
        // size.
        val scale = size / 16f; val pose = method_51448(); pose.method_22903(); pose.method_22904(x.toDouble(), y.toDouble(), 0.0); pose.method_22905(scale, scale, 1f)
        method_51427(stack, 0, 0); pose.method_22909()
    }

    private fun drawHeader(g: class_332, x: Int, y: Int, w: Int, text: String) { g.method_25294(x, y, x + w, y + HEADER_H, GREEN); g.method_51433(field_22793, text.ellipsize(w - 8), x + 4, y + 2, WHITE, false) }
    /**
     * After the scaled heading, a dashed rule of 2-pixel dashes every 4 pixels runs to the right
     * edge, and only whole dashes are drawn.
     */
    private fun drawSubHeading(g: class_332, x: Int, y: Int, w: Int, text: String) { drawScaled(g, text, x, y, GREEN_TEXT, 0.78f); val end = x + scaledWidth(text, 0.78f) + 5; var cx = end; while (cx + 2 <= x + w) { g.method_25294(cx, y + 4, cx + 2, y + 5, CELL_BORDER); cx += 4 } }
    /**
     * Not drawn when nothing scrolls. Thumb height is viewH² / total, but at least 12; e.g. 126² /
     * 170 = 93, and at full scroll the thumb sits (126 - 93) = 33 pixels down.
     */
    private fun drawScrollbar(g: class_332, x: Int, y: Int, viewH: Int, total: Int, scroll: Int, maxScroll: Int) { if (maxScroll <= 0 || total <= 0) return; val thumbH = max(12, viewH * viewH / total); val thumbY = y + (viewH - thumbH) * scroll / maxScroll; g.method_25294(x, y, x + SCROLL_W, y + viewH, SCROLL_TRACK); g.method_25294(x, thumbY, x + SCROLL_W, thumbY + thumbH, GREEN) }
    private fun drawBorder(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) { g.method_25294(x1, y1, x2, y1 + 1, color); g.method_25294(x1, y2 - 1, x2, y2, color); g.method_25294(x1, y1, x1 + 1, y2, color); g.method_25294(x2 - 1, y1, x2, y2, color) }
    /**
     * Coordinates are divided by the scale because the pose scale multiplies them again, so text
     * lands at the given unscaled position.
     */
    private fun drawScaled(g: class_332, text: String, x: Int, y: Int, color: Int, scale: Float = 0.75f) { val pose = g.method_51448(); pose.method_22903(); pose.method_22905(scale, scale, 1f); g.method_51433(field_22793, text, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false); pose.method_22909() }
    private fun scaledWidth(text: String, scale: Float): Int = ceil(field_22793.method_1727(text) * scale).toInt()
    /**
     * Drops one character at a time until the text plus "…" fits; if nothing fits, the result is
     * just "…". The scaled overload measures with scaledWidth, which rounds up.
     */
    private fun String.ellipsize(maxWidth: Int): String { if (field_22793.method_1727(this) <= maxWidth) return this; var value = this; while (value.isNotEmpty() && field_22793.method_1727(value + "…") > maxWidth) value = value.dropLast(1); return value + "…" }
    private fun String.ellipsize(maxWidth: Int, scale: Float): String { if (scaledWidth(this, scale) <= maxWidth) return this; var value = this; while (value.isNotEmpty() && scaledWidth(value + "…", scale) > maxWidth) value = value.dropLast(1); return value + "…" }

    private fun backRect() = intArrayOf(originX + BACK_X, originY + BACK_Y, originX + BACK_X + 36, originY + BACK_Y + 14)
    /**
     * The rectangles are half-open, so right and bottom edges are excluded, matching the `until`
     * tests used for hover.
     */
    private fun inRect(x: Int, y: Int, rect: IntArray) = x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3]

    /**
     * Only the left button is handled here, in this order: back, Pokedex button, result row, then
     * reference row. A result click changes selection and resets the detail scroll. A reference
     * with a blank pageId still consumes the click but opens nothing.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = mouseX.toInt(); val y = mouseY.toInt()
        if (inRect(x, y, backRect())) { method_25419(); return true }
        pokedexHits.firstOrNull { inRect(x, y, it.rect) }?.let { openPokedex(it.entry); return true }
        resultHits.firstOrNull { inRect(x, y, it.rect) }?.let { selectedId = it.entry.id; rightScroll = 0; return true }
        referenceHits.firstOrNull { inRect(x, y, it.rect) }?.let { hit ->
            if (hit.reference.pageId.isNotBlank()) DeltaClient.openWikiPage(hit.reference.pageId, WikiDeepLink(hit.reference.pageId, hit.reference.sectionTitle, hit.entry.name, hit.reference.target))
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val x = mouseX.toInt(); val y = mouseY.toInt()
        // Positive scrollY scrolls up by SCROLL_STEP pixels per unit, clamped to the maximum from
        // the last render; outside both pages the event goes to the superclass.
        when { inRect(x, y, leftRect()) -> leftScroll = (leftScroll - (scrollY * SCROLL_STEP).toInt()).coerceIn(0, leftMaxScroll); inRect(x, y, rightRect()) -> rightScroll = (rightScroll - (scrollY * SCROLL_STEP).toInt()).coerceIn(0, rightMaxScroll); else -> return super.method_25401(mouseX, mouseY, scrollX, scrollY) }
        return true
    }
    /**
     * Key code 256 is the GLFW Escape key, which returns to parent like the back link.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (keyCode == 256) { method_25419(); return true }; return super.method_25404(keyCode, scanCode, modifiers) }
    override fun method_25419() { field_22787?.method_1507(parent) }

    companion object {
        private val background = assetResource("textures/gui/wiki/page.png")

        /**
         * Layout offsets are panel pixels relative to the 345 × 207 page texture, and colors are
         * ARGB ints.
         */
        private const val PANEL_W = 345
        private const val PANEL_H = 207
        private const val LEFT_X = 27
        private const val RIGHT_X = 178
        private const val PAGE_W = 140
        private const val PAGE_TOP = 35
        private const val PAGE_BOTTOM = 184
        private const val BACK_X = 16
        private const val BACK_Y = 14
        private const val PAD = 4
        private const val HEADER_H = 12
        private const val SCROLL_W = 3
        private const val SCROLL_STEP = 16
        private const val POKEDEX_BUTTON_SIZE = 20

        private const val GREEN = -10576332
        private const val GREEN_HOVER = -2365498
        private const val GREEN_TEXT = -11760594
        private const val WHITE = -1
        private const val INK = -14013910
        private const val INK_SOFT = -11184811
        private const val MUTED = -7697782
        private const val ROW_BG = -1447447
        private const val CELL_BG = -1184801
        private const val CELL_BORDER = -4475228
        private const val SCROLL_TRACK = -3688044

        private const val SMALL_SCALE = 0.65f
        private val pokedexIcon = assetResource("textures/gui/inventory/icons/pokedex.png")
    }
}
