/*
 * Builds a wiki screen from a vertical list of fixed-height Row objects, each of which draws
 * itself at a given top-left corner and width and may handle clicks. Category header rows toggle
 * their key in the screen-level openLootCategories and openMoveCats sets, so those sets record
 * which categories are expanded. Rows that find the mouse over an icon or line store a tooltip in
 * the pending fields instead of drawing it, so it can be drawn last. Odds rows draw Pokémon
 * portraits only inside the clip range held in textClipTop and textClipBottom.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.types.ElementalType
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

/**
 * The in-game wiki: sections of content built from rows that are drawn top to bottom.
 */
class WikiScreen(
    private val parent: class_437? = null,
    initialDeepLink: WikiDeepLink? = null
) : class_437(class_2561.method_43470("Delta Wiki")) {

    /**
     * OddRow puts this index into its portrait key, for example "odds/2/Name/a,b", so the same
     * name in different sections gets a distinct key.
     */
    private var sectionIndex = 0

    // Which loot categories are expanded (collapsed by default).
    private val openLootCategories = HashSet<String>()

    // Which move categories are expanded (collapsed by default).
    private val openMoveCats = HashSet<String>()

    // Vertical clip range of the text area; portraits outside it are not drawn.
    private var textClipTop = 0
    /**
     * OddRow draws a portrait only when its 8-pixel box overlaps this range, so a row at y =
     * textClipTop - 8 still qualifies.
     */
    private var textClipBottom = 0

    // A tooltip to draw on top once the whole frame has rendered, so it can't be overdrawn by
    // anything that draws after the row it came from.
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Filled by MoveLineRow from buildDescriptionTooltip, while pendingTooltip holds the plain
     * text lines from ItemGridRow.
     */
    private var pendingFormattedTooltip: List<class_5481>? = null
    /**
     * Set by ItemGridRow to the mouse position at the moment an icon is found hovered.
     */
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /** One line of wiki content with a fixed height. */
    private abstract inner class Row {
        /**
         * ItemGridRow derives this from its item count, and the other rows use constants.
         */
        abstract val height: Int

        // Strings a deep link can use to find this row.
        open val navigationKeys: List<String> = emptyList()

        /**
         * Rows test hover against the x, y and width passed here.
         */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)

        /**
         * Returns true when the click was handled. Overrides receive the same corner as draw, so
         * their hit tests match the drawn area.
         */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * Here open only picks the "-" or "+" prefix, and the real expanded state lives in
     * openLootCategories under key.
     */
    private inner class CategoryHeaderRow(
        val key: String,
        val label: String,
        val open: Boolean
    ) : Row() {
        /**
         * Both the key and the visible label are offered, so a deep link can match either one.
         */
        override val navigationKeys: List<String> = listOf(key, label)
        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The ranges include both ends, so the hover box covers y through y + 10, which is 11
            // pixels and equal to height.
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hovered) -2365498 else -1447447)
            drawScaled(
                g,
                ellipsize("${if (open) "-" else "+"} $label", width - 6),
                x + 4,
                y + 2,
                -14013910
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // A click below the header's 11 pixels is reported as not handled.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, so this single line toggles the key:
            // absent becomes added and present becomes removed.
            if (!openLootCategories.remove(key)) openLootCategories.add(key)
            return true
        }
    }

    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
        }
    }

    private inner class InfoHeaderRow(val title: String) : Row() {
        override val height = 10

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            g.method_25294(x, y, x + width, y + 9, -10576332)
            drawScaled(g, title, x + 4, y + 2, -1, 0.62f)
        }
    }

    private inner class InfoNoteRow(val text: String) : Row() {
        override val height = 7

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x + 2, y, -11184811)
        }
    }

    private inner class ItemGridRow(val items: List<WikiItem>, val colW: Int) : Row() {
        override val navigationKeys: List<String> =
            items.flatMap { listOf(it.name, it.item) }.filter { it.isNotBlank() }
        private val cell = 18
        /**
         * At least 1, so a column narrower than one cell still lays out one item per line and the
         * height division cannot divide by zero.
         */
        private val perRow = Math.max(1, colW / cell)
        /**
         * This is a ceiling division times the cell size. With 7 items and colW 60, perRow is 3,
         * which gives (7+2)/3 = 3 lines and a height of 54.
         */
        override val height = (items.size + perRow - 1) / perRow * cell

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            items.forEachIndexed { i, item ->
                val stack: class_1799 = iconStack(item.item, item.data) ?: return@forEachIndexed
                // Items fill left to right and then wrap. With perRow 3, index 4 lands at (x+18,
                // y+18).
                val cx = x + i % perRow * cell
                val cy = y + i / perRow * cell
                g.method_51427(stack, cx, cy)
                // The hit box is the 16x16 icon, with both ends included.
                if (mouseX in cx..(cx + 15) && mouseY in cy..(cy + 15)) {
                    pendingTooltip = buildTooltip(item)
                    pendingTooltipX = mouseX
                    pendingTooltipY = mouseY
                }
            }
        }
    }

    private inner class MoveCatRow(
        val title: String,
        val count: Int,
        val open: Boolean,
        val loading: Boolean
    ) : Row() {
        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hovered) -2365498 else -1447447)
            // Show an ellipsis while the count is still loading.
            val cnt = if (loading && count == 0) "\u2026" else count.toString()
            drawScaled(
                g,
                ellipsize("${if (open) "-" else "+"} $title ($cnt)", width - 6),
                x + 4,
                y + 2,
                -14013910
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mouseY > y + 10) return false
            // The toggle is keyed by title, so two categories with the same title share one open
            // state.
            if (!openMoveCats.remove(title)) openMoveCats.add(title)
            return true
        }
    }

    private data class MoveEntry(
        val name: String,
        val type: ElementalType?,
        val description: class_2561
    )

    private inner class MoveLineRow(val entry: MoveEntry) : Row() {
        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // ORs 0x99 into the top (alpha) byte, so the type color is drawn partly transparent.
            val bg = typeColor(entry.type) or 0x99000000.toInt()
            val hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height
            // On hover, 0x99 OR 0x22 gives 0xBB, which makes the fill slightly more opaque.
            g.method_25294(x + 4, y, x + width, y + 8, if (hovered) bg or 0x22000000 else bg)
            drawScaled(g, ellipsize(entry.name, width - 10), x + 6, y + 1, -14013910)
            if (hovered) {
                pendingFormattedTooltip =
                    buildDescriptionTooltip(entry.name, entry.description, typeColor(entry.type))
            }
        }
    }

    private inner class NoteRow(val text: String) : Row() {
        override val navigationKeys: List<String> = listOf(text)
        override val height = 7

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, -7697782)
        }
    }

    /**
     * Draws one odds line: an item icon or else a portrait, then the name, with an optional
     * percentage aligned to the right edge.
     */
    private inner class OddRow(
        val name: String,
        val percent: Float?,
        val iconItem: String?,
        val iconData: Int,
        val species: String? = null,
        val aspects: List<String> = emptyList()
    ) : Row() {
        override val navigationKeys: List<String> =
            listOfNotNull(name, iconItem, species).filter { it.isNotBlank() }
        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // An iconData of zero or below is passed on as null.
            val stack = iconStack(iconItem, iconData.takeIf { it > 0 })
            val hasItem = stack != null && !stack.method_7960()
            val hasPokemon = !species.isNullOrBlank()
            if (hasItem) {
                // The !! holds because hasItem already requires stack != null.
                renderIconScaled(g, stack!!, x, y, 8)
            } else if (hasPokemon && y + 8 >= textClipTop && y <= textClipBottom) {
                renderBossPortrait(
                    g,
                    WikiBoss(species ?: "", aspects),
                    x,
                    y,
                    8,
                    "odds/$sectionIndex/$name/${aspects.joinToString(",")}",
                    0.71428573f,
                    0.5714286f
                )
            }
            // The text moves from x + 5 to x + 10 whenever an item or species is present, even if
            // clipping skipped the portrait.
            val textX = if (!hasItem && !hasPokemon) x + 5 else x + 10
            // A percent of 12.5 becomes "12.50%", while null leaves pct null and reserves no
            // width.
            val pct = percent?.let { "%.2f%%".format(it) }
            val pctW = pct?.let { sw(it) + 4 } ?: 0
            // The name is clipped to what remains after the icon offset and the percentage plus
            // its 4-pixel gap.
            drawScaled(g, ellipsize(name, width - (textX - x) - pctW), textX, y + 1, -11184811)
            if (pct != null) {
                drawScaled(g, pct, x + width - sw(pct), y + 1, -7697782)
            }
        }
    }

    companion object {
        /** Opens the wiki with [parent] as the screen behind it. */
        fun open(parent: class_437?) {
            // Replaces the current screen with a new wiki that has no deep link.
            class_310.method_1551().method_1507(WikiScreen(parent))
        }
    }
}
