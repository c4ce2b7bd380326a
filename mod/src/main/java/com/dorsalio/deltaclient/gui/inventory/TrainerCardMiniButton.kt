/*
 * Draws a small trainer-card sprite that grows by one pixel on each side while hovered, shows a
 * one-line tooltip, and on a left click calls method_3137 on the client's field_1724 and passes
 * COMMAND to method_45730 on the result of method_1562. The hover test feeds both the choice of
 * sprite region and the click handling. The focus and narration hooks are empty stubs.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_6379
import net.minecraft.class_6382

class TrainerCardMiniButton(
    var x: Int,
    val y: Int
) : class_4068, class_364, class_6379 {

    companion object {
        private val texture = class_2960.method_60655("delta", "textures/gui/inventory/icons/trainer_card_mini.png")
        private const val COMMAND = "profile"
        /**
         * TEX_W and TEX_H are the full sheet size passed to blitk, so uOffset and vOffset are read
         * as pixel offsets into a 15 by 18 sheet.
         */
        private const val TEX_W = 15
        private const val TEX_H = 18
        private const val WIDTH = 13
        private const val HEIGHT = 8
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val hovering = isHovered(mouseX, mouseY)

        // The hovered sprite sits below the normal one and is one pixel larger on every side.
        val drawX = if (hovering) x - 1 else x
        val drawY = if (hovering) y - 1 else y
        val drawW = if (hovering) WIDTH + 2 else WIDTH
        val drawH = if (hovering) HEIGHT + 2 else HEIGHT
        // Normal state reads columns 1 to 13 and rows 0 to 7, while hovered reads columns 0 to 14
        // and rows 8 to 17, exactly filling the sheet.
        val u = if (hovering) 0 else 1
        val v = if (hovering) 8 else 0

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = texture,
            x = drawX,
            y = drawY,
            width = drawW,
            height = drawH,
            uOffset = u,
            vOffset = v,
            textureWidth = TEX_W,
            textureHeight = TEX_H,
        )

        if (hovering) {
            guiGraphics.method_51434(
                class_310.method_1551().field_1772,
                listOf(class_2561.method_43470("Trainer Card")),
                mouseX,
                mouseY,
            )
        }
    }

    /**
     * Hovering uses the unenlarged 13 by 8 box, so the extra border drawn while hovered is not
     * part of the hover or click area; with x = 20, columns 20 to 32 are inside.
     */
    private fun isHovered(mouseX: Int, mouseY: Int): Boolean {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled, and the coordinates are truncated by toInt before the bounds
        // test.
        if (button == 0 && isHovered(mouseX.toInt(), mouseY.toInt())) {
            class_310.method_1551().field_1724?.method_3137()
            // Each step is skipped if its receiver is null, and the method still returns true, so
            // the click counts as consumed.
            class_310.method_1551().method_1562()?.method_45730(COMMAND)
            return true
        }
        return false
    }

    override fun method_25365(focused: Boolean) {}

    /**
     * The button never takes focus.
     */
    override fun method_25370(): Boolean = false

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784

    override fun method_37020(narrationElementOutput: class_6382) {}
}
