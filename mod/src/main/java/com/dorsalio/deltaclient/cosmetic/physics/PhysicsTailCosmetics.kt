/*
 * Draws certain tail, ear and hat cosmetics as bone chains driven by a per-player physics
 * simulation, choosing a profile by the cosmetic or variant id. `render` attaches to the head or
 * body part and builds a world-space `Frame` from the part's matrix, the camera and the entity. It
 * then advances the player's `TailPhysicsSim` and lets the sim write the bone pose before the mesh
 * is drawn. Shadow passes reuse the last computed pose, and any case where no live frame can be
 * built uses a fixed static frame. Sims are cached per player and model id, dropped on render
 * failure and purged when idle.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockRenderer
import com.dorsalio.deltaclient.bedrock.FaceUvPatcher
import com.dorsalio.deltaclient.compat.IrisCompat
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer

import java.util.UUID
import java.util.WeakHashMap

import kotlin.math.PI

import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4608
import net.minecraft.class_918

import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Matrix4fc
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f

/**
 * Renders tail, ear and hat cosmetics as simulated physics chains, falling back to a
 * static pose when the simulation cannot run.
 */
object PhysicsTailCosmetics {
    /** Cosmetic/variant ids that render as physics chains, with their profile. */
    private val PROFILES = mapOf(
        "leafeon_ears" to TailProfile.LEAFEON_EARS,
        "leafeon_ears_shiny" to TailProfile.LEAFEON_EARS,
        "leafeon_ears_fall" to TailProfile.LEAFEON_EARS,
        "leafeon_tail" to TailProfile.LEAFEON_TAIL,
        "leafeon_tail_shiny" to TailProfile.LEAFEON_TAIL,
        "leafeon_tail_fall" to TailProfile.LEAFEON_TAIL,
        "ninetales_alolan_tail" to TailProfile.TAILS,
        "shiny_ninetales_alolan_tail" to TailProfile.TAILS,
        "ninetales_tail" to TailProfile.TAILS,
        "shiny_ninetales_tail" to TailProfile.TAILS,
        "ninetales_alolan_ears" to TailProfile.EARS,
        "shiny_ninetales_alolan_ears" to TailProfile.EARS,
        "ninetales_ears" to TailProfile.EARS,
        "shiny_ninetales_ears" to TailProfile.EARS,
        "minccino_hat" to TailProfile.HAT_EARS,
    )

    /**
     * Membership is tested against the variant id when there is one, otherwise the cosmetic id.
     */
    private val PHYSICS_TAIL_IDS: Set<String> = PROFILES.keys

    /**
     * One sim per player UUID and model id; a sim keeps its motion state between frames, so
     * replacing it restarts the simulation.
     */
    private val sims = HashMap<UUID, HashMap<class_2960, TailPhysicsSim>>()
    /**
     * Weak keys let a frame vanish once its sim is dropped from `sims`; only `debugReport` reads
     * these frames.
     */
    private val lastFrames = WeakHashMap<TailPhysicsSim, TailPhysicsSim.Frame>()

    /**
     * Counts `render` calls so that `purgeOccasionally` scans the caches only every 300 renders.
     */
    private var rendersSincePurge = 0
    /**
     * Set after the first logged failure so later failures are logged only when they also dropped
     * some simulations.
     */
    private var loggedFailure = false

    /**
     * A variant's id takes precedence: a variant whose own id is not listed gives false even when
     * the cosmetic's id is listed.
     */
    fun isPhysicsTail(cosmetic: Cosmetic, variant: CosmeticVariant?): Boolean {
        return (variant?.id ?: cosmetic.id) in PHYSICS_TAIL_IDS
    }

