/*
 * Builds a wiki page from Row objects that each report a height, draw themselves at a given
 * position and optionally handle clicks, using the same position and width for both. Rows share
 * screen state: category headers toggle keys in openLootCategories, recipe rows pick ingredient
 * variants with recipeCycleStep, and any hovered slot stores a tooltip together with its mouse
 * position. Clicking an ingredient that has a loot entry opens a WikiSearchScreen with this screen
 * as its parent. The companion object reads the fullscreen setting to choose which screen class to
 * build.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.daycare.HabitatBlockSlots
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

open class WikiScreen : class_437 {
    private val parent: class_437?
    private val openLootCategories = HashSet<String>()
    /**
     * Passed to HabitatBlockSlots.variantAt so that slots with several alternatives show one of
     * them; draw and click read the same value, so a click acts on the variant that is shown.
     */
    private var recipeCycleStep = 0L
    /**
     * Mouse position recorded together with pendingTooltip when a slot is hovered during drawing.
     */
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    /**
     * draw and click receive the same x, y and width, so each row can repeat its own layout to
     * hit-test clicks; navigationKeys is empty unless a row overrides it.
     */
    protected abstract inner class Row {
        abstract val height: Int
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
        open val navigationKeys: List<String> = emptyList()
    }

    /** A strip of buttons laid out left to right. */
    private inner class ButtonsRow(val buttons: List<BtnSpec>) : Row() {
        override val height = 13
        override val navigationKeys = buttons.map { it.label }
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var bx = x
            for (b in buttons) {
                // Button width is the label width plus 8 px of padding, followed by a 3 px gap; a
                // 20 px label gives a 28 px button, and the next button starts 31 px further
                // right.
                val bw = sw(b.label) + 8
                val hov = mouseX in bx..(bx + bw) && mouseY in y..(y + 11)
                drawButton(g, bx, y, bw, 11, b.label, b.selected, hov); bx += bw + 3
            }
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            var bx = x
            for (b in buttons) {
                val bw = sw(b.label) + 8
                // The first button whose box holds the pointer runs its action and consumes the
                // click.
                if (mouseX in bx..(bx + bw) && mouseY in y..(y + 11)) { b.onClick(); return true }
                bx += bw + 3
            }
            return false
        }
    }

    /** A collapsible loot category header. Clicking toggles it open or closed. */
    private inner class CategoryHeaderRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val height = 11
        override val navigationKeys = listOf(key, label)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hov = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hov) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + label, width - 6), x + 4, y + 2, 0xFF2A2A2A.toInt())
        }
        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the 10 px coloured bar reacts; the row's last pixel of height is spacing.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, so a single click either collapses or
            // expands the category.
            if (!openLootCategories.remove(key)) openLootCategories.add(key); return true
        }
    }

    /**
     * A Cooking Pot recipe: a 3x3 ingredient grid, three seasoning slots to its right and the result slot
     * below the middle seasoning slot. [indent] shifts the grid to the right.
     */
    private inner class CookingPotGridRow(
        val recipe: WikiCookingRecipe,
        colW: Int,
        val indent: Int,
    ) : Row() {
        private val gap = 8
        /**
         * Six cells (three grid columns and three seasonings) plus the gap must fit the column
         * after the indent, and the result is clamped to 1..18; for colW 80 and indent 10 this
         * gives (80-10-8)/6 = 10.
         */
        private val cell = ((colW - indent - gap) / 6).coerceIn(1, 18)
        private val gridWidth = cell * 6 + gap
        /**
         * Centres the block in the space left after the indent; with colW 80, indent 10 and cell
         * 10, gridWidth is 68 and leftOffset is 10 + (80-10-68)/2 = 11.
         */
        private val leftOffset = indent + ((colW - indent - gridWidth) / 2).coerceAtLeast(0)
        private val seasoningOffset = leftOffset + 3 * cell + gap

        /**
         * Three cell rows plus vertical margins; the result slot sits in the third row.
         */
        override val height = cell * 3 + 6
        override val navigationKeys = listOfNotNull(recipe.effect, recipe.result?.name)

        /**
         * Shared by draw and click so that hit tests match the drawn slots; missing ingredients or
         * seasonings are visited as null so they still occupy a slot.
         */
        private inline fun forEachIngredientSlot(
            x: Int,
            y: Int,
            visit: (List<WikiItem>?, Int, Int) -> Unit,
        ) {
            val gridX = x + leftOffset
            val gridY = y + 2

            for (i in 0 until 9) {
                // Row-major order: i % 3 is the column and i / 3 is the row, so index 5 lands in
                // column 2, row 1.
                visit(recipe.ingredients.getOrNull(i), gridX + (i % 3) * cell, gridY + (i / 3) * cell)
            }
            for (i in 0 until 3) {
                visit(
                    recipe.seasonings.getOrNull(i),
                    x + seasoningOffset + i * cell,
                    gridY,
                )
            }
        }

        /**
         * A null or empty slot shows nothing; otherwise the variant for the current cycle step is
         * shown.
         */
        private fun displayedIngredient(slot: List<WikiItem>?): WikiItem? =
            slot?.takeIf { it.isNotEmpty() }?.let { HabitatBlockSlots.variantAt(it, recipeCycleStep) }

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val py = y + 2
            val seasoningX = x + seasoningOffset
            fun drawSlot(item: WikiItem?, sx: Int, sy: Int, isIngredient: Boolean) {
                // The ranges are half-open, so adjacent slots never both count as hovered.
                val hov = mouseX in sx until sx + cell && mouseY in sy until sy + cell
                g.method_25294(sx, sy, sx + cell, sy + cell, 0xFFBBB6A4.toInt())
                // The inner fill leaves a 1 px border and is skipped when cells are too small to
                // hold one.
                if (cell > 2) g.method_25294(
                    sx + 1,
                    sy + 1,
                    sx + cell - 1,
                    sy + cell - 1,
                    if (hov) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
                )
                if (item == null) return
                // When no icon stack can be built, the slot stays empty and shows no tooltip.
                iconStack(item.item, item.data)?.let { st ->
                    renderIconScaled(g, st, sx + 1, sy + 1, (cell - 2).coerceAtLeast(1))
                    if (hov) {
                        val tip = buildTooltip(item)
                        // Only ingredient slots with a loot entry get the extra green hint,
                        // because only those respond to clicks.
                        pendingTooltip = if (isIngredient && WikiSearchState.lootEntryFor(item) != null) {
                            tip + class_2561.method_43471("deltaclient.ui.wiki.click_loot_pools")
                                .method_27692(class_124.field_1060)
                        } else tip
                        pendingTooltipX = mouseX; pendingTooltipY = mouseY
                    }
                }
            }

            // 3x3 ingredient grid and the seasoning slots
            forEachIngredientSlot(x, y) { slot, sx, sy ->
                drawSlot(displayedIngredient(slot), sx, sy, isIngredient = true)
            }
            // The arrows are drawn only when cells are at least 5 px, since smaller cells cannot
            // fit them.
            if (cell >= 5) {
                // arrow from the grid towards the seasoning slots
                val sAy = py + cell + cell / 2
                g.method_25294(seasoningX - 7, sAy, seasoningX - 1, sAy + 1, 0xFF8A8A8A.toInt())
                g.method_25294(seasoningX - 3, sAy - 1, seasoningX - 2, sAy + 2, 0xFF8A8A8A.toInt())
                g.method_25294(seasoningX - 4, sAy - 2, seasoningX - 3, sAy + 3, 0xFF8A8A8A.toInt())
                // arrow pointing at the result
                val rAx = seasoningX + cell + cell / 2
                // Centres the 5 px tall downward arrow vertically within the middle row, in the
                // middle seasoning column.
                val rAy = py + cell + (cell - 5) / 2
                g.method_25294(rAx, rAy, rAx + 1, rAy + 3, 0xFF8A8A8A.toInt())
                g.method_25294(rAx - 2, rAy + 2, rAx + 3, rAy + 3, 0xFF8A8A8A.toInt())
                g.method_25294(rAx - 1, rAy + 3, rAx + 2, rAy + 4, 0xFF8A8A8A.toInt())
                g.method_25294(rAx, rAy + 4, rAx + 1, rAy + 5, 0xFF8A8A8A.toInt())
            }
            // result slot, below the middle seasoning slot
            drawSlot(recipe.result, seasoningX + cell, py + cell * 2, isIngredient = false)
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            forEachIngredientSlot(x, y) { slot, sx, sy ->
                if (mouseX in sx until sx + cell && mouseY in sy until sy + cell) {
                    // A hovered slot with no displayed item or no loot entry ends the click
                    // unhandled; because the lambda is inline, this return leaves click itself.
                    val ingredientEntry = displayedIngredient(slot)?.let { WikiSearchState.lootEntryFor(it) }
                        ?: return false
                    // The click counts as handled even when there is no client to open the screen
                    // on.
                    field_22787?.method_1507(WikiSearchScreen(this@WikiScreen, ingredientEntry.name, ingredientEntry.id))
                    return true
                }
            }
            return false
        }
    }

    /** Vertical space between rows. */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    /** A section banner: full-width coloured bar with a white title. */
    private inner class InfoHeaderRow(val title: String) : Row() {
        /**
         * The smaller banner height at reduced scale keeps the title centred; at scale 1 the title
         * sits at y + (10 - 8) / 2 = y + 1.
         */
        override val height = if (factScale < 1f) 10 else 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            g.method_25294(x, y, x + width, y + height - 1, 0xFF5E9E34.toInt())
            drawScaled(g, title, x + 4, y + ((height - 1 - 8 * factScale) / 2f).toInt(), 0xFFFFFFFF.toInt(), factScale)
        }
    }

    /** A grey info line for note-style text. */
    private inner class InfoNoteRow(val text: String) : Row() {
        override val height = lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x + 2, y, 0xFF555555.toInt())
        }
    }

    companion object {
        fun open(parent: class_437?) {
            // Opens a page without a deep link rather than the landing screen.
            class_310.method_1551().method_1507(createPage(parent))
        }

        /** The fullscreen wiki landing or the main wiki screen, depending on the config. */
        fun createLanding(parent: class_437?): class_437 {
            // The config is read on every call, so changing the setting affects the next screen
            // that opens.
            return if (DeltaClient.config.wikiFullscreen) WikiFullScreen(parent, landing = true) else WikiMainScreen(parent)
        }

        fun createPage(parent: class_437?, deepLink: WikiDeepLink? = null): WikiScreen {
            return if (DeltaClient.config.wikiFullscreen) WikiFullScreen(parent, deepLink) else WikiScreen(parent, deepLink)
        }
    }
}
