/*
 * Draws a small back button from one texture and tests hover against the same on-screen area. The
 * texture holds both states stacked vertically, and the hovered state is picked by offsetting into
 * its lower half.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.gui.CobblemonRenderable
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_332

class BattleBackButton(val x: Float, val y: Float): CobblemonRenderable {

    companion object {
        const val WIDTH = 29 * 2
        const val HEIGHT = 17 * 2
        const val SCALE = 0.5F
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val matrices = context.method_51448()
        blitk(
            matrixStack = matrices,
            texture = cobblemonResource("textures/gui/battle/battle_back.png"),
            x = x * (1 / SCALE),
            y = y * (1 / SCALE),
            height = HEIGHT,
            width = WIDTH,
            vOffset = if (isHovered(mouseX.toDouble(), mouseY.toDouble())) HEIGHT else 0,
            textureHeight = HEIGHT * 2,
            scale = SCALE
        )
    }

    fun isHovered(mouseX: Double, mouseY: Double): Boolean {
        // The hit area is half of WIDTH and HEIGHT, 29 by 17, which matches the drawn size after
        // the 0.5 scale.
        return mouseX.toFloat() in x..(x + WIDTH.toFloat() / 2) && mouseY.toFloat() in y..(y + HEIGHT.toFloat() / 2)
    }

}
