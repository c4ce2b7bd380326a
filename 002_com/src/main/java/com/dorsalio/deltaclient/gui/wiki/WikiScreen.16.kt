/*
 * Lays out a wiki page as a stack of rows, each of which reports its height, draws itself at a
 * given position and may consume a click. Tier header rows flip their key in a shared toggle set
 * when clicked. Grid rows draw species portraits as square tiles, skip any tile outside the
 * current text clip bounds, and hand the clicked entry to selectMon. While drawing, a hovered tile
 * stores its tooltip lines and the mouse position in the screen's pending fields.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import kotlin.math.max
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class WikiScreen : class_437(null) {

    /**
     * Keys flipped by tier header clicks; each click adds the key if it is absent and removes it
     * if present.
     */
    private val tierToggles = HashSet<String>()

    /**
     * Vertical pixel range that grid rows test each tile against, so tiles lying wholly outside it
     * are not drawn.
     */
    private var textClipTop = 0
    private var textClipBottom = 0

    // Captured during tile rendering so the tooltip can be drawn in a later pass, on top of everything else.
    private var pendingTooltip: List<class_2561>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    // A single logical row of the wiki page.
    private abstract inner class Row {
        abstract val height: Int

        /** Keys this row can be found by when navigating the page. */
        open val navigationKeys: List<String> = emptyList()

        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)

        // Returns true if the click was consumed by the row.
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private inner class TypeLineRow(val type: ElementalType) : Row() {
        override val height = 13
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            TypeIcon(x + 2.0, y.toDouble(), type, null, false, true).render(g)
            val name = type.displayName.string
            drawScaled(g, name, x + 16, y + 3, 0xFF2A2A2A.toInt())
        }
    }

    private inner class TierHeaderRow(val key: String, val label: String, val open: Boolean, val accent: Int) : Row() {
        override val height = 13
        override val navigationKeys: List<String> = listOf(key, label)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The closed ranges make the pixel at x + width count as hovered, unlike the half-open
            // ranges used for grid tiles.
            val hov = mouseX in x..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(x, y, x + width, y + height - 1, accent)
            if (hov) g.method_25294(x, y, x + width, y + height - 1, 0x22FFFFFF.toInt())
            drawScaled(g, ellipsize((if (open) "- " else "+ ") + label, width - 6), x + 4, y + 3, 0xFFFFFFFF.toInt())
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only clicks below the bar's bottom line are rejected; X and the top edge are not
            // tested here.
            if (mouseY > y + height - 1) return false
            // remove returns false when the key was absent, so each click flips the key's
            // membership.
            if (!tierToggles.remove(key)) tierToggles.add(key)
            return true
        }
    }

    private inner class TierGridRow(val mons: List<WikiPortrait>, val keyPrefix: String, val colW: Int) : Row() {
        /**
         * Both display name and species are searchable, and blank strings are dropped.
         */
        override val navigationKeys: List<String> = mons.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = 22
        /**
         * With colW 100, this gives 100 / 22 = 4 columns and an offset of (100 - 88) / 2 = 6 to
         * centre the grid; a colW under 22 still yields 1 column, with a negative offset.
         */
        private val colsPerRow = max(1, (colW / tile))
        private val gridOffset = (colW - (colsPerRow * tile)) / 2

        // Column index under the mouse, or null when outside the grid
        private fun getColAt(mouseX: Int, x: Int): Int? {
            // A mouse X of x + 50 gives localX 44 and column 2; positions in the side margins
            // return null.
            val localX = mouseX - x - gridOffset
            if (localX < 0 || localX >= colsPerRow * tile) return null
            return localX / tile
        }

        override val height = run {
            if (mons.isEmpty()) 7
            else {
                // This is ceiling division, so 9 entries in 4 columns give 3 rows, or 66 pixels.
                val rowCount = (mons.size + colsPerRow - 1) / colsPerRow
                rowCount * tile
            }
        }

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (mons.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            mons.forEachIndexed { i, p ->
                val cx = x + gridOffset + (i % colsPerRow) * tile
                val cy = y + (i / colsPerRow) * tile
                if (cy + tile < textClipTop || cy > textClipBottom) return@forEachIndexed
                // The half-open ranges keep adjacent tiles from both reporting hover on a shared
                // edge.
                val hov = mouseX in cx until (cx + tile) && mouseY in cy until (cy + tile)
                // tile backing + border, highlighted while hovered
                g.method_25294(cx, cy, cx + tile, cy + tile, if (hov) 0xFFDBE7C6.toInt() else 0xFFEDEBDF.toInt())
                drawBorder(g, cx, cy, cx + tile, cy + tile, if (hov) 0xFF5E9E34.toInt() else 0xFFBBB6A4.toInt())
                // The two scale factors are sized for a 28-pixel tile, giving about 1.96 and 1.57
                // at 22 pixels; the prefix and index give each tile its own key.
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), cx, cy, tile, "$keyPrefix/$i", 2.5f * tile / 28f, 2.0f * tile / 28f)
                // capture tooltip content for the deferred tooltip pass
                if (hov) {
                    // If the entry has no name, the name shown falls back to the species.
                    val name = p.name.ifEmpty { displayNameFor(p.species) }
                    pendingTooltip = listOf(
                        class_2561.method_43470(name).method_27692(class_124.field_1068)
                    ) + p.tooltip.map {
                        class_2561.method_43470(it).method_27692(class_124.field_1080)
                    }
                    pendingTooltipX = mouseX
                    pendingTooltipY = mouseY
                }
            }
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mons.isEmpty()) return false
            val col = getColAt(mouseX, x) ?: return false
            val row = (mouseY - y) / tile
            if (row < 0) return false
            val idx = row * colsPerRow + col
            // This rejects empty cells in a partial last row: with 9 entries in 4 columns, row 2
            // column 3 gives index 11, which is out of range.
            if (idx !in mons.indices) return false
            selectMon(mons[idx])
            return true
        }
    }

}
