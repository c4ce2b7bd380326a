/*
 * Replaces the vanilla pause screen with one that draws a custom logo image and adds three icon
 * buttons. On init the parent builds the vanilla widgets first; the screen then removes the
 * vanilla title text widget and positions its own buttons relative to the Return To Game button.
 * addButtons also moves logoY above that button, and the render pass reads logoY after the vanilla
 * screen has drawn, so the logo sits over the screen. Two buttons open external pages and one
 * opens the wiki landing screen.
 */
package com.dorsalio.deltaclient.gui

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.aqua
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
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
class CustomPauseScreen(
    showPauseMenu: Boolean
) : class_433(showPauseMenu) {

    /**
     * Used only when the Return To Game button is missing or sits at y 0.
     */
    var logoY = 35  // default fallback

    override fun method_25426() {
        // Must run first: the title widget and the Return To Game button only exist after the
        // parent has built its widgets.
        super.method_25426()

        // 1. Remove the vanilla title text widget
        val children = this.method_25396()
        // Only the first class_7842 child is removed.
        val originalLogo = children.find { it is class_7842 }
        if (originalLogo != null) {
            method_37066(originalLogo)
        }

        // 2. Add custom buttons next to vanilla ones
        addButtons()
    }

    private fun addButtons() {
        val children = this.method_25396()
        val buttons = children.filterIsInstance<class_4185>()
        // Matched by text equality against the translatable key; if no button matches, the new
        // buttons fall back to x 0 and y 0.
        val vanillaButton = buttons.find { it.method_25369() == class_2561.method_43471("menu.returnToGame") }

        val startX = if (vanillaButton != null) vanillaButton.method_46426() + vanillaButton.method_25368() + 4 else 0
        val startY = vanillaButton?.method_46427() ?: 0

        // Adjust logo to be above all buttons
        if (startY > 0) {
            // For example, a button at y 100 puts the logo at y 52, leaving 15 px between the
            // 33-px-tall logo and the buttons.
            logoY = startY - 48
        }

        // Add buttons to the right of vanilla Return To Game, stacked downward
        addIconButton("Discord", "discord", "Join the Cobblemon Delta Discord", startX, startY) {
            class_156.method_668().method_670("https://invite.example/community")
        }
        // Each button is offset 24 px from the one above it; with a height of 20 this leaves a 4
        // px gap.
        addIconButton("Wiki", "wiki", "Cobblemon Delta Wiki", startX, startY + 24) {
            // Uses the safe call so nothing happens when field_22787 is null.
            field_22787?.method_1507(WikiScreen.createLanding(this))
        }
        addIconButton("Store", "store", "Cobblemon Delta Store", startX, startY + 48) {
            class_156.method_668().method_670("https://store.example/")
        }
    }

    /**
     * Builds a 20-px sprite button with a 15×15 icon from the delta namespace, registers it as a
     * child, and then sets its position and aqua tooltip.
     */
    private fun addIconButton(name: String, icon: String, tooltip: String, x: Int, y: Int, onPress: class_4185.class_4241) {
        val button = method_37063(
            class_8662.method_52723(
                class_2561.method_43470(name),
                onPress,
                true
            )
                .method_52725(20)
                .method_52727(
                    class_2960.method_60654("delta:$icon"),
                    15,
                    15
                )
                .method_52724<class_8662>()
        )
        button.method_46421(x)
        button.method_46419(y)
        button.method_47400(class_7919.method_47407(tooltip.aqua()))
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Render the custom logo
        val xSize = 208
        val ySize = 33
        // Centres the logo horizontally, e.g. a 400-wide screen gives (400 − 208) / 2 = 96.
        val xPos = (field_22789 - xSize) / 2
        val yPos = logoY
        // blitk takes the height before the width, so ySize comes first.
        blitk(guiGraphics.method_51448(), class_2960.method_60654("delta:textures/gui/logo.png"), xPos, yPos, ySize, xSize)
    }
}
