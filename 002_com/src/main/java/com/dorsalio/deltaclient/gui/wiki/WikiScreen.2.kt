package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

class WikiScreen : class_437(null) {

    // ── State ─────────────────────────────────────────────────────────────
    private var sectionIndex = 0
    private var pendingDeepLink: WikiDeepLink? = null

    /** Scroll offset (px) of the text page, keyed by section index. */
    private val scrollOffsets = HashMap<Int, Int>()
    private val openSpoilers = HashSet<String>()

    /** Selected dungeon-loot mode key, e.g. "normal" or "hard". */
    private var lootMode: String = "normal"

    /** Selected dungeon within the Dungeons tree. */
    private var lootDungeon: String? = null

    /** Expanded dungeon-loot categories, keys like "normal/Mines/Key Items". */
    private val openLootCategories = HashSet<String>()

    /** Selected sub-key per extra-loot category type. */
    private val extraLootSel = HashMap<String, String>()

    /** The location currently selected for fishing (by name). */
    private var fishingLocation: String = fishingLocations.first()

    /** Raid dungeons whose boss lists are expanded (collapsed by default). */
    private val openBossDungeons = HashSet<String>()

    /** Tier keys whose open state was toggled against their default. */
    private val tierToggles = HashSet<String>()

    /** Mon whose detail is shown on the right info panel (viability spread), or null for the placeholder. */
    private var selectedMon: WikiPortrait? = null

    /** Vertical scroll (px) of the info panel. */
    private var infoScroll = 0

    /** Expanded move categories on the info panel. */
    private val openMoveCats = HashSet<String>()

    /** Max scroll bound (px) of the info panel. */
    private var infoSbMax = 0

    /** True while dragging the info panel's scrollbar thumb. */
    private var infoScrollDragging = false

    /** Live viability search query and focus state. */
    private var searchQuery: String = ""
    private var searchFocused = false

    /** Partial tick of the current frame. */
    private var lastPartialTick = 0f

    /** Currently open full-screen image preview, or null. */
    private var lightbox: Lightbox? = null

    /** Screen rect of the carousel image, cached per-frame. */
    private var lastImageFrame: IntArray? = null

    /** Tooltip lines hovered this frame, rendered last so they sit above the image. */
    private var pendingTooltip: List<class_2561>? = null
    /** Styled tooltip lines; rendered instead of [pendingTooltip]. */
    private var pendingFormattedTooltip: List<class_5481>? = null

    /** Expanded spawn-info rarity types, collapsed by default. */
    private val openSpawnTypes = HashSet<String>()

    /** Expanded spawn-info mons, keys like "Rare/Collapsal". */
    private val openSpawnMons = HashSet<String>()

