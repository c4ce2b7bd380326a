/*
 * Menu of two Halloween gym plates drawn in a 345x207 design space, which HalloweenMenuLayout
 * offsets and scales onto the screen. Rendering and clicks both map the mouse into that space with
 * localX and localY. As a result, the same rectangles drive hover highlighting, tooltips and hit
 * tests. The back icon and the inventory key return to parent. Clicking a plate plays a sound,
 * calls method_3137 on field_1724 and passes "halloween <command>" to method_45730.
 */
package com.dorsalio.deltaclient.gui.halloween

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionTheme
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * Halloween gym directory; clicking a gym runs its `halloween` subcommand.
 */
class HalloweenGymsScreen(private val parent: class_437 = HalloweenScreen()) : class_437(class_2561.method_43470("Halloween Gyms")) {
    /**
     * rect[0] and rect[2] are the horizontal bounds, and their mean gives the centre used for the
     * item and text. accent is an RGB value without alpha.
     */
    private data class Gym(val label: String, val itemId: String, val command: String, val hint: String, val rect: IntArray, val accent: Int)

    /**
     * firstOrNull picks the first matching plate, so order matters only if rects overlap. These
     * two do not, since 168 < 178.
     */
    private val gyms = listOf(
        Gym("PokeGym", "cobblemon:poke_ball", "pokegym", "Warp to the Halloween PokeGym", intArrayOf(28, 49, 168, 180), 0xFFA348),
        Gym("Event Elite 4", "cobblemon:master_ball", "elite4", "Open the Event Elite 4 menu", intArrayOf(178, 49, 317, 180), 0xBD8BF1),
    )

    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(guiGraphics: class_332) = Unit
    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The layout is rebuilt from field_22789 and field_22790 on every frame and click, so a
        // size change needs no extra handling.
        val layout = HalloweenMenuLayout(field_22789, field_22790)
        val localMouseX = layout.localX(mouseX.toDouble()).toInt()
        val localMouseY = layout.localY(mouseY.toDouble()).toInt()
        val hovered = gyms.firstOrNull { EntralinkFactionTheme.hit(it.rect, localMouseX, localMouseY) }
        val backHovered = EntralinkFactionTheme.hit(BACK_RECT, localMouseX, localMouseY)
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(layout.left, layout.top, 0f)
        guiGraphics.method_51448().method_22905(layout.scale, layout.scale, 1f)
        try {
            guiGraphics.method_25294(18, 13, 345 - 18, 209 - 13, 0xF20E1116.toInt())
            blitk(matrixStack = guiGraphics.method_51448(), texture = BACKGROUND, x = 0, y = 0, width = 345, height = 207)
            guiGraphics.method_25300(this.field_22793, "Halloween Gyms", 172, 26, 0xFFFFB75D.toInt())
            // The 12x14 icon sheet holds two 7-pixel rows, and a vOffset of 7 picks the lower row
            // while the back area is hovered.
            blitk(matrixStack = guiGraphics.method_51448(), texture = BACK_ICON, x = 29, y = 27, width = 12, height = 7, vOffset = if (backHovered) 7 else 0, textureWidth = 12, textureHeight = 14)

            gyms.forEach { gym ->
                val active = hovered === gym
                val cx = (gym.rect[0] + gym.rect[2]) / 2
                // A hovered plate gets full accent strength, an item raised by 2 and scaled 3.0
                // instead of 2.8, and a label in the accent colour.
                EntralinkFactionTheme.drawPlate(guiGraphics, gym.rect, gym.accent, if (active) 1f else 0f)
                EntralinkFactionTheme.drawItem(guiGraphics, gym.itemId, cx, if (active) 93 else 95, if (active) 3.0 else 2.8)
                guiGraphics.method_25300(this.field_22793, gym.label, cx, 131, if (active) EntralinkFactionTheme.argb(255, gym.accent) else 0xFFE8ECF2.toInt())
                // Only the pokegym command is labelled as a warp; any other command reads as
                // opening a menu.
                guiGraphics.method_25300(this.field_22793, if (gym.command == "pokegym") "Click to warp" else "Click to open", cx, 152, 0xFF9AA3B2.toInt())
            }
        } finally {
            guiGraphics.method_51448().method_22909()
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        // Tooltips are drawn after super, outside the scaled pose, at raw mouse coordinates. The
        // back area takes precedence over a plate.
        when {
            backHovered -> guiGraphics.method_51438(this.field_22793, class_2561.method_43470("Back to Halloween"), mouseX, mouseY)
            hovered != null -> guiGraphics.method_51438(this.field_22793, class_2561.method_43470(hovered.hint), mouseX, mouseY)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val layout = HalloweenMenuLayout(field_22789, field_22790)
            val x = layout.localX(mouseX).toInt()
            val y = layout.localY(mouseY).toInt()
            // Only button 0 reaches these tests, and back is checked before the plates.
            if (EntralinkFactionTheme.hit(BACK_RECT, x, y)) {
                clickSound()
                method_25419()
                return true
            }
            gyms.firstOrNull { EntralinkFactionTheme.hit(it.rect, x, y) }?.let {
                clickSound()
                // If field_22787 or field_1724 is null, these calls are skipped, but the click
                // still counts as handled.
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("halloween ${it.command}")
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun clickSound() {
        field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing passes parent to method_1507. parent is a new HalloweenScreen unless another screen
     * was given.
     */
    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    companion object {
        private val BACKGROUND = assetResource("textures/gui/roguelike/background.png")
        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")
        private val BACK_RECT = intArrayOf(25, 23, 45, 39)
    }
}