    /**
     * Renders the cosmetic as a simulated chain. Returns false if nothing was
     * rendered.
     */
    fun render(
        context: CosmeticLayer.RenderContext,
        equipped: EquippedCosmetic,
        playerModelType: PlayerModelType
    ): Boolean {
        val models = equipped.variant?.models ?: equipped.cosmetic.models
        val id = equipped.variant?.id ?: equipped.cosmetic.id
        // An id missing from `PROFILES` still renders, using the generic tail profile.
        val profile = PROFILES[id] ?: TailProfile.TAILS
        val partType = if (profile.onHead) CosmeticType.HEAD else CosmeticType.BODY

        // Only Bedrock models take part, and only those for the chosen body part and for this
        // player model type or for both.
        val matching = models.mapNotNull { it.fold({ bedrock -> bedrock }, { null }) }
            .filter { it.type == partType }
            .filter { it.playerModel == PlayerModelType.BOTH || it.playerModel == playerModelType }
        if (matching.isEmpty()) return false

        val stack = context.matrixStack
        // Paired with `method_22909` in `finally`, so every return path and exception restores the
        // matrix stack.
        stack.method_22903()
        try {
            // Attach to the head or the body part, depending on the profile.
            when {
                profile.onHead -> context.model.field_3398.method_22703(stack)
                else -> context.model.field_3391.method_22703(stack)
            }
            // Copied before the attach offset and scale are applied, so the frame describes the
            // body part itself; the attach offset is added separately in `frameFor`.
            val bodyMatrix = Matrix4f(stack.method_23760().method_23761() as Matrix4fc)

            // Shadow passes (Iris) never advance the simulation.
            val shadowPass = IrisCompat.isRenderingShadowPass()
            var rendered = false

            val frame = if (shadowPass) null else frameFor(context, bodyMatrix, profile)
            // Without a live frame, fall back to the static pose.
            val staticFrame = if (frame == null) staticFrameFor(context, profile) else null
            if (frame == null && staticFrame == null) return false

            val attach = TailPhysicsParams.attachOf(profile)
            val scale = TailPhysicsParams.scaleOf(profile)
            // Attach offsets are in sixteenths of a unit, so an offset of (0, 12, 2) moves by (0,
            // 0.75, 0.125).
            stack.method_46416(attach[0] / 16f, attach[1] / 16f, attach[2] / 16f)
            stack.method_22905(scale, scale, scale)

            for (model in matching) {
                // Preference order: live simulation, then the cached shadow pose, then the static
                // pose; a model that fails one path is not retried in a later one.
                val done: Boolean = if (frame != null) {
                    renderModel(context, stack, model, frame, profile)
                } else if (shadowPass && renderShadow(context, stack, model, profile)) {
                    // Reuse the pose the main pass last computed, without advancing the sim.
                    true
                } else {
                    // The non-null assertion holds because this branch runs only when `frame` is
                    // null, and a static frame is built in exactly that case.
                    renderStatic(context, stack, model, staticFrame!!, profile)
                }
                // One drawn model is enough to report success, even if the others returned false.
                if (done) rendered = true
            }

            purgeOccasionally()
            return rendered
        } catch (e: Exception) {
            // Drop the player's simulations and report the failure unless it was already
            // reported with nothing left to drop.
            if (sims.remove(context.entity.method_5667()) == null && loggedFailure) {
                return false
            }
            DeltaClient.logger.error(
                "Physics tail render failed for ${context.entity.method_7334().name}; " +
                    "falling back to the static pose", e
            )
            // Logging happens at least once, and again every time a failure actually discarded a
            // player's sims.
            loggedFailure = true
            return false
        } finally {
            // Runs even after the early `return false` inside the `try`.
            stack.method_22909()
        }
    }

