/*
 * Draws a fixed-size event menu from one background image, scaled and centred by a shared layout
 * helper, and maps mouse positions back into that image's pixel space to find the tile under the
 * cursor. Each frame, the hovered tile gets a faint rounded highlight and a tooltip. Clicking a
 * tile with a command plays a sound and sends that command. The tile's flag decides whether the
 * player-side close call runs first. Closing by key or otherwise switches back to the screen that
 * opened this one.
 */
package com.dorsalio.deltaclient.gui.christmas

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionTheme
import com.dorsalio.deltaclient.gui.halloween.HalloweenMenuLayout
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481

// Backed by main.png via blitk; tiles are click areas in its local pixel space.
class ChristmasScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Christmas Event")) {

    override fun method_57734(partialTick: Float) { }
    override fun method_57735(guiGraphics: class_332) { }

    /**
     * Rect edges are half-open, so (170, 40) misses Quests, whose right edge is 170, and also
     * misses Battle Factory, which starts at 174; the gaps between tiles are dead space.
     */
    private data class Tile(
        val title: String,
        // local-pixel [x0,y0,x1,y1]
        val rect: IntArray,
        // null command = informational tile (no click)
        val command: String?,
        val hint: String,
        val keepOpen: Boolean = false,
        // Prefixes the tooltip hint with the click glyph.
        val showClickGlyph: Boolean = true
    ) { fun contains(x: Double, y: Double) = x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3] }

    /**
     * The lookup takes the first tile that contains the point. These rects don't overlap, so list
     * order only affects drawing of nothing and needs no care unless new tiles overlap.
     */
    private val tiles: List<Tile> = listOf(
        Tile("Christmas Quests", rect = intArrayOf(18, 17, 170, 62), command = "christmas quests", hint = "Click to view quests!", keepOpen = true),
        Tile("Battle Factory", rect = intArrayOf(174, 17, 327, 62), command = "christmas rogue", hint = "Coming Soon!", showClickGlyph = false),
        Tile("Ice Puzzle", rect = intArrayOf(18, 66, 170, 119), command = "christmas puzzle", hint = "Complete once per day to earn 25 Event Tokens!", showClickGlyph = false),
        Tile("Christmas Gym", rect = intArrayOf(174, 66, 327, 119), command = "warp christmasgym", hint = "Click to warp!"),
        Tile("Christmas Shop", rect = intArrayOf(18, 123, 112, 196), command = "christmas shop", hint = "Click to open the shop!"),
        Tile("Advent Calendar", rect = intArrayOf(114, 123, 232, 196), command = "christmas calendar", hint = "Click to open the calendar!", keepOpen = true),
        Tile("Event Info", rect = intArrayOf(235, 123, 327, 196), command = null, hint = INFO_TEXT)
    )

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Built fresh from the current width and height, so hover and click both follow window
        // resizes without cached state.
        val layout = HalloweenMenuLayout(this.field_22789, this.field_22790)
        // Hover is computed once, before the matrix transform, and reused for the highlight and
        // the tooltip so both agree.
        val hovered = tiles.firstOrNull { it.contains(layout.localX(mouseX.toDouble()), layout.localY(mouseY.toDouble())) }
        context.method_51448().method_22903()
        context.method_51448().method_46416(layout.left.toFloat(), layout.top.toFloat(), 0.0F)
        context.method_51448().method_22905(layout.scale, layout.scale, 1.0F)
        try {
            // The try/finally guarantees the pushed transform is popped even if drawing throws;
            // otherwise later drawing would inherit the scale.
            blitk(context.method_51448(), BACKGROUND, 0, 0, 207, 345)
            // The highlight is inset by one local pixel on every side of the tile rect.
            if (hovered != null) EntralinkFactionTheme.fillRounded(context, hovered.rect[0] + 1, hovered.rect[1] + 1, hovered.rect[2] - 1, hovered.rect[3] - 1, 0x22FFFFFF)
        } finally { context.method_51448().method_22909() }
        // Runs after the pop, so base-class content draws in unscaled screen space.
        super.method_25394(context, mouseX, mouseY, delta)
        if (hovered == null) return
        if (hovered.command == null) {
            // For example, width 200 gives 176, width 400 clamps to 260, and width 20 clamps to 1.
            val wrapWidth = (this.field_22789 - 24).coerceIn(1, 260)
            // Empty lines emit a single fixed row instead of being wrapped, so the blank lines in
            // the info text survive as spacing.
            val lines = hovered.hint.lines().flatMap { ln ->
                if (ln.isEmpty()) listOf(class_5481.field_26385) else this.field_22793.method_1728(class_2561.method_43470(ln), wrapWidth)
            }
            context.method_51447(this.field_22793, lines, mouseX, mouseY)
        } else {
            val body = class_2561.method_43470(hovered.hint).method_54663(0x41D247)
            // The white glyph and the green hint become one line under the title.
            val tooltipHint = if (hovered.showClickGlyph) class_2561.method_43470("ภ ").method_54663(0xFFFFFF).method_10852(body) else body
            context.method_51434(this.field_22793, listOf(class_2561.method_43470(hovered.title), tooltipHint), mouseX, mouseY)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val layout = HalloweenMenuLayout(this.field_22789, this.field_22790)
            val tile = tiles.firstOrNull { it.contains(layout.localX(mouseX), layout.localY(mouseY)) }
            if (tile != null) {
                // Informational tiles still consume the click, but play no sound and send nothing.
                val cmdLine = tile.command ?: return true
                field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F))
                // Only tiles without keepOpen run this call before the command is sent.
                if (!tile.keepOpen) field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730(cmdLine)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the menu the same way as the normal close path.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
    /**
     * Switches to the parent, which may be null when none was supplied.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    companion object {
        private val BACKGROUND: class_2960 = assetResource("textures/gui/christmas/main.png")
        /**
         * The run of newlines becomes blank tooltip rows via the empty-line branch in drawing.
         */
        private const val INFO_TEXT = "The brand new Glacial Moon has been added! Every night there is a 5% chance of the Glacial Moon rising during December, January, and February. Delta Meltan has a chance to spawn. If you catch 100 of them, you can bring a Delta Meltan into an Ice Dungeon to evolve it!\n\n\nChristmas Dungeons can be done during December. Find Christmas Fragments in Drifloots, Nihilego Loots, Drilbur Loots, Dowsing, Raids, and Fishing!"
    }
}
