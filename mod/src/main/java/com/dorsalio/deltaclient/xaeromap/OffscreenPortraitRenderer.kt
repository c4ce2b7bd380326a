/*
 * Draws a Cobblemon species model into an offscreen 128-pixel render target and copies the result
 * into a new image, returning null when the species identifier is unknown. The target is created
 * on the first call and kept for reuse. Each call swaps in an orthographic projection and lays out
 * the model using PC-slot proportions scaled to the target size. It then reads the texture back.
 * The finally block restores the previous projection and rebinds the client's framebuffer even if
 * drawing fails.
 */
package com.dorsalio.deltaclient.xaeromap

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1011
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_6367
import net.minecraft.class_8251
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

object OffscreenPortraitRenderer
{
    private const val PC_SLOT_SIZE = 25f
    private const val PC_SLOT_TOP_OFFSET = 1.0
    private const val PC_POSE_SCALE = 2.5f
    private const val PC_MODEL_SCALE = 4.5f
    private const val ROTATION_PITCH = 13f
    private const val ROTATION_YAW = 35f

    // Built lazily in render with an all-zero clear colour, then reused by every later call.
    private var target: class_6367? = null

    fun render(speciesId: class_2960, aspects: Set<String>): class_1011?
    {
        val species = PokemonSpecies.getByIdentifier(speciesId) ?: return null
        val size = 128
        val renderTarget = target ?: class_6367(size, size, true, class_310.field_1703)
            .also {
                it.method_1236(0f, 0f, 0f, 0f)
                target = it
            }

        // The matrix is copied because the projection is replaced below and must be restored
        // afterwards.
        val previousProjection = Matrix4f(RenderSystem.getProjectionMatrix())
        val previousSorting = RenderSystem.getVertexSorting()
        try
        {
            renderTarget.method_1230(class_310.field_1703)
            renderTarget.method_1235(true)
            // Top 0 and bottom size make y grow downward in pixels, matching the pose offsets
            // below.
            RenderSystem.setProjectionMatrix(
                Matrix4f().setOrtho(0f, size.toFloat(), size.toFloat(), 0f, 1000f, 21000f),
                class_8251.field_43361
            )

            val renderable = RenderablePokemon(species, aspects.toMutableSet())
            val state = FloatingState()
            // The state gets the same aspect set as the renderable so both describe one model.
            state.currentAspects = renderable.aspects

            // For example, 128 / 25 = 5.12, so the anchor sits at (64, 5.12) and x and y scale by
            // 2.5 × 5.12 = 12.8.
            val tileScale = size / PC_SLOT_SIZE
            val pose = class_4587()
            pose.method_22904(size / 2.0, PC_SLOT_TOP_OFFSET * tileScale, 0.0)
            pose.method_22905(PC_POSE_SCALE * tileScale, PC_POSE_SCALE * tileScale, 1f)

            drawProfilePokemon(
                renderable,
                pose,
                fromEulerXYZDegrees(Quaternionf(), Vector3f(ROTATION_PITCH, ROTATION_YAW, 0f)),
                state = state,
                partialTicks = 0f,
                scale = PC_MODEL_SCALE
            )

            // A new image is allocated on each call and handed to the caller; its pixels are read
            // from the texture bound on the next line.
            val image = class_1011(size, size, false)
            RenderSystem.bindTexture(renderTarget.method_30277())
            image.method_4327(0, false)
            image.method_4319()
            return image
        }
        finally
        {
            // These steps run even when drawing throws, so later rendering does not write into
            // this target or use the orthographic projection.
            renderTarget.method_1240()
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting)
            class_310.method_1551().method_1522().method_1235(true)
        }
    }
}
