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
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_742
import net.minecraft.class_746
import net.minecraft.class_7833
import net.minecraft.class_922
import net.minecraft.class_1921

/**
 * Renders a disguised player as a Pokémon model, by driving Cobblemon's own
 * species [PosableModel]s from the player's state.
 *
 * One [DisguisePosableState] is cached per disguised player. The poser for a
 * species is whatever [VaryingModelRepository] returns.
 */
object DisguiseRenderer {

    // Speeds up the walk animation clock and limb swing while sprinting.
    private const val SPRINT_ANIM_MULTIPLIER = 1.65f

    private val states = HashMap<UUID, DisguisePosableState>()
    private var loggedError = false
    private val pendingAnimations = ConcurrentHashMap<UUID, PendingAnimation>()

    // Queued animations older than this are dropped instead of played.
    private const val PENDING_ANIMATION_TTL_MILLIS = 1_000L

    private class PendingAnimation(
        val names: List<String>,
        val queuedAtMillis: Long,
        val syncToImpact: Boolean,
    )

    fun queueAnimation(player: UUID, names: List<String>, syncToImpact: Boolean = false) {
        /**
         * A newer request for the same player replaces any unplayed one, so only the latest queued
         * animation is kept.
         */
        pendingAnimations[player] = PendingAnimation(names, System.currentTimeMillis(), syncToImpact)
    }

    // Retiming applied to bedrock animations queued with syncToImpact: played
    // faster and with the start skipped.
    private const val IMPACT_ANIMATION_SPEED = 2.0f
    private const val IMPACT_ANIMATION_SKIP_SECONDS = 0.3f

    fun evict(uuid: UUID) {
        states.remove(uuid)
        pendingAnimations.remove(uuid)
    }

    fun evictAll() {
        states.clear()
        pendingAnimations.clear()
    }

    @JvmStatic
    fun render(
        player: class_742,
        partialTicks: Float,
        `stack`: class_4587,
        buffer: class_4597,
        packedLight: Int
    ): Boolean {
        val uuid = player.method_5667()
        val disguise = DisguiseRepository.get(uuid)
        if (disguise == null) {
            // The cached state is dropped as soon as the disguise is gone, so a later disguise
            // starts from fresh poses.
            states.remove(player.method_5667())
            return false
        }
        // Spectators fall back to vanilla rendering.
        if (player.method_7325()) return false
        // No fallback variation loaded — fall back to vanilla.
        if (!VaryingModelRepository.variations.containsKey(VaryingModelRepository.fallback)) {
            return false
        }
        // Invisible players render nothing, disguised or not.
        if (player.method_5767()) return true
        // Any exception inside the render path makes this player fall back to vanilla for this
        // frame; only the first failure is logged, so later failures for any species stay silent.
        return try {
            renderInner(player, partialTicks, `stack`, buffer, packedLight, disguise)
            true
        } catch (e: Exception) {
            if (!loggedError) {
                loggedError = true
                DeltaClient.logger.error(
                    "Disguise render failed for ${disguise.speciesId}; falling back to vanilla", e
                )
            }
            false
        }
    }

