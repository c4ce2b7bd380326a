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
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.gui.daycare.HabitatBlockSlots
import com.dorsalio.deltaclient.network.wiki.RequestWikiSearchIndexPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437

open class WikiScreen : class_437(null) {

    private var sectionIndex: Int = 0
    private var pendingDeepLink: WikiDeepLink? = null
    /**
     * Scroll position per section, keyed by section index; cleared by every applied deep link.
     */
    private val scrollOffsets = HashMap<Int, Int>()
    private val openSpoilers = HashSet<String>()
    private var lootMode: String = ""
    private var lootDungeon: String? = null
    private val openLootCategories = HashSet<String>()
    private val extraLootSel = HashMap<String, String>()
    private var fishingLocation: String = fishingLocations.first()
    private val openBossDungeons = HashSet<String>()
    private val tierToggles = HashSet<String>()
    private var selectedMon: WikiPortrait? = null
    private var infoScroll: Int = 0
    private val openMoveCats = HashSet<String>()

    private var infoSbMax: Int = 0
    private var infoScrollDragging: Boolean = false

    private var searchQuery: String = ""
    private var searchFocused: Boolean = false
    private var searchPageId: String? = null
    private var shoulderSearch: ShoulderSearch? = null
    private var searchRetryTicks: Int = 0

    private var recipeCycleStep: Long = 0L
    private val openSpawnTypes = HashSet<String>()
    private val openSpawnMons = HashSet<String>()
    private var searchSuggestionsFor: String? = null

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
            lootDungeon = lootKeys(getLoot()?.drops?.keys ?: emptySet()).firstOrNull()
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
        if (sectionIndex >= getSections().size) sectionIndex = 0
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
        val sections = getSections()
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
                val modeKeys = getLoot()?.modes?.map { it.key }.orEmpty()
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
        val index = scrollToDeepLinkRowIndex(preferredKeys, rows, false)
            ?: scrollToDeepLinkRowIndex(preferredKeys, rows, true)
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

    companion object {
        /**
         * The first entry is both the initial and the reset fishing location.
         */
        private val fishingLocations = listOf(
            "Grassland", "Beach", "Snow Plains", "Lava", "Desert",
            "Cavern", "Wasteland", "Dark Land", "Lake of Souls", "Jellyfish Sea",
            "Salmon Stream", "Corsola Reef", "Pokétuna Bay",
            "Vermilion Harbor", "Ember Rift", "Floral Fields"
        )
    }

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

    /**
     * A laid-out line of section content. Its height feeds the scroll sums in scrollToDeepLink,
     * navigationKeys are what deep links match, and click returns false unless a subclass handles
     * it.
     */
    protected abstract inner class Row {
        abstract val height: Int

        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

}
