/*
 * Draws one Bedrock model, or one named child of it, into a buffer source. The model and its
 * posable twin come from BedrockModelRepository, an optional animation poses the posable, and the
 * geometry goes either to CosmeticBatch or to the vanilla buffer path. Two identity-keyed maps
 * decide per model whether to reset the pose and whether to run the animation again.
 * animatedModels tracks models left in a non-default pose, and lastSharedPose remembers the
 * animation and clock a model was last posed with. posedExternally lets other renderers clear
 * both.
 */
package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.render.DeltaRenderTypes
import com.dorsalio.deltaclient.render.pokemon.CosmeticBatch
import com.dorsalio.deltaclient.render.pokemon.PackBatch
import java.util.Collections
import java.util.IdentityHashMap
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_630
import net.minecraft.class_918

/**
 * Renders Bedrock models from [BedrockModelRepository], optionally animated and optionally
 * limited to a single child part.
 */
object BedrockRenderer {
    /** A reused scratch context; only applied when [PerfFlags.REUSE_RENDER_CONTEXT] is enabled. */
    private val renderContext = RenderContext()

    /** Models posed since their last reset, for [PerfFlags.SKIP_DEFAULT_RESET]. */
    private val animatedModels = Collections.newSetFromMap(IdentityHashMap<PosableModel, Boolean>())

    /**
     * The animation and clock each model was last posed with, for [PerfFlags.SHARED_CLOCK_COSMETICS];
     * a match skips running the animation again. Cleared when the model is reset to its default pose.
     */
    private val lastSharedPose = IdentityHashMap<PosableModel, SharedPose>()

    /**
     * Marks [model]'s pose as set by another renderer, so no shared pose is reused for it and
     * its next unanimated [render] resets it to the default pose.
     */
    fun posedExternally(model: class_2960) {
        // Unknown models are ignored. Adding the model to animatedModels makes its next unanimated
        // render reset it, even with SKIP_DEFAULT_RESET on.
        val poseable = BedrockModelRepository.poseableModelOf(model) ?: return
        lastSharedPose.remove(poseable)
        animatedModels.add(poseable)
    }

