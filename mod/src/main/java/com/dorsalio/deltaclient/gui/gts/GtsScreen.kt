/*
 * Shows server-supplied trade listings on a fixed 435×374 canvas that is scaled and centred in the
 * window. Drawing and hit tests work in canvas units, so incoming pointer positions are mapped
 * into the canvas first. The server owns the data: applyState accepts each active GtsStatePacket
 * from a new session or with a revision no older than the current one, then copies its query, page
 * and filters into the local widgets and keeps the selected listing if it is still present.
 * Actions go out through sendAction as GtsActionPacket tagged with the snapshot's session id and
 * revision, and a local pending flag blocks further actions until the next state arrives or five
 * seconds pass. Popups and the buy or take-back confirmation are modal: while one is open, the
 * input fields are disabled and clicks and keys go to it first.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.dorsalio.deltaclient.gui.pc.PcSearchAutocomplete
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsListingData
import com.dorsalio.deltaclient.network.gts.GtsPokemonData
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_3417
import org.lwjgl.glfw.GLFW

/** GTS screen that renders the server-provided state on a scaled fixed-size canvas. */
class GtsScreen(private val rootParent: class_437?) : class_437(class_2561.method_43470("Global Trade System")) {
    /**
     * At most one popup is open at a time. A null popup means none is open, and only in that case
     * can the search completion list be drawn.
     */
    private enum class Popup { FILTERS, SORT, RECENT }
    /**
     * id is the value put in the filter list sent to the server. id 0 is never stored: toggling it
     * clears the draft, and its tick shows whenever the draft is empty.
     */
    private data class FilterOption(val id: Int, val label: String)
    /**
     * Holds the listing as it was when the button was clicked. applyState drops the confirmation
     * once that listing is gone or the server reports a successful message.
     */
    private data class Confirmation(val kind: ConfirmKind, val listing: GtsListingData)
    private enum class ConfirmKind { BUY, REMOVE }

    /**
     * The latest accepted server snapshot. It is null until the first active packet arrives; until
     * then the canvas shows "Connecting…" and sendAction returns false without sending.
     */
    private var state: GtsStatePacket? = null
    /**
     * Stays ZERO_UUID until a packet is applied, and sendCloseIfNeeded sends nothing while it is
     * still zero.
     */
    private var sessionId: UUID = ZERO_UUID
    /**
     * Stored as an id rather than an index, so a selection survives when a new packet reorders or
     * pages the listings. It is resolved through selectedListing().
     */
    private var selectedListingId: UUID? = null
    private var popup: Popup? = null
    /**
     * Working copy of the chosen filter ids while the filter popup is open. It is
     * insertion-ordered and is only sorted when sent.
     */
    private val filterDraft = linkedSetOf<Int>()
    private var confirmation: Confirmation? = null
    /**
     * True while a buy or take-back has been sent and no reply has arrived; together with
     * state.processing it makes busy() true. It is cleared by the next accepted packet or by the
     * five-second timeout in the tick handler.
     */
    private var localMutationPending = false
    private var localMutationStartedAt = 0L
    /**
     * While set, this message replaces the server's message and is drawn in the neutral status
     * colour.
     */
    private var localStatusMessage: String? = null
    private var searchBox: class_342? = null
    /**
     * Mirrors the search text. It outlives the search box, which is recreated on each init and
     * refilled from this value.
     */
    private var searchDraft = ""
    /**
     * Raised while code writes into the search box, so that its change listener does not treat the
     * write as typing.
     */
    private var syncingSearch = false
    private var completions: List<PcSearchAutocomplete.Completion> = emptyList()
    /**
     * -1 means no completion is highlighted; otherwise it is an index into completions.
     */
    private var completionIndex = -1
    private var pageBox: class_342? = null
    /**
     * Raised while code writes into the page box, so that the length guard in its listener stays
     * out of the way.
     */
    private var syncingPage = false
    private var summaryTab = GtsUi.SummaryTab.IVS
    /**
     * Page index inside the OTHER summary tab. It is clamped to the selected Pokémon's page count
     * whenever state arrives or the summary is drawn.
     */
    private var otherSummaryPage = 0
    private val portraits = GtsPokemonPortraits()
    /**
     * Hover areas recorded by renderPreview in the current frame and read by the tooltip lookup
     * later in that same frame. They are emptied when no listing is selected.
     */
    private var previewBadgeHits: List<GtsUi.BadgeHit> = emptyList()
    private var previewItemHits: List<GtsUi.ItemHit> = emptyList()
    /**
     * Set by handoffToSeller. A screen switch started by this client then sends no close notice
     * for the session.
     */
    private var internalTransition = false
    /**
     * Set when the server ends the current session, so closing the screen does not echo a close
     * notice back.
     */
    private var serverClosing = false
    /**
     * Makes the close notice go out at most once per accepted state; applyState resets it.
     */
    private var closeSent = false

    internal fun getRootParent(): class_437? = rootParent
    /**
     * The canvas origin. Every layout rect adds it, so only the pose transform decides where the
     * canvas lands in the window.
     */
    private fun originX(): Int = 0
    private fun originY(): Int = 0
    /**
     * Fits the canvas into the window minus 2 pixels on each side, capped at MAX_CANVAS_SCALE and
     * never below 0.25. Example: an 870×500 window gives min(866/435≈1.99, 496/374≈1.33) = 1.33,
     * which is capped to 1.25.
     */
    private fun canvasScale(): Float = min(
        MAX_CANVAS_SCALE,
        min(
            (field_22789 - 4).coerceAtLeast(1) / 435f,
            (field_22790 - 4).coerceAtLeast(1) / 374f,
        ),
    ).coerceAtLeast(0.25f)
    /**
     * Left offset that centres the scaled canvas. At scale 1.25 in an 870-wide window this is (870
     * - 543.75) / 2 ≈ 163.1.
     */
    private fun screenOriginX(scale: Float = canvasScale()): Float = (field_22789 - 435 * scale) / 2f
    private fun screenOriginY(scale: Float = canvasScale()): Float = (field_22790 - 374 * scale) / 2f
    /**
     * Inverse of the render transform: subtract the centred offset, then divide by the scale. With
     * the numbers above, screen x 300 maps to (300 - 163.125) / 1.25 ≈ 109.5.
     */
    private fun canvasX(screenX: Double, scale: Float = canvasScale()): Double = (screenX - screenOriginX(scale)) / scale
    private fun canvasY(screenY: Double, scale: Float = canvasScale()): Double = (screenY - screenOriginY(scale)) / scale
    private fun selectedListing(): GtsListingData? = state?.listings?.firstOrNull { it.id == selectedListingId }
    /**
     * True while a local action awaits its reply or while the server marks the snapshot as
     * processing. Most buttons and every action send check this first.
     */
    private fun busy(): Boolean = localMutationPending || state?.processing == true
    internal fun sessionMatches(id: UUID): Boolean = sessionId == id
    internal fun handoffToSeller() { internalTransition = true }
    /**
     * Enters the same pending state as submitConfirmation, so the five-second timeout also
     * applies, and shows a status line until the next state arrives.
     */
    internal fun markAwaitingServer() { localMutationPending = true; localMutationStartedAt = System.currentTimeMillis(); localStatusMessage = "Refreshing GTS..."; updateInputWidgets() }

