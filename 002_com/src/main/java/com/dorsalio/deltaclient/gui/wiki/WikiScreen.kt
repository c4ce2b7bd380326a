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
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_437
import net.minecraft.class_5481
import kotlin.math.min
import kotlin.math.roundToInt

class WikiScreen(private val parent: class_437? = null, initialDeepLink: WikiDeepLink? = null) :
    class_437(class_2561.method_43471("deltaclient.ui.wiki.title")) {

    private var sectionIndex = 0

    // A deep link waiting to be applied once the wiki's data has loaded (see applyPendingDeepLink).
    private var pendingDeepLink: WikiDeepLink? = initialDeepLink

    // Per-section scroll offsets.
    private val scrollOffsets = HashMap<Int, Int>()

    // Per-section cycling-media index.
    private val mediaIndices = HashMap<Int, Int>()

    // Spoiler dropdowns the player has opened (collapsed unless the player expands them).
    private val openSpoilers = HashSet<String>()

    // Loot page state: mode, the open dungeon, expanded categories, extra-loot selections.
    private var lootMode = "normal"
    private var lootDungeon: String? = null
    private val openLootCategories = HashSet<String>()
    private val extraLootSel = HashMap<String, String>()

    // Spawns category: which location the fishing list shows, and which dungeons' boss lists are open.
    private var fishingLocation = fishingLocations.first()
    private val openBossDungeons = HashSet<String>()
    private val bossStates = HashMap<String, FloatingState>()


    private val tierToggles = HashSet<String>()

    // Pokemon info drawer state. selectedMon is null when closed. infoScroll is the scroll offset of the
    // drawer body. openMoveCats is the set of move categories currently expanded (all start collapsed).
    private var selectedMon: WikiPortrait? = null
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

    // Search bar: text value plus focus.
    private var searchQuery = ""
    private var searchFocused = false

    // Latest partial tick.
    private var lastPartialTick = 0f

    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0
    private var textClipTop = 0
    private var textClipBottom = 0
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

    // Image cycling: next advance time, previous slide index and fade start for the cross-fade,
    // reveal tracking, and the last-rendered image frame.
    private var imgAdvanceAt = 0L
    private var imgFadePrev = -1
    private var imgFadeStart = 0L
    private val revealSawPlaceholder = HashSet<String>()
    private val revealStart = HashMap<String, Long>()
    private var lastImageFrame: IntArray? = null

    // Tooltip queued during rendering, drawn on top afterwards.
    private var pendingTooltip: List<class_2561>? = null
    private var pendingFormattedTooltip: List<class_5481>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    private val openSpawnTypes = HashSet<String>()
    private val openSpawnMons = HashSet<String>()

    private fun getFont(): class_327 = class_310.method_1551().field_1772


    // Whether the Pokemon info drawer is present for the current section. Only tier-list sections that
    // use spread-evenly cells get the drawer.
    private fun infoPanelVisible(): Boolean {
        val sections = getSections()
        if (sections.isEmpty()) return false
        // The index is clamped because onUpdate only resets sectionIndex after a reload, and this
        // can run while the section list is shorter than the stored index.
        return tierListUsesSpread(sections[sectionIndex.coerceIn(0, sections.lastIndex)])
    }

    private fun layoutWidth(): Int = PANEL_WIDTH + if (infoPanelVisible()) INFO_PANEL_GAP + INFO_PANEL_W else 0

    /**
     * Scales the whole layout down so the panel plus drawer fits with a 4px margin on each side,
     * but never scales up. Example: a 500x300 screen gives sx = 492/540 ≈ 0.91 and sy = 292/207 ≈
     * 1.41, so the scale is about 0.91.
     */
    private fun layoutScale(): Float {
        if (!infoPanelVisible()) return 1f
        // coerceAtLeast(1) keeps the ratio positive on a tiny or zero-size window, so the scale
        // never reaches 0 and the divisions in originX and layoutMouseX never divide by zero.
        val sx = (field_22789 - 8).coerceAtLeast(1).toFloat() / layoutWidth()
        val sy = (field_22790 - 8).coerceAtLeast(1).toFloat() / PANEL_HEIGHT
        return min(1f, min(sx, sy))
    }

    /**
     * Centers the layout in scaled space. The screen width is divided by the scale first, so this
     * origin is in the same units as layoutMouseX and the drawer rects.
     */
    private fun originX(): Int = (((field_22789 / layoutScale()) - layoutWidth()) / 2f).roundToInt()

    private fun originY(): Int = (((field_22790 / layoutScale()) - PANEL_HEIGHT) / 2f).roundToInt()

    // Mouse coords in the drawer-inclusive layout space.
    private fun layoutMouseX(mouseX: Double): Int = (mouseX / layoutScale()).toInt()

    private fun layoutMouseY(mouseY: Double): Int = (mouseY / layoutScale()).toInt()

    // Info drawer geometry.
    private fun infoPanelX(): Int = originX() + PANEL_WIDTH + INFO_PANEL_GAP
    private fun infoPanelY(): Int = originY() + 0

    private fun infoPanelRect(): IntArray =
        intArrayOf(infoPanelX(), infoPanelY(), infoPanelX() + INFO_PANEL_W, infoPanelY() + INFO_PANEL_H)

    private fun infoBodyRect(): IntArray = intArrayOf(
        infoPanelX() + INFO_BODY_LEFT,
        infoPanelY() + INFO_BODY_TOP,
        infoPanelX() + INFO_BODY_RIGHT,
        infoPanelY() + INFO_BODY_BOTTOM,
    )

    private fun infoCloseRect(): IntArray = intArrayOf(
        infoPanelX() + INFO_CLOSE_X,
        infoPanelY() + INFO_CLOSE_Y,
        infoPanelX() + INFO_CLOSE_X + INFO_CLOSE_W,
        infoPanelY() + INFO_CLOSE_Y + INFO_CLOSE_H,
    )


    private fun getPage(): WikiPage? = WikiState.currentPage
    private fun getSections(): List<WikiSection> = getPage()?.sections ?: emptyList()
    private fun getLoot(): WikiDungeonLoot? = WikiState.currentLoot
    private fun getBosses(): WikiDungeonBosses? = WikiState.currentBosses
    private fun getRaidBosses(): WikiRaidBosses? = WikiState.currentRaidBosses
    private fun getSpawnInfo(): WikiSpawnInfo? = WikiState.currentPageId?.let { WikiSpawnData.get(it) }
    private fun getExtraLoot(): WikiExtraLoot? = WikiState.currentExtraLoot

    // Order dungeon names, comparing their lowercase form.
    private fun sortDungeons(keys: Collection<String>): List<String> =
        keys.sortedBy { it.lowercase() }

    // The visible dungeon keys: the data's own, minus hidden entries, in display order.
    private fun lootKeys(keys: Collection<String>): List<String> =
        sortDungeons(keys.filter { it.lowercase() !in hiddenLootDungeons })

    // Color each streak line by which head it names: Legendary, Shiny, and Hidden Ability heads each get
    // their own color. Any other line stays a neutral ink.
    private fun streakLineColor(line: String): Int {
        // Only leading whitespace is trimmed, and the match is case-insensitive on the prefix. For
        // example, "  Shiny charm" gets STREAK_SHINY.
        val l = line.trimStart().lowercase()
        return when {
            l.startsWith("legendary") -> STREAK_LEGENDARY
            l.startsWith("shiny") -> STREAK_SHINY
            l.startsWith("hidden ability") -> STREAK_HA
            else -> INK_SOFT
        }
    }

    override fun method_25426() {
        // Replaces any earlier listener. method_25432 clears it so a closed screen is not kept
        // alive or updated by later reloads.
        WikiState.onUpdate = {
            // Content reloaded: clamp the tab index, drop the selected Pokemon (it belonged to the old
            // page's roster), reset the suggestions, and apply any deferred deep link now that the data
            // has loaded.
            if (sectionIndex >= getSections().size) sectionIndex = 0
            selectedMon = null
            searchSuggestionsFor = null
            applyPendingDeepLink()
        }
        // Picks a default dungeon only once, so reopening after a resize keeps the player's
        // choice. It stays null when no loot has loaded or every key is hidden.
        if (lootDungeon == null) lootDungeon = lootKeys(getLoot()?.drops?.keys ?: emptySet()).firstOrNull()
        // Called here and in onUpdate because the link can only resolve once the page data exists.
        // Whichever call comes first with data present applies it.
        applyPendingDeepLink()
    }

    override fun method_25432() {
        WikiState.onUpdate = null
    }

    /**
     * The link is stored first so that, if the data is not ready yet, the next onUpdate applies
     * it.
     */
    fun navigateTo(deepLink: WikiDeepLink) {
        pendingDeepLink = deepLink
        applyPendingDeepLink()
    }

    // A portrait's base value for one stat.
    private fun statValue(p: WikiPortrait, stat: Stats): Int = when (stat) {
        Stats.HP -> p.baseHp
        Stats.ATTACK -> p.baseAtk
        Stats.DEFENCE -> p.baseDef
        Stats.SPECIAL_ATTACK -> p.baseSpa
        Stats.SPECIAL_DEFENCE -> p.baseSpd
        Stats.SPEED -> p.baseSpe
        else -> 0
    }

    // One entry of the search suggestion list.
    private class SearchSuggestion(val text: String, val insert: String, val isValue: Boolean)
    // The set of tokens AND-ed across a query, split out of the raw string. `stats` holds parsed
    // <stat><op><number> conditions; `props` holds name-matched ones (key -> value): abilities, types,
    // moves. Built once per query (cached) so the per-species match never re-splits or re-regexes.
    private inner class ParsedSearch {
        val words = ArrayList<String>()
        val stats = ArrayList<Triple<Stats, String, Int>>()
        val props = ArrayList<Pair<String, String>>()   // key "ability"/"type"/"move" -> value
        /**
         * These getters are recomputed on every access. Callers in a per-species loop should read
         * them once.
         */
        val abilityProps: List<String> get() = props.filter { it.first == "ability" }.map { it.second }
        val typeProps: List<String> get() = props.filter { it.first == "type" }.map { it.second }
        val moveProps: List<String> get() = props.filter { it.first == "move" }.map { it.second }
    }

    companion object {
        fun open(parent: class_437?) {
            class_310.method_1551().method_1507(WikiScreen(parent))
        }

        const val PANEL_WIDTH = 345
        const val PANEL_HEIGHT = 207

        private val background: class_2960 = assetResource("textures/gui/wiki/page.png")

        // Wiki-info side panel texture.
        private val pokemonInfoBackground: class_2960 = assetResource("textures/gui/wiki/pokemon_data.png")

        private val viabilityBackground: class_2960 = assetResource("textures/gui/wiki/viability_rankings.png")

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
        /**
         * The stride values are all coprime with 6, their own count.
         */
        private val REWARD_ICON_STRIDES = intArrayOf(1, 5, 7, 11, 13, 17)
        private const val SEARCH_MAX_LEN = 64
        /**
         * Characters outside a-z0-9 are stripped from ids, so the text should be lowercased first,
         * or uppercase letters are removed too.
         */
        private val NORM_ID = Regex("[^a-z0-9]")
        private const val SUGGESTION_ROW_H = 10
        private const val SUGGESTION_MAX = 6
        private val SUGGESTION_KEYS = listOf("ability", "type", "move")
        /**
         * Matches one whole token, such as "type=fire". The value part must be non-empty and may
         * itself contain '='.
         */
        private val SEARCH_PROPERTY_TOKEN = Regex("""^(ability|type|move)=(.+)$""")
        /**
         * Two-character operators come before their one-character prefixes in the alternation, so
         * ">=" is not split into ">" plus "=5". The number must be digits only, so negative or
         * decimal values never match.
         */
        private val SEARCH_STAT_TOKEN = Regex("""^([a-z]+)(>=|<=|==|=|>|<)(\d+)$""")
        /**
         * Removes spaces around operators so "atk > 100" becomes the single token "atk>100" before
         * splitting on whitespace. ">=" and "<=" are listed first so they stay whole.
         */
        private val SEARCH_OPERATOR_SPACING = Regex("""\s*(>=|<=|==|>|<|=)\s*""")
        /**
         * Aliases are keyed by the lowercase, separator-free form the stat token regex captures
         * ([a-z]+). For example, "sp.atk" never matches, because '.' is not captured.
         */
        private val SEARCH_STAT_KEYS: Map<String, Stats> = mapOf(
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
        private const val INFO_PANEL_W = 191
        private const val INFO_PANEL_H = 207
        private const val INFO_PANEL_GAP = 4
        private const val INFO_CONTENT_LEFT = 22
        private const val INFO_CONTENT_RIGHT = 169
        private const val INFO_TITLE_Y = 15
        private const val INFO_NAME_Y = 31
        private const val INFO_BODY_LEFT = 22
        private const val INFO_BODY_TOP = 46
        private const val INFO_BODY_RIGHT = 166
        private const val INFO_BODY_BOTTOM = 190
        private const val INFO_SCROLLBAR_X = 166
        private const val INFO_SCROLLBAR_W = 3
        private const val INFO_CLOSE_X = 159
        private const val INFO_CLOSE_Y = 14
        private const val INFO_CLOSE_W = 10
        private const val INFO_CLOSE_H = 11
        /**
         * Kept separate from the 8 hard-coded in layoutScale, and the two should agree.
         */
        private const val INFO_LAYOUT_MARGIN = 8
        private const val LB_DURATION = 180L
        private const val LB_ZOOM_MIN = 0.5f
        private const val LB_ZOOM_MAX = 5.0f
        private const val LB_FILL = 0.85f
        private const val IMG_ADVANCE_MS = 4500L
        private const val IMG_FADE_MS = 450L
        private const val IMG_PAUSE_MS = 10000L
        private const val IMG_REVEAL_MS = 350L
        private val fishingLocations = listOf("Overworld", "Area Zero", "Entralink", "Underground")
        private val fishingRods =
            listOf("Old Rod", "Good Rod", "Super Rod", "Master Rod", "Fire Rod", "Ice Rod", "Spectral Rod")
    }

    /**
     * Spoiler text may start with "#RRGGBB|" to give a color. Group 1 is the six hex digits and
     * group 2 is the rest, which may be empty.
     */
    private val SPOILER_COLOR = Regex("""^#([0-9a-fA-F]{6})\|(.*)$""")
    /**
     * Compared against lowercased keys, so these entries must stay lowercase.
     */
    private val hiddenLootDungeons = setOf("aether", "dream", "christmas2025", "spring2026", "summer2025", "halloween2025")
    private val hiddenBossDungeons = setOf("dream", "christmas2025", "spring2026", "summer2025", "halloween2025")

    // Given a map value parsed as a list: the strings it holds, in order.
    @Suppress("UNCHECKED_CAST")
    private fun asStringList(value: Any): List<String> =
        (value as? List<Any>)?.map { it.toString() }
            ?: listOf(value.toString())

    private var searchSuggestionCache: List<SearchSuggestion> = emptyList()
    /**
     * Holds the query the cached suggestions were built for. null forces a rebuild, which onUpdate
     * relies on after a reload.
     */
    private var searchSuggestionsFor: String? = null
    /**
     * -1 means no suggestion is highlighted.
     */
    private var suggestionIndex = -1

    private var parsedSearchCache: ParsedSearch? = null
    /**
     * The key for parsedSearchCache. Both change together, so a stale parse is never used for a
     * different query.
     */
    private var parsedSearchFor: String? = null

    /**
     * Keyed by portrait identity or equality for the current query only, so it has to be cleared
     * whenever the query changes.
     */
    private val searchMatchCache = HashMap<WikiPortrait, Boolean>()
    private val searchLearnableCache = HashMap<String, Set<String>>()
    /**
     * Holds the learnset object that searchLearnableCache was built from. When a different object
     * is seen, that cache is out of date.
     */
    private var searchLearnsetRef: Any? = null
}
