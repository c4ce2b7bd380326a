/*
 * Draws a book-style wiki inside a window, with an optional pinned Pokemon info panel to the right
 * of the book, and keeps the browsing state for it (section, scrolls, open toggles, search,
 * lightbox). Page, loot, boss, raid and spawn data are never cached here: the getters read
 * WikiState again on every access. All layout is computed in an unscaled space. layoutScale
 * shrinks the whole content only while the info panel is shown. originX and originY centre the
 * content. Every panel rectangle is an offset from that origin, and cursor positions are mapped
 * into the same space through layoutMouseX and layoutMouseY.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.network.wiki.WikiDungeonBosses
import com.dorsalio.deltaclient.network.wiki.WikiDungeonLoot
import com.dorsalio.deltaclient.network.wiki.WikiExtraLoot
import com.dorsalio.deltaclient.network.wiki.WikiRaidBosses
import com.dorsalio.deltaclient.network.wiki.WikiSpawnInfo
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_437
import net.minecraft.class_5481
import kotlin.math.min
import kotlin.math.roundToInt
import com.dorsalio.deltaclient.gui.daycare.HabitatBlockSlots
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import com.cobblemon.mod.common.api.gui.blitk
import java.util.Locale
import net.minecraft.class_2960
import net.minecraft.class_124
import net.minecraft.class_2583
import net.minecraft.class_5251
import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.network.wiki.WikiActionPacket
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import net.minecraft.class_407
import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import org.joml.Quaternionf
import org.joml.Vector3f
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import net.minecraft.class_1109
import net.minecraft.class_3417
import org.lwjgl.glfw.GLFW
import kotlin.math.ceil
import kotlin.math.max
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_5250
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import com.dorsalio.deltaclient.gui.shop.WanderingTraderTray
import java.lang.Math.floorMod
import com.cobblemon.mod.common.client.gui.TypeIcon


/**
 * The delta:client wiki screen. Pages come from [WikiState].
 */
