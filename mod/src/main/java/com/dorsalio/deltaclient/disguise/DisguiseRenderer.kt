/*
 * Draws a Cobblemon posable model in place of a disguised player on every frame. It keeps one
 * DisguisePosableState per player UUID, which carries pose, animation and motion history from one
 * frame to the next. render decides whether the disguise applies, catches any failure and returns
 * whether the vanilla model should be skipped. renderInner brings the state in line with the
 * disguise, picks a pose from the player's movement, consumes any queued one-shot animation, and
 * then poses, scales and draws the shared model. queueAnimation stores at most one pending clip
 * per player for the next rendered frame, and evict and evictAll clear both maps.
 */
package com.dorsalio.deltaclient.disguise

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.item.HeldItemRenderer
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.render.pokemon.PokemonRenderStats
import com.dorsalio.deltaclient.render.pokemon.PosableBatch

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_742
import net.minecraft.class_7833
import net.minecraft.class_922

/**
 * Renders the Pokémon model in place of a disguised player's humanoid model.
 */
object DisguiseRenderer {
    /**
     * Speeds up the walk animation and limb swing while the disguised player
     * is sprinting.
     */
    private const val SPRINT_ANIM_MULTIPLIER: Float = 1.65f

    /**
     * renderInner creates an entry here the first time a player is drawn. The entry is removed by
     * evict, by evictAll, or when render finds no disguise for that player.
     */
    private val states = HashMap<UUID, DisguisePosableState>()

    /**
     * The first failure sets this flag, so only one error is ever logged. Later failures still
     * fall back to vanilla, but without logging.
     */
    private var loggedError = false

    // Pending one-shot animation: a candidate name list (the first one the
    // model defines wins) plus the time it was queued, so stale entries are
    // dropped instead of playing late.
    private class PendingAnimation(
        val names: List<String>,
        val queuedAtMillis: Long,
        // When set the animation is re-timed by retimeToImpact before playing.
        val syncToImpact: Boolean,
    )

    /**
     * Holds at most one entry per player, so a second queueAnimation before the next frame
     * replaces the first. Unlike states, it is a concurrent map.
     */
    private val pendingAnimations = ConcurrentHashMap<UUID, PendingAnimation>()
    /**
     * Example: a clip queued at 10000 ms and first rendered at 11200 ms is older than this limit,
     * so it is discarded.
     */
    private const val PENDING_ANIMATION_TTL_MILLIS = 1000L

    // Playback speed and skip offset used when re-timing impact-synced one-shots.
    private const val IMPACT_ANIMATION_SPEED = 2.0f
    private const val IMPACT_ANIMATION_SKIP_SECONDS = 0.3f

    /**
     * Queue a one-shot animation to play on [player]'s disguise on its next
     * rendered frame. [names] is a candidate list — the first name the model
     * actually defines wins. [syncToImpact] re-times the clip with
     * [IMPACT_ANIMATION_SPEED] and [IMPACT_ANIMATION_SKIP_SECONDS].
     */
    fun queueAnimation(
        player: UUID,
        names: List<String>,
        syncToImpact: Boolean = false,
    ) {
        // Overwrites any earlier pending clip for this player. The stored timestamp is what
        // applyPendingAnimation compares against the TTL.
        pendingAnimations[player] =
            PendingAnimation(names, System.currentTimeMillis(), syncToImpact)
    }

    /**
     * After eviction, the next render for this UUID rebuilds its state from scratch.
     */
    fun evict(uuid: UUID) {
        states.remove(uuid)
        pendingAnimations.remove(uuid)
    }

    /** Drop every disguise + pending-animation state. */
    fun evictAll() {
        states.clear()
        pendingAnimations.clear()
    }

    /**
     * One context is shared by every disguised player. renderInner writes the species, aspects and
     * posable state into it before each use of the model, so values from the previous player are
     * always replaced.
     */
    private val context: RenderContext =
        RenderContext().also {
            it.put(RenderContext.RENDER_STATE, RenderContext.RenderState.WORLD)
        }

    /**
     * Created on first use, then reused for every disguise.
     */
    private val heldItemRenderer: HeldItemRenderer by lazy { HeldItemRenderer() }

