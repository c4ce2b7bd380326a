/*
 * A wiki screen that draws a list of rows, each reporting its own height, and routes clicks to
 * them. Boss dungeon headers toggle their key in openBossDungeons to mark a section as open or
 * closed. Rows do not draw tooltips themselves. On hover they fill the pending tooltip fields with
 * lines and, for boss tiles, the mouse position. Text is cut to fit with an ellipsis, and small
 * buttons are laid out left to right.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5251
import net.minecraft.class_5481
import kotlin.math.max

class WikiScreen @JvmOverloads constructor(
    private val prevScreen: class_437? = null,
    initialNav: String? = null
) : class_437(class_2561.method_43470("Wiki")) {

    /**
     * Only one tooltip is pending at a time. pendingTooltip holds plain text lines, and
     * pendingFormattedTooltip holds lines that are already split for width.
     */
    private var pendingTooltip: List<class_2561>? = null
    private var pendingFormattedTooltip: List<class_5481>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /**
     * Holds the keys of open dungeon sections. Adding or removing a key toggles that section.
     */
    private val openBossDungeons = HashSet<String>()

    /**
     * The first line is the item name, bold, in colour 0x5E9E34. It is followed by one line per
     * tooltip string.
     */
    private fun buildTooltip(item: WikiItem): List<class_2561> {
        val lines = ArrayList<class_2561>()
        lines.add(
            class_2561.method_43470(item.name)
                .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(0x5E9E34)).method_10982(true))
        )
        item.tooltip.forEach { lines.add(class_2561.method_43470(it).method_27692(class_124.field_1080)) }
        return lines
    }

    private fun buildDescriptionTooltip(title: String, description: class_2561, titleColor: Int): List<class_5481> {
        // Masking with 0xFFFFFF drops the alpha byte, so a negative ARGB row colour such as
        // -5211630 becomes a plain RGB title colour.
        val titleLine = class_2561.method_43470(title)
            .method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(titleColor and 0xFFFFFF)))
            .method_30937()
        // A blank description shows a fixed placeholder line. Otherwise the description is split
        // into lines at width 220.
        val descriptionLines = if (description.string.isBlank())
            listOf(class_2561.method_43470("No description available.").method_27692(class_124.field_1080).method_30937())
        else
            font.method_1728(description.method_27661().method_27692(class_124.field_1080), 220)
        return listOf(titleLine) + descriptionLines
    }

    // Cuts characters off the end until the text plus an ellipsis fits into maxWidth.
    private fun ellipsize(text: String, maxWidth: Int, scaled: Boolean = true): String {
        // scaled chooses which width function measures the text.
        val w: (String) -> Int = { if (scaled) sw(it) else font.method_1727(it) }
        if (w(text) <= maxWidth) return text
        var t = text
        // Trimming stops at an empty string. If even the ellipsis alone is too wide, the result is
        // just "…".
        while (t.isNotEmpty() && w(t + "…") > maxWidth) t = t.dropLast(1)
        return t + "…"
    }

    /**
     * Works like ellipsize, but measures with an explicit scale factor.
     */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String {
        if (sw(text, scale) <= maxWidth) return text
        var t = text
        while (t.isNotEmpty() && sw(t + "…", scale) > maxWidth) t = t.dropLast(1)
        return t + "…"
    }

    private fun drawButton(g: class_332, x: Int, y: Int, w: Int, h: Int, label: String, selected: Boolean, hovered: Boolean) {
        g.method_25294(x, y, x + w, y + h, if (selected) -10576332 else if (hovered) -2365498 else -1447447)
        // The label is centred horizontally. With h = 11 the vertical offset is (11 - 7) / 2 + 1 =
        // 3.
        drawScaled(g, label, x + (w - sw(label)) / 2, y + (h - 7) / 2 + 1, if (selected) -1 else -14013910)
    }

    /**
     * height tells the list how far to move down for the next row. click gets the row's own
     * position and returns true only when it handled the click.
     */
    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private inner class AbilityRow(
        val name: String,
        val hidden: Boolean,
        val description: class_2561
    ) : Row() {
        override val height = 7
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val label = if (hidden) "• $name (Hidden)" else "• $name"
            val color = if (hidden) -5211630 else -11184811
            // A half-open range, so the pixel at x + width does not count as hovered.
            val hovered = mouseX in x until (x + width) && mouseY in y until (y + height)
            if (hovered) g.method_25294(x, y, x + width, y + height, -2365498)
            drawScaled(g, ellipsize(label, width - 2), x + 2, y, color)
            // The tooltip title reuses the row colour, so hidden abilities keep their distinct
            // colour in the tooltip too.
            if (hovered) pendingFormattedTooltip = buildDescriptionTooltip(name, description, color)
        }
    }

    private inner class BossDungeonHeaderRow(
        val key: String,
        val label: String,
        val open: Boolean
    ) : Row() {
        override val navigationKeys = listOf(key, label)
        override val height = 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hovered) -2365498 else -1447447)
            drawScaled(g, ellipsize((if (open) "-" else "+") + " $label", width - 6), x + 4, y + 2, -14013910)
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the 10-pixel bar is clickable. Clicks below it return false, so they are not
            // consumed.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, and then the key is added. Each click
            // flips the state.
            if (!openBossDungeons.remove(key)) openBossDungeons.add(key)
            return true
        }
    }

    private inner class BossGridRow(
        val bosses: List<WikiBoss>,
        val keyPrefix: String,
        val colW: Int
    ) : Row() {
        override val navigationKeys = bosses.map { it.species }.filter { it.isNotBlank() }
        private val tile = 28
        /**
         * At least one tile per row, even when colW is below 28.
         */
        private val perRow = max(1, colW / tile)
        /**
         * Worked example: with colW = 100, perRow is 3. Seven bosses need (7 + 2) / 3 = 3 rows, so
         * the height is 84.
         */
        override val height = if (bosses.isEmpty()) 7 else ((bosses.size + perRow - 1) / perRow) * tile
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (bosses.isEmpty()) {
                drawScaled(g, "None", x + 4, y, -7697782)
                return
            }
            for (i in bosses.indices) {
                val cx = x + (i % perRow) * tile
                val cy = y + (i / perRow) * tile
                // With perRow = 3, index 4 sits at cx = x + 28 and cy = y + 28. The key
                // "$keyPrefix/4" names that tile.
                renderBossPortrait(g, bosses[i], cx, cy, tile, "$keyPrefix/$i")
                // Tile bounds are inclusive, so the pixel between two tiles matches both. The
                // later tile then overwrites the pending tooltip.
                if (mouseX in cx..(cx + tile) && mouseY in cy..(cy + tile)) {
                    pendingTooltip = listOf(class_2561.method_43470(bosses[i].species).method_27692(class_124.field_1068))
                    pendingTooltipX = mouseX
                    pendingTooltipY = mouseY
                }
            }
        }
    }

    private inner class ButtonsRow(val buttons: List<BtnSpec>) : Row() {
        /**
         * Every button's width is its label's sw value plus 8, with a 3-pixel gap between buttons.
         */
        override val navigationKeys = buttons.map { it.label }
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var bx = x
            for (b in buttons) {
                val w = sw(b.label) + 8
                val hovered = mouseX in bx..(bx + w) && mouseY in y..(y + 11)
                drawButton(g, bx, y, w, 11, b.label, b.selected, hovered)
                bx += w + 3
            }
        }
        /**
         * Repeats the layout from draw step by step, so hit tests match what was drawn. Only the
         * first matching button's onClick runs.
         */
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            var bx = x
            for (b in buttons) {
                val w = sw(b.label) + 8
                if (mouseX in bx..(bx + w) && mouseY in y..(y + 11)) { b.onClick(); return true }
                bx += w + 3
            }
            return false
        }
    }

    /**
     * selected only changes the colours. onClick runs when the button's area is clicked.
     */
    private data class BtnSpec(val label: String, val selected: Boolean, val onClick: () -> Unit)
}