    private fun renderInner(
        player: class_742,
        partialTicks: Float,
        `stack`: class_4587,
        buffer: class_4597,
        packedLight: Int,
        disguise: DisguiseRepository.Disguise,
    ) {
        // One cached state per player UUID; it is created on the first disguised frame and kept
        // until evicted.
        val state = states.getOrPut(player.method_5667()) { DisguisePosableState() }
        // Species or form changed → reset poses and transient animations.
        if (state.configuredSpecies != disguise.speciesId || state.configuredAspects != disguise.aspects) {
            state.configuredSpecies = disguise.speciesId
            state.configuredAspects = disguise.aspects
            state.currentAspects = disguise.aspects
            state.currentPose = null
            state.targetPoseType = null
            state.primaryAnimation = null
            state.activeAnimations.clear()
        }

        // Keep the cached state's model + render context current.
        val model = VaryingModelRepository.getPoser(disguise.speciesId, state)
        // A single context is shared by every disguise, so its species, aspects and state entries
        // are overwritten for each player before this player's model renders.
        model.context = context
        context.put(RenderContext.SPECIES, disguise.speciesId)
        context.put(RenderContext.ASPECTS, disguise.aspects)
        context.put(RenderContext.POSABLE_STATE, state)
        state.currentModel = model

        // Drive the locator root from the player's world position.
        val wrapper = state.locatorStates.getOrPut("root") { MatrixWrapper() }
        wrapper.updatePosition(player.method_19538())

        // Ticks elapsed since the last frame.
        val rawDelta = state.frameDeltaTicks()

        // Estimate vertical speed from the interpolated render position and
        // track how long the player has been off the ground.
        val yNow = player.method_30950(partialTicks).field_1351
        var yPerTick = 0.0
        // Skipped on the first frame (lastRenderY is NaN) and when under 0.01 ticks have passed,
        // so a near-zero divisor cannot blow up the speed estimate.
        if (!state.lastRenderY.isNaN() && !(rawDelta < 0.01f)) {
            yPerTick = (yNow - state.lastRenderY) / rawDelta
        }
        state.lastRenderY = yNow

        val grounded = player.method_24828() || player.method_5799()
                || player.method_6101() || player.method_5765()
        if (grounded) {
            state.airborneSeconds = 0f
        } else {
            state.airborneSeconds += rawDelta / 20f
        }

        // Sprinting speeds up the whole animation clock while walking. The
        // entity is stashed so effects replayed during updatePartialTicks can
        // read it.
        var effectiveDelta = rawDelta
        if (player.method_5624() && state.targetPoseType == PoseType.WALK) effectiveDelta *= SPRINT_ANIM_MULTIPLIER
        // The entity is set only for the length of updatePartialTicks and cleared right after, so
        // the state never holds the player outside this call.
        state.effectsEntity = player
        state.updatePartialTicks(effectiveDelta)
        state.effectsEntity = null
        state.expirePrimaryAnimation()

        // The local player's abilities tell whether they're flying; for other
        // players it's inferred from sustained airtime while not gliding and
        // not falling fast.
        val currentlyFlying = if (player === class_310.method_1551().field_1724) {
            (player as class_746).method_31549().field_7479
        } else {
            // The threshold 0.8 is in seconds, because airborneSeconds grows by ticks / 20; e.g.
            // 16 ticks off the ground gives exactly 0.8, which is not yet enough.
            state.airborneSeconds > 0.8f && !player.method_6128() && yPerTick > -0.3
        }
        val desired = DisguisePoseResolver.resolve(player, currentlyFlying)
        if (state.currentPose == null) {
            state.setPose(DisguisePoseResolver.choosePose(model, state, desired).poseName)
            state.targetPoseType = desired
        } else if (desired != state.targetPoseType && state.primaryAnimation == null) {
            val target = DisguisePoseResolver.choosePose(model, state, desired)
            if (target.poseName != state.currentPose) model.moveToPose(state, target)
            state.targetPoseType = desired
        }

        applyPendingAnimation(player, state, model)

        val bodyYaw = class_3532.method_17821(partialTicks, player.field_6220, player.field_6283)
        val headYaw = class_3532.method_15393(
            class_3532.method_17821(partialTicks, player.field_6259, player.field_6241) - bodyYaw
        )
        val headPitch = class_3532.method_16439(partialTicks, player.field_6004, player.method_36455())
        val ageInTicks = player.field_6012 + partialTicks

        var limbSwingAmount = 0f
        if (!player.method_5765() && player.method_5805()) {
            limbSwingAmount = min(1.0f, player.field_42108.method_48570(partialTicks))
        }
        // Accumulate walk-cycle progress per frame, clamping each step so the
        // cycle never runs backwards or jumps; sprinting advances it faster.
        val limbSwingTimeDriven = player.field_42108.method_48572(partialTicks)
        if (state.lastWalkPosition.isNaN()) state.lastWalkPosition = limbSwingTimeDriven
        // Clamped to 0..0.5 per frame: a reset or wrap of the vanilla walk position adds nothing,
        // and a large jump adds at most half a step.
        val limbSwingDelta = (limbSwingTimeDriven - state.lastWalkPosition).coerceIn(0f, 0.5f)
        state.lastWalkPosition = limbSwingTimeDriven
        // The 1.65 multiplier here matches SPRINT_ANIM_MULTIPLIER.
        state.accumulatedLimbSwing += limbSwingDelta * (if (player.method_5624()) 1.65f else 1f)

        `stack`.method_22903()
        try {
            if (player.method_18276()) `stack`.method_22904(0.0, 0.125 * player.method_55693(), 0.0)
            if (player.method_6113()) {
                val vec = player.method_18401()
                if (vec != null) {
                    `stack`.method_22904(
                        -vec.method_10148() * 0.5,
                        0.0,
                        -vec.method_10165() * 0.5
                    )
                }
            }

            val s = player.method_55693()
            `stack`.method_22905(s, s, s)

            val renderYaw = if (player.method_6113()) {
                val vec = player.method_18401()
                vec?.method_10144() ?: bodyYaw
            } else bodyYaw
            `stack`.method_22907(class_7833.field_40716.rotationDegrees(180f - renderYaw))

            // This flips X and Y to match the model's orientation, the same way vanilla entity
            // rendering does.
            `stack`.method_22905(-1f, -1f, 1f)

            // Species form scale times the scale sent with the disguise.
            val species = PokemonSpecies.getByIdentifier(disguise.speciesId)
            val form = species?.getForm(disguise.aspects)
            val formScale = form?.baseScale ?: 1f
            // A non-finite packet scale (NaN or infinity) becomes 1, and anything else is clamped
            // to 0.05..10; e.g. a form baseScale of 2 with a packet scale of 20 gives 2 × 10 = 20.
            val packetScale = if (disguise.scale.isFinite()) disguise.scale.coerceIn(0.05f, 10f) else 1f
            val pokemonScale = formScale * packetScale
            `stack`.method_22905(pokemonScale, pokemonScale, pokemonScale)

            // The model is drawn offset down by 1.501 and then shifted back up by 1.5 before
            // rendering, leaving a net drop of 0.001 in model space.
            `stack`.method_22904(0.0, -1.501, 0.0)
            model.applyAnimations(
                /* entity = */ null,
                /* state = */ state,
                /* limbSwing = */ state.accumulatedLimbSwing,
                /* limbSwingAmount = */ limbSwingAmount,
                /* ageInTicks = */ ageInTicks,
                /* headYaw = */ headYaw,
                /* headPitch = */ headPitch
            )
            `stack`.method_22904(0.0, 1.5, 0.0)
            val texture = VaryingModelRepository.getTexture(disguise.speciesId, state)
            val vertexConsumer = buffer.getBuffer(class_1921.method_23576(texture))
            val overlayCoords = class_922.method_23622(player, 0.0f)
            model.render(context, `stack`, vertexConsumer, packedLight, overlayCoords, -1)
            // Render any extra layers the species declares on top of the base model.
            model.withLayerContext(
                buffer,
                state,
                VaryingModelRepository.getLayers(disguise.speciesId, state)
            ) {
                // The layer pass reuses the base vertex consumer and passes class_4608.field_21444
                // in place of the player's overlay.
                model.render(
                    context,
                    `stack`,
                    vertexConsumer,
                    packedLight,
                    class_4608.field_21444,
                    -1
                )
            }

            // Place the main-hand item on the disguise model.
            val mainHand = player.method_6047()
            heldItemRenderer.renderOnModel(mainHand, state, `stack`, buffer, packedLight, false, player)
        } finally {
            model.setDefault()
            `stack`.method_22909()
        }
    }