    /**
     * @return true if the caller should skip the vanilla model.
     */
    @JvmStatic
    fun render(
        player: class_742,
        partialTicks: Float,
        stack: class_4587,
        buffer: class_4597,
        packedLight: Int,
    ): Boolean {
        val disguise = DisguiseRepository.get(player.method_5667())
        if (disguise == null) {
            // Dropping the state here means that a later disguise starts with a fresh pose and
            // animations instead of stale ones.
            states.remove(player.method_5667())
            return false
        }

        // Spectators render vanilla.
        if (player.method_7325()) return false

        // No fallback model loaded: render vanilla instead.
        if (!VaryingModelRepository.variations.containsKey(VaryingModelRepository.fallback)) {
          return false
        }

        // When method_5767 is true, this returns true without drawing anything, so neither the
        // vanilla model nor the disguise is shown.
        if (player.method_5767()) return true

        // Any exception from renderInner makes the call return false, so the vanilla model is
        // drawn for that frame. The entry in states is kept.
        return try {
            renderInner(player, partialTicks, stack, buffer, packedLight, disguise)
            true
        } catch (e: Exception) {
            if (!loggedError) {
                loggedError = true
                DeltaClient.logger.error(
                    "Disguise render failed for ${disguise.speciesId}; falling back to vanilla",
                    e,
                )
            }
            false
        }
    }