    /**
     * Both early returns come before the matrix push, so every push here is matched by the pop at
     * the end. anchor defaults to child, so a child is normally shifted by its own pivot.
     */
    fun render(
        model: class_2960,
        state: PosableState,
        texture: class_2960,
        matrixStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        ageInTicks: Float,
        animation: class_2960? = null,
        animationAge: Int? = null,
        emissive: Boolean = false,
        translucent: Boolean = false,
        child: String? = null,
        anchor: String? = child
    ) {
        val bedrockModel = BedrockModelRepository.modelOf(model) ?: return
        val poseableModel = BedrockModelRepository.poseableModelOf(model) ?: return
        FaceUvPatcher.ensure(model, bedrockModel)

        // Use the reused scratch context only when enabled; otherwise a fresh instance.
        poseableModel.context = if (PerfFlags.REUSE_RENDER_CONTEXT.enabled) renderContext else RenderContext()
        matrixStack.method_22903()

        // The age update runs whether or not an animation id was given or resolved, because also
        // is called on the nullable result.
        val bedrockAnimation = animation?.let { BedrockAnimationRepository.getAnimation(it) }
            // Apply the requested animation age to the state.
            .also { if (animationAge != null) state.updateAge(animationAge) }
        // The piece is counted before any drawing, so a child missing from the model still counts
        // as a piece.
        CosmeticStats.pieces++

        // Pose whenever an animation runs, unless the shared clock shows the model already
        // holds this animation at this time.
        var pose = bedrockAnimation != null
        // Example: two cosmetics share model M and animation A at animationSeconds 1.25. The first
        // call stores (A, 1.25) and poses; the second finds the match, skips posing and draws M in
        // the pose already set. Per-player animations bypass this unless the state has no entity.
        if (bedrockAnimation != null && animation != null && PerfFlags.SHARED_CLOCK_COSMETICS.enabled &&
            (!BedrockAnimationRepository.isPerPlayer(animation) || state.getEntity() == null)
        ) {
            val key = state.animationSeconds
            val last = lastSharedPose[poseableModel]
            if (last != null && last.animation == animation && last.seconds == key) pose = false
            else lastSharedPose[poseableModel] = SharedPose(animation, key)
        } else if (pose) {
            // A pose that isn't shared clears any stored shared pose, since the model is about to
            // be re-posed from another clock.
            lastSharedPose.remove(poseableModel)
        }

        // Reset before posing; an unanimated model resets always, or with SKIP_DEFAULT_RESET
        // only when something posed it since its last reset.
        val reset = if (pose) true
            else if (bedrockAnimation != null) false
            else !PerfFlags.SKIP_DEFAULT_RESET.enabled || animatedModels.remove(poseableModel)
        // Trace with SKIP_DEFAULT_RESET on: an animated call adds the model to animatedModels. The
        // next unanimated call removes it and resets. A further unanimated call finds nothing to
        // remove and skips the reset, since the model already holds its default pose.
        if (reset) poseableModel.setDefault()
        // A default pose matches no stored animation, so the shared entry is dropped.
        if (reset && !pose) lastSharedPose.remove(poseableModel)
        if (pose) {
            // Runs the animation on the state's clock with ageInTicks, then marks the model as
            // posed so a later unanimated render resets it.
            CosmeticStats.animations++
            bedrockAnimation!!.run(poseableModel, state, state.animationSeconds, 0f, 0f, ageInTicks, 1f)
            animatedModels.add(poseableModel)
        }

        // Eligible textures go through [CosmeticBatch]; the vanilla path below is the fallback.
        val batched = CosmeticBatch.eligible(texture)
        // Unanimated models may use the rest-pose palette.
        val rest = bedrockAnimation == null && PerfFlags.REST_POSE_PALETTE.enabled
        // packType is resolved only for batched textures while a PackBatch pass is active.
        // Otherwise null is passed to CosmeticBatch.
        val packType = if (batched && PackBatch.passActive()) getRenderType(texture, emissive, translucent) else null
        // Kept in a lambda so the vanilla vertex consumer is fetched only when batching is skipped
        // or declines the submission.
        val buffer = { class_918.method_29711(bufferSource, getRenderType(texture, emissive, translucent), false, false) }

        if (child != null) {
            val root = bedrockModel.method_32086("root")
            // If root has no such child, nothing is drawn, though the pose and stats above still
            // apply.
            if (root.method_41919(child)) {
                val childPart = root.method_32086(child)
                // Shift so the pivot of [anchor] (or of the child itself) sits at the origin.
                val anchorPart = if (anchor == null || !root.method_41919(anchor)) childPart else root.method_32086(anchor)
                // Pivots are in model pixels, so dividing by 16 gives block units: a pivot of (0,
                // 24, 0) becomes a translation of (0, -1.5, 0).
                matrixStack.method_22904(
                    (-anchorPart.field_3657 / 16f).toDouble(),
                    (-anchorPart.field_3656 / 16f).toDouble(),
                    (-anchorPart.field_3655 / 16f).toDouble()
                )
                // When submitPart returns false, the part is drawn directly into the vanilla
                // buffer instead.
                if (!batched || !CosmeticBatch.submitPart(childPart, texture, emissive, translucent, matrixStack, packedLight, packType, rest)) {
                    childPart.method_22699(matrixStack, buffer(), packedLight, class_4608.field_21444, -1)
                }
            }
        } else {
            if (!batched || !CosmeticBatch.submitModel(poseableModel, texture, emissive, translucent, matrixStack, packedLight, packType, rest)) {
                bedrockModel.method_22699(matrixStack, buffer(), packedLight, class_4608.field_21444, -1)
            }
        }

        // Pops the push from the top of render, discarding the pivot shift.
        matrixStack.method_22909()
    }

    /**
     * A plain class, so render compares its two fields directly instead of relying on equals.
     */
    private class SharedPose(val animation: class_2960, val seconds: Float)

    /**
     * Returns the render type for the given cosmetic: entity cutout for plain ones, entity
     * translucent for translucent ones, and [DeltaRenderTypes.entityLayer] for emissive ones.
     */
    private fun getRenderType(texture: class_2960, emissive: Boolean, translucent: Boolean): class_1921 {
        /**
         * Emissive takes precedence over translucent: an emissive cosmetic always goes through
         * entityLayer, with the translucent flag passed along.
         */
        return if (!emissive && !translucent) class_1921.method_23576(texture)
        else if (!emissive) class_1921.method_23580(texture)
        else DeltaRenderTypes.entityLayer("cobblemon_entity_layer", texture, emissive, translucent)
    }
}
