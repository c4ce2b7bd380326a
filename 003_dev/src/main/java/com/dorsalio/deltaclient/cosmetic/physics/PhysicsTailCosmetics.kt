/*
 * Draws tail, ear and hat-ear cosmetics whose ids are in a fixed profile table, posing each
 * model's bone chain from a chain simulation. render picks the profile and matching bedrock
 * models, builds a live frame from the attach part's camera-relative matrix plus the camera
 * position, and uses a fixed upright frame when that fails. Live simulations are kept per player
 * UUID and model id, static ones per model id only, and both are rebuilt when the chain model
 * instance or the profile changes. Every 300 successful renders stale live sims are evicted, and
 * the last frame of each sim is held weakly for debugReport.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.FaceUvPatcher
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer

import java.util.HashMap
import java.util.UUID
import java.util.WeakHashMap

import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4608
import net.minecraft.class_918

import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f

/**
 * Renders the Ninetales tail / ear cosmetics and the Minccino hat ears through a chain physics
 * simulation ([TailPhysicsSim]) driven by the player's body or head pose. When no live frame is
 * available the same model is drawn in a static pose instead.
 */
object PhysicsTailCosmetics {

    /**
     * Keyed by variant id, falling back to cosmetic id; an id missing here still renders through
     * render with the TAILS profile, but isPhysicsTail reports false for it.
     */
    private val PROFILES = mapOf(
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
     * The same keys as a set, so isPhysicsTail and the profile lookup cannot disagree on which ids
     * count.
     */
    private val PHYSICS_TAIL_IDS: Set<String> = PROFILES.keys

    /**
     * player uuid → model id → live simulation
     */
    private val sims = HashMap<UUID, HashMap<class_2960, TailPhysicsSim>>()

    /**
     * sim → the frame it was last updated with; read by [debugReport].
     */
    private val lastFrames = WeakHashMap<TailPhysicsSim, TailPhysicsSim.Frame>()

    /**
     * Counts render calls that finished a pass without an exception; purgeOccasionally resets it
     * to zero when it sweeps.
     */
    private var rendersSincePurge = 0
    /**
     * Set after the first logged failure and never cleared here, so a failure for a player with no
     * stored sims is logged at most once.
     */
    private var loggedFailure = false

    /**
     * Variant id wins over cosmetic id, the same precedence render uses for its profile key, so a
     * shiny variant is matched by its own id.
     */
    fun isPhysicsTail(cosmetic: Cosmetic, variant: CosmeticVariant?): Boolean {
        val id = variant?.id ?: cosmetic.id
        return id in PHYSICS_TAIL_IDS
    }

    /**
     * Draws every matching bedrock model of [equipped] through the physics simulation, or in the
     * static pose when no live frame is available. Returns whether anything was drawn.
     */
    fun render(
        context: CosmeticLayer.RenderContext,
        equipped: EquippedCosmetic,
        playerModelType: PlayerModelType,
    ): Boolean {
        val models = equipped.variant?.models ?: equipped.cosmetic.models
        val profileKey = equipped.variant?.id ?: equipped.cosmetic.id
        // Unknown ids fall back to TAILS, which attaches to the body part.
        val profile = PROFILES[profileKey] ?: TailProfile.TAILS
        val partType = if (profile.onHead) CosmeticType.HEAD else CosmeticType.BODY

        // fold keeps only the bedrock branch; other model kinds map to null and are dropped. A
        // kept model must sit on the part the profile uses and fit either both player model types
        // or the one being drawn.
        val bedrockModels = models
            .mapNotNull { it.fold({ bedrock -> bedrock }, { null }) }
            .filter { it.type == partType }
            .filter { it.playerModel == PlayerModelType.BOTH || it.playerModel == playerModelType }
        // Returning before method_22903 leaves the stack untouched when nothing matches.
        if (bedrockModels.isEmpty()) return false

        val stack = context.matrixStack
        // The finally block calls method_22909 after this on every exit, including the early
        // return below and exceptions, so the stack depth is restored.
        stack.method_22903()
        try {
            // Attach to the head or the body part, depending on the profile.
            val attachPart = if (profile.onHead) context.model.field_3398 else context.model.field_3391
            attachPart.method_22703(stack)
            // Body→world basis, relative to the camera.
            val bodyMatrix = Matrix4f(stack.method_23760().method_23761())
            val frame = frameFor(context, bodyMatrix, profile)
            // The static frame is built only when the live one is null; if it is also null, render
            // returns false.
            val staticFrame = if (frame == null) staticFrameFor(context, profile) ?: return false else null

            // Move to the profile's attach point (in pixels) and apply its scale.
            val attach = TailPhysicsParams.attachOf(profile)
            val scale = TailPhysicsParams.scaleOf(profile)
            // Attach values are in pixels and divided by 16, e.g. an attach of [0, 12, 2] moves by
            // (0, 0.75, 0.125).
            stack.method_46416(attach[0] / 16f, attach[1] / 16f, attach[2] / 16f)
            stack.method_22905(scale, scale, scale)

            var handled = false
            for (bedrockModel in bedrockModels) {
                val drawn = if (frame != null) {
                    renderModel(context, stack, bedrockModel, frame, profile)
                } else {
                    // staticFrame cannot be null here: it is only null when frame is not, or
                    // render has already returned.
                    renderStatic(context, stack, bedrockModel, staticFrame!!, profile)
                }
                // handled becomes true if any single model drew, even when others lacked a chain
                // or baked model.
                if (drawn) handled = true
            }
            // Reached only after a pass with no exception, so the purge counter advances once per
            // render call, not once per model.
            purgeOccasionally()
            return handled
        } catch (e: Exception) {
            // Drop the player's sims so they are rebuilt; the failure is logged when sims were
            // dropped or nothing has been logged yet.
            if (sims.remove(context.entity.method_5667()) != null || !loggedFailure) {
                DeltaClient.logger.error(
                    "Physics tail render failed for ${context.entity.method_7334().name}; falling back to the static pose",
                    e,
                )
                loggedFailure = true
            }
            return false
        } finally {
            stack.method_22909()
        }
    }

    /**
     * @return whether the model could be drawn at all — a missing chain or baked model returns
     *   false, an exception from the simulation propagates up to [render].
     */
    private fun renderModel(
        context: CosmeticLayer.RenderContext,
        stack: class_4587,
        bedrock: BedrockCosmeticModel,
        frame: TailPhysicsSim.Frame,
        profile: TailProfile,
    ): Boolean {
        // Without a chain for the profile's root bone nothing is drawn and no sim is created for
        // the player.
        val chainModel = TailChainModels.get(bedrock.model, bedrock.animation, TailPhysicsParams.rootBoneOf(profile))
            ?: return false
        val bakedModel = BedrockModelRepository.modelOf(bedrock.model) ?: return false
        FaceUvPatcher.ensure(bedrock.model, bakedModel)

        // Keyed by player UUID and model id, so each player keeps its own chain state from frame
        // to frame.
        val sim = simFor(context.entity.method_5667(), bedrock.model, chainModel, profile)
        sim.update(frame)
        // Stored after update so debugReport reads the frame the sim's current state came from.
        lastFrames[sim] = frame

        // Reset the bones to their defaults, then write the simulated pose into the chain.
        BedrockModelRepository.poseableModelOf(bedrock.model)?.setDefault()
        sim.writePose(frame.bodyRot)

        val vertexConsumer = class_918.method_29711(
            context.bufferSource,
            class_1921.method_23576(bedrock.texture),
            false,
            false,
        )
        bakedModel.method_22699(stack, vertexConsumer, context.packedLight, class_4608.field_21444, -1)
        return true
    }

    /**
     * The static fallback: the same model with the chain posed by a simulation held in its
     * static pose.
     *
     * @return whether the model could be drawn at all — a missing chain or baked model returns false.
     */
    private fun renderStatic(
        context: CosmeticLayer.RenderContext,
        stack: class_4587,
        bedrock: BedrockCosmeticModel,
        frame: TailPhysicsSim.Frame,
        profile: TailProfile,
    ): Boolean {
        val chainModel = TailChainModels.get(bedrock.model, bedrock.animation, TailPhysicsParams.rootBoneOf(profile))
            ?: return false
        val bakedModel = BedrockModelRepository.modelOf(bedrock.model) ?: return false
        FaceUvPatcher.ensure(bedrock.model, bakedModel)

        // Unlike live sims, one of these is shared by every player drawn statically; poseStatic is
        // called on each draw before the pose is written.
        val local = staticSims[bedrock.model]
        // Identity comparison: a different TailChainModel instance for the same id, or another
        // profile, replaces the stored sim.
        val sim = if (local == null || local.model !== chainModel || local.profile != profile) {
            TailPhysicsSim(chainModel, profile).also { staticSims[bedrock.model] = it }
        } else {
            local
        }
        sim.poseStatic(frame)

        BedrockModelRepository.poseableModelOf(bedrock.model)?.setDefault()
        sim.writePose(frame.bodyRot)

        val vertexConsumer = class_918.method_29711(
            context.bufferSource,
            class_1921.method_23576(bedrock.texture),
            false,
            false,
        )
        bakedModel.method_22699(stack, vertexConsumer, context.packedLight, class_4608.field_21444, -1)
        return true
    }

    /**
     * Simulations used only to pose the static fallback, one per model.
     */
    private val staticSims = HashMap<class_2960, TailPhysicsSim>()

    /**
     * Splits the body matrix into a unit rotation and its uniform scale, or null when the basis is
     * degenerate or mirrored.
     */
    private fun bodyBasis(bodyMatrix: Matrix4f): Pair<Quaternionf, Float>? {
        // JOML names elements m<column><row>, so these three vectors are the matrix columns, the
        // images of the local x, y and z axes.
        val ex = Vector3f(bodyMatrix.m00(), bodyMatrix.m01(), bodyMatrix.m02())
        val ey = Vector3f(bodyMatrix.m10(), bodyMatrix.m11(), bodyMatrix.m12())
        val ez = Vector3f(bodyMatrix.m20(), bodyMatrix.m21(), bodyMatrix.m22())
        // Scale is read from the x axis alone, taking it as uniform; e.g. an x column of length
        // 0.9375 gives that scale, and all three columns are divided by it.
        val bodyScale = ex.length()
        // A near-zero length would make the division blow up, so such a basis is rejected.
        if (bodyScale < 1e-5f) return null
        ex.div(bodyScale)
        ey.div(bodyScale)
        ez.div(bodyScale)
        // A non-positive triple product means the axes are mirrored or flattened, which no unit
        // quaternion can represent.
        if (Vector3f(ex).cross(ey).dot(ez) <= 0f) return null
        // setFromNormalized expects orthonormal columns, which the division above gives only for
        // uniform, unsheared scale.
        return Quaternionf().setFromNormalized(Matrix3f(ex, ey, ez)) to bodyScale
    }

    /**
     * A fixed upright frame in local space, used for the static pose when no live frame is available.
     */
    private fun staticFrameFor(context: CosmeticLayer.RenderContext, profile: TailProfile): TailPhysicsSim.Frame? {
        // A rotation by pi about X maps (x, y, z) to (x, -y, -z).
        val bodyRot = Quaternionf().rotationX(3.1415927f)
        val bodyScale = 0.9375f
        val origin = Vector3d() // local space: the model rotates/scales about its own origin
        val a = TailPhysicsParams.attachOf(profile)
        val attachLocal = Vector3f(a[0], a[1], a[2]).div(16f)
        // Example: an attach of [0, 12, 2] px becomes (0, 0.75, 0.125), rotates to (0, -0.75,
        // -0.125), then scales by 0.9375 to about (0, -0.703, -0.117).
        bodyRot.transform(attachLocal).mul(bodyScale)
        val frameScale = bodyScale * TailPhysicsParams.scaleOf(profile)
        val attachWorld = Vector3d(origin).add(
            attachLocal.x.toDouble(), attachLocal.y.toDouble(), attachLocal.z.toDouble(),
        )
        // Level and player are passed as null, so this frame carries no world; the time value is
        // (field_6012 + partialTick) / 20, e.g. 100 and 0.5 give 5.025.
        return TailPhysicsSim.Frame(
            null, null, origin, bodyRot,
            bodyScale, frameScale, attachWorld,
            (context.entity.field_6012 + context.partialTick) / 20.0,
        )
    }

    /**
     * The body→world frame for the live simulation, or null when the player is not in the client
     * level, the camera is not ready, the body matrix does not sit at the player, the player is
     * too far away, or the body basis is unusable.
     */
    private fun frameFor(
        context: CosmeticLayer.RenderContext,
        bodyMatrix: Matrix4f,
        profile: TailProfile,
    ): TailPhysicsSim.Frame? {
        val mc = class_310.method_1551()
        val player = context.entity
        val level = player.method_37908()
        // An entity from any level other than the client's current one gets no live frame.
        if (level !== mc.field_1687) return null
        val camera = mc.field_1773.method_19418()
        if (!camera.method_19332()) return null
        val cameraPos = camera.method_19326()
        // The body matrix is camera-relative; add the camera position to get the world origin.
        val origin = Vector3d(
            cameraPos.field_1352 + bodyMatrix.m30(),
            cameraPos.field_1351 + bodyMatrix.m31(),
            cameraPos.field_1350 + bodyMatrix.m32(),
        )
        val pivot = player.method_30950(context.partialTick)
        // The matrix must belong to this player: its origin within 3 blocks of the interpolated position.
        if (origin.distanceSquared(pivot.field_1352, pivot.field_1351, pivot.field_1350) > 9.0) return null
        val maxDistance = TailPhysicsParams.SIMULATE_MAX_DISTANCE
        // Comparing squared distances avoids a square root; with a limit of 32 the cut falls at
        // 1024.
        if (pivot.method_1025(cameraPos) > maxDistance * maxDistance) return null
        // A null here also sends render to the static pose.
        val (bodyRot, bodyScale) = bodyBasis(bodyMatrix) ?: return null
        val a = TailPhysicsParams.attachOf(profile)
        val attachLocal = Vector3f(a[0], a[1], a[2]).div(16f)
        // Same pixel-to-unit conversion as the static frame, but with the live rotation and scale,
        // so attachWorld follows the body's orientation.
        bodyRot.transform(attachLocal).mul(bodyScale)
        val attachWorld = Vector3d(origin).add(
            attachLocal.x.toDouble(), attachLocal.y.toDouble(), attachLocal.z.toDouble(),
        )
        // Body scale times profile scale, e.g. 0.9375 × 1.5 = 1.40625.
        val frameScale = bodyScale * TailPhysicsParams.scaleOf(profile)
        // Unlike the static frame, this one carries the level and player, plus the results of
        // method_5624 and method_18276 as its last two values.
        return TailPhysicsSim.Frame(
            level,
            player,
            origin,
            bodyRot,
            bodyScale,
            frameScale,
            attachWorld,
            (player.field_6012 + context.partialTick) / 20.0,
            player.method_5624(),
            player.method_18276(),
        )
    }

    /**
     * Creates or fetches the simulation carrying a tail of [model] for [player].
     */
    private fun simFor(
        player: UUID,
        model: class_2960,
        chainModel: TailChainModel,
        profile: TailProfile,
    ): TailPhysicsSim {
        // getOrPut adds an empty map for a new player; purgeOccasionally removes it later if it is
        // still empty at a sweep.
        val forPlayer = sims.getOrPut(player) { HashMap() }
        val existing = forPlayer[model]
        // Same reuse rule as the static sims: same chain model instance and an equal profile,
        // otherwise the sim is replaced.
        if (existing != null && existing.model === chainModel && existing.profile == profile) return existing
        return TailPhysicsSim(chainModel, profile).also { forPlayer[model] = it }
    }

    /**
     * Every 300 renders, evicts simulations not seen for [TailPhysicsParams.PURGE_AFTER_SECONDS]
     * and players left without any.
     */
    private fun purgeOccasionally() {
        rendersSincePurge++
        if (rendersSincePurge < 300) return
        rendersSincePurge = 0
        // Seconds are converted to nanoseconds, e.g. 30 s gives 30_000_000_000; a sim whose
        // lastSeenNanos is older than now minus that is evicted.
        val cutoff = System.nanoTime() - (TailPhysicsParams.PURGE_AFTER_SECONDS * 1_000_000_000L).toLong()
        // An explicit iterator lets empty player maps be removed during the loop without a
        // ConcurrentModificationException.
        val players = sims.iterator()
        while (players.hasNext()) {
            val forces = players.next().value
            forces.values.removeIf { it.lastSeenNanos < cutoff }
            if (forces.isEmpty()) players.remove()
        }
    }

    /**
     * Drops every simulation.
     */
    fun clear() {
        // lastFrames is not cleared, but its weak keys let its entries go once the dropped sims
        // are collected; loggedFailure is left as it is.
        sims.clear()
        staticSims.clear()
    }

    /**
     * Diagnostics for a player's live tails: the root pose, speeds and the body-space positions of
     * every chain node.
     */
    fun debugReport(player: UUID): String {
        val forPlayer = sims[player] ?: return "no simulation for $player"
        // return@joinToString ends only this entry's lambda, so a sim with no recorded frame gives
        // one line and the other sims still report.
        return forPlayer.entries.joinToString("\n") { (model, s) ->
            val f = lastFrames[s] ?: return@joinToString "$model: no frame yet"
            // One line per chain, listing its nodes in body space with one decimal place each.
            val nodes = (s.model.chains.indices).joinToString("\n") { c ->
                "  chain $c: " + s.bodySpaceNodes(c, f).joinToString(" ") { v ->
                    String.format("(%.1f,%.1f,%.1f)", v.x, v.y, v.z)
                }
            }
            String.format(
                "$model: pose=%s lift=%.1f yaw=%.1f lastStepMaxSpeed=%.2f b/s peakSpeed=%.2f b/s (%s)\n%s",
                s.rootPose.state, s.rootPose.lift, s.rootPose.yaw, s.lastStepMaxSpeed, s.peakSpeed, s.peakInfo, nodes,
            )
        }
    }

    /**
     * Resets the peak diagnostics of every simulation of a player.
     */
    fun resetPeaks(player: UUID) {
        // Only live sims are reset; static sims are untouched, and a player with no sims is
        // skipped silently.
        sims[player]?.values?.forEach { it.resetPeak() }
    }
}
