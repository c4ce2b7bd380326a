/*
 * Client screen for the double ruby chest menu that builds a 230-pixel-wide background out of
 * pieces of the shared 176-wide container texture. The init block sizes the screen, and
 * method_2389 draws nine slot rows, two bands and the player inventory from the frame origin.
 * method_25394 runs the superclass render, then calls method_2380 with the same mouse position.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.menu.RubyChestDoubleMenu

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1661
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465

@Environment(EnvType.CLIENT)
class RubyChestDoubleScreen(
    menu: RubyChestDoubleMenu,
    inventory: class_1661,
    title: class_2561
) : class_465<RubyChestDoubleMenu>(menu, inventory, title) {

    /**
     * With a height of 276, the last assignment gives 276 - 94 = 182.
     */
    init {
        field_2792 = 230
        field_2779 = 276
        field_25269 = 34
        field_25270 = field_2779 - 94
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        method_2380(graphics, mouseX, mouseY)
    }

    override fun method_2389(graphics: class_332, partialTick: Float, mouseX: Int, mouseY: Int) {
        val x = field_2776
        val y = field_2800

        // Each band is drawn as two halves so the rows span the full 230 px width.
        twoPiece(graphics, x, y, 0, 17) // top border
        // Nine 18-pixel rows start at y+17, so they end at 17 + 9*18 = 179, which is exactly invY.
        for (row in 0 until 9) {
            twoPiece(graphics, x, y + 17 + row * 18, 17, 18)
        }
        val invY = 179
        twoPiece(graphics, x, y + invY, 126, 6) // band under the chest slots
        twoPiece(graphics, x, y + invY + 6, 216, 6)
        // player inventory and hotbar
        graphics.method_25302(TEX, x + 34 - 8, y + invY + 12, 0, 138, 176, 84)
    }

    /**
     * The left half copies texture columns 0–114 and the right half copies columns 61–175, so both
     * outer edges of the art appear and the middle overlaps; 115 + 115 = 230.
     */
    private fun twoPiece(graphics: class_332, x: Int, y: Int, v: Int, h: Int) {
        graphics.method_25302(TEX, x, y, 0, v, HALF, h)
        graphics.method_25302(TEX, x + HALF, y, RIGHT_U, v, HALF, h)
    }

    companion object {
        private val TEX: class_2960 = class_2960.method_60656("textures/gui/container/generic_54.png")
        private const val HALF = 115 // 230-wide rows are drawn in two halves
        private const val RIGHT_U = 61 // 176 - 115
        private const val UNDER_BAND = 6
        private const val EDGE_V = 216
        private const val EDGE_H = 6
        private const val UNDER = 12
    }
}
