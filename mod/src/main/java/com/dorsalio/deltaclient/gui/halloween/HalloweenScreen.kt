/*
 * Draws the Halloween hub as one background image scaled into a HalloweenMenuLayout, with tiles
 * laid out in that image's local 345 by 207 space. Each frame and each click builds a fresh layout
 * from the current screen size, then maps the mouse into local units to find the tile under it. A
 * tile whose action is null still shows its tooltip and takes clicks, but gets no highlight and
 * sends nothing. Closing, either through method_25419 or the inventory key, switches back to the
 * parent screen.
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
 * The Halloween event hub menu. Clicking a tile that has an action runs the
 * matching "halloween" subcommand.
 */
class HalloweenScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43470("Halloween Event")) {

    /**
     * rect holds left, top, right and bottom in local menu units.
     */
    private data class Tile(val title: String, val rect: IntArray, val action: String?, val hint: String) {
        /**
         * The test is half-open. A tile spanning 18 to 170 contains x = 18 but not x = 170, so
         * tiles that touch at an edge never both match.
         */
        fun contains(x: Double, y: Double) = x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3]
    }

    /**
     * firstOrNull takes the first matching tile in list order. The Battle Factory tile has a null
     * action, so it is shown as a placeholder only.
     */
    private val tiles = listOf(
        Tile("Halloween Quests", intArrayOf(18, 17, 170, 62), "quests", "Click to view quests!"),
        Tile("Halloween Gyms", intArrayOf(174, 17, 327, 62), "gyms", "Click to choose a gym!"),
        Tile("Halloween Labyrinth", intArrayOf(18, 66, 170, 119), "maze", "Click to start the maze!"),
        Tile("Halloween Search", intArrayOf(174, 66, 327, 119), "search", "Click to warp!"),
        Tile("Halloween Shop", intArrayOf(18, 123, 112, 196), "shop", "Click to open the shop!"),
        Tile("Smeargle Slash", intArrayOf(114, 123, 232, 196), "smeargle", "Click to open the menu!"),
        Tile("Battle Factory", intArrayOf(235, 123, 327, 196), null, "Coming soon")
    )

    override fun method_25421() = false
    /**
     * These empty overrides replace the base behaviour of these two hooks with nothing.
     */
    override fun method_57735(guiGraphics: class_332) {}
    override fun method_57734(partialTick: Float) {}

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The layout is rebuilt every frame, so it follows window resizes without any stored
        // state.
        val layout = HalloweenMenuLayout(field_22789, field_22790)
        val hovered = tiles.firstOrNull { it.contains(layout.localX(mouseX.toDouble()), layout.localY(mouseY.toDouble())) }

        // Push, translate and scale together let the background and highlight be drawn in local
        // menu units, the same units Tile.rect uses.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(layout.left, layout.top, 0.0f)
        guiGraphics.method_51448().method_22905(layout.scale, layout.scale, 1.0f)
        try {
            blitk(matrixStack = guiGraphics.method_51448(), texture = BACKGROUND, x = 0, y = 0,
                height = 207, width = 345)
            if (hovered?.action != null) {
                val r = hovered.rect
                // The highlight is inset by one unit on every side of the tile rectangle. Tiles
                // without an action never get it.
                EntralinkFactionTheme.fillRounded(guiGraphics, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, 0x22FFFFFF)
            }
        } finally {
            // The pop is in finally so the pose stack stays balanced even if drawing throws.
            guiGraphics.method_51448().method_22909()
        }

        // super is called after the menu drawing, so anything it draws sits above the background.
        // The tooltip comes last so it ends up on top.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        hovered?.let {
            // A disabled tile shows its hint in grey. An active tile shows a white prefix glyph
            // followed by the hint in green.
            val hint = if (it.action == null) class_2561.method_43470(it.hint).method_54663(0xAAAAAA)
            else class_2561.method_43470("\u0E20 ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470(it.hint).method_54663(0x41D247))
            guiGraphics.method_51434(field_22793, listOf(class_2561.method_43470(it.title), hint), mouseX, mouseY)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Every other button goes straight to super.
        if (button == 0) {
            val layout = HalloweenMenuLayout(field_22789, field_22790)
            val tile = tiles.firstOrNull { it.contains(layout.localX(mouseX), layout.localY(mouseY)) }
            if (tile != null) {
                tile.action?.let { action ->
                    field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
                    field_22787?.field_1724?.method_3137()
                    field_22787?.method_1562()?.method_45730("halloween $action")
                }
                // Returning true consumes the click even for a tile with no action, so super never
                // sees it.
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes this menu instead of being passed on to super.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Shows the parent screen. If parent is null, null is passed to method_1507.
        field_22787?.method_1507(parent)
    }

    companion object {
        private val BACKGROUND = assetResource("textures/gui/halloween/main.png")
    }
}