    private fun renderInner(
        player: class_742,
        partialTicks: Float,
        stack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        disguise: DisguiseRepository.Disguise,
    ) {
        val state = states.getOrPut(player.method_5667()) { DisguisePosableState() }

        // A change of species or aspects counts as a swap. Clearing the pose, target type and
        // animations makes the currentPose == null branch below choose a new pose in this same
        // frame.
        if (state.configuredSpecies != disguise.speciesId || state.configuredAspects != disguise.aspects) {
            state.configuredSpecies = disguise.speciesId
            state.configuredAspects = disguise.aspects
            state.currentAspects = disguise.aspects
            // Allow the next pose pick to start fresh on a swap.
            state.currentPose = null
            state.targetPoseType = null
            state.primaryAnimation = null
            state.activeAnimations.clear()
        }

        // The returned model is shared, so the finally block must reset it after drawing.
        val model = VaryingModelRepository.getPoser(disguise.speciesId, state)
        model.context = context
        context.put(RenderContext.SPECIES, disguise.speciesId)
        context.put(RenderContext.ASPECTS, disguise.aspects)
        context.put(RenderContext.POSABLE_STATE, state)

        state.currentModel = model
        // The root locator follows the player's position.
        val rootWrapper = state.locatorStates.getOrPut("root") { MatrixWrapper() }
        rootWrapper.updatePosition(player.method_19538())

        // Y velocity keeps fall/jump from reading as flight.
        val rawFrameDelta = state.frameDeltaTicks()
        val renderedY = player.method_30950(partialTicks).field_1351
        // Example: the rendered Y drops 0.6 over a 1.0-tick frame, giving -0.6 per tick, which is
        // below the -0.3 flight threshold. On the first frame (lastRenderY is NaN), or when the
        // frame delta is under 0.01, the speed is 0 instead of a division by a tiny number.
        val verticalSpeedPerTick =
            if (state.lastRenderY.isNaN() || rawFrameDelta < 0.01f) 0.0
            else (renderedY - state.lastRenderY) / rawFrameDelta
        state.lastRenderY = renderedY
        // Any of these four conditions resets the airborne timer. Otherwise it grows by the
        // frame's ticks divided by 20, so 16 ticks off the ground gives 0.8 seconds.
        if (player.method_24828() || player.method_5799() || player.method_6101() || player.method_5765()) {
            state.airborneSeconds = 0f
        } else {
            state.airborneSeconds += rawFrameDelta / 20f
        }
        val isSprinting = player.method_5624()
        // Only the walk pose is sped up. While sprinting, a 1.0-tick frame advances animations by
        // 1.65 ticks.
        val frameDelta =
            if (isSprinting && state.targetPoseType == PoseType.WALK) rawFrameDelta * SPRINT_ANIM_MULTIPLIER
            else rawFrameDelta

        // effectsEntity is set only for the duration of updatePartialTicks, so the state holds no
        // reference to the player afterwards.
        state.effectsEntity = player
        state.updatePartialTicks(frameDelta)
        state.effectsEntity = null
        state.expirePrimaryAnimation()

        // The local player's flight is known exactly; others are guessed from
        // how long they have been airborne without falling.
        val isFlying = if (player === class_310.method_1551().field_1724) {
            player.method_31549().field_7479
        } else {
            // A remote player counts as flying when airborne for more than 0.8 s, method_6128 is
            // false, and the player is not falling faster than 0.3 per tick.
            state.airborneSeconds > 0.8f && !player.method_6128() && verticalSpeedPerTick > -0.3
        }
        val desiredPoseType = DisguisePoseResolver.resolve(player, isFlying)

        // A null pose (on the first frame or after a swap) is set with setPose. Later changes go
        // through moveToPose.
        if (state.currentPose == null) {
            state.setPose(DisguisePoseResolver.choosePose(model, state, desiredPoseType).poseName)
            state.targetPoseType = desiredPoseType
        } else if (desiredPoseType != state.targetPoseType && state.primaryAnimation == null) {
            val newPose = DisguisePoseResolver.choosePose(model, state, desiredPoseType)
            if (newPose.poseName != state.currentPose) {
                model.moveToPose(state, newPose)
            }
            state.targetPoseType = desiredPoseType
        }

        // This runs after the pose decision, so a primary clip started here blocks pose changes
        // from the next frame on.
        applyPendingAnimation(player, state, model)

        val bodyYaw = class_3532.method_17821(partialTicks, player.field_6220, player.field_6283)
        val headYaw = class_3532.method_15393(
            class_3532.method_17821(partialTicks, player.field_6259, player.field_6241) - bodyYaw,
        )
        val headPitch = class_3532.method_16439(partialTicks, player.field_6004, player.method_36455())
        val ageInTicks = player.field_6012 + partialTicks
        // Capped at 1, and forced to 0 when method_5765 is true or method_5805 is false.
        val limbSwingAmount =
            if (!player.method_5765() && player.method_5805())
                minOf(1f, player.field_42108.method_48570(partialTicks))
            else 0f
        // Accumulate the walk position ourselves, clamping each step so a large
        // jump in the limb position can't spin the walk cycle.
        val walkPosition = player.field_42108.method_48572(partialTicks)
        if (state.lastWalkPosition.isNaN()) state.lastWalkPosition = walkPosition
        // Example: a jump in the walk position from 2.0 to 5.0 adds only 0.5. A drop back to 0
        // adds nothing, so the accumulated value never decreases.
        val walkDelta = (walkPosition - state.lastWalkPosition).coerceIn(0f, 0.5f)
        state.lastWalkPosition = walkPosition
        // Sprinting scales the step too, so a clamped 0.5 step adds 0.825.
        state.accumulatedLimbSwing += walkDelta * (if (isSprinting) SPRINT_ANIM_MULTIPLIER else 1f)

        // Paired with method_22909 in the finally block, so the matrix stack stays balanced even
        // when drawing throws.
        stack.method_22903()
        try {
            if (player.method_18276()) {
                stack.method_22904(0.0, 0.125 * player.method_55693(), 0.0)
            }
            // While method_6113 is true, the model is shifted by half of the method_18401
            // direction's components. It is also rotated to that direction's method_10144 value
            // instead of the body yaw, falling back to the body yaw when the direction is null.
            if (player.method_6113()) {
                player.method_18401()?.let {
                    stack.method_22904(-it.method_10148() * 0.5, 0.0, -it.method_10165() * 0.5)
                }
            }

            val scale = player.method_55693()
            stack.method_22905(scale, scale, scale)
            val sleepingYaw = if (player.method_6113()) {
                player.method_18401()?.method_10144() ?: bodyYaw
            } else {
                bodyYaw
            }
            stack.method_22907(class_7833.field_40716.rotationDegrees(180f - sleepingYaw))
            stack.method_22905(-1f, -1f, 1f)
            // Match Cobblemon's per-form base scale.
            val species = PokemonSpecies.getByIdentifier(disguise.speciesId)
            // An unknown species or form falls back to a scale of 1.
            val formScale = species?.getForm(disguise.aspects)?.baseScale ?: 1f
            // Clamp the disguise's own scale so it can never produce NaN, zero or
            // negative geometry.
            val userScale = if (disguise.scale.isFinite()) disguise.scale.coerceIn(0.05f, 10f) else 1f
            // Example: a form base scale of 1.2 with a user scale of 20, clamped to 10, gives 12.
            // A NaN user scale gives 1.2.
            val totalScale = formScale * userScale
            stack.method_22905(totalScale, totalScale, totalScale)
            stack.method_22904(0.0, -1.501, 0.0)

            // The accumulated walk position, rather than the vanilla limb position, drives the
            // walk cycle, so the clamped steps above set its speed.
            model.applyAnimations(
                null,
                state,
                state.accumulatedLimbSwing,
                limbSwingAmount,
                ageInTicks,
                headYaw,
                headPitch,
            )
            stack.method_22904(0.0, 1.5, 0.0)

            val type = VaryingModelRepository.getTexture(disguise.speciesId, state)
            val overlay = class_922.method_23622(player, 0.0f)

            // Batched GPU path when enabled and accepted; otherwise draw directly.
            val batched = PerfFlags.GPU_DISGUISES.enabled &&
                    PosableBatch.render(model, context, type, stack, packedLight, overlay, -1)
            if (batched) {
                PokemonRenderStats.batchedDisguises++
            } else {
                // The direct path draws the base model with the entity overlay, then draws again
                // inside withLayerContext with class_4608.field_21444 for the layers from
                // getLayers.
                val vertexConsumer = buffer.getBuffer(class_1921.method_23576(type))
                model.render(context, stack, vertexConsumer, packedLight, overlay, -1)
                val layers = VaryingModelRepository.getLayers(disguise.speciesId, state)
                model.withLayerContext(buffer, state, layers) {
                    model.render(context, stack, vertexConsumer, packedLight, class_4608.field_21444, -1)
                }
            }

            val mainHandStack = player.method_6047()
            // The main-hand item is drawn on the posed model in both paths, before the finally
            // block resets the model.
            heldItemRenderer.renderOnModel(mainHandStack, state, stack, buffer, packedLight, false, player)
        } finally {
            // The model is shared; reset it so the next caller starts from defaults.
            model.setDefault()
            stack.method_22909()
        }
    }