    private fun applyPendingDeepLink() {
        val deepLink = pendingDeepLink ?: return
        // Deep links only apply on their own page; otherwise the link stays pending so a later
        // call can apply it once the page matches.
        if (!WikiState.currentPageId.equals(deepLink.pageId, ignoreCase = true)) return
        val sections = getSections()
        // An empty section list leaves the link pending, so it is retried once sections have
        // loaded.
        if (sections.isEmpty()) return

        val target = deepLink.target
        val sectionId = target?.sectionId?.takeIf { it.isNotBlank() }
        val sectionTitle = deepLink.sectionTitle.takeIf { it.isNotBlank() }
        val wantedIndex = target?.sectionIndex ?: -1
        // Resolution order is section id, then title (both case-insensitive), then the numeric
        // index if in range, else section 0.
        val resolvedIndex = sectionId?.let { id ->
            sections.indexOfFirst { it.id.equals(id, ignoreCase = true) }.takeIf { it >= 0 }
        } ?: sectionTitle?.let { title ->
            sections.indexOfFirst { it.title.equals(title, ignoreCase = true) }.takeIf { it >= 0 }
        } ?: wantedIndex.takeIf { it in sections.indices } ?: 0

        // Every open/selected state is wiped before the target is applied, so only the linked
        // entry ends up expanded.
        resetDeepLinkState()
        sectionIndex = resolvedIndex
        val section = sections[sectionIndex]
        val path = target?.path ?: emptyList()
        val preferredKeys = mutableListOf<String>()
        deepLink.entryName.takeIf { it.isNotBlank() }?.let { preferredKeys.add(it) }
        target?.anchor?.takeIf { it.isNotBlank() }?.let { preferredKeys.add(it) }

        when (target?.kind?.lowercase()) {
            "spoiler" -> {
                openSpoilers.addAll(path)
                path.lastOrNull()?.let { preferredKeys.add(it) }
            }
            "tier" -> {
                val key = path.lastOrNull()
                val index = key?.substringAfter("tier/", "")?.toIntOrNull()
                val tier = index?.let { section.tiers?.getOrNull(it) }
                // A tier key in tierToggles means "flipped from default". If the tier is closed by
                // default and the key was not already there, it is added to open it. If the key
                // was present it is removed, which also yields open.
                if (key != null && tier != null && !tierOpen(tier, key) && !tierToggles.remove(key)) {
                    tierToggles.add(key)
                }
                key?.let { preferredKeys.add(it) }
            }
            "dungeonloot" -> if (path.size >= 3) {
                val supportedModes = getLoot()?.modes?.map { it.key } ?: emptyList()
                lootMode = if (supportedModes.isNotEmpty()) {
                    // An unknown mode falls back to the first mode the loot data offers. With no
                    // mode data, only "hard" is kept and anything else becomes "normal".
                    supportedModes.firstOrNull { it.equals(path[0], ignoreCase = true) } ?: supportedModes.first()
                } else if (path[0].equals("hard", ignoreCase = true)) "hard" else "normal"
                lootDungeon = path[1]
                // Key format matches openLootCategories, e.g. "hard/Mines/Key Items".
                val categoryKey = "$lootMode/${path[1]}/${path[2]}"
                openLootCategories.add(categoryKey)
                preferredKeys.add(categoryKey)
            }
            "undergroundmineloot" -> if (path.size >= 2) {
                extraLootSel["undergroundMineLoot"] = path[0]
                val categoryKey = "extraLoot/undergroundMineLoot/${path[0]}/${path[1]}"
                openLootCategories.add(categoryKey)
                preferredKeys.add(categoryKey)
            }
            "extraloot" -> if (path.size >= 2) {
                extraLootSel[path[0]] = path[1]
                val categoryKey = "extraLoot/${path[0]}/${path[1]}"
                openLootCategories.add(categoryKey)
                preferredKeys.add(categoryKey)
            }
            "dungeonbosses" -> path.firstOrNull()?.let {
                openBossDungeons.add(it)
                preferredKeys.add(it)
            }
            "spawninfo" -> path.firstOrNull()?.let { type ->
                openSpawnTypes.add(type)
                preferredKeys.add(type)
                path.getOrNull(1)?.let { mon ->
                    val key = "$type/$mon"
                    openSpawnMons.add(key)
                    // The mon key goes to the front so its row wins over the rarity-type row when
                    // scrolling.
                    preferredKeys.add(0, key)
                }
            }
        }

        scrollToDeepLink(section, preferredKeys)
        // Cleared only after a successful apply; the early returns above leave it set.
        pendingDeepLink = null
    }

    /**
     * Returns the screen to its fresh state, fishing location included, so stale expansions cannot
     * shift row positions.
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
    }

    /**
     * Sets the scroll of the current section so the first row matching a preferred key sits near
     * the top. With no keys or no match, scroll is reset to 0.
     */
    private fun scrollToDeepLink(section: WikiSection, preferredKeys: List<String>) {
        if (preferredKeys.isEmpty()) {
            scrollOffsets[sectionIndex] = 0
            return
        }

        // Index of the first row carrying one of the preferred keys, compared verbatim or as normalized tokens.
        fun rowIndex(rows: List<Row>, normalized: Boolean): Int? {
            // Keys are tried in priority order; an earlier key wins even if a later key's row
            // comes first.
            for (key in preferredKeys) {
                val wanted = if (normalized) navigationToken(key) else key
                val index = rows.indexOfFirst { row ->
                    row.navigationKeys.any { (if (normalized) navigationToken(it) else it) == wanted }
                }
                if (index >= 0) return index
            }
            return null
        }

        // The 4 px insets and SCROLLBAR_W must match the text-page layout, or row heights and the
        // scroll target will not line up.
        val textRect = textRect(section)
        val left = textRect[0] + 4
        val right = textRect[2] - 4
        val top = textContentTop(textRect, section)
        val bottom = textRect[3] - 4
        val rows = buildRows(section, right - left - SCROLLBAR_W)

        // Exact matches are tried before normalized ones, so "Key Items" and "key-items" only meet
        // on the second pass.
        val target = rowIndex(rows, normalized = false)
            ?: rowIndex(rows, normalized = true)
            ?: run {
                scrollOffsets[sectionIndex] = 0
                return
            }

        val targetTop = rows.take(target).sumOf { it.height }
        val viewH = bottom - top
        val totalH = rows.sumOf { it.height }
        val maxScroll = max(0, totalH - viewH)
        // The target sits 6 px below the view top, clamped to the scroll range. E.g. rows of 10 px
        // with target 5: 50 - 6 = 44.
        scrollOffsets[sectionIndex] = (targetTop - 6).coerceIn(0, maxScroll)
    }

