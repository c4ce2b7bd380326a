/*
 * Draws Jirachi for every active wish cinematic on each world frame by posing and rendering its
 * model. render() waits until the model repository holds both the fallback and Jirachi models. It
 * then gets each instance's pose for the frame's partial tick and hands it to renderInner.
 * renderInner syncs that instance's own model state, advances its animation by real elapsed time
 * and draws the model relative to the camera. All instances share one RenderContext.
 */
package com.dorsalio.deltaclient.wish

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.dorsalio.deltaclient.DeltaClient
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7833

/**
 * Draws Jirachi for the wish cinematic by rendering its Cobblemon model in the world at
 * the pose of each active [WishCinematic] instance.
 */
object WishJirachiRenderer {
    /**
     * Shared by every instance, so renderInner rewrites its species, aspects and state entries
     * before each draw.
     */
    private val context = RenderContext().apply {
        put(RenderContext.RENDER_STATE, RenderContext.RenderState.WORLD)
    }
    /**
     * These log-once flags are never reset, so each warning or error is written at most once.
     */
    private var loggedMissingModel = false
    private var loggedError = false

    fun render(worldContext: WorldRenderContext) {
        val instances = WishCinematic.activeInstances()
        if (instances.isEmpty()) return
        // Skip until Cobblemon's model repository has its fallback model registered.
        if (!VaryingModelRepository.variations.containsKey(VaryingModelRepository.fallback)) return
        if (!VaryingModelRepository.variations.containsKey(WishCinematic.JIRACHI_SPECIES)) {
            if (!loggedMissingModel) {
                loggedMissingModel = true
                DeltaClient.logger.warn(
                    "Wish cinematic: no model registered for {} (Delta resource pack not loaded?); skipping Jirachi render",
                    WishCinematic.JIRACHI_SPECIES,
                )
            }
            return
        }
        val tickDelta = worldContext.tickCounter().method_60637(false)
        for (inst in instances) {
            // Instances without a Jirachi pose are skipped.
            val jirachi = WishCinematic.jirachiPose(inst, tickDelta) ?: continue
            // An exception in one instance is caught so the others still render, and only the
            // first one is logged.
            try {
                renderInner(worldContext, inst, jirachi)
            } catch (e: Exception) {
                if (!loggedError) {
                    loggedError = true
                    DeltaClient.logger.error("Wish cinematic Jirachi render failed", e)
                }
            }
        }
    }

    private fun renderInner(
        worldContext: WorldRenderContext,
        inst: WishCinematic.Instance,
        jirachi: WishCinematic.JirachiPose,
    ) {
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        val matrices = worldContext.matrixStack() ?: return
        val buffers = worldContext.consumers() ?: return

        val speciesId = WishCinematic.JIRACHI_SPECIES
        // Shiny instances use the shiny aspect, which also picks the form whose base scale is read
        // below.
        val aspects = if (inst.shiny) setOf("shiny") else emptySet()
        val state = inst.jirachiState
        // Keep the state's aspects in sync with the shiny flag.
        if (state.currentAspects != aspects) state.currentAspects = aspects

        val poser = VaryingModelRepository.getPoser(speciesId, state)
        poser.context = context
        context.put(RenderContext.SPECIES, speciesId)
        context.put(RenderContext.ASPECTS, aspects)
        context.put(RenderContext.POSABLE_STATE, state)
        state.currentModel = poser

        // This runs only when the state has no pose yet. A pose listing STAND wins, otherwise the
        // first pose is used, and a poser with no poses leaves it unset.
        if (state.currentPose == null) {
            val pose = poser.poses.values.firstOrNull { PoseType.STAND in it.poseTypes }
                ?: poser.poses.values.firstOrNull()
            if (pose != null) state.setPose(pose.poseName)
        }

        val now = System.nanoTime()
        // Wall-clock time becomes ticks at 50 ms each. 75 ms since the last draw gives 1.5, a 2 s
        // stall gives 40 but is clamped to 5, and an instance's first draw gives 0.
        val deltaTicks = if (inst.lastRenderNanos == 0L) 0.0f
        else ((now - inst.lastRenderNanos) / 50_000_000.0).toFloat().coerceIn(0.0f, 5.0f)
        inst.lastRenderNanos = now
        state.updatePartialTicks(deltaTicks)

        val camera = worldContext.camera().method_19326()
        val species = PokemonSpecies.getByIdentifier(speciesId)
        // A missing species or form falls back to 1.0. With baseScale 1.0 and a pose scale of 0.5,
        // the model is drawn at 0.55.
        val baseScale = species?.getForm(aspects)?.baseScale ?: 1.0f
        val scale = baseScale * 1.1f * jirachi.scale

        // Lighting is sampled at the block that contains Jirachi's position.
        val packedLight = class_761.method_23794(
            level,
            class_2338.method_49638(jirachi.pos),
        )

        matrices.method_22903()
        try {
            // The model is placed relative to the camera by subtracting the camera position from
            // Jirachi's.
            matrices.method_22904(
                jirachi.pos.field_1352 - camera.field_1352,
                jirachi.pos.field_1351 - camera.field_1351,
                jirachi.pos.field_1350 - camera.field_1350,
            )
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - jirachi.yaw))
            matrices.method_22907(class_7833.field_40718.rotationDegrees(jirachi.roll))
            // Flip X/Y into model space, apply the scale, then offset to the model origin.
            matrices.method_22905(-1.0f, -1.0f, 1.0f)
            matrices.method_22905(scale, scale, scale)
            // This drop of 1.501 and the 1.5 lift after animating leave the model 0.001 lower in
            // scaled model space.
            matrices.method_22904(0.0, -1.501, 0.0)

            // Animate with an age in ticks derived from the state's animation seconds.
            poser.applyAnimations(
                null,
                state,
                0.0f,
                0.0f,
                state.animationSeconds * 20.0f,
                0.0f,
                0.0f,
            )
            matrices.method_22904(0.0, 1.5, 0.0)

            val texture = VaryingModelRepository.getTexture(speciesId, state)
            val vertexConsumer = buffers.getBuffer(class_1921.method_23576(texture))
            // Both passes use the same vertex consumer, light and overlay values.
            poser.render(
                context,
                matrices,
                vertexConsumer,
                packedLight,
                class_4608.field_21444,
                -1,
            )
            // Render again with the species' model layers applied.
            poser.withLayerContext(
                buffers,
                state,
                VaryingModelRepository.getLayers(speciesId, state),
            ) {
                poser.render(
                    context,
                    matrices,
                    vertexConsumer,
                    packedLight,
                    class_4608.field_21444,
                    -1,
                )
            }
        } finally {
            // Reset the shared model's pose after rendering.
            poser.setDefault()
            // Popping in finally keeps the matrix stack balanced even when animating or drawing
            // throws.
            matrices.method_22909()
        }
    }
}
