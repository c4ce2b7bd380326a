/*
 * Draws a floating prompt above a wild Pokémon that VrWildBattleController has a prompt for.
 * render works out an anchor point above the entity's bounding box and skips drawing when a
 * raycast from the camera to that point hits something. Otherwise it sets up a camera-facing,
 * pixel-scaled matrix and passes control to renderPanel. renderPanel calls layout to wrap the text
 * and size the panel, then draws an icon quad followed by the wrapped text lines, all centred on
 * the anchor.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import kotlin.jvm.JvmStatic
import net.minecraft.class_1921
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_3959
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_5481
import org.joml.Matrix4f

object VrWildBattlePrompt {
    /**
     * Texture drawn as the square icon to the left of the prompt text.
     */
    internal val CHALLENGE_ICON: class_2960 =
        class_2960.method_60655("cobblemon", "textures/particle/request/icon_challenge.png")
    /**
     * Extra height in blocks above the top of the entity's box. Both the raycast target and the
     * panel translation use it, so the two stay at the same spot.
     */
    private const val HEIGHT_PADDING = 0.85

    /**
     * Blocks per text pixel: 1 / 0.0125 gives 80 pixels per block, so a panel 132 pixels wide
     * spans 1.65 blocks.
     */
    private const val PIXEL_SCALE = 0.0125f
    private const val ICON_SIZE = 20f
    private const val PADDING = 4f
    private const val GAP = 4f
    /**
     * Wrap width in pixels: longer text breaks onto more lines instead of widening the panel.
     */
    private const val MAX_TEXT_WIDTH = 144

    @JvmStatic
    fun render(entity: PokemonEntity, partialTicks: Float, matrices: class_4587, buffers: class_4597) {
        // Nothing is drawn when this entity has no prompt, or when there is no player or camera.
        val prompt = VrWildBattleController.prompt(entity) ?: return
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val camera = client.method_1561().field_4686 ?: return

        // The position is interpolated with partialTicks, so the raycast target follows the entity
        // smoothly between ticks.
        val anchor = entity.method_30950(partialTicks)
            .method_1031(0.0, entity.method_5829().method_17940() + HEIGHT_PADDING, 0.0)
        val cameraPos = camera.method_19326()
        // Only show the prompt when nothing blocks the line of sight from the camera
        val hit = entity.method_37908().method_17742(
            class_3959(
                cameraPos,
                anchor,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player,
            ),
        )
        // Any result other than a miss means something lies between the camera and the anchor, so
        // the prompt stays hidden.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            return
        }

        // Each push is paired with the pop in finally, which keeps the caller's matrix stack
        // balanced even if drawing throws.
        matrices.method_22903()
        try {
            // This is the same offset as the anchor but without the entity position, so the
            // incoming matrices must already sit at the entity.
            matrices.method_22904(0.0, entity.method_5829().method_17940() + HEIGHT_PADDING, 0.0)
            // Rotating by the camera orientation keeps the panel facing the viewer.
            matrices.method_22907(client.method_1561().method_24197())
            // Y is negated because text pixel coordinates grow downward, while world Y grows
            // upward.
            matrices.method_22905(PIXEL_SCALE, -PIXEL_SCALE, PIXEL_SCALE)

            val font = client.field_1772
            renderPanel(font, prompt, matrices, buffers)
        } finally {
            matrices.method_22909()
        }
    }

    internal fun layout(font: class_327, text: class_2561): Layout {
        val lines = font.method_1728(text, MAX_TEXT_WIDTH)
        // The widest wrapped line sets the text width; with no lines the width is 0.
        val textWidth = lines.maxOfOrNull { font.method_30880(it) } ?: 0
        val panelWidth = PADDING * 2f + ICON_SIZE + GAP + textWidth
        val panelHeight = PADDING * 2f + maxOf(ICON_SIZE, lines.size * (font.field_2000 + 1f))
        return Layout(lines, panelWidth, panelHeight)
    }

    internal fun renderPanel(font: class_327, text: class_2561, matrices: class_4587, buffers: class_4597) {
        val layout = layout(font, text)
        // The panel is centred horizontally on the anchor, so it starts half its width to the
        // left.
        val left = -layout.width / 2f
        val matrix = matrices.method_23760().method_23761()
        val iconBuffer = buffers.getBuffer(class_1921.method_23028(CHALLENGE_ICON))
        val iconLeft = left + PADDING
        // The icon is centred vertically and runs from -10 to +10 pixels.
        val iconTop = -ICON_SIZE / 2f

        // The four vertices go top-left, bottom-left, bottom-right, top-right, each with its
        // matching UV corner, and form one quad.
        iconVertex(iconBuffer, matrix, iconLeft, iconTop, 0f, 0f)
        iconVertex(iconBuffer, matrix, iconLeft, iconTop + ICON_SIZE, 0f, 1f)
        iconVertex(iconBuffer, matrix, iconLeft + ICON_SIZE, iconTop + ICON_SIZE, 1f, 1f)
        iconVertex(iconBuffer, matrix, iconLeft + ICON_SIZE, iconTop, 1f, 0f)

        val textX = iconLeft + ICON_SIZE + GAP
        // Centres the block of lines vertically without counting the last line's 1-pixel gap. With
        // two lines of height 9 this gives -(20-1)/2 = -9.5, so the lines start at -9.5 and 0.5.
        val textStartY = -(layout.lines.size * (font.field_2000 + 1f) - 1f) / 2f
        matrices.method_22903()
        try {
            // Puts the text at z 0.1, the same depth the icon vertices use.
            matrices.method_22904(0.0, 0.0, 0.1)
            layout.lines.forEachIndexed { index, line ->
                font.method_22942(
                    line,
                    textX,
                    textStartY + index * (font.field_2000 + 1f),
                    0xFFFFFFFF.toInt(),
                    true,
                    matrices.method_23760().method_23761(),
                    buffers,
                    class_327.class_6415.field_33993,
                    0,
                    // full-bright lightmap
                    15728880,
                )
            }
        } finally {
            matrices.method_22909()
        }
    }

    /**
     * Writes one white, full-bright vertex at z 0.1. Callers emit four of them in quad order.
     */
    private fun iconVertex(vertexConsumer: class_4588, matrix: Matrix4f, x: Float, y: Float, u: Float, v: Float) {
        vertexConsumer.method_22918(matrix, x, y, 0.1f)
            .method_39415(0xFFFFFFFF.toInt())
            .method_22913(u, v)
            .method_60803(15728880)
    }

    /**
     * Result of layout: the wrapped lines and the panel size in text pixels.
     */
    internal data class Layout(
        val lines: List<class_5481>,
        val width: Float,
        val height: Float,
    )
}