@Suppress("DEPRECATION")
open class WikiScreen(
    private val parent: class_437? = null,
    private var pendingDeepLink: WikiDeepLink? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.wiki.title")) {
    /**
     * Index into sections; it can outlive a page change, so infoPanelVisible clamps it before use.
     */
    protected var sectionIndex = 0
    private val scrollOffsets = HashMap<Int, Int>()

    /** Active media page per section (default 0). */
    protected val mediaIndices = HashMap<Int, Int>()
    private val openSpoilers = HashSet<String>()
    private var lootMode: String = "normal"
    private var lootDungeon: String? = null
    private val openLootCategories = HashSet<String>()
    private val extraLootSel = HashMap<String, String>()

    /** Fishing booklet location ([fishingLocations]). */
    private var fishingLocation: String = fishingLocations.first()
    private val openBossDungeons = HashSet<String>()
    /**
     * One Cobblemon FloatingState per string key, so each entry keeps its own render state instead
     * of sharing one.
     */
    private val bossStates = HashMap<String, FloatingState>()
    private val tierToggles = HashSet<String>()

    /** Species shown in the pinned Pokemon info panel. */
    protected var selectedMon: WikiPortrait? = null

    /**
     * Scroll position and drag state for the pinned info panel; the infoSb fields parallel the
     * sbX..sbMax fields kept for the book's text area.
     */
    private var infoScroll = 0
    private val openMoveCats = HashSet<String>()
    private var lastInfoContentHeight = 0
    private var lastInfoViewHeight = 0
    private var infoSbX = 0
    private var infoSbTop = 0
    private var infoSbViewH = 0
    private var infoSbThumbH = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false
    private var infoScrollGrab = 0

    private var searchQuery = ""
    protected var searchFocused = false
    /**
     * Taken from WikiState once, when the screen is constructed.
     */
    private var searchPageId: String? = WikiState.currentPageId

    private var shoulderSearch: ShoulderSearch? = null

    protected var lastPartialTick = 0f

    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0
    protected var textClipTop = 0
    protected var textClipBottom = 0
    private var sbX = 0
    private var sbTop = 0
    private var sbViewH = 0
    private var sbThumbH = 0
    private var sbMax = 0
    private var scrollDragging = false
    private var scrollGrab = 0

    private var lightbox: Lightbox? = null
    private var lbDragging = false
    private var lbDragMoved = false
    private var imgAdvanceAt = 0L
    private var imgFadePrev = -1
    private var imgFadeStart = 0L
    private val revealSawPlaceholder = HashSet<String>()
    private val revealStart = HashMap<String, Long>()
    private var lastImageFrame: IntArray? = null

    protected var pendingTooltip: List<class_2561>? = null
    private var searchRetryTicks = 0
    private var recipeCycleStep = 0L
    protected var pendingFormattedTooltip: List<class_5481>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    private val openSpawnTypes = HashSet<String>()
    private val openSpawnMons = HashSet<String>()
    /**
     * Matches "#", six hex digits, "|" and the rest; for "#a0b0c0|Hidden" group 1 is "a0b0c0" and
     * group 2 is "Hidden".
     */
    private val SPOILER_COLOR = Regex("^#([0-9a-fA-F]{6})\\|(.*)$")

    /**
     * lootKeys lowercases each key before testing membership, so entries here must stay lowercase.
     */
    private val hiddenLootDungeons: Set<String> =
        setOf(
            "aether",
            "dream",
            "christmas2025",
            "spring2026",
            "summer2025",
            "summer2026",
            "halloween2025",
            "halloween2026",
        )
    /**
     * Same as the loot list except that "aether" is absent, so that dungeon is hidden from loot
     * but not from bosses.
     */
    private val hiddenBossDungeons: Set<String> =
        setOf(
            "dream",
            "christmas2025",
            "spring2026",
            "summer2025",
            "summer2026",
            "halloween2025",
            "halloween2026",
        )

    private var searchSuggestionCache: List<SearchSuggestion> = emptyList()
    private var searchSuggestionsFor: String? = null
    private var suggestionIndex = -1
    /**
     * Captures the text between double asterisks when it contains no asterisk; "**Fire** type"
     * gives group 1 "Fire".
     */
    private val boldText = Regex("\\*\\*([^*]+)\\*\\*")
    private var parsedSearchCache: ParsedSearch? = null
    private var parsedSearchFor: String? = null
    private val searchMatchCache = HashMap<WikiPortrait, Boolean>()
    private val searchLearnableCache = HashMap<String, Set<String>>()
    private var searchLearnsetRef: Any? = null

    // ── Fonts ───────────────────────────────────────────────────────────────
    private val font: class_327 get() = class_310.method_1551().field_1772

    /**
     * Open getters over the companion constants, so a subclass can change sizes without touching
     * the constants.
     */
    protected open val textScale: Float
        get() = TEXT_SCALE

    protected open val subheadScale: Float
        get() = SUBHEAD_SCALE

    protected open val factScale: Float
        get() = FACT_SCALE

    protected open val lineH: Int
        get() = LINE_H

    protected open val portraitTile: Int
        get() = 32

    protected val suggestionRowHeight: Int
        get() = SUGGESTION_ROW_H

    protected val searchBoxHeight: Int
        get() = 12

    /** True when the active section shows the pinned info panel. */
    private fun infoPanelVisible(): Boolean {
        // Snapshot once, because the sections getter walks WikiState again on every read.
        val secs = sections
        if (secs.isEmpty()) return false
        // The empty case has already returned, so coerceIn always has a valid range here.
        val sec = secs[sectionIndex.coerceIn(0, secs.lastIndex)]
        return tierListUsesSpread(sec)
    }

    /** Pixel width of the content to be laid out: the book, plus the pinned panel and its gap. */
    private fun layoutWidth(): Int =
        PANEL_WIDTH + if (infoPanelVisible()) INFO_PANEL_W + INFO_PANEL_GAP else 0

    /** Fit scale so the content (book + gap + panel) fits the current window minus a small margin. */
    protected open fun layoutScale(): Float {
        // Without the panel the book is drawn at exactly 1.0, never scaled.
        if (!infoPanelVisible()) return 1.0f
        // coerceAtLeast(1) keeps the ratio positive on a tiny window. For a 500x300 window with
        // the panel shown, layoutWidth is 345+191+4=540, so fitW=492/540≈0.911 and
        // fitH=292/207≈1.41. The result is min(1, 0.911)=0.911, and the min with 1.0 means content
        // is never enlarged.
        val fitW = (field_22789 - INFO_LAYOUT_MARGIN).coerceAtLeast(1).toFloat() / layoutWidth()
        val fitH = (field_22790 - INFO_LAYOUT_MARGIN).coerceAtLeast(1) / PANEL_HEIGHT.toFloat()
        return min(1.0f, min(fitW, fitH))
    }

    /** Left edge of the centered, scaled content; panel + book sit adjacent from this point. */
    private fun originX(): Int {
        val scale = layoutScale()
        // The window width is divided by scale to express it in layout units before centring. At
        // 0.911 that is about 548.8, giving (548.8-540)/2 ≈ 4.4, which rounds to 4. Without the
        // panel on a 400-wide window it is (400-345)/2=27.5, which roundToInt rounds to 28.
        return ((field_22789 / scale - layoutWidth()) / 2.0f).roundToInt()
    }

    /** Top edge of the centered, scaled content. */
    private fun originY(): Int {
        val scale = layoutScale()
        // Same centring vertically. Only PANEL_HEIGHT is used because the info panel has the same
        // height.
        return ((field_22790 / scale - PANEL_HEIGHT) / 2.0f).roundToInt()
    }

    /** Cursor mapped into the layout's scaled space (divide the real cursor by [layoutScale]). */
    protected fun layoutMouseX(mouseX: Double): Int = (mouseX / layoutScale()).toInt()

    /**
     * toInt truncates toward zero, so a fractional scaled cursor position lands on the lower
     * pixel.
     */
    protected fun layoutMouseY(mouseY: Double): Int = (mouseY / layoutScale()).toInt()

    /**
     * Sits directly right of the book after the gap; with originX 4 it starts at 4+345+4=353.
     */
    private fun infoPanelX(): Int = originX() + PANEL_WIDTH + INFO_PANEL_GAP

    private fun infoPanelY(): Int = originY()

    /** Outer bounds of the pinned Pokemon info panel: x0,y0,x1,y1. */
    private fun infoPanelRect(): IntArray =
        intArrayOf(
            infoPanelX(),
            infoPanelY(),
            infoPanelX() + INFO_PANEL_W,
            infoPanelY() + INFO_PANEL_H,
        )

    /** Clipped body viewport of the info panel: x0,y0,x1,y1. */
    private fun infoBodyRect(): IntArray =
        intArrayOf(
            infoPanelX() + INFO_BODY_LEFT,
            infoPanelY() + INFO_BODY_TOP,
            infoPanelX() + INFO_BODY_RIGHT,
            infoPanelY() + INFO_BODY_BOTTOM,
        )

    /** Close button bounds on the pinned panel. */
    private fun infoCloseRect(): IntArray =
        intArrayOf(
            infoPanelX() + INFO_CLOSE_X,
            infoPanelY() + INFO_CLOSE_Y,
            infoPanelX() + INFO_CLOSE_X + INFO_CLOSE_W,
            infoPanelY() + INFO_CLOSE_Y + INFO_CLOSE_H,
        )

    /**
     * Live views of WikiState, so a page switch shows up on the next read without any refresh call
     * here.
     */
    protected val page: WikiPage? get() = WikiState.currentPage
    protected val sections: List<WikiSection> get() = page?.sections ?: emptyList()
    private val loot: WikiDungeonLoot? get() = WikiState.currentLoot
    private val bosses: WikiDungeonBosses? get() = WikiState.currentBosses
    private val raidBosses: WikiRaidBosses? get() = WikiState.currentRaidBosses
    /**
     * Null whenever there is no current page id; otherwise the lookup runs on each access.
     */
    private val spawnInfo: WikiSpawnInfo? get() = WikiState.currentPageId?.let { WikiSpawnData.get(it) }
    private val extraLoot: WikiExtraLoot? get() = WikiState.currentExtraLoot

    /**
     * Sorts ignoring case, so "Zone" and "abyss" order as abyss, Zone.
     */
    private fun sortDungeons(keys: Collection<String>): List<String> = keys.sortedBy { it.lowercase() }

    /** Exclude dungeons hidden from the wiki. */
    private fun lootKeys(keys: Collection<String>): List<String> =
        sortDungeons(keys.filter { it.lowercase() !in hiddenLootDungeons })

    /** Display label for a dungeon key: "Christmas" for christmas2026, else derived from the key. */
    private fun dungeonName(id: String): String =
        if (id.equals("christmas2026", ignoreCase = true)) {
            "Christmas"
        } else {
            DungeonLootFormatter.formatEntryName(id)
        }

    /*
     * Holds the state of a paged wiki view and turns deep links into that state: the shown section,
     * which spoilers, loot categories, tiers, boss dungeons and spawn entries are expanded, and how
     * far each section is scrolled. Setup registers onWikiUpdated as WikiState's update callback, and
     * method_25432 clears it. Each update resets stale selections and retries any deep link still
     * waiting for its page. A deep link stays in pendingDeepLink until its page is current and has
     * sections; then the view is reset, the target expanded and scrollToDeepLink positions the text. A
     * search index is requested on setup and every tick until WikiSearchState reports it received,
     * throttled by searchRetryTicks.
     */

    /**
     * Picks an ARGB color from the line's leading words, ignoring case and leading spaces, checked
     * as legendary, shiny, then hidden ability; "  Shiny Ditto" gets the second color, any other
     * line the fallback.
     */
    private fun streakLineColor(line: String): Int = when {
        line.trimStart().lowercase().startsWith("legendary") -> 0xFFB07A12.toInt()
        line.trimStart().lowercase().startsWith("shiny") -> 0xFF17E789.toInt()
        line.trimStart().lowercase().startsWith("hidden ability") -> 0xFF7E3FB0.toInt()
        else -> 0xFF555555.toInt()
    }

    override fun method_25426() {
        // The callback is registered before the deep link is tried, so a link whose page has not
        // loaded yet is retried when WikiState reports an update.
        WikiState.onUpdate = { onWikiUpdated() }
        // The dungeon is defaulted only while unset; an empty drop set yields no key and leaves it
        // null.
        if (lootDungeon == null) {
            lootDungeon = lootKeys(loot?.drops?.keys ?: emptySet()).firstOrNull()
        }
        applyPendingDeepLink()
        requestSearchIndex()
    }

    override fun method_25393() {
        super.method_25393()
        // The delay counts down before the next attempt, so after a send the next request comes 60
        // ticks later, and after a refused send 20 ticks later.
        if (searchRetryTicks > 0) searchRetryTicks--
        requestSearchIndex()
    }

    private fun requestSearchIndex() {
        if (WikiSearchState.received || searchRetryTicks > 0) return
        if (ClientPlayNetworking.canSend(RequestWikiSearchIndexPacket.ID)) {
            ClientPlayNetworking.send(RequestWikiSearchIndexPacket())
            searchRetryTicks = 60
        } else {
            searchRetryTicks = 20
        }
    }

    protected open fun onWikiUpdated() {
        // Falls back to the first section when the new page has fewer sections than the current
        // index.
        if (sectionIndex >= sections.size) sectionIndex = 0
        selectedMon = null
        // Search text survives updates of the same page and is cleared only when the page id
        // changes.
        if (searchPageId != WikiState.currentPageId) {
            searchPageId = WikiState.currentPageId
            searchQuery = ""
            searchFocused = false
            shoulderSearch = null
        }
        searchSuggestionsFor = null
        applyPendingDeepLink()
    }

    override fun method_25432() {
        WikiState.onUpdate = null
    }

    fun navigateTo(deepLink: WikiDeepLink) {
        // If the link's page is not current yet, the link stays pending and onWikiUpdated retries
        // it.
        pendingDeepLink = deepLink
        applyPendingDeepLink()
    }

    private fun applyPendingDeepLink() {
        val deepLink = pendingDeepLink ?: return
        // Page ids compare ignoring case; on a mismatch or with no sections, pendingDeepLink is
        // left set for a later update.
        if (!WikiState.currentPageId.equals(deepLink.pageId, ignoreCase = true)) return
        val sections = sections
        if (sections.isEmpty()) return

        val target = deepLink.target
        val requestedSectionId = target?.sectionId?.takeIf { it.isNotBlank() }
        val requestedSectionTitle = deepLink.sectionTitle?.takeIf { it.isNotBlank() }
        val requestedSectionIndex = target?.sectionIndex ?: -1
        // Resolution order is section id, then title, then an in-range index, else 0; with three
        // sections, an unknown id, a blank title and index 5 give section 0.
        val sectionIndex = requestedSectionId
            ?.let { id -> sections.indexOfFirst { it.id.equals(id, ignoreCase = true) }.takeIf { it >= 0 } }
            ?: requestedSectionTitle?.let { title ->
                sections.indexOfFirst { it.title.equals(title, ignoreCase = true) }.takeIf { it >= 0 }
            }
            ?: requestedSectionIndex.takeIf { it in sections.indices }
            ?: 0

        // Everything is cleared first so only the link's own path ends up open; this also empties
        // tierToggles before the tier branch.
        resetDeepLinkState()
        this.sectionIndex = sectionIndex
        val section = sections[sectionIndex]
        val path = target?.path.orEmpty()
        val navigationKeys = mutableListOf<String>()
        deepLink.entryName?.takeIf { it.isNotBlank() }?.let { navigationKeys.add(it) }
        target?.anchor?.takeIf { it.isNotBlank() }?.let { navigationKeys.add(it) }
        when (target?.kind?.lowercase()) {
            "spoiler" -> {
                // Every path element is opened, so each spoiler along a nested path expands.
                openSpoilers.addAll(path)
                path.lastOrNull()?.let { navigationKeys.add(it) }
            }
            "extraloot" -> if (path.size >= 2) {
                extraLootSel[path[0]] = path[1]
                val key = "extraLoot/${path[0]}/${path[1]}"
                openLootCategories.add(key)
                navigationKeys.add(key)
            }
            "dungeonloot" -> if (path.size >= 3) {
                val modeKeys = loot?.modes?.map { it.key }.orEmpty()
                // Uses the loaded mode key matching path[0] ignoring case, else the first mode;
                // with no modes loaded, only "hard" is kept and anything else becomes "normal".
                lootMode = if (modeKeys.isNotEmpty()) {
                    modeKeys.firstOrNull { it.equals(path[0], ignoreCase = true) } ?: modeKeys.first()
                } else {
                    if (path[0].equals("hard", ignoreCase = true)) "hard" else "normal"
                }
                lootDungeon = path[1]
                // The key uses the resolved mode, not the raw path[0].
                val key = "$lootMode/${path[1]}/${path[2]}"
                openLootCategories.add(key)
                navigationKeys.add(key)
            }
            "tier" -> {
                val key = path.lastOrNull()
                // "tier/3" yields index 3; a key without "tier/" or without a number gives null,
                // and no tier is touched.
                val index = key?.substringAfter("tier/", "")?.toIntOrNull()
                val tier = index?.let { section.tiers?.getOrNull(it) }
                // Make sure the targeted tier ends up open.
                if (key != null && tier != null && !tierOpen(tier, key) && !tierToggles.remove(key)) {
                    // tierToggles was just emptied, so the remove finds nothing, and the key is
                    // added only when tierOpen reports the tier closed.
                    tierToggles.add(key)
                }
                if (key != null) navigationKeys.add(key)
            }
            "dungeonbosses" -> path.firstOrNull()?.let { dungeon ->
                openBossDungeons.add(dungeon)
                navigationKeys.add(dungeon)
            }
            "spawninfo" -> path.firstOrNull()?.let { type ->
                openSpawnTypes.add(type)
                navigationKeys.add(type)
                path.getOrNull(1)?.let { mon ->
                    val key = "$type/$mon"
                    openSpawnMons.add(key)
                    // The spawn entry key is placed at the front of the list, ahead of the type
                    // key and the entry name.
                    navigationKeys.add(0, key)
                }
            }
            "undergroundmineloot" -> if (path.size >= 2) {
                extraLootSel["undergroundMineLoot"] = path[0]
                val key = "extraLoot/undergroundMineLoot/${path[0]}/${path[1]}"
                openLootCategories.add(key)
                navigationKeys.add(key)
            }
        }

        scrollToDeepLink(section, navigationKeys)
        // Cleared only after a full apply; every early return above leaves the link for a retry.
        pendingDeepLink = null
    }

    /**
     * Besides collapsing everything, this sets lootMode to "normal" and drops the selected mon,
     * info scroll state and search, so a link always lands on a fresh view.
     */
    private fun resetDeepLinkState() {
        scrollOffsets.clear()
        openSpoilers.clear()
        openLootCategories.clear()
        extraLootSel.clear()
        fishingLocation = fishingLocations.first()
        openBossDungeons.clear()
        tierToggles.clear()
        openSpawnTypes.clear()
        openSpawnMons.clear()
        lootMode = "normal"
        lootDungeon = null
        selectedMon = null
        infoScroll = 0
        infoScrollDragging = false
        infoSbMax = 0
        openMoveCats.clear()
        searchQuery = ""
        searchFocused = false
        shoulderSearch = null
    }

    protected open fun scrollToDeepLink(section: WikiSection, preferredKeys: List<String>) {
        if (preferredKeys.isEmpty()) {
            scrollOffsets[sectionIndex] = 0
            return
        }
        val textRect = textRect(section)
        // Text is inset 4 pixels on the left, right and bottom, and rows are measured 3 pixels
        // narrower than that span.
        val left = textRect[0] + 4
        val right = textRect[2] - 4
        val top = textContentTop(textRect, section)
        val bottom = textRect[3] - 4
        val rows = buildRows(section, right - left - 3)

        // Exact key match first, then normalized match.
        val index = scrollToDeepLinkRowIndex(this, preferredKeys, rows, false)
            ?: scrollToDeepLinkRowIndex(this, preferredKeys, rows, true)
            ?: run {
                scrollOffsets[sectionIndex] = 0
                return
            }

        // The offset is the summed height of the rows above the match, less a 6-pixel margin,
        // clamped to the scrollable range. Rows totalling 300 in a 140 viewport give maxScroll
        // 160, so a match at 200 scrolls to 160 and one at 50 to 44.
        val rowStart = rows.take(index).sumOf { it.height }
        val viewport = bottom - top
        val maxScroll = maxOf(0, rows.sumOf { it.height } - viewport)
        scrollOffsets[sectionIndex] = (rowStart - 6).coerceIn(0, maxScroll)
    }

    /**
     * Lowercases, then turns each run of characters outside a-z and 0-9 into one space and trims,
     * so "Pokétuna Bay" becomes "pok tuna bay".
     */
    protected fun navigationToken(value: String): String =
        value.lowercase().replace(Regex("[^a-z0-9]+"), " ").trim()

    /**
     * This override and the next have empty bodies, so the inherited behavior for these calls does
     * not run.
     */
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * Rects are {left, top, right, bottom}; both pages are 140 wide and share a height, starting
     * 27 and 178 right of the origin.
     */
    private fun leftRect(): IntArray = intArrayOf(originX() + 27, originY() + 35, originX() + 27 + 140, originY() + 184)
    private fun rightRect(): IntArray = intArrayOf(originX() + 178, originY() + 35, originX() + 178 + 140, originY() + 184)
    /** Full spread width. */
    private fun spreadRect(): IntArray = intArrayOf(originX() + 22, originY() + 30, originX() + 323, originY() + 190)

    private fun imageOnLeft(section: WikiSection): Boolean =
        section.imageSide?.lowercase() == "left"

    /** Sections with tiers and no images use the full spread. */
    protected fun tierListUsesSpread(section: WikiSection): Boolean =
        section.images().isEmpty() && !section.tiers.isNullOrEmpty()

    /**
     * Tier lists without images span both pages; otherwise text takes the page opposite the
     * images, or the left page when there are none.
     */
    private fun textRect(section: WikiSection): IntArray = when {
        tierListUsesSpread(section) -> spreadRect()
        section.images().isNotEmpty() && imageOnLeft(section) -> rightRect()
        else -> leftRect()
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(g, mouseX, mouseY, partialTick)
        // The cycle step is read once per frame before drawing, so all drawing in a frame uses the
        // same step.
        recipeCycleStep = HabitatBlockSlots.cycleStep()
        renderWiki(g, mouseX, mouseY, partialTick)
    }

    /*
     * Draws a scrollable, section-based wiki page and resolves the image paths it uses. Each frame,
     * renderWiki clamps the current section index, picks a background, draws the page counter and the
     * links to the neighbouring sections, then lays out the image and text pages. Subclasses supply
     * the sections and the layout helpers. Tooltips requested during the frame are kept in fields and
     * drawn only after the scaled pose is popped, and the lightbox is drawn after everything else. The
     * global helpers at the end measure all sections at once, so the layout can be sized the same for
     * every section.
     */

    // --- Rendering ---

    protected open fun renderWiki(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val scale = layoutScale()
        // Mouse position in layout coordinates.
        val mx = (mouseX / scale).toInt()
        val my = (mouseY / scale).toInt()
        val originX = originX()
        val originY = originY()

        // Reset per-frame tooltip and image-frame state.
        pendingTooltip = null
        pendingFormattedTooltip = null
        lastImageFrame = null
        lastPartialTick = partialTick

        // All wiki content is drawn under one layout scale transform.
        val pose = g.method_51448()
        // Every exit from here has to pop this push, including the early return on the loading
        // path.
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)

        val sections = sections
        // If the section list shrinks, the index is pulled back into range, so an index of 4 with
        // 3 sections becomes 2. An empty list leaves the index unchanged, and getOrNull then
        // returns null, which shows the loading text.
        if (sections.isNotEmpty()) sectionIndex = sectionIndex.coerceIn(0, sections.size - 1)
        val section = sections.getOrNull(sectionIndex)

        // Tier-list spreads use the viability rankings background.
        val bg = if (section != null && tierListUsesSpread(section)) VIABILITY_BACKGROUND else BACKGROUND
        blitk(g.method_51448(), bg, originX, originY, 207, 345)

        if (section == null) {
            g.method_27534(font, class_2561.method_43471("deltaclient.ui.wiki.loading"), originX + 172, originY + 103, 0xFF8A8A8A.toInt())
            // Pops the pose before the early return so the push above stays balanced.
            pose.method_22909()
            return
        }

        // Section counter, top-centre of the page.
        val counter = "${sectionIndex + 1} / ${sections.size}"
        drawScaled(g, counter, originX + 172 - sw(counter, 0.8f) / 2, originY + 18, 0xFF8A8A8A.toInt(), 0.8f)

        // Adjacent section titles as navigation labels, highlighted on hover.
        drawNav(g, originX, originY, mx, my)

        val imgs = section.images()
        val onLeft: Boolean
        if (imgs.isNotEmpty()) {
            advanceCarousel(imgs)
            onLeft = imageOnLeft(section)
            val imageRect = if (onLeft) leftRect() else rightRect()
            val textRect = textRect(section)

            // The image page is drawn before the text page, so text drawn later can overlap the
            // image.
            renderImagePage(g, section, imgs, imageRect)
            renderTextPage(g, section, textRect, mx, my)
        } else {
            renderTextPage(g, section, textRect(section), mx, my)
        }

        // Info panel for the tier-list spread.
        if (tierListUsesSpread(section)) {
            // A local copy lets the nullable var property be smart-cast to non-null.
            val sel = selectedMon
            if (sel != null) renderInfoPanel(g, sel, mx, my)
            else renderInfoPlaceholder(g)
        }

        pose.method_22909()
        if (lightbox == null) {
            // Tooltips use unscaled screen coordinates; a formatted tooltip
            // takes precedence over a plain one.
            val ft = pendingFormattedTooltip
            if (ft != null) g.method_51447(font, ft, mouseX, mouseY)
            else pendingTooltip?.let { g.method_51434(font, it, mouseX, mouseY) }
        }
        // Lightbox drawn last, over everything else.
        renderLightbox(g)
    }

    // --- Nav labels (adjacent-section titles) ---

    private fun leftNavLabel(): String? {
        // There is no left label on the first section.
        val i = sectionIndex - 1
        if (i < 0) return null
        return "< " + ellipsize(sections[i].title, 70)
    }

    private fun rightNavLabel(): String? {
        val i = sectionIndex + 1
        if (i >= sections.size) return null
        return ellipsize(sections[i].title, 70) + " >"
    }

    private fun leftNavRect(originX: Int, originY: Int): IntArray? {
        val label = leftNavLabel() ?: return null
        val x = originX + 18; val y = originY + 18
        // The rectangle is [x0, y0, x1, y1], and it starts 2 pixels above the text baseline y.
        return intArrayOf(x, y - 2, x + sw(label), y + 8)
    }

    private fun rightNavRect(originX: Int, originY: Int): IntArray? {
        val label = rightNavLabel() ?: return null
        // The right label is right-aligned, so it always ends at originX + 327 whatever its width.
        val x = originX + 345 - 18 - sw(label); val y = originY + 18
        return intArrayOf(x, y - 2, x + sw(label), y + 8)
    }

    private fun drawNav(g: class_332, originX: Int, originY: Int, mx: Int, my: Int) {
        leftNavLabel()?.let { label ->
            val r = leftNavRect(originX, originY)!!
            // The ranges include both ends, so the rectangle's edge pixels also count as hovered.
            val hovered = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], originY + 18, if (hovered) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
        rightNavLabel()?.let { label ->
            val r = rightNavRect(originX, originY)!!
            val hovered = mx in r[0]..r[2] && my in r[1]..r[3]
            drawScaled(g, label, r[0], originY + 18, if (hovered) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
        }
    }

    // Media paths

    /** A bare file name resolves under the current page's folder (default "dungeons"). */
    protected fun logicalPath(src: String): String {
        // A leading slash is dropped and the path is lowercased. "/Boss.PNG" becomes "boss.png",
        // and with no current page it then becomes "dungeons/boss.png". "Sub/X.png" becomes
        // "sub/x.png", which is returned without a folder prefix.
        val s = src.removePrefix("/").lowercase(java.util.Locale.ROOT)
        if ('/' in s) return s
        val folder = WikiState.currentPageId ?: "dungeons"
        return "$folder/$s"
    }

    protected fun resolveMedia(src: String): WikiImageCache.Resolved = WikiImageCache.resolve(logicalPath(src))

    // Text-extent helpers

    /** Max caption line count across all sections' media, capped at 2. */
    private fun globalCaptionLines(innerW: Int): Int {
        var max = 0
        for (sec in sections) for (m in (sec.media ?: emptyList())) {
            // Media with a null or blank alt text have no caption and are not counted.
            val cap = m.alt?.takeIf { it.isNotBlank() } ?: continue
            // The line count comes from wrapping the caption to innerW - 8 at the 0.62 text scale.
            val n = font.method_1728(class_2561.method_43470(cap), wrapWidth(innerW - 8, 0.62f)).size
            if (n > max) max = n
        }
        return max.coerceAtMost(2)
    }

    /** Most non-blank quick facts in any single section. */
    private fun globalMaxFacts(): Int =
        sections.maxOfOrNull { s -> s.quickFacts?.count { it.label.isNotBlank() || it.value.isNotBlank() } ?: 0 } ?: 0

    /** True if any section has more than one media entry. */
    private fun globalHasCarousel(): Boolean = sections.any { (it.media?.size ?: 0) > 1 }

    /*
     * Lays out and draws one wiki page with an image carousel, and handles the page's search box.
     * renderImagePage reserves space below the image for the caption, Quick Facts and carousel dots,
     * then draws the current image through drawMediaReveal, which fades in media that was first seen
     * while loading. advanceCarousel and pauseCarousel share mediaIndices, imgAdvanceAt and the
     * crossfade fields with renderImagePage: an advance sets imgFadePrev and imgFadeStart, and the
     * following draws read them to crossfade. The search box draws from searchQuery and searchFocused,
     * and its suggestions are cached per section and query.
     */

    private fun renderImagePage(
        g: class_332,
        section: WikiSection,
        imgs: List<WikiMedia>,
        rect: IntArray
    ) {
        val (x1, y1, x2, y2) = rect
        // Clamped because a stored index can outlast a shorter list; imgs must be non-empty, since
        // coerceIn throws on the empty range 0..-1.
        val idx = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
        val img = imgs[idx]
        // Every image of the section goes to preload on each draw, not only the shown one.
        imgs.forEach { WikiImageCache.preload(logicalPath(it.src)) }
        val r = resolveMedia(img.src)
        val dims = intArrayOf(r.width, r.height)

        // Card geometry.
        val pad = 6          // card outer inset
        val mat = 3          // matting around the media
        val gap = 3
        val innerW = (x2 - x1 - 2 * pad)
        // Reserves are computed globally, so every page keeps the same layout; for example, 3
        // caption lines give 3*6+5 = 23 px, and 2 facts give 8+2*6 = 20 px.
        val capLinesReserve = globalCaptionLines(innerW)
        val capBoxH = if (capLinesReserve > 0) capLinesReserve * 6 + 5 else 0
        val factsReserve = globalMaxFacts()
        val factsH = if (factsReserve > 0) 8 + factsReserve * 6 else 0
        // Space reserved below the image: carousel dots, caption box and Quick Facts.
        val dotsH = if (globalHasCarousel()) 8 else 0
        // With dots, a 23 px caption and 20 px facts: belowH = 8 + (23+3) + (20+3) = 57.
        var belowH = dotsH
        if (capBoxH > 0) belowH += capBoxH + gap
        if (factsH > 0) belowH += factsH + gap
        val availW = innerW - 2 * mat
        // Height left for the image above the reserved block.
        val availH = (y2 - gap - belowH) - (y1 + pad) - 2 * mat
        // One scale fits both axes and keeps the aspect ratio; a 200x100 image with availW 150 and
        // availH 120 gives s = min(0.75, 1.2) = 0.75, drawn at 150x75. Small images are scaled up.
        val s = min(availW.toFloat() / dims[0], availH.toFloat() / dims[1])
        val dw = dims[0] * s; val dh = dims[1] * s
        // Centred across the full rect width, not only innerW.
        val cx = x1 + (x2 - x1 - dw) / 2f

        // When the section has no quick facts, centre the image (and its caption, if shown)
        // vertically in the free space; otherwise keep it at the top.
        val sectionHasFacts =
            (section.quickFacts?.count { it.label.isNotBlank() || it.value.isNotBlank() } ?: 0) > 0
        val capPresent = capBoxH > 0 && !img.alt.isNullOrBlank()
        val ghAdj = dh + 2 * mat + (if (capPresent) gap + capBoxH else 0)
        val bottomReserve = if (dotsH > 0) dotsH + gap else pad  // carousel keeps its dot band
        val freeMid = (y2 - bottomReserve) - (y1 + pad)
        // Only this section's facts decide centring; for example, freeMid 150 and ghAdj 100 shift
        // the image down by 25, and a negative result is clamped to 0, which keeps it at the top.
        val shiftY = if (!sectionHasFacts) ((freeMid - ghAdj) / 2f).coerceAtLeast(0f) else 0f
        val cy = (y1 + pad) + mat + shiftY

        // Matting frame + media.
        val matX1 = (cx - mat).toInt(); val matY1 = (cy - mat).toInt()
        val matX2 = (cx + dw + mat).toInt(); val matY2 = (cy + dh + mat).toInt()
        // Overwritten on every draw with the matting rectangle of the shown image.
        lastImageFrame = intArrayOf(matX1, matY1, matX2, matY2)
        g.method_25294(matX1, matY1, matX2, matY2, 0xFFEFE6D0.toInt())     // light cream matting
        // Crossfade from the previous image when we just auto-advanced.
        val fadeT = if (imgFadePrev < 0) 1f
        else ((System.currentTimeMillis() - imgFadeStart).toFloat() / 450f).coerceIn(0f, 1f)
        // The previous image is drawn at full alpha underneath, with the new one fading in over it
        // across 450 ms; the guard skips this if the list has shrunk or the indices match.
        if (imgFadePrev in imgs.indices && imgFadePrev != idx)
            drawMediaReveal(g, imgs[imgFadePrev].src, resolveMedia(imgs[imgFadePrev].src), cx, cy, dw, dh, 1f)
        drawMediaReveal(g, img.src, r, cx, cy, dw, dh, fadeT)
        // Once the fade is complete, the previous image stops being drawn.
        if (fadeT >= 1f) imgFadePrev = -1
        drawBorder(g, matX1, matY1, matX2, matY2, 0xFF7A6848.toInt())
        cornerBrackets(g, matX1, matY1, matX2, matY2, 0xFF7A6848.toInt())

        // Wrapped caption box, placed just below the image.
        if (capBoxH > 0) {
            val capText = img.alt?.takeIf { it.isNotBlank() }
            // Wrapped at the 0.62 text scale; a blank or missing alt leaves the reserved box empty
            // and undrawn.
            val capLines = capText?.let { font.method_1728(class_2561.method_43470(it), wrapWidth(innerW - 8, 0.62f)) } ?: emptyList()
            if (capLines.isNotEmpty()) {
                val by = matY2 + gap
                val bx1 = x1 + pad; val bx2 = x2 - pad
                g.method_25294(bx1, by, bx2, by + capBoxH, 0xFFEFE6D0.toInt())
                drawBorder(g, bx1, by, bx2, by + capBoxH, 0xFF7A6848.toInt())
                // Limited to the reserved line count so the text stays inside capBoxH, at 6 px per
                // line.
                capLines.take(capLinesReserve).forEachIndexed { i, ln ->
                    drawScaled(g, ln, bx1 + 4, by + 4 + i * 6, 0xFF4A4032.toInt(), 0.62f)
                }
            }
        }

        // Quick Facts pinned to the bottom of the content pane, above the carousel dots.
        if (factsH > 0) {
            val facts = section.quickFacts.orEmpty().filter { it.label.isNotBlank() || it.value.isNotBlank() }
            if (facts.isNotEmpty()) {
                // Measured up from the bottom edge so the facts stay pinned regardless of image
                // height: an 8 px heading, then 6 px per fact.
                val fy = y2 - dotsH - factsH - gap
                drawSubHeading(g, x1 + pad, fy, innerW, "Quick Facts", factScale + 0.06f)
                var ly = fy + 8
                val arrowStyle = class_2583.field_24360.method_27703(class_5251.method_27717(0x4C8C2E))
                facts.forEach { f ->
                    val visual = class_2561.method_43473()
                        .method_10852(class_2561.method_43470("› ").method_27696(arrowStyle))
                        .method_10852(class_2561.method_43470("${f.label}: ").method_27692(class_124.field_1067))
                        .method_10852(class_2561.method_43470(f.value)).method_30937()
                    drawScaled(g, visual, x1 + pad + 2, ly, 0xFF2A2A2A.toInt(), factScale)
                    ly += 6
                }
            }
        }

        if (imgs.size > 1) {                                 // carousel dots
            val ds = 3; val gap = ds + 2
            // Dots are 3 px with a 5 px pitch, so n dots span n*5-2 px; 4 images span 18 px.
            val dw = imgs.size * gap - (gap - ds)
            var dx = x1 + (x2 - x1 - dw) / 2; val dy = y2 - 6
            for (i in imgs.indices) {
                g.method_25294(dx, dy, dx + ds, dy + ds, if (i == idx) 0xFF5E9E34.toInt() else 0xFFC8C8C8.toInt())
                dx += gap
            }
        }
    }

    /** Draws a texture fitted and centred in a region with the given alpha. */
    private fun drawFitImage(
        g: class_332, tex: class_2960, dims: IntArray,
        rx: Float, ry: Float, rw: Float, rh: Float, alpha: Float
    ) {
        // Same fit-and-centre scale as the page image, applied inside the given box.
        val s = min(rw / dims[0], rh / dims[1])
        val dw = dims[0] * s; val dh = dims[1] * s
        val dx = rx + (rw - dw) / 2f; val dy = ry + (rh - dh) / 2f
        blitk(g.method_51448(), tex, dx / s, dy / s, dims[1], dims[0], alpha = alpha, scale = s)
    }

    /** Draws a (possibly still-loading) media texture in a box. Nothing is drawn while it is
     *  loading; media that was seen loading fades in over 350 ms once ready, while media that was
     *  ready from the start is drawn at once. [outerAlpha] is applied on top (carousel crossfade). */
    protected fun drawMediaReveal(
        g: class_332, key: String, r: WikiImageCache.Resolved,
        x: Float, y: Float, w: Float, h: Float, outerAlpha: Float
    ) {
        // Until the media is ready nothing is drawn; the key is only remembered so it fades in
        // later.
        if (!r.ready) { revealSawPlaceholder.add(key); return }
        val dims = intArrayOf(r.width, r.height)
        if (key !in revealSawPlaceholder) {                 // was ready when it first appeared
            drawFitImage(g, r.texture, dims, x, y, w, h, outerAlpha); return
        }
        // The clock starts on the first ready frame; at 175 ms, t = 0.5, multiplied by outerAlpha.
        val t0 = revealStart.getOrPut(key) { System.currentTimeMillis() }
        val t = ((System.currentTimeMillis() - t0).toFloat() / 350f).coerceIn(0f, 1f)
        drawFitImage(g, r.texture, dims, x, y, w, h, outerAlpha * t)
        // Both maps are cleared after the fade, so later draws of this key take the immediate
        // path.
        if (t >= 1f) { revealSawPlaceholder.remove(key); revealStart.remove(key) }
    }

    /** Bold sub heading followed by a dashed rule up to the right edge of [width].
     *  Defaults to the sub-heading scale (see [getSubheadScale]). */
    protected fun drawSubHeading(g: class_332, x: Int, y: Int, width: Int, title: String,
                                 scale: Float = subheadScale) {
        val label0 = class_2561.method_43470(title).method_27692(class_124.field_1067)
        val visual = label0.method_30937()
        drawScaled(g, visual, x, y, 0xFF4C8C2E.toInt(), scale)
        // Width of the bold label at this scale; the dashed rule starts 5 px after it.
        val lw = kotlin.math.ceil(font.method_27525(label0) * scale).toInt() // scaled px
        val ry = y + 4
        var rx = x + lw + 5
        val end = x + width
        // 2 px dashes with 2 px gaps, drawing only whole dashes that end at or before the right
        // edge.
        while (rx + 2 <= end) { g.method_25294(rx, ry, rx + 2, ry + 1, 0xFF9A8E6E.toInt()); rx += 4 }
    }

    /** Auto-advance the carousel every 4.5s and crossfade between images
     *  (disabled while the lightbox is open). */
    private fun advanceCarousel(imgs: List<WikiMedia>) {
        // Does nothing for a single image or while the lightbox is open.
        if (imgs.size <= 1 || lightbox != null) return
        val now = System.currentTimeMillis()
        // The first call only arms the timer, so the first advance comes 4.5 s after the carousel
        // appears.
        if (imgAdvanceAt == 0L) { imgAdvanceAt = now + 4500; return }
        if (now >= imgAdvanceAt) {
            val cur = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
            imgFadePrev = cur; imgFadeStart = now
            // Wraps past the last image; with 3 images, index 2 advances to 0.
            mediaIndices[sectionIndex] = (cur + 1) % imgs.size
            imgAdvanceAt = now + 4500
        }
    }

    /** Pause auto-advance (manual interaction) for 10 seconds and cancel any crossfade. */
    private fun pauseCarousel() { imgAdvanceAt = System.currentTimeMillis() + 10_000; imgFadePrev = -1 }

    // ─────────────────────────── small drawing helpers ───────────────────────────

    protected fun drawBorder(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Four 1 px strips lying inside the rectangle: top, bottom, left and right.
        g.method_25294(x1, y1, x2, y1 + 1, color)
        g.method_25294(x1, y2 - 1, x2, y2, color)
        g.method_25294(x1, y1, x1 + 1, y2, color)
        g.method_25294(x2 - 1, y1, x2, y2, color)
    }

    /** Scissor for a rectangle given in layout coordinates: scaled by [layoutScale] into GUI
     *  pixels before cropping. */
    protected open fun enableLayoutScissor(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        // The start is floored and the end ceiled so partly covered pixels stay inside; with s =
        // 1.5, x1 = 3 becomes 4 and x2 = 7 becomes 11.
        val s = layoutScale()
        g.method_44379(Math.floor((x1 * s).toDouble()).toInt(), Math.floor((y1 * s).toDouble()).toInt(),
            Math.ceil((x2 * s).toDouble()).toInt(), Math.ceil((y2 * s).toDouble()).toInt())
    }
    protected open fun disableLayoutScissor(g: class_332) { g.method_44380() }

    protected fun cornerBrackets(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Each corner gets two arms, 6 px long and 2 px thick.
        val l = 6; val t = 2
        g.method_25294(x1, y1, x1 + l, y1 + t, color); g.method_25294(x1, y1, x1 + t, y1 + l, color)
        g.method_25294(x2 - l, y1, x2, y1 + t, color); g.method_25294(x2 - t, y1, x2, y1 + l, color)
        g.method_25294(x1, y2 - t, x1 + l, y2, color); g.method_25294(x1, y2 - l, x1 + t, y2, color)
        g.method_25294(x2 - l, y2 - t, x2, y2, color); g.method_25294(x2 - t, y2 - l, x2, y2, color)
    }

    // ─────────────────────────── search ───────────────────────────

    protected fun sectionHasSearch(section: WikiSection): Boolean = !section.tiers.isNullOrEmpty()

    /** Top of a page's text area: below the heading band, and below the search box when the
     *  section has one. */
    private fun textContentTop(rect: IntArray, section: WikiSection): Int =
        rect[1] + 4 + 14 + if (sectionHasSearch(section)) 15 else 0

    /** Draws the search box. With [shoulderEffects] the placeholder reads "Search Pokemon…"
     *  and a clear "\u00d7" chip appears while there is a query. While focused, the end of the
     *  query stays visible and a blinking caret is drawn. */
    protected fun renderSearchBox(g: class_332, x: Int, y: Int, width: Int,
                                  shoulderEffects: Boolean = false) {
        val h = 12
        g.method_25294(x, y, x + width, y + h, 0xFFFFFFFF.toInt())
        drawBorder(g, x, y, x + width, y + h, if (searchFocused) 0xFF5E9E34.toInt() else 0xFF8A8A8A.toInt())
        val hasQ = searchQuery.isNotEmpty()
        val clearChip = shoulderEffects && hasQ
        // 4 px padding on each side, minus the 12 px chip square when the clear chip is shown.
        val textMax = width - 8 - (if (clearChip) h else 0)
        val txt = if (!hasQ) {
            if (shoulderEffects) "Search Pokemon\u2026" else "Search\u2026"
        } else if (searchFocused) tailClip(searchQuery, textMax) else ellipsize(searchQuery, textMax)
        drawScaled(g, txt, x + 4, y + 3, if (hasQ) 0xFF2A2A2A.toInt() else 0xFF8A8A8A.toInt())
        if (clearChip) {
            // Centred within the rightmost h pixels of the box.
            drawScaled(g, "\u00D7", x + width - h + (h - sw("\u00D7")) / 2, y + 3, 0xFF555555.toInt())
        }
        // Visible during alternate 500 ms periods, at the end of the shown text, or at the left
        // padding when the query is empty.
        if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0L) {   // caret blink
            val cx = x + 4 + if (hasQ) sw(txt) else 0
            g.method_25294(cx, y + 2, cx + 1, y + h - 2, 0xFF2A2A2A.toInt())
        }
    }

    /** Tail-keeping clip (while typing, the END of a long query is visible): "…" + the suffix
     *  that fits. */
    private fun tailClip(text: String, maxWidth: Int): String {
        if (sw(text) <= maxWidth) return text
        var t = text
        // Drops leading characters until the ellipsis plus the rest fits; a very narrow width can
        // leave only the ellipsis.
        while (t.isNotEmpty() && sw("\u2026" + t) > maxWidth) t = t.drop(1)
        return "\u2026" + t
    }

    /** Suggestions for the current [searchQuery]; rebuilt only when the section or the query
     *  changes, which also resets the keyboard highlight. */
    protected fun searchSuggestions(): List<SearchSuggestion> {
        // Sections with shoulder effects show no suggestions.
        if (sections.getOrNull(sectionIndex)?.hasShoulderEffects == true) return emptyList()
        // Including the section in the key rebuilds the list when switching pages, even if the
        // query is unchanged.
        val key = "$sectionIndex/$searchQuery"
        if (searchSuggestionsFor != key) {
            searchSuggestionCache = buildSearchSuggestions()
            searchSuggestionsFor = key
            suggestionIndex = -1
        }
        return searchSuggestionCache
    }

    /*
     * Builds search suggestions for the wiki screen and handles clicks on them. The query is split
     * into tokens at spaces and commas, and the last token decides where completions come from:
     * Cobblemon abilities, moves or elemental types; a multi-word name joined onto an ability= or
     * move= value; or property keys and names from the current section. A clicked row is mapped to a
     * suggestion, which acceptSuggestion splices into the query. Shoulder-effect filtering is cached
     * in shoulderSearch, and sectionIndex is clamped to the range of sections wherever it is read.
     */

    /**
     * Autocomplete entries for the trailing token of [searchQuery]: values for a
     * `key=` token, a multi-word ability or move name typed after such a token,
     * matching property keys and names from the current section; at most six.
     */
    private fun buildSearchSuggestions(): List<SearchSuggestion> {
        val q = searchQuery
        // With no space or comma, both lastIndexOf calls give -1, so tokenStart is 0. Example: for
        // "type=fire, abil" the comma is at 9 and the space at 10, so tokenStart is 11 and partial
        // is "abil".
        val tokenStart = maxOf(q.lastIndexOf(' '), q.lastIndexOf(',')) + 1
        val partial = q.substring(tokenStart)
        val lower = partial.lowercase()
        val eq = partial.indexOf('=')
        if (eq >= 0) {
            val key = lower.substring(0, eq)
            val valueNorm = normId(partial.substring(eq + 1))
            // Only the ability, move and type keys have value lists. Any other key, such as size=
            // or gen=, returns no suggestions through the else branch. Each candidate is a pair of
            // display name and id.
            val candidates = when (key) {
                "ability" -> Abilities.all().map { it.displayName.asTranslated().string to it.name }
                "move" -> Moves.all().map { it.displayName.string to it.name }
                "type" -> ElementalTypes.all().map { it.displayName.string to it.name }
                else -> return emptyList()
            }
            // An empty value keeps every candidate. A candidate matches on its display name or its
            // id, and duplicate ids are dropped. The insert rewrites the whole token as key=id
            // plus a trailing space, so the next keystroke starts a new token.
            return candidates
                .filter { (name, id) ->
                    valueNorm.isEmpty() || normId(name).startsWith(valueNorm) || normId(id).startsWith(valueNorm)
                }
                .distinctBy { it.second }
                .sortedBy { it.first.lowercase() }
                .take(6)
                .map { (name, id) -> SearchSuggestion(name, "$key=$id ", tokenStart) }
        }
        // A stat comparison token gets no suggestions at all.
        if (SEARCH_STAT_TOKEN.find(lower)?.groupValues?.get(1) in SEARCH_STAT_KEYS) return emptyList()
        // Up to three bare words after an ability=/move= token may be the rest
        // of a multi-word name: join them onto the value and complete the
        // whole name, replacing from the property token.
        val (nameStart, namePartial) = trailingNameRun(q)
        if (namePartial.isNotEmpty()) {
            val runWords = namePartial.split(' ').filter { it.isNotEmpty() }
            // This is null when the run starts at index 0, so a run with no token before it never
            // takes the joined-name path.
            val propertyStart = precedingTokenStart(q, nameStart)
            val property = propertyStart?.let { q.substring(it, nameStart).trimEnd(' ', ',') }
            val prop = property?.let { SEARCH_PROPERTY_TOKEN.find(it.lowercase()) }
            val key = prop?.groupValues?.get(1).orEmpty()
            // Example: for "ability=water ab" the run is "ab" with nameStart 14.
            // precedingTokenStart skips the space at 13 and walks back to 0, giving the property
            // token "ability=water".
            if (prop != null && propertyStart != null && key in setOf("ability", "move")
                && runWords.size <= 3
            ) {
                val base = normId(prop.groupValues[2])
                // A value that already names a known ability or move is left alone.
                if (base.isNotEmpty() && !knownFilterId(key, base)) {
                    // The run words are normalized and joined with no separator onto the value.
                    // The prefix test therefore compares against the normId forms of names and
                    // ids.
                    val joined = base + runWords.joinToString("") { normId(it) }
                    val candidates = if (key == "ability") {
                        Abilities.all().map { it.displayName.asTranslated().string to it.name }
                    } else {
                        Moves.all().map { it.displayName.string to it.name }
                    }
                    val hits = candidates
                        .filter { (name, id) -> normId(name).startsWith(joined) || normId(id).startsWith(joined) }
                        .distinctBy { it.second }
                        .sortedBy { it.first.lowercase() }
                        .take(6)
                        .map { (name, id) -> SearchSuggestion(name, "$key=$id ", propertyStart) }
                    if (hits.isNotEmpty()) return hits
                    // Nothing matches: fall through to the generic suggestions.
                }
            }
        }
        // An empty partial, as when the query ends in a space or comma, matches all five keys,
        // because every string starts with "".
        val out = ArrayList<SearchSuggestion>()
        SUGGESTION_KEYS.filter { it.startsWith(lower) }
            .forEach { out.add(SearchSuggestion("$it=", "$it=", tokenStart)) }
        // Name completions come after the property keys: names from the
        // current section that start with the partial and are longer than it.
        if (namePartial.isNotEmpty()) {
            // take(6 - out.size) fills only the slots left after the key suggestions. Each name
            // replaces from nameStart, so a multi-word run is replaced as a whole.
            currentTierNames()
                .filter { it.startsWith(namePartial, ignoreCase = true) && !it.equals(namePartial, ignoreCase = true) }
                .distinct()
                .sorted()
                .take(6 - out.size)
                .forEach { out.add(SearchSuggestion(it, "$it ", nameStart)) }
        }
        return out.take(6)
    }

    /**
     * Start index of the token before [before], skipping spaces and commas;
     * null when nothing precedes it.
     */
    private fun precedingTokenStart(q: String, before: Int): Int? {
        // Example: for q = "type=fire, ab" and before = 11, e moves back past the space at 10 and
        // the comma at 9 to 9. s then walks back to 0, which is returned.
        var e = before
        while (e > 0 && (q[e - 1] == ' ' || q[e - 1] == ',')) e -= 1
        if (e == 0) return null
        var s = e
        while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s -= 1
        return s
    }

    /**
     * The run of bare words at the end of [q] and the index it starts at. The
     * walk back stops at a comma, a `key=value` token or a word that isn't a
     * bare search word.
     */
    private fun trailingNameRun(q: String): Pair<Int, String> {
        // If no bare word is found, start stays at q.length and the returned name is empty.
        var start = q.length
        var e = q.length
        while (true) {
            var end = e
            while (end > 0 && q[end - 1] == ' ') end -= 1
            // A comma right before the run ends it, so names never join across a comma.
            if (end == 0 || q[end - 1] == ',') break
            var s = end
            while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s -= 1
            val token = q.substring(s, end)
            if (token.contains('=') || !isBareSearchWord(token)) break
            start = s
            if (s == 0) break
            e = s
        }
        // Trailing spaces are trimmed from the name but not from the start index. For "ab " the
        // result is (0, "ab").
        return start to q.substring(start).trimEnd()
    }

    /** Display names of every entry in the current section's tiers. */
    protected open fun currentTierNames(): List<String> {
        val sectionList = sections
        if (sectionList.isEmpty()) return emptyList()
        // coerceIn keeps an out-of-range index within bounds if the section list shrinks.
        val section = sectionList[sectionIndex.coerceIn(0, sectionList.lastIndex)]
        return (section.tiers ?: emptyList()).flatMap { tier ->
            tier.pokemon.map { entry ->
                entry.name.ifEmpty { displayNameFor(entry.species) }
            }
        }
    }

    /**
     * Accept a suggestion: splice its text over the query from
     * [SearchSuggestion.replaceFrom], ignoring results longer than 64 characters.
     */
    protected fun acceptSuggestion(s: SearchSuggestion) {
        // Text before replaceFrom is kept, and everything from that index on is replaced by the
        // insert.
        val next = searchQuery.take(s.replaceFrom) + s.insert
        // Only the trimmed length is checked, so a trailing space alone never causes a rejection.
        // take(64) then cuts that space if it runs past 64 characters.
        if (next.trimEnd().length > 64) return
        searchQuery = next.take(64)
    }

    /**
     * The spoilers the current query selects, cached for the last spoiler list
     * (by identity) and query.
     */
    private fun matchingShoulderEffects(spoilers: List<WikiSpoiler>): List<WikiSpoiler> {
        // Matching uses the list's identity (===), so a rebuilt but equal list still triggers a
        // new filter.
        shoulderSearch?.takeIf { it.source === spoilers && it.query == searchQuery }?.let { return it.results }
        return WikiSearchState.filterShoulderEffects(spoilers, searchQuery).also {
            shoulderSearch = ShoulderSearch(spoilers, searchQuery, it)
        }
    }

    // --- Input ---------------------------------------------------------------

    /**
     * Handles a click on a search suggestion row while the search field is
     * focused; returns false when no row was under the cursor.
     */
    private fun handleSuggestionClick(mx: Int, my: Int): Boolean {
        if (!searchFocused) return false
        val sectionList = sections
        if (sectionList.isEmpty()) return false
        val section = sectionList[sectionIndex.coerceIn(0, sectionList.lastIndex)]
        if (!sectionHasSearch(section)) return false
        val suggestions = searchSuggestions()
        if (suggestions.isEmpty()) return false
        val tx = textRect(section)
        // The list's vertical position comes from tx[1]: listTop is tx[1] + 30, and each row is 10
        // pixels tall. Example: with tx[1] = 40 and my = 85, listTop is 70 and the index is 1.
        val topY = tx[1] + 4 + 14
        val listTop = topY + 15 - 3
        // Horizontally, the click must fall between tx[0] + 4 and tx[2] - 4.
        if (mx < tx[0] + 4 || mx > tx[2] - 4) return false
        // Clicks below the last row fall through, so they are not taken as a suggestion.
        if (my < listTop || my >= listTop + suggestions.size * 10) return false
        val index = ((my - listTop) / 10).coerceIn(0, suggestions.lastIndex)
        acceptSuggestion(suggestions[index])
        playClick()
        return true
    }

    /*
     * Lays out and draws a scrollable wiki text page, and handles dragging its scrollbar.
     * renderTextPage rebuilds the page's rows on every draw, from paragraphs with inline bold and from
     * spoilers that open and close by key. It draws only the rows that fall in the clipped view, then
     * the scrollbar, then the search suggestion list over them. The drawing pass records scroll and
     * clip geometry in fields that startScrollDrag and updateScrollDrag read later. A drag therefore
     * works from the last drawn frame, and scroll offsets are kept per section in a map keyed by
     * sectionIndex.
     */

    /** Laid-out rows for the current text page. */
    protected abstract inner class Row {
        /**
         * Layout adds the heights of all rows to get the page's total content height, so the
         * height must not change between layout and drawing.
         */
        abstract val height: Int
        /** Keys this row can navigate to. */
        open val navigationKeys: List<String> = emptyList()
        /**
         * The mouse coordinates are Int.MIN_VALUE when the pointer is over the suggestion list, so
         * a hover test inside draw fails.
         */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /**
         * Returns true when the row handled the click; the base row handles nothing.
         */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * Draws nothing and only adds vertical space: 3 px for a blank paragraph line or before a
     * cooking tier, 2 px between other blocks.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    /** Whether the mouse is over the open search suggestion list. */
    private fun mouseInSuggestions(section: WikiSection, rect: IntArray, mouseX: Int, mouseY: Int): Boolean {
        if (!searchFocused || !sectionHasSearch(section)) return false
        val suggestions = searchSuggestions()
        if (suggestions.isEmpty()) return false
        // This must stay equal to the y that renderTextPage passes to renderSearchSuggestions
        // (rect[1] + 30), and each suggestion is 10 px tall, so the hit area covers the same box
        // as the drawn list.
        val dy = rect[1] + 4 + 14 + 15 - 3
        return mouseX >= rect[0] + 4 && mouseX <= rect[2] - 4 && mouseY >= dy &&
                mouseY < dy + suggestions.size * 10
    }

    protected fun renderSearchSuggestions(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
        val suggestions = searchSuggestions()
        if (suggestions.isEmpty()) return
        val h = suggestions.size * 10
        g.method_25294(x, y, x + width, y + h, -1)
        suggestions.forEachIndexed { i, s ->
            val rowY = y + i * 10
            val hovered = mouseX in x until x + width && mouseY in rowY until rowY + 10
            // The keyboard highlight and the mouse hover share one colour; a suggestionIndex of -1
            // matches no row.
            if (hovered || i == suggestionIndex) {
                g.method_25294(x + 1, rowY, x + width - 1, rowY + 10, -2365498)
            }
            // The label is shortened to leave 4 px of padding on each side of the list box.
            drawScaled(g, ellipsize(s.label, width - 8), x + 4, rowY + 2, -14013910)
        }
        drawBorder(g, x, y, x + width, y + h, -7697782)
    }

    private fun renderTextPage(g: class_332, section: WikiSection, rect: IntArray, mouseX: Int, mouseY: Int) {
        val left = rect[0] + 4
        val right = rect[2] - 4
        val bottom = rect[3] - 4
        drawSectionHeader(g, left, rect[1] + 4, right - left, section.title)
        if (sectionHasSearch(section)) {
            renderSearchBox(g, left, rect[1] + 4 + 14, right - left)
        }
        // The content starts below the header, and below the search box when there is one, so the
        // viewport height depends on whether the section has search.
        val top = textContentTop(rect, section)
        val viewH = bottom - top
        val colW = right - left - 3
        val rows = buildRows(section, colW)
        val total = rows.sumOf { it.height }
        lastTextContentHeight = total
        lastTextViewHeight = viewH
        val maxScroll = maxOf(0, total - viewH)
        // The offset is clamped and written back, so when the content shrinks the stored scroll
        // snaps to the new maximum instead of leaving blank space.
        val scroll = (scrollOffsets[sectionIndex] ?: 0).coerceIn(0, maxScroll)
        scrollOffsets[sectionIndex] = scroll
        textClipTop = top
        textClipBottom = bottom
        // Rows ignore the mouse while it is over the suggestion list.
        val masked = mouseInSuggestions(section, rect, mouseX, mouseY)
        val rowMouseX = if (masked) Int.MIN_VALUE else mouseX
        val rowMouseY = if (masked) Int.MIN_VALUE else mouseY
        enableLayoutScissor(g, left, top, right, bottom)
        var y = top - scroll
        for (row in rows) {
            // Only rows that overlap the viewport are drawn, but y still advances for every row so
            // that later rows keep their positions.
            if (y + row.height >= top && y <= bottom) {
                row.draw(g, left, y, colW, rowMouseX, rowMouseY)
            }
            y += row.height
        }
        disableLayoutScissor(g)
        sbMax = maxScroll
        if (maxScroll > 0) {
            val barX = right - 3
            // Thumb size is proportional to the viewport with a minimum of 12 px. For example,
            // viewH 100 and total 400 give thumbH 25 and maxScroll 300, and a scroll of 150 puts
            // the thumb at top + 75*150/300 = top + 37.
            val thumbH = maxOf(12, viewH * viewH / total)
            val thumbY = top + (viewH - thumbH) * scroll / maxScroll
            g.method_25294(barX, top, barX + 3, bottom, -3688044)
            g.method_25294(barX, thumbY, barX + 3, thumbY + thumbH, -10576332)
            sbX = barX
            sbTop = top
            sbViewH = viewH
            sbThumbH = thumbH
        }
        if (sectionHasSearch(section) && searchFocused) {
            // Suggestions are drawn after the scissor is turned off, so they lie on top of the
            // rows and are not clipped to the text view.
            renderSearchSuggestions(g, left, rect[1] + 4 + 14 + 15 - 3, right - left, mouseX, mouseY)
        }
    }

    private fun startScrollDrag(mx: Int, my: Int): Boolean {
        if (sbMax <= 0) return false
        // The hit zone covers the 3 px bar plus 3 px of slack on each side, across the full height
        // of the track.
        if (mx >= sbX - 3 && mx <= sbX + 3 + 3 && my >= sbTop && my <= sbTop + sbViewH) {
            val scroll = (scrollOffsets[sectionIndex] ?: 0).coerceIn(0, sbMax)
            val thumbY = sbTop + (sbViewH - sbThumbH) * scroll / sbMax
            // Keep the grab point when pressing on the thumb, otherwise centre it on the mouse.
            scrollGrab = if (my in thumbY..thumbY + sbThumbH) my - thumbY else sbThumbH / 2
            scrollDragging = true
            // Updates the scroll at once, so a press on the track moves the thumb to centre on the
            // mouse before any drag happens.
            updateScrollDrag(my)
            return true
        }
        return false
    }

    private fun updateScrollDrag(my: Int) {
        val range = sbViewH - sbThumbH
        if (range <= 0 || sbMax <= 0) return
        val thumbTop = (my - scrollGrab).coerceIn(sbTop, sbTop + range)
        // Maps the thumb position back to a scroll offset. With range 75 and sbMax 300, a thumb 37
        // px down gives 37*300/75 = 148. The multiplication is done in Long so a large product
        // cannot overflow.
        scrollOffsets[sectionIndex] = ((thumbTop - sbTop).toLong() * sbMax / range).toInt().coerceIn(0, sbMax)
    }

    protected fun drawSectionHeader(g: class_332, x: Int, y: Int, width: Int, title: String) {
        // The header bar is a fixed 12 px tall, with the title drawn 4 px in and 2 px down.
        g.method_25294(x, y, x + width, y + 12, -10576332)
        g.method_51433(font, ellipsize(title, width - 8, false), x + 4, y + 2, -1, false)
    }

    private fun addParagraphs(rows: ArrayList<Row>, text: String?, colW: Int, scale: Float = textScale) {
        // Null or blank text adds no rows. Otherwise every newline starts a paragraph, and an
        // empty line inside the text becomes a 3 px gap.
        text?.takeIf { it.isNotBlank() }?.split("\n")?.forEach { para ->
            if (para.isBlank()) {
                rows.add(GapRow(3))
                return@forEach
            }
            val paragraph = class_2561.method_43473()
            var end = 0
            // end tracks where the last match stopped. "Use [[Key]] now" becomes the plain "Use ",
            // then a bold "Key", then the remaining " now".
            for (match in boldText.findAll(para)) {
                paragraph.method_27693(para.substring(end, match.range.first))
                paragraph.method_10852(class_2561.method_43470(match.groupValues[1]).method_27692(class_124.field_1067))
                end = match.range.last + 1
            }
            paragraph.method_27693(para.substring(end))
            // The wrap width is divided by the scale because the lines are drawn scaled. A column
            // of 200 at scale 0.8 wraps at 250 unscaled units.
            val lines = font.method_1728(paragraph, (colW / scale).toInt())
            rows.add(ParagraphRow(lines, scale))
            rows.add(GapRow(2))
        }
    }

    private fun addSpoilers(
        rows: ArrayList<Row>,
        spoilers: List<WikiSpoiler>,
        keyPrefix: String,
        colW: Int,
        indent: Int,
        indentNested: Boolean = true,
        cycleHabitatBlocks: Boolean = false
    ) {
        spoilers.forEach { spoiler ->
            val key = keyPrefix + "/" + spoiler.title
            // The key is the chain of titles back from the root, so open state belongs to the
            // path. Two sibling spoilers with the same title share one open state.
            val open = key in openSpoilers
            val summary = spoiler.summary
            // A spoiler with a summary uses a reward-style row as its clickable header instead of
            // a plain title row.
            if (summary != null) {
                rows.add(SpoilerRewardRow(summary, indent, key, open))
            } else {
                rows.add(SpoilerHeaderRow(key, spoiler.title, open, indent))
            }
            if (open) {
                val cookingRecipes = spoiler.cookingRecipes ?: emptyList()
                val rewards = spoiler.rewards ?: emptyList()
                if (cookingRecipes.isNotEmpty()) {
                    // groupBy keeps tiers in the order they first appear. Each tier gets a gap, a
                    // bold tier line, and then each recipe's wrapped effect text followed by its
                    // grid.
                    for ((tier, recipes) in cookingRecipes.groupBy { it.tier }) {
                        rows.add(GapRow(3))
                        val tierLine = class_2561.method_43470("Tier $tier").method_27692(class_124.field_1067)
                            .method_30937()
                        rows.add(SpoilerLineRow(tierLine, -10576332, indent))
                        for (recipe in recipes) {
                            font.method_1728(class_2561.method_43470(recipe.effect), wrapWidth(colW - indent - 6))
                                .forEach { rows.add(SpoilerLineRow(it, -11184811, indent)) }
                            rows.add(CookingPotGridRow(recipe, colW, indent))
                        }
                    }
                } else if (rewards.isNotEmpty()) {
                    // Cooking recipes take priority over rewards, and rewards over plain content
                    // lines. Rewards under a summary header are indented 16 px more.
                    val rewardIndent = if (summary != null) indent + 16 else indent
                    rewards.forEach { rows.add(SpoilerRewardRow(it, rewardIndent)) }
                } else {
                    spoiler.content.forEach { raw ->
                        val m = SPOILER_COLOR.find(raw)
                        when {
                            raw.isBlank() -> rows.add(GapRow(2))
                            raw.startsWith("icon|") -> {
                                // The limit of 4 lets the name field contain '|'. A line with
                                // fewer fields is dropped, and a count that is not a number
                                // becomes 0.
                                val p = raw.split("|", limit = 4)
                                if (p.size == 4) {
                                    rows.add(
                                        SpoilerIconRow(
                                            p[1], p[2].toIntOrNull() ?: 0,
                                            DungeonLootFormatter.formatEntryName(p[3]), indent
                                        )
                                    )
                                }
                            }
                            raw.startsWith("serveritem:") -> {
                                val name = DungeonLootFormatter.formatEntryName(raw.removePrefix("serveritem:"))
                                font.method_1728(class_2561.method_43470("\u2022 $name"), wrapWidth(colW - 6 - indent))
                                    .forEach { rows.add(SpoilerLineRow(it, -11184811, indent)) }
                            }
                            m != null -> {
                                // The six hex digits fill only the colour bits, so the fixed alpha
                                // byte is ORed in to make the colour opaque.
                                val color = 0xFF000000.toInt() or m.groupValues[1].toInt(16)
                                font.method_1728(class_2561.method_43470(m.groupValues[2]), wrapWidth(colW - 6 - indent))
                                    .forEach { rows.add(SpoilerLineRow(it, color, indent)) }
                            }
                            else -> {
                                // Any other line is drawn as a bullet, wrapped to the column minus
                                // the indent and 6 px, in a colour chosen from the line's text.
                                val color = streakLineColor(raw)
                                font.method_1728(class_2561.method_43470("\u2022 $raw"), wrapWidth(colW - 6 - indent))
                                    .forEach { rows.add(SpoilerLineRow(it, color, indent)) }
                            }
                        }
                    }
                }
                // Portraits, items and child spoilers are added after whichever content branch
                // ran, each with an optional heading that is skipped when blank.
                spoiler.portraits?.takeIf { it.isNotEmpty() }?.let {
                    spoiler.portraitsHeading?.takeIf { heading -> heading.isNotBlank() }?.let { heading ->
                        rows.add(SubHeaderRow(heading, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(PortraitGridRow(it, colW - indent))
                    rows.add(GapRow(2))
                }
                spoiler.items?.takeIf { it.isNotEmpty() }?.let { items ->
                    spoiler.itemsHeading?.takeIf { heading -> heading.isNotBlank() }?.let { heading ->
                        rows.add(SubHeaderRow(heading, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(ItemGridRow(items, colW - indent, cycleHabitatBlocks))
                    rows.add(GapRow(2))
                }
                spoiler.spoilers?.takeIf { it.isNotEmpty() }?.let {
                    val childIndent = if (indentNested) indent + 8 else indent
                    // Recursion passes this spoiler's key as the prefix. Children sit 8 px deeper
                    // only when indentNested is true, and they inherit both flags.
                    addSpoilers(rows, it, key, colW, childIndent, indentNested, cycleHabitatBlocks)
                }
            }
            // A closed summary row stands without a trailing gap.
            if (summary != null && !open) return@forEach
            // Every open spoiler, and every closed spoiler without a summary, ends with a 2 px
            // gap; closed summary rows stack tightly.
            rows.add(GapRow(2))
        }
    }

    /*
     * Builds the scrolling content of a wiki section screen. buildRows turns a section's blocks,
     * call-to-action, tiers, portraits, spoilers, modules and items into a flat list of Row objects.
     * Each row reports its height, draws itself at a given position and may consume clicks. Module
     * entries are routed by type name to row builders such as the dungeon loot table. That table reads
     * the screen's own selection fields (loot mode, chosen dungeon, expanded categories) each time
     * buildRows runs, so those fields decide which buttons are highlighted and which odds appear.
     */

    /** Builds the content rows for a section. */
    protected fun buildRows(section: WikiSection, colW: Int): List<Row> {
        // Rows are appended in a fixed order: a leading gap, the blocks or else the description,
        // then the call-to-action, tiers, portraits, shoulder search and spoilers, modules, items
        // and a trailing gap.
        val rows = ArrayList<Row>()
        rows.add(GapRow(3))

        // Blocks take precedence, so a section with any blocks never renders its description.
        if (!section.blocks.isNullOrEmpty()) {
            for (b in section.blocks) {
                if (!b.heading.isNullOrBlank()) {
                    rows.add(SubHeaderRow(b.heading, iconStack(b.icon, b.iconData)))
                    rows.add(GapRow(1))
                }
                addParagraphs(rows, b.text, colW)
                // A block button is added only for a non-blank label; clicking it passes its
                // action to sendWikiAction, which drops blank actions.
                b.button?.takeIf { it.label.isNotBlank() }?.let { btn ->
                    rows.add(ButtonsRow(listOf(BtnSpec(btn.label, false) { sendWikiAction(btn.action) })))
                    rows.add(GapRow(1))
                }
                if (!b.portraits.isNullOrEmpty()) {
                    rows.add(PortraitGridRow(b.portraits, colW))
                    rows.add(GapRow(2))
                }
                if (!b.items.isNullOrEmpty()) {
                    if (!b.itemsHeading.isNullOrBlank()) {
                        rows.add(SubHeaderRow(b.itemsHeading, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(ItemGridRow(b.items, colW))
                    rows.add(GapRow(2))
                }
                if (!b.spoilers.isNullOrEmpty()) {
                    // The path argument joins the section title and block heading with a slash; a
                    // null heading is concatenated as the text null.
                    addSpoilers(
                        rows, b.spoilers, section.title + "/" + b.heading,
                        colW, 0, b.indentNestedSpoilers,
                    )
                }
                rows.add(GapRow(3))
            }
        } else {
            // Without blocks, the description is drawn at subheadScale when the section has
            // search, otherwise at textScale.
            addParagraphs(rows, section.description, colW, scale = if (sectionHasSearch(section)) subheadScale else textScale)
        }

        // The button appears only when both label and href are non-blank; on click it passes this
        // screen and the href to class_407.method_49623.
        section.cta?.takeIf { it.label.isNotBlank() && it.href.isNotBlank() }?.let { cta ->
            rows.add(ButtonsRow(listOf(BtnSpec(cta.label, false) {
                class_407.method_49623(this, cta.href)
            })))
            rows.add(GapRow(2))
        }

        section.tiers?.takeIf { it.isNotEmpty() }?.let { tiers ->
            rows.add(GapRow(3))
            addTierRows(rows, tiers, colW)
        }

        section.portraits?.takeIf { it.isNotEmpty() }?.let {
            rows.add(GapRow(3))
            rows.add(PortraitGridRow(it, colW))
        }

        val sectionSpoilers = section.spoilers.orEmpty()
        // The search row exists only for shoulder-effect sections, even when they have no
        // spoilers.
        if (section.hasShoulderEffects) {
            rows.add(GapRow(3))
            rows.add(ShoulderSearchRow())
        }
        // Filtering applies only with a non-blank query. For example, a query matching none of 10
        // spoilers yields an empty list, and the not-found note below is shown instead.
        val displaySpoilers = if (section.hasShoulderEffects && searchQuery.isNotBlank()) {
            matchingShoulderEffects(sectionSpoilers)
        } else {
            sectionSpoilers
        }
        if (displaySpoilers.isNotEmpty()) {
            rows.add(GapRow(3))
            // cycleHabitatBlocks is true only for the habitats section of the daycare page.
            addSpoilers(
                rows, displaySpoilers, section.title, colW, 0,
                cycleHabitatBlocks = WikiState.currentPageId == "daycare" && section.id == "habitats",
            )
        } else if (section.hasShoulderEffects && searchQuery.isNotBlank()) {
            addParagraphs(rows, "No shoulder effects found for that Pokemon.", colW)
        }

        // Types are compared ignoring case, so "DungeonLoot" and "dungeonloot" both reach
        // addDungeonLootRows; an unknown type matches no branch and adds nothing.
        section.modules?.forEach { module ->
            when {
                module.type.equals("dungeonLoot", ignoreCase = true) -> addDungeonLootRows(rows, colW)
                module.type.equals("dungeonBosses", ignoreCase = true) -> addDungeonBossRows(rows, colW)
                module.type.equals("raidBosses", ignoreCase = true) -> addRaidBossRows(rows, colW)
                module.type.equals("spawnInfo", ignoreCase = true) -> addSpawnInfoRows(rows, colW)
                module.type.equals("titanLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "titanLoot", "Loot Table")
                module.type.equals("megaRaids", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "megaRaids", "Reward Loot Table")
                module.type.equals("supplyDrops", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "supplyDrops", "Loot Table")
                module.type.equals("ultraLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "ultraLoot", "Loot Table")
                module.type.equals("ultraNestRewards", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "ultraNestRewards", "Nest Loot")
                module.type.equals("raidTierLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "raidTierLoot")
                module.type.equals("hideoutTierLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "hideoutTierLoot")
                module.type.equals("driflootLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "driflootLoot")
                // Only research milestones pass weighted = false; the other stacked tables keep
                // the default.
                module.type.equals("researchMilestones", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "researchMilestones", weighted = false)
                module.type.equals("trialLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "trialLoot", "Loot Pool")
                module.type.equals("undergroundMineLoot", ignoreCase = true) ->
                    addUndergroundMineLootRows(rows, colW)
                module.type.equals("undergroundRaidLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundRaidLoot", "Raid Loot Pool")
                module.type.equals("undergroundEvoTradeLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundEvoTradeLoot", "Evolution Stone Trade Loot Pool")
                module.type.equals("dowsingLoot", ignoreCase = true) ->
                    addDowsingLootRows(rows, colW)
                module.type.equals("pokeStops", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "pokeStops", "Loot Pool")
                module.type.equals("fishingOdds", ignoreCase = true) ->
                    addFishingOddsRows(rows, colW)
            }
        }
        section.items?.takeIf { it.isNotEmpty() }?.let {
            rows.add(GapRow(3))
            if (!section.itemsHeading.isNullOrBlank()) {
                rows.add(SubHeaderRow(section.itemsHeading, null))
                rows.add(GapRow(2))
            }
            rows.add(ItemGridRow(it, colW))
        }
        rows.add(GapRow(5))
        return rows
    }

    private fun addDungeonLootRows(rows: ArrayList<Row>, colW: Int) {
        // Reads loot once into a local, so the null and empty checks and all later uses see the
        // same value.
        val data = loot
        if (data == null || data.isEmpty) {
            rows.add(GapRow(2)); rows.add(NoteRow("No loot data available."))
            return
        }
        val modes = data.modes.orEmpty()
        val activeDrops: Map<String, WikiDropTable>
        rows.add(GapRow(2))
        // With a mode list, the mode buttons come from the data. Without one, a fixed Normal/Hard
        // Mode pair is shown, and any mode other than "hard" reads the normal drops.
        if (modes.isNotEmpty()) {
            // Falling back to the first mode guarantees the first { } lookup on the next line
            // finds a match.
            if (modes.none { it.key == lootMode }) lootMode = modes.first().key
            activeDrops = modes.first { it.key == lootMode }.drops
            val modeButtons = modes.map { mode ->
                BtnSpec(mode.label, lootMode == mode.key) { setLootMode(mode.key) }
            }
            wrapButtons(modeButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        } else {
            activeDrops = if (lootMode == "hard") data.hardModeDrops else data.drops
            rows.add(ButtonsRow(listOf(
                BtnSpec("Normal", lootMode == "normal") { setLootMode("normal") },
                BtnSpec("Hard Mode", lootMode == "hard") { setLootMode("hard") },
            )))
        }
        rows.add(GapRow(3))
        val dungeons = lootKeys(activeDrops.keys)
        // For example, switching to a mode whose drops lack the selected dungeon resets it to the
        // first listed id, or to null when that mode has no dungeons.
        if (lootDungeon == null || lootDungeon !in dungeons) lootDungeon = dungeons.firstOrNull()
        val dungeonButtons = dungeons.map { id ->
            BtnSpec(dungeonName(id), id == lootDungeon) { lootDungeon = id }
        }
        wrapButtons(dungeonButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        rows.add(GapRow(3))
        // Stops after the dungeon buttons when no table exists for the selection, including when
        // lootDungeon is null.
        val table = activeDrops[lootDungeon] ?: return
        // The second argument is true only when the data has no mode list.
        DungeonLootFormatter.categories(table, modes.isEmpty()).forEach { category ->
            val key = lootMode + "/" + lootDungeon + "/" + category.label
            val expanded = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "${category.label} (${category.odds.size})", expanded))
            if (expanded) {
                // An expanded but empty category shows a single dash note rather than no rows at
                // all.
                if (category.odds.isEmpty()) rows.add(NoteRow("\u2014"))
                else category.odds.forEach { entry ->
                    rows.add(OddRow(entry.name, entry.percent, entry.iconItem, entry.iconData, entry.species, entry.aspects))
                }
            }
            rows.add(GapRow(2))
        }
    }

    private fun sendWikiAction(action: String) {
        // Sends only non-blank actions, and only when the packet can be sent on the current
        // connection; otherwise the click does nothing.
        if (action.isNotBlank() && ClientPlayNetworking.canSend(WikiActionPacket.ID)) {
            ClientPlayNetworking.send(WikiActionPacket(action))
        }
    }

    /*
     * Builds the loot sections of a wiki screen as a flat list of rows that the caller lays out top to
     * bottom by each row's height. Each builder reads sub-tables from extraLoot and appends
     * spacer, note, button, header and entry rows to the caller's list. Two maps outlive a single
     * build: openLootCategories decides which headers show their entries, and extraLootSel remembers
     * the chosen sub-table or region per loot type. Button callbacks only change this state, so a
     * change becomes visible once the rows are built again.
     */

    // ---- loot ---------------------------------------------------------------------------------

    private fun addExtraLootRows(rows: ArrayList<Row>, colW: Int, type: String, heading: String) {
        // A null loot source and a null or empty table both end in the same notice.
        val sub = extraLoot?.table(type)
        if (sub.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }
        rows.add(GapRow(2))
        val keys = sub.keys.toList()
        // A single sub-table needs no selector buttons.
        val selKey = if (keys.size == 1) {
            keys[0]
        } else {
            val remembered = extraLootSel[type]
            // A remembered key that is no longer present is replaced by the first key and written
            // back, so keys [A, B] with a stored C select A.
            val selected = if (remembered == null || remembered !in keys) {
                keys.first().also { extraLootSel[type] = it }
            } else {
                remembered
            }
            // The callback only records the key; the highlighted button and the listed odds change
            // on the next build.
            val buttons = keys.map { key -> BtnSpec(key, key == selected) { extraLootSel[type] = key } }
            wrapButtons(buttons, colW).forEach { rows.add(ButtonsRow(it)) }
            rows.add(GapRow(2))
            selected
        }
        // A selected key with no table yields an empty list, giving a header that reads "(0)".
        val odds = DungeonLootFormatter.odds(sub[selKey].orEmpty())
        val key = "extraLoot/$type/$selKey"
        val open = key in openLootCategories
        rows.add(CategoryHeaderRow(key, "$heading (${odds.size})", open))
        if (open) {
            for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
        }
        rows.add(GapRow(2))
    }

    /**
     * Gives every sub-table its own collapsible header with no selector; with weighted false,
     * entries are listed by name without a percentage.
     */
    private fun addStackedLootRows(rows: ArrayList<Row>, colW: Int, type: String, weighted: Boolean = true) {
        val tables = extraLoot?.table(type)
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }
        rows.add(GapRow(2))
        for ((subKey, entries) in tables) {
            val children = if (weighted) {
                DungeonLootFormatter.odds(entries).map { odd ->
                    OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects)
                }
            } else {
                entries.map { entry ->
                    OddRow(DungeonLootFormatter.entryName(entry), null, entry.iconItem, entry.iconData, entry.species, entry.aspects)
                }
            }
            val key = "extraLoot/$type/$subKey"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$subKey (${children.size})", open))
            if (open) {
                // An expanded but empty category shows a dash so it does not look broken.
                if (children.isEmpty()) rows.add(NoteRow("—"))
                else children.forEach { rows.add(it) }
            }
            rows.add(GapRow(2))
        }
    }

    /**
     * Groups dowsing sub-tables by region, shows one region at a time through buttons, and gives
     * each entity within it a header.
     */
    private fun addDowsingLootRows(rows: ArrayList<Row>, colW: Int) {
        val type = "dowsingLoot"
        val tables = extraLoot?.table(type)
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }
        // Sub-table keys are "region|category"; keys without both parts are skipped.
        val regions = LinkedHashMap<String, MutableMap<String, List<WikiLootEntry>>>()
        for ((key, entries) in tables) {
            val separator = key.indexOf('|')
            // "A|B" splits into region A and entity B; keys with no bar (-1), a leading bar (0) or
            // a trailing bar (last index) are skipped.
            if (separator <= 0 || separator == key.lastIndex) continue
            val region = key.substring(0, separator)
            val entity = key.substring(separator + 1)
            // Keys sharing a region merge into one map, and insertion order fixes the order of
            // buttons and headers.
            regions.getOrPut(region) { LinkedHashMap() }[entity] = entries
        }
        if (regions.isEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }
        // Only the part before '|' is compared, so a stored "region|entity" also selects its
        // region; an unknown region falls back to the first and is stored.
        val selectedRegion = extraLootSel[type]
            ?.substringBefore('|')
            ?.takeIf { it in regions }
            ?: regions.keys.first().also { extraLootSel[type] = it }

        rows.add(GapRow(2))
        // With a single region, no selector buttons are shown.
        if (regions.size > 1) {
            val buttons = regions.keys.map { region -> BtnSpec(region, region == selectedRegion) { extraLootSel[type] = region } }
            wrapButtons(buttons, colW).forEach { rows.add(ButtonsRow(it)) }
            rows.add(GapRow(3))
        }
        for ((entity, entries) in regions[selectedRegion].orEmpty()) {
            val odds = DungeonLootFormatter.odds(entries)
            // The region is part of the key, so the same entity keeps separate open state in each
            // region.
            val key = "extraLoot/$type/$selectedRegion|$entity"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$entity (${odds.size})", open))
            if (open) {
                if (odds.isEmpty()) {
                    rows.add(NoteRow("—"))
                } else {
                    for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
                }
            }
            rows.add(GapRow(2))
        }
    }

    private fun addFishingOddsRows(rows: ArrayList<Row>, colW: Int) {
        val tables = extraLoot?.table("fishingOdds")
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No fishing odds available."))
            return
        }
        // A stored selection wins only when its part before '|' is a known location; the buttons
        // remove it so it cannot undo a newer pick on the next build.
        extraLootSel["fishingOdds"]?.substringBefore('|')?.takeIf { it in fishingLocations }?.let { fishingLocation = it }
        rows.add(GapRow(2))
        val locations = fishingLocations.map { location ->
            BtnSpec(location, location == fishingLocation) {
                fishingLocation = location
                extraLootSel.remove("fishingOdds")
            }
        }
        wrapButtons(locations, colW).forEach { rows.add(ButtonsRow(it)) }
        rows.add(GapRow(3))
        // Rods are shown in fishingRods order, and a rod with no odds at this location gets no
        // header.
        for (rod in fishingRods) {
            // Sub-table keys are "<location>|<rod>", for example "Kuudra|Magma Rod".
            val subKey = "$fishingLocation|$rod"
            val odds = DungeonLootFormatter.odds(tables[subKey].orEmpty())
            if (odds.isEmpty()) continue
            val key = "extraLoot/fishingOdds/$subKey"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$rod (${odds.size})", open))
            if (open) {
                for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
            }
            rows.add(GapRow(2))
        }
    }

    /*
     * Builds the wiki screen's pages as flat lists of Row objects, each of which draws itself at a
     * given position and may handle clicks. Each page builder appends spacers, headers and detail rows
     * to a shared list. It checks the open-state sets first, so a collapsed header adds only itself
     * and an expanded one also adds its children. Open states, the selected mine and per-portrait
     * model states live in fields, so they carry over every time a page's rows are built again. Boss
     * portraits draw species models inside a clipped, translated and scaled pose.
     */

  private inner class NoteRow(val text: String) : Row() {
    override val navigationKeys = listOf(text)
    override val height = lineH
    override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
      drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
    }
  }

  /** Render one wrapped spawn-biome line, indented under its Pokémon. */
  private inner class SpawnBiomeRow(val line: class_5481) : Row() {
    override val height = lineH
    override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
      // Indented 14 px so biome lines sit under their Pokémon row.
      drawScaled(g, line, x + 14, y, 0xFF8A8A8A.toInt())
    }
  }

  /** Mining loot: one button per mine, then a collapsible category per tier of the selected mine. */
  private fun addUndergroundMineLootRows(rows: ArrayList<Row>, colW: Int) {
    val data = extraLoot?.table("undergroundMineLoot")
    if (data.isNullOrEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No mining loot data available."))
      return
    }
    val overall = LinkedHashMap<String, MutableMap<Int, List<WikiLootEntry>>>()
    for ((k, raw) in data) {
      // Keys are "mine|tier", split at the last bar, so a mine name may contain '|'. A key with no
      // bar or an empty mine name (sep <= 0) is skipped, and so is a non-integer tier; "deep|3"
      // gives mine "deep", tier 3.
      val sep = k.lastIndexOf('|')
      if (sep <= 0) continue
      val mine = k.substring(0, sep)
      val tier = k.substring(sep + 1).toIntOrNull() ?: continue
      // LinkedHashMap keeps mines in first-seen order, which fixes the button order and the
      // default selection.
      overall.getOrPut(mine) { LinkedHashMap() }[tier] = raw
    }
    if (overall.isEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No mining loot data available."))
      return
    }
    val prefix = "extraLoot/undergroundMineLoot"
    // The stored selection is reused only while that mine still exists; otherwise the first mine
    // is chosen and stored so later builds agree.
    val mine = extraLootSel["undergroundMineLoot"]?.takeIf { it in overall }
        ?: overall.keys.first().also { extraLootSel["undergroundMineLoot"] = it }
    rows.add(GapRow(2))
    // one button per mine, wrapped into rows
    val btns = overall.keys.map { m ->
      BtnSpec(m, m == mine) {
        // The click only records the selection; the highlighted button and tier list follow it
        // when rows are built again.
        extraLootSel["undergroundMineLoot"] = m
      }
    }
    for (line in wrapButtons(btns, colW)) rows.add(ButtonsRow(line))
    rows.add(GapRow(3))
    // toSortedMap orders tiers numerically, so tier 10 comes after tier 2 rather than after 1.
    for ((tier, list) in (overall[mine] ?: emptyMap()).toSortedMap()) {
      val odds = DungeonLootFormatter.odds(list)
      val key = "$prefix/$mine/$tier"
      val open = key in openLootCategories
      // The header count is the number of odds entries, shown whether or not the category is open.
      rows.add(CategoryHeaderRow(key, "Tier $tier (${odds.size})", open))
      if (open) {
        for (o in odds) rows.add(OddRow(o.name, o.percent, o.iconItem, o.iconData, o.species, o.aspects))
      }
      rows.add(GapRow(2))
    }
  }

  private fun addDungeonBossRows(rows: ArrayList<Row>, colW: Int) {
    val bosses = bosses
    if (bosses == null || bosses.isEmpty) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No boss data available."))
      return
    }
    rows.add(GapRow(2))
    // A lone "legendary" set without hard bosses: one plain grid, no dungeon headers.
    val flat =
        bosses.dungeons.entries.singleOrNull()?.takeIf {
          it.key == "legendary" && it.value.hard.isEmpty()
        }
    if (flat != null) {
      rows.add(BossGridRow(flat.value.regular, "${flat.key}/reg", colW))
      rows.add(GapRow(2))
      return
    }
    // The comparison is lowercase, and hiddenBossDungeons is empty here, so no dungeon is filtered
    // out.
    val keys = bosses.dungeons.keys.filter { it.lowercase() !in hiddenBossDungeons }
    for (dungeon in sortDungeons(keys)) {
      val tiers = bosses.dungeons[dungeon] ?: continue
      val open = dungeon in openBossDungeons
      rows.add(BossDungeonHeaderRow(dungeon, dungeonName(dungeon), open))
      if (open) {
        rows.add(GapRow(2))
        rows.add(SubHeaderRow("Regular Bosses", null))
        rows.add(GapRow(1))
        // Regular and hard grids get different keys ("<dungeon>/reg" and "<dungeon>/hard"),
        // keeping their portrait keys apart.
        rows.add(BossGridRow(tiers.regular, "$dungeon/reg", colW))
        rows.add(GapRow(3))
        rows.add(SubHeaderRow("Hard Mode Bosses", null))
        rows.add(GapRow(1))
        rows.add(BossGridRow(tiers.hard, "$dungeon/hard", colW))
      }
      rows.add(GapRow(2))
    }
  }

  private fun addRaidBossRows(rows: ArrayList<Row>, colW: Int) {
    val bosses = raidBosses
    if (bosses == null || bosses.isEmpty) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No boss data available."))
      return
    }
    rows.add(GapRow(2))
    rows.add(SubHeaderRow("Raid Bosses", null))
    rows.add(GapRow(1))
    rows.add(BossGridRow(bosses.bosses, "raid", colW))
  }

  /** Add the spawn-info table as collapsible, wrapped rows. */
  private fun addSpawnInfoRows(rows: ArrayList<Row>, colW: Int) {
    val spawn = spawnInfo
    if (spawn == null || spawn.isEmpty) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No spawn data available."))
      return
    }
    rows.add(GapRow(2))
    for ((type, mons) in spawn.types) {
      val open = type in openSpawnTypes
      rows.add(SpawnTypeRow(type, "${DungeonLootFormatter.formatEntryName(type)} (${mons.size})", open))
      if (!open) continue
      for ((mon, biomes) in mons) {
        val k = "$type/$mon"
        val mOpen = k in openSpawnMons
        rows.add(SpawnMonRow(k, DungeonLootFormatter.formatEntryName(mon), mOpen))
        if (!mOpen) continue
        // An empty biome list still yields one line, "Spawns: Unknown", so an opened Pokémon never
        // shows nothing.
        val text = if (biomes.isEmpty()) "Spawns: Unknown" else "Spawns: " + biomes.joinToString(", ")
        // Wraps 16 px narrower than the column to leave room for the 14 px indent of
        // SpawnBiomeRow.
        for (ln in font.method_1728(class_2561.method_43470(text), wrapWidth(colW - 16))) {
          rows.add(SpawnBiomeRow(ln))
        }
      }
      rows.add(GapRow(2))
    }
  }

  /**
   * Species-render a [boss] portrait clipped inside the [size] square at [x],[y], keeping one
   * [FloatingState] per [key] in [bossStates].
   */
  private fun renderBossPortrait(
      g: class_332,
      boss: WikiBoss,
      x: Int,
      y: Int,
      size: Int,
      key: String,
      poseScale: Float = 2.5f,
      topOffset: Float = 2f,
      modelScale: Float = 4.5f,
  ) {
    // An unknown species returns here, before the scissor is enabled or the pose pushed, so there
    // is nothing to undo.
    val id = NORM_ID.replace(boss.species.lowercase(), "")
    val species = PokemonSpecies.getByName(id) ?: return
    // One state per key lets each portrait keep its own model state from frame to frame.
    val state = bossStates.getOrPut(key) { FloatingState() }
    // Inset by 1 px on every side so the model is clipped inside the square's border.
    enableLayoutScissor(g, x + 1, y + 1, x + size - 1, y + size - 1)
    val ms = g.method_51448()
    ms.method_22903()
    // The model is anchored at the horizontal centre of the square, topOffset pixels below its top
    // edge.
    ms.method_22904(x + size / 2.0, y.toDouble() + topOffset, 0.0)
    ms.method_22905(poseScale, poseScale, 1f)
    // runCatching swallows any rendering failure, so the pose pop and scissor disable below always
    // run.
    runCatching {
      drawProfilePokemon(
          RenderablePokemon(species, boss.aspects.toSet()),
          ms,
          Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
          state = state,
          partialTicks = lastPartialTick,
          scale = modelScale,
      )
    }
    ms.method_22909()
    disableLayoutScissor(g)
  }

  /** Resolve a species id to its translated display name (falls back to the raw id). */
  protected fun displayNameFor(species: String): String {
    // Same normalization as the portrait lookup, so both resolve a given id to the same species.
    val norm = species.lowercase().replace(NORM_ID, "")
    return PokemonSpecies.getByName(norm)?.translatedName?.string ?: species
  }

  /** Parse a `#RRGGBB` colour as opaque ARGB, falling back to [default]. */
  private fun parseColor(hex: String?, default: Int): Int {
    if (hex == null) return default
    val h = hex.removePrefix("#")
    // Parses the hex as an Int and ORs in full alpha: "#FF8800" gives 0xFFFF8800. A missing value,
    // non-hex text or digits beyond the Int range throw and fall back to default.
    return runCatching { (0xFF000000 or h.toInt(16).toLong()).toInt() }.getOrDefault(default)
  }

  /** Whether a tier is open: its default state, flipped when [key] is in [tierToggles]. */
  private fun tierOpen(t: WikiTier, key: String): Boolean =
      t.expanded xor (key in tierToggles)

    /*
     * Builds the wiki screen's list of rows from tiers of portraits and filters them through a typed
     * search query. The query is parsed once per distinct string into name words, ability, type and
     * move filters, and stat comparisons. The parse and each portrait's match result are cached, and
     * those caches are cleared when the query text or the tutor learnset object changes. The helpers
     * normalise ids, pick the form that a set of aspects selects, and choose a donor form whose
     * learnset stands in for a form that has none of its own.
     */

    /**
     * When a search is active, a tier is open exactly when some portrait matches, and tierOpen is
     * ignored. The header count shows the filtered size. The key depends on the tier's position in
     * the list.
     */
    private fun addTierRows(rows: ArrayList<Row>, tiers: List<WikiTier>, colW: Int) {
        val searching = isSearching()
        tiers.forEachIndexed { ti, tier ->
            val key = "tier/$ti"
            val mons = if (searching) tier.pokemon.filter { matchesSearch(it) } else tier.pokemon
            val open = if (searching) mons.isNotEmpty() else tierOpen(tier, key)
            val accent = parseColor(tier.color, 0xFF5E9E34.toInt())
            rows.add(TierHeaderRow(key, "${tier.name} (${mons.size})", open, accent))
            if (open) {
                rows.add(GapRow(2))
                rows.add(TierGridRow(mons, key, colW))
            }
            rows.add(GapRow(3))
        }
    }

    private fun matchesSearch(p: WikiPortrait): Boolean {
        if (!isSearching()) return true
        val parsed = parsedSearch()
        val learnsetData = PokedexData.tutorLearnset
        // A new learnset object clears both caches, since move matches may depend on tutor data.
        // parsedSearch has already run by this point, so the query has been reparsed first if it
        // changed.
        if (searchLearnsetRef !== learnsetData) {
            searchLearnsetRef = learnsetData
            searchMatchCache.clear()
            searchLearnableCache.clear()
        }
        return searchMatchCache.getOrPut(p) { parsed.matches(p) }
    }

    /**
     * A blank query, or one that parses to an empty search, shows every tier unfiltered.
     */
    private fun isSearching(): Boolean =
        searchQuery.isNotBlank() && !parsedSearch().isEmpty

    private fun parsedSearch(): ParsedSearch {
        val cached = parsedSearchCache
        if (cached != null && parsedSearchFor == searchQuery) return cached

        val ab = mutableListOf<String>()
        val ty = mutableListOf<String>()
        val mv = mutableListOf<String>()
        val st = mutableListOf<Pair<Stats, (Int) -> Boolean>>()
        val nameParts = mutableListOf<String>()

        // Drop the spaces around comparison operators so "atk > 100" becomes one token
        val canonical = SEARCH_OPERATOR_SPACING.replace(searchQuery.trim()) { it.groupValues[1] }
        // Splits on commas and spaces and drops empty pieces, so "ability:levitate,,type:ghost"
        // gives two tokens.
        val tokens = canonical.split(',', ' ').filter { it.isNotEmpty() }
        var i = 0
        while (i < tokens.size) {
            val tk = tokens[i]
            val lower = tk.lowercase()
            val prop = SEARCH_PROPERTY_TOKEN.find(lower)
            if (prop != null) {
                // If normalising leaves nothing, as with "type:-", the token falls through to the
                // stat check and then becomes name text.
                var token = normId(prop.groupValues[2])
                if (token.isNotEmpty()) {
                    val kind = prop.groupValues[1]
                    // Multi-word names: join up to three following bare words, kept only once they form a known id
                    if ((kind == "ability" || kind == "move") && !knownFilterId(kind, token)) {
                        var candidate = token
                        var j = i
                        var found = false
                        // Looks at most three following bare words ahead and stops at the first
                        // joined id the registry knows. For example, "move:swords dance" tries
                        // "swordsdance". If nothing is found, the extra words are left to be
                        // parsed as names.
                        while (j + 1 < tokens.size && j - i < 3 && isBareSearchWord(tokens[j + 1])) {
                            candidate += normId(tokens[j + 1].lowercase())
                            j++
                            if (knownFilterId(kind, candidate)) {
                                found = true
                                break
                            }
                        }
                        if (found) {
                            token = candidate
                            // Moves i onto the last joined word, so the i++ below skips every word
                            // that was consumed.
                            i = j
                        }
                    }
                    when (kind) {
                        "ability" -> ab += token
                        "type" -> ty += token
                        "move" -> mv += token
                    }
                    i++
                    continue
                }
            }
            val sf = SEARCH_STAT_TOKEN.find(lower)
            val stat = sf?.let { SEARCH_STAT_KEYS[it.groupValues[1]] }
            val n = sf?.groupValues?.get(3)?.toIntOrNull()
            // If the stat key is unknown or the number does not fit in an Int, the whole
            // original-case token becomes name text. For example, "foo>3" ends up as a name word.
            if (sf != null && stat != null && n != null) {
                // Only ">", ">=", "<" and "<=" are named here, so "=" falls to else and tests
                // equality.
                val test: (Int) -> Boolean = when (sf.groupValues[2]) {
                    ">" -> { v -> v > n }
                    ">=" -> { v -> v >= n }
                    "<" -> { v -> v < n }
                    "<=" -> { v -> v <= n }
                    else -> { v -> v == n }
                }
                st += stat to test
            } else nameParts += tk
            i++
        }
        val nm = nameParts.joinToString(" ")

        val parsed = ParsedSearch(nm, ab, ty, mv, st)
        // Runs once per distinct query text, because later calls return the cached parse.
        if (parsed.moves.isNotEmpty()) DeltaClient.requestResearchSync()
        parsedSearchFor = searchQuery
        parsedSearchCache = parsed
        // Stored match results belong to the previous parse.
        searchMatchCache.clear()
        return parsed
    }

    /**
     * Type values, and any other kind, are accepted without a lookup.
     */
    private fun knownFilterId(key: String, value: String): Boolean = when (key) {
        "ability" -> Abilities.get(value) != null
        "move" -> Moves.getByName(value) != null
        else -> true
    }

    private fun isBareSearchWord(token: String): Boolean {
        val lower = token.lowercase()
        if (SEARCH_PROPERTY_TOKEN.containsMatchIn(lower)) return false
        val sf = SEARCH_STAT_TOKEN.find(lower)
        // A stat-shaped token with an unknown key, such as "foo>5", still counts as a bare word
        // and can be joined into a name.
        return sf == null || SEARCH_STAT_KEYS[sf.groupValues[1]] == null
    }

    /**
     * Collects normalised names from the level-up, TM and egg moves, plus tutor moves found by
     * national dex number and form name. Tutor ids that Moves cannot resolve are skipped, and
     * duplicates collapse in the set.
     */
    private fun buildLearnableSet(species: Species, form: FormData): Set<String> {
        val learnable = HashSet<String>()
        fun add(move: MoveTemplate) {
            learnable.add(normId(move.name))
        }
        form.moves.levelUpMoves.values.flatten().forEach { add(it) }
        form.moves.tmMoves.forEach { add(it) }
        form.moves.eggMoves.forEach { add(it) }
        val tl = PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves?.get(form.name)
        tl?.forEach { id -> Moves.getByNumericalId(id)?.let { add(it) } }
        return learnable
    }

    protected fun normId(species: String): String = species.lowercase().replace(NORM_ID, "")

    /**
     * For example, aspects {"alolan","shiny"} pick a form whose aspects are ["alolan"]. On equal
     * aspect counts, maxByOrNull keeps the earlier form.
     */
    protected fun resolveForm(species: Species, aspects: Set<String>): FormData =
        species.forms
            .filter { it.aspects.isNotEmpty() && it.aspects.all { a -> a in aspects } }
            .maxByOrNull { it.aspects.size }
            ?: species.standardForm

    private fun learnsetForm(species: Species, form: FormData): FormData {
        if (hasOwnLearnset(species, form)) return form

        val donors = species.forms.filter { it !== form && hasOwnLearnset(species, it) }
        // The donor's aspects must be non-empty and a strict subset of this form's aspects. The
        // donor with the most aspects wins.
        donors.filter { it.aspects.isNotEmpty() && it.aspects.size < form.aspects.size && form.aspects.containsAll(it.aspects) }
            .maxByOrNull { it.aspects.size }?.let { return it }

        // Otherwise pick the donor whose name tokens are the largest subset of this form's, the rest naming another form
        val displayForm = formNameTokens(form.name)
        val speciesForms = species.forms.map { formNameTokens(it.name).toSet() }.toSet()
        var best: FormData? = null
        var bestSize = 0
        var bestPos = Int.MAX_VALUE
        for (form2 in donors) {
            val donorName = formNameTokens(form2.name)
            if (donorName.isEmpty() || donorName.size >= displayForm.size || !displayForm.containsAll(donorName)) continue
            // The tokens left over must themselves be some form's full name tokens. For example, a
            // display form [a, b] with donor [a] needs a form named [b].
            if ((displayForm - donorName.toSet()).toSet() !in speciesForms) continue
            // The earliest position of any donor token in the display name. Among donors of equal
            // size, the one with the smaller position wins.
            val pos = donorName.minOf { displayForm.indexOf(it) }
            if (donorName.size > bestSize || (donorName.size == bestSize && pos < bestPos)) {
                best = form2
                bestSize = donorName.size
                bestPos = pos
            }
        }

        // With no suitable donor, the form keeps its own, possibly empty, learnset.
        return best ?: form
    }

    /*
     * Shows a wiki screen's Pokemon data panel. Selecting a portrait resets the panel's scroll, drag
     * and open-category state, then requests a research sync. Each frame the panel looks up the
     * species, resolves its form from the portrait's aspects and builds rows. It clamps the scroll,
     * draws only the visible rows inside a scissor, then draws a scrollbar. The scroll offset, content
     * and view heights and scrollbar geometry are shared fields that each render rewrites.
     */

    /**
     * True only when the form holds a different moves object and at least one of its level-up, TM
     * or egg lists differs by equality. A distinct but equal copy gives false.
     */
    private fun hasOwnLearnset(species: Species, form: FormData): Boolean {
        val own = form.moves
        val base = species.moves
        return own !== base && (own.levelUpMoves != base.levelUpMoves || own.tmMoves != base.tmMoves || own.eggMoves != base.eggMoves)
    }

    /**
     * Splits on hyphen, underscore and space after lowercasing and drops empty pieces, so "Mega
     * Y-Form" gives [mega, y, form].
     */
    private fun formNameTokens(name: String): List<String> =
        name.lowercase().split('-', '_', ' ').filter { it.isNotEmpty() }

    private fun selectMon(p: WikiPortrait) {
        selectedMon = p
        infoScroll = 0
        infoScrollDragging = false
        openMoveCats.clear()
        DeltaClient.requestResearchSync()
    }

    private fun renderInfoTitle(g: class_332) {
        val title = "Pokemon Data"
        // Centres the title in a 191-wide span: a title 81 wide starts (191 - 81) / 2 = 55 in.
        drawScaled(g, title, infoPanelX() + (191 - sw(title)) / 2, infoPanelY() + 15, 0xFFFFFFFF.toInt())
    }

    private fun renderInfoPlaceholder(g: class_332) {
        val x = infoPanelX()
        val y = infoPanelY()
        blitk(g.method_51448(), POKEMON_INFO_BACKGROUND, x, y, 207, 191)
        renderInfoTitle(g)
        val prompt = "SELECT A POKEMON"
        drawScaled(
            g,
            prompt,
            x + 22 + (147 - sw(prompt, factScale)) / 2,
            y + 104,
            0xFF555555.toInt(),
            factScale,
        )
        // A zero maximum marks the scrollbar as having no range while nothing is selected.
        infoSbMax = 0
    }

    private fun renderInfoPanel(g: class_332, p: WikiPortrait, mx: Int, my: Int) {
        val x = infoPanelX()
        val y = infoPanelY()
        blitk(g.method_51448(), POKEMON_INFO_BACKGROUND, x, y, 207, 191)
        renderInfoTitle(g)

        val species = PokemonSpecies.getByName(normId(p.species))
        val title = p.name.ifEmpty { species?.translatedName?.string ?: p.species }

        // close (x) button
        val close = infoCloseRect()
        // Both ranges are half-open, so the right and bottom edges of the rectangle are outside
        // it.
        val overClose = mx in close[0]..<close[2] && my in close[1]..<close[3]
        if (overClose) g.method_25294(close[0], close[1], close[2], close[3], 0x33FFFFFF)
        drawScaled(g, "x", close[0] + 3, close[1] + 2, 0xFFFFFFFF.toInt())

        drawSectionHeader(g, x + 22, y + 31, 147, title)

        if (species == null) {
            infoSbMax = 0
            lastInfoContentHeight = 0
            lastInfoViewHeight = 144
            drawScaled(g, "Pokemon data unavailable.", x + 22, y + 46 + 4, 0xFF555555.toInt())
            return
        }

        val form = resolveForm(species, p.aspects.toSet())
        val bRect = infoBodyRect()
        val bx0 = bRect[0]
        val by0 = bRect[1]
        val bx1 = bRect[2]
        val by1 = bRect[3]
        val bw = bx1 - bx0 - 2
        val rows = buildInfoRows(species, form, bw)
        val contentH = rows.sumOf { it.height }
        lastInfoContentHeight = contentH
        lastInfoViewHeight = by1 - by0
        val maxScroll = maxOf(0, contentH - (by1 - by0))
        // Re-clamped every frame because the row list, and so its height, can change between
        // frames.
        infoScroll = infoScroll.coerceIn(0, maxScroll)

        enableLayoutScissor(g,bx0, by0, bx1, by1)
        val over = mx in bx0..<bx1 && my in by0..<by1
        // Int.MIN_VALUE keeps rows from reacting to a pointer that lies outside the clipped body.
        val rmx = if (over) mx else Int.MIN_VALUE
        val rmy = if (over) my else Int.MIN_VALUE
        var cy = by0 - infoScroll
        for (row in rows) {
            // Rows entirely above or below the body are skipped, but their heights still advance
            // cy.
            if (cy + row.height >= by0 && cy <= by1) {
                row.draw(g, bx0, cy, bw, rmx, rmy)
            }
            cy += row.height
        }
        disableLayoutScissor(g)

        infoSbMax = maxScroll
        if (maxScroll > 0) {
            val sbX = x + 166
            val viewH = by1 - by0
            // The thumb is scaled to the visible share with a 12-pixel minimum. Viewing 144 of 288
            // gives 144 * 144 / 288 = 72.
            val thumbH = maxOf(12, viewH * viewH / contentH)
            // With the same numbers the maximum scroll is 144, so at scroll 72 the thumb sits (144
            // - 72) * 72 / 144 = 36 below the top.
            val thumbY = by0 + (viewH - thumbH) * infoScroll / maxScroll
            g.method_25294(sbX, by0, sbX + 3, by1, 0xFFC7B994.toInt())
            g.method_25294(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF5E9E34.toInt())
            // These geometry fields are written only when the content overflows, so otherwise they
            // keep their last values.
            infoSbX = sbX
            infoSbTop = by0
            infoSbViewH = viewH
            infoSbThumbH = thumbH
        }
    }

    /*
     * Builds and drives the info panel of a wiki screen: a selected Pokémon's type, abilities, base
     * stats and move lists become a list of fixed-height rows, stacked top to bottom and offset by
     * infoScroll. Rows are rebuilt from species and form whenever needed, so a click is hit-tested by
     * walking a fresh list and summing row heights. The info scrollbar fields are read by the drag
     * methods and must hold the current bar geometry before a drag starts. Loot mode switching and
     * greedy button wrapping sit beside this panel logic.
     */

    private inner class InfoHeaderRow(val title: String) : Row() {
        /**
         * The bottom pixel row is left unfilled as spacing, since draw fills only height - 1.
         */
        override val height = if (factScale < 1.0f) 10 else 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val h = height - 1
            g.method_25294(x, y, x + width, y + h, -0xa161cc)
            // Centres the 8-pixel text: with factScale 1 the height is 11, h is 10, and the offset
            // is (10 - 8) / 2 = 1.
            drawScaled(g, title, x + 4, y + ((h - 8 * factScale) / 2f).toInt(), -0x1, factScale)
        }
    }

    private inner class InfoNoteRow(val text: String) : Row() {
        override val height = lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x + 2, y, -0xaaaaab)
        }
    }

    protected fun buildInfoRows(species: Species, form: FormData, colW: Int): List<Row> {
        val rows = ArrayList<Row>()
        rows.add(GapRow(2))
        rows.add(InfoHeaderRow("Type"))
        rows.add(GapRow(1))
        for (t in listOfNotNull(form.primaryType, form.secondaryType)) rows.add(TypeLineRow(t))
        rows.add(GapRow(3))
        rows.add(InfoHeaderRow("Abilities"))
        rows.add(GapRow(1))
        val abs = form.abilities.toList()
        // Regular abilities are deduplicated by their translated display name.
        val normalAbs = abs.filterNot { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
        val normalNames = normalAbs.map { it.template.displayName.asTranslated().string }.toSet()
        // Hidden abilities that share a name with a regular one are not listed twice.
        val hiddenAbs = abs.filter { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
            .filterNot { normalNames.contains(it.template.displayName.asTranslated().string) }
        // A dash appears only when the form has no abilities at all.
        if (normalAbs.isEmpty() && hiddenAbs.isEmpty()) rows.add(InfoNoteRow("—"))
        for (a in normalAbs) rows.add(AbilityRow(a.template.displayName.asTranslated().string, false, a.template.description.asTranslated()))
        for (a in hiddenAbs) rows.add(AbilityRow(a.template.displayName.asTranslated().string, true, a.template.description.asTranslated()))
        rows.add(GapRow(3))
        rows.add(InfoHeaderRow("Base Stats"))
        rows.add(GapRow(1))
        for ((label, stat) in listOf("HP" to Stats.HP, "Atk" to Stats.ATTACK, "Def" to Stats.DEFENCE,
                "SpA" to Stats.SPECIAL_ATTACK, "SpD" to Stats.SPECIAL_DEFENCE, "Spe" to Stats.SPEED))
            // A stat missing from baseStats is shown as 0.
            rows.add(StatBarRow(label, form.baseStats[stat] ?: 0))
        rows.add(GapRow(3))
        val lf = learnsetForm(species, form)
        // Levels are sorted in ascending order, and each level's moves become entries labelled
        // like "Lv 5  " followed by the move name.
        val lvl = lf.moves.levelUpMoves.entries.sortedBy { it.key }.flatMap { (lvl, ts) ->
            ts.map { MoveEntry("Lv $lvl  ${it.displayName.string}", it.elementalType, it.description) }
        }
        val tm = lf.moves.tmMoves; val egg = lf.moves.eggMoves
        val speciesNum = species.nationalPokedexNumber
        // Tutor moves come from PokedexData, keyed by national dex number and then by the learnset
        // form's name. Numeric ids that Moves cannot resolve are dropped.
        val pokedexEntry = PokedexData.tutorLearnset[speciesNum]
        val tutorFormName = lf.name
        val tutorNumIds: List<Int>? = pokedexEntry?.tutorMoves?.get(tutorFormName)
        val tutor = tutorNumIds?.mapNotNull { Moves.getByNumericalId(it) } ?: emptyList()
        fun entries(moves: List<MoveTemplate>): List<MoveEntry> =
            moves.map { MoveEntry(it.displayName.string, it.elementalType, it.description) }
        addMoveCat(rows, "Level-Up Moves", lvl, false); addMoveCat(rows, "TM Moves", entries(tm), false)
        // Loading is true only when no tutor id list exists for this form, so an open, empty
        // category reads "Loading…" instead of "None".
        addMoveCat(rows, "Tutor Moves", entries(tutor), tutorNumIds == null)
        addMoveCat(rows, "Egg Moves", entries(egg), false)
        rows.add(GapRow(4))
        return rows
    }

    /**
     * Always adds the category header and a trailing 2-pixel gap. Move lines follow only when the
     * title is in openMoveCats.
     */
    private fun addMoveCat(rows: ArrayList<Row>, title: String, moves: List<MoveEntry>, loading: Boolean) {
        val open = title in openMoveCats
        rows.add(MoveCatRow(title, moves.size, open, loading))
        if (open) {
            if (moves.isEmpty()) rows.add(InfoNoteRow(if (loading) "Loading…" else "None"))
            else for (m in moves) rows.add(MoveLineRow(m))
        }
        rows.add(GapRow(2))
    }

    /**
     * Masks to 24-bit RGB, which drops any alpha. A null type gives grey 0x888888.
     */
    private fun typeColor(t: ElementalType?) = ((t?.hue) ?: 0x888888) and 0xFFFFFF

    /**
     * Bands are checked in order, so a value of 95 fails the first two tests and gets the third
     * colour.
     */
    private fun statColor(v: Int) = when {
        v < 60 -> -0x2EAAC5
        v < 90 -> -0x2670CB
        v < 110 -> -0x3446C6
        v < 130 -> -0x7040C1
        else -> -0xB057C1
    }

    private fun handleInfoClick(portrait: WikiPortrait, mx: Int, my: Int): Boolean {
        val (ix, iy, ix2, iy2) = infoBodyRect()
        if (mx < ix || mx > ix2 || my < iy || my > iy2) return false
        val sp = PokemonSpecies.getByName(normId(portrait.species)) ?: return false
        val form = resolveForm(sp, portrait.aspects.toSet())
        var y = iy - infoScroll
        val aw = ix2 - ix - 2
        // Rows start at iy - infoScroll, so rows scrolled above the panel still add their heights.
        // The first row whose band holds the cursor and whose click returns true takes the click
        // and plays the sound.
        for (r in buildInfoRows(sp, form, aw)) {
            if (my >= y && my < y + r.height && r.click(mx, my, ix, y, aw)) {
                playClick()
                return true
            }
            y += r.height
        }
        return false
    }

    private fun startInfoScrollDrag(mx: Int, my: Int): Boolean {
        if (selectedMon == null || infoSbMax <= 0) return false
        // The horizontal hit area runs from infoSbX - 3 to infoSbX + 6, which is wider than the
        // bar itself.
        if (mx < infoSbX - 3 || mx > infoSbX + 3 + 3 || my < infoSbTop || my > infoSbTop + infoSbViewH) return false
        val th = infoSbThumbH
        // The thumb top is proportional to the scroll. For example, with a view height of 100, a
        // thumb of 20 and a scroll of 50 out of 100, ty is top + 40.
        val ty = infoSbTop + (infoSbViewH - th) * infoScroll / infoSbMax
        // Grabbing outside the thumb centres it on the cursor.
        infoScrollGrab = if (my in ty..(ty + th)) my - ty else th / 2
        infoScrollDragging = true
        // Applies the drag at once, so clicking the track jumps straight to that spot.
        updateInfoScrollDrag(my)
        return true
    }

    private fun updateInfoScrollDrag(my: Int) {
        val th = infoSbThumbH
        val range = infoSbViewH - th
        if (range <= 0 || infoSbMax <= 0) return
        val thumbY = (my - infoScrollGrab).coerceIn(infoSbTop, infoSbTop + range)
        // Inverse of the thumb mapping, with a Long product against overflow. A thumb 40 pixels
        // into a range of 80 with a maximum of 100 gives a scroll of 50.
        infoScroll = (((thumbY - infoSbTop).toLong() * infoSbMax) / range).toInt().coerceIn(0, infoSbMax)
    }

    private fun setLootMode(key: String) {
        // Re-selecting the current mode keeps the chosen dungeon.
        if (lootMode == key) return
        lootMode = key
        val data = loot
        // The first mode entry with a matching key wins. Otherwise "hard" falls back to
        // hardModeDrops and any other key to drops, and lootDungeon resets to the first key, or
        // null.
        val modeDrops = (data?.modes ?: emptyList()).firstOrNull { it.key == key }?.drops
            ?: when (key) {
                "hard" -> data?.hardModeDrops
                else -> data?.drops
            }
        lootDungeon = lootKeys(modeDrops?.keys ?: emptySet()).firstOrNull()
    }

    /**
     * Greedy wrapping: each button is its label width + 8, with 3 pixels after it. With colW 100
     * and widths of 40, running widths 43 and 86 fit, but 126 breaks the line. A line always holds
     * at least one button, even an oversized one.
     */
    private fun wrapButtons(items: List<BtnSpec>, colW: Int): List<List<BtnSpec>> {
        val lines = ArrayList<List<BtnSpec>>()
        var cur = ArrayList<BtnSpec>()
        var curW = 0
        for (it in items) {
            val w = sw(it.label) + 8
            if (curW + w > colW && cur.isNotEmpty()) { lines.add(cur); cur = ArrayList(); curW = 0 }
            cur.add(it); curW += w + 3
        }
        if (cur.isNotEmpty()) lines.add(cur)
        return lines
    }

    /*
     * Runs a paged, in-game wiki with a text column, an image carousel, a detail panel, search and a
     * full-screen image viewer. Presses, drags, releases, wheel turns and keys all pass the open
     * lightbox first, which takes every event while it is shown; after that each handler tries its
     * targets in a fixed order and stops at the first one that uses the event. Per-section scroll and
     * image state is kept in maps keyed by sectionIndex, and changeSection resets all of the page's
     * passing state. The render pass stores geometry such as lastImageFrame and the last content and
     * view heights, which the input handlers read back, so clicks and scrolls depend on at least one
     * earlier render.
     */

    /**
     * While the lightbox is open a press is always used, and a left press only sets up a possible
     * pan or backdrop close. Otherwise a left press is tested against each target in priority
     * order.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val lb = lightbox
        if (lb != null) {
            if (button == 0 && !lb.closing) { lbDragging = true; lbDragMoved = false }
            return true
        }
        if (button == 0) {
            val ox = originX(); val oy = originY()
            // All hit tests below use these converted coordinates, not the raw mouseX and mouseY.
            val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)

            // Includes all four edges, unlike the half-open ranges used for the close button and
            // the panels below.
            fun hit(r: IntArray) = mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3]

            leftNavRect(ox, oy)?.let  { if (hit(it)) { changeSection(-1); return true } }
            rightNavRect(ox, oy)?.let { if (hit(it)) { changeSection(1);  return true } }

            // The open detail's close button and scrollbar get the click first.
            val mon = selectedMon
            if (mon != null) {
                val close = infoCloseRect()
                if (mx in close[0]..<close[2] && my in close[1]..<close[3]) {
                    selectedMon = null; infoScroll = 0; infoScrollDragging = false; playClick(); return true
                }
                if (startInfoScrollDrag(mx, my)) return true
            }

            if (handleSuggestionClick(mx, my)) return true
            if (startScrollDrag(mx, my)) return true

            val sectionList = sections
            // With no sections there is nothing to index, so the press goes on to the superclass.
            if (sectionList.isEmpty()) return super.method_25402(mouseX, mouseY, button)
            val section  = sectionList[sectionIndex]
            val images   = section.images()
            val hasImg   = images.isNotEmpty()
            val imgRect  = if (hasImg) { if (imageOnLeft(section)) leftRect() else rightRect() } else null
            val textRect = textRect(section)

            // Clicking the search box focuses it and consumes the click; any other
            // click blurs it.
            searchFocused = false
            if (sectionHasSearch(section)) {
                // The box starts 18 px below the text rect's top (4 px padding plus 14) and is 15
                // px tall; a rect top of 40 gives a hit band of y 58 to 72.
                val sy = textRect[1] + 4 + 14
                if (mx >= textRect[0] + 4 && mx <= textRect[2] - 4 && my >= sy && my < sy + 15) {
                    searchFocused = true
                    playClick()
                    return true
                }
            }

            // Image clicks count only inside the image slot, which is checked before
            // handleImageClick runs.
            if (imgRect != null && mx in imgRect[0]..<imgRect[2] && my in imgRect[1]..<imgRect[3]
                && handleImageClick(images, imgRect, mx, my)) return true

            // The info panel blocks clicks from reaching the page behind it.
            if (mon != null) {
                // Presses inside the panel are used whether or not handleInfoClick acted on them,
                // so rows behind it never react.
                val panel = infoPanelRect()
                if (mx in panel[0]..<panel[2] && my in panel[1]..<panel[3]) {
                    if (handleInfoClick(mon, mx, my)) return true
                    return true
                }
            }

            if (handleTextClick(section, textRect, mx, my)) return true

            return super.method_25402(mouseX, mouseY, button)
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** True when a click was consumed by the image — a dot jump, or the lightbox. */
    private fun handleImageClick(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Boolean {
        // A press on a dot jumps the carousel to that image and pauses auto-advance.
        dotIndexAt(imgs, rect, mx, my)?.let {
            mediaIndices[sectionIndex] = it; pauseCarousel(); playClick(); return true
        }
        // Frame stored by the last render; until one has run it is null and the lightbox cannot
        // open here.
        val frame  = lastImageFrame
        if (imgs.isNotEmpty() && frame != null && mx in frame[0]..<frame[2] && my in frame[1]..<frame[3]) {
            // The stored index is clamped to the image range, so a stored 4 with 3 images opens
            // image 2.
            openLightbox(imgs, rect, (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1))
            pauseCarousel()
            return true
        }
        return false
    }

    /** The index of the indicator dot under (mx, my), or null. */
    private fun dotIndexAt(imgs: List<WikiMedia>, rect: IntArray, mx: Int, my: Int): Int? {
        // One image or none draws no dots, so there is nothing to hit.
        if (imgs.size <= 1) return null
        val areaW = rect[2] - rect[0]
        val dot = 3; val gap = 5
        // Dots are 3 px wide on a 5 px pitch, so the row spans n*5-2 px; 4 images give 18 px,
        // centred in the area.
        val totalW = imgs.size * gap - (gap - dot)
        var dotX = rect[0] + (areaW - totalW) / 2
        val dotY = rect[3] - 6
        for (di in imgs.indices) {
            // Each dot's hitbox is padded 2 px to the left and right, 3 above and 4 below, giving
            // a 3 px dot a 7 by 10 px target.
            if (mx in (dotX - 2)..<(dotX + dot + 2) && my in (dotY - 3)..<(dotY + dot + 4)) return di
            dotX += gap
        }
        return null
    }

    /**
     * Finds the row under the click in the scrolled text column and lets that
     * row consume the click.
     */
    private fun handleTextClick(
        section: WikiSection, rect: IntArray, mx: Int, my: Int,
    ): Boolean {
        val textX = rect[0] + 4
        val textY = textContentTop(rect, section)
        val textH = rect[3] - 4
        // Inset 4 px on each side, with 3 more px taken from the width; rows are built for this
        // same width.
        val textW = rect[2] - 4 - textX - 3
        // Presses outside the visible content box are ignored, so rows scrolled out of view cannot
        // be clicked.
        if (mx !in textX..(rect[2] - 4) || my !in textY..textH) return false
        val scroll = scrollOffsets[sectionIndex] ?: 0
        var y = textY - scroll
        // Heights are added up from the scrolled top, and the first row whose band holds my gets
        // the click; with textY 50 and scroll 30, the first row starts at y 20.
        for (line in buildRows(section, textW)) {
            if (my in y..<(y + line.height) && line.click(mx, my, textX, y, textW)) {
                playClick(); return true
            }
            y += line.height
        }
        return false
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        lightbox?.let { lb ->
            if (lbDragging && !lb.closing) {
                // Pans by the raw screen delta, which lightboxRect adds to the centred target.
                lb.panX += deltaX.toFloat(); lb.panY += deltaY.toFloat()
                lbDragMoved = true
                return true
            }
        }
        val my = layoutMouseY(mouseY)
        // A drag on the info-panel scrollbar comes before one on the text scrollbar.
        if (infoScrollDragging) { updateInfoScrollDrag(my); return true }
        if (scrollDragging) { updateScrollDrag(my); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // An active scrollbar drag ends first and uses the release.
        if (infoScrollDragging) { infoScrollDragging = false; return true }
        if (scrollDragging) { scrollDragging = false; return true }
        lightbox?.let { lb ->
            // A click on the backdrop (no drag) closes the lightbox.
            if (lbDragging && !lbDragMoved && !lb.closing && !pointInLightboxImage(lb, mouseX, mouseY))
                beginCloseLightbox()
            lbDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /** Wheel-zooms the lightbox; otherwise scrolls the info panel when the cursor
     *  is over it, or else the wiki text column. */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Each wheel unit scales zoom by 15%, clamped to 0.5–5; zoom 1 with scrollY 1 becomes
        // 1.15, and with -1 becomes 0.85. Wheel input is still used while the lightbox closes.
        lightbox?.let { lb -> if (!lb.closing) lb.zoom = (lb.zoom * (1f + 0.15f * scrollY.toFloat())).coerceIn(0.5f, 5f); return true }
        val mx = layoutMouseX(mouseX); val my = layoutMouseY(mouseY)
        if (selectedMon != null) {
            val panel = infoPanelRect()
            if (mx in panel[0]..<panel[2] && my in panel[1]..<panel[3]) {
                val maxSb = maxOf(0, lastInfoContentHeight - lastInfoViewHeight)
                // 12 px per wheel unit; a positive scrollY lowers the offset, moving toward the
                // top.
                infoScroll = (infoScroll - (scrollY * 12).toInt()).coerceIn(0, maxSb)
                return true
            }
        }
        val maxSb = maxOf(0, lastTextContentHeight - lastTextViewHeight)
        val cur = scrollOffsets[sectionIndex] ?: 0
        // The text column always uses the wheel, even when there is nothing to scroll.
        scrollOffsets[sectionIndex] = (cur - (scrollY * 12).toInt()).coerceIn(0, maxSb)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (lightbox != null) {
            when (keyCode) {
                // Esc or E starts the close animation; every other key is used and ignored while
                // the lightbox is open.
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_E -> beginCloseLightbox()
            }
            return true
        }
        // The search box owns the keyboard while focused. Enter accepts the
        // highlighted suggestion (or unfocuses), Tab accepts the highlighted or
        // first one; ↑/↓ move the highlight; Esc unfocuses; Backspace edits.
        // Printable characters arrive via method_25400.
        if (searchFocused) {
            val opts = searchSuggestions()
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> searchFocused = false
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER ->
                    opts.getOrNull(suggestionIndex)?.let(::acceptSuggestion) ?: run { searchFocused = false }

                GLFW.GLFW_KEY_TAB -> {
                    val pick = opts.getOrNull(if (suggestionIndex >= 0) suggestionIndex else 0)
                    if (pick != null) acceptSuggestion(pick)
                }
                GLFW.GLFW_KEY_BACKSPACE -> if (searchQuery.isNotEmpty()) searchQuery = searchQuery.dropLast(1)
                // Down stops at the last suggestion; Up can go down to -1, which means no
                // highlight.
                GLFW.GLFW_KEY_DOWN -> if (opts.isNotEmpty()) suggestionIndex = (suggestionIndex + 1).coerceAtMost(opts.lastIndex)
                GLFW.GLFW_KEY_UP -> suggestionIndex = (suggestionIndex - 1).coerceAtLeast(-1)
            }
            return true
        }
        // Esc closes the detail panel before the superclass's default Esc handling can run.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedMon != null) {
            selectedMon = null; infoScroll = 0; infoScrollDragging = false; playClick(); return true
        }
        when (keyCode) {
            // Arrows use the key only when a move is possible, so at either end the key goes on to
            // the superclass.
            GLFW.GLFW_KEY_RIGHT -> if (sectionIndex < sections.size - 1) { changeSection(1); return true }
            GLFW.GLFW_KEY_LEFT  -> if (sectionIndex > 0) { changeSection(-1); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Control characters and '§' are rejected. The query is capped at 64 characters, and
        // characters past the cap are still used.
        if (searchFocused && !codePoint.isISOControl() && codePoint != '§') {
            if (searchQuery.length < 64) searchQuery += codePoint
            return true
        }
        return super.method_25400(codePoint, modifiers)
    }

    /**
     * Passes parent, which may be null, to method_1507 of field_22787 rather than just closing.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    private fun changeSection(dir: Int) {
        // The target is clamped, so a step past either end does nothing: no sound and no reset.
        val next = (sectionIndex + dir).coerceIn(0, sections.size - 1)
        if (next == sectionIndex) return
        sectionIndex = next
        selectedMon = null; infoScroll = 0; infoScrollDragging = false
        // Search text, open move categories and info scrollbar state belong to the page being
        // left.
        infoSbMax = 0; openMoveCats.clear(); searchQuery = ""; searchFocused = false
        // Restarts carousel timing and clears the cross-fade source for the new section.
        imgAdvanceAt = 0L; imgFadePrev = -1
        playClick()
    }

    protected fun playClick() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    // ── Lightbox ────────────────────────────────────────────────────────────
    private fun openLightbox(imgs: List<WikiMedia>, rect: IntArray, idx: Int) {
        val res  = resolveMedia(imgs[idx].src)
        val tex  = res.texture; val iw = res.width; val ih = res.height
        // When there are several images, 14 px at the bottom of the slot is kept for the dots.
        val dots = if (imgs.size > 1) 14 else 0
        val areaW = rect[2] - rect[0]; val areaH = rect[3] - dots - rect[1]
        // The starting scale fits the image in the slot, so the animation starts where the
        // thumbnail is drawn; a 200×100 area with a 400×400 image gives 0.25.
        val s1   = min(areaW.toFloat() / iw, areaH.toFloat() / ih)
        lightbox = Lightbox(
            tex, iw, ih,
            srcCenterX = rect[0] + areaW / 2f, srcCenterY = rect[1] + areaH / 2f,
            srcScale   = s1, startMillis = System.currentTimeMillis(),
        )
        lbDragging = false; playClick()
    }

    /** Whether the image lightbox is currently open. */
    protected val lightboxOpen: Boolean get() = lightbox != null

    /** Opens the image lightbox for [src], starting centered at (centerX, centerY) at [scale]. */
    protected fun openLightboxAt(src: String, centerX: Float, centerY: Float, scale: Float) {
        val res = resolveMedia(src)
        lightbox = Lightbox(res.texture, res.width, res.height, centerX, centerY, scale, System.currentTimeMillis())
        lbDragging = false; playClick()
    }

    private fun beginCloseLightbox() {
        val lb = lightbox ?: return
        // A second close request is ignored so the running animation is not restarted.
        if (lb.closing) return
        // Resetting startMillis makes renderLightbox time the 180 ms close from this moment.
        lb.closing = true; lb.startMillis = System.currentTimeMillis(); playClick()
    }

    private fun lightboxRect(lb: Lightbox, e: Float): Triple<Float, Float, Float> {
        // Fits 85% of the screen on the tighter side, times the wheel zoom; an 800×600 screen and
        // a 400×400 image give min(1.7, 1.275) = 1.275.
        val fitScale  = min(field_22789 * 0.85f / lb.imgW, field_22790 * 0.85f / lb.imgH) * lb.zoom
        val targetCX  = field_22789 / 2f + lb.panX; val targetCY = field_22790 / 2f + lb.panY
        // An e of 0 gives the thumbnail's centre and scale, and an e of 1 gives the fitted,
        // centred and panned view; values in between blend linearly.
        val cx = lb.srcCenterX + (targetCX - lb.srcCenterX) * e
        val cy = lb.srcCenterY + (targetCY - lb.srcCenterY) * e
        val s  = lb.srcScale   + (fitScale - lb.srcScale)   * e
        return Triple(cx, cy, s)
    }

    private fun pointInLightboxImage(lb: Lightbox, mx: Double, my: Double): Boolean {
        // Tested against the fully open geometry (e = 1) in raw screen coordinates.
        val (cx, cy, s) = lightboxRect(lb, 1f)
        val hw = lb.imgW * s / 2f; val hh = lb.imgH * s / 2f
        return mx >= cx - hw && mx <= cx + hw && my >= cy - hh && my <= cy + hh
    }

    /** Drawn on top of everything, full-screen. Opening eases in over 180ms; on
     *  close the same timing runs in reverse and the lightbox frees itself when
     *  it finishes. */
    protected fun renderLightbox(g: class_332) {
        val lb = lightbox ?: return
        val rawElapsed = (System.currentTimeMillis() - lb.startMillis).toFloat()
        val rawT = (rawElapsed / 180f).coerceIn(0f, 1f)
        // The lightbox is freed here, during rendering, once the close has run its full 180 ms.
        if (lb.closing && rawT >= 1f) { lightbox = null; return }
        val t        = if (lb.closing) 1f - rawT else rawT
        // Smoothstep: t 0.5 gives e 0.5, and t 0.25 gives e ≈ 0.156.
        val e        = t * t * (3f - 2f * t)                 // smooth ease-in-out, both directions
        // The black backdrop reaches 85% opacity; at e = 1 the top byte is 217.
        val alpha    = (e * 0.85f * 255f).roundToInt() shl 24
        // Translated by 300 on z so the backdrop and image draw over the page; popped at the end.
        val pose     = g.method_51448(); pose.method_22903(); pose.method_46416(0f, 0f, 300f)
        g.method_25294(0, 0, field_22789, field_22790, alpha)
        val (cx, cy, s) = lightboxRect(lb, e)
        val rw = lb.imgW * s; val rh = lb.imgH * s
        // Coordinates are divided by s to match the scale = s argument, so the top-left lands at
        // (cx - rw/2, cy - rh/2).
        blitk(pose, lb.src, (cx - rw / 2f) / s, (cy - rh / 2f) / s, lb.imgH, lb.imgW, scale = s)
        // The hint shows only when the lightbox is fully open, not during either animation.
        if (!lb.closing && rawT >= 1f) {
            g.method_27534(font, class_2561.method_43471("deltaclient.ui.wiki.lightbox_hint"),
                field_22789 / 2, field_22790 - 14, 0xFFDDDDDD.toInt())
        }
        pose.method_22909()
    }

    /** Pixel width of [s] at [scale] (the text scale by default), rounded up. */
    protected fun sw(s: String, scale: Float = textScale) = ceil(font.method_1727(s) * scale).toInt()
    /**
     * Turns a column width into unscaled font units for wrapping; 150 px at scale 0.75 allows 200.
     */
    protected fun wrapWidth(colW: Int) = (colW / textScale).toInt()
    protected fun wrapWidth(colW: Int, scale: Float) = (colW / scale).toInt()

    /** Draws [s] at (x, y) scaled by [scale]; the position is divided by the scale
     *  and rounded, so the text lands on whole scaled pixels. */
    protected fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float = textScale) {
        // The push and pop keep the scale from carrying over into later draws.
        val pose = g.method_51448(); pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // x 10 at scale 0.75 becomes 13, which is drawn at 9.75 after scaling; so the text lands
        // within a fraction of a pixel of the request.
        g.method_51433(font, s, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false)
        pose.method_22909()
    }

    /** [drawScaled] for an already styled character sequence. */
    protected fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float = textScale) {
        val pose = g.method_51448(); pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        g.method_51430(font, seq, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false)
        pose.method_22909()
    }

    /*
     * Supplies the drawing and interaction pieces of a wiki screen. Its rows each report a height,
     * draw at a position they are given, may handle clicks, and expose keys that deep-link lookup
     * matches against. A hovered row does not draw its tooltip itself; it stores the tooltip content,
     * and sometimes the mouse position, in shared fields of the screen. Dungeon header rows keep their
     * expanded state in one shared set of keys, so the state survives across redraws. The remaining
     * helpers trim text with an ellipsis, build and scale item icons, draw buttons, assemble tooltips
     * and compare numbers for parsed search.
     */

    /**
     * Returns the text unchanged when it fits. Otherwise it removes one trailing character at a
     * time until the text plus an ellipsis fits. If maxWidth is very small, the loop empties the
     * string and the result is the ellipsis alone, which can still be wider than maxWidth.
     */
    protected fun ellipsize(text: String, maxWidth: Int, scaled: Boolean = true): String {
        // The scaled flag chooses whether widths come from sw or from font.method_1727, so it must
        // match how the caller draws the text.
        fun w(s: String) = if (scaled) sw(s) else font.method_1727(s)
        if (w(text) <= maxWidth) return text
        var t = text
        while (t.isNotEmpty() && w(t + "…") > maxWidth) t = t.dropLast(1)
        return t + "…"
    }

    private inner class BossGridRow(
        val bosses: List<WikiBoss>,
        val keyPrefix: String,
        val colW: Int,
    ) : Row() {
        /**
         * Blank species are dropped so that an empty key can never match a lookup.
         */
        override val navigationKeys: List<String> = bosses.map { it.species }.filter { it.isNotBlank() }
        private val tile = 28
        /**
         * Keeps at least one tile per row even when colW is narrower than a tile, which also
         * prevents division by zero.
         */
        private val perRow = max(1, colW / tile)
        /**
         * This is ceiling division. For example, 7 bosses with colW 100 gives perRow 3, then 3
         * rows and a height of 84. An empty list still takes one line for "None".
         */
        override val height: Int = if (bosses.isEmpty()) lineH else ((bosses.size + perRow - 1) / perRow) * tile

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (bosses.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            bosses.forEachIndexed { i, boss ->
                val cx = x + (i % perRow) * tile
                val cy = y + (i / perRow) * tile
                // Appending the index makes each tile's key distinct within this grid.
                renderBossPortrait(g, boss, cx, cy, tile, "$keyPrefix/$i")
                // Both ends of the range are inclusive, so on an edge shared by two tiles the
                // later tile in iteration sets the tooltip last.
                if (mouseX in cx..(cx + tile) && mouseY in cy..(cy + tile)) {
                    pendingTooltip = listOf(class_2561.method_43470(boss.species).method_27692(class_124.field_1068))
                    pendingTooltipX = mouseX
                    pendingTooltipY = mouseY
                }
            }
        }
    }

    private inner class AbilityRow(val name: String, val hidden: Boolean, val description: class_2561) : Row() {
        override val height = lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val label = if (hidden) "• $name (Hidden)" else "• $name"
            val color = if (hidden) 0xFFB07A12.toInt() else 0xFF555555.toInt()
            // Half-open ranges limit the hover test to exactly width by height pixels.
            val hovered = mouseX in x until (x + width) && mouseY in y until (y + height)
            if (hovered) g.method_25294(x, y, x + width, y + height, 0xFFDBE7C6.toInt())
            drawScaled(g, ellipsize(label, width - 2), x + 2, y, color)
            // The tooltip title reuses the label color, so hidden abilities keep their color in
            // the tooltip too.
            if (hovered) pendingFormattedTooltip = buildDescriptionTooltip(name, description, color)
        }
    }

    private inner class BossDungeonHeaderRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val navigationKeys: List<String> = listOf(key, label)
        /**
         * A height of 11 leaves one spare pixel below the 10-pixel bar used for drawing and hover.
         */
        override val height = 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + label, width - 6), x + 4, y + 2, 0xFF2A2A2A.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Clicks on the spare pixel below the bar are not consumed.
            if (mouseY > y + 10) return false
            // Toggle the dungeon section open/closed.
            if (!openBossDungeons.remove(key)) openBossDungeons.add(key)
            return true
        }
    }

    /**
     * Returns null for a null or blank id. Otherwise it resolves the id through
     * class_7923.field_41178 and builds a stack from the result. The data value is attached only
     * when it is positive.
     */
    private fun iconStack(id: String?, data: Int?): class_1799? {
        if (id.isNullOrBlank()) return null
        val item: class_1792 = class_7923.field_41178.method_10223(class_2960.method_60654(id))
        val stack = class_1799(item)
        if (data != null && data > 0) stack.method_57379(class_9334.field_49637, class_9280(data))
        return stack
    }

    // Renders the 16x16 item icon scaled to the given size.
    private fun renderIconScaled(g: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // Maps the 16-unit icon onto size pixels; for example, size 28 gives 1.75.
        val s = size / 16f
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22904(x.toDouble(), y.toDouble(), 0.0)
        pose.method_22905(s, s, 1f)
        g.method_51427(stack, 0, 0)
        pose.method_22909()
    }

    private data class BtnSpec(
        val label: String,
        val selected: Boolean,
        val onClick: () -> Unit,
    )

    /**
     * Trims the same way as ellipsize but passes an explicit scale to sw.
     */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String {
        if (sw(text, scale) <= maxWidth) return text
        var t = text
        while (t.isNotEmpty() && sw(t + "\u2026", scale) > maxWidth) t = t.dropLast(1)
        return t + "\u2026"
    }

    private fun drawButton(g: class_332, x: Int, y: Int, w: Int, h: Int, label: String, selected: Boolean, hovered: Boolean) {
        // Selected takes priority over hovered when choosing the fill.
        g.method_25294(x, y, x + w, y + h, if (selected) 0xFF5E9E34.toInt() else if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
        // Centers the label using its sw width. A label wider than w gets a negative offset and
        // starts left of x.
        drawScaled(g, label, x + (w - sw(label)) / 2, y + (h - lineH) / 2 + 1, if (selected) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
    }

    /**
     * Tries the keys in the given order and returns the index of the first row that matches the
     * first successful key, or null. A later key is tried only when no row matches any earlier
     * key. When normalized is true, both sides go through navigationToken and are compared
     * exactly; otherwise the comparison is case-insensitive.
     */
    private fun scrollToDeepLinkRowIndex(screen: WikiScreen, preferredKeys: List<String>, rows: List<Row>, normalized: Boolean): Int? {
        for (key in preferredKeys) {
            val wanted = if (normalized) screen.navigationToken(key) else key
            val index = rows.indexOfFirst { row ->
                row.navigationKeys.any { candidate ->
                    if (normalized) screen.navigationToken(candidate) == wanted else candidate.equals(wanted, ignoreCase = true)
                }
            }
            if (index >= 0) return index
        }
        return null
    }

    private fun addLearnableNames(learnable: HashSet<String>, screen: WikiScreen, move: MoveTemplate) {
        // Both the internal name and the displayed name are stored through normId, so membership
        // can be tested with either form.
        learnable.add(screen.normId(move.name))
        learnable.add(screen.normId(move.displayName.string))
    }

    /**
     * Produces one MoveEntry per template, in the same order.
     */
    private fun buildInfoRowEntries(moves: List<MoveTemplate>): List<MoveEntry> =
        moves.map { MoveEntry(it.displayName.string, it.elementalType, it.description) }

    private fun buildDescriptionTooltip(title: String, description: class_2561, titleColor: Int): List<class_5481> {
        // titleColor and 0xffffff drops the alpha byte before the color is applied.
        val header = class_2561.method_43470(title)
            .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(titleColor and 0xffffff)))
            .method_30937()
        // A blank description becomes one fixed placeholder line. Otherwise the description goes
        // through font.method_1728 with a width of 220.
        val lines = if (description.string.isBlank()) listOf(class_2561.method_43470("No description available.").method_27692(class_124.field_1080).method_30937()) else font.method_1728(description.method_27661().method_27692(class_124.field_1080), 220)
        return listOf(header) + lines
    }

    private fun buildSearchSuggestionsText(screen: WikiScreen, species: String): CharSequence {
        // Locale.ROOT keeps lowercasing independent of the user's locale.
        val value = species.lowercase(Locale.ROOT)
        return screen.normId(value)
    }

    /**
     * The candidate v is always on the left of the comparison, so parsedSearchGreater(5, 7) is
     * true. parsedSearchEqual is false whenever target is null.
     */
    private fun parsedSearchGreater(target: Int, v: Int): Boolean = v > target
    private fun parsedSearchGreaterOrEqual(target: Int, v: Int): Boolean = v >= target
    private fun parsedSearchLessOrEqual(target: Int, v: Int): Boolean = v <= target
    private fun parsedSearchLess(target: Int, v: Int): Boolean = v < target
    private fun parsedSearchEqual(target: Int?, v: Int): Boolean = target != null && v == target
    private fun parsedSearchGroupValue(it: MatchResult): CharSequence = it.groupValues[1]
    private fun buildTooltip(item: WikiItem): List<class_2561> {
        val lines = ArrayList<class_2561>()
        // Built from nameKey with item.name when nameKey is present, otherwise from item.name
        // alone. It is then styled with a fixed color and followed by one line per tooltip string.
        val name: class_5250 = item.nameKey?.let { key -> class_2561.method_48321(key, item.name) } ?: class_2561.method_43470(item.name)
        lines.add(name.method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(0x5E9E34)).method_10982(true)))
        item.tooltip.forEach { lines.add(class_2561.method_43470(it).method_27692(class_124.field_1080)) }
        return lines
    }

    /*
     * Builds a wiki page from Row objects that each report a height, draw themselves at a given
     * position and optionally handle clicks, using the same position and width for both. Rows share
     * screen state: category headers toggle keys in openLootCategories, recipe rows pick ingredient
     * variants with recipeCycleStep, and any hovered slot stores a tooltip together with its mouse
     * position. Clicking an ingredient that has a loot entry opens a WikiSearchScreen with this screen
     * as its parent. The companion object reads the fullscreen setting to choose which screen class to
     * build.
     */

    /** A strip of buttons laid out left to right. */
    private inner class ButtonsRow(val buttons: List<BtnSpec>) : Row() {
        override val height = 13
        override val navigationKeys = buttons.map { it.label }
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var bx = x
            for (b in buttons) {
                // Button width is the label width plus 8 px of padding, followed by a 3 px gap; a
                // 20 px label gives a 28 px button, and the next button starts 31 px further
                // right.
                val bw = sw(b.label) + 8
                val hov = mouseX in bx..(bx + bw) && mouseY in y..(y + 11)
                drawButton(g, bx, y, bw, 11, b.label, b.selected, hov); bx += bw + 3
            }
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            var bx = x
            for (b in buttons) {
                val bw = sw(b.label) + 8
                // The first button whose box holds the pointer runs its action and consumes the
                // click.
                if (mouseX in bx..(bx + bw) && mouseY in y..(y + 11)) { b.onClick(); return true }
                bx += bw + 3
            }
            return false
        }
    }

    /** A collapsible loot category header. Clicking toggles it open or closed. */
    private inner class CategoryHeaderRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val height = 11
        override val navigationKeys = listOf(key, label)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hov = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hov) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + label, width - 6), x + 4, y + 2, 0xFF2A2A2A.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the 10 px coloured bar reacts; the row's last pixel of height is spacing.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, so a single click either collapses or
            // expands the category.
            if (!openLootCategories.remove(key)) openLootCategories.add(key); return true
        }
    }

    /**
     * A Cooking Pot recipe: a 3x3 ingredient grid, three seasoning slots to its right and the result slot
     * below the middle seasoning slot. [indent] shifts the grid to the right.
     */
    private inner class CookingPotGridRow(
        val recipe: WikiCookingRecipe,
        colW: Int,
        val indent: Int,
    ) : Row() {
        private val gap = 8
        /**
         * Six cells (three grid columns and three seasonings) plus the gap must fit the column
         * after the indent, and the result is clamped to 1..18; for colW 80 and indent 10 this
         * gives (80-10-8)/6 = 10.
         */
        private val cell = ((colW - indent - gap) / 6).coerceIn(1, 18)
        private val gridWidth = cell * 6 + gap
        /**
         * Centres the block in the space left after the indent; with colW 80, indent 10 and cell
         * 10, gridWidth is 68 and leftOffset is 10 + (80-10-68)/2 = 11.
         */
        private val leftOffset = indent + ((colW - indent - gridWidth) / 2).coerceAtLeast(0)
        private val seasoningOffset = leftOffset + 3 * cell + gap

        /**
         * Three cell rows plus vertical margins; the result slot sits in the third row.
         */
        override val height = cell * 3 + 6
        override val navigationKeys = listOfNotNull(recipe.effect, recipe.result?.name)

        /**
         * Shared by draw and click so that hit tests match the drawn slots; missing ingredients or
         * seasonings are visited as null so they still occupy a slot.
         */
        private inline fun forEachIngredientSlot(
            x: Int,
            y: Int,
            visit: (List<WikiItem>?, Int, Int) -> Unit,
        ) {
            val gridX = x + leftOffset
            val gridY = y + 2

            for (i in 0 until 9) {
                // Row-major order: i % 3 is the column and i / 3 is the row, so index 5 lands in
                // column 2, row 1.
                visit(recipe.ingredients.getOrNull(i), gridX + (i % 3) * cell, gridY + (i / 3) * cell)
            }
            for (i in 0 until 3) {
                visit(
                    recipe.seasonings.getOrNull(i),
                    x + seasoningOffset + i * cell,
                    gridY,
                )
            }
        }

        /**
         * A null or empty slot shows nothing; otherwise the variant for the current cycle step is
         * shown.
         */
        private fun displayedIngredient(slot: List<WikiItem>?): WikiItem? =
            slot?.takeIf { it.isNotEmpty() }?.let { HabitatBlockSlots.variantAt(it, recipeCycleStep) }

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val py = y + 2
            val seasoningX = x + seasoningOffset
            fun drawSlot(item: WikiItem?, sx: Int, sy: Int, isIngredient: Boolean) {
                // The ranges are half-open, so adjacent slots never both count as hovered.
                val hov = mouseX in sx until sx + cell && mouseY in sy until sy + cell
                g.method_25294(sx, sy, sx + cell, sy + cell, 0xFFBBB6A4.toInt())
                // The inner fill leaves a 1 px border and is skipped when cells are too small to
                // hold one.
                if (cell > 2) g.method_25294(
                    sx + 1,
                    sy + 1,
                    sx + cell - 1,
                    sy + cell - 1,
                    if (hov) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
                )
                if (item == null) return
                // When no icon stack can be built, the slot stays empty and shows no tooltip.
                iconStack(item.item, item.data)?.let { st ->
                    renderIconScaled(g, st, sx + 1, sy + 1, (cell - 2).coerceAtLeast(1))
                    if (hov) {
                        val tip = buildTooltip(item)
                        // Only ingredient slots with a loot entry get the extra green hint,
                        // because only those respond to clicks.
                        pendingTooltip = if (isIngredient && WikiSearchState.lootEntryFor(item) != null) {
                            tip + class_2561.method_43471("deltaclient.ui.wiki.click_loot_pools")
                                .method_27692(class_124.field_1060)
                        } else tip
                        pendingTooltipX = mouseX; pendingTooltipY = mouseY
                    }
                }
            }

            // 3x3 ingredient grid and the seasoning slots
            forEachIngredientSlot(x, y) { slot, sx, sy ->
                drawSlot(displayedIngredient(slot), sx, sy, isIngredient = true)
            }
            // The arrows are drawn only when cells are at least 5 px, since smaller cells cannot
            // fit them.
            if (cell >= 5) {
                // arrow from the grid towards the seasoning slots
                val sAy = py + cell + cell / 2
                g.method_25294(seasoningX - 7, sAy, seasoningX - 1, sAy + 1, 0xFF8A8A8A.toInt())
                g.method_25294(seasoningX - 3, sAy - 1, seasoningX - 2, sAy + 2, 0xFF8A8A8A.toInt())
                g.method_25294(seasoningX - 4, sAy - 2, seasoningX - 3, sAy + 3, 0xFF8A8A8A.toInt())
                // arrow pointing at the result
                val rAx = seasoningX + cell + cell / 2
                // Centres the 5 px tall downward arrow vertically within the middle row, in the
                // middle seasoning column.
                val rAy = py + cell + (cell - 5) / 2
                g.method_25294(rAx, rAy, rAx + 1, rAy + 3, 0xFF8A8A8A.toInt())
                g.method_25294(rAx - 2, rAy + 2, rAx + 3, rAy + 3, 0xFF8A8A8A.toInt())
                g.method_25294(rAx - 1, rAy + 3, rAx + 2, rAy + 4, 0xFF8A8A8A.toInt())
                g.method_25294(rAx, rAy + 4, rAx + 1, rAy + 5, 0xFF8A8A8A.toInt())
            }
            // result slot, below the middle seasoning slot
            drawSlot(recipe.result, seasoningX + cell, py + cell * 2, isIngredient = false)
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            forEachIngredientSlot(x, y) { slot, sx, sy ->
                if (mouseX in sx until sx + cell && mouseY in sy until sy + cell) {
                    // A hovered slot with no displayed item or no loot entry ends the click
                    // unhandled; because the lambda is inline, this return leaves click itself.
                    val ingredientEntry = displayedIngredient(slot)?.let { WikiSearchState.lootEntryFor(it) }
                        ?: return false
                    // The click counts as handled even when there is no client to open the screen
                    // on.
                    field_22787?.method_1507(WikiSearchScreen(this@WikiScreen, ingredientEntry.name))
                    return true
                }
            }
            return false
        }
    }

    /*
     * Shows a wiki as a vertical list of Row objects, where each row reports its pixel height for
     * layout, draws itself at a given position and may handle clicks. Rows share the screen's state:
     * hovering a row stores a tooltip in pending fields instead of drawing it, and clicking a
     * move-category header flips that title in openMoveCats. Icons, text scaling, ellipsizing, tooltip
     * building and boss portraits all come from the screen's own helpers.
     */

    private inner class ItemGridRow(
        val items: List<WikiItem>,
        val colW: Int,
        cycleHabitatBlocks: Boolean = false,
    ) : Row() {
        /**
         * Both the display name and the item id serve as keys, with blank ones dropped.
         */
        override val navigationKeys = items.flatMap { listOf(it.name, it.item) }.filter { it.isNotBlank() }
        /**
         * When cycling, items are grouped into slots that each hold variants, so slotCount counts
         * groups rather than items.
         */
        private val slots = if (cycleHabitatBlocks) HabitatBlockSlots.group(items) { it.item } else null
        private val slotCount = slots?.size ?: items.size
        private val cell = 18
        /**
         * max(1) keeps a column narrower than one cell from dividing by zero; for colW 100, perRow
         * is 100/18 = 5.
         */
        private val perRow = max(1, colW / cell)
        /**
         * Rounds the row count up: 12 slots at 5 per row gives (12+4)/5 = 3 rows, so 54 px.
         */
        override val height = ((slotCount + perRow - 1) / perRow) * cell

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The cycle step is read once per draw, so every slot shows the same step in a frame.
            val cycle = if (slots != null) HabitatBlockSlots.cycleStep() else 0L
            for (i in 0 until slotCount) {
                val shown = slots?.let { HabitatBlockSlots.variantAt(it[i], cycle) } ?: items[i]
                // A slot with no icon is skipped but keeps its grid position, which leaves a gap.
                val stack = iconStack(shown.item, shown.data) ?: continue
                val cx = x + (i % perRow) * cell
                val cy = y + (i / perRow) * cell
                g.method_51427(stack, cx, cy)
                // The hover box is the 16x16 icon, inclusive at both ends.
                if (mouseX in cx..(cx + 15) && mouseY in cy..(cy + 15)) {
                    pendingTooltip = buildTooltip(shown)
                    pendingTooltipX = mouseX; pendingTooltipY = mouseY
                }
            }
        }
    }

    private inner class MoveCatRow(val title: String, val count: Int, val open: Boolean, val loading: Boolean) : Row() {
        override val height = 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            // Shows an ellipsis instead of 0 while the category is still loading.
            val cnt = if (loading && count == 0) "…" else count.toString()
            drawScaled(g, ellipsize("${if (open) "-" else "+"} $title ($cnt)", width - 6), x + 4, y + 2, 0xFF2A2A2A.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only clicks at or above the 10 px header line count.
            if (mouseY > y + 10) return false
            // remove returns false when the title is absent, so one click closes an open category
            // or opens a closed one.
            if (!openMoveCats.remove(title)) openMoveCats.add(title)
            return true
        }
    }

    private data class MoveEntry(val name: String, val type: ElementalType?, val description: class_2561)

    private inner class MoveLineRow(val entry: MoveEntry) : Row() {
        override val height = 9
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // OR sets alpha bits of at least 0x99; on hover, OR with 0x22 raises 0x99 to 0xBB, a
            // more opaque bar.
            val bg = typeColor(entry.type) or 0x99000000L.toInt()
            val hovered = mouseX in x until x + width && mouseY in y until y + height
            g.method_25294(x + 4, y, x + width, y + 8, if (hovered) bg or 0x22000000L.toInt() else bg)
            drawScaled(g, ellipsize(entry.name, width - 10), x + 6, y + 1, 0xFF2A2A2A.toInt())
            if (hovered) pendingFormattedTooltip = buildDescriptionTooltip(entry.name, entry.description, typeColor(entry.type))
        }
    }

    private inner class OddRow(
        val name: String,
        val percent: Float?,
        val iconItem: String?,
        val iconData: Int,
        val species: String? = null,
        val aspects: List<String> = emptyList(),
    ) : Row() {
        override val navigationKeys = listOfNotNull(name, iconItem, species).filter { it.isNotBlank() }
        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // A data value of zero or below is passed as null.
            val stack = iconStack(iconItem, iconData.takeIf { it > 0 })
            val hasItem = stack != null && !stack.method_7960()
            val hasPokemon = !species.isNullOrBlank()
            if (stack != null && hasItem) {
                renderIconScaled(g, stack, x, y, 8)
            } else if (hasPokemon && y + 8 >= textClipTop && y <= textClipBottom) {
                renderBossPortrait(
                    g,
                    WikiBoss(species ?: "", aspects),
                    x,
                    y,
                    8,
                    "odds/$sectionIndex/$name/${aspects.joinToString(",")}",
                    5f / 7f,
                    4f / 7f,
                )
            }
            val textX = if (hasItem || hasPokemon) x + 10 else x + 5
            // For example, 12.5 becomes "12.50%", whose width plus a 4 px gap is kept free before
            // the name is ellipsized into the rest.
            val pct = percent?.let { "%.2f%%".format(it) }
            val pctW = pct?.let { sw(it) + 4 } ?: 0
            drawScaled(g, ellipsize(name, width - (textX - x) - pctW), textX, y + 1, 0xFF555555.toInt())
            if (pct != null) drawScaled(g, pct, x + width - sw(pct), y + 1, 0xFF8A8A8A.toInt())
        }
    }

    private inner class ParagraphRow(
        val lines: List<class_5481>,
        val scale: Float = textScale,
    ) : Row() {
        /**
         * Shadows the screen's lineH; at scale 0.75, ceil(6.75) gives 7 px a line, so three lines
         * are 21 px high.
         */
        private val lineH = ceil(9f * scale).toInt()
        override val height = lines.size * lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            lines.forEachIndexed { i, line -> drawScaled(g, line, x, y + i * lineH, 0xFF2A2A2A.toInt(), scale) }
        }
    }

    /*
     * Lays out a Cobblemon wiki page as rows, filters Pokémon portraits against a parsed search, and
     * draws portrait galleries as grids. Each row reports its height and draws itself at panel
     * coordinates. The portrait grid stores a hovered tooltip and the mouse position in screen state
     * while it draws. A search first checks the name prefix. It then resolves the species and form,
     * and only after that tests types, abilities, base stats and learnable moves, with move sets
     * cached per species and learnset form.
     */

    /** A parsed search: a name prefix plus optional ability, type, move and base stat filters. */
    private inner class ParsedSearch(
        val namePrefix: String,
        val abilities: List<String>,
        val types: List<String>,
        val moves: List<String>,
        val stats: List<Pair<Stats, (Int) -> Boolean>>
    ) {
        // True when any non-name filter is present, which lets matches skip the species lookup for
        // name-only searches.
        private val hasProperties = abilities.isNotEmpty() || types.isNotEmpty() || moves.isNotEmpty() || stats.isNotEmpty()
        val isEmpty: Boolean = namePrefix.isEmpty() && !hasProperties

        fun matches(p: WikiPortrait): Boolean {
            if (namePrefix.isNotEmpty()) {
                // Match against the nickname, or the species display name if it has none.
                val name = p.name.ifEmpty { displayNameFor(p.species) }
                // Case-insensitive prefix test, so "pik" matches "Pikachu".
                if (!name.startsWith(namePrefix, ignoreCase = true)) return false
            }
            if (!hasProperties) return true
            // An unknown species fails every property filter rather than passing them.
            val species = PokemonSpecies.getByName(normId(p.species)) ?: return false
            // The form is resolved from the aspects, so a regional form's own types, abilities and
            // stats are tested.
            val form = resolveForm(species, p.aspects.toSet())
            if (types.isNotEmpty()) {
                // Both the internal name and the display name are normalised, so a filter written
                // either way matches.
                val formTypes = listOfNotNull(form.primaryType, form.secondaryType)
                    .flatMap { listOf(normId(it.name), normId(it.displayName.string)) }
                    .toSet()
                // Filters combine with AND, so two type filters require a form that has both
                // types.
                if (!types.all { it in formTypes }) return false
            }
            if (abilities.isNotEmpty()) {
                val formAbilities = form.abilities
                    .flatMap { listOf(normId(it.template.name), normId(it.template.displayName.asTranslated().string)) }
                    .toSet()
                if (!abilities.all { it in formAbilities }) return false
            }
            if (stats.isNotEmpty()) {
                // A missing stat counts as 0, so a test such as "at least 100" fails for it.
                if (!stats.all { (stat, test) -> test(form.baseStats[stat] ?: 0) }) return false
            }
            if (moves.isNotEmpty()) {
                val learnset = learnsetForm(species, form)
                // Keyed by Pokédex number and learnset form name, so each set is built once and
                // reused across searches.
                val learnable = searchLearnableCache.getOrPut("${species.nationalPokedexNumber}/${learnset.name}") {
                    buildLearnableSet(species, learnset)
                }
                if (!moves.all { it in learnable }) return false
            }
            return true
        }
    }

    /** A portrait gallery, drawn as a compact auto-fitting grid. */
    private inner class PortraitGridRow(val portraits: List<WikiPortrait>, val colW: Int) : Row() {
        /**
         * Lets the row be found by nickname or species, with blank nicknames dropped.
         */
        override val navigationKeys: List<String> = portraits.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = portraitTile
        /**
         * Name strip height is the 8 px text scaled by factScale, plus 2 px padding.
         */
        private val nameH = ceil(8 * factScale).toInt() + 2
        private val cellH = tile + nameH
        /**
         * At least one per row so narrow columns still lay out; for example, colW 100 with tile 32
         * gives 3 per row.
         */
        private val perRow = max(1, colW / tile)
        /**
         * Ceiling division: 7 portraits at 3 per row give 3 rows of cellH. An empty list reserves
         * one line for "None".
         */
        override val height: Int = if (portraits.isEmpty()) lineH
            else ((portraits.size + perRow - 1) / perRow) * cellH

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (portraits.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            portraits.forEachIndexed { i, p ->
                val px = x + (i % perRow) * tile
                val py = y + (i / perRow) * cellH
                // Scales grow with tile / 32, so a 32 px tile uses 2.5 and 2.0. Each portrait is
                // keyed by its index.
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), px, py, tile, "shrine/$i", 2.5f * tile / 32.0f, 2.0f * tile / 32.0f)
                // Always show the nickname (or the species name if it has none).
                val nick = ellipsizeScaled(if (p.name.isEmpty()) p.species else p.name, tile - 2, factScale)
                // Centres the name horizontally under the portrait, starting just above the tile's
                // bottom edge.
                drawScaled(g, nick, px + (tile - sw(nick, factScale)) / 2, py + tile - 1, 0xFF555555.toInt(), factScale)
                // The hover area covers both the tile and the name strip beneath it.
                if (mouseX in px..(px + tile) && mouseY in py..(py + cellH)) {
                    val header = listOf(class_2561.method_43470(if (p.name.isEmpty()) p.species else p.name)
                        .method_27692(class_124.field_1068))
                    val lines = p.tooltip.map {
                        class_2561.method_43470(it).method_27692(class_124.field_1080)
                    }
                    // Each hovered portrait overwrites the pending tooltip, so the last match in
                    // draw order wins.
                    pendingTooltip = header + lines
                    pendingTooltipX = mouseX; pendingTooltipY = mouseY
                }
            }
        }
    }

    protected data class SearchSuggestion(val label: String, val insert: String, val replaceFrom: Int)
    private data class ShoulderSearch(val source: List<WikiSpoiler>, val query: String, val results: List<WikiSpoiler>)

    /*
     * Defines the row model for a wiki screen: each entry is a Row with a fixed height, a draw method
     * and an optional click handler, and the screen stacks them into a list. The inner row classes
     * share the screen's mutable state: clicking a header toggles its key in openSpoilers,
     * openSpawnTypes or openSpawnMons, and the search row edits searchQuery and searchFocused. A row
     * takes its open flag at construction, so its plus or minus marker only changes when the rows are
     * built again from those sets. Reward rows can cycle through several icons based on the wall-clock
     * second.
     */

    private inner class SpoilerLineRow(
        val line: class_5481,
        val color: Int = 0xFF555555.toInt(),
        val indent: Int = 0,
    ) : Row() {
        override val height = lineH

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, line, x + 5 + indent, y, color)
        }
    }

    private inner class StatBarRow(val label: String, val value: Int) : Row() {
        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The label column is at least 20 wide and the value column at least 16;
            // coerceAtLeast(1) keeps a bar on very narrow rows.
            val s = factScale
            val labelW = max(20, sw("SpA", s) + 3)
            val valW = max(16, sw("255", s) + 2)
            drawScaled(g, label, x, y + 1, 0xFF555555.toInt(), s)
            val barX = x + labelW
            val barMaxW = (width - labelW - valW).coerceAtLeast(1)
            val trackY = y + 2
            g.method_25294(barX, trackY, barX + barMaxW, trackY + 4, 0xFFC7B994.toInt())
            // The value is clamped to 0..255 only for the fill, so the text still shows the raw
            // number. Example: width 100, label 20, value 16 gives barMaxW 64; value 128 fills
            // 64*128/255 = 32.1, truncated to 32.
            val fillW = (barMaxW * value.coerceIn(0, 255) / 255f).toInt()
            g.method_25294(barX, trackY, barX + fillW, trackY + 4, statColor(value))
            val v = value.toString()
            drawScaled(g, v, x + width - sw(v, s), y + 1, 0xFF2A2A2A.toInt(), s)
        }
    }

    private inner class SpoilerHeaderRow(
        val key: String,
        val title: String,
        val open: Boolean,
        val indent: Int = 0,
    ) : Row() {
        override val navigationKeys = listOf(key, title)

        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val ix = x + indent
            val hovered = mouseX in ix..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                ix,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            val marker = if (open) "-" else "+"
            drawScaled(
                g,
                ellipsize("$marker $title", width - 6 - indent),
                ix + 4,
                y + 2,
                0xFF2A2A2A.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the top 11 pixels (y to y+10) respond, matching the drawn background, which
            // ends at y+height-1.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, so one line toggles: open keys close,
            // closed keys open.
            if (!openSpoilers.remove(key)) openSpoilers.add(key)
            return true
        }
    }

    private inner class SpoilerIconRow(
        val iconItem: String,
        val iconData: Int,
        val text: String,
        val indent: Int,
    ) : Row() {
        override val navigationKeys = listOf(text, iconItem)

        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val ix = x + 5 + indent
            // A data value of zero or below is passed as null. If no usable stack comes back, the
            // text starts at the icon position instead of 10 pixels to the right.
            val stack = iconStack(iconItem, iconData.takeIf { it > 0 })
            val textX =
                if (stack != null && stack.method_7960().not()) {
                    renderIconScaled(g, stack, ix, y, 8)
                    ix + 10
                } else {
                    ix
                }
            drawScaled(
                g,
                ellipsize(text, width - (textX - x)),
                textX,
                y + 1,
                0xFF555555.toInt(),
            )
        }
    }

    private inner class SpoilerRewardRow(
        val reward: WikiRewardRow,
        val indent: Int,
        val expansionKey: String? = null,
        val open: Boolean = false,
    ) : Row() {
        /**
         * Built once at construction from the expansion key, name, value, item and every rotating
         * item's name and item; blank strings are dropped.
         */
        override val navigationKeys =
            buildList {
                expansionKey?.let(::add)
                add(reward.name)
                add(reward.value)
                reward.item?.let(::add)
                reward.rotatingItems.forEach {
                    add(it.name)
                    add(it.item)
                }
            }.filter(String::isNotBlank)

        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // A rotating item, when present, overrides both the fixed item and its data for this
            // frame.
            val rotating = rotatingItem()
            val item = rotating?.item ?: reward.item
            val data = rotating?.data ?: reward.data
            val left = x + indent
            // Only expandable rows get the hover highlight and the marker, so their icon starts 13
            // pixels in instead of 5, leaving room for the marker at left+2.
            if (expansionKey != null) {
                if (mouseX in left until (x + width) && mouseY in y until (y + height)) {
                    g.method_25294(left, y, x + width, y + height, 0xFFDBE7C6.toInt())
                }
                drawScaled(g, if (open) "-" else "+", left + 2, y + 1, 0xFF8A8A8A.toInt())
            }
            val ix = left + if (expansionKey != null) 13 else 5
            val textX =
                if (item == "cobblemon:gold_coin") {
                    g.method_25293(
                        WanderingTraderTray.GOLD_COIN_TEXTURE,
                        ix,
                        y,
                        8,
                        8,
                        0f,
                        0f,
                        16,
                        16,
                        16,
                        16,
                    )
                    ix + 10
                } else {
                    val stack = iconStack(item, data.takeIf { it > 0 })
                    if (stack != null && stack.method_7960().not()) {
                        renderIconScaled(g, stack, ix, y, 8)
                        ix + 10
                    } else {
                        ix
                    }
                }
            // Space for the right-aligned value plus a 4-pixel gap is held back, so the ellipsized
            // name stops before it.
            val valueWidth = if (reward.value.isNotBlank()) sw(reward.value) + 4 else 0
            drawScaled(
                g,
                ellipsize(reward.name, width - (textX - x) - valueWidth),
                textX,
                y + 1,
                0xFF555555.toInt(),
            )
            if (reward.value.isNotBlank()) {
                drawScaled(
                    g,
                    reward.value,
                    x + width - sw(reward.value),
                    y + 1,
                    0xFF8A8A8A.toInt(),
                )
            }
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Rows without an expansion key never consume clicks. Only the horizontal span is
            // checked here.
            val key = expansionKey ?: return false
            val i = x + indent
            if (mouseX !in i until (x + width)) return false
            if (!openSpoilers.remove(key)) openSpoilers.add(key)
            return true
        }

        // Steps through the rotating items once per second, with an offset and stride derived from the reward.
        private fun rotatingItem(): WikiItem? {
            val count = reward.rotatingItems.size
            if (count == 0) return null
            val bucket = System.currentTimeMillis() / 1000L
            // The seed depends only on name and value, so the same reward always gets the same
            // stride and offset. floorMod keeps negative hashes in range.
            val seed = reward.name.hashCode() * 31L + reward.value.hashCode()
            val preferredStride = REWARD_ICON_STRIDES[floorMod(seed.toInt(), REWARD_ICON_STRIDES.size)]
            val stride =
                if (count % preferredStride == 0) {
                    1
                } else {
                    preferredStride
                }
            // Folds the seed's high 32 bits into the low ones before reducing, so both halves
            // affect the starting offset.
            val offset = floorMod((seed xor (seed ushr 32)).toInt(), count)
            val position = floorMod(bucket, count.toLong()).toInt()
            // Example: count 4, stride 3, offset 1, bucket 10 gives position 2 and index (1+6) mod
            // 4 = 3. In the next second it gives (1+9) mod 4 = 2.
            val index = floorMod(offset + position * stride, count)
            return reward.rotatingItems[index]
        }
    }

    private inner class SpawnTypeRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val navigationKeys = listOf(key, label)

        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                x,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            val marker = if (open) "-" else "+"
            drawScaled(
                g,
                ellipsize("$marker $label", width - 6),
                x + 4,
                y + 2,
                0xFF2A2A2A.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Same 11-pixel hit area and remove-or-add toggle as SpoilerHeaderRow, but on
            // openSpawnTypes.
            if (mouseY > y + 10) return false
            if (!openSpawnTypes.remove(key)) openSpawnTypes.add(key)
            return true
        }
    }

    private inner class SpawnMonRow(
        val key: String,
        val label: String,
        val open: Boolean,
    ) : Row() {
        override val navigationKeys = listOf(key, label)

        override val height = 10

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // Indented 8 under its spawn type row; the ellipsis width subtracts that indent plus
            // the 6-pixel text margin.
            val ix = x + 8
            val hovered = mouseX in ix..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                ix,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            drawScaled(
                g,
                ellipsize("${if (open) "-" else "+"} $label", width - 14),
                ix + 4,
                y + 1,
                0xFF555555.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // The row is 10 high, so clicks below y+9 are ignored.
            if (mouseY > y + 9) return false
            if (!openSpawnMons.remove(key)) openSpawnMons.add(key)
            return true
        }
    }

    private inner class ShoulderSearchRow : Row() {
        override val height = 15

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            renderSearchBox(g, x, y, width, shoulderEffects = true)
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only clicks inside the box itself count, not the rest of the 15-pixel row.
            if (mouseX !in x until (x + width) || mouseY !in y until (y + searchBoxHeight)) return false
            // The rightmost square of the box, as wide as the box is tall, clears the query. For
            // example, with width 100 and box height 12, x+88 to x+99 clears it. Any hit inside
            // the box also sets focus.
            if (mouseX >= x + width - searchBoxHeight) searchQuery = ""
            searchFocused = true
            return true
        }
    }

    /*
     * Lays out in-game wiki pages as a stack of Row objects, each of which reports its pixel height,
     * draws itself from a given top-left corner and may handle a click inside its bounds. Collapsible
     * tier sections flip their key in the shared tierToggles set when their header is clicked.
     * Portrait grids do not draw tooltips themselves: while drawing, a hovered tile writes its text to
     * pendingTooltip and the mouse position to the two fields below. Clicking a tile passes that mon
     * to selectMon.
     */

    /**
     * A grey sub-header with an optional item icon; its title is its only
     * navigation key.
     */
    private inner class SubHeaderRow(val title: String,
                                     val icon: class_1799?,
    ) : Row() {
        override val navigationKeys: List<String> = listOf(title)
        /**
         * An empty stack counts as no icon, so the row keeps the shorter 12 px height.
         */
        private val hasIcon = icon != null && !icon.method_7960()
        override val height = if (hasIcon) 16 else 12
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var tx = x
            if (hasIcon) {
                // The item is centred vertically; with an icon the height is 16, so the offset is
                // 0 and the text below sits (16 - 8) / 2 = 4 px down.
                g.method_51427(icon, x, y + (height - 16) / 2)
                tx = x + 18
            }
            // The text loses the 18 px taken by the icon, so it stays inside the row's width.
            drawSubHeading(g, tx, y + (height - 8) / 2, width - (tx - x), title)
        }
    }

    /**
     * A wrapping grid of portrait tiles with name tooltips. The column count
     * derives from [colW] (rounded down); an empty [mons] draws "None".
     */
    private inner class TierGridRow(
        val mons: List<WikiPortrait>,
        /** Prefix of each tile's portrait key; the tile index is appended. */
        val keyPrefix: String,
        val colW: Int,
    ) : Row() {
        // Each mon's name and species, skipping blank ones.
        override val navigationKeys: List<String> =
            mons.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = 22
        private val perRow = Math.max(1, colW / tile)
        private val gridOffset = (colW - perRow * tile) / 2
        /**
         * Example: colW 100 gives perRow 4 (88 px) and gridOffset 6. Nine mons then fill ceil(9 /
         * 4) = 3 rows, so the height is 66.
         */
        override val height = if (mons.isEmpty()) lineH else ((mons.size + perRow - 1) / perRow) * tile
        /** Tile column at screen [mouseX] (or null), derived from the drawn grid. */
        private fun columnAt(mouseX: Int, x: Int): Int? {
            val local = mouseX - x - gridOffset
            // Clicks in the side margins left by gridOffset, or to the right of the last column,
            // hit no tile.
            if (local !in 0..<(perRow * tile)) return null
            return local / tile
        }
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (mons.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            // Both factors scale values given for a 28 px tile down to the 22 px tile: 2.5 becomes
            // about 1.96 and 2 about 1.57.
            val ps = 2.5f * tile / 28f
            val to = 2f * tile / 28f
            for ((i, p) in mons.withIndex()) {
                val cx = x + gridOffset + (i % perRow) * tile
                val cy = y + (i / perRow) * tile
                // Tiles fully outside the text clip are skipped.
                if (cy + tile < textClipTop || cy > textClipBottom) continue
                // The ranges are half-open, so two adjacent tiles are never hovered at once.
                val hover = mouseX in cx until (cx + tile) && mouseY in cy until (cy + tile)
                g.method_25294(cx, cy, cx + tile, cy + tile, if (hover) 0xFFDBE7C6.toInt() else 0xFFEDEBDF.toInt())
                drawBorder(g, cx, cy, cx + tile, cy + tile, if (hover) 0xFF5E9E34.toInt() else 0xFFBBB6A4.toInt())
                // Each tile gets its own portrait key, for example the prefix followed by "/3" for
                // the fourth mon.
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), cx, cy, tile, keyPrefix + "/" + i, ps, to)
                if (hover) {
                    // Only an empty name falls back to the species display name; a name made of
                    // spaces is shown as it is.
                    val nm = if (p.name.isEmpty()) displayNameFor(p.species) else p.name
                    pendingTooltip = listOf(class_2561.method_43470(nm).method_27692(class_124.field_1068)) +
                        p.tooltip.map { class_2561.method_43470(it).method_27692(class_124.field_1080) }
                    pendingTooltipX = mouseX; pendingTooltipY = mouseY
                }
            }
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mons.isEmpty()) return false
            val col = columnAt(mouseX, x) ?: return false
            val row = (mouseY - y) / tile
            if (row < 0) return false
            val idx = row * perRow + col
            // This rejects empty slots in a partly filled last row. With 9 mons and perRow 4, row
            // 2 column 1 gives index 9, which is out of range.
            if (idx !in mons.indices) return false
            selectMon(mons[idx])
            return true
        }
    }

    /** A collapsible tier section's header bar; a click toggles its key in [tierToggles]. */
    private inner class TierHeaderRow(
        val key: String,
        val label: String,
        val open: Boolean,
        val accent: Int,
    ) : Row() {
        override val navigationKeys: List<String> = listOf(key, label)
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hover = mouseX in x..(x + width) && mouseY in y..(y + 12)
            g.method_25294(x, y, x + width, y + 12, accent)
            // A translucent white fill is drawn over the accent colour to show hover.
            if (hover) g.method_25294(x, y, x + width, y + 12, 0x22FFFFFF)
            drawScaled(g, ellipsize((if (open) "- " else "+ ") + label, width - 6), x + 4, y + 3, 0xFFFFFFFF.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // The bar covers y to y + 12; clicks on the row's remaining bottom pixel are not
            // handled.
            if (mouseY > y + 12) return false
            // remove returns false when the key is absent, so each click flips membership. The set
            // ends up holding the keys clicked an odd number of times.
            if (!tierToggles.remove(key)) tierToggles.add(key)
            return true
        }
    }

    /** A type line: small type icon plus the type's display name. */
    private inner class TypeLineRow(val type: ElementalType) : Row() {
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The icon is drawn 2 px in and the name starts at x + 16, to the right of the icon.
            TypeIcon(x + 2.0, y.toDouble(), type, null, false, true).render(g)
            drawScaled(g, type.displayName.string, x + 16, y + 3, 0xFF2A2A2A.toInt())
        }
    }

    companion object {
    /**
     * Geometry is in unscaled texture pixels. Colours are packed ARGB ints, and the negative
     * values come from a full alpha byte.
     */
        const val PANEL_WIDTH = 345
        const val PANEL_HEIGHT = 207
        private val background = assetResource("textures/gui/wiki/page.png")
        private val viabilityBackground = assetResource("textures/gui/wiki/viability_rankings.png")
        private val pokemonInfoBackground = assetResource("textures/gui/wiki/pokemon_data.png")
        /**
         * The left page spans 27..167 and the right page 178..318, using PAGE_W 140 from each
         * start.
         */
        private const val LEFT_X1 = 27
        private const val RIGHT_X1 = 178
        private const val PAGE_W = 140
        private const val PAGE_TOP = 35
        private const val PAGE_BOTTOM = 184
        private const val PAD = 4
        private const val SCROLLBAR_W = 3
        private const val SECTION_HEADER_H = 14
        private const val SEARCH_H = 15
        private const val TOPBAR_Y = 18
        private const val COUNTER_SCALE = 0.8f
        private const val NAV_MARGIN = 18
        private const val NAV_MAX = 70
        private const val GREEN = -10576332
        private const val GREEN_HOVER = -2365498
        private const val INK = -14013910
        private const val INK_SOFT = -11184811
        private const val MUTED = -7697782
        private const val WHITE = -1
        private const val ROW_BG = -1447447
        private const val DOT_OFF = -3618616
        private const val CELL_BG = -1184801
        private const val CELL_BORDER = -4475228
        private const val FRAME_MAT = -1055024
        private const val FRAME_EDGE = -8755384
        private const val CAPTION_INK = -11911118
        private const val GREEN_TEXT = -11760594
        private const val DASH = -6648210
        private const val SCROLL_TRACK = -3688044
        private const val STREAK_LEGENDARY = -5211630
        private const val STREAK_SHINY = -15237495
        private const val STREAK_HA = -8503376
        private const val TEXT_SCALE = 0.75f
        private const val SUBHEAD_SCALE = 0.9f
        private const val FACT_SCALE = 0.62f
        private const val LINE_H = 7
        private const val FACT_LINE_H = 6
        private const val CAP_SCALE = 0.62f
        private const val CAP_LINE_H = 6
        private const val CAP_MAX_LINES = 2
        private const val SCROLL_STEP = 12
        private val REWARD_ICON_STRIDES = intArrayOf(1, 5, 7, 11, 13, 17)
        private const val SEARCH_MAX_LEN = 64
        /**
         * Matches every character that is not a lowercase letter or a digit; removing the matches
         * from "mr. mime" leaves "mrmime".
         */
        private val NORM_ID = Regex("[^a-z0-9]")
        private const val SUGGESTION_ROW_H = 10
        private const val SUGGESTION_MAX = 6
        /**
         * The same three names that SEARCH_PROPERTY_TOKEN accepts before "=".
         */
        private val SUGGESTION_KEYS = listOf("ability", "type", "move")
        /**
         * "type=fire" gives group 1 "type" and group 2 "fire". The ".+" requires a non-empty
         * value, so "type=" does not match.
         */
        private val SEARCH_PROPERTY_TOKEN = Regex("^(ability|type|move)=(.+)$")
        /**
         * "atk>=100" gives "atk", ">=" and "100". Only whole non-negative integers are accepted,
         * so "atk>=1.5" fails.
         */
        private val SEARCH_STAT_TOKEN = Regex("^([a-z]+)(>=|<=|==|=|>|<)(\\d+)$")
        /**
         * Two-character operators come first in the alternation, so in "atk >= 100" one match
         * covers ">=" rather than stopping at ">". Replacing each match with its group yields
         * "atk>=100".
         */
        private val SEARCH_OPERATOR_SPACING = Regex("\\s*(>=|<=|==|>|<|=)\\s*")
        /**
         * Several spellings map to one Stats value. Keys are lowercase, matching the
         * lowercase-only name group of SEARCH_STAT_TOKEN.
         */
        private val SEARCH_STAT_KEYS: Map<String, Stats> =
            mapOf(
                "hp" to Stats.HP,
                "atk" to Stats.ATTACK,
                "attack" to Stats.ATTACK,
                "def" to Stats.DEFENCE,
                "defense" to Stats.DEFENCE,
                "defence" to Stats.DEFENCE,
                "spa" to Stats.SPECIAL_ATTACK,
                "spatk" to Stats.SPECIAL_ATTACK,
                "spattack" to Stats.SPECIAL_ATTACK,
                "specialattack" to Stats.SPECIAL_ATTACK,
                "spd" to Stats.SPECIAL_DEFENCE,
                "spdef" to Stats.SPECIAL_DEFENCE,
                "spdefense" to Stats.SPECIAL_DEFENCE,
                "specialdefense" to Stats.SPECIAL_DEFENCE,
                "specialdefence" to Stats.SPECIAL_DEFENCE,
                "spe" to Stats.SPEED,
                "speed" to Stats.SPEED,
            )
        /**
         * INFO_PANEL_H equals PANEL_HEIGHT, which lets originY centre both panels using one
         * height.
         */
        private const val INFO_PANEL_W = 191
        private const val INFO_PANEL_H = 207
        private const val INFO_PANEL_GAP = 4
        private const val INFO_CONTENT_LEFT = 22
        private const val INFO_CONTENT_RIGHT = 169
        private const val INFO_TITLE_Y = 15
        private const val INFO_NAME_Y = 31
        /**
         * The body offsets are relative to the panel origin. Its right edge 166 equals
         * INFO_SCROLLBAR_X, so the 3-pixel scrollbar fills 166..169 and ends at
         * INFO_CONTENT_RIGHT.
         */
        private const val INFO_BODY_LEFT = 22
        private const val INFO_BODY_TOP = 46
        private const val INFO_BODY_RIGHT = 166
        private const val INFO_BODY_BOTTOM = 190
        private const val INFO_SCROLLBAR_X = 166
        private const val INFO_SCROLLBAR_W = 3
        /**
         * The close button covers 159..169 horizontally and 14..25 vertically from the panel
         * origin.
         */
        private const val INFO_CLOSE_X = 159
        private const val INFO_CLOSE_Y = 14
        private const val INFO_CLOSE_W = 10
        private const val INFO_CLOSE_H = 11
        private const val INFO_LAYOUT_MARGIN = 8
        private const val LB_DURATION = 180L
        /**
         * Zoom is bounded between half size and five times.
         */
        private const val LB_ZOOM_MIN = 0.5f
        private const val LB_ZOOM_MAX = 5.0f
        private const val LB_FILL = 0.85f
        /**
         * The IMG_ values are milliseconds, compared against the Long timestamps imgAdvanceAt,
         * imgFadeStart and revealStart.
         */
        private const val IMG_ADVANCE_MS = 4500L
        private const val IMG_FADE_MS = 450L
        private const val IMG_PAUSE_MS = 10000L
        private const val IMG_REVEAL_MS = 350L
        /**
         * The first entry is the initial fishingLocation, so reordering this list changes the
         * default booklet page.
         */
        private val fishingLocations = listOf("Overworld", "Area Zero", "Entralink", "Underground")
        private val fishingRods =
            listOf("Old Rod", "Good Rod", "Super Rod", "Master Rod", "Fire Rod", "Ice Rod", "Spectral Rod")
        private val BACKGROUND: class_2960 = assetResource("textures/gui/wiki/page.png")
        private val VIABILITY_BACKGROUND: class_2960 = assetResource("textures/gui/wiki/viability_rankings.png")
    /**
     * These fixed lists set the button order and which rod sub-tables are looked up; table keys
     * built from other names are never shown.
     */
        private val POKEMON_INFO_BACKGROUND: class_2960 = assetResource("textures/gui/wiki/pokemon_data.png")
        fun open(parent: class_437?) {
            // Opens a page without a deep link rather than the landing screen.
            class_310.method_1551().method_1507(createPage(parent))
        }

        /** The fullscreen wiki landing or the main wiki screen, depending on the config. */
        fun createLanding(parent: class_437?): class_437 {
            // The config is read on every call, so changing the setting affects the next screen
            // that opens.
            return if (DeltaClient.config.wikiFullscreen) WikiFullScreen(parent, startAtHome = true) else WikiMainScreen(parent)
        }

        fun createPage(parent: class_437?, deepLink: WikiDeepLink? = null): WikiScreen {
            return if (DeltaClient.config.wikiFullscreen) WikiFullScreen(parent, deepLink) else WikiScreen(parent, deepLink)
        }
    }
}
