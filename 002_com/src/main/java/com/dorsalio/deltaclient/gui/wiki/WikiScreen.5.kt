package com.dorsalio.deltaclient.gui.wiki

import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class WikiScreen : class_437(class_2561.method_43473()) {
    // State
    private var sectionIndex = 0
    private val scrollOffsets = HashMap<Int, Int>()
    private val openSpoilers = HashSet<String>()
    /** Live search-box query for the active section. */
    private var searchQuery = ""
    private var searchFocused = false
    /** Measured by [renderTextPage]. */
    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0
    /** Visible text viewport from the last [renderTextPage]. */
    private var textClipTop = 0
    private var textClipBottom = 0
    /** Scrollbar geometry from the last frame, for drag hit-tests. */
    private var sbX = 0
    private var sbTop = 0
    private var sbViewH = 0
    private var sbThumbH = 0
    private var sbMax = 0
    /** True while dragging the thumb; [scrollGrab] is the cursor offset within it. */
    private var scrollDragging = false
    private var scrollGrab = 0
    /** Coloured spoiler line: group 1 is the RGB hex colour, group 2 the text. */
    private val SPOILER_COLOR = Regex("^#([0-9A-Fa-f]{6})\\s+(.*)$")
    /** Highlighted row of the suggestion list. */
    private var suggestionIndex = 0

    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    // --- Search suggestions ---

    /** Start index and text of the run of bare search words (no `=`) at the end of [q],
     *  stopping at a comma or a word that isn't bare. `(q.length, "")` when there is none. */
    private fun trailingNameRun(q: String): Pair<Int, String> {
        var runStart = q.length
        var j = q.length
        while (true) {
            // Trailing and inner spaces are skipped before the next word is read backwards.
            while (j > 0 && q[j - 1] == ' ') j--
            if (j == 0 || q[j - 1] == ',') break
            var k = j
            while (k > 0 && q[k - 1] != ' ' && q[k - 1] != ',') k--
            val tok = q.substring(k, j)
            // The run ends at a key=value token or any word that is not bare. For example, "a=1,
            // foo bar " gives the start of "foo" and the text "foo bar".
            if ('=' in tok || !isBareSearchWord(tok)) break
            runStart = k
            j = k
        }
        return Pair(runStart, q.substring(runStart).trimEnd())
    }

    /** Display names of every portrait in the active section's tiers. */
    private fun currentTierNames(): List<String> {
        val sections = getSections()
        if (sections.isEmpty()) return emptyList()
        // sectionIndex may be out of range after the sections change, so it is clamped rather than
        // trusted.
        val sec = sections[sectionIndex.coerceIn(0, sections.lastIndex)]
        return sec.tiers.orEmpty().flatMap { tier ->
            tier.pokemon.map { p -> p.name.ifEmpty { displayNameFor(p.species) } }
        }
    }

    /** Swap the active token for a picked suggestion. Refuses picks that would leave
     *  the field over its cap (the box holds at most 64). */
    private fun acceptSuggestion(s: SearchSuggestion) {
        val next = searchQuery.take(s.replaceFrom) + s.insert
        // The check uses the trimmed length, so trailing spaces can push the query past 64 and are
        // then cut by take(64).
        if (next.trimEnd().length > 64) return
        searchQuery = next.take(64)
    }

    /** Pick the suggestion under the cursor. True when a click on the list consumed it. */
    private fun handleSuggestionClick(mx: Int, my: Int): Boolean {
        if (!searchFocused) return false
        val sections = getSections()
        if (sections.isEmpty()) return false
        val section = sections[sectionIndex.coerceIn(0, sections.lastIndex)]
        if (!sectionHasSearch(section)) return false
        val sugs = searchSuggestions()
        if (sugs.isEmpty()) return false
        val rect = textRect(section)
        val boxY = rect[1] + 4 + 14
        // The list starts 3 px above the bottom of the 15 px box. This must stay equal to the
        // offsets at 104 and 179, or clicks, hover masking and drawing disagree.
        val listY = boxY + 15 - 3
        if (mx !in (rect[0] + 4)..(rect[2] - 4) || my < listY || my >= listY + sugs.size * 10) {
            return false  // miss: page handles the click normally
        }
        // The row is (my - listY) / 10. For example, my = listY + 23 selects row 2.
        acceptSuggestion(sugs[((my - listY) / 10).coerceIn(0, sugs.lastIndex)])
        playClick()
        return true
    }

    /** Cursor is over the suggestion list — rows under it must not build hover hit-tests. */
    private fun mouseInSuggestions(section: WikiSection, rect: IntArray, mouseX: Int, mouseY: Int): Boolean {
        if (!searchFocused || !sectionHasSearch(section)) return false
        val sugs = searchSuggestions()
        if (sugs.isEmpty()) return false
        val listY = rect[1] + 4 + 14 + 15 - 3
        return mouseX in (rect[0] + 4)..(rect[2] - 4) && mouseY in listY until (listY + sugs.size * 10)
    }

    /** The suggestion list, drawn after the text viewport so it floats over the rows
     *  beneath the field. */
    private fun renderSearchSuggestions(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
        val sugs = searchSuggestions()
        if (sugs.isEmpty()) return
        val h = sugs.size * 10
        g.method_25294(x, y, x + width, y + h, 0xFFFFFFFF.toInt())
        sugs.forEachIndexed { i, s ->
            val rowY = y + i * 10
            val hovered = mouseX in x until (x + width) && mouseY in rowY until (rowY + 10)
            if (hovered || i == suggestionIndex) {
                g.method_25294(x + 1, rowY, x + width - 1, rowY + 10, 0xFFDBE7C6.toInt())
            }
            drawScaled(g, ellipsize(s.label, width - 8), x + 4, rowY + 2, 0xFF2A2A2A.toInt())
        }
        drawBorder(g, x, y, x + width, y + h, 0xFF8A8A8A.toInt())
    }

    // ---- Section renderers ----

    private fun renderTextPage(g: class_332, section: WikiSection, rect: IntArray, mouseX: Int, mouseY: Int) {
        val px = rect[0] + 4
        val py = rect[1] + 4
        val width = rect[2] - rect[0] - 8
        val bottom = rect[3] - 4
        drawSectionHeader(g, px, py, width, section.title)
        // Optional built-in search box — fixed above the scrolling body.
        if (sectionHasSearch(section)) {
            renderSearchBox(g, px, py + 14, width)
        }
        val contentTop = textContentTop(rect, section)
        val viewH = bottom - contentTop
        val textWidth = width - 3

        val rows = buildRows(section, textWidth)
        val contentHeight = rows.sumOf { it.height }
        lastTextContentHeight = contentHeight
        lastTextViewHeight = viewH
        val maxScroll = max(0, contentHeight - viewH)
        // The offset is clamped to the current content height and written back, so a page that
        // shrank does not keep a stale scroll.
        val sc = (scrollOffsets[sectionIndex] ?: 0).coerceIn(0, maxScroll)
        scrollOffsets[sectionIndex] = sc
        textClipTop = contentTop
        textClipBottom = bottom

        // Row hover is masked under the suggestion overlay; drawing is untouched.
        val hot = mouseInSuggestions(section, rect, mouseX, mouseY)
        // Int.MIN_VALUE lies outside every row's bounds, so no row sees a hover while the cursor
        // is over the suggestions.
        val hmx = if (hot) Int.MIN_VALUE else mouseX
        val hmy = if (hot) Int.MIN_VALUE else mouseY

        enableLayoutScissor(g, px, contentTop, px + width, bottom)
        var ry = contentTop - sc
        for (row in rows) {
            // Rows wholly outside the viewport are skipped, but ry still advances so later rows
            // keep their positions.
            if (ry + row.height < contentTop || ry > bottom) { ry += row.height; continue }
            row.draw(g, px, ry, textWidth, hmx, hmy)
            ry += row.height
        }
        // The scissor is released here so the scrollbar and the suggestion overlay are not clipped
        // to the body.
        g.method_44380()

        // Draggable scrollbar (geometry stored for drag hit-tests).
        sbMax = maxScroll
        if (maxScroll > 0) {
            val sbW = 3; val sbX2 = rect[2] - 4 - sbW
            // The thumb is the visible fraction of the track, with a floor of 12 px so it stays
            // grabbable. For example, 100 * 100 / 400 gives 25 px.
            val thumbH = max(12, viewH * viewH / contentHeight)
            // The thumb moves over viewH - thumbH pixels in proportion to sc / maxScroll. For
            // example, with viewH 100, thumbH 25, sc 150 and maxScroll 300, the thumb sits 37 px
            // below contentTop.
            val thumbY = contentTop + (viewH - thumbH) * sc / maxScroll
            g.method_25294(sbX2, contentTop, sbX2 + sbW, bottom, 0xFFC7B994.toInt())
            g.method_25294(sbX2, thumbY, sbX2 + sbW, thumbY + thumbH, 0xFF5E9E34.toInt())
            sbX = sbX2; sbTop = contentTop; sbViewH = viewH; sbThumbH = thumbH
        }

        // Suggestion list last, after the scissor is released, so it floats over the rows beneath.
        if (sectionHasSearch(section) && searchFocused) {
            renderSearchSuggestions(g, px, py + 14 + 15 - 3, width, mouseX, mouseY)
        }
    }

    /** Begin a scrollbar drag when the press lands on the track. Returns true when consumed. */
    private fun startScrollDrag(mx: Int, my: Int): Boolean {
        if (sbMax <= 0) return false
        // The hit zone reaches 3 px either side of the 3 px bar, which makes it easier to hit than
        // the drawn width.
        if (mx < sbX - 3 || mx > sbX + 3 + 3 || my < sbTop || my > sbTop + sbViewH) return false
        val sc = (scrollOffsets[sectionIndex] ?: 0).coerceIn(0, sbMax)
        val thumbY = sbTop + (sbViewH - sbThumbH) * sc / sbMax
        // A press on the thumb keeps the cursor's offset within it. A press elsewhere on the track
        // centres the thumb on the cursor.
        scrollGrab = if (my in thumbY..(thumbY + sbThumbH)) my - thumbY else sbThumbH / 2
        scrollDragging = true
        updateScrollDrag(my)
        return true
    }

    /** Track the cursor while dragging: thumb position maps linearly to the scroll range. */
    private fun updateScrollDrag(my: Int) {
        val track = sbViewH - sbThumbH
        // This guards the division below. A thumb that fills the track, or a page with nothing to
        // scroll, has no range to map.
        if (track <= 0 || sbMax <= 0) return
        val thumbTop = (my - scrollGrab).coerceIn(sbTop, sbTop + track)
        // The product is computed in Long because thumb offset times sbMax can exceed Int range on
        // long pages. For example, with a thumb 40 px down a 160 px track and sbMax 800, the
        // offset is 40 * 800 / 160 = 200.
        scrollOffsets[sectionIndex] = ((thumbTop - sbTop).toLong() * sbMax / track)
            .toInt().coerceIn(0, sbMax)
    }

    // ---- Shared rendering helpers ----

    private fun drawSectionHeader(g: class_332, x: Int, y: Int, width: Int, title: String) {
        g.method_25294(x, y, x + width, y + 12, 0xFF5E9E34.toInt())
        g.method_51433(getFont(), ellipsize(title, width - 8, false), x + 4, y + 2, 0xFFFFFFFF.toInt(), false)
    }

    /** One paragraph row per line of [text]; blank lines become a small gap. */
    private fun addParagraphs(rows: ArrayList<Row>, text: String?, colW: Int, scale: Float = 0.75f) {
        text?.takeIf { it.isNotBlank() }?.split("\n")?.forEach { para ->
            if (para.isBlank()) {
                rows.add(GapRow(3))
                return@forEach
            }
            // Lines are drawn scaled, so the wrap width is widened by 1/scale. For example, a 150
            // px column wraps at 200 unscaled px when the scale is 0.75.
            val lines = getFont().method_1728(class_2561.method_43470(para), (colW / scale).toInt())
            rows.add(ParagraphRow(lines, scale))
            rows.add(GapRow(2))
        }
    }

    /** Spoiler headers, plus the body of every open one; nested spoilers indent by 8. */
    private fun addSpoilers(rows: ArrayList<Row>, spoilers: List<WikiSpoiler>, keyPrefix: String, colW: Int, indent: Int) {
        for (spoiler in spoilers) {
            // The key is the full title path, so equal titles under different parents open
            // separately. Equal titles under the same parent share one open state.
            val key = "$keyPrefix/${spoiler.title}"
            val open = key in openSpoilers
            rows.add(SpoilerHeaderRow(key, spoiler.title, open, indent))
            if (open) {
                val rewards = spoiler.rewards.orEmpty()
                if (rewards.isNotEmpty()) {
                    // When rewards exist they replace the text content entirely. Portraits, items
                    // and nested spoilers are still added after them.
                    rewards.forEach { rows.add(SpoilerRewardRow(it, indent)) }
                } else {
                    for (raw in spoiler.content) {
                        // Lines are tested in a fixed order: blank, icon, serveritem, coloured,
                        // then plain bullet. A line matching an earlier form never reaches the
                        // colour regex.
                        val m = SPOILER_COLOR.find(raw)
                        if (raw.isBlank()) {
                            rows.add(GapRow(2))
                            continue
                        }
                        if (raw.startsWith("icon|")) {
                            // limit = 4 keeps any '|' inside the name part. A line with fewer
                            // parts is dropped, and a non-numeric count becomes 0.
                            val p = raw.split("|", limit = 4)
                            if (p.size == 4) {
                                rows.add(SpoilerIconRow(p[1], p[2].toIntOrNull() ?: 0,
                                    DungeonLootFormatter.formatEntryName(p[3]), indent))
                            }
                            continue
                        }
                        if (raw.startsWith("serveritem:")) {
                            val name = DungeonLootFormatter.formatEntryName(raw.removePrefix("serveritem:"))
                            getFont().method_1728(class_2561.method_43470("\u2022 $name"), wrapWidth(colW - 6 - indent))
                                .forEach { rows.add(SpoilerLineRow(it, 0xFF555555.toInt(), indent)) }
                            continue
                        }
                        if (m != null) {
                            // The alpha is forced to opaque, because the hex holds only RGB.
                            val color = 0xFF000000.toInt() or m.groupValues[1].toInt(16)
                            getFont().method_1728(class_2561.method_43470(m.groupValues[2]), wrapWidth(colW - 6 - indent))
                                .forEach { rows.add(SpoilerLineRow(it, color, indent)) }
                            continue
                        }
                        val color = streakLineColor(raw)
                        getFont().method_1728(class_2561.method_43470("\u2022 $raw"), wrapWidth(colW - 6 - indent))
                            .forEach { rows.add(SpoilerLineRow(it, color, indent)) }
                    }
                }
                spoiler.portraits?.takeIf { it.isNotEmpty() }?.let { portraits ->
                    spoiler.portraitsHeading?.takeIf { it.isNotBlank() }?.let {
                        rows.add(SubHeaderRow(it, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(PortraitGridRow(portraits, colW - indent))
                    rows.add(GapRow(2))
                }
                spoiler.items?.takeIf { it.isNotEmpty() }?.let { items ->
                    spoiler.itemsHeading?.takeIf { it.isNotBlank() }?.let {
                        rows.add(SubHeaderRow(it, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(ItemGridRow(items, colW - indent))
                    rows.add(GapRow(2))
                }
                spoiler.spoilers?.takeIf { it.isNotEmpty() }?.let {
                    // Nested spoilers extend this key as their prefix and indent a further 8 px
                    // per level.
                    addSpoilers(rows, it, key, colW, indent + 8)
                }
            }
            // Every spoiler is followed by a gap whether it is open or closed.
            rows.add(GapRow(2))
        }
    }

    // ---- Row system for scrollable text pages ----

    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /** Clicked this row. Return true to consume the click. */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

}