    /**
     * Lowercases and turns every run of non-alphanumerics into one space, e.g. "Key-Items!" ->
     * "key items".
     */
    private fun navigationToken(value: String): String =
        value.lowercase().replace(Regex("[^a-z0-9]+"), " ").trim()

    // No blurred or menu background behind the book.
    override fun method_57734(partialTick: Float) {}

    /**
     * Left empty so no default background is drawn behind the book.
     */
    override fun method_57735(graphics: class_332) {}

    /**
     * Returning false keeps the game running while the wiki is open.
     */
    override fun method_25421(): Boolean = false

    // ── Layout helpers ───────────────────────────────────────────────────
    private fun leftRect(): IntArray =
        intArrayOf(originX() + LEFT_IMG_X, originY() + IMG_TOP,
            originX() + LEFT_IMG_X + IMG_W, originY() + IMG_TOP + IMG_H)

    private fun rightRect(): IntArray =
        intArrayOf(originX() + RIGHT_IMG_X, originY() + IMG_TOP,
            originX() + RIGHT_IMG_X + IMG_W, originY() + IMG_TOP + IMG_H)

    /** Full-spread content region for viability screens (no image, info panel on the right). */
    private fun spreadRect(): IntArray =
        intArrayOf(originX() + SPREAD_X, originY() + SPREAD_TOP,
            originX() + SPREAD_RIGHT, originY() + SPREAD_BOTTOM)

    private fun imageOnLeft(section: WikiSection): Boolean =
        section.imageSide?.lowercase() == "left"

    /** Viability screens: image-less sections carrying a tier list (render full-spread). */
    private fun tierListUsesSpread(section: WikiSection): Boolean =
        section.images().isEmpty() && !section.tiers.isNullOrEmpty()

