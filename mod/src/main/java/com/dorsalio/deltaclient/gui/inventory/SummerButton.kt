/*
 * Draws an 81 by 26 textured button at (x, y) and, while the pointer is over it, a two-line
 * tooltip whose second line is built from two separately colored parts. A left click inside the
 * same bounds calls method_3137 on the client's field_1724, then passes the string "halloween" to
 * method_45730 on the result of method_1562. The focus and narration hooks are empty stubs.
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

/**
 * Inventory button that opens the Halloween event through the "halloween" command.
 */
class SummerButton(
    var x: Int,
    val y: Int
) : class_4068, class_364, class_6379 {

    companion object {
        private val texture = class_2960.method_60655("delta", "textures/gui/inventory/halloween.png")
        private const val WIDTH = 81
        private const val HEIGHT = 26

        @JvmStatic
        var enabled = true
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = texture,
            x = x,
            y = y,
            width = WIDTH,
            height = HEIGHT,
        )

        val hovering = isHovered(mouseX, mouseY)
        if (hovering) {
            guiGraphics.method_51434(
                class_310.method_1551().field_1772,
                listOf(
                    class_2561.method_43470("Halloween Event"),
                    class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(
                        class_2561.method_43470("Open Event").method_54663(0x41D247)
                    )
                ),
                mouseX,
                mouseY,
            )
        }
    }

    /**
     * Bounds are half-open: with x = 10, columns 10 through 90 count as inside and column 91 does
     * not.
     */
    private fun isHovered(mouseX: Int, mouseY: Int): Boolean {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled, and toInt truncates the coordinates, so 90.9 is tested as
        // column 90.
        if (button == 0 && isHovered(mouseX.toInt(), mouseY.toInt())) {
            val minecraft = class_310.method_1551()
            // Each step uses a safe call, so a null receiver skips only that step and the click is
            // still reported as consumed.
            minecraft.field_1724?.method_3137()
            minecraft.method_1562()?.method_45730("halloween")
            return true
        }
        // Returning false for other buttons or positions leaves the click for other elements.
        return false
    }

    /**
     * Focus requests are ignored, and method_25370 always reports false.
     */
    override fun method_25365(focused: Boolean) {}

    override fun method_25370(): Boolean = false

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784

    override fun method_37020(narrationElementOutput: class_6382) {}
}
