package com.dorsalio.deltaclient.gui.ranked

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.roundToInt
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * The Profile / Challenges / Play / Ladder tab strip, shared by the Ranked screens. Each tab draws
 * its art at [Tab.width] x [TAB_HEIGHT] via [blitk], with a [TAB_ICON_SIZE]-square icon at its
 * top-left corner.
 */
object RankedTabBar {
    /** X-extent of the tab band relative to the origin. */
    const val TAB_BAND_LEFT = 19
    const val TAB_BAND_RIGHT = 327
    /** Padding inside the band edges. */
    const val TAB_BAND_PAD = 7
    /** Y offset from the origin where the tabs row begins. */
    const val TAB_START_Y = 24
    /** Tab art is TAB_HEIGHT px tall; icons are TAB_ICON_SIZE px square. */
    const val TAB_HEIGHT = 13
    const val TAB_ICON_SIZE = 10

    /**
     * The name is matched against activeTab in render, so it must be unique across tabs.
     */
    class Tab(
        val name: String,
        val width: Int,
        val unhovered: class_2960,
        val hovered: class_2960,
        val icon: class_2960,
        val hint: String? = null,
    )

    private fun tabTex(base: String, state: String) = assetResource("textures/gui/ranked/tabs/${base}_${state}.png")
    private fun tabIcon(base: String) = assetResource("textures/gui/ranked/tabs/${base}_icon.png")

    val tabs = listOf(
        Tab("Profile",    47, tabTex("profile",    "unhovered"), tabTex("profile",    "hovered"), tabIcon("profile"),    "Click to view profile"),
        Tab("Challenges", 67, tabTex("challenges", "unhovered"), tabTex("challenges", "hovered"), tabIcon("challenges"), "Click to view challenges"),
        Tab("Play",       34, tabTex("play",       "unhovered"), tabTex("play",       "hovered"), tabIcon("play"),       "Click to queue ranked"),
        Tab("Ladder",     49, tabTex("ladder",     "unhovered"), tabTex("ladder",     "hovered"), tabIcon("ladder"),     "Click to view ranked ladder"),
    )

    /** Tabs paired with their left x, spaced evenly across the padded band. */
    fun layout(originX: Int): List<Pair<Tab, Int>> {
        /**
         * Worked example: the padded band runs from 26 to 320, which is 294 px. The tab widths sum
         * to 197, so each of the three gaps is 97/3, about 32.33. The tabs then start at 26, 105,
         * 205 and 271, and the last one ends exactly at 320.
         */
        val left = TAB_BAND_LEFT + TAB_BAND_PAD
        val right = TAB_BAND_RIGHT - TAB_BAND_PAD
        val totalWidth = tabs.sumOf { it.width }
        /**
         * A single tab gets no gap and sits at the left padding.
         */
        val gap = if (tabs.size > 1) (right - left - totalWidth).toFloat() / (tabs.size - 1) else 0f
        var x = (originX + left).toFloat()
        /**
         * x stays a float and is only rounded when it is read. This keeps the fractional gaps from
         * piling up rounding error across tabs, so the last tab still ends on the band's right
         * edge.
         */
        return tabs.map { tab -> tab to x.roundToInt().also { x += tab.width + gap } }
    }

    /** Draws the tab strip; the active tab (or a hovered one) renders `hovered`, others `unhovered`. */
    fun render(guiGraphics: class_332, originX: Int, originY: Int, mouseX: Int, mouseY: Int, activeTab: String) {
        val ty = originY + TAB_START_Y
        for ((tab, x) in layout(originX)) {
            // The hit box uses half-open ranges, so a pixel on the shared edge belongs to one tab
            // only. This check must stay identical to the one in indexAt, or hover art and clicks
            // will disagree.
            val over = mouseX in x until x + tab.width && mouseY in ty until ty + TAB_HEIGHT
            val texture = if (over || tab.name == activeTab) tab.hovered else tab.unhovered
            blitk(matrixStack = guiGraphics.method_51448(), texture = texture, x = x, y = ty, height = TAB_HEIGHT, width = tab.width)
            // The icon is drawn after the tab art so it lands on top, in the tab's top-left
            // corner.
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = tab.icon,
                x = x,
                y = ty,
                height = TAB_ICON_SIZE,
                width = TAB_ICON_SIZE,
            )
        }
    }

    /** Index of the tab under the mouse, or null when no tab is hit. */
    fun indexAt(originX: Int, originY: Int, mouseX: Int, mouseY: Int): Int? {
        val ty = originY + TAB_START_Y
        for ((i, pair) in layout(originX).withIndex()) {
            val (tab, x) = pair
            if (mouseX in x until x + tab.width && mouseY in ty until ty + TAB_HEIGHT) return i
        }
        return null
    }
}
