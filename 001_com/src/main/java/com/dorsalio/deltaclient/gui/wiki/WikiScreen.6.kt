/*
 * Lays out and draws a scrollable wiki text page, and handles dragging its scrollbar.
 * renderTextPage rebuilds the page's rows on every draw, from paragraphs with inline bold and from
 * spoilers that open and close by key. It draws only the rows that fall in the clipped view, then
 * the scrollbar, then the search suggestion list over them. The drawing pass records scroll and
 * clip geometry in fields that startScrollDrag and updateScrollDrag read later. A drag therefore
 * works from the last drawn frame, and scroll offsets are kept per section in a map keyed by
 * sectionIndex.
 */
package com.dorsalio.deltaclient.gui.wiki

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * sectionIndex picks the entry in scrollOffsets, so each section keeps its own scroll position
 * when the user switches away and back.
 */
open class WikiScreen : class_437(class_2561.method_43470("Delta Wiki")) {

    // ── Data ─────────────────────────────────────────────────────────────────

    private var sectionIndex = 0

    /** Per-section scroll offsets. */
    private val scrollOffsets = HashMap<Int, Int>()

    /** Open spoilers keyed by their path. */
    private val openSpoilers = HashSet<String>()

    /**
     * When true and the section has search, the suggestion list is drawn, and rows get no mouse
     * position while the pointer is over that list.
     */
    private var searchFocused = false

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

    /**
     * Matches a whole line of the form &RRGGBB&text&, for example "&ff0000&Hot&", which yields the
     * hex group "ff0000" and the text "Hot".
     */
    private val SPOILER_COLOR = Regex("""^&([0-9a-fA-F]{6})&(.+)&$""")

    /** Content and view height of the last laid-out text page. */
    private var lastTextContentHeight = 0
    private var lastTextViewHeight = 0

    /**
     * Top and bottom of the scissor area from the last text draw, kept so other code can clip to
     * the same view.
     */
    private var textClipTop = 0
    private var textClipBottom = 0

    /** Scrollbar geometry from the last drawn text page, used for dragging. */
    private var sbX = 0
    private var sbTop = 0
    private var sbViewH = 0
    private var sbThumbH = 0
    /**
     * sbMax is written on every text draw, but the other sb fields only when the page scrolls, so
     * a zero sbMax is what marks them as stale.
     */
    private var sbMax = 0
    /**
     * scrollGrab is the distance from the thumb's top to the mouse at the moment of the press, so
     * the thumb does not jump under the pointer.
     */
    private var scrollDragging = false
    private var scrollGrab = 0

    /** Index of the keyboard-highlighted suggestion. */
    private var suggestionIndex = -1

    /**
     * Text inside a pair of double brackets is drawn in bold, and the brackets themselves are
     * dropped.
     */
    private val boldText = Regex("""\[\[([^\]]+)\]\]""")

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
        g.method_51433(getFont(), ellipsize(title, width - 8, false), x + 4, y + 2, -1, false)
    }

    private fun addParagraphs(rows: ArrayList<Row>, text: String?, colW: Int, scale: Float = getTextScale()) {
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
            val lines = getFont().method_1728(paragraph, (colW / scale).toInt())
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
                            getFont().method_1728(class_2561.method_43470(recipe.effect), wrapWidth(colW - indent - 6))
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
                                getFont().method_1728(class_2561.method_43470("\u2022 $name"), wrapWidth(colW - 6 - indent))
                                    .forEach { rows.add(SpoilerLineRow(it, -11184811, indent)) }
                            }
                            m != null -> {
                                // The six hex digits fill only the colour bits, so the fixed alpha
                                // byte is ORed in to make the colour opaque.
                                val color = 0xFF000000.toInt() or m.groupValues[1].toInt(16)
                                getFont().method_1728(class_2561.method_43470(m.groupValues[2]), wrapWidth(colW - 6 - indent))
                                    .forEach { rows.add(SpoilerLineRow(it, color, indent)) }
                            }
                            else -> {
                                // Any other line is drawn as a bullet, wrapped to the column minus
                                // the indent and 6 px, in a colour chosen from the line's text.
                                val color = streakLineColor(raw)
                                getFont().method_1728(class_2561.method_43470("\u2022 $raw"), wrapWidth(colW - 6 - indent))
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
}
