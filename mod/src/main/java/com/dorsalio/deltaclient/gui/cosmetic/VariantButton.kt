/*
 * Draws a variant tile from one shared sprite sheet with five rows. Three state flags and the
 * hover test choose the row on each frame. The same flags route clicks: a disabled or
 * unpurchaseable tile calls onPreviewClickAction, and any other click inside the bounds goes to
 * the superclass handler.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.text
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_5250

class VariantButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    val tooltip: ((VariantButton) -> class_5250)?,
    clickAction: class_4185.class_4241,
    val onPreviewClickAction: ((class_4185) -> Unit)? = null,
) : class_4185(
    x,
    y,
    width,
    height,
    "".text(),
    clickAction,
    class_4185.field_40754
) {
    var isButtonActive = false
    var isButtonDisabled = false
    /**
     * Has the highest priority of the three flags, so row 4 is drawn even if the other flags are
     * also set.
     */
    var isButtonUnpurchaseable = false

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        return false
    }

    override fun method_48579(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // sprite sheet row for the current state
        val vOffset = when {
            // For example, field_22759 = 16 gives v offsets of 0, 16, 32, 48 and 64 in a sheet 80
            // pixels tall.
            isButtonUnpurchaseable -> this.field_22759 * 4
            isButtonDisabled -> this.field_22759 * 3
            isButtonActive -> this.field_22759 * 2
            isButtonHovered(mouseX, mouseY) -> this.field_22759
            else -> 0
        }
        // Every instance draws the same variantTile; there is no texture per button.
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = variantTile,
            x = method_46426(),
            y = method_46427(),
            height = field_22759,
            width = field_22758,
            vOffset = vOffset,
            textureHeight = field_22759 * 5,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (this.field_22763) {
            if (this.isButtonHovered(mouseX.toInt(), mouseY.toInt())) {
                // Both blocked states share one handler, and if that handler is null the click is
                // dropped.
                if(isButtonDisabled || isButtonUnpurchaseable) {
                    this.onPreviewClickAction?.invoke(this)
                } else {
                    super.method_25402(mouseX, mouseY, button)
                }
            }
        }
        // Always false, whichever branch ran.
        return false
    }

    fun isButtonHovered(mouseX: Int, mouseY: Int): Boolean {
        // Inclusive on both ends of each axis, just like the hover row chosen during rendering.
        return (mouseX >= method_46426() && mouseX <= method_46426() + field_22758 && mouseY >= method_46427() && mouseY <= method_46427() + field_22759)
    }

    companion object {
        private val variantTile = assetResource("textures/gui/cosmetic/variant_tile.png")
    }
}
