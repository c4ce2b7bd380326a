/*
 * Extends the pause screen so that, after the parent builds its widgets, the text-widget title is
 * removed and three link buttons are stacked beside the return-to-game button. That button's
 * position sets both the button column and logoY, which the render override reads each frame to
 * place a 208×33 logo texture. Until initialization runs, logoY keeps its default of 35.
 */
package com.dorsalio.deltaclient.gui

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.aqua
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_433
import net.minecraft.class_7842
import net.minecraft.class_7919
import net.minecraft.class_8662

@Environment(EnvType.CLIENT)
class CustomPauseScreen(showPauseMenu: Boolean) : class_433(showPauseMenu) {
    var logoY = 35

    override fun method_25426() {
        super.method_25426()

        // Drop the vanilla title text widget; the logo is drawn instead.
        val titleWidget = method_25396().firstOrNull { widget ->
            widget is class_7842
        }
        if (titleWidget != null) {
            method_37066(titleWidget)
        }

        addButtons()
    }

    private fun addButtons() {
        val returnButton = method_25396().filterIsInstance<class_4185>().firstOrNull {
            it.method_25369() == class_2561.method_43471("menu.returnToGame")
        }

        // If no button has the return-to-game text, the column falls back to x 0 and y 0;
        // otherwise it starts 4 pixels past that button's right edge, so x 100 and width 204 give
        // 308.
        val baseX = if (returnButton != null) returnButton.method_46426() + returnButton.method_25368() + 4 else 0
        val baseY = returnButton?.method_46427() ?: 0

        // The logo is drawn at baseY - 48, and the return button is at baseY.
        if (baseY > 0) {
            // With baseY 120 the logo top is 72, which leaves 15 pixels under the 33-pixel logo
            // before the button.
            logoY = baseY - 48
        }

        // Link buttons stacked to the right of the return button
        addIconButton("Discord", "discord", "Join the Example Network Discord", "https://discord.gg/example", baseX, baseY)
        // Each link button sits 24 pixels below the one before it.
        addIconButton("Wiki", "wiki", "Example Network Wiki", "https://wiki.examplenetwork.example/", baseX, baseY + 24)
        addIconButton("Store", "store", "Example Network Store", "https://store.examplenetwork.example/", baseX, baseY + 48)
    }

    /**
     * The press action hands url to the system opener, and the icon is a 15×15 sprite in the delta
     * namespace.
     */
    private fun addIconButton(name: String, icon: String, tooltip: String, url: String, x: Int, y: Int): class_8662 {
        val button = this.method_37063(
            class_8662.method_52723(class_2561.method_43470(name), { class_156.method_668().method_670(url) }, true)
                .method_52725(20)
                .method_52727(class_2960.method_60654("delta:$icon"), 15, 15)
                .method_52724()
        )
        button.method_46421(x)
        button.method_46419(y)
        button.method_47400(class_7919.method_47407(aqua(tooltip) as class_2561))
        return button
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The logo is drawn after super, so it lands on top of the parent's content.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        val xSize = 208
        val ySize = 33
        // A screen width of 428 gives xPos 110.
        val xPos = (this.field_22789 - xSize) / 2
        val yPos = logoY

        val poseStack = guiGraphics.method_51448()
        blitk(
            matrixStack = poseStack,
            texture = class_2960.method_60654("delta:textures/gui/logo.png"),
            x = xPos,
            y = yPos,
            height = ySize,
            width = xSize
        )
    }
}
