/*
 * Draws a row of three shortcut tabs over the top-left of an inventory screen and runs an action
 * when one is left-clicked. Each tab's box comes from x, its list index and inventoryTop, and the
 * same geometry serves drawing, hover tests and clicks. Drawing is split: renderBehindPanel paints
 * the tabs the mouse is not over, and method_25394 paints only the hovered tab plus its tooltip.
 * Whatever the caller draws between the two calls lands above the other tabs but below the hovered
 * one.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_6379
import net.minecraft.class_6382

/**
 * Top-left shortcut buttons drawn as tabs above the inventory panel.
 *
 * Tabs use the vanilla creative inventory tab sprites: they sit above the
 * top-left of the inventory background, the hovered tab is drawn with the
 * selected face, and the item icon is drawn on top.
 */
class InventoryTopLeftButtons(
    x: Int,
    val inventoryTop: Int,
) : class_4068, class_364, class_6379 {
    /**
     * Mutable, and every position is recomputed from it on each call, so reassigning x moves all
     * tabs together.
     */
    var x: Int = x

    /**
     * List order fixes each tab's column, its sprite number and hit-test order. The PC and Wiki
     * actions use safe calls, so each step is skipped when its receiver is null.
     */
    private val buttons = listOf(
        Entry(
            icon = class_1799(CobblemonItems.PC),
            tooltip = "PC",
            onClick = {
                class_310.method_1551().field_1724?.method_3137()
                class_310.method_1551().method_1562()?.method_45730("pc")
            },
        ),
        Entry(
            icon = class_1799(CobblemonItems.POKEDEX_RED),
            tooltip = "Pokédex",
            onClick = {
                class_310.method_1551().method_1507(ModifiedPokedexGUI(PokedexType.RED, null, null))
            },
        ),
        Entry(
            icon = class_1799(CobblemonItems.POKEDEX_GREEN),
            tooltip = "Wiki",
            onClick = {
                class_310.method_1551().field_1724?.method_3137()
                class_310.method_1551().method_1562()?.method_45730("wiki")
            },
        ),
    )

    // Tabs sit above the inventory top, pushed down by VERTICAL_OFFSET.
    private val topY: Int get() = inventoryTop - TAB_HEIGHT + VERTICAL_OFFSET

    /**
     * Non-hovered tabs are drawn only by renderBehindPanel, so a screen that calls just this
     * method shows the hovered tab alone.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        buttons.forEachIndexed { index, button ->
            val hovered = isHovered(mouseX, mouseY, index)
            if (hovered) {
                drawTab(guiGraphics, index, button, hovered = true)
                // Drawn after the tab, so the tooltip at the mouse position covers it.
                guiGraphics.method_51438(
                    class_310.method_1551().field_1772,
                    class_2561.method_43470(button.tooltip),
                    mouseX,
                    mouseY,
                )
            }
        }
    }

    /**
     * Draws only non-hovered buttons.
     */
    fun renderBehindPanel(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        buttons.forEachIndexed { index, button ->
            if (!isHovered(mouseX, mouseY, index)) {
                drawTab(guiGraphics, index, button, hovered = false)
            }
        }
    }

    private fun drawTab(guiGraphics: class_332, index: Int, button: Entry, hovered: Boolean) {
        val tabX = buttonX(index)
        // With inventoryTop = 100, topY = 100 - 32 + 3 = 71, so a tab spans y 71..102 and overlaps
        // the panel by 3 px.
        val tabY = topY

        // The column picks the tab sprite (numbered from 1), the selected face when hovered.
        val face = if (hovered) "selected" else "unselected"
        // Example: index 2, hovered, gives
        // minecraft:container/creative_inventory/tab_top_selected_3.
        val sprite = class_2960.method_60655("minecraft", "$TAB_SPRITE_PREFIX${face}_${FIRST_COLUMN + index + 1}")
        guiGraphics.method_52706(sprite, tabX, tabY, TAB_WIDTH, TAB_HEIGHT)
        guiGraphics.method_51427(button.icon, tabX + ICON_INSET_X, tabY + ICON_INSET_Y)
    }

    /**
     * With x = 10, the tabs start at 10, 38 and 66.
     */
    private fun buttonX(index: Int): Int = x + index * STRIDE

    /**
     * Bounds are half-open: a tab at 10 covers mouseX 10..35. The 2 px gaps keep tabs from
     * overlapping, so at most one tab is hovered.
     */
    private fun isHovered(mouseX: Int, mouseY: Int, index: Int): Boolean {
        val tabX = buttonX(index)
        val tabY = topY
        return mouseX in tabX until tabX + TAB_WIDTH &&
            mouseY in tabY until tabY + TAB_HEIGHT
    }

    /**
     * Never reports focus, and requests to change focus are ignored.
     */
    override fun method_25370(): Boolean = false

    override fun method_25365(focused: Boolean) {}

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled. Coordinates are truncated by toInt before the hit test, and
        // returning true marks the click as handled.
        if (button != 0) return false
        val hit = buttons.withIndex()
            .firstOrNull { isHovered(mouseX.toInt(), mouseY.toInt(), it.index) }
            ?.value ?: return false
        hit.onClick()
        return true
    }

    override fun method_37020(narrationElementOutput: class_6382) {}

    override fun method_37018(): class_6379.class_6380 =
        class_6379.class_6380.field_33784

    private data class Entry(
        val icon: class_1799,
        val tooltip: String,
        val onClick: () -> Unit,
    )

    companion object {
        // Vanilla creative inventory top tab sprites, each TAB_WIDTH by TAB_HEIGHT.
        private const val TAB_SPRITE_PREFIX = "container/creative_inventory/tab_top_"
        private const val TAB_WIDTH = 26
        private const val TAB_HEIGHT = 32
        private const val FIRST_COLUMN = 0                            // first tab column
        private const val STRIDE = 28                                 // 26px tab + 2px gap
        private const val ICON_INSET_X = 5
        private const val ICON_INSET_Y = 9
        private const val VERTICAL_OFFSET = 3                        // push tab down
    }
}
