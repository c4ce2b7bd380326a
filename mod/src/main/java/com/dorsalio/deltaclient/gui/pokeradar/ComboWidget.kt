/*
 * The catch-combo widget: a small box with the combo species' name and count, drawn over the HUD
 * (pinned) or the radar's combo view, and dragged with the chat open. Missing from every part;
 * written from its callers (DeltaClient.drawPinnedRadar and the chat-screen drag hooks,
 * PokeRadarScreen), whose clamps keep a 41 × 39 box on screen.
 */
package com.dorsalio.deltaclient.gui.pokeradar

import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import net.minecraft.class_310
import net.minecraft.class_332

object ComboWidget {
    const val WIDTH: Int = 41
    const val HEIGHT: Int = 39

    private const val BACKGROUND: Int = 0xC0101820.toInt()
    private const val BORDER: Int = 0xFF3A96B6.toInt()

    fun isHovered(widgetX: Int, widgetY: Int, mouseX: Int, mouseY: Int): Boolean =
        mouseX in widgetX until widgetX + WIDTH && mouseY in widgetY until widgetY + HEIGHT

    fun render(guiGraphics: class_332, x: Int, y: Int, partialTick: Float) {
        val font = class_310.method_1551().field_1772
        val combo = ShinyOddsState.combo
        guiGraphics.method_25294(x, y, x + WIDTH, y + HEIGHT, BORDER)
        guiGraphics.method_25294(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, BACKGROUND)
        val cx = x + WIDTH / 2
        val name = combo.name.ifBlank { "-" }
        guiGraphics.method_25300(font, name, cx, y + 8, 0xFFFFFF)
        guiGraphics.method_25300(font, "×${combo.count}", cx, y + 22, 0xFFC93C)
    }
}
