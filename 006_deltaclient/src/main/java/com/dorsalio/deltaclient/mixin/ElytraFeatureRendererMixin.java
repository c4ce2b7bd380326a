/*
 * Takes over elytra-slot rendering for class_742 players who wear field_8833 in the field_6174
 * slot and have a cape texture whose path starts with textures/cloaks/matty_. Those players get
 * the field_4852 model drawn with the cape texture. It is then drawn again with the texture's
 * _emissive.png companion under a glowing, blended layer. Every other case returns without
 * cancelling, so the target method runs. CapeFeatureRendererMixin is the counterpart, drawing
 * matty_ capes only when that slot item is not field_8833.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_563;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    /**
     * This is the target renderer's own model, re-posed on every qualifying render call before it
     * is drawn.
     */
    @Shadow
    @Final
    private class_563<T> field_4852;

    public ElytraFeatureRendererMixin(class_3883<T, M> featureRendererContext) {
        super(featureRendererContext);
    }

    @Inject(method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/entity/LivingEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    public void render(class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, T livingEntity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (livingEntity instanceof class_742 abstractClientPlayerEntity) {
            class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
            if (!itemStack.method_31574(class_1802.field_8833)) {
                return;
            }

            class_2960 capeTexture = abstractClientPlayerEntity.method_3119();
            if (capeTexture != null && capeTexture.method_12832().startsWith("textures/cloaks/matty_")) {
                // Unlike the cape layer, method_5767 is not checked here; only method_3125 and
                // method_7348 must hold.
                if (!abstractClientPlayerEntity.method_3125() || !abstractClientPlayerEntity.method_7348(class_1664.field_7559)) {
                    return;
                }

                // The cancel happens only after every check passes, so any early return above
                // still lets the target method draw.
                ci.cancel();

                matrixStack.method_22903();
                matrixStack.method_46416(0.0F, 0.0F, 0.125F);

                // The context model's method_17081 receives field_4852 first, then method_17079
                // poses it with the entity and angles. Both must happen before the draws below.
                this.method_17165().method_17081(this.field_4852);

                this.field_4852.method_17079(livingEntity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);

                // makeLayer(false, false) selects field_29451 and field_21364 for a non-blended
                // base pass. All four float factors passed to method_2828 are 1.0F.
                class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(this.makeLayer(capeTexture, false, false));
                this.field_4852.method_2828(matrixStack, vertexConsumer, light, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);

                // This call applies no transforms, so the emissive pass shares the base pose. The
                // two method_22909 calls balance both method_22903 calls.
                matrixStack.method_22903();

                // Uses the same suffix rule as the cape layer: matty_2.png becomes
                // matty_2_emissive.png.
                class_2960 emissiveCape = new class_2960(capeTexture.toString().split(".png")[0] + "_emissive.png");
                class_4588 vertexConsumer2 = vertexConsumerProvider.getBuffer(makeLayer(emissiveCape, true, true));
                this.field_4852.method_2828(matrixStack, vertexConsumer2, light, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);

                matrixStack.method_22909();
                matrixStack.method_22909();
            }
        }
    }


    /**
     * Uses the same flag-to-state mapping as CapeFeatureRendererMixin.makeLayer; only the layer
     * name, elytra_emissive_layer, differs.
     */
    public class_1921 makeLayer(class_2960 texture, boolean shouldGlow, boolean shouldBlend) {
        class_1921.class_4688 layerParams = class_1921.class_4688.method_23598()
                .method_34578(shouldGlow && shouldBlend ? class_4668.field_38344
                        : !shouldGlow && shouldBlend ? class_4668.field_29407
                        : !shouldGlow && !shouldBlend ? class_4668.field_29451
                        : class_4668.field_38344)
                .method_34577(new class_4668.class_4683(texture, false, false))
                .method_23615(shouldBlend ? class_4668.field_21370 : class_4668.field_21364)
                .method_23603(class_4668.field_21344)
                .method_23616(class_4668.field_21349)
                .method_23611(class_4668.field_21385)
                .method_23617(false);

        return class_1921.method_24049("elytra_emissive_layer", class_290.field_1580,
                class_293.class_5596.field_27382, 256, true, shouldBlend, layerParams);
    }


}
