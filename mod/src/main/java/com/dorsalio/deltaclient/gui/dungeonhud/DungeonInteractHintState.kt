package com.dorsalio.deltaclient.gui.dungeonhud

import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Client holder for the per-entity interact hints sent by the server. */
object DungeonInteractHintState {
    /**
     * Volatile so a map replaced from the network thread is seen by the render thread; the map
     * itself is swapped whole, never mutated.
     */
    @Volatile
    private var hints: Map<Int, String> = emptyMap()

    fun update(map: Map<Int, String>) {
        hints = map
    }

    fun clear() {
        hints = emptyMap()
    }

    /**
     * Draw the hint for the entity the player is currently looking at (crosshair target).
     */
    fun render(g: class_332) {
        if (hints.isEmpty()) return
        val mc = class_310.method_1551()
        // Only the entity under the crosshair gets a hint; no target means nothing is drawn.
        val crosshair = mc.field_1692 ?: return
        val text = hints[crosshair.method_5628()] ?: return
        val font: class_327 = mc.field_1772 ?: return
        val textWidth = font.method_1727(text)
        val x = (g.method_51421() - textWidth) / 2
        // Places the hint 14 pixels below the screen centre, just under the crosshair.
        val y = g.method_51443() / 2 + 14
        g.method_25294(x - 4, y - 3, x + textWidth + 4, y + font.field_2000 + 1, 0xAA0E1116.toInt())
        // One-pixel highlight strip along the top edge of the background box.
        g.method_25294(x - 4, y - 3, x + textWidth + 4, y - 2, 0x66FFFFFF)
        g.method_51433(font, text, x, y, 0xFFE8ECF2.toInt(), true)
    }
}
