/*
 * Draws one clickable battle option, a 90 by 26 textured tile with a text label, and reports
 * clicks to its onClick callback. The tile fades with the battle overlay opacity and dims to 40
 * percent when disabled. It skips drawing entirely once the result is nearly invisible. It also
 * keeps a focus flag and supplies its label for narration, and disabled tiles neither hover nor
 * accept clicks.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.widgets

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.gui.CobblemonRenderable
import com.cobblemon.mod.common.client.render.drawScaledText
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_5250
import net.minecraft.class_6379
import net.minecraft.class_6381
import net.minecraft.class_6382

class BattleOptionTile(
        val battleGUI: BattleGUI,
        val x: Int,
        val y: Int,
        val resource: class_2960,
        val text: class_5250,
        val enabled: Boolean = true,
        val onClick: () -> Unit
): CobblemonRenderable, class_364, class_6379 {
    companion object {
        const val OPTION_WIDTH = 90
        const val OPTION_HEIGHT = 26
    }

    private var focused: Boolean = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // In VR panel mode the fade follows the GUI's own opacity; otherwise it follows the
        // overlay's opacity ratio.
        val baseOpacity = if (battleGUI.vrPanel) battleGUI.opacity else DeltaClient.battleOverlay.opacityRatio
        val opacity = baseOpacity * if (this.enabled) 1.0 else 0.4
        // Example: a base opacity of 0.2 on a disabled tile gives 0.2 × 0.4 = 0.08, which is under
        // 0.1, so nothing is drawn.
        if (opacity < 0.1) return
        val matrices = context.method_51448()
        // The texture stacks two 26-pixel-high frames, which is why the texture height is 52. A
        // hovered tile samples the lower frame by shifting the offset down by one tile height.
        blitk(
            matrixStack = matrices,
            texture = resource,
            x = x,
            y = y,
            width = OPTION_WIDTH,
            height = OPTION_HEIGHT,
            vOffset = if (this.isHovered(mouseX.toDouble(), mouseY.toDouble())) OPTION_HEIGHT else 0,
            textureHeight = OPTION_HEIGHT * 2,
            alpha = opacity
        )
        drawScaledText(
            context = context,
            text = this.text,
            x = x + 6,
            y = y + 8,
            scale = 1f,
            opacity = opacity,
            shadow = true
        )
    }

    fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        // The click bounds include the edges, while isHovered uses strict comparisons. A disabled
        // tile returns false without calling onClick, so the caller can pass the click to other
        // widgets.
        if (!this.enabled || mouseX < this.x || mouseY < this.y || mouseX > this.x + OPTION_WIDTH || mouseY > this.y + OPTION_HEIGHT) {
            return false
        } else {
            this.onClick()
            return true
        }
    }

    override fun method_25365(focused: Boolean) {
        this.focused = focused
    }

    override fun method_25370(): Boolean = this.focused

    fun isHovered(mouseX: Double, mouseY: Double) = this.enabled && mouseX > this.x && mouseY > this.y && mouseX < this.x + OPTION_WIDTH && mouseY < this.y + OPTION_HEIGHT

    override fun method_37020(builder: class_6382) {
        builder.method_37034(class_6381.field_33788, text)
    }

    /**
     * The narration priority reported here depends only on whether the tile is enabled.
     */
    override fun method_37018(): class_6379.class_6380 = if (this.enabled) class_6379.class_6380.field_33785 else class_6379.class_6380.field_33784
}
