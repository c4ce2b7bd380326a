/*
 * Draws a player's equipped cosmetics as a layer on the player model, once per rendered player.
 * method_4199 forwards to render, which skips preview and low-detail players and then wraps the
 * work in CosmeticStats.begin and end. renderCosmetics builds one RenderContext and walks every
 * CosmeticCategory, and each equipped piece goes either to a special renderer or, by its model
 * type, to head, arm or body placement. Each placement method builds a pair of stack transforms
 * and folds the Either, so Bedrock models go through renderBedrockCosmetic and item models through
 * renderItemStackCosmetic. Both of those push the stack before transforming and pop it in finally.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockRenderer
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.ClientPlayerAnimationData
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.physics.PhysicsTailCosmetics
import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.perf.PlayerLod
import com.dorsalio.deltaclient.util.Either

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1306
import net.minecraft.class_1657
import net.minecraft.class_310
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_7833
import net.minecraft.class_811
import net.minecraft.class_976

/**
 * The model property filters pieces: Bedrock pieces whose playerModel is neither BOTH nor this
 * value are skipped, and item pieces use steveStack only when it is STEVE, alexStack otherwise.
 */
@Environment(EnvType.CLIENT)
class CosmeticLayer(
    renderLayerParent: class_3883<class_1657, class_591<class_1657>>,
    val model: PlayerModelType,
) : class_3887<class_1657, class_591<class_1657>>(renderLayerParent) {

    /**
     * limbSwing, limbSwingAmount, netHeadYaw and headPitch are accepted but not passed on;
     * placement reads poses from the parent model's parts instead.
     */
    fun render(
        matrixStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        entity: class_1657,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float,
    ) {
        // The armor preview player is rendered without cosmetics.
        if (WickeArmorPreview.isRendering(entity)) return
        // The LOD check applies only when lodHideCosmeticsAtLow is set; PlayerLod.hideLayer then
        // decides per player using the cosmetics LOD flag and the medium-tier setting.
        if (PerfFlags.lodHideCosmeticsAtLow &&
            PlayerLod.hideLayer(entity, PerfFlags.LOD_COSMETICS, PerfFlags.lodCosmeticMedium)
        ) {
            return
        }

        // begin is reached only after both early returns, so every begin here pairs with the end
        // in finally.
        CosmeticStats.begin()
        try {
            renderCosmetics(
                matrixStack = matrixStack,
                bufferSource = bufferSource,
                packedLight = packedLight,
                entity = entity,
                partialTick = partialTick,
                ageInTicks = ageInTicks,
            )
        } finally {
            // Runs even if a cosmetic throws.
            CosmeticStats.end()
        }
    }

    private fun renderCosmetics(
        matrixStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        entity: class_1657,
        partialTick: Float,
        ageInTicks: Float,
    ) {
        // This local shadows the class's model property within this method only; the transform
        // lambdas below call method_17165 again when they run.
        val model = method_17165()
        val context = RenderContext(
            matrixStack = matrixStack,
            bufferSource = bufferSource,
            packedLight = packedLight,
            entity = entity,
            ageInTicks = ageInTicks,
            partialTick = partialTick,
            model = model,
        )

        // Counted once per player that has any cosmetics.
        if (EquippedCosmeticsRepository.playerCosmetics[entity.method_5667()] != null) {
            CosmeticStats.players++
        }

        // Categories are visited in enum order, which also sets draw order; a category with
        // nothing equipped for this player's method_5667 key yields null and is skipped.
        CosmeticCategory.entries.forEach { category ->
            val equipped = EquippedCosmeticsRepository.getCosmetic(entity.method_5667(), category) ?: return@forEach
            renderEquippedCosmetic(equipped, context)
        }
    }


    /**
     * Because of the short-circuit &&, PhysicsTailCosmetics.render is called only for physics
     * tails, and it receives the class's PlayerModelType rather than the parent model.
     */
    private fun renderEquippedCosmetic(
        equippedCosmetic: EquippedCosmetic,
        context: RenderContext,
    ) {
        // Charizard cosmetics have their own renderer; physics tails fall back to the
        // generic path when their renderer does not handle them.
        if (isCharizardCosmetic(equippedCosmetic.cosmetic, equippedCosmetic.variant)) {
            renderCharizardCosmetic(context, equippedCosmetic.cosmetic, equippedCosmetic.variant)
            return
        }
        if (PhysicsTailCosmetics.isPhysicsTail(equippedCosmetic.cosmetic, equippedCosmetic.variant) &&
            PhysicsTailCosmetics.render(context, equippedCosmetic, model)
        ) return

        // A variant's models replace the cosmetic's own.
        val models = equippedCosmetic.variant?.models ?: equippedCosmetic.cosmetic.models
        // fold reads the type from whichever side the Either holds, so a cosmetic with several
        // entries places one piece on each listed part.
        models.forEach { cosmetic ->
            when (cosmetic.fold({ it.type }, { it.type })) {
                CosmeticType.HEAD -> renderHead(context, cosmetic)
                CosmeticType.LEFT_ARM -> renderArm(context, cosmetic, class_1306.field_6182)
                CosmeticType.RIGHT_ARM -> renderArm(context, cosmetic, class_1306.field_6183)
                CosmeticType.BODY -> renderBody(context, cosmetic)
                else -> {}
            }
        }
    }

    /**
     * Both transforms run after the render helpers push the stack, so they affect only this piece;
     * the item version adds class_976.method_32798 after the part transform.
     */
    private fun renderHead(context: RenderContext, cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>) {
        val bedrockTransformation = { stack: class_4587 ->
            // Follow the head's pose
            method_17165().field_3398.method_22703(stack)
        }
        val itemTransformation = { stack: class_4587 ->
            // Follow the head's pose, then apply the worn-head item transform
            method_17165().field_3398.method_22703(stack)
            class_976.method_32798(stack, false)
        }
        cosmetic.fold(
            { renderBedrockCosmetic(context, it, bedrockTransformation) },
            { renderItemStackCosmetic(context, it, itemTransformation) },
        )
    }

    /**
     * The two sides mirror each other: field_6182 pieces turn +90 degrees about field_40718 and
     * shift x by +0.45, while field_6183 pieces get -90 and -0.45; both shift y by -0.27.
     */
    private fun renderArm(context: RenderContext, cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>, arm: class_1306) {
        val bedrockTransformation = { stack: class_4587 ->
            // Follow the arm's pose, then turn and offset the piece onto the arm
            method_17165().method_2803(arm, stack)
            val rotation = if (arm == class_1306.field_6182) 90F else -90F
            val translation = if (arm == class_1306.field_6182) 0.45F else -0.45F
            stack.method_22907(class_7833.field_40718.rotationDegrees(rotation))
            stack.method_46416(translation, -0.27F, 0.0F)
        }
        // field_6182 gets x -90 then y 180, and the other side gets x 90 then y -180; the shared
        // translation (0, 0.125, -0.625) comes after the rotations, so it moves along the rotated
        // axes.
        val itemTransformation = { stack: class_4587 ->
            // Follow the arm's pose, then orient the item along the arm
            method_17165().method_2803(arm, stack)
            val x = if (arm == class_1306.field_6182) -90F else 90F
            val y = if (arm == class_1306.field_6182) 180F else -180F
            stack.method_22907(class_7833.field_40714.rotationDegrees(x))
            stack.method_22907(class_7833.field_40716.rotationDegrees(y))
            stack.method_46416(0.0F, 0.125F, -0.625F)
        }
        cosmetic.fold(
            { renderBedrockCosmetic(context, it, bedrockTransformation) },
            { renderItemStackCosmetic(context, it, itemTransformation) },
        )
    }

    /**
     * Same shape as renderHead but anchored to field_3391 instead of field_3398; the item path
     * reuses the same method_32798 call.
     */
    private fun renderBody(context: RenderContext, cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>) {
        val bedrockTransformation = { stack: class_4587 ->
            // Follow the body's pose
            method_17165().field_3391.method_22703(stack)
        }
        val itemTransformation = { stack: class_4587 ->
            // Follow the body's pose, then apply the worn-head item transform
            method_17165().field_3391.method_22703(stack)
            class_976.method_32798(stack, false)
        }
        cosmetic.fold(
            { renderBedrockCosmetic(context, it, bedrockTransformation) },
            { renderItemStackCosmetic(context, it, itemTransformation) },
        )
    }

    private fun renderBedrockCosmetic(context: RenderContext, cosmetic: BedrockCosmeticModel, locationModifier: ((class_4587) -> Unit)) {
        // Pieces for the other player model return before any push, so this return needs no pop.
        if (cosmetic.playerModel != PlayerModelType.BOTH && cosmetic.playerModel != model) return

        // World-aligned pieces render on a separate stack; null means the piece is
        // skipped for this frame.
        val matrixStack = if (cosmetic.worldAligned) {
            WorldAlignedCosmeticFrame.createStack(context.entity, context.matrixStack) ?: return
        } else {
            context.matrixStack
        }

        // The push happens after the stack is chosen, so for a world-aligned piece both the push
        // and the pop in finally land on the separate stack.
        matrixStack.method_22903()

        // Bind the player for entity-aware animations.
        cosmetic.entity = context.entity
        try {
            // World-aligned stacks skip the part transform.
            if (!cosmetic.worldAligned) {
                locationModifier(matrixStack)
            }

            // A low-tier player whose cosmetic runs on the shared clock renders
            // without a bound entity.
            val reduce = PerfFlags.LOD_COSMETICS.enabled && PlayerLod.tier(context.entity) == PlayerLod.Tier.LOW
            val animation = cosmetic.animation
            // Worked cases, with both flags on: a LOW-tier player with an animation gets
            // reduce=true and sharedClock=true, so the binding is cleared; a non-LOW player whose
            // animation is not per-player gets sharedClock=true but keeps the binding; a null
            // animation always gives sharedClock=false.
            val sharedClock = PerfFlags.SHARED_CLOCK_COSMETICS.enabled && animation != null &&
                (reduce || !BedrockAnimationRepository.isPerPlayer(animation))
            if (reduce && sharedClock) {
                cosmetic.entity = null
            }

            cosmetic.updatePartialTicks(context.partialTick)
            // Per-player clocks advance the player's own cosmetic animation.
            if (!sharedClock) {
                // Entities that are not ClientPlayerAnimationData make the as? cast yield null, so
                // the advance is skipped.
                val animatable = context.entity as? ClientPlayerAnimationData
                animatable?.updateCosmeticAnimation(context.partialTick)
            }

            // The final tick argument is SharedCosmeticClock.ticks when the clock is shared and
            // the entity's field_6012 otherwise, so shared pieces stay in step across players.
            BedrockRenderer.render(
                cosmetic.model,
                cosmetic,
                cosmetic.texture,
                matrixStack,
                context.bufferSource,
                context.packedLight,
                context.ageInTicks,
                animation,
                if (sharedClock) SharedCosmeticClock.ticks else context.entity.field_6012,
            )
        } finally {
            // Unbind even if rendering throws.
            cosmetic.entity = null
            // The pop matches the push on the same chosen stack, so the caller's stack depth is
            // unchanged after every piece, even on a throw.
            matrixStack.method_22909()
        }
    }

    private fun renderItemStackCosmetic(context: RenderContext, cosmeticModel: CustomModelDataCosmeticModel, locationModifier: ((class_4587) -> Unit)) {
        // LEFT_ARM selects field_4323, RIGHT_ARM selects field_4320, and every other type uses field_4316.
        val displayContext = when (cosmeticModel.type) {
            CosmeticType.LEFT_ARM -> class_811.field_4323
            CosmeticType.RIGHT_ARM -> class_811.field_4320
            else -> class_811.field_4316
        }

        // Same separate stack as in renderBedrockCosmetic.
        val matrixStack = if (cosmeticModel.worldAligned) {
            WorldAlignedCosmeticFrame.createStack(context.entity, context.matrixStack) ?: return
        } else {
            context.matrixStack
        }

        matrixStack.method_22903()
        try {
            // The arm values here duplicate renderArm's itemTransformation, so any change there
            // has to be mirrored here.
            if (cosmeticModel.worldAligned) {
                // Apply the item orientation of the part without the part's pose.
                when (cosmeticModel.type) {
                    CosmeticType.HEAD, CosmeticType.BODY -> class_976.method_32798(matrixStack, false)
                    CosmeticType.LEFT_ARM, CosmeticType.RIGHT_ARM -> {
                        val x = if (cosmeticModel.type == CosmeticType.LEFT_ARM) -90F else 90F
                        val y = if (cosmeticModel.type == CosmeticType.LEFT_ARM) 180F else -180F
                        matrixStack.method_22907(class_7833.field_40714.rotationDegrees(x))
                        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(y))
                        matrixStack.method_46416(0.0F, 0.125F, -0.625F)
                    }
                    else -> {}
                }
            } else {
                locationModifier(matrixStack)
            }
            // Only item pieces increment pieces; renderBedrockCosmetic never does. The last call
            // argument is the entity id plus field_4323.ordinal, the same value for either arm.
            CosmeticStats.pieces++
            class_310.method_1551().method_1480().method_23177(
                context.entity,
                if (this.model == PlayerModelType.STEVE) cosmeticModel.steveStack else cosmeticModel.alexStack,
                displayContext,
                false,
                matrixStack,
                context.bufferSource,
                context.entity.method_37908(),
                context.packedLight,
                class_4608.field_21444,
                context.entity.method_5628() + class_811.field_4323.ordinal,
            )
        } finally {
            matrixStack.method_22909()
        }
    }

    /**
     * Overrides the base layer method and forwards every argument unchanged, in the same order, to
     * render.
     */
    override fun method_4199(
        poseStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        livingEntity: class_1657,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float,
    ) {
        render(poseStack, bufferSource, packedLight, livingEntity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch)
    }

    /**
     * Bundles per-player values so the routing methods share one argument; model is the parent
     * model from method_17165, not a PlayerModelType.
     */
    data class RenderContext(
        val matrixStack: class_4587,
        val bufferSource: class_4597,
        val packedLight: Int,
        val entity: class_1657,
        val ageInTicks: Float,
        val partialTick: Float,
        val model: class_591<class_1657>,
    )
}
