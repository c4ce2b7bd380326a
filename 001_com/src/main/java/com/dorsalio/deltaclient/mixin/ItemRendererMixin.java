/*
 * Replaces the drawing of item stacks that carry certain keys in their custom data component with
 * a Bedrock-model render, and otherwise leaves the original path as it is. A HEAD injector on
 * method_23179 picks a source by key, in priority CosmeticModelData, then ServerItem, then
 * BedrockModelData. Each resolver turns its data into a model, a texture or texture animation, an
 * animation and a transform, and all of them end in deltaclient$renderBedrockModel. That method
 * draws through BedrockRenderer and cancels the original method, while any early return lets the
 * original rendering run. A second injector moves the pose for stacks that reach the original path
 * in the field_4317 context.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.ModelTextureSupplier;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.dorsalio.deltaclient.bedrock.BedrockItemData;
import com.dorsalio.deltaclient.bedrock.BedrockRenderer;
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository;
import com.dorsalio.deltaclient.bedrock.SimplePosableState;
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticItemRenderingOptions;
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel;
import com.dorsalio.deltaclient.cosmetic.Cosmetic;
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository;
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant;
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel;
import com.dorsalio.deltaclient.gui.cosmetic.WardrobeIconRenderer;
import com.dorsalio.deltaclient.items.ModelTransformation;
import com.dorsalio.deltaclient.items.ServerItem;
import com.dorsalio.deltaclient.items.ServerItemRepository;
import com.dorsalio.deltaclient.util.Either;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_918.class)
public class ItemRendererMixin {
    /**
     * One state object per mixed-in renderer, reused for every item this instance draws and never
     * reset between them. Server items and Bedrock model items pass this one as their state.
     */
    @Unique
    SimplePosableState deltaclient$simplePosableState = new SimplePosableState();

    /**
     * Cancellable so that a completed custom render can skip the original method. Every check
     * below returns without cancelling when the stack has nothing to draw.
     */
    @Inject(method = "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V", at = @At("HEAD"), cancellable = true)
    // at the beginning of the render-an-item method, all arguments passed to the method.
    private void deltaclient$renderCosmetic(class_1799 itemStack, class_811 displayContext, boolean leftHand, class_4587 poseStack, class_4597 bufferSource, int combinedLight, int combinedOverlay, class_1087 model, CallbackInfo ci) {
        if (itemStack.method_7960()) {
            // This isn't expected to happen, but let's be safe
            return;
        }

        // Stacks without the field_49628 component are left to the original renderer.
        if (!itemStack.method_57826(class_9334.field_49628)) {
            return;
        }

        class_9279 data = itemStack.method_57824(class_9334.field_49628);

        // Cosmetic model data on the item
        if (data.method_57450("CosmeticModelData")) {
            // transformFor may return null. When it returns options, they override the cosmetic's
            // own item-rendering options, whatever the display context.
            deltaclient$renderCosmeticFromItemStack(data, displayContext, poseStack, bufferSource, combinedLight, WardrobeIconRenderer.transformFor(itemStack), ci);
        }
        // If the item has a server item, use that instead
        else if (data.method_57450("ServerItem")) {
            // Reached only when CosmeticModelData is absent, so a stack carrying several keys uses
            // the first one in this chain.
            deltaclient$renderServerItemFromItemStack(data, displayContext, poseStack, bufferSource, combinedLight, ci);
        }
        // If the item has a Bedrock model and animation, use that instead
        else if (data.method_57450("BedrockModelData")) {
            deltaclient$renderBedrockModelFromItemStack(data, displayContext, poseStack, bufferSource, combinedLight, ci);
        }
    }

    // Applies the wardrobe preview transform to GUI item icons, right after the first pose push.
    @Inject(method = "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22903()V", ordinal = 0, shift = At.Shift.AFTER))
    private void deltaclient$positionWardrobeItem(class_1799 stack, class_811 context,
            boolean leftHand, class_4587 pose, class_4597 buffers, int light, int overlay, class_1087 model,
            CallbackInfo ci) {
        // Runs right after the first method_22903 push, so the transform stays inside the original
        // method's own push and pop. Stacks cancelled at HEAD never get here, so this only moves
        // items drawn by the original path.
        if (context != class_811.field_4317) return;
        BedrockCosmeticItemRenderingOptions options = WardrobeIconRenderer.transformFor(stack);
        if (options == null) return;

        float[] translation = options.getTranslation();
        float[] rotation = options.getRotation();
        float[] scale = options.getScale();
        // Each of the three arrays is optional and applied on its own. Rotations go X, then Y,
        // then Z, in degrees.
        if (translation != null) pose.method_46416(translation[0], translation[1], translation[2]);
        if (rotation != null) {
            pose.method_22907(class_7833.field_40714.rotationDegrees(rotation[0]));
            pose.method_22907(class_7833.field_40716.rotationDegrees(rotation[1]));
            pose.method_22907(class_7833.field_40718.rotationDegrees(rotation[2]));
        }
        if (scale != null) pose.method_22905(scale[0], scale[1], scale[2]);
    }

    @Unique
    private void deltaclient$renderServerItemFromItemStack(class_9279 data, class_811 displayContext, class_4587 poseStack, class_4597 bufferSource, int combinedLight, CallbackInfo ci) {
        class_2520 serverItemData = data.method_57463().method_10580("ServerItem");

        // Only a string tag is handled. Any other tag type fails this test and the method returns
        // without drawing.
        if (serverItemData instanceof class_2519 nbt) {

            String serverItemName = nbt.method_10714();

            ServerItem serverItem = ServerItemRepository.INSTANCE.getItems().get(serverItemName);

            // An unknown name returns without cancelling, so the original item model is drawn.
            if (serverItem == null) return;

            // Find the first animation on the model that is in the server item animation flags
            Set<class_2960> flags = ServerItemRepository.INSTANCE.getServerItemAnimationFlags();
            // Each animation key is made into an identifier under the server item's id and checked
            // against the flag set, and the first match in the map's iteration order wins.
            // Example: with keys idle and glow, and the flag set holding the glow identifier,
            // glow's value is chosen.
            Optional<class_2960> animations = serverItem.getModel().getAnimations().entrySet().stream().filter(x -> flags.contains(class_2960.method_60655(serverItem.getId(), x.getKey()))).findFirst().map(Map.Entry::getValue);

            // With no flagged animation the "default" entry is used. If that is absent too, the
            // animation is null.
            class_2960 animation = animations.stream().findFirst().orElse(serverItem.getModel().getAnimations().get("default"));
            SimplePosableState state = deltaclient$simplePosableState;

            // Find the correct transformations for the actual item model, or fall back to default
            ModelTransformation transformations = serverItem.getModel().getTransformations().get(displayContext.method_15434());
            // Transforms are keyed by the display context's method_15434 string, with "default" as
            // the fallback. With neither present, the identity values below are kept.
            if (transformations == null) {
                transformations = serverItem.getModel().getTransformations().get("default");
            }

            // Identity transform: zero offset, zero rotation, unit scale.
            float[] translation = new float[]{0f, 0f, 0f};
            float[] rotation = new float[]{0f, 0f, 0f};
            float[] scale = new float[]{1f, 1f, 1f};

            if (transformations != null) {
                translation = new float[]{transformations.getTranslation().x, transformations.getTranslation().y, transformations.getTranslation().z};
                rotation = new float[]{transformations.getRotation().x, transformations.getRotation().y, transformations.getRotation().z};
                scale = new float[]{transformations.getScale().x, transformations.getScale().y, transformations.getScale().z};
            }

            boolean emissive = serverItem.getModel().getEmissive();
            boolean translucent = serverItem.getModel().getTranslucent();

            ModelTextureSupplier textureAnimation = BedrockTextureAnimationsRepository.INSTANCE.getTextureAnimation(serverItem.getModel().getTextureAnimation());

            // A model with neither a static texture nor a resolvable texture animation is not
            // drawn.
            if (serverItem.getModel().getTexture() == null && textureAnimation == null) return;

            deltaclient$renderBedrockModel(displayContext, poseStack, bufferSource, combinedLight, serverItem.getModel().getModel(), serverItem.getModel().getTexture(), textureAnimation, animation, state, translation, rotation, scale, emissive, translucent, ci);
        }
    }

    @Unique
    private void deltaclient$renderBedrockModelFromItemStack(class_9279 data, class_811 displayContext, class_4587 poseStack, class_4597 bufferSource, int combinedLight, CallbackInfo ci) {
        class_2520 bedrockModelData = data.method_57463().method_10580("BedrockModelData");

        if (bedrockModelData instanceof class_2487 nbt) {

            BedrockItemData item = BedrockItemData.of(nbt);

            // The repository is only queried when the item names a texture animation.
            ModelTextureSupplier textureAnimation = item.textureAnimation == null ? null : BedrockTextureAnimationsRepository.INSTANCE.getTextureAnimation(item.textureAnimation);

            // A model and at least one texture source are required. Otherwise the original
            // renderer draws the stack.
            if (item.model == null || (item.texture == null && textureAnimation == null)) return;

            deltaclient$renderBedrockModel(displayContext, poseStack, bufferSource, combinedLight, item.model, item.texture, textureAnimation, item.animation, deltaclient$simplePosableState, item.translation, item.rotation, item.scale, item.emissive, item.translucent, ci);
        }
    }

    @Unique
    private float[] deltaclient$getNullableArrayFromCompound(class_2487 nbt, String tag, float[] fallback) {
        if (!nbt.method_10573(tag, 10)) {
            return fallback;
        }

        return new float[] {nbt.method_10562(tag).method_10583("X"), nbt.method_10562(tag).method_10583("Y"), nbt.method_10562(tag).method_10583("Z")};
    }

    @Unique
    private void deltaclient$renderCosmeticFromItemStack(class_9279 data, class_811 displayContext, class_4587 poseStack, class_4597 bufferSource, int combinedLight, BedrockCosmeticItemRenderingOptions preview, CallbackInfo ci) {
        class_2520 cosmeticModelData = data.method_57463().method_10580("CosmeticModelData");
        // The caller already checked the key, so the tag is present and only its type is tested.
        // Type 8 is the NBT string type.
        if (cosmeticModelData.method_10711() != 8) {
            // If they didn't pass a string, then we need to fall back
            return;
        }

        String cosmeticId = cosmeticModelData.method_10714();

        // An empty id draws nothing and leaves the original rendering.
        if (cosmeticId.isEmpty()) {
            return;
        }

        // A null variant id means the cosmetic's top-level display model is used.
        String variantId = deltaclient$getVariantId(data);

        BedrockCosmeticModel bedrockModel = deltaclient$getModel(cosmeticId, variantId);

        // Unknown cosmetics, unknown variants and custom-model-data models all arrive here as null
        // and fall back to the original rendering.
        if (bedrockModel == null) {
            return;
        }

        // Example: a wardrobe icon with preview options uses those, and a normal stack uses the
        // model's own options. If both are null, no transform is applied and no animation runs.
        BedrockCosmeticItemRenderingOptions renderOptions = preview != null ? preview : bedrockModel.getItemRendering();

        // The animation is passed only when the options ask for it. The model itself serves as the
        // posable state, no texture animation is given, and emissive and translucent are always
        // off for cosmetics.
        deltaclient$renderBedrockModel(displayContext, poseStack, bufferSource, combinedLight, bedrockModel.getModel(), bedrockModel.getTexture(), null, renderOptions != null && renderOptions.getRunAnimation() ? bedrockModel.getAnimation() : null, bedrockModel, renderOptions != null ? renderOptions.getTranslation() : null, renderOptions != null ? renderOptions.getRotation() : null, renderOptions != null ? renderOptions.getScale() : null, false, false, ci);
    }

    @Unique
    private String deltaclient$getVariantId(class_9279 data) {
        // Without a variant key, the top-level display model is used.
        if (!data.method_57450("CosmeticVariantData")) {
            return null;
        }

        class_2520 cosmeticVariantData = data.method_57463().method_10580("CosmeticVariantData");

        if (cosmeticVariantData.method_10711() != 8) {
            // If they didn't pass a string, then we need to fall back
            return null;
        }

        return cosmeticVariantData.method_10714();
    }

    @Unique
    private BedrockCosmeticModel deltaclient$getModel(String cosmeticId, String variantId) {
        if (cosmeticId == null || cosmeticId.isEmpty()) return null;

        Cosmetic cosmetic = CosmeticRepository.INSTANCE.get(cosmeticId);

        if (cosmetic == null) {
            return null;
        }

        // An empty variant id is treated the same as no variant.
        if (variantId != null && !variantId.isEmpty()) {
            // If we have a variant ID, then we need to find the model for that variant
            Optional<CosmeticVariant> maybeVariant = cosmetic.getVariants().stream().filter(x -> x.getId().equals(variantId)).findFirst();
            // A named variant that the cosmetic does not define gives null rather than the
            // top-level model.
            if (maybeVariant.isEmpty()) {
                return null;
            }

            // TODO: Support custommodeldata variants
            Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> model = maybeVariant.get().getDisplayModel();
            // The right side holds a custom-model-data model, which this renderer does not draw.
            if (model.isRight()) {
                return null;
            }

            // After the isRight check, the value is read as the left side.
            return (BedrockCosmeticModel) ((Either.Left) model).getValue();
        }

        // If we don't have a variant ID, then we just get the top-level display model
        // TODO: Support custommodeldata variants
        Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> model = cosmetic.getDisplayModel();
        if (model.isRight()) {
            return null;
        }

        return (BedrockCosmeticModel) ((Either.Left) model).getValue();
    }

    @Unique
    private void deltaclient$renderBedrockModel(class_811 displayContext, class_4587 poseStack, class_4597 bufferSource, int combinedLight, class_2960 model, class_2960 texture, ModelTextureSupplier textureAnimation, class_2960 animation, PosableState state, float[] translation, float[] rotation, float[] scale, boolean emissive, boolean translucent, CallbackInfo ci) {
        // Both ways out of this method pop this push: the early return and the normal end.
        poseStack.method_22903();

        // Shift down by 0.5 everywhere except on the ground, so that the models rotate
        // around their center at the origin. GUI models need this too, otherwise the
        // spin looks wrong for cosmetics centered on the torso or the head.
        if (displayContext != class_811.field_4318) {
            poseStack.method_46416(0f, -0.5f, 0f);
        }

        if (translation != null) {
            // Translation comes before the fixed flips, so its axes are those of the incoming
            // pose.
            poseStack.method_46416(translation[0], translation[1], translation[2]);
        }

        // Rotate 180 degrees around Z so that Blockbench values can be used as they are
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f));
        // rotate so that their front is in front
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f));

        // Custom rotation comes after the two fixed 180-degree flips, so its angles act in the
        // flipped frame, in X, Y, Z order.
        if (rotation != null) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotation[0]));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotation[1]));
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotation[2]));
        }

        if (scale != null) {
            // Scale is the last pose operation, so it acts on the model before the rotations and
            // offsets.
            poseStack.method_22905(scale[0], scale[1], scale[2]);
        }
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // Without a client player there is no time value to draw with. The pose is restored and
        // the method returns without cancelling, so the original item model is drawn.
        if (player == null) {
            poseStack.method_22909();
            return;
        }

        // If we have an animated texture, that's what we're going to want to use. Otherwise, we render the statically defined texture
        class_2960 textureToUse = textureAnimation != null
            ? textureAnimation.invoke(state)
            : texture;

        // The texture animation supplier and BedrockRenderer are both called with the state
        // parameter. For cosmetics this is the model itself, since the model is passed as the
        // state. The player's field_6012 fills two arguments, so animation follows that player
        // value and not anything on the stack. Emissive and translucent are forced off in the
        // field_4317 context.
        BedrockRenderer.INSTANCE.render(
            model,
            state,
            textureToUse,
            poseStack,
            bufferSource,
            combinedLight,
            player.field_6012,
            animation,
            player.field_6012,
            displayContext != class_811.field_4317 && emissive,
            displayContext != class_811.field_4317 && translucent,
            null,
            null
        );

        poseStack.method_22909();
        // Cancelling only after a full draw keeps the original model from being drawn as well.
        ci.cancel();
    }


}
