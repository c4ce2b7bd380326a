/*
 * Draws a fixed 345×207 event menu centred on the screen, with a background and six clickable
 * tiles laid over it. Each tile keeps its own hover `lift` value, which `renderTile` eases a step
 * on every render call, so the tile rises and its hover texture fades in. After the tiles are
 * drawn, the first titled tile under the cursor gets a two-line tooltip. A left click on a tile
 * plays a sound and runs that tile's handler, and the inventory key or `method_25419` switch back
 * to `parent`.
 */
package com.dorsalio.deltaclient.gui.summer

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

class SummerScreen(
    private val parent: class_437? = null
) : class_437(class_2561.method_43470("Summer Event")) {

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207
        /**
         * Each tile loads two textures from this path, `<name>.png` and `<name>_hover.png`, so
         * both files must exist.
         */
        private fun tex(name: String): class_2960 =
            assetResource("textures/gui/summer/$name.png")
        private val background: class_2960 = assetResource("textures/gui/summer/summer.png")

        /**
         * Maximum lift in pixels, and also the divisor that turns lift into the hover alpha.
         */
        private const val LIFT_PX = 1f
        /**
         * Fraction of the remaining distance covered per frame, so the animation speed depends on
         * frame rate.
         */
        private const val LIFT_EASE = 0.35f
        /**
         * The hover texture is drawn this many pixels beyond every edge, making it `w + 4` by `h +
         * 4`.
         */
        private const val HOVER_INSET = 2
    }

    private class SummerTile(
        name: String,
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
        val tooltipTitle: String? = null,
        val tooltipAction: String? = null,
        val onClick: (() -> Unit)? = null
    ) {
        val texture: class_2960 = tex(name)
        val hover: class_2960 = tex("${name}_hover")
        /**
         * Mutable per-tile animation state, kept between 0 and `LIFT_PX` across frames.
         */
        var lift: Float = 0f
    }

    /**
     * Tile positions are offsets from the menu origin and no two tiles overlap. The quests tile
     * has no `tooltipTitle`, so it never shows a tooltip, yet it still takes clicks.
     */
    private val tiles = listOf(
        SummerTile(
            name = "summer_quests",
            x = 23, y = 18,
            w = 147, h = 62,
            onClick = {
                field_22787?.method_1507(SummerQuestScreen(this))
            }
        ),
        SummerTile(
            name = "battle_factory_rogue",
            x = 175, y = 18,
            w = 147, h = 62,
            tooltipTitle = "Battle Factory",
            tooltipAction = "Click to open!",
            onClick = {
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("roguelike menu")
            }
        ),
        SummerTile(
            name = "summer_poke_gym",
            x = 23, y = 85,
            w = 96, h = 55,
            tooltipTitle = "Poké Gym",
            tooltipAction = "Click to warp!",
            onClick = {
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("warp pokegym")
            }
        ),
        SummerTile(
            name = "summer_parkour",
            x = 124, y = 85,
            w = 97, h = 55,
            tooltipTitle = "Summer Parkour",
            tooltipAction = "Click to start!",
            onClick = {
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("summerparkour")
            }
        ),
        SummerTile(
            name = "summer_search",
            x = 226, y = 85,
            w = 96, h = 55,
            tooltipTitle = "Summer Search",
            tooltipAction = "Click to warp!",
            onClick = {
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("warp summersearch")
            }
        ),
        SummerTile(
            name = "the_treasure_trove",
            x = 23, y = 145,
            w = 299, h = 46,
            tooltipTitle = "Treasure Trove",
            tooltipAction = "Click to open!",
            onClick = {
                field_22787?.field_1724?.method_3137()
                field_22787?.method_1562()?.method_45730("summershop")
            }
        )
    )

    override fun method_25421(): Boolean = false
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(guiGraphics: class_332) {}

    /**
     * Integer division centres the menu, for example a width of 400 gives (400 - 345) / 2 = 27. A
     * screen narrower than 345 gives a negative origin.
     */
    private fun originX(): Int = (field_22789 - MENU_WIDTH) / 2
    private fun originY(): Int = (field_22790 - MENU_HEIGHT) / 2

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTicks: Float) {
        val ox = originX()
        val oy = originY()

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = background,
            x = ox, y = oy,
            width = MENU_WIDTH, height = MENU_HEIGHT
        )

        // Drawing also advances each tile's lift, so each render call is one animation step.
        tiles.forEach { tile ->
            renderTile(guiGraphics, tile, ox, oy, mouseX, mouseY)
        }

        // Called after the tiles and before the tooltip, so the tooltip is drawn over everything.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTicks)

        // At most one tile can match, because the tiles do not overlap.
        val hit = tiles.firstOrNull { tile ->
            tile.tooltipTitle != null && isOver(tile, ox, oy, mouseX, mouseY)
        }
        if (hit != null && hit.tooltipTitle != null) {
            val title = class_2561.method_43470(hit.tooltipTitle)
            // A white prefix is followed by the action text in green. A missing action becomes an
            // empty string.
            val action = class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(hit.tooltipAction ?: "").method_54663(0x41D247))
            guiGraphics.method_51434(this.field_22793, listOf(title, action), mouseX, mouseY)
        }
    }

    private fun renderTile(
        guiGraphics: class_332,
        tile: SummerTile,
        ox: Int, oy: Int,
        mouseX: Int, mouseY: Int
    ) {
        val bx = ox + tile.x
        val by = oy + tile.y

        // Ease the lift toward its target and snap once it is close enough.
        val target = if (isOver(tile, ox, oy, mouseX, mouseY)) LIFT_PX else 0f
        // Entering a tile, lift goes 0 → 0.35 → 0.5775 → 0.725…, then snaps to 1 once it is within
        // 0.01. Leaving, lift shrinks by a factor of 0.65 per frame.
        tile.lift += (target - tile.lift) * LIFT_EASE
        if (kotlin.math.abs(target - tile.lift) < 0.01f) tile.lift = target

        // For example, a lift of 0.35 gives alpha 0.35. Below 0.01 the hover draw is skipped.
        val alpha = (tile.lift / LIFT_PX).coerceIn(0f, 1f)
        if (alpha > 0.01f) {
            // The hover texture is drawn first so the main texture covers its centre, and both
            // textures shift up by the same lift.
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = tile.hover,
                x = bx - HOVER_INSET,
                y = by - HOVER_INSET - tile.lift,
                width = tile.w + HOVER_INSET * 2,
                height = tile.h + HOVER_INSET * 2,
                alpha = alpha
            )
        }

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = tile.texture,
            x = bx,
            y = by - tile.lift,
            width = tile.w,
            height = tile.h
        )
    }

    private fun isOver(tile: SummerTile, ox: Int, oy: Int, mouseX: Int, mouseY: Int): Boolean {
        val bx = ox + tile.x
        val by = oy + tile.y
        // Bounds are half-open, so with `bx` = 50 and `w` = 147 the columns 50 through 196 count
        // as inside.
        return mouseX >= bx && mouseX < bx + tile.w &&
                mouseY >= by && mouseY < by + tile.h
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here, and every other button goes to super.
        if (button == 0) {
            val ox = originX()
            val oy = originY()
            for (tile in tiles) {
                // Tiles without a handler are skipped, whatever their tooltip.
                val handler = tile.onClick ?: continue
                // `toInt` truncates toward zero, so 49.9 tests as column 49.
                if (isOver(tile, ox, oy, mouseX.toInt(), mouseY.toInt())) {
                    // The sound plays before the handler, which may replace this screen.
                    field_22787?.method_1483()?.method_4873(
                        class_1109.method_47978(class_3417.field_15015, 1.0f)
                    )
                    handler()
                    // Returning on the first hit means at most one handler runs per click.
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the screen through the same path as `method_25419`.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // `parent` is passed as is, even when it is null.
        field_22787?.method_1507(parent)
    }
}
