/*
 * Intercepts the item render method at its head for stacks whose custom data holds
 * CosmeticModelData, ServerItem or BedrockModelData. For the matching key it resolves a model,
 * texture, animation and transform, then draws them through BedrockRenderer and cancels the
 * original render. Each resolver returns early when its data is missing or malformed, which leaves
 * the vanilla render in place. Only deltaclient$renderBedrockModel cancels, and only once a client
 * player exists.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.ModelTextureSupplier;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.dorsalio.deltaclient.bedrock.BedrockRenderer;
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository;
import com.dorsalio.deltaclient.bedrock.SimplePosableState;
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticItemRenderingOptions;
import com.dorsalio.deltaclient.cosmetic.BedrockCosmeticModel;
import com.dorsalio.deltaclient.cosmetic.Cosmetic;
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository;
import com.dorsalio.deltaclient.cosmetic.CosmeticVariant;
import com.dorsalio.deltaclient.cosmetic.CustomModelDataCosmeticModel;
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

/**
 * Renders items carrying cosmetic, server item or Bedrock model custom data
 * through {@link BedrockRenderer} instead of the baked item model.
 */
@Mixin(class_918.class)
public class ItemRendererMixin {

  /**
   * This single posable state is reused for every server item and BedrockModelData render done by
   * this renderer, rather than one state per stack.
   */
  @Unique
  SimplePosableState deltaclient$simplePosableState = new SimplePosableState();

  @Inject(
      method =
          "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;"
              + "ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V",
      at = @At("HEAD"),
      cancellable = true)
  private void deltaclient$renderCosmetic(
      class_1799 itemStack,
      class_811 displayContext,
      boolean leftHand,
      class_4587 poseStack,
      class_4597 bufferSource,
      int combinedLight,
      int combinedOverlay,
      class_1087 model,
      CallbackInfo ci) {
    // Empty stacks, and stacks without custom data, fall through to the vanilla render.
    if (itemStack.method_7960()) return;

    // Check for custom data
    if (!itemStack.method_57826(class_9334.field_49628)) {
      return;
    }

    class_9279 customData = itemStack.method_57824(class_9334.field_49628);
    // Keys are checked in this order and the first match wins, so a stack carrying both
    // CosmeticModelData and ServerItem renders as a cosmetic.
    if (customData.method_57450("CosmeticModelData")) {
      deltaclient$renderCosmeticFromItemStack(
          customData,
          displayContext,
          poseStack,
          bufferSource,
          combinedLight,
          ci
      );
    } else if(customData.method_57450("ServerItem")) {
      deltaclient$renderServerItemFromItemStack(
          customData,
          displayContext,
          poseStack,
          bufferSource,
          combinedLight,
          ci
      );
    } else if(customData.method_57450("BedrockModelData")) {
      deltaclient$renderBedrockModelFromItemStack(
          customData,
          displayContext,
          poseStack,
          bufferSource,
          combinedLight,
          ci
      );
    }
  }

