/*
 * At the start of arrow rendering, looks up per-entity NBT by the entity's id in
 * ArrowBedrockModelRepository. When that data names a model and a string texture, it draws a
 * bedrock model through BedrockRenderer and cancels the normal arrow draw; otherwise the normal
 * draw proceeds. One SimplePosableState per renderer instance is reused for every arrow that
 * instance draws.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository;
import com.dorsalio.deltaclient.bedrock.BedrockRenderer;
import com.dorsalio.deltaclient.bedrock.SimplePosableState;

import net.minecraft.class_1665;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_876;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_876.class)
public class ArrowRendererMixin {

    /**
     * This single posable state is shared by all arrows this renderer draws, so animation state is
     * not kept per arrow.
     */
    @Unique
    private final SimplePosableState deltaclient$state = new SimplePosableState();

    @Inject(
        method = "method_3875(Lnet/minecraft/class_1665;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void deltaclient$renderBedrockArrow(
        class_1665 entity,
        float entityYaw,
        float partialTicks,
        class_4587 poseStack,
        class_4597 buffer,
        int packedLight,
        CallbackInfo ci
    ) {
        class_2487 data = ArrowBedrockModelRepository.INSTANCE.get(entity.method_5628());
        // Arrows with no repository entry render normally.
        if (data == null) return;

        String model = data.method_10558("Model");
        if (model.isEmpty()) return;

        // Tag type 8 is the NBT string type. A missing or non-string Texture falls back to normal
        // rendering, while the Animation tag at the next step is optional.
        if (!data.method_10573("Texture", 8)) return;
        class_2960 texture = class_2960.method_60654(data.method_10558("Texture"));
        String animation = data.method_10573("Animation", 8) ? data.method_10558("Animation") : null;

        // When a compound is absent, the defaults leave the pose unchanged: zero offset, zero
        // rotation and a scale of one.
        float[] translation = deltaclient$xyz(data, "Translation", new float[]{0f, 0f, 0f});
        float[] rotation    = deltaclient$xyz(data, "Rotation",    new float[]{0f, 0f, 0f});
        float[] scale       = deltaclient$xyz(data, "Scale",       new float[]{1f, 1f, 1f});

        // Type 99 accepts any numeric tag, and a missing flag counts as false.
        boolean emissive    = data.method_10573("Emissive",    99) && data.method_10577("Emissive");
        boolean translucent = data.method_10573("Translucent", 99) && data.method_10577("Translucent");

        // This push is balanced by the pop before cancel, so the caller's pose stack comes back
        // unchanged.
        poseStack.method_22903();
        // Yaw and pitch are interpolated between the previous and current tick values with
        // partialTicks, which orients the model along the arrow's flight before the data-driven
        // offsets are applied.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(
            class_3532.method_16439(partialTicks, entity.field_5982, entity.method_36454()) - 90f));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(
            class_3532.method_16439(partialTicks, entity.field_6004, entity.method_36455())));
        // While the shake counter is above partialTicks, an extra oscillating roll is added whose
        // amplitude shrinks with the remaining shake. When the counter reaches zero, the roll
        // stops.
        float shake = (float) entity.field_7574 - partialTicks;
        if (shake > 0f) {
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(
                -class_3532.method_15374(shake * 3f) * shake));
        }

        // Translation, the three Rotation components in X, Y and Z key order, and then scale are
        // applied after the flight orientation, so they act in the arrow's local frame.
        poseStack.method_46416(translation[0], translation[1], translation[2]);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotation[0]));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotation[1]));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotation[2]));
        poseStack.method_22905(scale[0], scale[1], scale[2]);

        // The animation time is the entity age plus partialTicks, which keeps playback smooth
        // between ticks.
        BedrockRenderer.INSTANCE.render(
            class_2960.method_60654(model),
            deltaclient$state,
            texture,
            poseStack,
            buffer,
            packedLight,
            (entity.field_6012 + partialTicks),
            animation != null ? class_2960.method_60654(animation) : null,
            entity.field_6012,
            emissive,
            translucent,
            null,
            null
        );

        poseStack.method_22909();
        // The vanilla draw is cancelled only after the custom model has been submitted.
        ci.cancel();
    }

    /**
     * Type 10 is the NBT compound type, and the fallback is used only when the whole compound is
     * missing. A present compound that lacks an axis reads that axis as 0; for example, Scale
     * {X:1,Z:1} gives a Y scale of 0.
     */
    @Unique
    private float[] deltaclient$xyz(class_2487 nbt, String key, float[] fallback) {
        if (!nbt.method_10573(key, 10)) return fallback;
        class_2487 c = nbt.method_10562(key);
        return new float[]{c.method_10583("X"), c.method_10583("Y"), c.method_10583("Z")};
    }
}
