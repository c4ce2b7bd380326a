/*
 * Draws and drives a two-panel usage-statistics screen: a left sidecar with a season dropdown, a
 * search box, stage and bracket filter buttons and a scrollable ranked list, and a right spread
 * panel with the selected entry's portrait, base stats, tiles and five breakdown boxes. Data flows
 * one way. UsageStatsState holds the index, pages and details, this screen asks it for missing
 * pages and details with a timed retry, and it re-syncs its selection whenever the state calls
 * back. Rendering works in an unscaled layout grid that is scaled to fit the window, and the mouse
 * handlers convert pointer coordinates into that grid before hit-testing. Some geometry, such as
 * the list scrollbar's position and each box's scroll limit, is captured while rendering and read
 * back by the input handlers, so input depends on an earlier frame having been drawn.
 */
package com.dorsalio.deltaclient.gui.usagestats

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.Natures
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.asTranslated
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageSeasonInfo
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPokemonEntry
import com.dorsalio.deltaclient.network.usagestats.UsageStatsSpread
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
import com.dorsalio.deltaclient.util.assetResource

import java.util.Locale

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_408
import net.minecraft.class_437
import net.minecraft.class_5481
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Ranked usage stats: a sidecar with the season, stage and bracket filters, a search box and
 * the ranked Pokemon list, beside a spread panel with the selected Pokemon's header and
 * breakdown boxes. All data comes from [UsageStatsState]; the screen refreshes whenever it
 * reports an update.
 */
