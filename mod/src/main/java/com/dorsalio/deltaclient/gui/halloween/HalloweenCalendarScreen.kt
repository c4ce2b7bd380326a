/*
 * Shows one 1000x630 calendar texture, scaled uniformly to fit within an 8-pixel margin on every
 * side and centred, with no other controls. Pressing the inventory key calls method_25419; other
 * keys go to the superclass.
 */
package com.dorsalio.deltaclient.gui.halloween

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Read-only Halloween calendar image, scaled to fit the screen.
 */
class HalloweenCalendarScreen : class_437(class_2561.method_43470("Halloween Calendar")) {
    /**
     * These overrides do nothing and return Unit or false in place of the superclass behaviour.
     */
    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(guiGraphics: class_332) = Unit
    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Taking the smaller ratio keeps the whole image visible. On a 428x240 screen this is
        // min(412/1000, 224/630) = min(0.412, 0.356) = 0.356. coerceAtLeast(1) keeps the scale
        // positive on tiny screens.
        val scale = minOf(
            (field_22789 - MARGIN * 2).coerceAtLeast(1).toFloat() / TEXTURE_WIDTH,
            (field_22790 - MARGIN * 2).coerceAtLeast(1).toFloat() / TEXTURE_HEIGHT,
        )
        // Centring uses the scaled size. In the same example the top is (240 - 224) / 2 = 8.
        val left = (field_22789 - TEXTURE_WIDTH * scale) / 2f
        val top = (field_22790 - TEXTURE_HEIGHT * scale) / 2f
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(left, top, 0f)
        guiGraphics.method_51448().method_22905(scale, scale, 1f)
        // finally pops the pose pushed above even if blitk throws, so the translate and scale do
        // not carry into later drawing.
        try {
            blitk(matrixStack = guiGraphics.method_51448(), texture = CALENDAR, x = 0, y = 0, width = TEXTURE_WIDTH, height = TEXTURE_HEIGHT, textureWidth = TEXTURE_WIDTH, textureHeight = TEXTURE_HEIGHT)
        } finally {
            guiGraphics.method_51448().method_22909()
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object {
        private const val TEXTURE_WIDTH = 1000
        private const val TEXTURE_HEIGHT = 630
        private const val MARGIN = 8
        private val CALENDAR = assetResource("textures/gui/halloween/calendar.png")
    }
}