  @Unique
  private void deltaclient$renderServerItemFromItemStack(
      class_9279 customData,
      class_811 displayContext,
      class_4587 poseStack,
      class_4597 bufferSource,
      int combinedLight,
      CallbackInfo ci
  ) {
    // ServerItem must be a class_2519 tag. Its text is the key into ServerItemRepository's item
    // map, and an unknown name leaves vanilla rendering.
    class_2520 serverItem = customData.method_57463().method_10580("ServerItem");
    if (!(serverItem instanceof class_2519 serverItemCompound)) {
      return;
    }

    String serverItemName = serverItemCompound.method_10714();
    ServerItem serverItemObject = ServerItemRepository.INSTANCE.getItems().get(serverItemName);
    if(serverItemObject == null) {
      return;
    }

    Set<class_2960> animationFlags = ServerItemRepository.INSTANCE.getServerItemAnimationFlags();

    // Picks the first animation entry whose key, paired with the item's id through method_60655,
    // is among the active animation flags. Which entry wins follows the map's iteration order.
    Optional<class_2960> animation = serverItemObject.getModel().getAnimations()
        .entrySet().stream()
        .filter(x -> animationFlags.contains(class_2960.method_60655(serverItemObject.getId(), x.getKey())))
        .findFirst()
        .map(Map.Entry::getValue);

    // With no flagged entry, this falls back to the map's "default" entry, which is null if that
    // key is absent.
    var animationToRun = animation
        .stream()
        .findFirst()
        .orElse(serverItemObject.getModel().getAnimations().get("default"));

    var runningAnimation = deltaclient$simplePosableState;

    // Transformations are looked up by the display context's method_15434 string, then by
    // "default". If neither exists, zero translation, zero rotation and unit scale are used.
    ModelTransformation transformations = serverItemObject.getModel().getTransformations().get(displayContext.method_15434());
    if (transformations == null) {
      transformations = serverItemObject.getModel().getTransformations().get("default");
    }

    float[] translation = new float[] { 0, 0, 0 };
    float[] rotation = new float[] { 0, 0, 0 };
    float[] scale = new float[] { 1, 1, 1 };

    if (transformations != null) {
      translation = new float[] {
          transformations.getTranslation().x,
          transformations.getTranslation().y,
          transformations.getTranslation().z
      };

      rotation = new float[] {
          transformations.getRotation().x,
          transformations.getRotation().y,
          transformations.getRotation().z
      };

      scale = new float[] {
          transformations.getScale().x,
          transformations.getScale().y,
          transformations.getScale().z
      };
    }

    boolean emissive = serverItemObject.getModel().getEmissive();
    boolean translucent = serverItemObject.getModel().getTranslucent();

    ModelTextureSupplier textureAnimation = BedrockTextureAnimationsRepository.INSTANCE.getTextureAnimation(serverItemObject.getModel().getTextureAnimation());
    // A static texture or a texture animation is required. textureAnimation comes from the
    // repository for the model's texture animation id and may be null.
    if(serverItemObject.getModel().getTexture() == null && textureAnimation == null) {
      return;
    }

    deltaclient$renderBedrockModel(
        displayContext,
        poseStack,
        bufferSource,
        combinedLight,
        serverItemObject.getModel().getModel(),
        serverItemObject.getModel().getTexture(),
        textureAnimation,
        animationToRun,
        runningAnimation,
        translation,
        rotation,
        scale,
        emissive,
        translucent,
        ci
    );
  }

