/*
 * Draws an 81×26 event banner at its stored position, shows a two-line tooltip while the cursor is
 * over it, and on a left click inside it acts on the client player and connection with
 * "christmas". Drawing and clicking share one hit test, so both use the same bounds; focus and
 * narration do nothing.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_5250
import net.minecraft.class_6379
import net.minecraft.class_6382

class SeasonalButton(var x: Int, val y: Int) : class_4068, class_364, class_6379 {

    companion object {
        @JvmStatic
        var enabled: Boolean = true
        private val texture = class_2960.method_60655("delta", "textures/gui/inventory/christmas.png")
        private const val WIDTH = 81
        private const val HEIGHT = 26
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val stack = guiGraphics.method_51448()
        blitk(
            matrixStack = stack,
            texture = texture,
            x = x,
            y = y,
            height = HEIGHT,
            width = WIDTH,
        )

        val hovered = isHovered(mouseX, mouseY)
        if (hovered) {
            val lines = mutableListOf<class_5250>()
            lines += class_2561.method_43470("Christmas Event")
            // A white prefix joined to a green label, forming the tooltip's second line.
            lines += class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF).method_10852(
                class_2561.method_43470("Open Event").method_54663(0x41D247)
            )

            val textRenderer = class_310.method_1551().field_1772
            guiGraphics.method_51434(textRenderer, lines.toList(), mouseX, mouseY)
        }
    }

    /**
     * Half-open bounds: with x=10, mouseX 10 through 90 hits and 91 misses, since 10+81=91.
     */
    private fun isHovered(mouseX: Int, mouseY: Int) = mouseX >= x && mouseX < (x + WIDTH) && mouseY >= y && mouseY < (y + HEIGHT)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 counts; the doubles are truncated toward zero before the integer test, so
        // 90.9 counts as 90.
        if (button == 0 && isHovered(mouseX.toInt(), mouseY.toInt())) {
            val mc = class_310.method_1551()

            // Each ?. skips its step when that object is null, yet true is still returned, so the
            // click counts as handled.
            mc.field_1724?.method_3137()
            mc.method_1562()?.method_45730("christmas")
            return true
        }
        return false
    }

    override fun method_25365(focused: Boolean) {}

    override fun method_25370(): Boolean {
        return false
    }

    override fun method_37018(): class_6379.class_6380 {
        return class_6379.class_6380.field_33784
    }

    override fun method_37020(builder: class_6382) {}

}
