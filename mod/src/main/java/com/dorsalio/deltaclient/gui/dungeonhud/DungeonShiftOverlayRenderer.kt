/*
 * Each frame, render returns early unless DungeonShiftOverlayState is active and a client player
 * exists, then renderBoxes draws the boxes. renderBoxes reads the fill and outline alphas for one
 * shared timestamp, moves the pose stack so world coordinates sit relative to the camera, and
 * makes two passes over the same entries (fill first, then outline), each with its own buffer. The
 * push and pop around the passes always pair up, even when drawing throws.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_761

/**
 * Draws the shift preview as in-world boxes: the block-aligned boxes the server shipped,
 * rendered through [WorldRenderContext] as a translucent fill plus an outline.
 *
 * Opening entries render green, closing entries red; the fill pulses.
 */
object DungeonShiftOverlayRenderer {

    /**
     * Colors are packed 0xRRGGBB with no alpha byte, and each pass unpacks them per entry; for
     * example 0x55D96A gives red 85/255≈0.33, green 217/255≈0.85 and blue 106/255≈0.42.
     */
    private const val OPENING_COLOR = 0x55D96A
    private const val CLOSING_COLOR = 0xE5533C
    /**
     * Outline alpha before fading; at 500 ms left the fade is 0.5, so the outline draws at 0.45.
     */
    private const val OUTLINE_ALPHA = 0.9f

    fun render(context: WorldRenderContext) {
        if (!DungeonShiftOverlayState.active()) return
        if (class_310.method_1551().field_1724 == null) return
        // runCatching discards any exception raised while drawing, so a failure only skips the
        // boxes for that frame.
        runCatching { renderBoxes(context) }
    }

    private fun renderBoxes(context: WorldRenderContext) {
        val consumers: class_4597 = context.consumers() ?: return
        val poseStack: class_4587 = context.matrixStack() ?: return
        val now = System.currentTimeMillis()
        val fillAlpha = DungeonShiftOverlayState.fillAlpha(now)
        val outlineAlpha = OUTLINE_ALPHA * DungeonShiftOverlayState.fade(now)
        // Both alphas reach zero once the fade ends, so the pose stack is never pushed for a pass
        // that would draw nothing.
        if (fillAlpha <= 0f && outlineAlpha <= 0f) return
        val cameraPos = context.camera().method_19326()
        // Pushed here and popped in the finally block, so the camera translation cannot leak into
        // later world rendering.
        poseStack.method_22903()
        // Translate so world coordinates are drawn relative to the camera.
        poseStack.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350)
        try {
            if (fillAlpha > 0f) {
                val fillBuffer: class_4588 = consumers.getBuffer(class_1921.method_49047())
                for (entry in DungeonShiftOverlayState.entries) {
                    val color = if (entry.opening) OPENING_COLOR else CLOSING_COLOR
                    val red = ((color shr 16) and 0xFF) / 255f
                    val green = ((color shr 8) and 0xFF) / 255f
                    val blue = (color and 0xFF) / 255f
                    for (box in entry.boxes) {
                        // A box is read as min x, y, z then max x, y, z; arrays shorter than six
                        // are skipped. Adding 1 to the max makes the bounds inclusive block
                        // coordinates, so 2,5,7,2,5,7 covers one full block from 2..3, 5..6, 7..8.
                        if (box.size < 6) continue
                        class_761.method_3258(
                            poseStack, fillBuffer,
                            box[0].toDouble(), box[1].toDouble(), box[2].toDouble(), box[3] + 1.0, box[4] + 1.0, box[5] + 1.0,
                            red, green, blue, fillAlpha,
                        )
                    }
                }
            }
            if (outlineAlpha > 0f) {
                val lineBuffer: class_4588 = consumers.getBuffer(class_1921.method_23594())
                for (entry in DungeonShiftOverlayState.entries) {
                    val color = if (entry.opening) OPENING_COLOR else CLOSING_COLOR
                    val red = ((color shr 16) and 0xFF) / 255f
                    val green = ((color shr 8) and 0xFF) / 255f
                    val blue = (color and 0xFF) / 255f
                    for (box in entry.boxes) {
                        if (box.size < 6) continue
                        class_761.method_22980(
                            poseStack, lineBuffer,
                            box[0].toDouble(), box[1].toDouble(), box[2].toDouble(), box[3] + 1.0, box[4] + 1.0, box[5] + 1.0,
                            red, green, blue, outlineAlpha,
                        )
                    }
                }
            }
        } finally {
            poseStack.method_22909()
        }
    }
}
