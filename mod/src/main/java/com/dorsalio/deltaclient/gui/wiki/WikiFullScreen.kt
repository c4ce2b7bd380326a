/*
 * Draws a full-window wiki at a fixed layout resolution and routes mouse and keyboard input back
 * to what was drawn. Each frame, renderWiki recomputes the integer layout scale, builds a Shell of
 * rectangles from the layout size, then draws the top bar, the page sidebar, and either the home
 * tile grid or the article with its optional rail. While drawing, every clickable area is recorded
 * as a Hit, and scroll limits and geometry are cached in fields. The mouse handlers replay those
 * records from the last frame, so input always matches the layout last shown. Page loads arrive
 * through onWikiUpdated, which switches to the page view once the loaded page changes.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.gui.competitive.CompetitiveEntries
import com.dorsalio.deltaclient.gui.competitive.CompetitiveEntry
import kotlin.collections.ArrayDeque
import kotlin.math.max
import kotlin.math.min
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_5250
import net.minecraft.class_5481
import org.lwjgl.glfw.GLFW

/**
 * Full-window wiki drawn at a fixed layout scale: a top bar with search, a page
 * sidebar, the article and an optional side rail.
 */
class WikiFullScreen(
    parent: class_437?,
    initialDeepLink: WikiDeepLink? = null,
    startAtHome: Boolean = false,
) : WikiScreen(parent, initialDeepLink) {

    /**
     * Looked up on each access rather than stored, so it always reflects the client's current font
     * renderer.
     */
    private val fr: class_327 get() = class_310.method_1551().field_1772

    /**
     * HOME shows the tile grid in the content pane, and PAGE shows the loaded article.
     */
    private enum class View { HOME, PAGE }

    /**
     * startAtHome decides the first view. Every later switch goes through showPage or goHome.
     */
    private var view = if (startAtHome) View.HOME else View.PAGE
    /**
     * Set by openPage when a page is opened from the home view. goBack reads it to choose between
     * returning home and closing the screen.
     */
    private var openedFromHome = false

    /** The page last seen, so an external load switches to the page view. */
    private var lastSeenPage: WikiPage? = WikiState.currentPage
    /** Page requested locally before content arrives. */
    private var requestedPageId: String? = null
    /** Sidebar "Topics" is showing the active page's sections; click again to collapse. */
    private var topicsOpen = true
    /** Auto-scroll the page's Topics into view on next layout (one-shot). */
    private var revealOpenPage = !startAtHome
    /** Sidebar "Competitive" group is expanded. */
    private var competitiveOpen = !startAtHome && CompetitiveEntries.forPage(WikiState.currentPageId) != null
    /**
     * One-shot flag that works like revealOpenPage, but for the whole Competitive group.
     * drawSidebar consumes it on the next frame.
     */
    private var revealCompetitive = false

    /** Section a jump pinned as focused until the article is scrolled. */
    private var pinnedSection = -1
    /**
     * The articleScroll value captured on the first page frame after a jump, or -1 before that
     * frame. Once any later frame shows a different scroll, drawPage drops pinnedSection and the
     * focus falls back to scroll inference.
     */
    private var pinnedScroll = -1

    // Size of one layout pixel in framebuffer pixels, and the layout dimensions.
    private var px = 1
    /**
     * The layout width and height in layout pixels. updateScale sets them to the framebuffer size
     * divided by px, and shell() lays everything out inside them.
     */
    private var lw = 640
    private var lh = 360

    // Everything captured during render, replayed on clicks.
    private val scissors = ArrayDeque<IntArray>()
    /**
     * Cleared at the start of every render and filled while drawing. method_25402 walks it from
     * last to first, so whatever was drawn on top receives the click.
     */
    private val hits = ArrayList<Hit>()
    /**
     * A plain tooltip set by hovered buttons, rows and tiles. It is shown only when neither
     * pendingFormattedTooltip nor pendingTooltip was set during the frame.
     */
    private var hoverTip: List<class_2561>? = null

    // Layout pieces cached per render for hit-testing and input capture.
    private var lastShell: Shell? = null

    // Top-bar search.
    private var searchBox: class_342? = null
    /**
     * Mirrors the search box text through the change listener installed in method_25426. It
     * survives a rebuild of the box because it is written back into the new box.
     */
    private var query = ""
    /**
     * Results for query, capped at MAX_SUGGESTIONS. selectedSuggestion indexes this list, and -1
     * means no keyboard selection.
     */
    private var suggestions = emptyList<WikiSearchEntry>()
    private var selectedSuggestion = -1
    /**
     * The WikiSearchState.revision that suggestions were last built against. renderWiki rebuilds
     * the list when the revision moves.
     */
    private var seenSearchRevision = -1
    /**
     * searchRect and searchPopup belong to the top-bar search. tierBox and tierPopup belong to the
     * in-article tier search. All four are recomputed while drawing, and method_25402 tests clicks
     * against them.
     */
    private var searchRect: Rect? = null
    private var searchPopup: Rect? = null
    private var tierBox: Rect? = null
    private var tierPopup: Rect? = null

    /**
     * Each scroll value below is paired with a max computed during drawing. Every draw and wheel
     * step clamps the value into 0..max, so a shrinking layout never leaves a scroll past its
     * content.
     */
    private var sidebarScroll = 0
    private var sidebarMax = 0
    private var homeScroll = 0
    private var homeMax = 0

    private var articleScroll = 0
    private var articleMax = 0
    private var railScroll = 0
    private var railMax = 0
    private var dossierScroll = 0
    private var dossierMax = 0
    /**
     * The article rows and area from the last page frame, kept so clicks can walk the same rows at
     * the same offsets. drawHome and drawPage clear them first, so stale rows cannot receive
     * clicks.
     */
    private var articleRowsCache: List<Row> = emptyList()
    private var articleArea: ArticleArea? = null
    /**
     * Filled by articleRows. For each section, these hold the index of its title row and its y
     * offset from the top of the article. jumpToSection and jumpSection read them.
     */
    private var sectionRowStart = IntArray(0)
    private var sectionY = IntArray(0)
    private var articleBar: Rect? = null
    /**
     * The thumb height that drawScrollbar returned for the article, used to map drag positions
     * back to a scroll value.
     */
    private var articleThumbH = 0
    private var draggingArticle = false
    /**
     * The distance from the top of the thumb to the cursor when the drag started, so the thumb
     * does not jump under the cursor.
     */
    private var dragGrab = 0

    /**
     * The dossier rows, body rectangle and column width from the last frame, used for click
     * routing. dossierMon detects a new selection so the dossier scroll can reset.
     */
    private var dossierRows: List<Row> = emptyList()
    private var dossierBody: Rect? = null
    private var dossierColW = 0
    private var dossierMon: WikiPortrait? = null

    // Rail gallery auto-advance and cross-fade.
    private var gallerySection = -1
    /**
     * gallerySection is the section whose images the rail gallery shows. galleryAdvanceAt is the
     * wall-clock time of the next auto-advance, where 0 means not yet scheduled. galleryFadePrev
     * is the image fading out, or -1 for none, and galleryFadeStart is when that fade began.
     */
    private var galleryAdvanceAt = 0L
    private var galleryFadePrev = -1
    private var galleryFadeStart = 0L

    /**
     * Text metrics stay at unit size because the whole frame is scaled by the pose in renderWiki
     * instead.
     */
    override val textScale: Float get() = 1f
    override val subheadScale: Float get() = 1f
    override val factScale: Float get() = 1f
    override val lineH: Int get() = 9
    override val portraitTile: Int get() = 44

    /**
     * Picks the largest whole multiple of the target layout that fits the window, but never less
     * than 1. For a 1920x1080 framebuffer, the comfort target 640x360 gives min(3, 3) = 3, and the
     * compact target 960x540 gives 2. For 800x600, both give 1, because the compact result min(0,
     * 1) is raised to 1.
     */
    private fun scaleFor(compact: Boolean): Int {
        val window = class_310.method_1551().method_22683()
        val targetW = if (compact) COMPACT_W else COMFORT_W
        val targetH = if (compact) COMPACT_H else COMFORT_H
        return max(1, min(window.method_4489() / targetW, window.method_4506() / targetH))
    }

    /**
     * Must run before any layout method reads lw or lh. At 1920x1080 with px = 3, the layout is
     * 640x360.
     */
    private fun updateScale() {
        val window = class_310.method_1551().method_22683()
        px = scaleFor(DeltaClient.config.wikiCompact)
        lw = window.method_4489() / px
        lh = window.method_4506() / px
    }

    /**
     * Converts GUI coordinates to layout pixels by dividing px by the window value that
     * method_4495 returns. With px 3 and a value of 2, the factor is 1.5, so a GUI mouse x of 300
     * maps to layout x 200.
     */
    override fun layoutScale(): Float =
        (px / class_310.method_1551().method_22683().method_4495()).toFloat()

    /**
     * Scissor rectangles are kept in framebuffer pixels on a stack. A nested clip is intersected
     * with its parent, so it can only shrink. For example, an outer clip of (0,0,300,300) and an
     * inner request of (250,100,400,200) give (250,100,300,200). Every call must be matched by
     * disableLayoutScissor.
     */
    override fun enableLayoutScissor(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        g.method_51452()
        var rect = intArrayOf(x1 * px, y1 * px, x2 * px, y2 * px)
        scissors.lastOrNull()?.let { outer ->
            rect = intArrayOf(max(rect[0], outer[0]), max(rect[1], outer[1]), min(rect[2], outer[2]), min(rect[3], outer[3]))
        }
        scissors.addLast(rect)
        applyScissor(rect)
    }

    /**
     * Pops the innermost clip and reapplies the next one out. Scissoring is switched off only when
     * the stack is empty.
     */
    override fun disableLayoutScissor(g: class_332) {
        g.method_51452()
        scissors.removeLastOrNull()
        val outer = scissors.lastOrNull()
        if (outer != null) {
            applyScissor(outer)
        } else {
            RenderSystem.disableScissor()
        }
    }

    /**
     * RenderSystem scissor boxes start at the bottom-left corner, so y is flipped against the
     * framebuffer height. With height 1080 and a rect bottom of 600, the box starts at y = 480.
     * Width and height are clamped at zero, because an empty intersection can leave x2 < x1.
     */
    private fun applyScissor(rect: IntArray) {
        val framebufferH = class_310.method_1551().method_22683().method_4506()
        RenderSystem.enableScissor(rect[0], framebufferH - rect[3], max(0, rect[2] - rect[0]), max(0, rect[3] - rect[1]))
    }

    /**
     * Runs whenever the screen is set up again, for example after a resize. It recomputes the
     * scale, builds a fresh search box that keeps the stored query and re-runs the search on every
     * text change, and refreshes the suggestions before the base class sets itself up.
     */
    override fun method_25426() {
        updateScale()
        searchBox = class_342(fr, 0, 0, 100, 10, class_2561.method_43471("deltaclient.ui.wiki.search")).apply {
            method_1880(80)
            method_1858(false)
            method_1868(0xFFFFFF)
            method_1852(query)
            method_1863 { newValue ->
                query = newValue
                rebuildSuggestions()
            }
        }
        rebuildSuggestions()
        super.method_25426()
    }

    /**
     * Compares with the page last seen, so only a real page change resets scroll and view. A
     * refresh that keeps the same page leaves the user's position alone.
     */
    override fun onWikiUpdated() {
        if (WikiState.currentPage != lastSeenPage) {
            lastSeenPage = WikiState.currentPage
            showPage()
        }
        super.onWikiUpdated()
    }

    /**
     * Puts the screen into a freshly opened page state. It clears the pending request, scroll
     * positions, the gallery choice and the pin, and asks the sidebar to reveal the page's topics
     * on the next frame. It expands the Competitive group when the loaded page belongs to it, but
     * never collapses the group.
     */
    private fun showPage() {
        view = View.PAGE
        requestedPageId = null
        articleScroll = 0
        railScroll = 0
        dossierScroll = 0
        gallerySection = -1
        pinnedSection = -1
        revealOpenPage = true
        if (CompetitiveEntries.forPage(WikiState.currentPageId) != null) {
            competitiveOpen = true
        }
    }

    /**
     * Leaves openedFromHome untouched. It drops tier-search focus and the selected Pokemon, so
     * neither carries over to the tile grid.
     */
    private fun goHome() {
        view = View.HOME
        requestedPageId = null
        searchFocused = false
        selectedMon = null
    }

    /** Back from a page that was opened from home returns there; otherwise the screen closes. */
    private fun goBack() {
        // method_25419 closes this screen.
        if (view == View.PAGE && openedFromHome) goHome() else method_25419()
    }

    /**
     * With the sidebar expanded, the Competitive tile only expands and reveals its group instead
     * of running its own handler. In a collapsed sidebar or on the home grid, it runs the handler
     * like any other tile. Tiles without a handler open their page id.
     */
    private fun openTile(tile: WikiMainScreen.PageTile) {
        if (isCompetitiveTile(tile) && lastShell?.sidebarExpanded == true) {
            competitiveOpen = true
            revealCompetitive = true
            return
        }
        val handler = tile.onClick
        if (handler != null) handler.invoke(this) else openPage(tile.pageId)
    }

    /**
     * Stores the id as pending so the sidebar can highlight it at once. The pending id is cleared
     * by showPage when onWikiUpdated sees the loaded page change. topicsOpen is forced on so the
     * new page arrives with its topics expanded.
     */
    private fun openPage(pageId: String, deepLink: WikiDeepLink? = null) {
        if (view == View.HOME) openedFromHome = true
        topicsOpen = true
        requestedPageId = pageId
        // Re-opening the loaded page resets the view right away.
        if (deepLink == null && pageId.equals(WikiState.currentPageId, ignoreCase = true) && page != null) showPage()
        DeltaClient.openWikiPage(pageId, deepLink)
    }

    /**
     * Flips the saved compact setting, persists it, and re-derives px, lw and lh straight away so
     * the next frame uses the new density.
     */
    private fun toggleDensity() {
        DeltaClient.config.wikiCompact = !DeltaClient.config.wikiCompact
        DeltaClientConfig.save()
        updateScale()
    }

    /**
     * The first non-blank match wins. The order is: a home tile's name, the competitive sidebar
     * label, the registry title, the page's hero title, and finally the raw id, or an empty string
     * when no id is set.
     */
    private fun crumbTitle(): String {
        val id = WikiState.currentPageId
        return WikiMainScreen.pageTiles.firstOrNull { it.pageId.equals(id, true) }?.name
            ?: CompetitiveEntries.forPage(id)?.sidebarLabel
            ?: WikiState.registry.firstOrNull { it.id.equals(id, true) }?.title?.takeIf { it.isNotBlank() }
            ?: page?.hero?.title?.takeIf { it.isNotBlank() }
            ?: id ?: ""
    }

    /**
     * Prefixes the competitive group's tile name, as in "Group / Title", only for pages that live
     * in the group and have no home tile of their own. All other pages show the bare title.
     */
    private fun crumbPath(): String {
        val id = WikiState.currentPageId
        val tiles = WikiMainScreen.pageTiles
        val group = tiles.firstOrNull { isCompetitiveTile(it) }
        val grouped = group != null && CompetitiveEntries.forPage(id) != null &&
            tiles.none { it.pageId.equals(id, true) }
        return if (group != null && grouped) "${group.name} / ${crumbTitle()}" else crumbTitle()
    }

    /**
     * Prefers the loaded page's own hero title over the navigation names used by the breadcrumb.
     */
    private fun heroTitle(): String = page?.hero?.title?.takeIf { it.isNotBlank() } ?: crumbTitle()

    /**
     * Derives every region from lw and lh. At 640x360, frame is (4,4,636,356), inner is
     * (22,17,618,345), the top bar ends at y 39, and body is (25,42,615,342), which is 590 wide.
     * That gives a 120-wide expanded sidebar, mainW 467 and railW 168. Since 467 - 168 - 3 = 296
     * is at least 190, the rail is kept, and content becomes (148,42,444,342). A 20-wide sidebar
     * is the collapsed strip.
     */
    private fun shell(): Shell {
        val frame = Rect(MARGIN, MARGIN, lw - MARGIN, lh - MARGIN)
        val inner = Rect(frame.x1 + 18, frame.y1 + 13, frame.x2 - 18, frame.y2 - 11)
        val topBar = Rect(inner.x1 + 1, inner.y1, inner.x2 - 1, inner.y1 + TOPBAR_H)
        val body = Rect(inner.x1 + GAP, topBar.y2 + GAP, inner.x2 - GAP, inner.y2 - GAP)

        // Below 100 wide, the sidebar is drawn collapsed, with one initial per row and tooltips.
        // Below 330, it is dropped altogether.
        val sideW = when {
            body.w >= 760 -> 134
            body.w >= 470 -> 120
            body.w >= 330 -> 20
            else -> 0
        }
        val sidebar = if (sideW > 0) Rect(body.x1, body.y1, body.x1 + sideW, body.y2) else null
        val mainX = if (sidebar != null) sidebar.x2 + GAP else body.x1
        val mainW = body.x2 - mainX

        var rail: Rect? = null
        if (view == View.PAGE && pageWantsRail()) {
            // The rail takes 36% of the main width, held between 150 and 236. It is only kept when
            // at least 190 pixels of article remain beside it.
            val railW = (mainW * 36 / 100).coerceIn(150, 236)
            if (mainW - railW - GAP >= 190) rail = Rect(body.x2 - railW, body.y1, body.x2, body.y2)
        }
        val contentRight = rail?.let { it.x1 - GAP } ?: body.x2
        val content = Rect(mainX, body.y1, contentRight, body.y2)
        return Shell(frame, inner, topBar, sidebar, sideW >= 100, content, rail)
    }

    /**
     * The rail is worth drawing only if something would fill it: page tips, or a section with
     * images, quick facts or tier lists.
     */
    private fun pageWantsRail(): Boolean = page?.let { p ->
        !p.tips.isNullOrEmpty() || sections.any { s ->
            s.images().isNotEmpty() || facts(s).isNotEmpty() || !s.tiers.isNullOrEmpty()
        }
    } ?: false

    /**
     * A fact is dropped only when both its label and its value are blank.
     */
    private fun facts(section: WikiSection): List<WikiFact> =
        section.quickFacts?.filter { it.label.isNotBlank() || it.value.isNotBlank() } ?: emptyList()

    /**
     * The title is doubled only when its bold width at 2x fits the pane, and the subtitle is cut
     * to two wrapped lines. Example: with pane.y1 42, a doubled title and two subtitle lines,
     * bottom is 42 + 8 + 16 + 2 + (1 + 18) + 3 = 90.
     */
    private fun hero(pane: Rect): Hero {
        val innerW = pane.w - PANE_PAD * 2
        val title = bold(heroTitle())
        val tScale = if (fr.method_27525(title) * 2 <= innerW) 2 else 1
        val subtitle = page?.hero?.subtitle?.takeIf { it.isNotBlank() }
            ?.let { fr.method_1728(class_2561.method_43470(it), innerW).take(2) } ?: emptyList()
        val bottom = pane.y1 + 8 + 8 * tScale + 2 + (if (subtitle.isEmpty()) 0 else 1 + subtitle.size * lineH) + GAP
        return Hero(title, tScale, subtitle, bottom)
    }

    /**
     * Places the article under the hero, and leaves room for the tier search box when any section
     * offers it. The column width subtracts the scrollbar a second time, plus a gap, so rows never
     * run under the bar. For pane (148,42,444,342), this gives left 156, right 440, bottom 338 and
     * colW 278.
     */
    private fun articleAreaFor(pane: Rect): ArticleArea {
        val left = pane.x1 + PANE_PAD
        val right = pane.x2 - SCROLLBAR_W - 1
        val h = hero(pane)
        var y = h.bottom + GAP
        var searchY = -1
        if (sections.any { sectionHasSearch(it) }) {
            searchY = y
            y += searchBoxHeight + GAP
        }
        val bottom = pane.y2 - SCROLLBAR_W - 1
        val colW = right - left - SCROLLBAR_W - GAP
        return ArticleArea(left, y, right, bottom, colW, searchY)
    }

    /**
     * Flattens every section into rows and records each section's first row index and y offset as
     * a side effect. Callers that jump or search must use rows built with the same colW and fold
     * as drawPage, or the offsets will not match what is on screen. When fold is true, there is no
     * rail, so images, facts and page tips are added inline.
     */
    private fun articleRows(colW: Int, fold: Boolean): List<Row> {
        val built = sections
        val rows = ArrayList<Row>()
        val secRow = IntArray(built.size)
        val secY = IntArray(built.size)
        var y = 0

        fun add(row: Row) {
            rows.add(row)
            y += row.height
        }

        built.forEachIndexed { i, section ->
            secRow[i] = rows.size
            // Stored before the title row is added, so sectionY points at the top of the header
            // itself.
            secY[i] = y
            add(SectionTitleRow(section.title, i == 0))
            // The rail shows the gallery when it is open; inline it only when folded.
            if (fold) {
                val images = section.images()
                if (images.isNotEmpty()) add(InlineGalleryRow(i, images, colW))
            }
            buildRows(section, colW).forEach(::add)
            if (fold) {
                facts(section).forEach { fact ->
                    add(TipRow(fr.method_1728(class_2561.method_43473().method_10852(bold("${fact.label}: ")).method_27693(fact.value), colW - 11)))
                }
            }
        }
        // Page tips get their own trailing "Tips" section, because folded pages have no rail card
        // to show them.
        if (fold) {
            val folded = page?.tips?.filter { it.isNotBlank() } ?: emptyList()
            if (folded.isNotEmpty()) {
                add(SectionTitleRow("Tips", rows.isEmpty()))
                folded.forEach { add(TipRow(fr.method_1728(class_2561.method_43470(it), colW - 11))) }
            }
        }
        sectionRowStart = secRow
        sectionY = secY
        return rows
    }

    /** Finds the section nearest to [focus] that passes [test], looking backwards first. */
    private fun nearestSection(focus: Int, test: (WikiSection) -> Boolean): Int {
        // The backward scan wins even when a later match is closer. With focus 3 and matches at 1
        // and 5, it returns 1. A focus past the end is clamped for the backward scan. It returns
        // -1 when no section matches.
        val built = sections
        for (i in minOf(focus, built.lastIndex) downTo 0) {
            if (test(built[i])) return i
        }
        for (i in focus + 1 until built.size) {
            if (test(built[i])) return i
        }
        return -1
    }

    /**
     * Collects every Pokemon name across all tier lists of the loaded page, falling back to the
     * species display name when a name is empty.
     */
    override fun currentTierNames(): List<String> =
        sections.flatMap { it.tiers.orEmpty() }
            .flatMap { it.pokemon.map { mon -> mon.name.ifEmpty { displayNameFor(mon.species) } } }

    /**
     * Rebuilds the same layout drawPage would use, outside of render, so it can find the row for a
     * deep link. Exact key matches are tried before normalized ones, and the section's own title
     * row is never a target. A matched row is scrolled 6 pixels short of its top, so the row has a
     * little space above it. Example: a row at y 250 gives articleScroll 244. If the window is too
     * small, it stops after showPage.
     */
    override fun scrollToDeepLink(section: WikiSection, preferredKeys: List<String>) {
        showPage()
        updateScale()
        if (lw < MIN_W || lh < MIN_H) return
        val shell = shell()
        val colW = articleAreaFor(shell.content).colW
        val rows = articleRows(colW, fold = shell.rail == null)
        val from = sectionRowStart.getOrElse(sectionIndex) { 0 }
        val to = maxOf(sectionRowStart.getOrElse(sectionIndex + 1) { rows.size }, from)
        fun search(normalized: Boolean): Int? = preferredKeys.firstNotNullOfOrNull { key ->
            val wanted = if (normalized) navigationToken(key) else key
            (from until to).firstOrNull { index ->
                index != from && rows[index].navigationKeys.any { value ->
                    if (normalized) navigationToken(value) == wanted else value.equals(wanted, true)
                }
            }
        }
        // An empty key list, or no match at all, lands on the section's start.
        val target = if (preferredKeys.isEmpty()) from else search(false) ?: search(true) ?: from
        val y = (0 until target).sumOf { rows[it].height }
        articleScroll = max(0, y - if (target == from) 0 else 6)
        // Pins the focus to the linked section until the user scrolls, so the sidebar and rail
        // follow the link instead of inferring focus from the scroll position.
        pinnedSection = sectionIndex
        pinnedScroll = -1
    }

    /**
     * Clears every per-frame record before drawing, so hits and tooltips always describe this
     * frame only. Input between frames uses what this pass leaves behind.
     */
    override fun renderWiki(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        updateScale()
        scissors.clear()
        hits.clear()
        hoverTip = null
        pendingTooltip = null
        pendingFormattedTooltip = null
        lastPartialTick = partialTick

        // Search results can change while the screen is open.
        if (seenSearchRevision != WikiSearchState.revision) {
            seenSearchRevision = WikiSearchState.revision
            rebuildSuggestions()
        }
        // Clearing lastShell makes the click and scroll handlers ignore input while the message is
        // shown.
        if (lw < MIN_W || lh < MIN_H) {
            lastShell = null
            g.method_25300(fr, "Window too small for the wiki", field_22789 / 2, field_22790 / 2 - 4, WHITE)
            return
        }

        // Converts the GUI mouse position into layout pixels once. Every hover test below compares
        // against these values.
        val scale = layoutScale()
        val mx = (mouseX / scale).toInt()
        val my = (mouseY / scale).toInt()
        val shell = shell()
        lastShell = shell

        val pose = g.method_51448()
        pose.method_22903()
        // After this, every coordinate below is layout pixels.
        pose.method_22905(scale, scale, 1f)

        g.method_25294(shell.inner.x1 - 1, shell.inner.y1 - 1, shell.inner.x2 + 1, shell.inner.y2 + 1, BACKDROP)
        fill(g, shell.topBar, BAR)
        g.method_25294(shell.topBar.x1, shell.topBar.y2 - 1, shell.topBar.x2, shell.topBar.y2, BAR_EDGE)

        WikiFrame.draw(g, shell.frame.x1, shell.frame.y1, shell.frame.w, shell.frame.h)
        drawTopBar(g, shell, mx, my, partialTick)

        // The popup belongs to the topbar. Hide page hover and clicks from it
        // instead of teaching every hover rectangle about overlapping surfaces.
        searchPopup = searchPopupRect()
        // Moves the pointer offscreen for everything drawn under the search popup, so nothing
        // beneath it lights up or sets a tooltip.
        val under = searchPopup?.contains(mx, my) == true
        val bodyMx = if (under) OFFSCREEN else mx
        val bodyMy = if (under) OFFSCREEN else my

        shell.sidebar?.let { drawSidebar(g, it, shell.sidebarExpanded, bodyMx, bodyMy) }
        when (view) {
            View.HOME -> drawHome(g, shell.content, bodyMx, bodyMy)
            View.PAGE -> drawPage(g, shell, bodyMx, bodyMy)
        }
        // Above every pane, below the lightbox.
        drawSearchPopup(g, mx, my)
        // Pops the layout scale pushed before the backdrop was drawn.
        pose.method_22909()

        // Tooltips are drawn in screen space, after the scaled pose.
        if (!lightboxOpen) {
            val richTip = pendingFormattedTooltip
            val tip = pendingTooltip
            val fallbackTip = hoverTip
            if (richTip != null) g.method_51447(fr, richTip, mouseX, mouseY)
            else if (tip != null) g.method_51434(fr, tip, mouseX, mouseY)
            else if (fallbackTip != null) g.method_51434(fr, fallbackTip, mouseX, mouseY)
        }
        renderLightbox(g)
    }

    /**
     * Buttons are placed from the right edge toward the left, and each helper returns the next
     * free right edge. The logo follows on the left, then the search field, which takes what space
     * remains, and finally the breadcrumb squeezed between them.
     */
    private fun drawTopBar(g: class_332, shell: Shell, mx: Int, my: Int, partialTick: Float) {
        val bar = shell.topBar
        val rowY = bar.y1 + 5
        val textY = rowY + 3

        var right = bar.x2 - 4
        right = iconButton(g, right, rowY, WikiGlyphs.BACK, if (view == View.PAGE && openedFromHome) "Back" else "Close", mx, my) { goBack() }
        right = iconButton(g, right, rowY, WikiGlyphs.HOME, "Home", mx, my) { goHome() }
        // The density toggle only shows when both settings give different scales.
        if (scaleFor(true) != scaleFor(false)) {
            val compact = DeltaClient.config.wikiCompact
            right = labelButton(
                g,
                right,
                rowY,
                if (compact) "A+" else "A-",
                if (compact) "Larger text" else "Smaller text, more on screen",
                mx,
                my,
            ) { toggleDensity() }
        }

        var x = bar.x1 + 6
        WikiGlyphs.draw(g, WikiGlyphs.BOOK, x, textY, GREEN_LIGHT)
        x += WikiGlyphs.width(WikiGlyphs.BOOK) + 4
        val logo = bold(field_22785.string)
        g.method_51439(fr, logo, x, textY, WHITE, false)
        val logoEnd = x + fr.method_27525(logo)
        // The logo and book glyph act as a Home link.
        hits.add(Hit(Rect(bar.x1 + 4, rowY, logoEnd + 2, rowY + CONTROL_H), true) { goHome() })
        x = logoEnd + 7

        // The field aims for 34% of the bar width, held between 90 and 230, but never past the
        // space left by the buttons. With a 594-wide bar, it is 201 wide.
        val searchW = minOf((bar.w * 34 / 100).coerceIn(90, 230), right - 6 - x)
        val boxRect = if (searchW >= 60) Rect(right - 6 - searchW, rowY, right - 6, rowY + CONTROL_H) else null
        searchRect = boxRect
        val box = searchBox
        // When there is no room for the field, it also loses focus, so keys stop going to a field
        // that is not drawn.
        if (boxRect != null && box != null) {
            fill(g, boxRect, FIELD_BG)
            drawBorder(g, boxRect.x1, boxRect.y1, boxRect.x2, boxRect.y2, if (box.method_25370()) GREEN else FIELD_EDGE)
            WikiGlyphs.draw(g, WikiGlyphs.SEARCH, boxRect.x1 + 4, boxRect.y1 + 3, TEXT_DIM)
            // The box is moved and resized every frame to sit inside the drawn field, to the right
            // of the search glyph.
            box.method_46421(boxRect.x1 + 15)
            box.method_46419(boxRect.y1 + 3)
            box.method_25358(boxRect.w - 19)
            box.method_25394(g, mx, my, partialTick)
            // The hint text is shown only while the field is empty and unfocused.
            if (box.method_1882().isEmpty() && !box.method_25370()) {
                val hint = class_2561.method_43471("deltaclient.ui.wiki.search_hint").string
                g.method_51433(fr, ellipsize(hint, boxRect.w - 19, false), boxRect.x1 + 15, boxRect.y1 + 3, TEXT_FAINT, false)
            }
        } else {
            box?.method_25365(false)
        }

        val crumbEnd = (boxRect?.x1 ?: right) - 8
        // The breadcrumb needs at least 60 pixels. Otherwise it is skipped altogether.
        if (crumbEnd - x >= 60) {
            g.method_25294(x, rowY + 2, x + 1, rowY + CONTROL_H - 2, BAR_EDGE)
            x += 7
            val homeLabel = "Home"
            val atHome = view == View.HOME
            val homeRect = Rect(x - 1, rowY, x + fr.method_1727(homeLabel) + 1, rowY + CONTROL_H)
            val homeColor = if (atHome) GREEN_LIGHT else if (homeRect.contains(mx, my)) WHITE else TEXT_DIM
            g.method_51433(fr, homeLabel, x, textY, homeColor, false)
            x += fr.method_1727(homeLabel)
            // On the home view, the crumb is just a highlighted "Home" with no link.
            if (!atHome) {
                hits.add(Hit(homeRect, true) { goHome() })
                val separator = " / "
                g.method_51433(fr, separator, x, textY, TEXT_FAINT, false)
                x += fr.method_1727(separator)
                // The page path is drawn only when more than 12 pixels remain, and it is shortened
                // with an ellipsis to fit.
                if (crumbEnd - x > 12) {
                    g.method_51433(fr, ellipsize(crumbPath(), crumbEnd - x, false), x, textY, GREEN_LIGHT, false)
                }
            }
        }
    }

    /**
     * Draws a fixed-width glyph button, ending at the given right edge, with a hover fill and
     * tooltip. It registers a click that plays the sound, and returns the right edge for the next
     * button, leaving a 2-pixel gap.
     */
    private fun iconButton(
        g: class_332,
        right: Int,
        y: Int,
        glyph: Array<String>,
        tip: String,
        mx: Int,
        my: Int,
        action: () -> Unit,
    ): Int {
        val rect = Rect(right - BUTTON_W, y, right, y + CONTROL_H)
        val hover = rect.contains(mx, my)
        fill(g, rect, if (hover) ROW_HOVER else ROW_BG)
        WikiGlyphs.draw(
            g,
            glyph,
            rect.x1 + (rect.w - WikiGlyphs.width(glyph)) / 2,
            rect.y1 + (rect.h - WikiGlyphs.height(glyph)) / 2,
            if (hover) WHITE else TEXT_DIM,
        )
        if (hover) hoverTip = listOf(class_2561.method_43470(tip))
        hits.add(Hit(rect, true, action))
        return rect.x1 - 2
    }

    /**
     * Like iconButton, except the width comes from the label plus 6 pixels of padding.
     */
    private fun labelButton(g: class_332, right: Int, y: Int, label: String, tip: String, mx: Int, my: Int, action: () -> Unit): Int {
        val rect = Rect(right - fr.method_1727(label) - 6, y, right, y + CONTROL_H)
        val hover = rect.contains(mx, my)
        fill(g, rect, if (hover) ROW_HOVER else ROW_BG)
        g.method_51433(fr, label, rect.x1 + 3, rect.y1 + 3, if (hover) WHITE else TEXT_DIM, false)
        if (hover) hoverTip = listOf(class_2561.method_43470(tip))
        hits.add(Hit(rect, true, action))
        return rect.x1 - 2
    }

    /**
     * Builds the whole tree as one flat list of rows, with depth 0 for tiles, 1 for group entries
     * or topics, and 2 for topics under a group entry. It then measures the list, applies any
     * pending one-shot reveal to the scroll, and draws only the visible rows inside a scissor.
     * Each row's hit rectangle is clipped to the list viewport.
     */
    private fun drawSidebar(g: class_332, bar: Rect, expanded: Boolean, mx: Int, my: Int) {
        fill(g, bar, PANEL)
        val tiles = WikiMainScreen.pageTiles
        var top = bar.y1 + 2
        if (expanded) {
            g.method_51433(fr, "Pages", bar.x1 + 6, bar.y1 + 4, TEXT_DIM, false)
            val count = tiles.size.toString()
            g.method_51433(fr, count, bar.x2 - 6 - fr.method_1727(count), bar.y1 + 4, TEXT_FAINT, false)
            g.method_25294(bar.x1 + 3, bar.y1 + 15, bar.x2 - 3, bar.y1 + 16, BAR_EDGE)
            top = bar.y1 + 18
        }
        val bottom = bar.y2 - 2
        val viewH = bottom - top

        // A pending request wins, so the clicked entry lights up before its content arrives.
        // Otherwise, the loaded page is active only while the page view is shown.
        val activeId = requestedPageId ?: WikiState.currentPageId.takeIf { view == View.PAGE }
        // Topics describe `page`, not the just-clicked `requestedPageId`.
        val loadedId = WikiState.currentPageId.takeIf {
            view == View.PAGE && page != null &&
                (requestedPageId == null || requestedPageId.equals(it, true))
        }
        // Topics are listed only in the expanded sidebar, while they are toggled open, for the
        // page that is actually loaded.
        val topics = if (expanded && topicsOpen && loadedId != null) sections else emptyList()

        // The whole list is one flat sequence of rows.
        val rows = ArrayList<SideRow>()
        var openBlock: IntRange? = null
        var groupBlock: IntRange? = null

        fun addTopics(depth: Int) {
            // The focused section gets a pointer glyph. Clicking any topic scrolls the article to
            // that section.
            topics.forEachIndexed { i, section ->
                val current = i == sectionIndex
                rows.add(
                    SideRow(depth, section.title.ifBlank { "Section ${i + 1}" }, current, if (current) WikiGlyphs.CHEVRON_RIGHT else null) { jumpToSection(i) },
                )
            }
        }

        for (tile in tiles) {
            val start = rows.size
            // In the expanded sidebar, the competitive tile becomes a collapsible group. Its
            // header is highlighted when the active page belongs to it, and its entries are listed
            // while the group is open.
            if (expanded && isCompetitiveTile(tile)) {
                val holdsActive = CompetitiveEntries.forPage(activeId) != null
                val chevron = if (competitiveOpen) WikiGlyphs.CHEVRON_UP else WikiGlyphs.CHEVRON_DOWN
                rows.add(SideRow(0, tile.name, holdsActive, chevron) { toggleCompetitive() })
                if (competitiveOpen) {
                    for (entry in CompetitiveEntries.all) {
                        val entryStart = rows.size
                        // Entries without a page id open something else through their own action,
                        // so they get no chevron.
                        val isPage = entry.pageId != null
                        val isActive = isPage && entry.pageId.equals(activeId, true)
                        val isLoaded = isPage && entry.pageId.equals(loadedId, true)
                        val glyph = when {
                            !isPage -> null
                            isLoaded && topics.isNotEmpty() -> WikiGlyphs.CHEVRON_UP
                            else -> WikiGlyphs.CHEVRON_DOWN
                        }
                        rows.add(SideRow(1, entry.sidebarLabel, isActive, glyph) { clickEntry(entry) })
                        if (isLoaded) {
                            addTopics(2)
                            // One continuous Topics block for jump reveal and scrolling.
                            openBlock = entryStart until rows.size
                        }
                    }
                }
                // The group block spans the header and every entry, including any topics. The
                // reveal step uses it.
                groupBlock = start until rows.size
                continue
            }

            // A plain tile is highlighted for its own page. The competitive tile, when it is not
            // drawn as a group, is also highlighted for any of its pages.
            val selected = activeId != null && (tile.pageId.equals(activeId, true) ||
                isCompetitiveTile(tile) && CompetitiveEntries.forPage(activeId) != null)
            val isLoaded = loadedId != null && tile.pageId.equals(loadedId, true)
            val glyph = when {
                tile.onClick != null -> null
                isLoaded && topics.isNotEmpty() -> WikiGlyphs.CHEVRON_UP
                else -> WikiGlyphs.CHEVRON_DOWN
            }
            // In the collapsed strip, a click always opens the tile. The topic toggle in clickPage
            // only applies when the sidebar is expanded.
            rows.add(SideRow(0, tile.name, selected, glyph) { if (expanded) clickPage(tile) else openTile(tile) })
            if (isLoaded) {
                addTopics(1)
                openBlock = start until rows.size
            }
        }

        // Offset of each row from the list top; a top-level row after a nested group gets a small gap.
        val tops = IntArray(rows.size)
        var total = 0
        // Example: depths [0,1,1,0] give tops 0, 15 and 28, and then 43, because of the 2-pixel
        // gap after the nested run. The total is 58.
        rows.forEachIndexed { i, row ->
            if (i > 0 && row.depth == 0 && rows[i - 1].depth > 0) total += 2
            tops[i] = total
            total += sideRowHeight(row)
        }
        // A list that ends inside a nested run also gets the closing gap.
        if (rows.isNotEmpty() && rows.last().depth > 0) total += 2

        sidebarMax = max(0, total - viewH)
        val open = openBlock
        val group = groupBlock

        // Scrolls the smallest amount that brings the block into view. A block taller than the
        // view is aligned to its top. Example: with viewH 200, a block at 300..380 and scroll 0,
        // the scroll becomes min(300, 180) = 180.
        fun reveal(block: IntRange?) {
            if (block == null || block.isEmpty()) return
            val blockTop = tops[block.first]
            val blockBottom = tops[block.last] + sideRowHeight(rows[block.last])
            when {
                blockTop < sidebarScroll -> sidebarScroll = blockTop
                blockBottom > sidebarScroll + viewH -> sidebarScroll = minOf(blockTop, blockBottom - viewH)
            }
        }
        if (revealCompetitive) {
            revealCompetitive = false
            reveal(group)
        }
        if (revealOpenPage && loadedId != null) {
            revealOpenPage = false
            // When the open page sits inside the group, the whole group is revealed first and the
            // page's own block second, so the topics win if both cannot fit.
            if (open != null && group != null && group.contains(open.first)) reveal(group)
            reveal(open)
        }
        sidebarScroll = sidebarScroll.coerceIn(0, sidebarMax)

        // Rows stop 4 pixels short of the edge when a scrollbar is shown, so the bar does not
        // cover them.
        val rowRight = bar.x2 - 2 - (if (sidebarMax > 0) 4 else 0)
        val originY = top - sidebarScroll

        enableLayoutScissor(g, bar.x1, top, bar.x2, bottom)
        // Faint nesting guides: the eye reads one tree instead of separate rows.
        for (depth in 1 until 3) {
            val guideX = sideGuideX(bar, depth)
            var runStart = -1
            for (i in 0..rows.size) {
                val inside = i < rows.size && rows[i].depth >= depth
                if (inside && runStart < 0) runStart = i
                if (!inside && runStart >= 0) {
                    g.method_25294(guideX, originY + tops[runStart], guideX + 1, originY + tops[i - 1] + TOPIC_ROW_H - 1, BAR_EDGE)
                    runStart = -1
                }
            }
        }
        rows.forEachIndexed { i, row ->
            val y = originY + tops[i]
            val height = sideRowHeight(row)
            // Rows fully outside the viewport are neither drawn nor given a hit area.
            if (y + height <= top || y >= bottom) return@forEachIndexed
            // Depth 0 rows sit at the bar's left edge plus 2, depth 1 rows at plus 13, and depth 2
            // rows at plus 22.
            val x1 = if (row.depth == 0) bar.x1 + 2 else bar.x1 + 13 + (row.depth - 1) * SIDE_INDENT
            val rect = Rect(x1, y, rowRight, y + height - 1)
            // The vertical check keeps rows that are partly clipped from taking hover outside the
            // visible list.
            val hover = my in top until bottom && rect.contains(mx, my)
            val lit = row.highlighted || hover
            val glyph = row.glyph
            if (row.depth == 0) {
                fill(g, rect, if (lit) ROW_HOVER else ROW_BG)
                val color = if (lit) WHITE else TEXT
                if (expanded) {
                    if (row.highlighted) g.method_25294(rect.x1, rect.y1, rect.x1 + 2, rect.y2, GREEN_LIGHT)
                    g.method_25294(rect.x1 + 5, y + 5, rect.x1 + 8, y + 8, if (row.highlighted) WHITE else GREEN_LIGHT)
                    val labelW = rect.w - 12 - (if (glyph != null) 12 else 3)
                    g.method_51433(fr, ellipsize(row.label, labelW, false), rect.x1 + 12, y + 3, color, false)
                    if (glyph != null) {
                        WikiGlyphs.draw(g, glyph, rect.x2 - 10, y + 5, if (row.highlighted) WHITE else TEXT_FAINT)
                    }
                } else {
                    // The collapsed strip shows only the first character of each label. The full
                    // label appears as a tooltip on hover.
                    val initial = row.label.take(1)
                    g.method_51433(fr, initial, rect.x1 + (rect.w - fr.method_1727(initial)) / 2, y + 3, color, false)
                    if (hover) hoverTip = listOf(class_2561.method_43470(row.label))
                }
            } else {
                if (lit) fill(g, rect, if (row.highlighted) ROW_HOVER else ROW_BG)
                // The active layer is marked by a short line, not another fill.
                if (row.highlighted) {
                    val guideX = sideGuideX(bar, row.depth)
                    g.method_25294(guideX, rect.y1, guideX + 1, rect.y2, GREEN_LIGHT)
                }
                val pointer = glyph === WikiGlyphs.CHEVRON_RIGHT
                val glyphRoom = if (glyph == null) 2 else if (pointer) 8 else 10
                val shown = ellipsize(row.label, rect.w - 4 - glyphRoom, false)
                g.method_51433(fr, shown, rect.x1 + 4, y + 2, if (lit) WHITE else TEXT_DIM, false)
                if (glyph != null) {
                    if (pointer) {
                        WikiGlyphs.draw(g, glyph, rect.x2 - 7, y + 3, GREEN_LIGHT)
                    } else {
                        WikiGlyphs.draw(g, glyph, rect.x2 - 9, y + 4, if (row.highlighted) WHITE else TEXT_FAINT)
                    }
                }
                // Nested rows show their full label as a tooltip only when it had to be shortened.
                if (hover && shown != row.label) hoverTip = listOf(class_2561.method_43470(row.label))
            }
            hits.add(Hit(Rect(rect.x1, maxOf(rect.y1, top), rect.x2, minOf(rect.y2, bottom)), true, row.action))
        }
        disableLayoutScissor(g)
        if (sidebarMax > 0) drawScrollbar(g, bar.x2 - SCROLLBAR_W - 1, top, viewH, total, sidebarScroll, sidebarMax, DARK_TRACK, DARK_THUMB)
    }

    /**
     * Tile rows are 15 pixels tall and nested rows 13. Row offsets, reveal bounds and guides all
     * use this function, so they stay consistent.
     */
    private fun sideRowHeight(row: SideRow): Int = if (row.depth == 0) SIDE_ROW_H else TOPIC_ROW_H

    /**
     * A guide sits 8 pixels in from the bar for depth 1, and one SIDE_INDENT further for each
     * deeper level.
     */
    private fun sideGuideX(bar: Rect, depth: Int): Int = bar.x1 + 8 + (depth - 1) * SIDE_INDENT

    /** The competitive group is the tile that has a click handler and the "competitive" page id. */
    private fun isCompetitiveTile(tile: WikiMainScreen.PageTile): Boolean =
        tile.onClick != null && tile.pageId == "competitive"

    /** Clicking the page that is already open toggles its topics; any other tile opens. */
    private fun clickPage(tile: WikiMainScreen.PageTile) {
        // Applies only when nothing is pending and the clicked tile is the loaded page itself.
        // Opening the topics also asks for them to be revealed.
        if (view == View.PAGE && requestedPageId == null && tile.onClick == null &&
            tile.pageId.equals(WikiState.currentPageId, true)
        ) {
            topicsOpen = !topicsOpen
            revealOpenPage = topicsOpen
        } else openTile(tile)
    }

    /**
     * Opening the group also scrolls it into view on the next frame, while collapsing it leaves
     * the scroll alone.
     */
    private fun toggleCompetitive() {
        competitiveOpen = !competitiveOpen
        revealCompetitive = competitiveOpen
    }

    /**
     * Entries without a page id run their own action. An entry for the loaded page toggles its
     * topics, in the same way clickPage does for tiles.
     */
    private fun clickEntry(entry: CompetitiveEntry) {
        val target = entry.pageId
        if (target == null) {
            entry.open(this)
            return
        }
        if (view == View.PAGE && requestedPageId == null && target.equals(WikiState.currentPageId, true)) {
            topicsOpen = !topicsOpen
            revealOpenPage = topicsOpen
        } else openPage(target)
    }

    /**
     * An out-of-range index is clamped, so stepping past either end stays on the first or last
     * section. It does nothing before the first article layout has filled sectionY.
     */
    private fun jumpToSection(index: Int) {
        if (sectionY.isEmpty()) return
        val target = index.coerceIn(0, sectionY.lastIndex)
        // Without a rail the dossier covers the article, so it closes on a jump.
        if (lastShell?.rail == null) selectedMon = null
        articleScroll = sectionY[target]
        pinnedSection = target
        pinnedScroll = -1
    }

    /**
     * Lays tiles out in as many columns of at least TILE_MIN_W as fit, after reserving space for
     * padding and the scrollbar. At pane width 590, gridW is 575, which gives 4 columns of 140 by
     * 76. At width 296, there is a single column 281 wide and 152 tall.
     */
    private fun drawHome(g: class_332, pane: Rect, mx: Int, my: Int) {
        fill(g, pane, PANEL)
        // Clear page-only state so stale rectangles cannot catch clicks on the home tiles.
        articleArea = null
        articleRowsCache = emptyList()
        articleBar = null
        dossierBody = null
        dossierRows = emptyList()
        tierBox = null
        tierPopup = null

        val tiles = WikiMainScreen.pageTiles
        // Every tile keeps a 103:56 shape.
        val gap = 4
        val pad = 5
        val scrollbarReserve = SCROLLBAR_W + 2
        val gridW = pane.w - pad * 2 - scrollbarReserve
        val cols = max(1, (gridW + gap) / (TILE_MIN_W + gap))
        val tileW = (gridW - (cols - 1) * gap) / cols
        val tileH = tileW * 56 / 103
        val rows = (tiles.size + cols - 1) / cols
        val contentH = rows * (tileH + gap) - gap + pad * 2
        homeMax = max(0, contentH - pane.h)
        homeScroll = homeScroll.coerceIn(0, homeMax)

        enableLayoutScissor(g, pane.x1, pane.y1, pane.x2, pane.y2)
        tiles.forEachIndexed { i, tile ->
            val tx = pane.x1 + pad + (i % cols) * (tileW + gap)
            val ty = pane.y1 + pad + (i / cols) * (tileH + gap) - homeScroll
            // Tiles scrolled fully out of the pane are skipped. Partly visible tiles get hit areas
            // clipped to the pane.
            if (ty + tileH <= pane.y1 || ty >= pane.y2) return@forEachIndexed
            val rect = Rect(tx, ty, tx + tileW, ty + tileH)
            val hover = pane.contains(mx, my) && rect.contains(mx, my)
            drawTile(g, tile, rect, hover)
            if (hover) {
                hoverTip = listOf(class_2561.method_43470(tile.name), class_2561.method_43470("Click to open!").method_54663(0x41D247))
            }
            hits.add(Hit(Rect(rect.x1, maxOf(rect.y1, pane.y1), rect.x2, minOf(rect.y2, pane.y2)), true) { openTile(tile) })
        }
        disableLayoutScissor(g)
        if (homeMax > 0) drawScrollbar(g, pane.x2 - SCROLLBAR_W - 1, pane.y1 + 1, pane.h - 2, contentH, homeScroll, homeMax, DARK_TRACK, DARK_THUMB)
    }

    /**
     * Cover-fits the art: the larger of the two ratios fills the tile, and the scissor crops the
     * overflow. Example: a 256x128 image on a 140x76 tile uses scale max(0.547, 0.594) = 0.594. It
     * draws at about 152x76, centred, so about 6 pixels are cut from each side. The position is
     * passed divided by scale to match the scale given to blitk.
     */
    private fun drawTile(g: class_332, tile: WikiMainScreen.PageTile, rect: Rect, hover: Boolean) {
        fill(g, rect, IMAGE_MAT)
        WikiImageCache.preload(tile.image)
        val image = WikiImageCache.resolve(tile.image)
        // Cover-fit the art to the tile.
        val scale = maxOf(rect.w.toFloat() / image.width, rect.h.toFloat() / image.height)
        enableLayoutScissor(g, rect.x1, rect.y1, rect.x2, rect.y2)
        blitk(
            g.method_51448(), image.texture,
            (rect.x1 + (rect.w - image.width * scale) / 2f) / scale, (rect.y1 + (rect.h - image.height * scale) / 2f) / scale,
            image.height, image.width, scale = scale,
        )
        g.method_51433(fr, ellipsize(tile.name, rect.w - 8, false), rect.x1 + 4, rect.y1 + 4, WHITE, true)
        disableLayoutScissor(g)
        drawBorder(g, rect.x1, rect.y1, rect.x2, rect.y2, if (hover) GREEN_LIGHT else 0xFF000000.toInt())
    }

    /**
     * Draws the article pane: hero, optional tier search, scrolled rows, scrollbar, then the rail
     * and the tier suggestions on top. It also decides the focused section that the sidebar and
     * rail share, and caches the geometry that clicks need.
     */
    private fun drawPage(g: class_332, shell: Shell, mx: Int, my: Int) {
        val pane = shell.content
        panel(g, pane)
        articleArea = null
        articleRowsCache = emptyList()
        articleBar = null
        dossierBody = null
        dossierRows = emptyList()
        tierBox = null
        tierPopup = null

        if (page == null || sections.isEmpty()) {
            val text = class_2561.method_43471("deltaclient.ui.wiki.loading")
            g.method_51439(fr, text, pane.x1 + (pane.w - fr.method_27525(text)) / 2, pane.y1 + pane.h / 2 - 4, MUTED, false)
            return
        }

        val fold = shell.rail == null
        // Without a rail, a selected Pokemon's dossier takes over the whole article pane.
        if (fold && selectedMon != null) {
            drawDossier(g, pane, mx, my)
            return
        }

        val h = hero(pane)
        drawHero(g, pane, h)

        val area = articleAreaFor(pane)
        val rows = articleRows(area.colW, fold)
        this.articleArea = area
        this.articleRowsCache = rows
        val contentH = rows.sumOf { it.height }
        val viewH = area.bottom - area.top
        articleMax = max(0, contentH - viewH)
        articleScroll = articleScroll.coerceIn(0, articleMax)

        // The first frame after a jump records the scroll it landed on. Any later change, or a
        // section index the page no longer has, releases the pin.
        if (pinnedSection >= 0) {
            if (pinnedScroll < 0) pinnedScroll = articleScroll
            if (articleScroll != pinnedScroll || pinnedSection > sections.lastIndex) pinnedSection = -1
        }

        // The rail and the sidebar read the same pinned-or-inferred focus.
        val probe = articleScroll + viewH / 4
        val focus = if (pinnedSection >= 0) {
            pinnedSection
        } else {
            sectionY.indexOfLast { it <= probe }.coerceIn(0, sections.lastIndex)
        }
        this.sectionIndex = focus

        if (area.searchY >= 0) {
            renderSearchBox(g, area.left, area.searchY, area.right - area.left)
            tierBox = Rect(area.left, area.searchY, area.right, area.searchY + searchBoxHeight)
            if (searchFocused) {
                val n = searchSuggestions().size
                if (n > 0) {
                    val py = area.searchY + searchBoxHeight
                    // The popup grows one suggestionRowHeight per suggestion directly under the
                    // box. It is only shown while the tier search is focused.
                    tierPopup = Rect(area.left, py, area.right, py + n * suggestionRowHeight)
                }
            }
        } else {
            // Drop tier search focus when no section offers it.
            if (sections.none { it.hasShoulderEffects }) searchFocused = false
        }

        // Rows outside the viewport or under the suggestions popup get no hover.
        val viewport = Rect(area.left, area.top, area.right, area.bottom)
        // Rows get the real mouse only when it is inside the viewport and not over the tier popup.
        val masked = !viewport.contains(mx, my) || tierPopup?.contains(mx, my) == true
        val viewMx = if (masked) OFFSCREEN else mx
        val viewMy = if (masked) OFFSCREEN else my

        textClipTop = area.top
        textClipBottom = area.bottom
        enableLayoutScissor(g, area.left, area.top, area.right, area.bottom)
        var rowY = area.top - articleScroll
        // rowY advances over every row, so offsets stay correct. Only rows overlapping the
        // viewport are drawn.
        rows.forEach { row ->
            if (rowY + row.height >= area.top && rowY <= area.bottom) row.draw(g, area.left, rowY, area.colW, viewMx, viewMy)
            rowY += row.height
        }
        disableLayoutScissor(g)

        if (articleMax > 0) {
            val barX = area.right - SCROLLBAR_W
            // The thumb height is kept so a drag can turn the cursor position back into a scroll
            // value.
            articleThumbH = drawScrollbar(g, barX, area.top, viewH, contentH, articleScroll, articleMax, PARCH_TRACK, GREEN)
            articleBar = Rect(barX, area.top, barX + SCROLLBAR_W, area.bottom)
        }

        // The rail is drawn after the article, and the tier popup after the rail, raised on z, so
        // the popup stays on top.
        shell.rail?.let { drawRail(g, it, focus, mx, my) }
        tierPopup?.let {
            // Lift the suggestions above the rail.
            val pose = g.method_51448()
            pose.method_22903()
            pose.method_46416(0f, 0f, POPUP_Z)
            renderSearchSuggestions(g, it.x1, it.y1, it.w, mx, my)
            pose.method_22909()
            // A silent hit covering the whole popup is added before the row hits. Because hits are
            // replayed in reverse, rows win, and clicks on the rest of the popup are swallowed.
            hits.add(Hit(it, false) {})
            searchSuggestions().forEachIndexed { i, entry ->
                val ry = it.y1 + i * suggestionRowHeight
                hits.add(Hit(Rect(it.x1, ry, it.x2, ry + suggestionRowHeight), true) { acceptSuggestion(entry) })
            }
        }
    }

    /**
     * A doubled title is drawn through a scaled pose at the top-left of the pane. At normal size,
     * characters are dropped from the end until the bold text plus an ellipsis fits.
     */
    private fun drawHero(g: class_332, pane: Rect, hero: Hero) {
        val x = pane.x1 + PANE_PAD
        var y = pane.y1 + 8
        if (hero.titleScale == 2) {
            val pose = g.method_51448()
            pose.method_22903()
            pose.method_46416(x.toFloat(), y.toFloat(), 0f)
            pose.method_22905(2f, 2f, 1f)
            g.method_51439(fr, hero.title, 0, 0, INK, false)
            pose.method_22909()
        } else {
            val room = pane.w - PANE_PAD * 2
            var shown = heroTitle()
            if (fr.method_27525(hero.title) > room) {
                while (shown.isNotEmpty() && fr.method_27525(bold("$shown…")) > room) shown = shown.dropLast(1)
                shown += "…"
            }
            g.method_51439(fr, bold(shown), x, y, INK, false)
        }
        y += 8 * hero.titleScale + 3
        hero.subtitle.forEach { g.method_51430(fr, it, x, y, INK_SOFT, false); y += lineH }
        g.method_25294(x, hero.bottom - 1, pane.x2 - PANE_PAD, hero.bottom, PARCH_EDGE)
    }

    private fun drawRail(g: class_332, rail: Rect, focus: Int, mx: Int, my: Int) {
        // The dossier replaces the gallery and tips whenever a Pokemon is selected, or when the
        // focused section lays out its tier list in spread form.
        if (selectedMon != null || tierListUsesSpread(sections[focus])) {
            drawDossier(g, rail, mx, my)
            return
        }
        var y = rail.y1
        // The gallery follows the nearest section with images, searching backwards first, so it
        // persists while reading text-only sections.
        val gallery = nearestSection(focus) { it.images().isNotEmpty() }
        if (gallery >= 0) y = drawGalleryCard(g, rail, gallery, mx, my) + GAP
        drawTipsCard(g, Rect(rail.x1, y, rail.x2, rail.y2), focus)
    }

    /** Returns the card's bottom edge. */
    private fun drawGalleryCard(g: class_332, rail: Rect, index: Int, mx: Int, my: Int): Int {
        // Lays the card out from top to bottom, as image, caption, thumbnail strip, then dots, and
        // returns its bottom edge so the tips card can start below it. Single images skip the
        // strip and dots, and the card shrinks to fit.
        val images = sections[index].images()
        advanceGallery(index, images)
        images.forEach { WikiImageCache.preload(logicalPath(it.src)) }
        val current = (mediaIndices[index] ?: 0).coerceIn(0, images.size - 1)
        val many = images.size > 1

        val left = rail.x1 + CARD_PAD
        val inW = rail.w - CARD_PAD * 2
        // The main image is 16:9 at the inner width, but never taller than 45% of the rail.
        val imageH = minOf(inW * 9 / 16, rail.h * 45 / 100)
        val captionLines = images[current].alt?.takeIf { it.isNotBlank() }
            ?.let { fr.method_1728(class_2561.method_43470(it), inW - 2).take(2) } ?: emptyList()
        val arrowW = 9
        // The strip shows up to 4 thumbnails on wide rails and 3 otherwise. Example: inW 158 gives
        // 3 slots of (158 - 22 - 6) / 3 = 43 by 24.
        val stripCols = if (many) minOf(images.size, if (inW >= 190) 4 else 3) else 0
        val thumbW = if (many) (inW - 2 * (arrowW + 2) - (stripCols - 1) * GAP) / stripCols else 0
        val thumbH = thumbW * 9 / 16
        var y = rail.y1 + CARD_PAD
        val imageRect = Rect(left, y, left + inW, y + imageH)
        y += imageH + GAP
        y += captionLines.size * lineH + if (captionLines.isEmpty()) 0 else 2
        val stripY = y
        y += thumbH + GAP
        val dotsY = y
        val bottom = if (many) y + 3 + CARD_PAD else if (captionLines.isNotEmpty()) stripY + CARD_PAD - 2 else rail.y1 + CARD_PAD + imageH + CARD_PAD
        panel(g, Rect(rail.x1, rail.y1, rail.x2, bottom))

        val frameRect = Rect(left, imageRect.y1, left + inW, imageRect.y2)
        fill(g, frameRect, IMAGE_MAT)
        // frac rises from 0 to 1 over GALLERY_FADE_MS after an auto-advance. The old image is
        // drawn underneath at full strength, and the new one over it at frac.
        val frac = if (galleryFadePrev >= 0) ((System.currentTimeMillis() - galleryFadeStart).toFloat() / GALLERY_FADE_MS).coerceIn(0f, 1f) else 1f
        if (galleryFadePrev in images.indices && galleryFadePrev != current) {
            picture(g, images[galleryFadePrev].src, frameRect.inset(1), 1f)
        }
        picture(g, images[current].src, frameRect.inset(1), frac)
        // Once the fade is complete, the previous image is dropped.
        if (frac >= 1f) galleryFadePrev = -1
        drawBorder(g, frameRect.x1, frameRect.y1, frameRect.x2, frameRect.y2, IMAGE_EDGE)
        cornerBrackets(g, frameRect.x1 + 2, frameRect.y1 + 2, frameRect.x2 - 2, frameRect.y2 - 2, WHITE)
        // Clicking the main image opens the lightbox without a click sound.
        hits.add(Hit(frameRect, false) { openPicture(images[current].src, frameRect.inset(1)) })

        var cy = frameRect.y2 + GAP
        captionLines.forEach { g.method_51430(fr, it, left + 1, cy, INK_SOFT, false); cy += lineH }

        if (!many) return bottom

        // Keeps the current image centred in the strip where possible. With 7 images, 3 slots and
        // current 6, first is min(5, 4) = 4, so images 4, 5 and 6 are shown.
        val first = (current - stripCols / 2).coerceIn(0, images.size - stripCols)
        val tx = frameRect.x1 + arrowW + 2
        repeat(stripCols) { slot ->
            val idx = first + slot
            val rect = Rect(tx + slot * (thumbW + GAP), stripY, tx + slot * (thumbW + GAP) + thumbW, stripY + thumbH)
            fill(g, rect, IMAGE_MAT)
            picture(g, images[idx].src, rect.inset(1), 1f)
            if (idx == current) {
                drawBorder(g, rect.x1, rect.y1, rect.x2, rect.y2, GREEN)
                drawBorder(g, rect.x1 + 1, rect.y1 + 1, rect.x2 - 1, rect.y2 - 1, GREEN_LIGHT)
            } else {
                drawBorder(g, rect.x1, rect.y1, rect.x2, rect.y2, if (rect.contains(mx, my)) GREEN else IMAGE_EDGE)
            }
            hits.add(Hit(rect, true) { pickImage(index, idx) })
        }
        val leftArrow = Rect(frameRect.x1, stripY, frameRect.x1 + arrowW, stripY + thumbH)
        val rightArrow = Rect(frameRect.x2 - arrowW, stripY, frameRect.x2, stripY + thumbH)
        // The arrows wrap around. From image 0 of 7, the left arrow goes to 6.
        arrow(g, leftArrow, WikiGlyphs.CHEVRON_LEFT, mx, my) { pickImage(index, (current - 1 + images.size) % images.size) }
        arrow(g, rightArrow, WikiGlyphs.CHEVRON_RIGHT, mx, my) { pickImage(index, (current + 1) % images.size) }

        // Position dots also jump straight to any image.
        val dotStep = 6
        // The dots are centred under the frame, 3 pixels wide and 6 apart. Each hit area is padded
        // by a pixel or two so the small dots are easier to click.
        var dx = frameRect.x1 + (frameRect.w - (images.size * dotStep - 3)) / 2
        repeat(images.size) { i ->
            g.method_25294(dx, dotsY, dx + 3, dotsY + 3, if (i == current) GREEN else DOT_OFF)
            hits.add(Hit(Rect(dx - 1, dotsY - 2, dx + 4, dotsY + 5), true) { pickImage(index, i) })
            dx += dotStep
        }
        return bottom
    }

    /**
     * Hover shows a band fill and a darker glyph. The click is always registered, whether or not
     * the arrow is hovered.
     */
    private fun arrow(g: class_332, rect: Rect, glyph: Array<String>, mx: Int, my: Int, action: () -> Unit) {
        val hover = rect.contains(mx, my)
        if (hover) fill(g, rect, BAND)
        WikiGlyphs.draw(g, glyph, rect.x1 + (rect.w - WikiGlyphs.width(glyph)) / 2, rect.y1 + (rect.h - WikiGlyphs.height(glyph)) / 2, if (hover) GREEN_DARK else INK_SOFT)
        hits.add(Hit(rect, true, action))
    }

    /**
     * When the gallery section changes, the schedule is reset. The first eligible frame only
     * schedules an advance GALLERY_ADVANCE_MS ahead. Each later advance starts a cross-fade and
     * reschedules. Single-image galleries and an open lightbox never advance.
     */
    private fun advanceGallery(index: Int, images: List<WikiMedia>) {
        if (index != gallerySection) {
            gallerySection = index
            galleryAdvanceAt = 0L
            galleryFadePrev = -1
        }
        if (images.size <= 1 || lightboxOpen) return
        val now = System.currentTimeMillis()
        if (galleryAdvanceAt == 0L) {
            galleryAdvanceAt = now + GALLERY_ADVANCE_MS
            return
        }
        if (now < galleryAdvanceAt) return
        val cur = (mediaIndices[index] ?: 0).coerceIn(0, images.size - 1)
        galleryFadePrev = cur
        galleryFadeStart = now
        mediaIndices[index] = (cur + 1) % images.size
        galleryAdvanceAt = now + GALLERY_ADVANCE_MS
    }

    /**
     * A manual pick cancels any fade and holds the chosen image for GALLERY_PAUSE_MS before
     * auto-advance resumes.
     */
    private fun pickImage(section: Int, image: Int) {
        mediaIndices[section] = image
        galleryAdvanceAt = System.currentTimeMillis() + GALLERY_PAUSE_MS
        galleryFadePrev = -1
    }

    private fun picture(g: class_332, src: String, box: Rect, alpha: Float) {
        drawMediaReveal(g, src, resolveMedia(src), box.x1.toFloat(), box.y1.toFloat(), box.w.toFloat(), box.h.toFloat(), alpha)
    }

    /**
     * Opens the lightbox centred on the box in GUI coordinates, starting at the scale that fits
     * the image in the box, so it appears to grow from where it was shown.
     */
    private fun openPicture(src: String, box: Rect) {
        val image = resolveMedia(src)
        // The lightbox works in GUI coordinates; convert from layout pixels.
        val toGui = layoutScale()
        val fit = minOf(box.w.toFloat() / image.width, box.h.toFloat() / image.height)
        openLightboxAt(src, (box.x1 + box.w / 2f) * toGui, (box.y1 + box.h / 2f) * toGui, fit * toGui)
        // Hold the gallery on the opened image for a while.
        galleryAdvanceAt = System.currentTimeMillis() + GALLERY_PAUSE_MS
        galleryFadePrev = -1
    }

    /**
     * Page tips take precedence. Quick facts from the nearest section are shown only when there
     * are no tips. railMax is reset first, so the wheel cannot scroll a card that was not drawn
     * this frame. A card shorter than 38 pixels is skipped.
     */
    private fun drawTipsCard(g: class_332, card: Rect, focus: Int) {
        railMax = 0
        val tips = page?.tips?.filter { it.isNotBlank() } ?: emptyList()
        val factSection = if (tips.isNotEmpty()) -1 else nearestSection(focus) { facts(it).isNotEmpty() }
        val factList = if (factSection >= 0) facts(sections[factSection]) else emptyList()
        if ((tips.isEmpty() && factList.isEmpty()) || card.h < 38) return

        panel(g, card)
        g.method_25294(card.x1 + 1, card.y1 + 1, card.x2 - 1, card.y1 + 1 + BAND_H, BAND)
        WikiGlyphs.draw(g, WikiGlyphs.BULB, card.x1 + 6, card.y1 + 4, GREEN_DARK)
        g.method_51439(fr, bold(if (tips.isNotEmpty()) "Tips" else "Quick Facts"), card.x1 + CARD_PAD + 12, card.y1 + 4, INK, false)

        val body = Rect(card.x1 + 6, card.y1 + BAND_H + CARD_PAD, card.x2 - CARD_PAD, card.y2 - 4)
        val textW = body.w - 11
        val lines = if (tips.isNotEmpty()) {
            tips.map { fr.method_1728(class_2561.method_43470(it), textW) }
        } else {
            factList.map { fr.method_1728(class_2561.method_43473().method_10852(bold("${it.label}: ")).method_27693(it.value), textW) }
        }
        // Each entry uses its wrapped lines plus a 4-pixel gap. The same spacing drives both the
        // scroll limit and the drawing loop.
        val contentH = lines.sumOf { it.size * lineH + 4 }
        railMax = max(0, contentH - body.h)
        railScroll = railScroll.coerceIn(0, railMax)

        enableLayoutScissor(g, body.x1, body.y1, body.x2, body.y2)
        var ty = body.y1 - railScroll
        lines.forEach { entry ->
            WikiGlyphs.draw(g, WikiGlyphs.CHECK, body.x1, ty + 1, GREEN_DARK)
            entry.forEach { g.method_51430(fr, it, body.x1 + 11, ty, INK, false); ty += lineH }
            ty += 4
        }
        disableLayoutScissor(g)
    }

    /**
     * Shows the selected Pokemon's data in a card with a close button. Its rows and body are
     * cached for click routing, and its scroll is reset whenever the selection changes. If the
     * species cannot be found, only a notice is shown and no rows are cached.
     */
    private fun drawDossier(g: class_332, card: Rect, mx: Int, my: Int) {
        panel(g, card)
        g.method_25294(card.x1 + 1, card.y1 + 1, card.x2 - 1, card.y1 + 1 + BAND_H, BAND)
        g.method_51439(fr, bold("Pokemon Data"), card.x1 + CARD_PAD + 1, card.y1 + 4, INK, false)
        dossierMax = 0

        val mon = selectedMon
        if (mon == null) {
            val hint = "Select a Pokemon"
            g.method_51433(fr, hint, card.x1 + (card.w - fr.method_1727(hint)) / 2, card.y1 + card.h / 2 - 4, MUTED, false)
            return
        }
        // A newly selected Pokemon starts at the top of the card.
        if (mon != dossierMon) {
            dossierMon = mon
            dossierScroll = 0
        }

        val close = Rect(card.x2 - BAND_H, card.y1 + 2, card.x2 - 2, card.y1 + BAND_H)
        if (close.contains(mx, my)) fill(g, close, BAND_HOVER)
        WikiGlyphs.draw(g, WikiGlyphs.CLOSE, close.x1 + 3, close.y1 + 3, INK)
        hits.add(Hit(close, true) { selectedMon = null })

        // The species is looked up by the normalized id. Its translated name is used only when the
        // entry has no name of its own.
        val species = PokemonSpecies.getByName(normId(mon.species))
        val displayName = mon.name.ifEmpty { species?.translatedName?.string ?: mon.species }
        drawSectionHeader(g, card.x1 + CARD_PAD, card.y1 + BAND_H + CARD_PAD, card.w - CARD_PAD * 2, displayName)

        val body = Rect(card.x1 + CARD_PAD, card.y1 + BAND_H + 20, card.x2 - CARD_PAD, card.y2 - 4)
        if (species == null) {
            g.method_51433(fr, "Pokemon data unavailable.", body.x1, body.y1 + 2, INK_SOFT, false)
            return
        }
        val colW = body.w - SCROLLBAR_W - 2
        val rows = buildInfoRows(species, resolveForm(species, mon.aspects.toSet()), colW)
        val contentH = rows.sumOf { it.height }
        dossierMax = max(0, contentH - body.h)
        dossierScroll = dossierScroll.coerceIn(0, dossierMax)
        dossierRows = rows
        dossierBody = body
        dossierColW = colW

        // Outside the body, rows get an offscreen mouse, so nothing in the dossier shows hover.
        val inside = body.contains(mx, my)
        enableLayoutScissor(g, body.x1, body.y1, body.x2, body.y2)
        var ry = body.y1 - dossierScroll
        rows.forEach { row ->
            if (ry + row.height >= body.y1 && ry <= body.y2) row.draw(g, body.x1, ry, colW, if (inside) mx else OFFSCREEN, if (inside) my else OFFSCREEN)
            ry += row.height
        }
        disableLayoutScissor(g)
        if (dossierMax > 0) drawScrollbar(g, body.x2 - SCROLLBAR_W, body.y1, body.h, contentH, dossierScroll, dossierMax, PARCH_TRACK, GREEN)
    }

    // Search ------------------------------------------------------------------

    private fun rebuildSuggestions() {
        // A blank query clears the results without searching. A selection that no longer fits the
        // new list falls back to -1.
        suggestions = if (query.isBlank()) emptyList() else WikiSearchState.search(query, MAX_SUGGESTIONS)
        if (selectedSuggestion !in suggestions.indices) selectedSuggestion = -1
    }

    /**
     * Returns a rectangle only while the top-bar box is focused and has results. The popup is at
     * least 190 wide and right-aligned to the field, so it can extend left past a narrow field.
     */
    private fun searchPopupRect(): Rect? {
        val field = searchRect ?: return null
        if (searchBox?.method_25370() != true || query.isBlank() || suggestions.isEmpty()) return null
        val width = max(field.w, 190)
        return Rect(field.x2 - width, field.y2, field.x2, field.y2 + suggestions.size * SUGGEST_H)
    }

    /**
     * Lifted on z above the article and rail. The silent popup hit is added before the row hits,
     * so clicks between rows are swallowed instead of reaching the page below.
     */
    private fun drawSearchPopup(g: class_332, mx: Int, my: Int) {
        val popup = searchPopup ?: return
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, POPUP_Z)
        fill(g, popup, POPUP_BG)
        hits.add(Hit(popup, false) {})
        suggestions.forEachIndexed { i, entry ->
            val row = Rect(popup.x1 + 1, popup.y1 + i * SUGGEST_H, popup.x2 - 1, popup.y1 + (i + 1) * SUGGEST_H)
            if (row.contains(mx, my) || i == selectedSuggestion) fill(g, row, POPUP_HOVER)
            val kind = when (entry.kind.lowercase()) {
                "pokemon" -> "Pokemon"
                "item" -> "Item"
                else -> "Page"
            }
            val kindW = fr.method_1727(kind)
            g.method_51433(fr, ellipsize(entry.name, row.w - kindW - 14, false), row.x1 + 4, row.y1 + 3, WHITE, false)
            g.method_51433(fr, kind, row.x2 - kindW - 4, row.y1 + 3, TEXT_FAINT, false)
            hits.add(Hit(row, true) { openEntry(entry) })
        }
        drawBorder(g, popup.x1, popup.y1, popup.x2, popup.y2, GREEN)
        pose.method_22909()
    }

    /**
     * Enter opens the keyboard-selected suggestion when there is one. Otherwise, it opens the full
     * search screen with the trimmed query, and does nothing for a blank query.
     */
    private fun submitSearch() {
        suggestions.getOrNull(selectedSuggestion)?.let { openEntry(it); return }
        val text = query.trim()
        if (text.isNotEmpty()) field_22787?.method_1507(WikiSearchScreen(this, text))
    }

    /** A row is direct only when one result maps unambiguously to one page. */
    private fun openEntry(entry: WikiSearchEntry) {
        // References with blank page ids are ignored. With two usable references, or none, the
        // entry opens the search screen instead. A direct hit becomes a deep link to the
        // referenced section and target.
        val destinations = entry.references.orEmpty().filter { it.pageId.isNotBlank() }
        val direct = destinations.singleOrNull()
        if (direct == null) {
            field_22787?.method_1507(WikiSearchScreen(this, entry.name))
            return
        }
        searchBox?.method_25365(false)
        openPage(direct.pageId, WikiDeepLink(direct.pageId, direct.sectionTitle, entry.name, direct.target))
    }

    // Input -------------------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Order of precedence: the lightbox; then focus updates for both search fields; the
        // top-bar field; the tier box; recorded hits from the last frame, topmost first; the
        // article scrollbar; the dossier; and finally the article rows. Only the left button is
        // handled, and nothing happens before the first full layout.
        if (lightboxOpen) return super.method_25402(mouseX, mouseY, button)
        if (button != 0 || lastShell == null) return false
        val mx = layoutMouseX(mouseX)
        val my = layoutMouseY(mouseY)

        val box = searchBox
        val inSearch = searchRect?.contains(mx, my) == true
        val inTier = tierBox?.contains(mx, my) == true
        // Clicks inside a popup keep the search that opened it focused.
        if (searchPopup?.contains(mx, my) != true) box?.method_25365(inSearch)
        if (tierPopup?.contains(mx, my) != true) searchFocused = inTier
        if (inSearch && box != null) {
            box.method_25402(mx.toDouble(), my.toDouble(), button)
            return true
        }
        if (inTier) { playClick(); return true }

        // Hits are tested from the end of the list, because later-drawn elements sit on top.
        for (i in hits.indices.reversed()) { // Later-drawn elements win.
            val hit = hits[i]
            if (hit.rect.contains(mx, my)) {
                if (hit.sound) playClick()
                hit.action()
                return true
            }
        }
        if (startArticleDrag(mx, my)) return true
        // Clicks inside the dossier never fall through to the article.
        dossierBody?.let { b ->
            if (b.contains(mx, my)) {
                var ry = b.y1 - dossierScroll
                for (row in dossierRows) {
                    if (my in ry until ry + row.height && row.click(mx, my, b.x1, ry, dossierColW)) {
                        playClick()
                        return true
                    }
                    ry += row.height
                }
                // Any click inside the dossier body is consumed, even when no row handled it.
                return true
            }
        }
        val area = articleArea
        if (area != null && mx in area.left until area.right && my in area.top until area.bottom) {
            var ry = area.top - articleScroll
            for (row in articleRowsCache) {
                if (my in ry until ry + row.height && row.click(mx, my, area.left, ry, area.colW)) {
                    playClick()
                    return true
                }
                ry += row.height
            }
        }
        return false
    }

    /**
     * Accepts clicks within 3 pixels either side of the narrow bar. A grab on the thumb keeps the
     * cursor's offset within it, and a grab elsewhere centres the thumb on the cursor and scrolls
     * there at once. Example: bar height 280, thumb 60, articleMax 440 and scroll 220 put the
     * thumb 110 pixels down.
     */
    private fun startArticleDrag(mx: Int, my: Int): Boolean {
        val bar = articleBar ?: return false
        if (articleMax <= 0 || mx !in (bar.x1 - 3) until (bar.x2 + 3) || my !in bar.y1 until bar.y2) return false
        val travel = bar.h - articleThumbH
        val thumbY = bar.y1 + travel * articleScroll / articleMax
        dragGrab = if (my in thumbY until thumbY + articleThumbH) my - thumbY else articleThumbH / 2
        draggingArticle = true
        dragArticleTo(my)
        return true
    }

    /**
     * Maps the thumb's position along its travel linearly onto 0..articleMax, multiplying in Long
     * before dividing. With travel 220 and articleMax 440, a thumb 55 pixels down gives scroll
     * 110.
     */
    private fun dragArticleTo(my: Int) {
        val bar = articleBar ?: return
        val travel = bar.h - articleThumbH
        if (travel <= 0 || articleMax <= 0) return
        val thumbY = (my - dragGrab).coerceIn(bar.y1, bar.y1 + travel)
        articleScroll = ((thumbY - bar.y1).toLong() * articleMax / travel).toInt().coerceIn(0, articleMax)
    }

    /**
     * While a drag is in progress, every move event updates the scroll from the cursor's layout y.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (draggingArticle && !lightboxOpen) {
            dragArticleTo(layoutMouseY(mouseY))
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    /**
     * Releasing the button ends the drag and consumes the event, whichever button it was.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (draggingArticle) {
            draggingArticle = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * One wheel notch moves 20 layout pixels, and a positive scrollY scrolls up. The target is
     * chosen by position and state: the sidebar, then the rail (the dossier when shown, otherwise
     * the tips), then the home grid, then a full-pane dossier, and finally the article. Every
     * wheel event is consumed once a layout exists.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (lightboxOpen) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val shell = lastShell ?: return false
        val mx = layoutMouseX(mouseX)
        val my = layoutMouseY(mouseY)
        val step = (scrollY * WHEEL_STEP).toInt()

        when {
            shell.sidebar?.contains(mx, my) == true -> sidebarScroll = (sidebarScroll - step).coerceIn(0, sidebarMax)
            shell.rail?.contains(mx, my) == true -> if (dossierBody != null) dossierScroll = (dossierScroll - step).coerceIn(0, dossierMax) else railScroll = (railScroll - step).coerceIn(0, railMax)
            view == View.HOME -> homeScroll = (homeScroll - step).coerceIn(0, homeMax)
            shell.rail == null && dossierBody != null -> dossierScroll = (dossierScroll - step).coerceIn(0, dossierMax)
            else -> articleScroll = (articleScroll - step).coerceIn(0, articleMax)
        }
        return true
    }

    /**
     * A focused top-bar field takes every key: Escape unfocuses it, Enter submits, and Up and Down
     * move the suggestion selection. A focused tier search passes keys to the base screen, so the
     * inventory key does not close the wiki while typing. Otherwise, the inventory key closes the
     * screen, and the page view binds arrows and paging keys.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (lightboxOpen) return super.method_25404(keyCode, scanCode, modifiers)
        val box = searchBox
        if (box != null && box.method_25370()) {
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> { box.method_25365(false); selectedSuggestion = -1 }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> submitSearch()
                GLFW.GLFW_KEY_DOWN -> if (suggestions.isNotEmpty()) selectedSuggestion = (selectedSuggestion + 1).coerceAtMost(suggestions.lastIndex)
                // Up from the first suggestion goes back to -1, which means no selection.
                GLFW.GLFW_KEY_UP -> selectedSuggestion = (selectedSuggestion - 1).coerceAtLeast(-1)
                else -> box.method_25404(keyCode, scanCode, modifiers)
            }
            return true
        }
        if (searchFocused) return super.method_25404(keyCode, scanCode, modifiers)
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }

        if (view == View.PAGE) {
            // Page Up and Page Down move one view height minus 18, so a strip of the previous view
            // remains visible. Before the first article layout, the step is negative.
            val screenful = (articleArea?.let { it.bottom - it.top } ?: 0) - 18
            when (keyCode) {
                GLFW.GLFW_KEY_RIGHT -> { jumpSection(1); return true }
                GLFW.GLFW_KEY_LEFT -> { jumpSection(-1); return true }
                GLFW.GLFW_KEY_PAGE_UP -> { articleScroll = (articleScroll - screenful).coerceIn(0, articleMax); return true }
                GLFW.GLFW_KEY_PAGE_DOWN -> { articleScroll = (articleScroll + screenful).coerceIn(0, articleMax); return true }
                GLFW.GLFW_KEY_HOME -> { articleScroll = 0; return true }
                GLFW.GLFW_KEY_END -> { articleScroll = articleMax; return true }
            }
        } else if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) return true

        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Steps to the start of the previous or next section. */
    private fun jumpSection(direction: Int) {
        // While a jump is pinned, it steps from the pinned section. Otherwise, it finds the
        // section containing the scroll top. Left first returns to the start of the current
        // section, and only steps back when already there. Example: with sectionY [0,120,300] and
        // scroll 150, Left goes to 1 and Right goes to 2.
        if (sectionY.isEmpty()) return
        if (pinnedSection >= 0) {
            jumpToSection(pinnedSection + direction)
            return
        }
        val current = sectionY.indexOfLast { it <= articleScroll }.coerceAtLeast(0)
        jumpToSection(if (direction < 0 && articleScroll > sectionY[current]) current else current + direction)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        val box = searchBox
        // Typed characters go to the top-bar field only while it is focused.
        if (box != null && box.method_25370()) { box.method_25400(codePoint, modifiers); return true }
        return super.method_25400(codePoint, modifiers)
    }

    // Helpers -----------------------------------------------------------------

    private fun bold(text: String): class_5250 =
        class_2561.method_43470(text).method_27692(class_124.field_1067)

    private fun fill(g: class_332, rect: Rect, color: Int) {
        g.method_25294(rect.x1, rect.y1, rect.x2, rect.y2, color)
    }

    /** Parchment, the document surface of the article and rail cards. */
    private fun panel(g: class_332, rect: Rect) {
        // Fills the rectangle and outlines it with the parchment edge colour.
        fill(g, rect, PARCH)
        drawBorder(g, rect.x1, rect.y1, rect.x2, rect.y2, PARCH_EDGE)
    }

    /**
     * The thumb size matches the share of the content in view, at least 12 pixels and at most the
     * whole track. Its position is proportional to value/maxScroll. Example: viewH 280 and
     * contentH 720 give a 108-pixel thumb, and value 220 of 440 puts it 86 pixels down. It returns
     * the thumb height.
     */
    private fun drawScrollbar(g: class_332, x: Int, top: Int, viewH: Int, contentH: Int, value: Int, maxScroll: Int, track: Int, thumb: Int): Int {
        val h = min(max(12, viewH * viewH / max(1, contentH)), viewH)
        val y = top + (viewH - h) * value / max(1, maxScroll)
        g.method_25294(x, top, x + SCROLLBAR_W, top + viewH, track)
        g.method_25294(x, y, x + SCROLLBAR_W, y + h, thumb)
        return h
    }

    /**
     * Half-open layout rectangle: x1 and y1 are inside, while x2 and y2 are not. inset can produce
     * an inverted rect when by exceeds half the size.
     */
    private data class Rect(val x1: Int, val y1: Int, val x2: Int, val y2: Int) {
        val w get() = x2 - x1
        val h get() = y2 - y1
        fun contains(x: Int, y: Int) = x in x1 until x2 && y in y1 until y2
        fun inset(by: Int) = Rect(x1 + by, y1 + by, x2 - by, y2 - by)
    }

    /**
     * The regions of one frame's layout. sidebar and rail are null when there is no room for them.
     * sidebarExpanded is true when the sidebar is at least 100 wide.
     */
    private class Shell(
        val frame: Rect,
        val inner: Rect,
        val topBar: Rect,
        val sidebar: Rect?,
        val sidebarExpanded: Boolean,
        val content: Rect,
        val rail: Rect?,
    )

    /**
     * A click target recorded while drawing. sound controls the click sound. Silent hits with
     * empty actions swallow clicks over popups.
     */
    private class Hit(val rect: Rect, val sound: Boolean, val action: () -> Unit)

    /**
     * The scrolled article viewport, in layout pixels. colW is narrower than right minus left,
     * because it excludes both the scrollbar and a gap.
     */
    private class ArticleArea(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
        val colW: Int,
        /** Top of the tier search box, or -1 when none is shown. */
        val searchY: Int,
    )

    /**
     * titleScale is 1 or 2. bottom is the y where the hero's divider ends and the article area
     * begins.
     */
    private class Hero(val title: class_2561, val titleScale: Int, val subtitle: List<class_5481>, val bottom: Int)

    /**
     * One flattened sidebar entry: depth 0 for a tile, 1 or 2 for nested rows. glyph may be null,
     * and action runs on click.
     */
    private class SideRow(val depth: Int, val label: String, val highlighted: Boolean, val glyph: Array<String>?, val action: () -> Unit)

    private inner class SectionTitleRow(val title: String, first: Boolean) : Row() {
        /**
         * Every section header except the first adds 6 pixels above itself, and the header itself
         * is 14 tall.
         */
        private val gap = if (first) 0 else 6
        /**
         * The title is a navigation key, but scrollToDeepLink skips a section's first row, so it
         * never lands on this header.
         */
        override val navigationKeys = listOf(title)
        override val height = gap + 14
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) =
            drawSectionHeader(g, x, y + gap, width, title)
    }

    private inner class TipRow(val lines: List<class_5481>) : Row() {
        /**
         * Each wrapped line adds lineH pixels, and the row adds 3 pixels of spacing below.
         */
        override val height = lines.size * lineH + 3
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            WikiGlyphs.draw(g, WikiGlyphs.CHECK, x, y + 1, GREEN_DARK)
            lines.forEachIndexed { i, line -> g.method_51430(fr, line, x + 11, y + i * lineH, INK, false) }
        }
    }

    /** A section's images inlined into the article when there is no rail. */
    private inner class InlineGalleryRow(val section: Int, val images: List<WikiMedia>, colW: Int) : Row() {
        /**
         * The image is 16:9, capped at 260 wide. Rows with more than one image add 8 pixels for
         * position dots, and every row adds 6 pixels of margin.
         */
        private val imageW = minOf(colW, 260)
        private val imageH = imageW * 9 / 16
        private val dotStep = 6
        override val height = imageH + (if (images.size > 1) 8 else 0) + 6

        private fun box(x: Int, y: Int) = Rect(x, y + 2, x + imageW, y + 2 + imageH)
        /**
         * The image index is shared with the rail gallery through mediaIndices, so choosing an
         * image in either place shows it in both.
         */
        private fun current() = (mediaIndices[section] ?: 0).coerceIn(0, images.size - 1)
        private fun dotsX(b: Rect) = b.x1 + (b.w - (images.size * dotStep - 3)) / 2

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val b = box(x, y)
            images.forEach { WikiImageCache.preload(logicalPath(it.src)) }
            fill(g, b, IMAGE_MAT)
            picture(g, images[current()].src, b.inset(1), 1f)
            drawBorder(g, b.x1, b.y1, b.x2, b.y2, IMAGE_EDGE)
            if (images.size <= 1) return
            var dx = dotsX(b)
            images.indices.forEach { i ->
                g.method_25294(dx, b.y2 + 3, dx + 3, b.y2 + 6, if (i == current()) GREEN else DOT_OFF)
                dx += dotStep
            }
        }

        /**
         * A click on the image opens the lightbox. A click in the band below picks the dot whose
         * 6-pixel slot contains x, counted from one pixel left of the first dot. With the dots
         * starting at 100, x 106 gives floorDiv(7, 6) = 1.
         */
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            val b = box(x, y)
            if (b.contains(mouseX, mouseY)) { openPicture(images[current()].src, b.inset(1)); return true }
            if (images.size > 1 && mouseY in b.y2 + 1 until b.y2 + 8) {
                val hit = Math.floorDiv(mouseX - dotsX(b) + 1, dotStep)
                if (hit in images.indices) { mediaIndices[section] = hit; return true }
            }
            return false
        }
    }

    companion object {
        /**
         * Target layout sizes for comfort and compact density. scaleFor divides the framebuffer by
         * these, so compact shows more layout pixels at a smaller scale.
         */
        private const val COMFORT_W = 640
        private const val COMFORT_H = 360
        private const val COMPACT_W = 960
        private const val COMPACT_H = 540
        /**
         * Below this layout size, render only shows a message, and input is ignored.
         */
        private const val MIN_W = 300
        private const val MIN_H = 170

        private const val MARGIN = 4
        private const val TOPBAR_H = 22
        private const val CONTROL_H = 14
        private const val BUTTON_W = 16
        private const val GAP = 3

        private const val PANE_PAD = 8
        private const val CARD_PAD = 5
        private const val BAND_H = 14
        private const val SCROLLBAR_W = 3

        private const val SIDE_ROW_H = 15
        private const val TOPIC_ROW_H = 13
        private const val TOPIC_PAD = 2
        private const val SIDE_INDENT = 9
        private const val TEXT_H = 9
        private const val WHEEL_STEP = 20

        private const val TILE_MIN_W = 140

        private const val SUGGEST_H = 13
        private const val MAX_SUGGESTIONS = 6
        /**
         * The z offset used to lift both suggestion popups above the rail and the panes.
         */
        private const val POPUP_Z = 350f

        /**
         * A coordinate no rectangle contains. It is passed as the mouse position to suppress
         * hover.
         */
        private const val OFFSCREEN = -100000

        /**
         * Auto-advance period, cross-fade length, and the hold after a manual pick or a lightbox
         * open, all in milliseconds.
         */
        private const val GALLERY_ADVANCE_MS = 4500L
        private const val GALLERY_FADE_MS = 450L
        private const val GALLERY_PAUSE_MS = 10_000L

        /**
         * Colours are ARGB ints. The dark shades are for the window chrome, and the parchment,
         * band and ink shades are for the article and rail cards.
         */
        private const val BACKDROP = 0xFF242424.toInt()
        private const val BAR = 0xFF191919.toInt()
        private const val BAR_EDGE = 0xFF3C3C3C.toInt()
        private const val PANEL = 0xFF1D1D1D.toInt()
        private const val ROW_BG = 0xFF2A2A2A.toInt()
        private const val ROW_HOVER = 0xFF3A3A3A.toInt()
        private const val FIELD_BG = 0xFF101010.toInt()
        private const val FIELD_EDGE = 0xFF5A5A5A.toInt()
        private const val POPUP_BG = 0xF21E1E1E.toInt()
        private const val POPUP_HOVER = 0xFF3D5A2E.toInt()

        private const val TEXT = 0xFFE4E4E4.toInt()
        private const val TEXT_DIM = 0xFFB4B4B4.toInt()
        private const val TEXT_FAINT = 0xFF7C7C7C.toInt()
        /**
         * -1 is the ARGB int with every bit set, which is opaque white.
         */
        private const val WHITE = -1

        // The sidebar's own scrollbar sits on the dark chrome, not parchment.
        private const val DARK_TRACK = 0xFF2E2E2E.toInt()
        private const val DARK_THUMB = 0xFF6A6A6A.toInt()

        private const val GREEN = 0xFF5E9E34.toInt()
        private const val GREEN_LIGHT = 0xFF8AB749.toInt()
        private const val GREEN_DARK = 0xFF4C8C2E.toInt()

        private const val PARCH = 0xFFF6EDD6.toInt()
        private const val PARCH_EDGE = 0xFFCDBE98.toInt()
        private const val BAND = 0xFFD5E3B8.toInt()
        private const val BAND_HOVER = 0xFFBBD097.toInt()

        private const val INK = 0xFF2A2A2A.toInt()
        private const val INK_SOFT = 0xFF555555.toInt()
        private const val MUTED = 0xFF8A8A8A.toInt()

        private const val IMAGE_MAT = 0xFF1B1B1B.toInt()
        private const val IMAGE_EDGE = 0xFF7A6748.toInt()
        private const val PARCH_TRACK = 0xFFC7B994.toInt()
        private const val DOT_OFF = 0xFFC2B48C.toInt()
    }
}