    fun applyState(packet: GtsStatePacket) {
        // Inactive packets never update the screen.
        if (!packet.active) return
        // A packet from another session is always taken. Within the same session, equal revisions
        // are reapplied and older ones are dropped. With no state yet, the session ids differ
        // (null versus the packet's id), so the first packet always passes.
        if (state?.sessionId != packet.sessionId || packet.revision >= (state?.revision ?: Long.MIN_VALUE)) {
            val sessionChanged = state?.sessionId != packet.sessionId
            // A new session resets every per-listing view setting and closes any popup or
            // confirmation left over from the old one.
            if (sessionChanged) {
                portraits.clear(); selectedListingId = null; summaryTab = GtsUi.SummaryTab.IVS
                otherSummaryPage = 0; confirmation = null; popup = null
            }
            // Any accepted packet counts as the server's answer, so the local pending lock and
            // status message end here.
            state = packet; sessionId = packet.sessionId; localMutationPending = false
            localMutationStartedAt = 0L; localStatusMessage = null
            // Resetting these lets a later close of this session be reported again.
            serverClosing = false; closeSent = false
            // While the filter popup is open, the user's unsent choices are kept and the server's
            // filters are not copied over them.
            if (popup != Popup.FILTERS) { filterDraft.clear(); filterDraft.addAll(packet.selectedFilters) }
            val previousSelection = selectedListingId
            // Keeps the previous selection if it is still listed, otherwise falls back to the
            // first listing, or null when the page is empty.
            selectedListingId = packet.listings.firstOrNull { it.id == selectedListingId }?.id ?: packet.listings.firstOrNull()?.id
            if (selectedListingId != previousSelection) otherSummaryPage = 0
            // The new data can have fewer summary pages, so the page index is pulled back into
            // range.
            selectedListing()?.let { listing -> otherSummaryPage = otherSummaryPage.coerceIn(0, GtsUi.summaryOtherPageCount(listing.pokemon) - 1) }
            // A pending confirmation survives only while its listing is still present and the
            // packet does not report success.
            confirmation = confirmation?.takeIf { packet.listings.any { listing -> listing.id == it.listing.id } && !packet.messageSuccess }
            // The server's query replaces local typing. The sync flag stops the box listener from
            // rewriting searchDraft during the write.
            searchDraft = packet.query; syncingSearch = true
            searchBox?.method_1852(searchDraft); syncingSearch = false
            syncingPage = true; pageBox?.method_1852(packet.page.toString()); syncingPage = false
            // Completions depend on the new text and cursor, and widget enablement depends on the
            // new view and processing flag.
            rebuildCompletions(); updateInputWidgets()
        }
    }

    internal fun serverClosed(closingSessionId: UUID) {
        // serverClosing is raised before switching screens, so sendCloseIfNeeded stays silent on
        // every close path that follows.
        if (closingSessionId == sessionId) { serverClosing = true; field_22787?.method_1507(rootParent) }
    }

    /**
     * Widgets are recreated on every init, so their contents come from searchDraft and state, not
     * from the old widgets. Their positions are in canvas units because pointer input is mapped
     * into the canvas before it reaches them.
     */
    override fun method_25426() {
        super.method_25426()
        portraits.resetClock()
        val x = originX(); val y = originY()
        val box = method_37063(class_342(field_22793, x + 30, y + 41, 114, 10, class_2561.method_43470("Search...")))
        box.method_1880(256); box.method_1858(false); box.method_1868(-1); box.method_47404(class_2561.method_43473())
        // Real typing clears the highlighted completion and recomputes the list. Writes made under
        // syncingSearch are ignored.
        box.method_1852(searchDraft); box.method_1863 { text -> if (!syncingSearch) { searchDraft = text; completionIndex = -1; rebuildCompletions() } }
        searchBox = box
        val pager = pagerLayout()
        val pageBox = method_37063(CenteredEditBox(field_22793, pager.well.left, pager.well.top, pager.well.width, pager.well.height, class_2561.method_43470("Page number")))
        // The predicate admits only empty or all-digit text, so toIntOrNull in submitPageNumber
        // fails only on empty or overlong input.
        pageBox.method_1880(5); pageBox.method_1890 { text -> text.isEmpty() || text.all { it.isDigit() } }
        pageBox.method_1858(false); pageBox.method_1868(-1); pageBox.method_1852(state?.page?.toString() ?: "1")
        // A second guard that cuts any text longer than five characters back to five.
        pageBox.method_1863 { text -> if (!syncingPage && text.length > 5) pageBox.method_1852(text.take(5)) }
        this.pageBox = pageBox
        updateInputWidgets()
    }

    /**
     * The search box is switched on only in view 0. The page box is shown whenever a state exists.
     * Both accept input only with no popup, no confirmation and nothing busy. Losing either
     * condition also drops focus, so keystrokes stop reaching a hidden or locked field.
     */
    private fun updateInputWidgets() {
        val editable = state?.view == 0
        val enabled = state != null && confirmation == null && popup == null && !busy()
        searchBox?.let { box -> box.field_22764 = editable; box.field_22763 = editable && enabled }
        pageBox?.let { box -> box.field_22764 = state != null; box.field_22763 = enabled }
        if (!editable || !enabled) clearSearchFocus()
        if (!enabled) clearPageFocus()
    }

    private fun showPopup(next: Popup?) { popup = next; updateInputWidgets() }
    private fun showConfirmation(next: Confirmation?) { confirmation = next; updateInputWidgets() }

    /**
     * Focus is cleared on the box and, if the screen also tracks the box as focused, there too;
     * otherwise key events could still be routed to it.
     */
    private fun clearSearchFocus() {
        val box = searchBox ?: return
        box.method_25365(false)
        if (method_25399() === box) method_25395(null)
    }

    /**
     * If the field had focus, its text reverts to the server's page, so a half-typed number is
     * discarded.
     */
    private fun clearPageFocus() {
        val box = pageBox ?: return
        val wasActive = box.method_25370() || method_25399() === box
        box.method_25365(false)
        if (method_25399() === box) method_25395(null)
        if (wasActive) {
            syncingPage = true
            box.method_1852(state?.page?.toString() ?: "1")
            syncingPage = false
        }
    }

    override fun method_25393() {
        super.method_25393()
        // Releases the local lock after five seconds without a reply, so a lost answer cannot
        // leave every button disabled.
        if (localMutationPending && System.currentTimeMillis() - localMutationStartedAt >= 5_000L) {
            localMutationPending = false; localMutationStartedAt = 0L; localStatusMessage = null
        }
        // Runs every tick because busy() also follows state.processing, which can change without a
        // local event.
        updateInputWidgets()
    }