    /**
     * Plays the first queued animation for this player that the model can
     * resolve, unless the queue entry has expired.
     */
    private fun applyPendingAnimation(
        player: class_742,
        state: DisguisePosableState,
        model: PosableModel,
    ) {
        // The entry is removed before its age is checked, so an expired or unplayable request is
        // dropped rather than retried.
        val pending = pendingAnimations.remove(player.method_5667()) ?: return
        if (System.currentTimeMillis() - pending.queuedAtMillis > PENDING_ANIMATION_TTL_MILLIS) return
        // Names are tried in order; the first one the model resolves is played and the rest are
        // ignored. If none resolve, nothing plays.
        for (name in pending.names) {
            val transient = model.getAnimation(state, name, state.runtime) ?: continue
            val animation = if (pending.syncToImpact) retimeToImpact(transient) else transient
            if (animation is PrimaryAnimation) {
                val current = state.primaryAnimation
                // Don't interrupt a primary animation that is mid-transition.
                if (current == null || !current.isTransition()) state.addPrimaryAnimation(animation)
                return
            }
            state.addActiveAnimation(animation) {}
            return
        }
    }

    /**
     * Wraps a bedrock animation (directly or inside a [PrimaryAnimation]) so it
     * plays at [IMPACT_ANIMATION_SPEED] and skips its first
     * [IMPACT_ANIMATION_SKIP_SECONDS]; anything else is returned unchanged.
     */
    private fun retimeToImpact(animation: ActiveAnimation): ActiveAnimation = when (animation) {
        is PrimaryAnimation -> {
            val bedrock = animation.animation as? BedrockActiveAnimation
            if (bedrock == null) {
                animation
            } else {
                val retimed = RetimedBedrockAnimation(bedrock.animation, IMPACT_ANIMATION_SPEED, IMPACT_ANIMATION_SKIP_SECONDS)
                // The false argument and the reuse of curve and excludedLabels are carried over to
                // the retimed wrapper.
                PrimaryAnimation(retimed, animation.curve, animation.excludedLabels, false)
            }
        }
        is BedrockActiveAnimation -> RetimedBedrockAnimation(animation.animation, IMPACT_ANIMATION_SPEED, IMPACT_ANIMATION_SKIP_SECONDS)
        else -> animation
    }

    // Shared world render context for every disguise.
    private val context = RenderContext().apply {
        put(RenderContext.RENDER_STATE, RenderContext.RenderState.WORLD)
    }
    private val heldItemRenderer: HeldItemRenderer by lazy { HeldItemRenderer() }
}
