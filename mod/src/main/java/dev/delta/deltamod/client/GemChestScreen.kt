/*
 * Shows a GemChestMenu as a chest screen sized from the menu's panelWidth, rows and playerX. init
 * fixes the unscaled panel size. method_25426 picks a scale and centring offset each time the
 * screen is laid out. The render methods apply these as a translate-then-scale pose, and the mouse
 * handlers undo the same transform through unscaledX and unscaledY. method_2389 builds the
 * background from strips of the vanilla texture.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.menu.GemChestMenu
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1661
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465
import kotlin.math.floor
import kotlin.math.min

/**
 * Chest screen backed by a [GemChestMenu]. Draws the panel itself from two halves of the
 * vanilla chest texture so it can be wider than vanilla, and for `rows > 9` scales the panel
 * down by [panelScale] to fit the window. Input is mapped back into unscaled menu coordinates
 * so vanilla slot hit-testing is unchanged.
 */
@Environment(EnvType.CLIENT)
class GemChestScreen(
    menu: GemChestMenu,
    inventory: class_1661,
    title: class_2561,
) : class_465<GemChestMenu>(menu, inventory, title) {

    /**
     * Set only in method_25426; 1 means no pose change, and the offsets stay 0 in that case.
     */
    private var panelScale = 1f
    private var panelOffsetX = 0f
    private var panelOffsetY = 0f

    /** True while super renders under the panel pose, after the background was already drawn. */
    private var panelBackgroundDrawn = false

    init {
        // Size the panel to the menu and place the player-inventory label against it.
        field_2792 = menu.panelWidth
        // One 18-pixel band per row on a fixed 114 base: 6 rows give 222, 12 rows give 330.
        field_2779 = 114 + menu.rows * 18
        field_25269 = menu.playerX
        // Keeps the inventory label 94 pixels above the panel's bottom, e.g. 128 for 6 rows.
        field_25270 = field_2779 - 94
    }

    override fun method_25426() {
        super.method_25426()
        // Panels of up to 9 rows draw at scale 1, so the render pose and the input mapping
        // are the identity.
        panelScale = if (field_2797.rows > 9) {
            // The scale is the smaller of the width and height ratios, with 8 pixels of margin,
            // capped at 1 so the panel never grows. For example, in a 400×300 window with 12 rows
            // (height 330), 292/330 ≈ 0.885 is used. coerceAtLeast(1) keeps the ratio positive in
            // windows 8 pixels or smaller.
            min(
                1f,
                min(
                    (field_22789 - 8).coerceAtLeast(1).toFloat() / field_2792,
                    (field_22790 - 8).coerceAtLeast(1).toFloat() / field_2779,
                ),
            )
        } else {
            1f
        }
        // Centre the scaled panel in the window; scaling also moves the leftPos/topPos origin,
        // so subtract its scaled position.
        panelOffsetX = if (panelScale < 1f) (field_22789 - field_2792 * panelScale) / 2f - field_2776 * panelScale else 0f
        panelOffsetY = if (panelScale < 1f) (field_22790 - field_2779 * panelScale) / 2f - field_2800 * panelScale else 0f
    }

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Called before any pose change, so it is drawn untransformed at window size.
        if (panelBackgroundDrawn) return
        method_52752(graphics)
        // finally pops the pose even if drawing throws, so the pose stack stays balanced for later
        // rendering.
        if (panelScale == 1f) {
            method_2389(graphics, partialTick, mouseX, mouseY)
        } else {
            val pose = graphics.method_51448()
            pose.method_22903()
            try {
                pose.method_46416(panelOffsetX, panelOffsetY, 0f)
                pose.method_22905(panelScale, panelScale, 1f)
                method_2389(graphics, partialTick, mouseX, mouseY)
            } finally {
                pose.method_22909()
            }
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // At scale 1 both offsets are 0, so the mapped mouse equals the raw mouse.
        if (panelScale == 1f) {
            super.method_25394(
                graphics,
                floor(unscaledX(mouseX.toDouble())).toInt(),
                floor(unscaledY(mouseY.toDouble())).toInt(),
                partialTick,
            )
        } else {
            method_25420(
                graphics,
                floor(unscaledX(mouseX.toDouble())).toInt(),
                floor(unscaledY(mouseY.toDouble())).toInt(),
                partialTick,
            )
            val pose = graphics.method_51448()
            pose.method_22903()
            try {
                panelBackgroundDrawn = true
                // Super renders at unscaled menu coordinates, so hand it the mouse mapped into them.
                pose.method_46416(panelOffsetX, panelOffsetY, 0f)
                pose.method_22905(panelScale, panelScale, 1f)
                super.method_25394(
                    graphics,
                    floor(unscaledX(mouseX.toDouble())).toInt(),
                    floor(unscaledY(mouseY.toDouble())).toInt(),
                    partialTick,
                )
            } finally {
                panelBackgroundDrawn = false
                pose.method_22909()
            }
        }
        // Runs after the pose is popped, with raw window coordinates.
        method_2380(graphics, mouseX, mouseY)
    }

    // Hit-testing / drag run in unscaled menu coordinates, so map mouse coordinates inward.
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25402(unscaledX(mouseX), unscaledY(mouseY), button)

    /**
     * Drag deltas are divided by the scale as well: at scale 0.5, a 10-pixel drag moves 20 menu
     * units.
     */
    override fun method_25403(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        dx: Double,
        dy: Double,
    ): Boolean =
        super.method_25403(
            unscaledX(mouseX),
            unscaledY(mouseY),
            button,
            dx / panelScale,
            dy / panelScale,
        )

    /**
     * The release is mapped the same way as the press and drag, so all three agree on which slot
     * is under the mouse.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25406(unscaledX(mouseX), unscaledY(mouseY), button)

    /**
     * Inverts screen = offset + scale × menu. For example, with offset 4 and scale 0.5, mouse x 54
     * maps to menu x 100.
     */
    private fun unscaledX(x: Double): Double = (x - panelOffsetX) / panelScale

    private fun unscaledY(y: Double): Double = (y - panelOffsetY) / panelScale

    override fun method_2389(graphics: class_332, partialTick: Float, mouseX: Int, mouseY: Int) {
        // Drawn at leftPos/topPos in unscaled units; any scaling comes from the pose set in
        // method_25420.
        val x = field_2776
        val y = field_2800
        twoPiece(graphics, x, y, 0, TOP_PIECE_HEIGHT)
        // Every row uses the same 18-high strip starting at v = 17, directly below the top piece.
        for (row in 0 until field_2797.rows) {
            twoPiece(graphics, x, y + TOP_PIECE_HEIGHT + row * 18, TOP_PIECE_HEIGHT, 18)
        }
        // For 12 rows this is 17 + 216 = 233.
        val invLabelY = TOP_PIECE_HEIGHT + field_2797.rows * 18
        // Two 6-high strips are stacked under the rows. The inventory background below starts at
        // invLabelY + 12 (UNDER_BAND + EDGE_HEIGHT), directly after them.
        twoPiece(graphics, x, y + invLabelY, 126, EDGE_HEIGHT)
        twoPiece(graphics, x, y + invLabelY + EDGE_HEIGHT, EDGE_V, EDGE_HEIGHT)
        // The inventory background is one full 176-wide blit, not split. It is placed so its left
        // edge sits 8 pixels left of menu.playerX.
        graphics.method_25302(
            TEX,
            x + field_2797.playerX - 8,
            y + invLabelY + UNDER_BAND + EDGE_HEIGHT,
            0,
            138,
            VANILLA_WIDTH,
            INV_BG_HEIGHT,
        )
    }

    /** Draw one piece as two half-panel blits: the left half from the texture's left edge, the right half from its right edge. */
    private fun twoPiece(graphics: class_332, x: Int, y: Int, srcV: Int, height: Int) {
        // For panelWidth 212, half is 106. The right half is read from u = 70 and drawn at x +
        // 106, so both texture edges show at the panel's edges.
        val half = field_2792 / 2
        graphics.method_25302(TEX, x, y, 0, srcV, half, height)
        graphics.method_25302(TEX, x + half, y, VANILLA_WIDTH - half, srcV, half, height)
    }

    companion object {
        private val TEX = class_2960.method_60656("textures/gui/container/generic_54.png")
        private const val TOP_PIECE_HEIGHT = 17
        private const val VANILLA_WIDTH = 176
        private const val EDGE_HEIGHT = 6
        private const val EDGE_V = 216
        private const val UNDER_BAND = 6
        private const val INV_BG_HEIGHT = 84
    }
}
