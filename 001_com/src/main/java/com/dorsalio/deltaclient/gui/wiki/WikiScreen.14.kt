/*
 * Supplies the drawing and interaction pieces of a wiki screen. Its rows each report a height,
 * draw at a position they are given, may handle clicks, and expose keys that deep-link lookup
 * matches against. A hovered row does not draw its tooltip itself; it stores the tooltip content,
 * and sometimes the mouse position, in shared fields of the screen. Dungeon header rows keep their
 * expanded state in one shared set of keys, so the state survives across redraws. The remaining
 * helpers trim text with an ellipsis, build and scale item icons, draw buttons, assemble tooltips
 * and compare numbers for parsed search.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import java.util.Locale
import kotlin.math.max
import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5250
import net.minecraft.class_5251
import net.minecraft.class_5481
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

open class WikiScreen : class_437 {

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



    /**
     * A header row's open flag is fixed when the row is built, so a toggle shows only after the
     * rows are rebuilt from this set.
     */
    private val openBossDungeons = HashSet<String>()
    /**
     * Records where the mouse was when a boss tile was hovered; it is set together with
     * pendingTooltip.
     */
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /**
     * draw and click receive the row's top-left corner and width from the caller. click returns
     * true only when the row handled the event, and false by default.
     */
    protected abstract inner class Row {
        abstract val height: Int
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
        open val navigationKeys: List<String> = emptyList()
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

}
