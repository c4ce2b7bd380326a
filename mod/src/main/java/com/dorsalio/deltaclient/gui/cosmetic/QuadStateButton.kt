/*
 * Draws a cosmetic GUI button from a vertical sprite sheet with four rows. While the pointer is
 * over the button, it also draws a centred tooltip above the pointer. The two boolean flags choose
 * the sprite row on each frame. They also route clicks: a disabled button calls
 * onDisabledClickACtion instead of the superclass click handling. The tooltip lambda is asked for
 * text on every render, and a null result means no tooltip.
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
 * The superclass gets an empty label because the render override draws only the sprite and the
 * tooltip, never a label.
 */
class QuadStateButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    val resource: class_2960,
    val tooltip: ((QuadStateButton) -> class_5250?)?,
    clickAction: class_4185.class_4241,
    val onDisabledClickACtion: ((class_4185) -> Unit)? = null,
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
     * Chooses row 2 only while the button is not disabled; this class never sets it, so the owning
     * screen must.
     */
    var isButtonActive = false
    /**
     * Wins over isButtonActive both when drawing (row 3) and when clicking.
     */
    var isButtonDisabled = false

    /**
     * Drags are ignored and reported as unhandled.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        return false
    }

    override fun method_48579(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // sprite sheet row for the current state
        val vOffset = when {
            // The order of checks sets the priority: disabled, then active, then hovered, then
            // idle. For example, with field_22759 = 20, a disabled button reads from v = 60 of a
            // sheet 80 pixels tall.
            isButtonDisabled -> this.field_22759 * 3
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
            textureHeight = field_22759 * 4,
        )

        // This runs before the hover test, so the lambda is called on every frame whether or not
        // the button is hovered.
        val searchTypeText = tooltip?.invoke(this)
        if (isButtonHovered(mouseX, mouseY) && searchTypeText != null) {
            // render tooltip
            guiGraphics.method_51448().method_22903()
            // The stack is saved just before and restored after the text, so this shift of 1000 on
            // the third axis affects only the tooltip drawing.
            guiGraphics.method_51448().method_22904(0.0, 0.0, 1000.0)
            val searchTypeTextWidth = class_310.method_1551().field_1772.method_27525(searchTypeText.font(CobblemonResources.DEFAULT_LARGE))
            // Adds three pixels of padding on each side. For example, text 40 wide gives 46; at
            // mouseX 100 the left edge is at 76, the background covers 77 to 122 and the right
            // edge is at 123.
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

            // The text starts one pixel below the top of the 11-pixel background at mouseY - 16.
            drawScaledText(
                context = guiGraphics,
                font = CobblemonResources.DEFAULT_LARGE,
                text = searchTypeText,
                x = mouseX,
                y = mouseY - 15,
                centered = true,
                shadow = true
            )
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Coordinates are cut to Int for the hover test; nothing happens unless field_22763 is true
     * and the point is inside the bounds.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (this.field_22763) {
            if (this.isButtonHovered(mouseX.toInt(), mouseY.toInt())) {
                // If no disabled handler was passed, a click on a disabled button does nothing.
                if(isButtonDisabled) {
                    this.onDisabledClickACtion?.invoke(this)
                } else {
                    super.method_25402(mouseX, mouseY, button)
                }
            }
        }
        // Returns false even after a handler ran, so callers see the click as unhandled.
        return false
    }

    /**
     * Both bounds are inclusive, so a point at x + field_22758 or y + field_22759 still counts as
     * inside.
     */
    fun isButtonHovered(mouseX: Int, mouseY: Int): Boolean {
        return (mouseX >= method_46426() && mouseX <= method_46426() + field_22758 && mouseY >= method_46427() && mouseY <= method_46427() + field_22759)
    }

    companion object {
        /**
         * Shared by all instances; the draw calls stretch these textures to the sizes they pass.
         */
        private val tooltipEdge = assetResource("textures/gui/cosmetic/tooltip_edge.png")
        private val tooltipBackground = assetResource("textures/gui/cosmetic/tooltip_background.png")
    }
}
