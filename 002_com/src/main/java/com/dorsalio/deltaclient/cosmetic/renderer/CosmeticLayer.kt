/*
 * Draws a player's cosmetics as an extra render layer on top of the player model. Each frame the
 * layer override forwards to render, which gathers the frame's values into a RenderContext and
 * then draws either the cosmetic previewed in a CosmeticScreen for the local player or the
 * cosmetic equipped in each category. Every cosmetic model is sent by its CosmeticType to a head,
 * arm or body helper, which builds a pose transform tied to that part of the model. The helper
 * then passes it to the Bedrock renderer or the item renderer, depending on which side of the
 * Either the model sits. Both drawing paths push the pose stack before the transform and pop it
 * afterwards, so each cosmetic starts from the layer's own pose.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import com.dorsalio.deltaclient.bedrock.BedrockRenderer
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel
import com.dorsalio.deltaclient.cosmetic.ClientPlayerAnimationData
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.CosmeticType
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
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
 * Each instance is tied to one PlayerModelType through model. That value decides which Bedrock
 * cosmetics are drawn and whether the Steve or Alex item stack is used.
 */
@Environment(EnvType.CLIENT)
class CosmeticLayer(
    renderLayerParent: class_3883<class_1657, class_591<class_1657>>,
    val model: PlayerModelType
) : class_3887<class_1657, class_591<class_1657>>(renderLayerParent) {
    /**
     * Bundles the per-frame arguments, so that the helper chain receives a single object. The
     * parent model is read once per frame and stored here.
     */
    data class RenderContext(
        val matrixStack: class_4587,
        val bufferSource: class_4597,
        val packedLight: Int,
        val entity: class_1657,
        val ageInTicks: Float,
        val partialTick: Float,
        val model: class_591<class_1657>
    )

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
        headPitch: Float
    ) {
        val context = RenderContext(
            matrixStack, bufferSource, packedLight, entity,
            ageInTicks, partialTick, model = method_17165()
        )
        /**
         * A preview takes priority over everything else: while it is shown, none of the player's
         * equipped cosmetics are drawn.
         */
        val previewedCosmetic = getPreviewedCosmeticForPurchase(entity)
        if (previewedCosmetic != null) {
            renderEquippedCosmetic(previewedCosmetic, context)
            return
        }

        /**
         * The repository is queried by the entity's UUID once per category, so at most one
         * cosmetic is drawn per category, and categories with nothing equipped are skipped.
         */
        for (category in CosmeticCategory.entries) {
            val equippedCosmetic = EquippedCosmeticsRepository.getCosmetic(entity.method_5667(), category)

            if (equippedCosmetic == null) continue

            renderEquippedCosmetic(equippedCosmetic, context)
        }
    }

    private fun renderEquippedCosmetic(equipped: EquippedCosmetic, context: RenderContext) {
        // Cosmetics accepted by isCharizardCosmetic bypass the per-model loop entirely and are
        // drawn by renderCharizardCosmetic.
        if (isCharizardCosmetic(equipped.cosmetic, equipped.variant)) {
            renderCharizardCosmetic(context, equipped.cosmetic, equipped.variant)
            return
        }

        // A selected variant's model list replaces the base cosmetic's list; the base list is used
        // only when variant is null.
        val models = equipped.variant?.models ?: equipped.cosmetic.models
        for (model in models) {
            // Both sides of the Either carry a type, so the slot is read the same way whichever
            // renderer the model will later need.
            val id = model.fold({ it.type }, { it.type })
            when (id) {
                CosmeticType.HEAD -> renderHead(context, model)
                CosmeticType.LEFT_ARM -> renderArm(context, model, class_1306.field_6182)
                CosmeticType.RIGHT_ARM -> renderArm(context, model, class_1306.field_6183)
                CosmeticType.BODY -> renderBody(context, model)
            }
        }
    }

    /**
     * Returns null unless the entity is the client's own player and the open screen is a
     * CosmeticScreen; otherwise it returns that screen's previewedCosmetic, which may itself be
     * null.
     */
    private fun getPreviewedCosmeticForPurchase(entity: class_1657): EquippedCosmetic? {
        if (entity != class_310.method_1551().field_1724) return null
        val currentScreen = class_310.method_1551().field_1755

        if (currentScreen !is CosmeticScreen) return null
        return currentScreen.previewedCosmetic
    }

    private fun renderHead(
        context: RenderContext,
        cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>
    ) {
        val bedrockTransformation = { ps: class_4587 ->
            method_17165().field_3398.method_22703(ps)
        }

        // Item cosmetics also apply class_976.method_32798 after the head part's transform, an
        // extra step that the Bedrock path does not take.
        val itemTransformation = { ps: class_4587 ->
            method_17165().field_3398.method_22703(ps)
            class_976.method_32798(ps, false)
        }

        cosmetic.fold(
            { cosmetic -> renderBedrockCosmetic(context, cosmetic, bedrockTransformation) },
            { cosmetic -> renderItemStackCosmetic(context, cosmetic, itemTransformation) }
        )
    }

    private fun renderArm(
        context: RenderContext,
        cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>,
        arm: class_1306
    ) {
        // The left and right arms mirror each other: the left rotates by 90 degrees and shifts x
        // by 0.45, while the right uses -90 and -0.45. Both then move y by -0.27 after the arm's
        // own pose is applied.
        val bedrockTransformation = { ps: class_4587 ->
            method_17165().method_2803(arm, ps)
            val rot = if (arm == class_1306.field_6182) 90f else -90f
            val translate = if (arm == class_1306.field_6182) 0.45f else -0.45f
            ps.method_22907(class_7833.field_40718.rotationDegrees(rot))
            ps.method_46416(translate, -0.27f, 0f)
        }

        // Items follow a different chain from Bedrock models: rotations of -90 and 180 degrees for
        // the left arm or 90 and -180 for the right, then a shared offset of (0, 0.125, -0.625).
        val itemTransformation = { ps: class_4587 ->
            method_17165().method_2803(arm, ps)
            val rot = if (arm == class_1306.field_6182) {
                -90f
            } else {
                90f
            }
            val rotY = if (arm == class_1306.field_6182) {
                180f
            } else {
                -180f
            }
            ps.method_22907(class_7833.field_40714.rotationDegrees(rot))
            ps.method_22907(class_7833.field_40716.rotationDegrees(rotY))
            ps.method_46416(0f, (0.125).toFloat(), -0.625f)
        }

        cosmetic.fold(
            { cosmetic -> renderBedrockCosmetic(context, cosmetic, bedrockTransformation) },
            { cosmetic -> renderItemStackCosmetic(context, cosmetic, itemTransformation) }
        )
    }

    private fun renderBody(
        context: RenderContext,
        cosmetic: Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>
    ) {
        // Body cosmetics attach to field_3391 of the parent model, in the same way that head
        // cosmetics attach to field_3398.
        val bedrockTransformation = { ps: class_4587 ->
            method_17165().field_3391.method_22703(ps)
        }

        val itemTransformation = { ps: class_4587 ->
            method_17165().field_3391.method_22703(ps)
            class_976.method_32798(ps, false)
        }

        cosmetic.fold(
            { cosmetic -> renderBedrockCosmetic(context, cosmetic, bedrockTransformation) },
            { cosmetic -> renderItemStackCosmetic(context, cosmetic, itemTransformation) }
        )
    }

    private fun renderBedrockCosmetic(
        context: RenderContext,
        cosmetic: BedrockCosmeticModel,
        locationModifier: (class_4587) -> Unit
    ) {
        // A model marked BOTH is always drawn; any other type is drawn only when it equals this
        // layer's model, so an Alex-only cosmetic is skipped on a Steve layer.
        if (cosmetic.playerModel != PlayerModelType.BOTH && cosmetic.playerModel != model) return

        context.matrixStack.method_22903()
        locationModifier(context.matrixStack)
        // The cosmetic object holds the entity only for the duration of this draw; the finally
        // block clears it and pops the stack even if rendering throws.
        cosmetic.entity = context.entity

        try {
            cosmetic.updatePartialTicks(context.partialTick)

            // Animation data is refreshed only for entities that implement
            // ClientPlayerAnimationData; other players are drawn without this update.
            if (context.entity is ClientPlayerAnimationData) {
                context.entity.updateCosmeticAnimation(context.partialTick)
            }

            BedrockRenderer.render(
                model = cosmetic.model,
                state = cosmetic,
                texture = cosmetic.texture,
                poseStack = context.matrixStack,
                vertexConsumer = context.bufferSource,
                light = context.packedLight,
                ageInTicks = context.ageInTicks,
                animation = cosmetic.animation,
                deltaMillis = context.entity.field_6012,
            )
        } finally {
            cosmetic.entity = null
            context.matrixStack.method_22909()
        }
    }

    private fun renderItemStackCosmetic(
        context: RenderContext,
        cosmeticModel: CustomModelDataCosmeticModel,
        locationModifier: (class_4587) -> Unit
    ) {
        // Only LEFT_ARM models use field_4323; the right arm, head and body all use field_4316.
        val displayContext = if (cosmeticModel.type == CosmeticType.LEFT_ARM) {
            class_811.field_4323
        } else {
            class_811.field_4316
        }

        context.matrixStack.method_22903()

        locationModifier(context.matrixStack)

        // The Steve stack is used only on a STEVE layer; every other layer type gets alexStack.
        var stack = if (model == PlayerModelType.STEVE) {
            cosmeticModel.steveStack
        } else {
            cosmeticModel.alexStack
        }

        // The last argument is the render seed, derived from the entity id.
        class_310.method_1551().method_1480().method_23177(
            context.entity,
            stack,
            displayContext,
            false,
            context.matrixStack,
            context.bufferSource,
            context.entity.method_37908(),
            context.packedLight,
            class_4608.field_21444,
            context.entity.method_5628() + class_811.field_4323.ordinal
        )

        context.matrixStack.method_22909()
    }

    /**
     * This is the layer callback invoked by the parent renderer; it passes every argument
     * unchanged to render.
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
        headPitch: Float
    ) {
        render(
            poseStack, bufferSource, packedLight, livingEntity, limbSwing, limbSwingAmount, partialTick,
            ageInTicks, netHeadYaw, headPitch
        )
    }
}
