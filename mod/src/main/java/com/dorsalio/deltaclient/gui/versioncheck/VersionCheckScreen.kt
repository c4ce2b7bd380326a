package com.dorsalio.deltaclient.gui.versioncheck

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.VersionCheck
import com.dorsalio.deltaclient.gui.TitleScreenBackground

import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * The modal shown when a modpack update is available, drawn over the title screen panorama.
 * Escape doesn't close it; the only way out is the X.
 */
class VersionCheckScreen : class_437(class_2561.method_43470("Update Required")) {

    companion object {
        private val BACKGROUND: class_2960 = class_2960.method_60655("delta", "textures/gui/versioncheck/background.png")
        private const val BG_WIDTH = 345
        private const val BG_HEIGHT = 207

        // The header ribbon within the frame.
        private const val HEADER_X = 20
        private const val HEADER_Y = 13
        private const val HEADER_W = 305
        private const val HEADER_H = 17

        // X button size.
        private const val CLOSE_W = 12
        private const val CLOSE_H = 11

        // Close button colors and version readout colors.
        private const val RED = 0xFFEB3434.toInt()
        private const val RED_HOVER = 0xFFFF5555.toInt()
        private const val VERSION_OLD = 0xAAAAAA
        private const val VERSION_NEW = 0x41D247

        private val TITLE_TEXT: class_2561 =
            class_2561.method_43470("Modpack Update Available").method_27692(class_124.field_1067)
    }

    // Centered on the current screen size.
    private fun originX() = (field_22789 - BG_WIDTH) / 2
    private fun originY() = (field_22790 - BG_HEIGHT) / 2

    // X box at the right end of the header ribbon, 2 px in from its edge and 3 px down.
    private fun closeX() = originX() + HEADER_X + HEADER_W - CLOSE_W - 2
    private fun closeY() = originY() + HEADER_Y + 3

    /**
     * Bounds are half-open, matching the fill rectangles drawn below, so a click on the pixel just
     * right of or below the box misses.
     */
    private fun isOverClose(mx: Double, my: Double): Boolean =
        mx >= closeX() && mx < closeX() + CLOSE_W && my >= closeY() && my < closeY() + CLOSE_H

    // Doesn't pause the game, and Escape doesn't close the prompt: it can only be answered with the X.
    override fun method_25421(): Boolean = false
    /**
     * Returning false from this override means Escape never closes the screen, so clicking the X
     * is the only way to dismiss it.
     */
    override fun method_25422(): Boolean = false

    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The panorama is drawn first so the frame texture is layered over it.
        TitleScreenBackground.session.panorama.method_3317(guiGraphics, field_22789, field_22790, 1.0f, partialTick)

        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = BACKGROUND,
            x = originX(), y = originY(),
            height = BG_HEIGHT, width = BG_WIDTH,
        )
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Header title, vertically centered on the ribbon.
        val titleY = originY() + HEADER_Y + (HEADER_H - field_22793.field_2000) / 2 + 1
        guiGraphics.method_27535(field_22793, TITLE_TEXT, originX() + HEADER_X + 5, titleY, 0xFFFFFF)

        // Version readout ending left of the close button: dim installed version, arrow,
        // bright latest version.
        val result = VersionCheck.result
        // Before any check result exists, this falls back to the local version and shows "?" as
        // the latest.
        val installed = result?.clientVersion ?: DeltaClient.version
        val latest = result?.latestVersion ?: "?"
        val version = class_2561.method_43470("v$installed").method_54663(VERSION_OLD)
            .method_10852(class_2561.method_43470(" > ").method_54663(VERSION_OLD))
            .method_10852(class_2561.method_43470("v$latest").method_54663(VERSION_NEW))
        guiGraphics.method_27535(
            field_22793, version,
            closeX() - 6 - field_22793.method_27525(version),
            titleY, 0xFFFFFF,
        )

        // Close button: a red box with clipped corners and a bold x.
        val hovered = isOverClose(mouseX.toDouble(), mouseY.toDouble())
        val cx = closeX()
        val cy = closeY()
        val color = if (hovered) RED_HOVER else RED
        // The middle fill is one px narrower on each side, and the two side strips are one px
        // shorter at each end, which leaves the four corner pixels unpainted.
        guiGraphics.method_25294(cx + 1, cy, cx + CLOSE_W - 1, cy + CLOSE_H, color)
        guiGraphics.method_25294(cx, cy + 1, cx + 1, cy + CLOSE_H - 1, color)
        guiGraphics.method_25294(cx + CLOSE_W - 1, cy + 1, cx + CLOSE_W, cy + CLOSE_H - 1, color)
        val cross = class_2561.method_43470("x").method_27692(class_124.field_1067)
        guiGraphics.method_51439(
            field_22793, cross,
            cx + (CLOSE_W - field_22793.method_27525(cross)) / 2 + 1,
            cy + (CLOSE_H - field_22793.field_2000) / 2,
            0xFFFFFF, false,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && isOverClose(mouseX, mouseY)) {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_47978(class_3417.field_15015, 1.0f))
            // Quits the game.
            field_22787?.method_1592()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }
}
