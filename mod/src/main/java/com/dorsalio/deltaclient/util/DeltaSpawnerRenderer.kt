/*
 * Draws a Cobblemon model inside a spawner from a spawn data compound. It moves and spins the pose
 * stack, then reads the species and aspects from the nested "nbt" compound. It poses a fresh
 * FloatingState through that species' poser and renders it with the matching texture and layers.
 * The shared context is overwritten with this call's species and state each time.
 */
package com.dorsalio.deltaclient.util

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_1921
import net.minecraft.class_2487
import net.minecraft.class_3532
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_7833

/**
 * Renders the floating Pokémon inside a spawner from its spawn data compound.
 */
object DeltaSpawnerRenderer {

    // Shared render context, marked as world rendering.
    val context = RenderContext().apply {
        // Set once here; each render call only adds its own SPECIES and POSABLE_STATE entries.
        put(RenderContext.RENDER_STATE, RenderContext.RenderState.WORLD)
    }

    fun renderPokemonInSpawner(
        partialTicks: Float,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        entity: class_2487,
        oSpin: Double,
        spin: Double,
    ) {
        // Paired with the call at the end, which undoes every transform applied in between.
        poseStack.method_22903()

        // Centre in the block.
        poseStack.method_46416(0.5f, 0.0f, 0.5f)

        // scale factor used below
        val scale = 0.33125f

        // spin
        poseStack.method_46416(0.0f, 0.4f, 0.0f)
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_16436(partialTicks.toDouble(), oSpin, spin).toFloat() * 10.0f))
        // Lifting 0.4 before the spin and dropping 0.2 after leaves the model 0.2 above the block
        // floor.
        poseStack.method_46416(0.0f, -0.2f, 0.0f)

        // rotate
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-30.0f))

        // scale
        poseStack.method_22905(-scale, -scale, scale)


        val nbt = entity.method_10562("nbt")

        val species = nbt.method_10558("species")
        val speciesId = cobblemonResource(species)

        // When there is no aspects entry, an empty set is used.
        val aspects = if (nbt.method_10545("aspects")) nbt.method_10562("aspects").method_10541() else setOf()
        val state = FloatingState().apply {
            currentAspects = aspects
        }
        // The poser depends on the state's aspects, so they must be set before this lookup.
        val poser = VaryingModelRepository.getPoser(speciesId, state)
        poser.context = context

        context.put(RenderContext.SPECIES, speciesId)
        state.updatePartialTicks(partialTicks)
        state.currentModel = poser
        // currentModel must already be set so a stand pose can be chosen from this poser.
        state.setPoseToFirstSuitable(PoseType.STAND)
        context.put(RenderContext.POSABLE_STATE, state)

        state.currentModel = poser
        // Texture is looked up with the same species and state as the poser.
        val vertexConsumer = buffer.getBuffer(class_1921.method_23576(VaryingModelRepository.getTexture(speciesId, state)))

        // No entity is passed, and all motion inputs are zero.
        poser.applyAnimations(
            entity = null,
            state = state,
            limbSwing = 0F,
            limbSwingAmount = 0F,
            ageInTicks = 0F,
            headYaw = 0F,
            headPitch = 0F
        )
        poser.withLayerContext(buffer, state, VaryingModelRepository.getLayers(speciesId, state)) {
            poser.render(context, poseStack, vertexConsumer, packedLight, class_4608.field_21444, -1) // -1 is the tint
        }

        // Returns the poser to its default so this render's pose doesn't carry into its next use.
        poser.setDefault()
        poseStack.method_22909()
    }
}