    /**
     * Image-less tier lists take the whole spread. Otherwise text goes on the side opposite the
     * image, which defaults to the right.
     */
    private fun textRect(section: WikiSection): IntArray = when {
        tierListUsesSpread(section) -> spreadRect()
        section.images().isNotEmpty() && imageOnLeft(section) -> rightRect()
        else -> leftRect()
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(g, mouseX, mouseY, partialTick)
        val s = layoutScale()
        // Mouse coordinates are brought into unscaled layout space to match the pose scale below;
        // tooltips still use raw coordinates.
        val mx = (mouseX / s).toInt()
        val my = (mouseY / s).toInt()
        val ox = originX(); val oy = originY()
        // Per-frame hover state is cleared before the page is drawn, so a row must set it again
        // each frame.
        pendingTooltip = null; pendingFormattedTooltip = null
        lastImageFrame = null
        lastPartialTick = partialTick

        val poseStack = g.method_51448()
        poseStack.method_22903()
        poseStack.method_22905(s, s, 1f)

        val sections = getSections()
        // Clamps the index in case the section list shrank since the last frame.
        if (sections.isNotEmpty()) sectionIndex = sectionIndex.coerceIn(0, sections.size - 1)
        val section = sections.getOrNull(sectionIndex)

        val bg = if (section != null && tierListUsesSpread(section)) viabilityBackground else background
        blitk(matrixStack = g.method_51448(), texture = bg, x = ox, y = oy, width = PAGE_W, height = PAGE_H)

        if (section == null) {
            g.method_27534(font, class_2561.method_43471("deltaclient.ui.wiki.loading"), ox + 172, oy + 103, 0xFF8A8A8A.toInt())
            // Every early return must pop the pose pushed above, or later rendering keeps the
            // scale.
            poseStack.method_22909()
            return
        }

        // Page indicator centered at the top of the spread — de-emphasized grey.
        val indicator = "${sectionIndex + 1} / ${sections.size}"
        // Page numbers are 1-based for display, e.g. "3 / 12".
        drawScaled(g, indicator, ox + PAGE_W / 2 - sw(indicator, 0.8f) / 2, oy + 18, 0xFF8A8A8A.toInt(), 0.8f)

        drawNav(g, ox, oy, mx, my)

        val images = section.images()
        if (images.isNotEmpty()) {
            advanceCarousel(images)
            val imgRect = if (imageOnLeft(section)) leftRect() else rightRect()
            val txtRect = textRect(section)
            renderImagePage(g, section, images, imgRect)
            renderTextPage(g, section, txtRect, mx, my)
        } else {
            renderTextPage(g, section, textRect(section), mx, my)
        }
        // The info panel is drawn only on viability spreads.
        if (tierListUsesSpread(section)) {
            // Detail panel shows the clicked mon; placeholder prompt until one is selected.
            val sel = selectedMon
            if (sel != null) renderInfoPanel(g, sel, mx, my) else renderInfoPlaceholder(g)
        }

        // The pose is popped before tooltips and the lightbox, so those draw at screen scale.
        poseStack.method_22909()

        // Tooltip on top of everything — styled lines take precedence over plain ones.
        if (lightbox == null) {
            val fmt = pendingFormattedTooltip
            if (fmt != null) g.method_51447(font, fmt, mouseX, mouseY)
            else pendingTooltip?.let { g.method_51434(font, it, mouseX, mouseY) }
        }

        // Lightbox overlays everything, including the tooltip.
        renderLightbox(g)
    }

    // ── Navigation ───────────────────────────────────────────────────────
    private fun leftNavLabel(): String? =
        (sectionIndex - 1).takeIf { it >= 0 }?.let { "< " + ellipsize(getSections()[it].title, 70) }

    /**
     * Returns null on the last page, which hides the forward button.
     */
    private fun rightNavLabel(): String? =
        (sectionIndex + 1).takeIf { it < getSections().size }?.let { ellipsize(getSections()[it].title, 70) + " >" }

    /**
     * The hit box is the label width, from 2 px above the text line to 8 px below it; null when on
     * the first page.
     */
    private fun leftNavRect(ox: Int, oy: Int): IntArray? {
        val left = leftNavLabel() ?: return null
        val x0 = ox + NAV_PAD
        val y0 = oy + NAV_Y
        return intArrayOf(x0, y0 - 2, x0 + sw(left), y0 + 8)
    }

    /**
     * One vertical slice of the text page. Scroll maths sums height, so it must equal the drawn
     * height.
     */
    private abstract inner class Row {
        abstract val height: Int
        /**
         * Keys that deep-link scrolling matches against, verbatim or as normalized tokens.
         */
        open val navigationKeys: List<String> = emptyList()
        /** Draw at pixel (px, py) spanning maxW; hover via mouse coords. */
        abstract fun draw(g: class_332, px: Int, py: Int, maxW: Int, mx: Int, my: Int)

        /** Handle a left-click; return true if consumed. */
        open fun click(mx: Int, my: Int, px: Int, py: Int, maxW: Int): Boolean = false
    }

    companion object {
        private val background: class_2960 = assetResource("textures/gui/wiki/page.png")
        private val viabilityBackground: class_2960 = assetResource("textures/gui/wiki/viability_rankings.png")
        private val fishingLocations: List<String> = WikiData.fishingLocations

        private const val PAGE_W = 345
        private const val PAGE_H = 207
        private const val LEFT_IMG_X = 27
        private const val RIGHT_IMG_X = 178
        private const val IMG_TOP = 35
        private const val IMG_W = 140
        private const val IMG_H = 149
        private const val SPREAD_X = 22
        private const val SPREAD_TOP = 30
        private const val SPREAD_RIGHT = 323
        private const val SPREAD_BOTTOM = 190
        private const val SCROLLBAR_W = 3
        private const val NAV_PAD = 18
        private const val NAV_Y = 18
    }

}
