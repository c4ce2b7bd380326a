/*
 * Draws a fixed-size Competitive panel centred on screen, with a back icon and one button per
 * entry in CompetitiveEntries, and routes left clicks to them. Every rectangle is recomputed from
 * the current screen size on each render and click, so drawing and hit-testing use the same
 * geometry and the panel re-centres after a resize. A button click calls the entry's open with
 * this screen as parent. The back icon, or closing, returns to the screen passed in at
 * construction.
 */
package com.dorsalio.deltaclient.gui.competitive

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

class CompetitiveScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Competitive")) {

    private val entries: List<CompetitiveEntry> = CompetitiveEntries.all

    override fun method_57734(partialTick: Float) {}
    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * Integer division centres the 345x207 panel. On a screen narrower than the panel the origin
     * goes negative.
     */
    private fun originX() = (field_22789 - PANEL_W) / 2
    private fun originY() = (field_22790 - PANEL_H) / 2

    private fun backRect(): IntArray {
        val ax = originX() + BACK_X
        val ay = originY() + BACK_Y
        return intArrayOf(ax, ay, ax + BACK_W, ay + BACK_H)
    }

    /**
     * Buttons form a vertical stack centred inside the page area. With 6 entries the stack is 6*20
     * + 5*6 = 150 high, so the first button starts at originY + 30 + (160 - 150)/2 = originY + 35,
     * and the last one ends at originY + 185.
     */
    private fun buttonRect(i: Int): IntArray {
        val bw = 200
        val bh = 20
        val gap = 6
        // If the stack grows past 160 pixels the centring offset turns negative and buttons start
        // above the page area.
        val total = entries.size * bh + (entries.size - 1) * gap
        val cx = originX() + SPREAD_X1 + 50               // centered between the page edges
        val y = originY() + SPREAD_Y1 + (SPREAD_Y2 - SPREAD_Y1 - total) / 2 + i * (bh + gap)
        return intArrayOf(cx, y, cx + bw, y + bh)
    }

    /**
     * Ranges are half-open, so the right and bottom edges fall outside the rectangle, matching the
     * fill coordinates used for drawing.
     */
    private fun pointIn(rect: IntArray, mx: Int, my: Int) =
        mx >= rect[0] && mx < rect[2] && my >= rect[1] && my < rect[3]

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = originX()
        val y = originY()

        blitk(
            context.method_51448(),
            texture = frame,
            x = x, y = y,
            width = PANEL_W, height = PANEL_H
        )

        context.method_51439(field_22793, field_22785, x + TITLE_X, y + TITLE_Y, WHITE, false)

        val back = backRect()
        val backHover = pointIn(back, mouseX, mouseY)
        // The back texture is 12x14, holding two 7-pixel frames stacked vertically. A vOffset of 7
        // on hover shows the lower frame.
        blitk(
            context.method_51448(),
            texture = backIcon,
            x = back[0], y = back[1],
            width = BACK_W, height = BACK_H,
            vOffset = if (backHover) BACK_H else 0, textureWidth = BACK_W, textureHeight = BACK_TEX_H
        )

        entries.forEachIndexed { i, entry ->
            val r = buttonRect(i)
            val hovered = pointIn(r, mouseX, mouseY)
            context.method_25294(r[0], r[1], r[2], r[3], if (hovered) GREEN else ROW_BG)
            // The border is drawn after the fill so it sits on top of the button's outer pixels.
            drawBorder(context, r, if (hovered) GREEN else CELL_BORDER)
            // The label is centred horizontally within the 200-pixel button and placed 6 pixels
            // below its top.
            val tw = field_22793.method_1727(entry.label)
            context.method_51433(
                field_22793, entry.label,
                r[0] + (200 - tw) / 2, r[1] + 6,
                if (hovered) WHITE else INK, false
            )
        }

        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. The back icon is tested before the entry buttons, and
        // returning true at the first hit stops further handling.
        if (button == 0) {
            val mx = mouseX.toInt()
            val my = mouseY.toInt()
            if (pointIn(backRect(), mx, my)) {
                playClick()
                method_25419()
                return true
            }
            entries.forEachIndexed { i, entry ->
                if (pointIn(buttonRect(i), mx, my)) {
                    playClick()
                    entry.open(this)
                    return true
                }
            }
        }
        // Clicks that hit nothing, and other buttons, fall through to the base class.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * parent may be null, and it is passed through unchanged.
     */
    override fun method_25419() {
        // Return to whatever opened this hub.
        field_22787?.method_1507(parent)
    }

    /**
     * Draws four 1-pixel strips along the inside edges: top, bottom, left, right.
     */
    private fun drawBorder(context: class_332, rect: IntArray, color: Int) {
        context.method_25294(rect[0], rect[1], rect[2], rect[1] + 1, color)
        context.method_25294(rect[0], rect[3] - 1, rect[2], rect[3], color)
        context.method_25294(rect[0], rect[1], rect[0] + 1, rect[3], color)
        context.method_25294(rect[2] - 1, rect[1], rect[2], rect[3], color)
    }

    /**
     * Both calls are skipped when field_22787 is null.
     */
    private fun playClick() {
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    companion object {
        private const val PANEL_W = 345
        private const val PANEL_H = 207

        private val frame = assetResource("textures/gui/wiki/viability_rankings.png")
        private val backIcon = assetResource("textures/gui/currency/back_icon.png")

        // Page area.
        private const val SPREAD_X1 = 22
        private const val SPREAD_Y1 = 30
        private const val SPREAD_X2 = 323
        private const val SPREAD_Y2 = 190

        // Colors (ARGB).
        private const val GREEN = 0xFF5E9E34.toInt()
        private const val INK = 0xFF2A2A2A.toInt()
        private const val WHITE = 0xFFFFFFFF.toInt()
        private const val ROW_BG = 0xFFE9E9E9.toInt()
        private const val CELL_BORDER = 0xFFBBB6A4.toInt()

        // Title, buttons and back button.
        private const val TITLE_X = 24
        private const val TITLE_Y = 17
        private const val BTN_W = 200
        private const val BTN_H = 20
        private const val BTN_GAP = 6

        private const val BACK_X = 311
        private const val BACK_Y = 17
        private const val BACK_W = 12
        private const val BACK_H = 7
        /**
         * The texture height is twice the icon height because the texture holds the normal and
         * hover frames.
         */
        private const val BACK_TEX_H = BACK_H * 2
    }
}