class UsageStatsScreen(
    val parent: class_437?,
) : class_437(class_2561.method_43470("Ranked Usage")) {
    /**
     * Held as one lambda instance so the teardown override can check by identity whether
     * UsageStatsState.onUpdate still points at this screen before clearing it.
     */
    private val refresh = { onStateUpdated() }

    // ── Data binding ─────────────────────────────────────────────────────────────────
    /** The index instance the current selection was chosen against. */
    private var boundIndex: OpenUsageStatsScreenPacket? = null

    /**
     * Season number being queried; it is matched against UsageSeasonInfo.season and is never used
     * as an index into seasons().
     */
    private var season = 0

    /** View stage: 0 = Mid, 1 = End. */
    private var stage = 0
    /**
     * One of RequestUsageStatsPagePacket.BRACKETS, labelled on its button as the value followed by
     * a plus sign; with tier, season and stage it forms the PageKey.
     */
    private var bracket = RequestUsageStatsPagePacket.BRACKETS.first()
    /**
     * Key of the entry shown on the spread panel; null until a page with entries arrives, and
     * reset to null whenever a query axis changes.
     */
    private var selectedKey: String? = null
    /**
     * Pixel offset of the sidecar list in layout units, clamped to listMax on every draw and wheel
     * step.
     */
    private var listScroll = 0
    /**
     * Largest valid listScroll, recomputed each frame by renderList and zeroed when the list is
     * empty or nothing matches.
     */
    private var listMax = 0

    // drag geometry for the sidecar list scrollbar, captured at render
    private var sbX = 0
    private var sbTop = 0
    private var sbViewH = 0
    private var sbThumbH = 0
    private var sbMax = 0
    /**
     * True from a press on the list scrollbar until the next release; while set, drags move the
     * list and row hover is suppressed.
     */
    private var scrollDragging = false
    /**
     * Distance from the thumb's top to the pointer at grab time, kept so the thumb does not jump
     * under the cursor while dragging.
     */
    private var scrollGrab = 0

    /**
     * While open, the dropdown takes every left click and Escape, and widgets under it draw
     * without hover.
     */
    private var dropdownOpen = false
    /**
     * Pixel offset into the dropdown rows; reset to 0 each time the dropdown opens and clamped to
     * dropdownMax() on draw and on wheel input.
     */
    private var dropdownScroll = 0

    /** The search box beside the Season dropdown — see [UsageStatsSearch]. */
    private val search = UsageStatsSearch()

    /**
     * Per-box pixel scroll in BOX_TITLES order; reset when the page or the selected entry changes.
     */
    private val boxScroll = IntArray(5)
    /**
     * Per-box scroll limits, written by renderBox each frame or zeroed when no boxes are drawn,
     * and read by the wheel handler.
     */
    private val boxMax = IntArray(5)

    /**
     * Send times of page requests keyed by query, used to hold back repeats for REQUEST_TIMEOUT_MS
     * and to tell Loading... apart from the no-reply text.
     */
    private val pageRequests = HashMap<UsageStatsState.PageKey, Long>()
    /**
     * The same bookkeeping for detail requests, keyed by page and entry key; a missing slot makes
     * detailStatusText report the stats as unavailable.
     */
    private val detailRequests = HashMap<Pair<UsageStatsState.PageKey, String>, Long>()

    /** The last page request could not be sent. */
    private var pageUnavailable = false

    /**
     * One FloatingState per entry key, so each portrait keeps its own animation state across
     * frames and reselections.
     */
    private val portraitStates = HashMap<String, FloatingState>()
    /**
     * Resolved names, species and forms per entry key; never cleared, so each key is resolved once
     * for the life of the screen.
     */
    private val monCache = HashMap<String, MonInfo>()
    /**
     * The detail object boxRows were built from; compared by identity, so rows rebuild only when
     * UsageStatsState hands out a different detail object.
     */
    private var rowsForDetail: UsageStatsDetailPacket? = null
    /**
     * Five row lists in BOX_TITLES order, empty at first and replaced as a whole by ensureBoxRows.
     */
    private var boxRows: List<List<BoxRow>> = List(BOX_COUNT) { emptyList() }

    /**
     * Partial tick of the latest frame, passed on to the portrait renderer.
     */
    private var lastPartialTick = 0f
    /**
     * Tooltip picked while drawing this frame; cleared at frame start and drawn after the pose is
     * restored, so it lands at the raw mouse position.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Display names of every entry on the current page. */
    internal fun pageNames(): List<String> =
        UsageStatsState.page(pageKey())?.let { page -> page.entries.map { monInfo(it.key, it.species, it.form).name } } ?: emptyList()

    /**
     * The current page and the name provider are handed to UsageStatsSearch so suggestions come
     * from the entries on this page; with no page loaded it receives null.
     */
    private fun searchSuggestions(): List<UsageStatsSearch.Suggestion> = search.suggestions(UsageStatsState.page(pageKey()), ::pageNames)

    override fun method_25426() {
        super.method_25426()
        // Registers refresh as the state's single update callback, then syncs once so a screen
        // opened after data has arrived still picks its defaults.
        UsageStatsState.onUpdate = refresh
        onStateUpdated()
    }

    override fun method_25432() {
        // Clears the callback only if it is still this screen's lambda, so a newer screen that
        // replaced it keeps receiving updates.
        if (UsageStatsState.onUpdate === refresh) UsageStatsState.onUpdate = null
        super.method_25432()
    }

    override fun method_57734(partialTick: Float) {}

    override fun method_25421() = false
    override fun method_57735(guiGraphics: class_332) {}

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes an open dropdown and is consumed, so the same press does not also
        // close the screen.
        if (dropdownOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            dropdownOpen = false
            return true
        }
        // While the search box has focus every key is consumed, the inventory key included, so
        // typing letters never closes the screen.
        if (search.focused) {
            val suggestions = searchSuggestions()
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> search.focused = false
                // Enter accepts the highlighted suggestion; with none highlighted (index -1 or
                // past the end) it drops focus instead.
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> suggestions.getOrNull(search.suggestionIndex)?.let(search::accept) ?: run { search.focused = false }
                // Tab falls back to the first suggestion when nothing is highlighted, so an index
                // of -1 becomes 0.
                GLFW.GLFW_KEY_TAB -> suggestions.getOrNull(search.suggestionIndex.takeIf { it >= 0 } ?: 0)?.let(search::accept)
                GLFW.GLFW_KEY_BACKSPACE -> search.backspace()
                // Down stops at the last suggestion; with three suggestions, repeated presses take
                // the index through -1, 0, 1, 2, 2.
                GLFW.GLFW_KEY_DOWN -> if (suggestions.isNotEmpty()) search.suggestionIndex = (search.suggestionIndex + 1).coerceAtMost(suggestions.lastIndex)
                // Up can reach -1, meaning no highlight, which makes a later Enter leave the box
                // instead of accepting.
                GLFW.GLFW_KEY_UP -> search.suggestionIndex = (search.suggestionIndex - 1).coerceAtLeast(-1)
            }
            return true
        }
        // The inventory key closes the screen the same way the back icon does.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Returns to the opening screen, unless that was the chat or a battle screen. */
    override fun method_25419() {
        field_22787?.method_1507(if (parent is class_408 || parent is BattleGUI || parent is com.cobblemon.mod.common.client.gui.battle.BattleGUI) null else parent)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Control characters and the § character are rejected; any other character is appended
        // only while the search box has focus.
        if (search.focused && !Character.isISOControl(codePoint) && codePoint != '\u00A7') { search.append(codePoint); return true }
        return super.method_25400(codePoint, modifiers)
    }

    /**
     * Seasons come only from the bound index, so they stay fixed until onStateUpdated binds a new
     * one.
     */
    private fun seasons(): List<UsageSeasonInfo> = boundIndex?.seasons ?: emptyList()
    /**
     * Null when the chosen season is absent from the index, which makes buttons() treat END as
     * empty.
     */
    private fun seasonInfo(): UsageSeasonInfo? = seasons().firstOrNull { it.season == season }
    /**
     * Tier falls back to 0 before any index is bound; the key is rebuilt on every call, so it
     * always reflects the current axes.
     */
    private fun pageKey() = UsageStatsState.PageKey(boundIndex?.tier ?: 0, season, stage, bracket)

    private fun onStateUpdated() {
        // A different index instance, judged by identity, resets every filter; the same instance
        // only re-checks that the selection still exists and that its detail is requested.
        if (UsageStatsState.index !== boundIndex) applyDefaults() else ensureSelection()
    }

    /**
     * Binds a new index: picks a season that has battles, End if that season has End
     * battles (else Mid), and the first bracket, then clears request bookkeeping.
     */
    private fun applyDefaults() {
        val index = UsageStatsState.index
        boundIndex = index
        // Among seasons with any battles, prefer the index's current season, else the highest;
        // with none, fall back to the index's current season.
        val latest = seasons().filter { it.midBattles + it.endBattles > 0 }
            .let { withData -> withData.firstOrNull { index != null && it.season == index.currentSeason } ?: withData.maxByOrNull { it.season } }
        // Example: seasons 3 (no battles), 4 (10 Mid, 0 End) and 5 (2 Mid, 5 End) with current
        // season 6 pick season 5, the highest with data; with current season 4 they pick 4.
        season = latest?.season ?: (index?.currentSeason ?: 0)
        // End is chosen only when the picked season has End battles: season 5 above gives stage 1,
        // season 4 gives stage 0.
        stage = if (latest?.endBattles?.let { it > 0 } == true) 1 else 0
        bracket = RequestUsageStatsPagePacket.BRACKETS.first()
        // Request times belong to the old index, so they are dropped and the new index's pages can
        // be asked for at once.
        pageRequests.clear()
        detailRequests.clear()
        pageUnavailable = false
        selectPage()
    }

    private fun selectSeason(info: UsageSeasonInfo) {
        dropdownOpen = false
        if (info.season == season) return ensurePage()
        season = info.season
        // Leaving End on a season without End battles falls back to Mid, matching the disabled END
        // button for that season.
        if (stage == 1 && info.endBattles <= 0) stage = 0
        selectPage()
    }

    private fun selectStage(newStage: Int) {
        if (newStage == stage) return ensurePage()
        stage = newStage
        selectPage()
    }

    private fun selectBracket(newBracket: Int) {
        if (newBracket == bracket) return ensurePage()
        bracket = newBracket
        selectPage()
    }

    /** Changing any query axis resets the list and the spread page to the fresh page's top. */
    private fun selectPage() {
        // The old key may not exist on the new page, so the selection is cleared and
        // ensureSelection later picks that page's first entry.
        selectedKey = null
        listScroll = 0
        // Ends any scrollbar drag, since the captured scrollbar geometry belongs to the old list.
        scrollDragging = false
        boxScroll.fill(0)
        ensurePage()
    }

    private fun ensurePage() {
        // Nothing is requested until an index with at least one season is bound; until then the
        // sidecar shows the index status.
        if (boundIndex == null || seasons().isEmpty()) return
        val key = pageKey()
        // A cached page skips the request path and goes straight to checking the selection.
        if (UsageStatsState.page(key) != null) return ensureSelection()
        val now = System.currentTimeMillis()
        // Don't re-ask while a request is in flight; after the timeout allow a retry (a lost
        // packet must not strand the list on "Loading...").
        val last = pageRequests[key]
        // Example: a request sent at t = 0 holds back resends until t = 10000 ms, and a call at t
        // = 10001 sends again.
        if (last != null && now - last < REQUEST_TIMEOUT_MS) return
        // A false result from requestPage means the request was not sent; the list then shows
        // UNAVAILABLE_STATUS instead of Loading...
        if (UsageStatsState.requestPage(key)) {
            pageRequests[key] = now
            pageUnavailable = false
        } else {
            pageUnavailable = true
        }
    }

    private fun ensureSelection() {
        // With no page yet there is nothing to select; this runs again on the next state update.
        val entries = UsageStatsState.page(pageKey())?.entries ?: return
        // An empty page clears the selection, so the spread panel shows the status text.
        if (entries.isEmpty()) { selectedKey = null; return }
        val current = selectedKey
        // A selection still present on the page is kept, and only its detail is ensured.
        if (current != null && entries.any { it.key == current }) return ensureDetail()
        // Otherwise the top-ranked entry is selected without moving the list.
        selectEntry(entries.first().key, scroll = false)
    }

    /** Selecting a Pokemon resets the box scrolling and requests its detail. */
    private fun selectEntry(key: String, scroll: Boolean) {
        selectedKey = key
        boxScroll.fill(0)
        // Only teammate clicks pass scroll = true; a clicked list row is already in view.
        if (scroll) scrollListTo(key)
        ensureDetail()
    }

    private fun ensureDetail() {
        val key = selectedKey ?: return
        val pk = pageKey()
        // A cached detail needs no request.
        if (UsageStatsState.detail(pk, key) != null) return
        val slot = pk to key
        val now = System.currentTimeMillis()
        val last = detailRequests[slot]
        // The same ten-second hold as ensurePage; a failed send records nothing, so
        // detailStatusText later reports the stats as unavailable.
        if (last != null && now - last < REQUEST_TIMEOUT_MS) return
        if (UsageStatsState.requestDetail(pk, key)) detailRequests[slot] = now
    }

    /** Scrolls the sidecar list so the row for [key] sits centred in view. */
    private fun scrollListTo(key: String) {
        val page = UsageStatsState.page(pageKey()) ?: return
        // The position is found among rows visible under the current search, so a filtered list
        // centres correctly; a key hidden by the search returns early.
        val rows = visibleRows(page)
        val i = rows.indexOfFirst { page.entries[it].key == key }
        if (i < 0) return
        val viewH = listBottom() - listTop()
        // Example: row 10 with a 138-unit view (190 - 52) gives 80 - 65 = 15, then clamps to
        // 0..rows × 8 - 138, so rows near either end pin to that end.
        listScroll = (i * LIST_ROW_H - (viewH - LIST_ROW_H) / 2).coerceIn(0, maxOf(0, rows.size * LIST_ROW_H - viewH))
    }

    /** Indexes of [page]'s entries that match the active search — all of them when not searching. */
    private fun visibleRows(page: UsageStatsPagePacket): List<Int> {
        val entries = page.entries
        // Indexes refer to the full page, so callers can still use an entry's page position as its
        // rank.
        if (!search.isSearching()) return entries.indices.toList()
        return entries.indices.filter {
            val e = entries[it]
            val info = monInfo(e.key, e.species, e.form)
            search.matches(e.key, info.name, info.species, info.form)
        }
    }

    // ── Geometry ─────────────────────────────────────────────────────────────────────

    private fun layoutScale() = minOf(
        1f,
        (field_22789 - LAYOUT_MARGIN).coerceAtLeast(1) / LAYOUT_W.toFloat(),
        (field_22790 - LAYOUT_MARGIN).coerceAtLeast(1) / LAYOUT_H.toFloat(),
    )

    /**
     * Layout scale never exceeds 1 and shrinks to fit width or height less the margin, e.g. a
     * 400-wide screen gives 392 / 540 ≈ 0.726; the origin centres the layout in layout units, e.g.
     * a 1000-wide screen at scale 1 gives (1000 - 540) / 2 = 230.
     */
    private fun originX() = ((field_22789 / layoutScale() - LAYOUT_W) / 2f).roundToInt()
    private fun originY() = ((field_22790 / layoutScale() - LAYOUT_H) / 2f).roundToInt()

    /** Layout-space X of the spread panel, right of the sidecar. */
    private fun spreadX(): Int {
        // The spread panel starts SIDECAR_W + PANEL_GAP = 195 units right of the origin.
        val sx = originX()
        return sx + SIDECAR_W + PANEL_GAP
    }

    /** Mouse → layout space, so interaction math stays in the unscaled pixel grid. */
    private fun layoutMouseX(mouseX: Double) = (mouseX / layoutScale()).toInt()
    /**
     * Truncates the same way the render path's (mouse / scale).toInt() does, so hover and clicks
     * land on the same layout pixel.
     */
    private fun layoutMouseY(mouseY: Double) = (mouseY / layoutScale()).toInt()

    private fun enableLayoutScissor(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        val s = layoutScale()
        // Scales the layout rectangle by the layout scale, flooring the near edges and ceiling the
        // far ones so the clip area only ever grows.
        g.method_44379(floor(x1 * s).toInt(), floor(y1 * s).toInt(), ceil(x2 * s).toInt(), ceil(y2 * s).toInt())
    }

    private fun filterRowY() = originY() + FILTER_ROW_Y
    /**
     * The list viewport runs from LIST_TOP_Y to SC_BOTTOM, 138 units tall.
     */
    private fun listTop() = originY() + LIST_TOP_Y
    private fun listBottom() = originY() + SC_BOTTOM

    private fun dropdownButtonRect(): Rect {
        val x = originX() + SC_LEFT
        val y = originY() + SEASON_ROW_Y
        return Rect(x, y, x + DROPDOWN_W, y + BTN_H)
    }

    /** The search box right of the Season dropdown. */
    private fun searchBoxRect(): Rect {
        val x = originX() + SEARCH_X
        val y = originY() + SEASON_ROW_Y
        // The search box stretches from SEARCH_X to the sidecar's right edge, 88 units wide (169 -
        // 81).
        return Rect(x, y, originX() + SC_RIGHT, y + BTN_H)
    }

    /** The open dropdown's surface, anchored under its button. */
    private fun dropdownOverlayRect(): Rect? {
        if (!dropdownOpen) return null
        // With no seasons nothing is shown, even if dropdownOpen is set.
        val count = seasons().size
        if (count == 0) return null
        val b = dropdownButtonRect()
        // Height is capped at eight rows; 12 seasons give an 80-unit panel that scrolls.
        return Rect(b.x0, b.y1, b.x1, b.y1 + minOf(count, DROPDOWN_MAX_ROWS) * DROPDOWN_ROW_H)
    }

    /**
     * Example: 12 seasons give (12 - 8) × 10 = 40 units of scroll; eight or fewer give 0.
     */
    private fun dropdownMax() = maxOf(0, (seasons().size - DROPDOWN_MAX_ROWS) * DROPDOWN_ROW_H)

    private fun dropdownRowAt(mx: Int, my: Int): Int? {
        val rect = dropdownOverlayRect() ?: return null
        if (!rect.contains(mx, my)) return null
        // Adds dropdownScroll so the hit row matches what renderDropdown drew; with scroll 20, a
        // point 5 units below the panel top hits row 2.
        val idx = (my - rect.y0 + dropdownScroll) / DROPDOWN_ROW_H
        return if (idx in seasons().indices) idx else null
    }

    /** The open search-suggestions surface, anchored under the search box (mutually exclusive with the dropdown). */
    private fun suggestionsRect(): Rect? {
        // Hidden while unfocused or while the dropdown is open, so at most one overlay is anchored
        // at a time.
        if (!search.focused || dropdownOpen) return null
        val count = searchSuggestions().size
        if (count == 0) return null
        val b = searchBoxRect()
        // Unlike the dropdown, this panel has no row cap and grows with the suggestion count.
        return Rect(b.x0, b.y1, b.x1, b.y1 + count * SUGGESTION_ROW_H)
    }

    /** Whether an overlay panel (dropdown or search suggestions) covers the point — underlying rows must not hover. */
    private fun overlayAt(mx: Int, my: Int) =
        dropdownOverlayRect()?.contains(mx, my) == true || suggestionsRect()?.contains(mx, my) == true

    private fun backRect(): Rect {
        val x = spreadX() + SP_LEFT
        // The back icon sits 17 units below the origin, at SP_LEFT inside the spread panel.
        val y = originY() + 17
        return Rect(x, y, x + BACK_W, y + BACK_H)
    }

    /**
     * The hit area grows by BACK_HIT_PAD on every side, from 12 × 7 to 18 × 13.
     */
    private fun backHit(mx: Int, my: Int) = Rect(
        backRect().x0 - BACK_HIT_PAD, backRect().y0 - BACK_HIT_PAD,
        backRect().x1 + BACK_HIT_PAD, backRect().y1 + BACK_HIT_PAD
    ).contains(mx, my)

    private fun boxRect(i: Int): Rect {
        // Boxes fill a two-column grid in which i / 2 picks the row: boxes 0 and 1 share row 0, 2
        // and 3 share row 1, and box 4 sits on row 2 at 72 + 2 × 40 = 152.
        val y = originY() + GRID_TOP + (i / 2) * (BOX_H + BOX_GAP_V)
        return if (i == 4) {
            // The fifth box is centred under the pair by shifting half a column, (148 + 5) / 2 =
            // 76 units.
            val x = spreadX() + SP_LEFT + (BOX_W + BOX_GAP_H) / 2
            Rect(x, y, x + BOX_W, y + BOX_H)
        } else {
            val x = spreadX() + SP_LEFT + (i % 2) * (BOX_W + BOX_GAP_H)
            Rect(x, y, x + BOX_W, y + BOX_H)
        }
    }

    // ── Sidecar widgets ──────────────────────────────────────────────────────────────

    private class Btn(val x: Int, val y: Int, val w: Int, val label: String, val selected: Boolean, val enabled: Boolean, val onClick: () -> Unit) {
        /**
         * Half-open on both axes, with the fixed height BTN_H.
         */
        fun contains(mx: Int, my: Int) = mx in x until x + w && my in y until y + BTN_H
    }

    private fun buttons(): List<Btn> {
        if (seasons().isEmpty()) return emptyList() // no seasons yet → no filter row
        val sx = originX()
        val out = ArrayList<Btn>(5)
        val y = filterRowY()
        var x = sx + SC_LEFT
        out.add(Btn(x, y, STAGE_BTN_W, "MID", stage == 0, true) { selectStage(0) })
        x += STAGE_BTN_W + BTN_GAP
        // With no season info END counts as empty and is drawn disabled; clicks on it are consumed
        // and do nothing.
        val endEmpty = seasonInfo()?.endBattles?.let { it <= 0 } ?: true
        out.add(Btn(x, y, STAGE_BTN_W, "END", stage == 1, !endEmpty) { selectStage(1) })
        // The wider gap after END leaves room for the divider drawn in renderSidecar.
        x += STAGE_BTN_W + GROUP_GAP
        for (b in RequestUsageStatsPagePacket.BRACKETS) {
            out.add(Btn(x, y, BRACKET_BTN_W, "$b+", bracket == b, true) { selectBracket(b) })
            x += BRACKET_BTN_W + BTN_GAP
        }
        return out
    }

    /**
     * Covers the list viewport including the scrollbar strip; used only for wheel scrolling.
     */
    private fun overList(mx: Int, my: Int) = mx in originX() + SC_LEFT until originX() + SC_RIGHT &&
        my in listTop() until listBottom()

    private fun listRowAt(mx: Int, my: Int): Int? {
        val sx = originX()
        // Row hit-testing stops at LIST_ROW_RIGHT, so the scrollbar column never selects a row.
        if (mx !in sx + SC_LEFT until sx + LIST_ROW_RIGHT || my !in listTop() until listBottom()) return null
        val page = UsageStatsState.page(pageKey()) ?: return null
        // Returns a full-page entry index, not a visible-row index; with scroll 16, a point 3
        // units below listTop falls on visible row (3 + 16) / 8 = 2.
        return visibleRows(page).getOrNull((my - listTop() + listScroll) / LIST_ROW_H)
    }

    private fun boxesActive(): Boolean {
        val key = selectedKey ?: return false
        val detail = UsageStatsState.detail(pageKey(), key) ?: return false
        // Boxes count as active only once ensureBoxRows has built rows for this exact detail
        // object, so hit-testing never reads rows left over from another Pokemon.
        return detail.found && rowsForDetail === detail
    }

    /**
     * The five boxes never overlap, so at most one can contain the point.
     */
    private fun boxIndexAt(mx: Int, my: Int) = (0 until BOX_COUNT).firstOrNull { boxRect(it).contains(mx, my) }

    private fun boxRowAt(i: Int, mx: Int, my: Int): Int? {
        if (!boxesActive()) return null
        val r = boxRect(i)
        val viewTop = r.y0 + BOX_TITLE_H
        if (mx !in r.x0 until r.x1 || my !in viewTop until r.y1) return null
        // Converts the pointer into a row of the box's own scrolled content below its title strip.
        val idx = (my - viewTop + boxScroll[i]) / BOX_ROW_H
        return if (idx in boxRows[i].indices) idx else null
    }

    // ── Rendering ────────────────────────────────────────────────────────────────────

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(g, mouseX, mouseY, delta)
        lastPartialTick = delta
        // Reset each frame, so a tooltip shows only while some hovered row still sets it.
        pendingTooltip = null
        val s = layoutScale()
        // The mouse is brought into layout units once here and passed down to every hover test.
        val mx = (mouseX / s).toInt()
        val my = (mouseY / s).toInt()
        val ox = originX()
        val oy = originY()
        val pose = g.method_51448()
        pose.method_22903()
        // From here on everything draws in layout units; the matching pop restores screen units
        // before the tooltip is drawn.
        pose.method_22905(s, s, 1f)
        // Sidecar at origin X; the spread panel to its right.
        blitk(pose, SIDECAR_BACKGROUND, x = ox, y = oy, height = LAYOUT_H, width = SIDECAR_W)
        blitk(pose, SPREAD_BACKGROUND, x = spreadX(), y = oy, height = LAYOUT_H, width = SPREAD_W)
        renderSidecar(g, mx, my)
        renderSpread(g, mx, my)
        pose.method_22909()
        // The tooltip uses the raw screen mouse because the pose is already back to screen units
        // here.
        pendingTooltip?.let { g.method_51434(this.field_22793, it, mouseX, mouseY) }
    }

    private fun renderSidecar(g: class_332, mx: Int, my: Int) {
        val sx = originX()
        val sy = originY()

        val title = "Ranked Usage"
        drawScaled(g, title, sx + (SIDECAR_W - sw(title)) / 2, sy + SC_TITLE_Y, WHITE)

        // Until the bound index lists seasons, the sidecar below the title shows only the status
        // text and no widgets.
        indexStatusText()?.let {
            drawCentredText(g, it, sx + SC_LEFT, sy + SEASON_ROW_Y, sx + SC_RIGHT, sy + SC_BOTTOM, MUTED_TEXT)
            return
        }

        val covered = overlayAt(mx, my)
        // Int.MIN_VALUE never falls inside a rectangle, so widgets under an open overlay draw
        // unhovered, while the overlays still get the real mouse.
        val cmx = if (covered) Int.MIN_VALUE else mx
        val cmy = if (covered) Int.MIN_VALUE else my

        var r = dropdownButtonRect()
        // The dropdown button stays lit while open; its onClick is empty because the mouse-press
        // override handles its clicks.
        drawButton(g, Btn(r.x0, r.y0, DROPDOWN_W, "Season $season \u25BE", false, true) {}, dropdownOpen || r.contains(cmx, cmy))

        // Search box beside the dropdown.
        r = searchBoxRect()
        renderSearchBox(g, r.x0, r.y0, r.x1 - r.x0)
        for (btn in buttons()) drawButton(g, btn, btn.enabled && btn.contains(cmx, cmy))

        // Divider between END and the bracket filters.
        val fsep = filterRowY()
        // END ends at SC_LEFT + 22 + 2 + 22 = SC_LEFT + 46, so + 48 puts the divider inside the
        // five-unit gap before the first bracket at + 51.
        val sepX = sx + SC_LEFT + STAGE_BTN_W * 2 + BTN_GAP + 2
        g.method_25294(sepX, fsep + 1, sepX + 1, fsep + BTN_H - 1, SCROLL_TRACK)

        renderList(g, cmx, cmy)

        // Overlays last so they draw over the list rows. Only one can be anchored at a time.
        suggestionsRect()?.let { renderSearchSuggestions(g, it, mx, my) }
        dropdownOverlayRect()?.let { renderDropdown(g, it, mx, my) }
    }

    private fun renderList(g: class_332, mx: Int, my: Int) {
        val sx = originX()
        val t = listTop()
        val b = listBottom()
        val viewH = b - t
        val page = UsageStatsState.page(pageKey())
        val entries = page?.entries ?: emptyList()
        // A missing or empty page zeroes both scroll limits, which also stops scrollbar dragging
        // from starting.
        if (page == null || entries.isEmpty()) {
            listMax = 0
            sbMax = 0
            drawCentredText(g, listStatusText(page), sx + SC_LEFT, t, sx + SC_RIGHT, b, MUTED_TEXT)
            return
        }

        val rows = visibleRows(page) // indexes matching the active search
        if (rows.isEmpty()) {
            listMax = 0
            sbMax = 0
            drawCentredText(g, NO_MATCH_TEXT, sx + SC_LEFT, t, sx + SC_RIGHT, b, MUTED_TEXT)
            return
        }

        // Rank is the entry's position on the full page, so it stays the same while searching.
        val contentH = rows.size * LIST_ROW_H
        // Example: 50 rows are 400 units tall in a 138-unit view, so listMax = 262.
        listMax = maxOf(0, contentH - viewH)
        // Clamping here absorbs a shrinking list, such as when a search filters rows away.
        listScroll = listScroll.coerceIn(0, listMax)

        // No row shows hover while the scrollbar is being dragged.
        val hovered = if (scrollDragging) null else listRowAt(mx, my)
        enableLayoutScissor(g, sx + SC_LEFT, t, sx + LIST_ROW_RIGHT, b)
        rows.forEachIndexed { ri, ei ->
            val y = t + ri * LIST_ROW_H - listScroll
            // Rows wholly outside the viewport are skipped; rows partly inside are cut by the
            // scissor.
            if (y + LIST_ROW_H <= t || y >= b) return@forEachIndexed
            val entry = entries[ei]
            val info = monInfo(entry.key, entry.species, entry.form)
            val selected = entry.key == selectedKey
            if (selected) {
                g.method_25294(sx + SC_LEFT, y, sx + LIST_ROW_RIGHT, y + LIST_ROW_H, GREEN)
            } else {
                // Unselected rows get their primary-type tint and then the hover wash on top; a
                // tint of 0, for entries without a resolved type, draws no fill.
                info.tint.takeIf { it != 0 }?.let { g.method_25294(sx + SC_LEFT, y, sx + LIST_ROW_RIGHT, y + LIST_ROW_H, it) }
                if (hovered == ei) g.method_25294(sx + SC_LEFT, y, sx + LIST_ROW_RIGHT, y + LIST_ROW_H, HOVER_HIGHLIGHT)
            }
            // Rank is ei + 1, the full-page position, so a filtered list can show gaps such as #3
            // followed by #17.
            drawScaled(g, "#${ei + 1}", sx + LIST_RANK_X, y + 1, if (selected) WHITE else MUTED_TEXT, SMALL_SCALE)
            val pct = percent(entry.battleUses, page.battleCount)
            val pcW = sw(pct)
            drawScaled(g, pct, sx + LIST_TEXT_RIGHT - pcW, y + 1, if (selected) WHITE else USAGE_GREEN)
            // The name gets the width left between LIST_NAME_X and the percentage, less a 3-unit
            // gap.
            val nameMax = LIST_TEXT_RIGHT - pcW - 3 - LIST_NAME_X
            val name = ellipsizeScaled(info.name, nameMax, TEXT_SCALE)
            drawScaled(g, name, sx + LIST_NAME_X, y + 1, if (selected) WHITE else INK_TEXT)
            // The full name becomes a tooltip only when it was cut short.
            if (hovered == ei && name != info.name) pendingTooltip = listOf(class_2561.method_43470(info.name))
        }
        g.method_44380()

        sbMax = listMax
        if (listMax > 0) {
            val x = sx + SC_RIGHT - LIST_SCROLLBAR_W
            // Thumb height is view over content times view, at least 12: 138 × 138 / 400 = 47.
            val thumbH = maxOf(12, viewH * viewH / contentH)
            // The thumb travels viewH - thumbH; at listScroll 131 of 262, a 47-unit thumb sits 91
            // × 131 / 262 = 45 units down.
            val thumbY = t + (viewH - thumbH) * listScroll / listMax
            g.method_25294(x, t, x + LIST_SCROLLBAR_W, b, SCROLL_TRACK)
            g.method_25294(x, thumbY, x + LIST_SCROLLBAR_W, thumbY + thumbH, GREEN)
            // Geometry is stored for startScrollDrag and updateScrollDrag, which run between
            // frames.
            sbX = x
            sbTop = t
            sbViewH = viewH
            sbThumbH = thumbH
        }
    }

    /** The open Season dropdown, drawn over the list. */
    private fun renderDropdown(g: class_332, r: Rect, mx: Int, my: Int) {
        val seasons = seasons()
        // Clamped on draw because the season count can change while the panel is open.
        dropdownScroll = dropdownScroll.coerceIn(0, dropdownMax())
        val hovered = dropdownRowAt(mx, my)
        g.method_25294(r.x0, r.y0, r.x1, r.y1, WHITE)
        enableLayoutScissor(g, r.x0, r.y0, r.x1, r.y1)
        seasons.forEachIndexed { i, info ->
            val y = r.y0 + i * DROPDOWN_ROW_H - dropdownScroll
            if (y + DROPDOWN_ROW_H <= r.y0 || y >= r.y1) return@forEachIndexed
            val selected = info.season == season
            // Seasons without any battles draw muted, get no hover fill, and their rows ignore
            // clicks.
            val resumable = info.midBattles + info.endBattles > 0
            when {
                selected -> g.method_25294(r.x0 + 1, y, r.x1 - 1, y + DROPDOWN_ROW_H, GREEN)
                hovered == i && resumable -> g.method_25294(r.x0 + 1, y, r.x1 - 1, y + DROPDOWN_ROW_H, GREEN_HOVER)
            }
            val color = if (selected) WHITE else if (!resumable) MUTED_TEXT else INK_TEXT
            drawScaled(g, "Season ${info.season}", r.x0 + 4, y + 1 + (DROPDOWN_ROW_H - 8) / 2, color)
        }
        g.method_44380()
        drawBorder(g, r.x0, r.y0, r.x1, r.y1, MUTED_TEXT)
    }

    /** The sidecar search box: a bordered field showing the query, or a muted placeholder. */
    private fun renderSearchBox(g: class_332, x: Int, y: Int, w: Int) {
        g.method_25294(x, y, x + w, y + BTN_H, WHITE)
        drawBorder(g, x, y, x + w, y + BTN_H, if (search.focused) GREEN else MUTED_TEXT)
        val q = search.query
        val text = when {
            q.isEmpty() -> "Search\u2026"
            search.focused -> tailClip(q, w - 8)   // the end the user is typing at
            else -> ellipsizeScaled(q, w - 8, TEXT_SCALE)
        }
        drawScaled(g, text, x + 4, y + 1 + (BTN_H - 8) / 2, if (q.isEmpty()) MUTED_TEXT else INK_TEXT)
        // The caret blinks on a 500 ms half-period taken from the wall clock.
        if (search.focused && System.currentTimeMillis() / 500 % 2 == 0L) {
            // The caret sits after the drawn text, which while focused is the clipped tail, so it
            // stays at the visible end of the query.
            val caretX = x + 4 + (if (q.isEmpty()) 0 else sw(text))
            g.method_25294(caretX, y + 1 + (BTN_H - 8) / 2, caretX + 1, y + BTN_H - 1 - (BTN_H - 8) / 2, INK_TEXT)
        }
    }

    /** The open search suggestions under the search box. */
    private fun renderSearchSuggestions(g: class_332, r: Rect, mx: Int, my: Int) {
        val suggestions = searchSuggestions()
        val w = r.x1 - r.x0
        g.method_25294(r.x0, r.y0, r.x1, r.y1, WHITE)
        suggestions.forEachIndexed { i, s ->
            val y = r.y0 + i * SUGGESTION_ROW_H
            // A row lights up when hovered or highlighted from the keyboard, so two rows can be
            // lit at once.
            if (mx in r.x0 until r.x1 && my in y until y + SUGGESTION_ROW_H || i == search.suggestionIndex) {
                g.method_25294(r.x0 + 1, y, r.x1 - 1, y + SUGGESTION_ROW_H, GREEN_HOVER)
            }
            drawScaled(g, ellipsizeScaled(s.label, w - 8, TEXT_SCALE), r.x0 + 4, y + 1 + (SUGGESTION_ROW_H - 8) / 2, INK_TEXT)
        }
        drawBorder(g, r.x0, r.y0, r.x1, r.y1, MUTED_TEXT)
    }

    /** Clip to the TAIL — the half being typed, where the caret sits. */
    private fun tailClip(text: String, maxW: Int): String {
        if (sw(text) <= maxW) return text
        var s = text
        // Drops characters from the front until the ellipsis plus the rest fits, so a long query
        // keeps its most recently typed characters.
        while (s.isNotEmpty() && sw("\u2026" + s) > maxW) s = s.drop(1)
        return "\u2026$s"
    }

    /**
     * Draws a one-unit outline just inside the given rectangle as four filled strips.
     */
    private fun drawBorder(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        g.method_25294(x1, y1, x2, y1 + 1, color)
        g.method_25294(x1, y2 - 1, x2, y2, color)
        g.method_25294(x1, y1, x1 + 1, y2, color)
        g.method_25294(x2 - 1, y1, x2, y2, color)
    }

    private fun indexStatusText(): String? {
        val index = boundIndex
        // Null once the bound index lists seasons; otherwise the index's own status, or Loading...
        // when there is no index or its status is blank.
        if (index != null && index.seasons.isNotEmpty()) return null
        val status = index?.status
        return if (status.isNullOrBlank()) "Loading..." else status
    }

    private fun listStatusText(page: UsageStatsPagePacket?): String {
        // A page that has arrived shows its own status, or the no-battles text when that status is
        // null or blank.
        if (page != null) return page.status?.takeIf { it.isNotBlank() } ?: "No battles recorded for this selection."
        // Order matters: index status beats the unavailable flag, which beats the request timer; a
        // request older than REQUEST_TIMEOUT_MS reads as no reply, and the next filter click that
        // reaches ensurePage sends it again.
        indexStatusText()?.let { return it }
        if (pageUnavailable) return UNAVAILABLE_STATUS
        val last = pageRequests[pageKey()] ?: return "Loading..."
        return if (System.currentTimeMillis() - last < REQUEST_TIMEOUT_MS) "Loading..." else NO_REPLY_TEXT
    }

    private fun detailStatusText(key: String): String {
        // No recorded request means requestDetail refused to send, which is reported as the stats
        // being unavailable.
        val last = detailRequests[pageKey() to key] ?: return UNAVAILABLE_STATUS
        return if (System.currentTimeMillis() - last < REQUEST_TIMEOUT_MS) "Loading..." else NO_REPLY_TEXT
    }

    // ── Spread page ──────────────────────────────────────────────────────────────────

    private fun renderSpread(g: class_332, mx: Int, my: Int) {
        val px = spreadX()
        val py = originY()

        val back = backRect()
        // The back texture is BACK_TEX_H = 14 units tall with two 7-unit states; hovering shifts
        // vOffset by BACK_H to show the lower one.
        blitk(
            g.method_51448(), texture = BACK_ICON, x = back.x0, y = back.y0,
            height = BACK_H, width = BACK_W, vOffset = if (backHit(mx, my)) BACK_H else 0,
            textureWidth = BACK_W, textureHeight = BACK_TEX_H
        )

        val page = UsageStatsState.page(pageKey())
        val entries = page?.entries ?: emptyList()
        val idx = entries.indexOfFirst { it.key == selectedKey }
        // Without a page, or with no selected entry on it, the panel shows the same status as the
        // list and zeroes the box scroll limits.
        if (page == null || idx < 0) {
            boxMax.fill(0)
            drawCentredText(g, listStatusText(page), px + SP_LEFT, py + SP_TOP, px + SP_RIGHT, py + SP_BOTTOM, MUTED_TEXT)
            return
        }
        val entry = entries[idx]
        renderHeader(g, page, entry, idx + 1)

        val detail = UsageStatsState.detail(pageKey(), entry.key)
        // A detail with found false is a reply that has no data, which is different from a detail
        // still pending.
        if (detail == null || !detail.found) {
            boxMax.fill(0)
            val status = if (detail == null) detailStatusText(entry.key) else NO_DETAIL_TEXT
            drawCentredText(g, status, px + SP_LEFT, py + GRID_TOP, px + SP_RIGHT, py + SP_BOTTOM, MUTED_TEXT)
            return
        }
        // Rows are rebuilt only when the detail object changes; the entry's teamUses is the
        // denominator for every box percentage.
        ensureBoxRows(page, detail, entry.teamUses)
        for (i in 0 until BOX_COUNT) renderBox(g, i, mx, my)
    }

    private fun renderHeader(g: class_332, page: UsageStatsPagePacket, entry: UsageStatsPokemonEntry, rank: Int) {
        val px = spreadX()
        val py = originY()
        val info = monInfo(entry.key, entry.species, entry.form)

        // Portrait inset
        val ix = px + PORTRAIT_X
        val iy = py + PORTRAIT_Y
        // Fills the inset and then its interior one unit smaller, leaving a one-unit border.
        g.method_25294(ix, iy, ix + PORTRAIT_SIZE, iy + PORTRAIT_SIZE, CELL_BORDER)
        g.method_25294(ix + 1, iy + 1, ix + PORTRAIT_SIZE - 1, iy + PORTRAIT_SIZE - 1, CELL_BG)
        drawPortrait(g, entry.key, info, ix, iy, PORTRAIT_SIZE)

        // Bold name and type icons.
        g.method_51439(field_22793, boldName(info.name, NAME_MAX_W), px + NAME_X, py + NAME_Y, INK_TEXT, false)
        info.form?.let { form ->
            form.primaryType?.let { primary -> TypeIcon((px + NAME_X).toDouble(), (py + TYPES_Y).toDouble(), primary, form.secondaryType, false, true).render(g) }
        }

        // Wins / Losses / Win Rate, only when the detail says the win rate may be shown.
        UsageStatsState.detail(pageKey(), entry.key)?.takeIf { it.found && it.winrateVisible }?.let { d ->
            val wx = px + WINRATE_X
            // Win rate is wins over wins plus losses: 30 wins and 10 losses give 75.00%, and no
            // games give 0.00%.
            val winsText = "Wins " + thousands(d.wins)
            drawScaled(g, winsText, wx, py + WINRATE_Y, WINS_GREEN, SMALL_SCALE)
            // Losses start after the wins text plus two spaces, measured at SMALL_SCALE.
            val lossesX = wx + sw(winsText + "  ", SMALL_SCALE)
            drawScaled(g, "Losses " + thousands(d.losses), lossesX, py + WINRATE_Y, LOSSES_RED, SMALL_SCALE)
            drawScaled(g, "Win Rate " + percent(d.wins, d.wins + d.losses), wx, py + WINRATE_RATE_Y, INK_TEXT, SMALL_SCALE)
        }

        // Three stat tiles
        drawTile(g, px + TILE_X0, py, "Usage Rank", "#$rank", INK_TEXT)
        // Tiles sit TILE_W apart; usage is battleUses over the page's battleCount, so 37 of 200
        // shows 18.50%.
        drawTile(g, px + TILE_X0 + TILE_W, py, "Usage Percent", percent(entry.battleUses, page.battleCount), USAGE_GREEN)
        drawTile(g, px + TILE_X0 + TILE_W * 2, py, "Samples", thousands(entry.teamUses), SAMPLES_ORANGE)

        // Base stats
        val stats = info.form?.baseStats ?: emptyMap()
        val barX = px + STATS_LEFT + STATS_LABEL_W
        // Bar width is what remains between the label and value columns: 323 - 232 - 14 - 16 = 61.
        val barW = (SP_RIGHT - STATS_LEFT - STATS_LABEL_W - STATS_VALUE_W).coerceAtLeast(1)
        for ((i, row) in STAT_ROWS.withIndex()) {
            val (label, stat) = row
            val ty = py + STATS_Y0 + i * STATS_PITCH
            // A stat missing from the form, or having no form at all, draws as 0 with an empty
            // bar.
            val value = stats[stat] ?: 0
            drawScaled(g, label, px + STATS_LEFT, ty, INK_SOFT, SMALL_SCALE)
            g.method_25294(barX, ty + 1, barX + barW, ty + 1 + STAT_BAR_H, SCROLL_TRACK)
            // Fill is linear over 0 to 255: base 100 fills 61 × 100 / 255 = 23 units, and values
            // above 255 fill the whole bar.
            val fill = (barW * value.coerceIn(0, 255) / 255f).toInt()
            g.method_25294(barX, ty + 1, barX + fill, ty + 1 + STAT_BAR_H, statColor(value))
            val vs = value.toString()
            drawScaled(g, vs, px + SP_RIGHT - sw(vs, SMALL_SCALE), ty, INK_TEXT, SMALL_SCALE)
        }
    }

    /** Labelled tile: small label above its value, both left-aligned. */
    private fun drawTile(g: class_332, x: Int, py: Int, label: String, value: String, color: Int) {
        drawScaled(g, label, x, py + TILE_LABEL_Y, INK_SOFT, SMALL_SCALE)
        drawScaled(g, value, x, py + TILE_VALUE_Y, color)
    }

    private fun drawPortrait(g: class_332, key: String, info: MonInfo, x: Int, y: Int, size: Int) {
        // With no species resolved no model is drawn, and the inset stays empty.
        val species = info.species ?: return
        val state = portraitStates.getOrPut(key) { FloatingState() }
        enableLayoutScissor(g, x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = g.method_51448()
        pose.method_22903()
        // Centred horizontally, 2/28 of the box from its top, scaled 2.5/28 of the box.
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        // For the 36-unit inset the model is offset about 2.6 units from the top and scaled by 2.5
        // × 36 / 28 ≈ 3.21.
        val scale = 2.5f * size / 28f
        pose.method_22905(scale, scale, 1f)
        // Any exception from drawing the model is swallowed, so the pose pop and the scissor
        // disable below still run.
        runCatching {
            drawProfilePokemon(RenderablePokemon(species, info.aspects), pose, Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)), state = state, partialTicks = lastPartialTick, scale = 4.5f)
        }
        pose.method_22909()
        g.method_44380()
    }

    private fun renderBox(g: class_332, i: Int, mx: Int, my: Int) {
        val r = boxRect(i)
        val rows = boxRows[i]

        g.method_25294(r.x0, r.y0, r.x1, r.y0 + BOX_TITLE_H, GREEN)
        drawScaled(g, BOX_TITLES[i], r.x0 + BOX_PAD, r.y0 + 1, WHITE, SMALL_SCALE)

        val viewTop = r.y0 + BOX_TITLE_H
        val viewBottom = r.y1
        val viewH = viewBottom - viewTop
        val contentH = rows.size * BOX_ROW_H
        val max = maxOf(0, contentH - viewH)
        // The limit is published for the wheel handler before the empty check, so an empty box
        // records 0.
        boxMax[i] = max
        boxScroll[i] = boxScroll[i].coerceIn(0, max)
        val scroll = boxScroll[i]

        if (rows.isEmpty()) {
            drawScaled(g, "None", r.x0 + BOX_PAD, viewTop + 1, MUTED_TEXT, SMALL_SCALE)
            return
        }

        val scrollable = max > 0
        // Text stops short of the scrollbar only when the box actually scrolls.
        val textRight = r.x1 - BOX_PAD - (if (scrollable) BOX_SCROLLBAR_W else 0)
        val hovered = boxRowAt(i, mx, my)
        enableLayoutScissor(g, r.x0, viewTop, r.x1, viewBottom)
        rows.forEachIndexed { ri, row ->
            val y = viewTop + ri * BOX_ROW_H - scroll
            if (y + BOX_ROW_H <= viewTop || y >= viewBottom) return@forEachIndexed
            if (hovered == ri) {
                // Only clickable teammate rows get a hover fill; other hovered rows just supply
                // their tooltip.
                if (row.teammateKey != null) g.method_25294(r.x0, y, r.x1, y + BOX_ROW_H, GREEN_HOVER)
                row.tooltip?.let { pendingTooltip = it }
            }
            var nx = r.x0 + BOX_PAD
            // A swatch of 0 means no type square, so such rows start their text at the padding.
            if (row.swatch != 0) {
                g.method_25294(nx, y + 1, nx + TYPE_SQUARE, y + 1 + TYPE_SQUARE, row.swatch)
                nx += TYPE_SQUARE + 2
            }
            // Item icons are drawn ITEM_ICON = 6 units square through renderIconScaled.
            row.icon?.let { renderIconScaled(g, it, nx, y, ITEM_ICON); nx += ITEM_ICON + 2 }
            val pctW = sw(row.pct, SMALL_SCALE)
            drawScaled(g, row.pct, textRight - pctW, y, INK_SOFT, SMALL_SCALE)
            // The name gets the gap left of the right-aligned percentage, less 3 units.
            val nameMax = textRight - pctW - 3 - nx
            drawScaled(g, ellipsizeScaled(row.name, nameMax, SMALL_SCALE), nx, y, INK_TEXT, SMALL_SCALE)
        }
        g.method_44380()

        if (scrollable) {
            val x = r.x1 - BOX_SCROLLBAR_W
            // The thumb's minimum height here is 6, against 12 for the list.
            val thumbH = maxOf(6, viewH * viewH / contentH)
            val thumbY = viewTop + (viewH - thumbH) * scroll / max
            g.method_25294(x, viewTop, r.x1, viewBottom, SCROLL_TRACK)
            g.method_25294(x, thumbY, r.x1, thumbY + thumbH, GREEN)
        }
    }

    // ── Box row models ───────────────────────────────────────────────────────────────

    private class BoxRow(
        val name: String,
        val pct: String,
        val swatch: Int = 0,
        val icon: class_1799? = null,
        val tooltip: List<class_2561>? = null,
        /** Non-null only for teammate rows listed on the page — clicking selects that Pokemon. */
        val teammateKey: String? = null,
    )

    private fun ensureBoxRows(page: UsageStatsPagePacket, detail: UsageStatsDetailPacket, teamUses: Int) {
        /**
         * The same detail object means the rows are current; this identity is also what makes
         * boxesActive true.
         */
        if (rowsForDetail === detail) return
        rowsForDetail = detail
        /**
         * Keys on the current page decide which teammate rows become clickable.
         */
        val onPage = page.entries.mapTo(HashSet()) { it.key }
        /**
         * Order must match BOX_TITLES and boxRect indexes; the click handler reads teammates
         * directly from index 1.
         */
        boxRows = listOf(
            moveRows(detail, teamUses),
            teammateRows(detail, teamUses, onPage),
            itemRows(detail, teamUses),
            abilityRows(detail, teamUses),
            spreadRows(detail.evSpreads, teamUses),
        )
    }

    private fun moveRows(detail: UsageStatsDetailPacket, teamUses: Int): List<BoxRow> {
        // Capacity leaves room for one extra Other row.
        val rows = ArrayList<BoxRow>(detail.moves.size + 1)
        var listed = 0
        for (move in detail.moves) {
            // Running total of listed move uses, used below to size the Other row.
            listed += move.uses
            // A lookup that throws or finds nothing leaves the type null, which gives the fallback
            // hue in typeColor and an Unknown type tooltip line.
            val template = runCatching { Moves.getByName(move.id) }.getOrNull()
            val type = template?.elementalType
            // Falls back to prettify, so an id swordsdance becomes Swordsdance.
            val name = template?.displayName?.getString()?.takeIf { it.isNotBlank() } ?: prettify(move.id)
            rows.add(
                BoxRow(
                    name, percent(move.uses, teamUses), typeColor(type),
                    tooltip = listOf(
                        class_2561.method_43470(name).method_27692(class_124.field_1068),
                        class_2561.method_43470(type?.displayName?.getString() ?: "Unknown type").method_27692(class_124.field_1080),
                    )
                )
            )
        }
        // Other covers move slots not accounted for by listed moves: 400 slots with 370 listed
        // gives 30, shown as 30 over teamUses.
        val other = detail.moveSlots - listed
        if (other > 0) rows.add(
            BoxRow(
                "Other", percent(other, teamUses), OTHER_SWATCH,
                tooltip = listOf(class_2561.method_43470("Moves under 1% usage").method_27692(class_124.field_1080))
            )
        )
        return rows
    }

    private fun teammateRows(detail: UsageStatsDetailPacket, teamUses: Int, onPage: Set<String>): List<BoxRow> = detail.teammates.map { mate ->
        val name = monInfoForKey(mate.id).name
        // A teammate is clickable only when it is on this page; otherwise teammateKey stays null
        // and the tooltip says it is not listed.
        val listed = mate.id in onPage
        BoxRow(
            name, percent(mate.uses, teamUses),
            tooltip = listOf(
                class_2561.method_43470(name).method_27692(class_124.field_1068),
                class_2561.method_43470(if (listed) "Click to view" else "Not listed on this page").method_27692(class_124.field_1080),
            ),
            teammateKey = if (listed) mate.id else null,
        )
    }

    /** Item rows use the server's display name, else the client's name for the icon item or the id. */
    private fun itemRows(detail: UsageStatsDetailPacket, teamUses: Int): List<BoxRow> = detail.items.map { item ->
        if (item.id == "none") {
            // The id none is shown as No Item, with no icon or tooltip.
            BoxRow("No Item", percent(item.uses, teamUses))
        } else {
            // Name precedence is the server's display name, then the client's name for iconItem,
            // then the client's name for the item id.
            val name = item.displayName.takeIf { it.isNotBlank() } ?: itemName(item.iconItem.takeIf { it.isNotBlank() } ?: item.id)
            BoxRow(name, percent(item.uses, teamUses), icon = iconStack(item.iconItem, item.iconData), tooltip = listOf(class_2561.method_43470(name).method_27692(class_124.field_1068)))
        }
    }

    /**
     * Ability names come from the translated display name in Abilities, falling back to prettify
     * when the lookup misses, throws or gives a blank name.
     */
    private fun abilityRows(detail: UsageStatsDetailPacket, teamUses: Int): List<BoxRow> = detail.abilities.map { ability ->
        val name = runCatching { Abilities.get(ability.id)?.displayName?.asTranslated()?.getString() }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: prettify(ability.id)
        BoxRow(name, percent(ability.uses, teamUses), tooltip = listOf(class_2561.method_43470(name).method_27692(class_124.field_1068)))
    }

    /**
     * The label is the nature name, a space, then the stat values joined by slashes in their
     * stored order; a blank nature leaves a leading space.
     */
    private fun spreadRows(spreads: List<UsageStatsSpread>, teamUses: Int): List<BoxRow> = spreads.map { spread ->
        val name = natureName(spread.nature) + " " + spread.stats.joinToString("/")
        BoxRow(name, percent(spread.uses, teamUses), tooltip = listOf(class_2561.method_43470(name).method_27692(class_124.field_1068)))
    }

    // ── Identity helpers ─────────────────────────────────────────────────────────────

    private fun monInfo(key: String, speciesId: String, formName: String) = monCache.getOrPut(key) { resolveMon(speciesId, formName) }

    /** Teammate rows only carry the key; split it back into species + form for the display name. */
    private fun monInfoForKey(key: String): MonInfo {
        val slash = key.indexOf('/')
        // Example: charizard/mega splits into species charizard and form mega; a key without a
        // slash gets an empty form name.
        val speciesId = if (slash >= 0) key.substring(0, slash) else key
        val formName = if (slash >= 0) key.substring(slash + 1) else ""
        return monInfo(key, speciesId, formName)
    }

    private fun resolveMon(speciesId: String, formName: String): MonInfo {
        // The species id is lowercased for the lookup, and an exception counts as not found.
        val species = runCatching { PokemonSpecies.getByName(speciesId.lowercase()) }.getOrNull()
        // The form is matched by name ignoring case, else the species' standard form is used.
        val form = species?.let { sp -> sp.forms.firstOrNull { it.name.equals(formName, ignoreCase = true) } ?: sp.standardForm }
        val speciesName = species?.translatedName?.getString()?.takeIf { it.isNotBlank() } ?: prettify(speciesId)
        // The suffix keeps the form name as given, so form mega appends -mega; a blank name or
        // Normal in any case appends nothing.
        val suffix = if (formName.isNotBlank() && !formName.equals("Normal", ignoreCase = true)) "-$formName" else ""
        return MonInfo("$speciesName$suffix", species, form)
    }

    private fun natureName(id: String): String {
        if (id.isBlank()) return ""
        // Nature ids are turned into resources with cobblemonResource before the lookup; any
        // exception or blank name falls back to prettify.
        val displayName = runCatching { Natures.getNature(cobblemonResource(id))?.displayName?.asTranslated()?.getString() }.getOrNull()
        return displayName?.takeIf { it.isNotBlank() } ?: prettify(id)
    }

    private fun itemName(id: String): String {
        // An id that method_12829 cannot parse skips the registry; the part after ':' is
        // prettified, so x:leftovers gives Leftovers.
        val loc = class_2960.method_12829(id) ?: return prettify(id.substringAfter(':'))
        val item = runCatching { class_7923.field_41178.method_10223(loc) }.getOrNull()
        // A lookup that throws or yields class_1802.field_8162 falls back the same way; otherwise
        // the name comes from a new stack of that item.
        return if (item == null || item == class_1802.field_8162) prettify(id.substringAfter(':')) else class_1799(item).method_7964().getString()
    }

    private fun iconStack(id: String?, data: Int?): class_1799? {
        if (id.isNullOrBlank()) return null
        // Each failed step returns no icon rather than raising.
        val loc = class_2960.method_12829(id) ?: return null
        val item = runCatching { class_7923.field_41178.method_10223(loc) }.getOrNull() ?: return null
        if (item == class_1802.field_8162) return null
        val stack = class_1799(item)
        // Positive data is stored on the stack under class_9334.field_49637; zero, negative or
        // null data leaves the stack as created.
        if (data != null && data > 0) stack.method_57379(class_9334.field_49637, class_9280(data))
        return stack
    }

    /**
     * The top byte is forced to 0xFF and the low 24 bits come from the type's hue, or from
     * 0x888888 when there is no type.
     */
    private fun typeColor(type: ElementalType?) = 0xFF000000.toInt() or ((type?.hue ?: 0x888888) and 0xFFFFFF)

    /**
     * Colour bands by base stat: under 60, 60 to 89, 90 to 109, 110 to 129, and 130 or more.
     */
    private fun statColor(value: Int): Int = when {
        value < 60 -> -3058373
        value < 90 -> -2519243
        value < 110 -> -3425990
        value < 130 -> -7356609
        else -> -11556801
    }

    /**
     * Only the first character is title-cased, so swords_dance becomes Swords_dance.
     */
    private fun prettify(id: String) = id.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }

    private fun percent(uses: Int, denominator: Int): String {
        // A zero or negative denominator shows 0.00% instead of dividing.
        if (denominator <= 0) return "0.00%"
        // Two decimals under the root locale, so the separator is always a dot: 37 of 200 gives
        // 18.50%.
        return String.format(Locale.ROOT, "%.2f%%", uses * 100.0 / denominator)
    }

    /**
     * Grouped with commas under the root locale, so 12345 gives 12,345.
     */
    private fun thousands(n: Int): String = String.format(Locale.ROOT, "%,d", n)

    // ── Input ────────────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = layoutMouseX(mouseX)
        val my = layoutMouseY(mouseY)

        if (dropdownOpen) {
            // A row click selects the season only if it has battles; the dropdown closes in either
            // case.
            dropdownRowAt(mx, my)?.let { idx ->
                seasons().getOrNull(idx)?.let { if (it.midBattles + it.endBattles > 0) { playClick(); selectSeason(it) } }
            }
            // Any click dismisses an open dropdown (a row click inside counts as the selection).
            dropdownOpen = false
            return true
        }
        suggestionsRect()?.let { r ->
            if (r.contains(mx, my)) {
                val suggestions = searchSuggestions()
                // The row index is clamped, so a click on the panel's last pixel still maps to the
                // last suggestion.
                search.accept(suggestions[((my - r.y0) / SUGGESTION_ROW_H).coerceIn(0, suggestions.lastIndex)])
                playClick()
                return true
            }
        }

        // The back icon is tested before the sidecar widgets, using its padded hit area.
        if (backHit(mx, my)) { playClick(); method_25419(); return true }
        // Opening the dropdown resets its scroll and drops search focus, keeping the two overlays
        // exclusive.
        if (seasons().isNotEmpty() && dropdownButtonRect().contains(mx, my)) {
            playClick()
            dropdownOpen = true
            dropdownScroll = 0
            search.focused = false
            return true
        }
        val searchHit = seasons().isNotEmpty() && searchBoxRect().contains(mx, my)
        // Any click that gets this far and misses the search box removes its focus.
        search.focused = searchHit
        if (searchHit) { DeltaClient.requestResearchSync(); playClick(); return true }
        for (btn in buttons()) {
            if (btn.contains(mx, my)) {
                // A disabled button still consumes the click, so nothing underneath reacts.
                if (btn.enabled) { playClick(); btn.onClick() }
                return true
            }
        }
        // The scrollbar is tested before list rows because its hit strip reaches a little into the
        // rows' right edge.
        if (startScrollDrag(mx, my)) return true
        // List clicks select the Pokemon for the spread page.
        listRowAt(mx, my)?.let { idx ->
            UsageStatsState.page(pageKey())?.entries?.getOrNull(idx)?.let { playClick(); selectEntry(it.key, scroll = false); return true }
        }
        // Teammate rows listed on this page select that Pokemon and scroll the list to it.
        boxRowAt(1, mx, my)?.let { idx ->
            boxRows[1].getOrNull(idx)?.teammateKey?.let { playClick(); selectEntry(it, scroll = true); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // While dragging, dragY is ignored and the pointer's absolute layout position drives the
        // thumb.
        if (scrollDragging) { updateScrollDrag(layoutMouseY(mouseY)); return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button release ends a scrollbar drag.
        if (scrollDragging) { scrollDragging = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Wheel input with no vertical part goes to the superclass.
        if (verticalAmount == 0.0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val mx = layoutMouseX(mouseX)
        val my = layoutMouseY(mouseY)
        dropdownOverlayRect()?.let {
            if (it.contains(mx, my)) {
                // One wheel notch moves one dropdown row; scrolling down, a negative amount,
                // increases the offset.
                dropdownScroll = (dropdownScroll - (verticalAmount * DROPDOWN_ROW_H).toInt()).coerceIn(0, dropdownMax())
                return true
            }
        }
        // Boxes are tested before the list; one notch moves one 6-unit box row.
        boxIndexAt(mx, my)?.let { i ->
            if (boxMax[i] > 0) boxScroll[i] = (boxScroll[i] - (verticalAmount * BOX_ROW_H).toInt()).coerceIn(0, boxMax[i])
            return true // consume over a box either way
        }
        if (overList(mx, my)) {
            // One notch moves the list 12 units, one and a half rows.
            listScroll = (listScroll - (verticalAmount * LIST_SCROLL_STEP).toInt()).coerceIn(0, listMax)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    private fun startScrollDrag(mx: Int, my: Int): Boolean {
        if (sbMax <= 0) return false
        // The hit strip spans from three units left of the bar to six units right of its left
        // edge, inclusive, over the full viewport height.
        if (mx !in sbX - LIST_SCROLLBAR_W..sbX + 2 * LIST_SCROLLBAR_W || my !in sbTop..sbTop + sbViewH) return false
        // The thumb position is recomputed from the current scroll with renderList's formula
        // rather than stored.
        val thumbY = sbTop + (sbViewH - sbThumbH) * listScroll.coerceIn(0, sbMax) / sbMax
        // Grabbing the thumb keeps the pointer's offset into it; clicking the track centres the
        // thumb on the pointer, and the call below jumps there at once.
        scrollGrab = if (my in thumbY..thumbY + sbThumbH) my - thumbY else sbThumbH / 2
        scrollDragging = true
        updateScrollDrag(my)
        return true
    }

    private fun updateScrollDrag(my: Int) {
        val range = sbViewH - sbThumbH
        if (range <= 0 || sbMax <= 0) return
        // The thumb top is clamped to the track, whose travel is viewH - thumbH, e.g. 138 - 47 =
        // 91.
        val thumbTop = (my - scrollGrab).coerceIn(sbTop, sbTop + range)
        // Maps thumb travel back to scroll linearly: a thumb 45 units down with sbMax 262 gives 45
        // × 262 / 91 = 129; the Long product keeps long lists from overflowing Int.
        listScroll = (((thumbTop - sbTop).toLong() * sbMax) / range).toInt().coerceIn(0, sbMax)
    }

    private fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    // ── Drawing primitives ───────────────────────────────────────────────────────────

    private fun sw(s: String, scale: Float = TEXT_SCALE) = ceil(field_22793.method_1727(s) * scale).toInt()
    /**
     * Widths are rounded up after scaling, so text never measures narrower than it draws.
     */
    private fun sw(seq: class_5481, scale: Float) = ceil(field_22793.method_30880(seq) * scale).toInt()

    private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float = TEXT_SCALE) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Coordinates are divided by the scale after the pose is scaled, so x and y stay in layout
        // units: x = 30 at 0.75 draws at 40 in scaled units.
        g.method_51433(field_22793, s, Math.round(x / scale), Math.round(y / scale), color, false)
        pose.method_22909()
    }

    private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        g.method_51430(field_22793, seq, Math.round(x / scale), Math.round(y / scale), color, false)
        pose.method_22909()
    }

    private fun drawCentredText(g: class_332, text: String, x1: Int, y1: Int, x2: Int, y2: Int, color: Int, scale: Float = TEXT_SCALE) {
        // The wrap width given to the font is the band width less 4, divided by the scale so it is
        // in unscaled font units.
        val lines = field_22793.method_1728(class_2561.method_43470(text), ((x2 - x1 - 4) / scale).toInt().coerceAtLeast(1))
        val lineH = ceil(field_22793.field_2000 * scale).toInt()
        // Lines start half the block's height above the band's midpoint, centring the block
        // vertically.
        var y = (y1 + y2) / 2 - lines.size * lineH / 2
        val cx = (x1 + x2) / 2
        for (line in lines) {
            drawScaled(g, line, cx - sw(line, scale) / 2, y, color, scale)
            y += lineH
        }
    }

    /** Scaled-space ellipsis so variable-width names never overrun their column. */
    private fun ellipsizeScaled(text: String, maxWidthPx: Int, scale: Float): String {
        if (sw(text, scale) <= maxWidthPx) return text
        var s = text
        // Drops trailing characters until text plus ellipsis fits; if even the ellipsis alone is
        // too wide, it returns just the ellipsis.
        while (s.isNotEmpty() && sw(s + "…", scale) > maxWidthPx) s = s.dropLast(1)
        return s + "…"
    }

    /** Bold display name, shortened with an ellipsis to fit [maxDrawPx] measured at draw scale. */
    private fun boldName(name: String, maxDrawPx: Int): class_2561 {
        fun draw(s: String) = class_2561.method_43470(s).method_27692(class_124.field_1067)
        // Measured unscaled because the name is drawn at scale 1.
        if (field_22793.method_27525(draw(name)) <= maxDrawPx) return draw(name)
        var s = name
        while (s.isNotEmpty() && field_22793.method_27525(draw(s + "…")) > maxDrawPx) s = s.dropLast(1)
        return draw(s + "…")
    }

    private fun drawButton(g: class_332, b: Btn, hovered: Boolean) {
        // Selected wins over hovered for the fill; disabled changes only the text colour.
        val bg = when {
            b.selected -> GREEN
            hovered -> GREEN_HOVER
            else -> ROW_BG
        }
        val fg = when {
            b.selected -> WHITE
            !b.enabled -> MUTED_TEXT
            else -> INK_TEXT
        }
        g.method_25294(b.x, b.y, b.x + b.w, b.y + BTN_H, bg)
        drawScaled(g, b.label, b.x + (b.w - sw(b.label)) / 2, b.y + 1 + (BTN_H - 8) / 2, fg)
    }

    /** Draws a 16×16 item at any pixel size via a pose scale. */
    private fun renderIconScaled(g: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // Example: size 6 scales the item by 0.375 after moving the pose to x, y.
        val s = size / 16f
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22904(x.toDouble(), y.toDouble(), 0.0)
        pose.method_22905(s, s, 1f)
        g.method_51427(stack, 0, 0) // no slot decorations
        pose.method_22909()
    }

    private data class Rect(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        /**
         * Half-open, so x1 and y1 themselves are outside.
         */
        fun contains(x: Int, y: Int) = x in x0 until x1 && y in y0 until y1
    }

    private class MonInfo(val name: String, val species: Species?, val form: FormData?) {
        /**
         * Aspects are copied into a set for the RenderablePokemon built in drawPortrait.
         */
        val aspects: Set<String> = form?.aspects?.toSet() ?: emptySet()
        /**
         * The row tint keeps the primary type hue's low 24 bits under a 0x38 top byte; no form or
         * no primary type gives 0, which renderList skips.
         */
        val tint: Int = form?.primaryType?.let { 0x38000000 or (it.hue and 0xFFFFFF) } ?: 0
    }

    companion object {
        // Layout of the sidecar and spread panels, in unscaled pixels.
        private const val SIDECAR_W = 191
        private const val SPREAD_W = 345
        /** Gap between the sidecar's right edge and the spread panel's left edge. */
        private const val PANEL_GAP = 4
        /** Width of the whole layout: sidecar, gap and spread panel. */
        private const val LAYOUT_W = 540
        /**
         * LAYOUT_W equals SIDECAR_W + PANEL_GAP + SPREAD_W = 191 + 4 + 345; both backgrounds are
         * drawn LAYOUT_H tall.
         */
        private const val LAYOUT_H = 207

        /** Room left around the scaled layout at the screen's edges. */
        private const val LAYOUT_MARGIN = 8

        private val SIDECAR_BACKGROUND = assetResource("textures/gui/wiki/pokemon_data.png")
        private val SPREAD_BACKGROUND = assetResource("textures/gui/wiki/viability_rankings.png")
        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")
        /**
         * The back icon texture stacks two BACK_H states vertically.
         */
        private const val BACK_TEX_H = 14

        private const val GREEN = -10576332
        private const val GREEN_HOVER = -2365498
        private const val INK_TEXT = -14013910
        private const val INK_SOFT = -11184811
        private const val MUTED_TEXT = -7697782
        private const val WHITE = -1
        private const val ROW_BG = -1447447
        private const val SCROLL_TRACK = -3688044
        private const val CELL_BG = -1184801
        private const val CELL_BORDER = -4475228
        private const val USAGE_GREEN = -9850766
        private const val SAMPLES_ORANGE = -1732805
        private const val OTHER_SWATCH = -5197648
        private const val HOVER_HIGHLIGHT = 0x66FFFFFF

        private const val TINT_ALPHA = 0x38000000

        /**
         * Default scale for drawScaled and sw; SMALL_SCALE is used for tiles, stats, the win-rate
         * lines and box rows.
         */
        private const val TEXT_SCALE = 0.75f
        private const val SMALL_SCALE = 0.62f

        // Coordinates are relative to the sidecar origin; the spread page sits at originX + SIDECAR_W + PANEL_GAP.
        private const val LINE_H = 7
        private const val SC_LEFT = 22
        /**
         * SC_LEFT to SC_RIGHT bounds every sidecar widget, a width of 147 units.
         */
        private const val SC_RIGHT = 169
        private const val SC_TITLE_Y = 15
        private const val SC_BOTTOM = 190

        private const val BTN_H = 10
        private const val BTN_GAP = 2

        private const val SEASON_ROW_Y = 27
        private const val DROPDOWN_W = 56
        private const val SEARCH_X = 81
        private const val DROPDOWN_ROW_H = 10
        /** The dropdown panel shows at most this many rows and scrolls the rest. */
        private const val DROPDOWN_MAX_ROWS = 8
        private const val SUGGESTION_ROW_H = 10

        private const val FILTER_ROW_Y = 39
        private const val STAGE_BTN_W = 22
        /**
         * Bracket buttons are laid out left to right, BTN_GAP apart, one for each entry of
         * BRACKETS.
         */
        private const val BRACKET_BTN_W = 27
        private const val GROUP_GAP = 5

        private const val LIST_TOP_Y = 52
        private const val LIST_ROW_H = 8
        private const val LIST_RANK_X = 24
        private const val LIST_NAME_X = 40
        private const val LIST_TEXT_RIGHT = 163
        /**
         * LIST_TEXT_RIGHT leaves 2 units of margin inside the row fill, which ends at
         * LIST_ROW_RIGHT.
         */
        private const val LIST_ROW_RIGHT = 165
        private const val LIST_SCROLLBAR_X = 166
        private const val LIST_SCROLLBAR_W = 3
        private const val LIST_SCROLL_STEP = 12

        private const val SP_LEFT = 22
        private const val SP_RIGHT = 323
        private const val SP_TOP = 30
        private const val SP_BOTTOM = 190
        private const val BACK_X = 22
        private const val BACK_Y = 17
        private const val BACK_W = 12
        private const val BACK_H = 7
        private const val BACK_HIT_PAD = 3

        private const val PORTRAIT_X = 22
        private const val PORTRAIT_Y = 32
        private const val PORTRAIT_SIZE = 36

        private const val NAME_X = 62
        private const val NAME_MAX_W = 150
        private const val NAME_Y = 33
        private const val TYPES_Y = 44

        private const val WINRATE_X = 102
        private const val WINRATE_Y = 43
        private const val WINRATE_RATE_Y = 50
        private const val WINS_GREEN = -12613062
        private const val LOSSES_RED = -4898502

        private const val TILE_X0 = 62
        private const val TILE_W = 50
        private const val TILE_LABEL_Y = 56
        private const val TILE_VALUE_Y = 63

        private const val STATS_LEFT = 232
        private const val STATS_LABEL_W = 14
        private const val STATS_VALUE_W = 16
        private const val STATS_Y0 = 33
        private const val STATS_PITCH = 6
        private const val STAT_BAR_H = 4

        private const val GRID_TOP = 72
        /**
         * Two 148-wide boxes plus the 5-unit gap span 301 units, exactly SP_LEFT to SP_RIGHT.
         */
        private const val BOX_W = 148
        private const val BOX_H = 38
        private const val BOX_GAP_H = 5
        private const val BOX_GAP_V = 2
        private const val BOX_TITLE_H = 8
        /**
         * With BOX_H 38 and an 8-unit title, each box shows 30 units, five 6-unit rows, before it
         * scrolls.
         */
        private const val BOX_ROW_H = 6
        private const val BOX_PAD = 3
        private const val BOX_SCROLLBAR_W = 2

        private const val BOX_MOVES = 0
        private const val BOX_TEAMMATES = 1
        private const val BOX_ITEMS = 2
        private const val BOX_ABILITIES = 3
        private const val BOX_EVS = 4
        private const val BOX_COUNT = 5
        private val BOX_TITLES = listOf("Moves", "Teammates", "Items", "Abilities", "EV Spreads (HP/Atk/Def/SpA/SpD/Spe)")

        private const val TYPE_SQUARE = 4
        private const val ITEM_ICON = 6

        private val STAT_ROWS = listOf(
            "HP" to Stats.HP,
            "Atk" to Stats.ATTACK,
            "Def" to Stats.DEFENCE,
            "SpA" to Stats.SPECIAL_ATTACK,
            "SpD" to Stats.SPECIAL_DEFENCE,
            "Spe" to Stats.SPEED,
        )

        /** A request isn't resent until this long has passed without a reply. */
        private const val REQUEST_TIMEOUT_MS = 10_000L

        private const val LOADING = "Loading..."
        private const val NO_MATCH_TEXT = "No Pokemon match."
        private const val NO_REPLY_TEXT = "No reply from the server, click again to retry."
        private const val NO_DETAIL_TEXT = "No breakdown recorded for this Pokemon."
        private const val UNAVAILABLE_STATUS = "Usage stats are unavailable on this server."
        private const val NO_BATTLES_STATUS = "No battles recorded for this selection."
    }
}
