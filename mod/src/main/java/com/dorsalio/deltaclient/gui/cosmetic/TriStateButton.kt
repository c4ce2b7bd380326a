/*
 * Draws a cosmetic GUI button from a vertical sprite sheet with three rows. While the pointer is
 * over the button, it shows a fixed tooltip text above it. isButtonActive and the hover test
 * choose the row on each frame. Clicks reach the superclass only while field_22763 is true and the
 * point is inside the bounds. The tooltip is set once at construction, and a null value means no
 * tooltip is ever drawn.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.font
import com.cobblemon.mod.common.api.text.text
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.render.drawScaledText
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_5250

/**
 * Passes an empty label on to the superclass; the render override draws only the sprite and the
 * tooltip.
 */
class TriStateButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    val resource: class_2960,
    val tooltip: class_5250?,
    clickAction: class_4185.class_4241,
) : class_4185(
    x,
    y,
    width,
    height,
    "".text(),
    clickAction,
    class_4185.field_40754
) {
    /**
     * Only the caller sets this; while true it shows row 2 regardless of hover.
     */
    var isButtonActive = false

    /**
     * Drag events are reported as unhandled and have no effect.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        return false
    }

    override fun method_48579(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // sprite sheet row for the current state
        val vOffset = when {
            // Active wins over hover. For example, with field_22759 = 18, the rows start at v = 0,
            // 18 and 36 in a sheet 54 pixels tall.
            isButtonActive -> this.field_22759 * 2
            isButtonHovered(mouseX, mouseY) -> this.field_22759
            else -> 0
        }

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = resource,
            x = method_46426(),
            y = method_46427(),
            height = field_22759,
            width = field_22758,
            vOffset = vOffset,
            textureHeight = field_22759 * 3,
        )

        // Because tooltip is a val, the smart cast lets it be used below as non-null.
        if (isButtonHovered(mouseX, mouseY) && tooltip != null) {
            // render tooltip
            guiGraphics.method_51448().method_22903()
            // Bracketed by the save and restore calls on the same stack, so the shift of 1000 on
            // the third axis does not leak into later drawing.
            guiGraphics.method_51448().method_22904(0.0, 0.0, 1000.0)
            val searchTypeTextWidth = class_310.method_1551().field_1772.method_27525(tooltip.font(CobblemonResources.DEFAULT_LARGE))
            // The text width plus six gives the background width. For example, text 30 wide gives
            // 36, and at mouseX 50 the edges are drawn at 31 and 68.
            val tooltipWidth = searchTypeTextWidth + 6

            // left edge of tooltip
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = tooltipEdge,
                x = mouseX - tooltipWidth / 2 - 1,
                y = mouseY - 16,
                height = 11,
                width = 1
            )

            // middle of tooltip
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = tooltipBackground,
                x = mouseX - tooltipWidth / 2,
                y = mouseY - 16,
                height = 11,
                width = tooltipWidth
            )

            // right edge of tooltip
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = tooltipEdge,
                x = mouseX + tooltipWidth / 2,
                y = mouseY - 16,
                height = 11,
                width = 1
            )

            // Centred on mouseX, one pixel below the top of the background.
            drawScaledText(
                context = guiGraphics,
                font = CobblemonResources.DEFAULT_LARGE,
                text = tooltip,
                x = mouseX,
                y = mouseY - 15,
                centered = true,
                shadow = true
            )
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Coordinates are cut to Int before the hover test, so fractional positions just past an edge
     * can still count as inside.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (this.field_22763) {
            if (this.isButtonHovered(mouseX.toInt(), mouseY.toInt())) {
                super.method_25402(mouseX, mouseY, button)
            }
        }
        // The result is false whether or not the superclass handled the click.
        return false
    }

    fun isButtonHovered(mouseX: Int, mouseY: Int): Boolean {
        // Both ends are inclusive on each axis.
        return (mouseX >= method_46426() && mouseX <= method_46426() + field_22758 && mouseY >= method_46427() && mouseY <= method_46427() + field_22759)
    }

    companion object {
        private val tooltipEdge = assetResource("textures/gui/cosmetic/tooltip_edge.png")
        private val tooltipBackground = assetResource("textures/gui/cosmetic/tooltip_background.png")
    }
}