    override fun method_25421(): Boolean = false
    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(graphics: class_332) = Unit

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The order matters. First the full-window gradient, then the pose is translated to the
        // centred offset and scaled, then panels and lists are drawn, then the widgets through
        // super, then overlays in a second push moved 600 units forward so popups sit above the
        // widgets.
        portraits.beginFrame()
        g.method_25296(0, 0, field_22789, field_22790, -1878915056, -1073608428)
        val canvasScale = canvasScale()
        // Rounded canvas coordinates used for every hover test inside the canvas. Tooltips later
        // use the raw mouse position instead.
        val uiMouseX = canvasX(mouseX.toDouble(), canvasScale).roundToInt()
        val uiMouseY = canvasY(mouseY.toDouble(), canvasScale).roundToInt()
        val pose = g.method_51448()
        pose.method_22903(); pose.method_46416(screenOriginX(canvasScale), screenOriginY(canvasScale), 0f); pose.method_22905(canvasScale, canvasScale, 1f)
        val x = originX(); val y = originY(); val snapshot = state
        GtsUi.drawShell(g, x, y)
        // Connectors depend only on fixed grid geometry, but they are drawn only once a state
        // exists.
        if (snapshot != null) renderGridConnectors(g)
        GtsUi.viewerBackground(g, rightPanelRect())
        if (snapshot == null) g.method_25300(field_22793, "Connecting…", x + 217, y + 187, -8214599)
        else {
            renderHeader(g, snapshot, uiMouseX, uiMouseY); renderCards(g, snapshot)
            renderPreview(g, snapshot, uiMouseX, uiMouseY); renderCardSelections(g, snapshot, uiMouseX, uiMouseY)
            renderPager(g, snapshot, uiMouseX, uiMouseY); renderNavigation(g, snapshot, uiMouseX, uiMouseY)
            renderMessage(g, snapshot)
        }
        // The widgets live in canvas units, so super gets the canvas mouse position rather than
        // the window one.
        super.method_25394(g, uiMouseX, uiMouseY, partialTick)
        pose.method_22903(); pose.method_46416(0f, 0f, 600f)
        when (popup) {
            Popup.FILTERS -> renderFilterPopup(g, uiMouseX, uiMouseY)
            Popup.SORT -> renderSortPopup(g, uiMouseX, uiMouseY)
            Popup.RECENT -> renderRecentPopup(g, uiMouseX, uiMouseY)
            // The completion list appears only when no popup and no confirmation is open.
            null -> if (confirmation == null) renderCompletions(g, uiMouseX, uiMouseY)
        }
        confirmation?.let { renderConfirmation(g, it, uiMouseX, uiMouseY) }
        // Pops the overlay push. The canvas push stays until the hover lookups below, so both pops
        // balance the two pushes.
        pose.method_22909()
        val showPreviewTooltip = confirmation == null && popup == null
        // The hit lists were just refreshed by renderPreview in this frame. An item hover takes
        // precedence over an aspect badge.
        val hoveredItem = if (showPreviewTooltip) GtsUi.hoveredItem(previewItemHits, uiMouseX, uiMouseY) else null
        val hoveredAspect = if (showPreviewTooltip && hoveredItem == null) GtsUi.hoveredBadge(previewBadgeHits, uiMouseX, uiMouseY) else null
        pose.method_22909()
        // Tooltips are drawn in screen space, after the canvas transform is removed.
        if (hoveredItem != null) g.method_51446(field_22793, hoveredItem.stack, mouseX, mouseY)
        else if (hoveredAspect != null) g.method_51438(field_22793, class_2561.method_43470(hoveredAspect.label), mouseX, mouseY)
    }

    private fun renderHeader(g: class_332, snapshot: GtsStatePacket, mouseX: Int, mouseY: Int) {
        val x = originX(); val y = originY()
        GtsUi.drawScaled(g, field_22793, viewTitle(snapshot.view), x + 27, y + 21, -1510923, 0.9f, true)
        // The search bar, filter button and sort button exist only in view 0, which matches the
        // view check in the click handler.
        if (snapshot.view == 0) {
            GtsUi.searchBar(g, searchWellRect())
            val empty = searchBox?.method_1882().isNullOrEmpty()
            if (empty && searchBox?.method_25370() != true) GtsUi.drawScaled(g, field_22793, "Search...", x + 30, y + 43, -1, 0.75f)
            // The button label counts the server's filters, not the unsent draft.
            val filter = filterButtonRect(); GtsUi.mediumButton(g, field_22793, filter, "Filters (${snapshot.selectedFilters.size})", mouseX, mouseY)
            // An unknown sort id falls back to the plain label.
            val sort = sortButtonRect(); GtsUi.mediumButton(g, field_22793, sort, SORTS.getOrElse(snapshot.sort) { "Sort" }, mouseX, mouseY)
        }
    }

    private fun renderCards(g: class_332, snapshot: GtsStatePacket) {
        val first = cardRect(0)
        val last = cardRect(CARDS_PER_PAGE - 1)
        // All 30 slot backgrounds are drawn even on a short page. If the server sends more than 30
        // listings, only the first 30 are drawn or clickable.
        GtsUi.listingGridBackground(g, GtsUi.Rect(first.left - 1, first.top - 1, last.right + 2, last.bottom + 2))
        repeat(CARDS_PER_PAGE) { index -> GtsUi.listingSlotBackground(g, cardRect(index)) }
        if (snapshot.listings.isEmpty()) {
            GtsUi.centeredScaled(g, field_22793, emptyMessage(snapshot.view), originX() + 131, originY() + 180, -2556673, 0.68f)
            return
        }
        snapshot.listings.take(CARDS_PER_PAGE).forEachIndexed { index, listing -> renderCard(g, listing, index) }
    }

    /**
     * Joins the grid's right edge to the panel boundary at 411 (435 - GRID_LEFT): once at the top,
     * once below each of the first four rows, and once at the bottom, matching the five rows.
     */
    private fun renderGridConnectors(g: class_332) {
        val first = cardRect(0); val last = cardRect(CARDS_PER_PAGE - 1)
        val outerRight = last.right + 2; val listRight = originX() + 435 - GRID_LEFT
        GtsUi.listingGridConnector(g, outerRight, listRight, first.top - 1, outerRight, 1, first.top - 1, 2)
        repeat(4) { row ->
            val gapTop = cardRect(row * COLUMNS).bottom
            GtsUi.listingGridConnector(g, outerRight, listRight, gapTop, outerRight)
        }
        GtsUi.listingGridConnector(g, outerRight, listRight, last.bottom, outerRight, 2, last.bottom - 1, 3)
    }

    /**
     * Corners mark both the selected card and the hovered card. They are drawn after the preview,
     * so they sit above the card contents.
     */
    private fun renderCardSelections(g: class_332, snapshot: GtsStatePacket, mouseX: Int, mouseY: Int) {
        snapshot.listings.take(CARDS_PER_PAGE).forEachIndexed { index, listing ->
            val rect = cardRect(index)
            if (listing.id == selectedListingId || rect.contains(mouseX, mouseY)) GtsUi.selectionCorners(g, rect)
        }
    }

    /**
     * The card shows name, gender glyph, portrait, aspect badges, price and time, each sized to
     * fit the 34-unit card width.
     */
    private fun renderCard(g: class_332, listing: GtsListingData, index: Int) {
        val rect = cardRect(index)
        val name = listing.pokemon.name.ifBlank { GtsUi.displayId(listing.pokemon.speciesId) }
        // Leave room for the gender icon when one is drawn.
        val glyphDrawn = GtsUi.genderIcon(g, listing.pokemon.gender, rect.right - 8, rect.top + 2, 6, 8)
        val nameAvailable = rect.width - if (glyphDrawn) 11 else 4
        // Shrinks the name only when it would overflow. With the glyph drawn, 23 units are free,
        // so a name 60 pixels wide draws at min(0.52, 23/60 ≈ 0.38) = 0.38.
        val nameScale = min(CARD_NAME_PREFERRED_SCALE, nameAvailable.toFloat() / field_22793.method_1727(name).coerceAtLeast(1))
        GtsUi.drawScaled(g, field_22793, name, rect.left + 2, rect.top + 2, -1510923, nameScale)
        val portraitRect = GtsUi.Rect(rect.left + 1, rect.top + 8,
            rect.right - 1, rect.top + 35)
        // A "?" marks a portrait that the portrait cache could not render.
        if (!portraits.render(g, listing.pokemon, portraitRect)) {
            GtsUi.centeredScaled(g, field_22793, "?", portraitRect.centerX, portraitRect.top + 10, -8214599, 0.72f)
        }
        GtsUi.badges(g, listing.pokemon.aspects, rect.right - 1, rect.top + 27, 7)

        val priceX = rect.left + 2
        // Price and time each shrink from their preferred scale down to their minimum to fit width
        // - 4.
        GtsUi.drawScaledToFit(g, field_22793, GtsUi.money(listing.price), priceX, rect.top + 36,
            rect.width - 4, -865972, 0.58f, 0.30f)
        GtsUi.drawScaledToFit(g, field_22793, listingTime(listing), priceX, rect.top + 42,
            rect.width - 4, -2556673, 0.48f, 0.28f)
    }

    private fun renderPreview(g: class_332, snapshot: GtsStatePacket, mouseX: Int, mouseY: Int) {
        val listing = selectedListing()
        // The hit lists are reset first, so tooltips never refer to a listing that is no longer
        // shown.
        previewBadgeHits = emptyList()
        previewItemHits = emptyList()
        if (listing == null) {
            GtsUi.centeredScaled(g, field_22793, "Select a listing", originX() + 328, originY() + 180, -3750202, 0.68f)
            return
        }
        val x = originX(); val y = originY(); val pokemon = listing.pokemon
        val caughtBallRect = GtsUi.Rect(x + 252, y + 60, x + 262, y + 70)
        val caughtBallHit = GtsUi.caughtBallSprite(g, pokemon.caughtBallId, pokemon.caughtBall, caughtBallRect)
        val title = pokemon.name.ifBlank { GtsUi.displayId(pokemon.speciesId) }
        val primary = ElementalTypes.get(pokemon.primaryType)
        val secondary = pokemon.secondaryType?.let { ElementalTypes.get(it) }
        val typeScale = 0.60f
        // A single type icon is 18 × 0.6 = 10.8 units wide and a dual one 33 × 0.6 = 19.8. With
        // two types, typeLeft is 403 - 19.8 - 2 = 381.2, truncated to 381.
        val typeWidth = ((if (secondary == null) 18f else 33f) * typeScale)
        val typeRight = x + 403f
        // With no known primary type, no icon is drawn and the title may run up to x + 403.
        val typeLeft = if (primary == null) x + 403 else (typeRight - typeWidth - 2f).toInt()
        val titleLeft = caughtBallRect.right + 2
        val levelText = "Lv. ${pokemon.level}"
        val levelScale = 0.76f
        val levelWidth = GtsUi.scaledWidth(field_22793, levelText, levelScale)
        val glyphWidth = if (pokemon.gender.equals("male", true) || pokemon.gender.equals("female", true)) 5 else 0
        // The width left for the title after level text, glyph and gaps. Example: titleLeft 264,
        // typeLeft 381, level 20 and glyph 5 leave 381 - 264 - 20 - 5 - 7 = 85, so a 100-pixel
        // title keeps scale min(0.76, 0.85) = 0.76. The floor of 1 avoids a zero or negative
        // scale.
        val titleAvailable = (typeLeft - titleLeft - levelWidth - glyphWidth - if (glyphWidth > 0) 7 else 3)
            .coerceAtLeast(1)
        val titleScale = min(0.76f, titleAvailable.toFloat() / field_22793.method_1727(title).coerceAtLeast(1))
        GtsUi.drawScaled(g, field_22793, title, titleLeft, y + 62, -1, titleScale, true)
        val titleDrawnWidth = GtsUi.scaledWidth(field_22793, title, titleScale)
        // The glyph follows the drawn title width, and the level moves 8 units further right only
        // when a glyph was actually drawn.
        val glyphX = titleLeft + titleDrawnWidth + 3
        val glyphDrawn = GtsUi.genderIcon(g, pokemon.gender, glyphX, y + 61, 5, 7)
        val level = levelText
        GtsUi.drawScaled(g, field_22793, level, glyphX + if (glyphDrawn) 8 else 0, y + 62, -1, levelScale, true)
        val portrait = GtsUi.summaryPortraitAperture(rightPanelRect())
        portraits.render(g, pokemon, portrait)
        if (primary != null) {
            val pose = g.method_51448(); pose.method_22903()
            pose.method_46416(typeRight - typeWidth, y + 59f, 0f); pose.method_22905(typeScale, typeScale, 1f)
            TypeIcon(0, 0, primary, secondary).render(g)
            pose.method_22909()
        }
        val itemSlot = GtsUi.Rect(portrait.left + 2, portrait.bottom - 16,
            portrait.left + 18, portrait.bottom)
        val itemHit = GtsUi.heldItemSprite(g, pokemon.heldItemId,
            pokemon.heldItemServerItemId, pokemon.heldItemCustomModelData, pokemon.heldItem, itemSlot)
        // Only non-null hits are kept, so a missing ball or item sprite adds no hover area.
        previewItemHits = listOfNotNull(caughtBallHit, itemHit)
        previewBadgeHits = GtsUi.badges(g, pokemon.aspects, portrait.right - 2, portrait.bottom - 13, 11)

        // Rows are 10 units apart from y + 78. Each value is right-aligned at x + 401 and shrunk
        // to fit 50 units. Size uses Locale.US so the decimal separator is always a point.
        val rows = listOf(
            "Nature" to GtsUi.displayId(pokemon.nature),
            "Ability" to (GtsUi.displayId(pokemon.ability) + if (pokemon.hiddenAbility) " (H)" else ""),
            "Tera Type" to GtsUi.displayId(pokemon.teraType),
            "Size" to String.format(Locale.US, "%.2fx", pokemon.size),
            "Skin" to GtsUi.displayId(pokemon.skin),
            "Neutered" to if (pokemon.neutered) "Yes" else "No",
            "Remaining" to listingTime(listing),
            "Seller" to listing.sellerName,
        )
        rows.forEachIndexed { index, (label, value) ->
            val textY = y + 78 + index * 10
            GtsUi.drawScaled(g, field_22793, label, x + 327, textY, -3750202, 0.43f)
            drawRightFitted(g, value, x + 401, textY, 50, -1)
        }
        GtsUi.drawScaled(g, field_22793, "Price", x + 254, y + 148, -3750202, 0.43f)
        drawRightFitted(g, GtsUi.money(listing.price), x + 319, y + 148, 41, -865972)
        renderSummary(g, pokemon, mouseX, mouseY)

        // The button depends on the view: Buy in browse, Take Back in own listings, none in the
        // recent views. It is drawn disabled while busy().
        when (snapshot.view) {
            0 -> GtsUi.emptyButton(g, field_22793, buyButtonRect(), "Buy", mouseX, mouseY, !busy())
            1 -> GtsUi.mediumButton(g, field_22793, actionButtonRect(),
                if (busy()) "Processing…" else "Take Back", mouseX, mouseY, !busy())
            else -> Unit
        }
    }

    private fun renderSummary(g: class_332, pokemon: GtsPokemonData, mouseX: Int, mouseY: Int) {
        // Clamped again here because the selection can change through a card click without going
        // through applyState.
        otherSummaryPage = otherSummaryPage.coerceIn(0, GtsUi.summaryOtherPageCount(pokemon) - 1)
        GtsUi.summaryPanel(g, field_22793, pokemon, summaryTab, otherSummaryPage,
            summaryRect(), mouseX, mouseY)
    }

    /**
     * Right-aligns text at `right`, shrinking it only when it is wider than maxWidth. Example: a
     * 100-pixel value with maxWidth 50 gets min(0.43, 0.5) = 0.43, while a 150-pixel one gets
     * 50/150 ≈ 0.33.
     */
    private fun drawRightFitted(g: class_332, text: String, right: Int, y: Int, maxWidth: Int,
        color: Int, preferredScale: Float = 0.43f) {
        val scale = min(preferredScale, maxWidth.toFloat() / field_22793.method_1727(text).coerceAtLeast(1))
        GtsUi.drawScaled(g, field_22793, text, right - GtsUi.scaledWidth(field_22793, text, scale), y, color, scale)
    }

    private fun renderPager(g: class_332, snapshot: GtsStatePacket, mouseX: Int, mouseY: Int) {
        val previous = previousRect()
        val next = nextRect()
        GtsUi.gtsPageButton(g, previous, true, snapshot.hasPrevious && !busy(), mouseX, mouseY)
        GtsUi.gtsPageButton(g, next, false, snapshot.hasNext && !busy(), mouseX, mouseY)
        val pager = pagerLayout(snapshot.totalPages)
        val well = pager.well
        // The page box moves each frame because the width of the total-pages text shifts the
        // centred pager group.
        pageBox?.method_48229(well.left, well.top)
        GtsUi.pageNumberField(g, well)
        GtsUi.drawScaled(g, field_22793, "Page", pager.labelX, well.top + 4, -1, 0.72f)
        GtsUi.drawScaled(g, field_22793, "/ ${snapshot.totalPages}", pager.totalX, well.top + 4, -1, 0.72f)
    }

    private fun renderNavigation(g: class_332, snapshot: GtsStatePacket, mouseX: Int, mouseY: Int) {
        val labels = listOf("Browse", "My Listings", "Sell Pokemon", "Recent Listings")
        navigationRects().forEachIndexed { index, rect ->
            val active = when (index) {
                0 -> snapshot.view == 0
                1 -> snapshot.view == 1
                3 -> snapshot.view == 2 || snapshot.view == 3
                else -> false
            }
            GtsUi.navigationButton(g, field_22793, rect, labels[index], mouseX, mouseY, !busy(), active)
        }
    }

    private fun renderMessage(g: class_332, snapshot: GtsStatePacket) {
        // A local status message wins over the server's message. It is drawn in the neutral
        // colour, and the server's message in the success or failure colour.
        val message = localStatusMessage ?: snapshot.message
        if (message.isBlank()) return
        val shown = GtsUi.ellipsize(field_22793, message, 158, 0.48f)
        val color = when {
            localStatusMessage != null -> -8214599
            snapshot.messageSuccess -> -9837685
            else -> -37256
        }
        GtsUi.centeredScaled(g, field_22793, shown, originX() + 325, originY() + 26, color, 0.48f)
    }

    private fun renderFilterPopup(g: class_332, mouseX: Int, mouseY: Int) {
        val rect = filterPopupRect(); g.method_25294(rect.left, rect.top, rect.right, rect.bottom, -10000537)
        GtsUi.border(g, rect, -13684945)
        FILTERS.forEachIndexed { index, option ->
            val row = filterRowRect(index); val selected = if (option.id == 0) filterDraft.isEmpty() else option.id in filterDraft
            if (row.contains(mouseX, mouseY)) g.method_25294(row.left, row.top, row.right, row.bottom, -13684945)
            GtsUi.drawScaled(g, field_22793, if (selected) "✔" else "-", row.left + 3, row.top + 1,
                if (selected) -9837685 else -8214599, 0.5f)
            GtsUi.drawScaledToFit(g, field_22793, option.label, row.left + 11, row.top + 1, row.width - 14, -1510923, 0.5f)
        }
        GtsUi.confirmButton(g, filterApplyRect(), mouseX, mouseY, !busy())
    }

    private fun renderSortPopup(g: class_332, mouseX: Int, mouseY: Int) {
        val rect = sortPopupRect(); g.method_25294(rect.left, rect.top, rect.right, rect.bottom, -10000537)
        GtsUi.border(g, rect, -13684945)
        SORTS.forEachIndexed { index, label ->
            val row = sortRowRect(index); if (row.contains(mouseX, mouseY)) g.method_25294(row.left, row.top, row.right, row.bottom, -13684945)
            // Ticks the server's current sort rather than a draft, because choosing a row sends
            // the change at once.
            val selected = state?.sort == index
            GtsUi.drawScaled(g, field_22793, if (selected) "✔" else "-", row.left + 3, row.top + 1,
                if (selected) -9837685 else -8214599, 0.5f)
            GtsUi.drawScaledToFit(g, field_22793, label, row.left + 11, row.top + 1, row.width - 14, -1510923, 0.5f)
        }
    }

    private fun renderRecentPopup(g: class_332, mouseX: Int, mouseY: Int) {
        // Each button lights up when its view, 2 or 3, is the current one.
        GtsUi.navigationButton(g, field_22793, recentSoldRect(), "Sold", mouseX, mouseY, !busy(), state?.view == 2)
        GtsUi.navigationButton(g, field_22793, recentBoughtRect(), "Purchases", mouseX, mouseY, !busy(), state?.view == 3)
    }

    private fun renderCompletions(g: class_332, mouseX: Int, mouseY: Int) {
        val box = searchBox ?: return
        // The list is shown only while the search box has focus, holds non-blank text, has
        // completions and is in view 0.
        if (!box.method_25370() || searchDraft.isBlank() || completions.isEmpty() || state?.view != 0) return
        // Up to six rows, scrolled so the highlighted entry stays at the bottom. Example: index 8
        // with 6 rows gives first = 3, showing entries 3 to 8.
        val rows = min(6, completions.size); val first = if (completionIndex < rows) 0 else completionIndex - rows + 1
        val (left, width) = completionColumn(box, first, rows); val top = box.method_46427() + box.method_25364() + 1
        g.method_25294(left - 1, top - 1, left + width + 1, top + rows * 9 + 1, -267380704)
        for (row in 0 until rows) {
            val item = first + row; val rect = GtsUi.Rect(left, top + row * 9, left + width, top + (row + 1) * 9)
            if (item == completionIndex || rect.contains(mouseX, mouseY)) g.method_25294(rect.left, rect.top, rect.right, rect.bottom, -531274379)
            g.method_51433(field_22793, GtsUi.ellipsize(field_22793, completions[item].display(), width - 6), rect.left + 3, rect.top + 1, -1510923, false)
        }
    }

    /** The completion list's left edge and width for the visible rows. */
    private fun completionColumn(box: class_342, first: Int, rows: Int): Pair<Int, Int> {
        // The width is at least the search box width and at least the widest visible entry plus 6,
        // capped at 145. The left edge is clamped to keep the list 2 units inside the canvas.
        // Drawing and hit testing both use this one result.
        val width = max(box.method_25368(), (first until first + rows).maxOf { field_22793.method_1727(completions[it].display()) + 6 }).coerceAtMost(145)
        return box.method_46426().coerceIn(2, (435 - width - 2).coerceAtLeast(2)) to width
    }

    private fun renderConfirmation(g: class_332, pending: Confirmation, mouseX: Int, mouseY: Int) {
        val x = originX(); val y = originY()
        // Dims most of the canvas behind the dialog.
        g.method_25294(x + 24, y + 21, x + 411, y + 359, -1342175216)
        val rect = confirmationRect(); g.method_25294(rect.left, rect.top, rect.right, rect.bottom, -10000537)
        GtsUi.border(g, rect, -13684945)
        GtsUi.centeredScaled(g, field_22793, if (pending.kind == ConfirmKind.BUY) "Confirm Purchase" else "Take Back Listing",
            rect.centerX, rect.top + 9, -865972, 0.72f)
        val name = pending.listing.pokemon.name.ifBlank { GtsUi.displayId(pending.listing.pokemon.speciesId) }
        val text = if (pending.kind == ConfirmKind.BUY) "Buy $name for ${GtsUi.money(pending.listing.price)}?"
            else "Take $name back from the GTS?"
        val wrapped = field_22793.method_1728(class_2561.method_43470(text), rect.width - 24)
        // The question wraps to the dialog width minus 24, and at most two lines are shown.
        wrapped.take(2).forEachIndexed { index, line -> g.method_35719(field_22793, line, rect.centerX, rect.top + 27 + index * 11, -1510923) }
        GtsUi.pcBackButton(g, confirmCancelRect(), mouseX, mouseY, !busy())
        GtsUi.confirmButton(g, confirmAcceptRect(), mouseX, mouseY, !busy())
    }

    override fun method_25402(sx: Double, sy: Double, button: Int): Boolean {
        // Every later test uses canvas coordinates; super also gets them because the widgets live
        // in canvas units.
        val mouseX = canvasX(sx); val mouseY = canvasY(sy)
        // Any button other than 0 goes straight to super, with no popup or confirmation handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = mouseX.roundToInt(); val y = mouseY.roundToInt()
        // Checked before focus is cleared below, because completionAt hits only while the search
        // box still has focus.
        if (confirmation == null && popup == null) completionAt(x, y)?.let { applyCompletion(it); return true }
        // A click outside a text field drops that field's focus.
        if (!searchWellRect().contains(x, y)) clearSearchFocus()
        if (!pageWellRect().contains(x, y)) clearPageFocus()
        // A confirmation swallows every click. Only Cancel and Accept react, and neither does
        // while busy().
        confirmation?.let { pending ->
            if (confirmCancelRect().contains(x, y) && !busy()) { playClick(); showConfirmation(null) }
            else if (confirmAcceptRect().contains(x, y) && !busy()) { playClick(); submitConfirmation(pending) }
            return true
        }
        // The filter and sort buttons are tested before the popup branch, so clicking them while
        // their popup is open closes it instead of counting as an outside click.
        if (state?.view == 0 && !busy()) {
            if (filterButtonRect().contains(x, y)) {
                if (popup == Popup.FILTERS) showPopup(null)
                else { filterDraft.clear(); filterDraft.addAll(state?.selectedFilters ?: emptyList()); showPopup(Popup.FILTERS) }
                playClick(); return true
            }
            if (sortButtonRect().contains(x, y)) { showPopup(if (popup == Popup.SORT) null else Popup.SORT); playClick(); return true }
        }
        when (popup) {
            Popup.FILTERS -> {
                // Rows toggle the draft even while busy; only Apply waits for the lock to clear.
                FILTERS.indices.firstOrNull { filterRowRect(it).contains(x, y) }?.let { index ->
                    toggleFilter(FILTERS[index].id); playClick(); return true
                }
                if (filterApplyRect().contains(x, y) && !busy()) { playClick(); applyFilters(); return true }
                // A click outside the popup closes it, but the click is still consumed and reaches
                // nothing underneath.
                if (!filterPopupRect().contains(x, y)) showPopup(null)
                return true
            }
            Popup.SORT -> {
                SORTS.indices.firstOrNull { sortRowRect(it).contains(x, y) }?.let { index ->
                    if (sendAction(5, sortId = index)) { playClick(); showPopup(null) }
                    return true
                }
                if (!sortPopupRect().contains(x, y)) showPopup(null)
                return true
            }
            Popup.RECENT -> {
                val sent = when {
                    busy() -> false
                    recentSoldRect().contains(x, y) -> sendAction(6, view = 2)
                    recentBoughtRect().contains(x, y) -> sendAction(6, view = 3)
                    else -> false
                }
                // Any click closes the recent popup, whether or not a view change was sent.
                if (sent) playClick(); showPopup(null); return true
            }
            null -> Unit
        }
        // Clicks inside a text well go to super so the field can take focus and place its cursor.
        if (searchWellRect().contains(x, y) && state?.view == 0) return super.method_25402(mouseX, mouseY, button)
        if (pageWellRect().contains(x, y) && state != null && !busy()) return super.method_25402(mouseX, mouseY, button)

        selectedListing()?.let { listing ->
            val tab = GtsUi.summaryTabAt(summaryRect(), x, y)
            if (tab != null) {
                if (summaryTab != tab) { summaryTab = tab; otherSummaryPage = 0; playClick() }
                return true
            }
            if (summaryTab == GtsUi.SummaryTab.OTHER) {
                val direction = GtsUi.summaryOtherPageDirectionAt(summaryRect(), x, y)
                if (direction != 0) {
                    val pages = GtsUi.summaryOtherPageCount(listing.pokemon)
                    // floorMod wraps in both directions. Example: page 0 with direction -1 and 3
                    // pages gives page 2.
                    if (pages > 1) { otherSummaryPage = Math.floorMod(otherSummaryPage + direction, pages); playClick() }
                    return true
                }
            }
        }

        // Selecting a card changes only local state; no packet is sent.
        state?.listings?.take(CARDS_PER_PAGE)?.forEachIndexed { index, listing ->
            if (cardRect(index).contains(x, y)) {
                if (selectedListingId != listing.id) otherSummaryPage = 0
                selectedListingId = listing.id; playClick(); return true
            }
        }
        val action = when (state?.view) {
            0 -> buyButtonRect()
            1 -> actionButtonRect()
            else -> null
        }
        // The action button only opens a confirmation. The packet goes out in submitConfirmation
        // after the user accepts.
        if (action?.contains(x, y) == true && !busy()) {
            val consumed = selectedListing()?.let { listing ->
                when (state?.view) {
                    0 -> { showConfirmation(Confirmation(ConfirmKind.BUY, listing)); true }
                    1 -> { showConfirmation(Confirmation(ConfirmKind.REMOVE, listing)); true }
                    else -> false
                }
            } ?: false
            if (consumed) playClick(); return true
        }
        val snapshot = state ?: return super.method_25402(mouseX, mouseY, button)
        // Paging sends action type 2 with the target page.
        if (previousRect().contains(x, y) && snapshot.hasPrevious && !busy()) {
            if (sendAction(2, snapshot.page - 1)) playClick(); return true
        }
        if (nextRect().contains(x, y) && snapshot.hasNext && !busy()) {
            if (sendAction(2, snapshot.page + 1)) playClick(); return true
        }
        // While busy(), a click on a navigation button is not consumed and falls through to super.
        // Browse and My Listings send type 6 with their view, Sell sends type 9, and Recent only
        // opens the local popup.
        navigationRects().forEachIndexed { index, rect ->
            if (!rect.contains(x, y) || busy()) return@forEachIndexed
            val sent = when (index) {
                0 -> sendAction(6, view = 0)
                1 -> sendAction(6, view = 1)
                2 -> sendAction(9)
                3 -> { showPopup(Popup.RECENT); true }
                else -> false
            }
            if (sent) playClick()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // A confirmation swallows every key. Escape cancels and Enter accepts, both only when not
        // busy.
        confirmation?.let { pending ->
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> if (!busy()) { playClick(); showConfirmation(null) }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> if (!busy()) { playClick(); submitConfirmation(pending) }
            }
            return true
        }
        // With a popup open, only Escape acts, closing it; every other key is swallowed.
        if (popup != null) { if (keyCode == GLFW.GLFW_KEY_ESCAPE) showPopup(null); return true }
        val box = searchBox
        if (box?.method_25370() == true) {
            // Arrows cycle the highlight. From none, Down picks the first entry and Up the last;
            // otherwise it wraps. Example: at the last of 5 entries, Down gives floorMod(5, 5) =
            // 0.
            if ((keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) && completions.isNotEmpty()) {
                val direction = if (keyCode == GLFW.GLFW_KEY_UP) -1 else 1
                completionIndex = if (completionIndex !in completions.indices) {
                    if (direction > 0) 0 else completions.lastIndex
                } else Math.floorMod(completionIndex + direction, completions.size)
                return true
            }
            if (keyCode == GLFW.GLFW_KEY_TAB && completions.isNotEmpty()) {
                // Shift only matters when nothing is highlighted, where it picks the last entry
                // instead of the first. Otherwise Tab applies the entry already highlighted.
                val direction = if (class_437.method_25442()) -1 else 1
                if (completionIndex !in completions.indices) completionIndex = if (direction > 0) 0 else completions.lastIndex
                applyCompletion(completions[completionIndex]); return true
            }
            when (keyCode) {
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Enter applies the highlighted completion. With none highlighted, it sends
                    // the trimmed text as a type 3 action and leaves the field.
                    if (completionIndex in completions.indices) applyCompletion(completions[completionIndex])
                    else { sendAction(3, query = searchDraft.trim()); clearSearchFocus() }
                    return true
                }
                else -> if (super.method_25404(keyCode, scanCode, modifiers)) {
                    // Cursor movement keys rebuild the list because completions are computed at
                    // the cursor position, not only from the text.
                    if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT
                        || keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
                        completionIndex = -1; rebuildCompletions()
                    }
                    return true
                }
            }
        }
        val pageBox = pageBox
        if (pageBox?.method_25370() == true) {
            when (keyCode) {
                // Escape reverts the page text and leaves the field, rather than closing the
                // screen.
                GLFW.GLFW_KEY_ESCAPE -> { syncingPage = true; pageBox.method_1852(state?.page?.toString() ?: "1"); syncingPage = false; clearPageFocus(); return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { submitPageNumber(); return true }
                else -> if (super.method_25404(keyCode, scanCode, modifiers)) return true
            }
        }
        // Escape reaches here only when no popup, confirmation or focused field consumed it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        // A key matched by the option's field_1822 mapping also closes the screen, but never while
        // a class_342 holds focus, so the key can still be typed as text.
        if (method_25399() !is class_342) field_22787?.field_1690?.field_1822?.let { if (it.method_1417(keyCode, scanCode)) { method_25419(); return true } }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean =
        if (confirmation == null && popup == null) super.method_25400(codePoint, modifiers) else true

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // While the completion list is showing, scrolling is swallowed so it does not page the
        // grid underneath.
        if (searchBox?.method_25370() == true && searchDraft.isNotBlank() && completions.isNotEmpty()) return true
        if (confirmation != null || popup != null || busy()) return true
        val uiX = canvasX(mouseX); val uiY = canvasY(mouseY)
        val snapshot = state ?: return super.method_25401(uiX, uiY, scrollX, scrollY)
        // Wheel scrolling over the card grid pages the listings: a positive value goes back and a
        // negative one forward, each only if that page exists.
        if (scrollY != 0.0 && GtsUi.Rect(originX() + 23, originY() + 57, originX() + 239, originY() + 307)
                .contains(uiX.toInt(), uiY.toInt())) {
            if (scrollY > 0 && snapshot.hasPrevious) sendAction(2, snapshot.page - 1)
            if (scrollY < 0 && snapshot.hasNext) sendAction(2, snapshot.page + 1)
            return true
        }
        return super.method_25401(uiX, uiY, scrollX, scrollY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25406(canvasX(mouseX), canvasY(mouseY), button)

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val canvasScale = canvasScale()
        // Drag deltas are divided by the same scale as the position, so widgets see movement in
        // canvas units.
        return super.method_25403(canvasX(mouseX, canvasScale), canvasY(mouseY, canvasScale), button, dragX / canvasScale, dragY / canvasScale)
    }

    private fun submitConfirmation(pending: Confirmation) {
        if (busy()) return
        // The lock is taken before sending, so a second Enter or click cannot send the same action
        // twice.
        confirmation = null; localMutationPending = true; localMutationStartedAt = System.currentTimeMillis(); updateInputWidgets()
        // Type 7 buys and type 8 takes the listing back; both carry the listing id.
        val sent = sendAction(if (pending.kind == ConfirmKind.BUY) 7 else 8,
            listingId = pending.listing.id)
        // If the send fails, the lock is released and the confirmation reopens so the user can
        // retry.
        if (!sent) { localMutationPending = false; localMutationStartedAt = 0L; showConfirmation(pending) }
    }

    private fun submitPageNumber() {
        val snapshot = state ?: return
        val requested = pageBox?.method_1882()?.toIntOrNull()
        // Empty or out-of-range input reverts to the current page and keeps focus. Example: with 4
        // pages, entering 7 reverts the text.
        if (requested == null || requested !in 1..snapshot.totalPages) {
            syncingPage = true
            pageBox?.method_1852(snapshot.page.toString())
            syncingPage = false
            return
        }
        clearPageFocus()
        // Entering the current page only drops focus. A new page is requested unless busy; when
        // that request is skipped or fails, the text reverts to the server's page.
        if (requested != snapshot.page && !busy() && !sendAction(2, requested)) {
            syncingPage = true
            pageBox?.method_1852(snapshot.page.toString())
            syncingPage = false
        }
    }

    private fun toggleFilter(id: Int) {
        // Male, Female and Genderless exclude one another. Example: draft {1, 9}, toggling 10
        // removes 9 and 11 and adds 10, giving {1, 10}; toggling 10 again removes it. If add
        // returns false the id was present, so it is removed.
        if (id == 0) filterDraft.clear()
        else {
            // Gender filters are mutually exclusive.
            if (id in GENDER_FILTERS) filterDraft.removeAll(GENDER_FILTERS - id)
            if (!filterDraft.add(id)) filterDraft.remove(id)
        }
    }

    /**
     * The popup closes first. The draft goes out sorted as a type 4 action; callers check busy()
     * beforehand.
     */
    private fun applyFilters() { showPopup(null); sendAction(4, filters = filterDraft.sorted()) }

    /**
     * Parameters not given are filled from the current snapshot, so each action restates the whole
     * view: page, view, query, filters and sort. Returns false with no state; otherwise it returns
     * whatever GtsClientHooks.send reports.
     */
    private fun sendAction(type: Int, page: Int = state?.page ?: 1, view: Int = state?.view ?: 0,
        query: String = state?.query ?: searchDraft, filters: List<Int> = state?.selectedFilters ?: emptyList(),
        sortId: Int = state?.sort ?: 0, listingId: UUID? = null): Boolean {
        val snapshot = state ?: return false
        return GtsClientHooks.send(GtsActionPacket(snapshot.sessionId, snapshot.revision, type,
            page, view, query, filters, sortId, listingId, null, 0L))
    }

    private fun rebuildCompletions() {
        val box = searchBox
        // Completions are computed at the box's cursor position, or at the end of the text when no
        // box exists. Blank text yields none.
        completions = if (searchDraft.isBlank()) emptyList() else PcSearchAutocomplete.completeForGts(searchDraft, box?.method_1881() ?: searchDraft.length)
        // The highlight survives only if its index is still valid in the new list.
        completionIndex = if (completionIndex in completions.indices) completionIndex else -1
    }

    private fun applyCompletion(completion: PcSearchAutocomplete.Completion) {
        // Text and cursor are written under the sync flag, so searchDraft has to be updated by
        // hand afterwards.
        val box = searchBox ?: return; syncingSearch = true; box.method_1852(completion.completedText())
        box.method_1883(completion.cursor(), false); syncingSearch = false
        searchDraft = completion.completedText(); completionIndex = -1; rebuildCompletions()
    }

    private fun completionAt(mouseX: Int, mouseY: Int): PcSearchAutocomplete.Completion? {
        val box = searchBox ?: return null
        // Only a focused search box with no popup or confirmation can hit a completion, which
        // matches when the list is drawn.
        if (!box.method_25370() || completions.isEmpty() || popup != null || confirmation != null) return null
        val rows = min(6, completions.size); val first = if (completionIndex < rows) 0 else completionIndex - rows + 1
        // Uses the same six-row window as renderCompletions, so the row under the mouse maps to
        // the drawn entry.
        val top = box.method_46427() + box.method_25364() + 1; val row = (mouseY - top) / 9
        // The hit width and left edge are the ones the list is drawn with.
        val (left, width) = completionColumn(box, first, rows)
        // The mouseY < top check is needed because integer division truncates toward zero. For
        // example, 5 units above the list gives -5 / 9 = 0, which would wrongly count as the first
        // row.
        if (mouseY < top || row !in 0 until rows || mouseX < left || mouseX > left + width) return null
        return completions.getOrNull(first + row)
    }

    /**
     * Active listings show time remaining. Others show time since purchase when known, otherwise
     * their status text.
     */
    private fun listingTime(listing: GtsListingData): String =
        if (listing.status.equals("ACTIVE", true)) GtsUi.remaining(listing.expiresAt)
        else listing.purchasedAt?.let(GtsUi::ago) ?: GtsUi.displayId(listing.status)

    private fun viewTitle(view: Int): String = when (view) {
        1 -> "My GTS Listings"
        2 -> "Recent Listings · Sold"
        3 -> "Recent Listings · Purchased"
        else -> "Global Trade System"
    }

    private fun emptyMessage(view: Int): String = when (view) {
        1 -> "You have no active listings."
        2 -> "No recent sales."
        3 -> "No recent purchases."
        else -> "No listings match this search."
    }

    /**
     * Row-major layout of 6 columns in 36-unit steps and rows in 50-unit steps. Example: index 7
     * is column 1, row 1, at (60, 108, 94, 156); index 29 ends at (204, 258, 238, 306), flush with
     * the pager button edges.
     */
    private fun cardRect(index: Int): GtsUi.Rect {
        val listLeft = originX() + GRID_LEFT
        val listTop = originY() + GRID_TOP
        val left = listLeft + index % COLUMNS * (CARD_WIDTH + CARD_GAP_X)
        val top = listTop + index / COLUMNS * (CARD_HEIGHT + CARD_GAP_Y)
        return GtsUi.Rect(left, top, left + CARD_WIDTH, top + CARD_HEIGHT)
    }

    private fun searchWellRect() = GtsUi.Rect(originX() + 25, originY() + 38, originX() + 147, originY() + 54)
    private fun filterButtonRect() = GtsUi.Rect(originX() + 149, originY() + 38, originX() + 193, originY() + 54)
    private fun sortButtonRect() = GtsUi.Rect(originX() + 194, originY() + 38, originX() + 238, originY() + 54)
    private fun actionButtonRect() = GtsUi.Rect(originX() + 354, originY() + 310, originX() + 405, originY() + 328)
    private fun buyButtonRect() = GtsUi.Rect(originX() + 362, originY() + 312, originX() + 396, originY() + 326)
    private fun summaryRect() = GtsUi.Rect(originX() + 261, originY() + 159, originX() + 395, originY() + 307)
    private fun rightPanelRect() = GtsUi.Rect(originX() + 249, originY() + 57, originX() + 406, originY() + 307)
    private fun previousRect() = GtsUi.Rect(originX() + 24, originY() + 312, originX() + 56, originY() + 326)
    private fun nextRect() = GtsUi.Rect(originX() + 206, originY() + 312, originX() + 238, originY() + 326)

    private data class PagerLayout(val labelX: Int, val well: GtsUi.Rect, val totalX: Int)

    /**
     * Centres "Page", a 4-unit gap, the 32-unit well, another gap and "/ total" within the grid's
     * 214-unit span. Example: label 16 and total 11 give a group of 67, starting at 24 + (214 -
     * 67) / 2 = 97, so the well begins at 117. Zero or negative totals are shown as 1.
     */
    private fun pagerLayout(totalPages: Int = state?.totalPages ?: 1): PagerLayout {
        val total = "/ ${totalPages.coerceAtLeast(1)}"
        val labelWidth = (field_22793.method_1727("Page") * 0.72f).roundToInt()
        val totalWidth = (field_22793.method_1727(total) * 0.72f).roundToInt()
        val groupWidth = labelWidth + 4 + 32 + 4 + totalWidth
        val availableWidth = 214
        val groupLeft = originX() + GRID_LEFT + (availableWidth - groupWidth) / 2
        val wellLeft = groupLeft + labelWidth + 4
        val well = GtsUi.Rect(wellLeft, originY() + 312, wellLeft + 32, originY() + 312 + 14)
        return PagerLayout(groupLeft, well, well.right + 4)
    }

    /**
     * Uses the current state's total, the same value renderPager lays out with, so the click
     * target matches the drawn well.
     */
    private fun pageWellRect() = pagerLayout().well

    private fun navigationRects() = listOf(
        GtsUi.Rect(originX() + 25, originY() + 339, originX() + 115, originY() + 353),
        GtsUi.Rect(originX() + 121, originY() + 339, originX() + 211, originY() + 353),
        GtsUi.Rect(originX() + 218, originY() + 339, originX() + 308, originY() + 353),
        GtsUi.Rect(originX() + 314, originY() + 339, originX() + 404, originY() + 353),
    )

    /**
     * Rows are 11 units apart. The 14 filter options end at 61 + 13 × 11 + 10 = 214, above the
     * Apply button at 219.
     */
    private fun filterPopupRect() = GtsUi.Rect(originX() + 24, originY() + 58, originX() + 164, originY() + 240)
    private fun filterRowRect(index: Int) = GtsUi.Rect(originX() + 27, originY() + 61 + index * 11, originX() + 161, originY() + 71 + index * 11)
    private fun filterApplyRect() = GtsUi.Rect(originX() + 104, originY() + 219, originX() + 138, originY() + 233)
    private fun sortPopupRect() = GtsUi.Rect(originX() + 134, originY() + 58, originX() + 238, originY() + 143)
    /**
     * Rows are 10 units apart. The eight sorts end at 141, inside the popup's bottom edge at 143.
     */
    private fun sortRowRect(index: Int) = GtsUi.Rect(originX() + 137, originY() + 61 + index * 10, originX() + 235, originY() + 71 + index * 10)
    /**
     * Both buttons sit in the 30 units directly above the "Recent Listings" navigation button.
     */
    private fun recentSoldRect() = GtsUi.Rect(originX() + 314, originY() + 309, originX() + 404, originY() + 323)
    private fun recentBoughtRect() = GtsUi.Rect(originX() + 314, originY() + 324, originX() + 404, originY() + 338)
    private fun confirmationRect() = GtsUi.Rect(originX() + 110, originY() + 144, originX() + 320, originY() + 230)
    private fun confirmCancelRect() = GtsUi.Rect(originX() + 167, originY() + 205, originX() + 193, originY() + 218)
    private fun confirmAcceptRect() = GtsUi.Rect(originX() + 233, originY() + 205, originX() + 267, originY() + 219)

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1f))
    }

    private fun sendCloseIfNeeded() {
        // A close notice is skipped when the server closed the session, when the screen handed off
        // to another screen, when one was already sent, or when no session was ever applied.
        if (!serverClosing && !internalTransition && !closeSent && sessionId != ZERO_UUID) {
            closeSent = true; GtsClientHooks.sendClose(sessionId, state?.revision ?: 0L)
        }
    }

    /**
     * Both close paths call sendCloseIfNeeded, and closeSent keeps the second call from sending
     * again.
     */
    override fun method_25419() { sendCloseIfNeeded(); field_22787?.method_1507(rootParent) }
    override fun method_25432() { sendCloseIfNeeded(); super.method_25432() }

    /**
     * Text field that draws its text centred horizontally and 3 units lower. Pointer positions are
     * shifted back by the same offset, so the cursor lands where the text is drawn. Example: a
     * 32-wide box holding 12 pixels of text gets offset (32 - 12) / 2 = 10.
     */
    private class CenteredEditBox(
        private val textFont: class_327,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        message: class_2561,
    ) : class_342(textFont, x, y, width, height, message) {
        private fun textOffsetX(): Int = ((this.field_22758 - textFont.method_1727(this.method_1882())) / 2).coerceAtLeast(0)

        override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            val offset = textOffsetX()
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(offset.toFloat(), 3f, 0f)
            super.method_48579(graphics, mouseX - offset, mouseY - 3, partialTick)
            graphics.method_51448().method_22909()
        }

        override fun method_25348(mouseX: Double, mouseY: Double) {
            super.method_25348(mouseX - textOffsetX(), mouseY - 3.0)
        }
    }

    companion object {
        /**
         * Grid geometry: 6 columns × 5 rows of 34×48 cards with 2-unit gaps. This makes
         * CARDS_PER_PAGE 30 and places the grid between x 24 and 238.
         */
        private const val GRID_LEFT = 24; private const val GRID_TOP = 58; private const val CARD_WIDTH = 34
        private const val CARD_HEIGHT = 48; private const val CARD_GAP_X = 2; private const val CARD_GAP_Y = 2
        private const val COLUMNS = 6; private const val ROWS = 5; private const val CARD_NAME_PREFERRED_SCALE = 0.52f
        private const val CARDS_PER_PAGE = 30; private const val LOCAL_PENDING_TIMEOUT_MS = 5_000L
        private const val MAX_CANVAS_SCALE = 1.25f
        private const val PAGE_FIELD_WIDTH = 32; private const val PAGE_FIELD_HEIGHT = 14; private const val PAGE_TEXT_GAP = 4; private const val PAGE_TEXT_SCALE = 0.72f
        /**
         * The list order is the display order and row index; the id is what is stored and sent.
         */
        private val FILTERS = listOf(
            FilterOption(0, "Everything"),
            FilterOption(1, "Shiny"),
            FilterOption(13, "Radiant"),
            FilterOption(2, "Mythical"),
            FilterOption(3, "Legendary"),
            FilterOption(4, "Paradox"),
            FilterOption(5, "Fusion"),
            FilterOption(6, "Ultra Beast"),
            FilterOption(7, "Has Skin"),
            FilterOption(8, "Hidden Ability"),
            FilterOption(9, "Male"),
            FilterOption(10, "Female"),
            FilterOption(11, "Genderless"),
            FilterOption(12, "Non-Neutered"),
        )
        /**
         * A sort's index in this list is the sort id that is sent and compared with state.sort.
         */
        private val SORTS = listOf(
            "Ending Soon",
            "Most Recent",
            "Highest Price",
            "Lowest Price",
            "Alphabetical",
            "Reverse Alphabetical",
            "Biggest",
            "Smallest",
        )
        /**
         * Ids of Male, Female and Genderless, which toggleFilter keeps mutually exclusive.
         */
        private val GENDER_FILTERS = setOf(9, 10, 11); private val ZERO_UUID = UUID(0L, 0L)
    }
}