    /**
     * Consume the player's queued one-shot, if it is still fresh, and play the
     * first candidate name the model defines.
     */
    private fun applyPendingAnimation(
        player: class_742,
        state: DisguisePosableState,
        model: PosableModel,
    ) {
        // The entry is removed before the TTL and name checks, so a stale clip, or one whose names
        // the model lacks, is discarded and not retried.
        val pending = pendingAnimations.remove(player.method_5667()) ?: return
        if (System.currentTimeMillis() - pending.queuedAtMillis > PENDING_ANIMATION_TTL_MILLIS) return

        // Names are tried in order, and the first one the model resolves ends the loop. If a
        // transition primary is running, that clip is dropped rather than falling through to later
        // names.
        for (name in pending.names) {
            val anim = model.getAnimation(state, name, state.runtime) ?: continue
            val resolved = if (pending.syncToImpact) retimeToImpact(anim) else anim

            if (resolved is PrimaryAnimation) {
                // Don't interrupt a primary animation that is a transition.
                val current = state.primaryAnimation
                if (current == null || !current.isTransition) state.addPrimaryAnimation(resolved)
            } else {
                // A non-primary clip is added alongside the current animations, with an empty
                // callback.
                state.addActiveAnimation(resolved) {}
            }
            return
        }
    }

    /** Re-time [anim] for impact-synced one-shots by wrapping its bedrock
     *  source with the impact speed and skip offset. Anything that isn't
     *  bedrock-backed is returned unchanged. */
    private fun retimeToImpact(anim: ActiveAnimation): ActiveAnimation {
        // A primary is rebuilt around a retimed copy of its bedrock source, keeping its curve and
        // excluded labels. A primary with any other kind of source is returned unchanged.
        if (anim is PrimaryAnimation) {
            val source = anim.animation as? BedrockActiveAnimation ?: return anim
            return PrimaryAnimation(
                RetimedBedrockAnimation(source.animation, IMPACT_ANIMATION_SPEED, IMPACT_ANIMATION_SKIP_SECONDS),
                anim.curve,
                anim.excludedLabels,
                false,
            )
        }
        // A bare bedrock clip is wrapped the same way, at speed 2 with a 0.3-second skip.
        if (anim is BedrockActiveAnimation) {
            return RetimedBedrockAnimation(anim.animation, IMPACT_ANIMATION_SPEED, IMPACT_ANIMATION_SKIP_SECONDS)
        }
        return anim
    }
}
