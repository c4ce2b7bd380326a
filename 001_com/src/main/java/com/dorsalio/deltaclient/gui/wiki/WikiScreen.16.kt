/*
 * Shows a wiki as a vertical list of Row objects, where each row reports its pixel height for
 * layout, draws itself at a given position and may handle clicks. Rows share the screen's state:
 * hovering a row stores a tooltip in pending fields instead of drawing it, and clicking a
 * move-category header flips that title in openMoveCats. Icons, text scaling, ellipsizing, tooltip
 * building and boss portraits all come from the screen's own helpers.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.types.ElementalType
import com.dorsalio.deltaclient.gui.daycare.HabitatBlockSlots
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import kotlin.math.ceil
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

open class WikiScreen : class_437(class_2561.method_43470("Wiki")) {

    /**
     * Keyed by title alone, so two categories with the same title open and close together.
     */
    private val openMoveCats = HashSet<String>()  // expanded move-category titles
    /**
     * Holds the mouse position for the pending item tooltip; when several cells match in one
     * frame, the last one drawn wins.
     */
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /**
     * height sets the row's vertical space in pixels; navigationKeys are the strings the row can
     * be found by and default to none; click returns true when it used the click.
     */
    protected abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> get() = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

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

    private inner class NoteRow(val text: String) : Row() {
        override val navigationKeys = listOf(text)
        override val height = lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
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
}
