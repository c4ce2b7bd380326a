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

/**
 * The delta:client wiki screen. Pages come from [WikiState].
 */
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

    /**
     * Geometry is in unscaled texture pixels. Colours are packed ARGB ints, and the negative
     * values come from a full alpha byte.
     */
    companion object {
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
    }
}
