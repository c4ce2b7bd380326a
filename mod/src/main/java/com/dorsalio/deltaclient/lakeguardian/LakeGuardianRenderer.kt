/*
 * Draws the lake guardian cinematic in the world each frame: every posed guardian of each active
 * ritual instance, that instance's Red Chain item, and the single guardian of each active flyaway
 * instance. render gathers instances and poses from LakeGuardianCinematic and
 * SpaceTimeGuardianFlyaway. It then sends both guardian kinds through one shared renderGuardian
 * overload, which drives a Cobblemon poser from a FloatingState kept on the instance. One
 * RenderContext and one error flag are shared by all paths. A throw while drawing one actor is
 * caught, so the rest of the frame still draws.
 */
package com.dorsalio.deltaclient.lakeguardian

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.dorsalio.deltaclient.DeltaClient
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7833
import net.minecraft.class_811
import net.minecraft.class_9280
import net.minecraft.class_9334

object LakeGuardianRenderer {

    /**
     * One context is reused for every actor; renderGuardian overwrites its species, aspects and
     * state entries before each draw.
     */
    private val context = RenderContext().apply {
        put(RenderContext.RENDER_STATE, RenderContext.RenderState.WORLD)
    }

    private val redChain = class_1799(class_1802.field_8407).apply {
        method_57379(class_9334.field_49637, class_9280(1395))
    }

    /**
     * Species ids already warned about, so a missing model is logged once rather than every frame.
     */
    private val loggedMissingModels = mutableSetOf<String>()
    /**
     * Shared by all three catch blocks, so only the first failure of any kind is ever logged.
     */
    private var loggedError = false

    fun render(worldContext: WorldRenderContext) {
        val ritualInstances = LakeGuardianCinematic.activeInstances()
        val flyawayInstances = SpaceTimeGuardianFlyaway.activeInstances()
        if (ritualInstances.isEmpty() && flyawayInstances.isEmpty()) return
        // If the fallback model isn't registered, nothing is drawn this frame.
        if (VaryingModelRepository.variations.containsKey(VaryingModelRepository.fallback).not()) return

        val partial = worldContext.tickCounter().method_60637(false)

        for (inst in ritualInstances) {
            for (index in LakeGuardianCinematic.GUARDIAN_SPECIES.indices) {
                // A null pose skips only that guardian; the others still draw.
                val pose = LakeGuardianCinematic.guardianPose(inst, index, partial) ?: continue
                try {
                    renderGuardian(worldContext, inst, index, pose)
                } catch (e: Throwable) {
                    if (!loggedError) {
                        loggedError = true
                        DeltaClient.logger.error("Lake Guardian cinematic model render failed", e)
                    }
                }
            }

            // The chain is drawn after all of the instance's guardians, and a null chain pose
            // moves on to the next instance.
            val chainPose = LakeGuardianCinematic.chainPose(inst, partial) ?: continue
            try {
                renderRedChain(worldContext, inst, chainPose)
            } catch (e: Throwable) {
                if (!loggedError) {
                    loggedError = true
                    DeltaClient.logger.error("Lake Guardian cinematic Red Chain render failed", e)
                }
            }
        }

        for (inst in flyawayInstances) {
            val pose = SpaceTimeGuardianFlyaway.guardianPose(inst, partial) ?: continue
            // guardianIndex must be a valid index into GUARDIAN_SPECIES, or this throws outside
            // the try.
            val speciesId = LakeGuardianCinematic.GUARDIAN_SPECIES[inst.guardianIndex]
            try {
                renderGuardian(
                    worldContext,
                    speciesId,
                    emptySet(),
                    inst.state,
                    inst.lastRenderNanos,
                    { inst.lastRenderNanos = it },
                    pose,
                )
            } catch (e: Throwable) {
                if (!loggedError) {
                    loggedError = true
                    DeltaClient.logger.error("Space-time life guardian model render failed", e)
                }
            }
        }
    }

    /**
     * Adapts a ritual instance to the shared overload by picking the species, aspects, state and
     * timestamp slot at index, and writing the new timestamp back into that slot.
     */
    private fun renderGuardian(
        worldContext: WorldRenderContext,
        inst: LakeGuardianCinematic.Instance,
        index: Int,
        guardian: LakeGuardianCinematic.GuardianPose,
    ) {
        val speciesId = LakeGuardianCinematic.GUARDIAN_SPECIES[index]
        renderGuardian(
            worldContext,
            speciesId,
            inst.guardianAspects[index],
            inst.guardianStates[index],
            inst.lastRenderNanos[index],
            { inst.lastRenderNanos[index] = it },
            guardian,
        )
    }