    /** Advances the per-player simulation and draws one model. */
    private fun renderModel(
        context: CosmeticLayer.RenderContext,
        stack: class_4587,
        model: BedrockCosmeticModel,
        frame: TailPhysicsSim.Frame,
        profile: TailProfile
    ): Boolean {
        // Without a chain for the profile's root bone, the model cannot be simulated and is
        // skipped.
        val chainModel = TailChainModels.get(
            model.model, model.animation, TailPhysicsParams.rootBoneOf(profile)
        ) ?: return false
        val mesh = BedrockModelRepository.modelOf(model.model) ?: return false
        FaceUvPatcher.ensure(model.model, mesh)

        val playerId = context.entity.method_5667()
        // Fetches or rebuilds the player's sim, then advances it with this frame; the frame is
        // stored for the debug report.
        val sim = simFor(playerId, model.model, chainModel, profile)
        sim.update(frame)
        lastFrames[sim] = frame

        // Reset to the default pose before writing the simulated one.
        BedrockModelRepository.poseableModelOf(model.model)?.setDefault()
        // Writing onto the default pose keeps bones the sim does not drive from keeping rotations
        // left over from earlier draws.
        sim.writePose(frame.bodyRot)
        BedrockRenderer.posedExternally(model.model)

        val buffer = class_918.method_29711(
            context.bufferSource, class_1921.method_23576(model.texture), false, false
        )
        // A color of -1 is 0xFFFFFFFF, so the texture is drawn untinted at full alpha.
        mesh.method_22699(stack, buffer, context.packedLight, class_4608.field_21444, -0x1)
        return true
    }

    /**
     * Draws the cached model for the shadow passes without advancing the sim. Returns
     * false unless the player's sim was built for the same chain model and profile.
     */
    private fun renderShadow(
        context: CosmeticLayer.RenderContext,
        stack: class_4587,
        model: BedrockCosmeticModel,
        profile: TailProfile
    ): Boolean {
        val chainModel = TailChainModels.get(
            model.model, model.animation, TailPhysicsParams.rootBoneOf(profile)
        ) ?: return false
        val mesh = BedrockModelRepository.modelOf(model.model) ?: return false
        // Looks up the sim only and never creates one, so a player with no main-pass sim yet falls
        // through to the static pose.
        val sim = sims[context.entity.method_5667()]?.get(model.model) ?: return false
        // Identity checks make sure the cached pose was produced for this exact chain model and
        // profile.
        if (sim.model !== chainModel || sim.profile !== profile) return false
        FaceUvPatcher.ensure(model.model, mesh)

        // Pose from the body rotation the main pass last used.
        BedrockModelRepository.poseableModelOf(model.model)?.setDefault()
        // Uses `lastBodyRot`, the rotation from the last update, rather than anything derived in
        // the shadow pass.
        sim.writePose(sim.lastBodyRot)
        BedrockRenderer.posedExternally(model.model)

        val buffer = class_918.method_29711(
            context.bufferSource, class_1921.method_23576(model.texture), false, false
        )
        mesh.method_22699(stack, buffer, context.packedLight, class_4608.field_21444, -0x1)
        return true
    }

    /** Poses one model statically from [frame], using a sim cached per model. */
    private fun renderStatic(
        context: CosmeticLayer.RenderContext,
        stack: class_4587,
        model: BedrockCosmeticModel,
        frame: TailPhysicsSim.Frame,
        profile: TailProfile
    ): Boolean {
        val chainModel = TailChainModels.get(
            model.model, model.animation, TailPhysicsParams.rootBoneOf(profile)
        ) ?: return false
        val mesh = BedrockModelRepository.modelOf(model.model) ?: return false
        FaceUvPatcher.ensure(model.model, mesh)

        // Static sims are keyed by model id only, so all players wearing the same model share one
        // static sim.
        val existing = staticSims[model.model]
        val sim = if (existing != null && existing.model === chainModel && existing.profile === profile) {
            existing
        } else {
            TailPhysicsSim(chainModel, profile).also { staticSims[model.model] = it }
        }
        // Poses the chain from the frame without running a physics step.
        sim.poseStatic(frame)

        BedrockModelRepository.poseableModelOf(model.model)?.setDefault()
        sim.writePose(frame.bodyRot)
        BedrockRenderer.posedExternally(model.model)

        val buffer = class_918.method_29711(
            context.bufferSource, class_1921.method_23576(model.texture), false, false
        )
        mesh.method_22699(stack, buffer, context.packedLight, class_4608.field_21444, -0x1)
        return true
    }

