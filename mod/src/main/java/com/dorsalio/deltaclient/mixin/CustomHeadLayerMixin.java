package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.bedrock.BedrockRenderer;
import com.dorsalio.deltaclient.bedrock.SimplePosableState;
import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3882;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_7923;
import net.minecraft.class_976;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a Bedrock mask model in place of the vanilla head item for
 * entities wearing wellspring_mask, hearthflame_mask, or cornerstone_mask,
 * and hides the head item entirely when the helmet slot is disabled.
 */
@Mixin(class_976.class)
public abstract class CustomHeadLayerMixin {

    // Scale factors applied to the head item before rendering.
    @Shadow @Final private float field_24474;
    /**
     * The three scale factors are applied in order x, y, z before the head transform, as the
     * vanilla layer does.
     */
    @Shadow @Final private float field_24475;
    @Shadow @Final private float field_24476;

    /**
     * One posable state is shared by every entity this layer draws, so it holds no per-entity data
     * between calls.
     */
    @Unique
    private final SimplePosableState deltaclient$maskState = new SimplePosableState();

    /**
     * Runs before the vanilla body; cancelling here means nothing of the vanilla head item is
     * drawn.
     */
    @Inject(
            method = "method_17159(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void deltaclient$renderHead(
            class_4587 poseStack,
            class_4597 buffer,
            int packedLight,
            class_1309 entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Check per-slot disable
        EquippedCosmetics worn = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics().get(entity.method_5667());
        // A disabled helmet slot hides the head item even when it is one of the masks.
        if (worn != null && worn.isDisabled(ArmorSlot.HELMET)) {
            ci.cancel();
            return;
        }

        class_1799 helmet = entity.method_6118(class_1304.field_6169);
        // An empty helmet slot falls through to the vanilla render, which then draws nothing of
        // its own.
        if (helmet.method_7960()) return;

        class_2960 itemId = class_7923.field_41178.method_10221(helmet.method_7909());
        // Only these three exact registry ids are replaced; every other head item keeps the
        // vanilla path.
        String maskName = switch (itemId.toString()) {
            case "cobblemon:wellspring_mask" -> "wellspring_mask";
            case "cobblemon:hearthflame_mask" -> "hearthflame_mask";
            case "cobblemon:cornerstone_mask" -> "cornerstone_mask";
            default -> null;
        };
        if (maskName == null) return;

        // Render the mask model attached to the head; the vanilla head item
        // is not drawn for this frame.
        poseStack.method_22903();
        // The try/finally makes sure the pushed pose is popped even if the Bedrock render throws,
        // so the pose stack stays balanced for the layers drawn after this one.
        try {
            poseStack.method_22905(field_24474, field_24475, field_24476);

            // Moves the pose onto the parent model's head part so the mask follows head yaw and
            // pitch.
            class_583<?> parentModel = ((class_3887<?, ?>) (Object) this).method_17165();
            ((class_3882) parentModel).method_2838().method_22703(poseStack);
            class_976.method_32798(poseStack, false);

            // Geometry and texture ids are both built from the same mask name, so a new mask needs
            // both resources under that name.
            BedrockRenderer.INSTANCE.render(
                    class_2960.method_60655("cosmetics", maskName + ".geo"),
                    deltaclient$maskState,
                    class_2960.method_60655("cosmetics", "models/bedrock/textures/" + maskName + ".png"),
                    poseStack,
                    buffer,
                    packedLight,
                    ageInTicks,
                    null,
                    null,
                    false,
                    false,
                    null,
                    null
            );
        } finally {
            // Paired with the push above; after this pop the pose matches its state on entry.
            poseStack.method_22909();
        }
        // Cancel the vanilla head render; the mask model replaces it this frame.
        ci.cancel();
    }
}