    /**
     * Draws one guardian at the pose's position, yaw, roll and scale. It animates the state by
     * real elapsed time and then draws the base model and its layers. An unregistered species
     * returns early after at most one warning per id.
     */
    private fun renderGuardian(
        worldContext: WorldRenderContext,
        speciesId: class_2960,
        aspects: Set<String>,
        state: FloatingState,
        lastRenderNanos: Long,
        setLastRenderNanos: (Long) -> Unit,
        guardian: LakeGuardianCinematic.GuardianPose,
    ) {
        if (VaryingModelRepository.variations.containsKey(speciesId).not()) {
            if (loggedMissingModels.add(speciesId.toString())) {
                DeltaClient.logger.warn(
                    "Lake Guardian cinematic: no model registered for {} (server resource pack not loaded?); skipping actor",
                    speciesId
                )
            }
            return
        }

        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        val stack = worldContext.matrixStack() ?: return
        val buffer = worldContext.consumers() ?: return

        // Assigns only on a change, so an unchanged aspect set is not written again each frame.
        if (state.currentAspects != aspects) state.currentAspects = aspects

        val model = VaryingModelRepository.getPoser(speciesId, state)
        model.context = context
        context.put(RenderContext.SPECIES, speciesId)
        context.put(RenderContext.ASPECTS, aspects)
        context.put(RenderContext.POSABLE_STATE, state)
        state.currentModel = model

        // A pose is picked once, when the state has none, preferring HOVER, then FLY, then STAND,
        // then any pose the model has.
        if (state.currentPose == null) {
            val pose = model.poses.values.firstOrNull { PoseType.HOVER in it.poseTypes }
                ?: model.poses.values.firstOrNull { PoseType.FLY in it.poseTypes }
                ?: model.poses.values.firstOrNull { PoseType.STAND in it.poseTypes }
                ?: model.poses.values.firstOrNull()
            if (pose != null) state.setPose(pose.poseName)
        }

        // Elapsed time since the last frame in ticks (50 ms each), clamped to 5 ticks
        val now = System.nanoTime()
        // For example, a 100 ms gap gives 2 ticks, a 1 s gap gives 20, clamped to 5, and the first
        // frame, with a stored 0, gives 0.
        val delta = if (lastRenderNanos == 0L) 0f else ((now - lastRenderNanos) / 5.0E7).toFloat().coerceIn(0f, 5f)
        setLastRenderNanos(now)
        state.updatePartialTicks(delta)

        val species = PokemonSpecies.getByIdentifier(speciesId)
        val baseScale = species?.getForm(aspects)?.baseScale ?: 1f
        // For example, a base scale of 1 and a pose scale of 0.5 give 0.54.
        val scale = baseScale * 1.08f * guardian.scale
        val packedLight = class_761.method_23794(level, class_2338.method_49638(guardian.pos))
        val camera = worldContext.camera().method_19326()

        stack.method_22903()
        try {
            stack.method_22904(
                guardian.pos.field_1352 - camera.field_1352,
                guardian.pos.field_1351 - camera.field_1351,
                guardian.pos.field_1350 - camera.field_1350,
            )
            stack.method_22907(class_7833.field_40716.rotationDegrees(180f - guardian.yaw))
            stack.method_22907(class_7833.field_40718.rotationDegrees(guardian.roll))
            // The model is mirrored on X and Y before scaling.
            stack.method_22905(-1f, -1f, 1f)
            stack.method_22905(scale, scale, scale)
            // The -1.501 and +1.5 offsets bracket the animation step, which leaves a net -0.001 in
            // the scaled, mirrored space.
            stack.method_22904(0.0, -1.501, 0.0)

            // Animation time is the state's seconds converted to ticks at 20 per second.
            model.applyAnimations(null, state, 0f, 0f, state.animationSeconds * 20f, 0f, 0f)
            stack.method_22904(0.0, 1.5, 0.0)

            val texture = VaryingModelRepository.getTexture(speciesId, state)
            val consumer = buffer.getBuffer(class_1921.method_23576(texture))
            model.render(context, stack, consumer, packedLight, class_4608.field_21444, -1)
            // The model is drawn a second time inside the layer context for the species' extra
            // layers, reusing the same consumer.
            model.withLayerContext(buffer, state, VaryingModelRepository.getLayers(speciesId, state)) {
                model.render(context, stack, consumer, packedLight, class_4608.field_21444, -1)
            }
        } finally {
            // Runs even when animation or drawing throws, so the model is reset and the matrix
            // call made at the top of the try is always paired.
            model.setDefault()
            stack.method_22909()
        }
    }

    /**
     * Draws the stored Red Chain stack as an item, placed at the chain pose and turned by its yaw
     * and pitch.
     */
    private fun renderRedChain(
        worldContext: WorldRenderContext,
        inst: LakeGuardianCinematic.Instance,
        chain: LakeGuardianCinematic.ChainPose,
    ) {
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        val stack = worldContext.matrixStack() ?: return
        val buffer = worldContext.consumers() ?: return
        val camera = worldContext.camera().method_19326()
        val packedLight = class_761.method_23794(level, class_2338.method_49638(chain.pos))

        stack.method_22903()
        try {
            stack.method_22904(
                chain.pos.field_1352 - camera.field_1352,
                chain.pos.field_1351 - camera.field_1351,
                chain.pos.field_1350 - camera.field_1350,
            )
            stack.method_22907(class_7833.field_40716.rotationDegrees(chain.yaw))
            stack.method_22907(class_7833.field_40714.rotationDegrees(chain.pitch))
            // The pose scale is enlarged by 1.75 on all axes, so a chain scale of 1 draws at 1.75.
            stack.method_22905(chain.scale * 1.75f, chain.scale * 1.75f, chain.scale * 1.75f)
            mc.method_1480().method_23177(
                inst.anchor as class_1309,
                redChain,
                class_811.field_4319,
                false,
                stack,
                buffer,
                level,
                packedLight,
                class_4608.field_21444,
                inst.anchor.method_5628() + 1395,
            )
        } finally {
            stack.method_22909()
        }
    }
}