    /**
     * Frame for the static pose: a fixed orientation and scale at the origin, with no
     * world or entity.
     */
    private fun staticFrameFor(
        context: CosmeticLayer.RenderContext,
        profile: TailProfile
    ): TailPhysicsSim.Frame {
        // A half turn about X with a fixed scale stands in for a body matrix, since no real part
        // matrix is used.
        val bodyRot = Quaternionf().rotationX(PI.toFloat())
        val bodyScale = 0.9375f
        val worldOrigin = Vector3d()
        val attach = TailPhysicsParams.attachOf(profile)
        val attachLocal = Vector3f(attach[0], attach[1], attach[2]).div(16f)
        // Worked example: attach (0, 12, 0) becomes (0, 0.75, 0), the half turn about X flips it
        // to (0, -0.75, 0), and the scale gives (0, -0.703125, 0).
        bodyRot.transform(attachLocal).mul(bodyScale)
        val scale = bodyScale * TailPhysicsParams.scaleOf(profile)
        return TailPhysicsSim.Frame(
            null,
            null,
            worldOrigin,
            bodyRot,
            bodyScale,
            scale,
            Vector3d(worldOrigin).add(attachLocal.x.toDouble(), attachLocal.y.toDouble(), attachLocal.z.toDouble()),
            (context.entity.field_6012 + context.partialTick) / 20.0
        )
    }

    /**
     * Builds the world-space frame, or null when the simulation should not run (other
     * level, camera not ready, position mismatch, out of range, degenerate basis).
     */
    private fun frameFor(
        context: CosmeticLayer.RenderContext,
        bodyMatrix: Matrix4f,
        profile: TailProfile
    ): TailPhysicsSim.Frame? {
        val client = class_310.method_1551()
        val entity = context.entity
        val world = entity.method_37908()
        // Entities from any level other than the client's current one are not simulated.
        if (world !== client.field_1687) return null

        val camera = client.field_1773.method_19418()
        if (!camera.method_19332()) return null
        val cameraPos = camera.method_19326()
        // The matrix translation is relative to the camera, so adding the camera position yields
        // world coordinates.
        val worldOrigin = Vector3d(
            cameraPos.field_1352 + bodyMatrix.m30(),
            cameraPos.field_1351 + bodyMatrix.m31(),
            cameraPos.field_1350 + bodyMatrix.m32()
        )

        // The matrix origin must lie near the entity's interpolated position.
        val interpolated = entity.method_30950(context.partialTick)
        // A squared distance above 9 means the matrix origin is more than 3 blocks from the
        // entity, so the frame is rejected.
        if (worldOrigin.distanceSquared(interpolated.field_1352, interpolated.field_1351, interpolated.field_1350) > 9.0) return null

        // Only simulate within range of the camera.
        val simRange = TailPhysicsParams.SIMULATE_MAX_DISTANCE
        // Compares squared distances to avoid a square root; the range is squared to match.
        if (interpolated.method_1025(cameraPos) > simRange * simRange) return null

        // A degenerate or mirrored basis yields null and therefore falls back to the static pose.
        val basis = bodyBasis(bodyMatrix) ?: return null
        val (bodyRot, bodyScale) = basis

        val attach = TailPhysicsParams.attachOf(profile)
        val attachLocal = Vector3f(attach[0], attach[1], attach[2]).div(16f)
        // Same offset math as the static frame, but with the real body rotation and scale, so the
        // anchor tracks the part in world space.
        bodyRot.transform(attachLocal).mul(bodyScale)
        val attachWorld = Vector3d(worldOrigin)
            .add(attachLocal.x.toDouble(), attachLocal.y.toDouble(), attachLocal.z.toDouble())
        val scale = bodyScale * TailPhysicsParams.scaleOf(profile)

        return TailPhysicsSim.Frame(
            world,
            entity,
            worldOrigin,
            bodyRot,
            bodyScale,
            scale,
            attachWorld,
            (entity.field_6012 + context.partialTick) / 20.0,
            entity.method_5624(),
            entity.method_18276()
        )
    }