  @Unique
  private void deltaclient$renderBedrockModelFromItemStack(
      class_9279 customData,
      class_811 displayContext,
      class_4587 poseStack,
      class_4597 bufferSource,
      int combinedLight,
      CallbackInfo ci
  ) {
    // BedrockModelData must be a compound. Texture, TextureAnimation and Animation are read only
    // when stored as string tags (type 8), and a TextureAnimation that fails to parse as a
    // class_2960 is ignored.
    class_2520 bedrockModelData = customData.method_57463().method_10580("BedrockModelData");
      if (!(bedrockModelData instanceof class_2487 bedrockModelCompound)) {
          return;
      }

      String model = bedrockModelCompound.method_10558("Model");
      class_2960 texture = (bedrockModelCompound.method_10573("Texture", 8) ? class_2960.method_12829(bedrockModelCompound.method_10558("Texture")) : null);
      ModelTextureSupplier textureAnimation = null;

      if(bedrockModelCompound.method_10573("TextureAnimation", 8)) {
          class_2960 textureAnimationResLoc = class_2960.method_12829(bedrockModelCompound.method_10558("TextureAnimation"));
          if (textureAnimationResLoc != null) {
              textureAnimation = BedrockTextureAnimationsRepository.INSTANCE.getTextureAnimation(textureAnimationResLoc);
          }
      }

      PosableState runningAnimation = deltaclient$simplePosableState;
      String animation = (bedrockModelCompound.method_10573("Animation", 8) ? bedrockModelCompound.method_10558("Animation") : null);

      // Each transform comes from a nested compound with X, Y and Z. Absent entries default to
      // zero translation, zero rotation and unit scale.
      float[] translation = deltaclient$getNullableArrayFromCompound(bedrockModelCompound, "Translation", new float[] { 0, 0, 0 });
      float[] rotation = deltaclient$getNullableArrayFromCompound(bedrockModelCompound, "Rotation", new float[] { 0, 0, 0 });
      float[] scale = deltaclient$getNullableArrayFromCompound(bedrockModelCompound, "Scale", new float[] { 1, 1, 1 });
      // Emissive and Translucent count only when present as numeric tags (type 99 matches any
      // numeric type) and true.
      boolean emissive = bedrockModelCompound.method_10573("Emissive", 99) && bedrockModelCompound.method_10577("Emissive");
      boolean translucent = bedrockModelCompound.method_10573("Translucent", 99) && bedrockModelCompound.method_10577("Translucent");

      // An empty or unparsable Model string, or neither texture source present, leaves the
      // vanilla model in place.
      if (model.isEmpty() || class_2960.method_12829(model) == null || (texture == null && textureAnimation == null)) {
          return;
      }

      // The model is converted with method_60654 only after method_12829 accepted it above. An
      // Animation string that fails to parse is passed as null.
      deltaclient$renderBedrockModel(
          displayContext,
          poseStack,
          bufferSource,
          combinedLight,
          class_2960.method_60654(model),
          texture,
          textureAnimation,
          animation != null ? class_2960.method_12829(animation) : null,
          runningAnimation,
          translation,
          rotation,
          scale,
          emissive,
          translucent,
          ci
      );
  }

  @Unique
  private float[] deltaclient$getNullableArrayFromCompound(class_2487 compound, String nullableArray, float[] fallback) {
      // Type 10 is a compound tag; an absent key or any other type returns the fallback array
      // unchanged.
      if(!compound.method_10573(nullableArray, 10)) {
          return fallback;
      }

      return new float[] {
              compound.method_10562(nullableArray).method_10583("X"),
              compound.method_10562(nullableArray).method_10583("Y"),
              compound.method_10562(nullableArray).method_10583("Z")
      };
  }

  @Unique
  private void deltaclient$renderCosmeticFromItemStack(
      class_9279 customData,
      class_811 displayContext,
      class_4587 poseStack,
      class_4597 bufferSource,
      int combinedLight,
      CallbackInfo ci
  ) {
    // Get CosmeticModelData from the custom data
    class_2520 cosmeticModelData = customData.method_57463().method_10580("CosmeticModelData");
    // CosmeticModelData must be a string tag (type 8). An empty id also leaves vanilla rendering.
    if (cosmeticModelData.method_10711() != 8) {
      return;
    }

    String cosmeticId = cosmeticModelData.method_10714();
    if (cosmeticId.isEmpty()) {
      return;
    }

    // The variant id is null when CosmeticVariantData is absent or not a string, which selects the
    // cosmetic's own display model.
    String variantId = deltaclient$getVariantId(customData);

    BedrockCosmeticModel bedrockModel = deltaclient$getModel(cosmeticId, variantId);
    if (bedrockModel == null) {
      return;
    }

    BedrockCosmeticItemRenderingOptions renderOptions = bedrockModel.getItemRendering();
    // Cosmetics pass no texture animation and never render emissive or translucent, and the model
    // itself serves as the posable state. The animation runs only when the rendering options ask
    // for it. Without options, translation, rotation and scale are null, so those transform steps
    // are skipped.
    deltaclient$renderBedrockModel(
        displayContext,
        poseStack,
        bufferSource,
        combinedLight,
        bedrockModel.getModel(),
        bedrockModel.getTexture(),
        null,
        renderOptions != null && renderOptions.getRunAnimation()
            ? bedrockModel.getAnimation()
            : null,
        bedrockModel,
        renderOptions != null ? renderOptions.getTranslation() : null,
        renderOptions != null ? renderOptions.getRotation() : null,
        renderOptions != null ? renderOptions.getScale() : null,
        false,
        false,
        ci
    );
  }

