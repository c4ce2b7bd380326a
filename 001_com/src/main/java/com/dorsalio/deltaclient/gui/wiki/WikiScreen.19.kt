/*
 * Lays out in-game wiki pages as a stack of Row objects, each of which reports its pixel height,
 * draws itself from a given top-left corner and may handle a click inside its bounds. Collapsible
 * tier sections flip their key in the shared tierToggles set when their header is clicked.
 * Portrait grids do not draw tooltips themselves: while drawing, a hovered tile writes its text to
 * pendingTooltip and the mouse position to the two fields below. Clicking a tile passes that mon
 * to selectMon.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** In-game wiki screen. */
open class WikiScreen : class_437(class_2561.method_43470("Delta Wiki")) {

    /** Keys of the tier sections whose open state has been toggled. */
    private val tierToggles = HashSet<String>()
    /**
     * Mouse position recorded by the hovered grid tile, stored next to the pendingTooltip text it
     * belongs to.
     */
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /** One row of a laid-out wiki page; owns its height, drawing, and click. */
    protected abstract inner class Row {
        /** Anchor keys this row can be navigated to by; empty by default. */
        open val navigationKeys: List<String> = emptyList()
        /** Pixels this row occupies. */
        abstract val height: Int
        /** Render the row with top-left corner (x, y). */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /** A click inside this row; returns true if handled. */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * A grey sub-header with an optional item icon; its title is its only
     * navigation key.
     */
    private inner class SubHeaderRow(val title: String,
                                     val icon: class_1799?,
    ) : Row() {
        override val navigationKeys: List<String> = listOf(title)
        /**
         * An empty stack counts as no icon, so the row keeps the shorter 12 px height.
         */
        private val hasIcon = icon != null && !icon.method_7960()
        override val height = if (hasIcon) 16 else 12
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var tx = x
            if (hasIcon) {
                // The item is centred vertically; with an icon the height is 16, so the offset is
                // 0 and the text below sits (16 - 8) / 2 = 4 px down.
                g.method_51427(icon, x, y + (height - 16) / 2)
                tx = x + 18
            }
            // The text loses the 18 px taken by the icon, so it stays inside the row's width.
            drawSubHeading(g, tx, y + (height - 8) / 2, width - (tx - x), title)
        }
    }

    /**
     * A wrapping grid of portrait tiles with name tooltips. The column count
     * derives from [colW] (rounded down); an empty [mons] draws "None".
     */
    private inner class TierGridRow(
        val mons: List<WikiPortrait>,
        /** Prefix of each tile's portrait key; the tile index is appended. */
        val keyPrefix: String,
        val colW: Int,
    ) : Row() {
        // Each mon's name and species, skipping blank ones.
        override val navigationKeys: List<String> =
            mons.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = 22
        private val perRow = Math.max(1, colW / tile)
        private val gridOffset = (colW - perRow * tile) / 2
        /**
         * Example: colW 100 gives perRow 4 (88 px) and gridOffset 6. Nine mons then fill ceil(9 /
         * 4) = 3 rows, so the height is 66.
         */
        override val height = if (mons.isEmpty()) lineH else ((mons.size + perRow - 1) / perRow) * tile
        /** Tile column at screen [mouseX] (or null), derived from the drawn grid. */
        private fun columnAt(mouseX: Int, x: Int): Int? {
            val local = mouseX - x - gridOffset
            // Clicks in the side margins left by gridOffset, or to the right of the last column,
            // hit no tile.
            if (local !in 0..<(perRow * tile)) return null
            return local / tile
        }
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (mons.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            // Both factors scale values given for a 28 px tile down to the 22 px tile: 2.5 becomes
            // about 1.96 and 2 about 1.57.
            val ps = 2.5f * tile / 28f
            val to = 2f * tile / 28f
            for ((i, p) in mons.withIndex()) {
                val cx = x + gridOffset + (i % perRow) * tile
                val cy = y + (i / perRow) * tile
                // Tiles fully outside the text clip are skipped.
                if (cy + tile < textClipTop || cy > textClipBottom) continue
                // The ranges are half-open, so two adjacent tiles are never hovered at once.
                val hover = mouseX in cx until (cx + tile) && mouseY in cy until (cy + tile)
                g.method_25294(cx, cy, cx + tile, cy + tile, if (hover) 0xFFDBE7C6.toInt() else 0xFFEDEBDF.toInt())
                drawBorder(g, cx, cy, cx + tile, cy + tile, if (hover) 0xFF5E9E34.toInt() else 0xFFBBB6A4.toInt())
                // Each tile gets its own portrait key, for example the prefix followed by "/3" for
                // the fourth mon.
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), cx, cy, tile, keyPrefix + "/" + i, ps, to)
                if (hover) {
                    // Only an empty name falls back to the species display name; a name made of
                    // spaces is shown as it is.
                    val nm = if (p.name.isEmpty()) displayNameFor(p.species) else p.name
                    pendingTooltip = listOf(class_2561.method_43470(nm).method_27692(class_124.field_1068)) +
                        p.tooltip.map { class_2561.method_43470(it).method_27692(class_124.field_1080) }
                    pendingTooltipX = mouseX; pendingTooltipY = mouseY
                }
            }
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mons.isEmpty()) return false
            val col = columnAt(mouseX, x) ?: return false
            val row = (mouseY - y) / tile
            if (row < 0) return false
            val idx = row * perRow + col
            // This rejects empty slots in a partly filled last row. With 9 mons and perRow 4, row
            // 2 column 1 gives index 9, which is out of range.
            if (idx !in mons.indices) return false
            selectMon(mons[idx])
            return true
        }
    }

    /** A collapsible tier section's header bar; a click toggles its key in [tierToggles]. */
    private inner class TierHeaderRow(
        val key: String,
        val label: String,
        val open: Boolean,
        val accent: Int,
    ) : Row() {
        override val navigationKeys: List<String> = listOf(key, label)
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hover = mouseX in x..(x + width) && mouseY in y..(y + 12)
            g.method_25294(x, y, x + width, y + 12, accent)
            // A translucent white fill is drawn over the accent colour to show hover.
            if (hover) g.method_25294(x, y, x + width, y + 12, 0x22FFFFFF)
            drawScaled(g, ellipsize((if (open) "- " else "+ ") + label, width - 6), x + 4, y + 3, 0xFFFFFFFF.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // The bar covers y to y + 12; clicks on the row's remaining bottom pixel are not
            // handled.
            if (mouseY > y + 12) return false
            // remove returns false when the key is absent, so each click flips membership. The set
            // ends up holding the keys clicked an odd number of times.
            if (!tierToggles.remove(key)) tierToggles.add(key)
            return true
        }
    }

    /** A type line: small type icon plus the type's display name. */
    private inner class TypeLineRow(val type: ElementalType) : Row() {
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The icon is drawn 2 px in and the name starts at x + 16, to the right of the icon.
            TypeIcon(x + 2.0, y.toDouble(), type, null, false, true).render(g)
            drawScaled(g, type.displayName.string, x + 16, y + 3, 0xFF2A2A2A.toInt())
        }
    }

}