    /**
     * Rotation and uniform scale of the body basis, or null when the basis is
     * degenerate or mirrored.
     */
    private fun bodyBasis(bodyMatrix: Matrix4f): Pair<Quaternionf, Float>? {
        // JOML's `mNM` is column N, row M, so these are the three basis axes of the body part.
        val ex = Vector3f(bodyMatrix.m00(), bodyMatrix.m01(), bodyMatrix.m02())
        val ey = Vector3f(bodyMatrix.m10(), bodyMatrix.m11(), bodyMatrix.m12())
        val ez = Vector3f(bodyMatrix.m20(), bodyMatrix.m21(), bodyMatrix.m22())
        // The scale is taken from the X axis alone, and the same value normalizes all three axes
        // on the assumption of uniform scale.
        val bodyScale = ex.length()
        if (bodyScale < 1e-5f) return null
        ex.div(bodyScale)
        ey.div(bodyScale)
        ez.div(bodyScale)
        // setFromNormalized assumes a proper rotation; a mirrored basis is not one.
        if (Vector3f(ex).cross(ey).dot(ez) <= 0f) return null

        return Quaternionf().setFromNormalized(Matrix3f(ex, ey, ez)) to bodyScale
    }

    private fun simFor(
        player: UUID,
        model: class_2960,
        chainModel: TailChainModel,
        profile: TailProfile
    ): TailPhysicsSim {
        // Creates the player's inner map on first use.
        val byModel = sims.getOrPut(player) { HashMap() }
        val existing = byModel[model]
        // Reuse only a sim built for the same chain model and profile.
        if (existing != null && existing.model === chainModel && existing.profile === profile) {
            return existing
        }
        // A new sim starts from rest, so switching variants or profiles resets the motion.
        val sim = TailPhysicsSim(chainModel, profile)
        byModel[model] = sim
        return sim
    }

    /** Evicts simulations untouched for [TailPhysicsParams.PURGE_AFTER_SECONDS]. */
    private fun purgeOccasionally() {
        rendersSincePurge++
        if (rendersSincePurge < 300) return
        rendersSincePurge = 0
        // For example, with a 30 second setting the cutoff is now minus 30,000,000,000 ns, and any
        // sim not seen since then is removed.
        val cutoff = System.nanoTime() - (TailPhysicsParams.PURGE_AFTER_SECONDS * 1_000_000_000L).toLong()
        val players = sims.iterator()
        while (players.hasNext()) {
            val byModel = players.next().value
            byModel.values.removeIf { it.lastSeenNanos < cutoff }
            // Removing empty players keeps the outer map from keeping UUIDs that no longer have
            // any sims.
            if (byModel.isEmpty()) players.remove()
        }
    }

    /**
     * `lastFrames` is not cleared here; its weakly held entries go once the sims are no longer
     * referenced.
     */
    fun clear() {
        sims.clear()
        staticSims.clear()
    }

    /**
     * Not scanned by `purgeOccasionally`; entries are removed only by `clear`.
     */
    private val staticSims = HashMap<class_2960, TailPhysicsSim>()

    /** Human-readable simulation state for debugging. */
    fun debugReport(player: UUID): String {
        val byModel = sims[player] ?: return "no simulation for $player"
        return byModel.entries.joinToString("\n") { (model, sim) ->
            val frame = lastFrames[sim] ?: return@joinToString "$model: no frame yet"
            // Prints each chain's nodes in body space, with one decimal per coordinate.
            val chains = sim.model.chains.indices.joinToString("\n") { c ->
                "  chain $c: " + sim.bodySpaceNodes(c, frame).joinToString(" ") {
                    "(%.1f,%.1f,%.1f)".format(it.x, it.y, it.z)
                }
            }
            "$model: pose=%s lift=%.1f yaw=%.1f lastStepMaxSpeed=%.2f b/s peakSpeed=%.2f b/s (%s)\n%s"
                .format(
                    sim.rootPose.state, sim.rootPose.lift, sim.rootPose.yaw,
                    sim.lastStepMaxSpeed, sim.peakSpeed, sim.peakInfo, chains
                )
        }
    }

    /** Clears a player's peak-speed readings. */
    fun resetPeaks(player: UUID) {
        // Does nothing for a player with no simulations.
        sims[player]?.values?.forEach { it.resetPeak() }
    }
}