  @Unique
  private String deltaclient$getVariantId(class_9279 customData) {
    if (!customData.method_57450("CosmeticVariantData")) {
      return null;
    }

    class_2520 cosmeticVariantData = customData.method_57463().method_10580("CosmeticVariantData");
    if (cosmeticVariantData.method_10711() != 8) {
      return null;
    }

    return cosmeticVariantData.method_10714();
  }

  @Unique
  private BedrockCosmeticModel deltaclient$getModel(
      String cosmeticId,
      String variantId
  ) {
    if (cosmeticId == null || cosmeticId.isEmpty()) {
      return null;
    }

    Cosmetic cosmetic = CosmeticRepository.INSTANCE.get(cosmeticId);
    if (cosmetic == null) {
      return null;
    }

    // A requested variant id that no variant matches yields null instead of falling back to the
    // base cosmetic.
    if (variantId != null && !variantId.isEmpty()) {
      Optional<CosmeticVariant> maybeVariant = cosmetic.getVariants()
          .stream()
          .filter(x -> x.getId().equals(variantId))
          .findFirst();

      if (maybeVariant.isEmpty()) {
        return null;
      }

      Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> model = maybeVariant.get().getDisplayModel();
      // Only a Left value (a Bedrock model) is rendered here. A custom-model-data display model
      // leaves vanilla rendering.
      if (model.isRight()) {
        return null;
      }

      return (BedrockCosmeticModel) ((Either.Left<?>) model).getValue();
    } else {
      Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> model = cosmetic.getDisplayModel();
      if (model.isRight()) {
        return null;
      }

      return (BedrockCosmeticModel) ((Either.Left<?>) model).getValue();
    }
  }

  @Unique
  private void deltaclient$renderBedrockModel(
      class_811 displayContext,
      class_4587 poseStack,
      class_4597 bufferSource,
      int combinedLight,
      class_2960 model,
      class_2960 texture,
      ModelTextureSupplier textureAnimation,
      class_2960 animation,
      PosableState state,
      float[] translation,
      float[] rotation,
      float[] scale,
      boolean emissive,
      boolean translucent,
      CallbackInfo ci
  ) {
    // Both ways out of this method pop the pose pushed here.
    poseStack.method_22903();

    // Everywhere but on the ground (field_4318) the model is dropped by half a block before the
    // item's own translation, so it turns about its centre; GUI models need this too.
    if (displayContext != class_811.field_4318) {
      poseStack.method_46416(0f, -0.5f, 0f);
    }

    // Transforms apply in this order: the half-block drop, the item translation, the two fixed
    // 180-degree flips, rotations about x, y and z, then scale. Translation is therefore applied
    // before any rotation, and scale is applied last.
    if (translation != null) poseStack.method_46416(translation[0], translation[1], translation[2]);

    // Flip the model into item orientation
    poseStack.method_22907(class_7833.field_40718.rotationDegrees(180f));
    poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f));

    if (rotation != null) {
      poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotation[0])); // pitch
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotation[1])); // yaw
      poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotation[2])); // roll
    }

    if (scale != null) poseStack.method_22905(scale[0], scale[1], scale[2]);

    // With no client player, the pose is restored and the method returns without cancelling, so
    // the vanilla model still renders.
    class_746 player = class_310.method_1551().field_1724;
    if (player == null) {
      poseStack.method_22909();
      return;
    }

    // A texture animation, when present, overrides the static texture and picks its texture from
    // the posable state.
    class_2960 textureToUse = textureAnimation != null
        ? textureAnimation.invoke(state)
        : texture;

    // player.field_6012 is passed for both time arguments. Emissive and translucent are forced off
    // in the field_4317 display context.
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
    // Cancelling suppresses the vanilla item model, and this is reached only after BedrockRenderer
    // has drawn.
    ci.cancel();
  }
}
