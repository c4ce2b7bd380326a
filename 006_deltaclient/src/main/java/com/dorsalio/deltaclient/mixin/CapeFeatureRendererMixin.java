/*
 * Takes over the cape layer for players whose cape texture path starts with
 * textures/cloaks/matty_, the prefix AbstractClientPlayerEntityMixin gives its animated cloaks.
 * For those textures the target render is cancelled at its head. The cape model is then drawn
 * twice with the same transforms: first with the cape texture's own layer, then with its
 * _emissive.png companion through makeLayer's glowing, blended layer. Any other texture, or a null
 * one, leaves the target method to run unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_1304;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_972.class)
public abstract class CapeFeatureRendererMixin extends class_3887<class_742, class_591<class_742>> {
    public CapeFeatureRendererMixin(class_3883<class_742, class_591<class_742>> featureRendererContext) {
        super(featureRendererContext);
    }


    @Inject(method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/client/network/AbstractClientPlayerEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    public void render(class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, class_742 abstractClientPlayerEntity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        class_2960 capeTexture = abstractClientPlayerEntity.method_3119();
        if (capeTexture != null && capeTexture.method_12832().startsWith("textures/cloaks/matty_")) {
            // The cancel comes before the visibility checks below, so a matty_ cape that fails
            // them draws nothing rather than falling back to the target's cape.
            ci.cancel();

            if (abstractClientPlayerEntity.method_3125() && !abstractClientPlayerEntity.method_5767()
                    && abstractClientPlayerEntity.method_7348(class_1664.field_7559)) {
                class_1799 itemStack = abstractClientPlayerEntity.method_6118(class_1304.field_6174);
                // The cape is drawn only when the field_6174 item is not field_8833.
                // ElytraFeatureRendererMixin draws matty_ textures only when it is, so the two
                // layers never both draw.
                if (!itemStack.method_31574(class_1802.field_8833)) {
                    matrixStack.method_22903();
                    matrixStack.method_46416(0.0F, 0.0F, 0.125F);

                    // d, e and m are per-axis differences between two tickDelta-interpolated
                    // positions of the player. The second position in each pair ends at
                    // method_23317, method_23318 and method_23321, and the three values drive the
                    // cape's sway.
                    double d = class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_7524, abstractClientPlayerEntity.field_7500) - class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_6014, abstractClientPlayerEntity.method_23317());
                    double e = class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_7502, abstractClientPlayerEntity.field_7521) - class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_6036, abstractClientPlayerEntity.method_23318());
                    double m = class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_7522, abstractClientPlayerEntity.field_7499) - class_3532.method_16436((double)tickDelta, abstractClientPlayerEntity.field_5969, abstractClientPlayerEntity.method_23321());
                    // n is an interpolated angle in degrees; o and p are derived from it after
                    // converting to radians with π/180.
                    float n = class_3532.method_17821(tickDelta, abstractClientPlayerEntity.field_6220, abstractClientPlayerEntity.field_6283);
                    double o = class_3532.method_15374(n * ((float)Math.PI / 180F));
                    double p = (double)(-class_3532.method_15362(n * ((float)Math.PI / 180F)));
                    // Example: e = 0.5 gives q = 5, inside [-6, 32]; e = 4 gives 40, which is
                    // clamped to 32.
                    float q = (float)e * 10.0F;
                    q = class_3532.method_15363(q, -6.0F, 32.0F);
                    // r is the motion along the direction given by o and p, scaled by 100 and kept
                    // in [0, 150]. s is the crosswise component, kept in [-20, 20].
                    float r = (float)(d * o + m * p) * 100.0F;
                    r = class_3532.method_15363(r, 0.0F, 150.0F);
                    float s = (float)(d * p - m * o) * 100.0F;
                    s = class_3532.method_15363(s, -20.0F, 20.0F);
                    if (r < 0.0F) {
                        r = 0.0F;
                    }

                    float t = class_3532.method_16439(tickDelta, abstractClientPlayerEntity.field_7505, abstractClientPlayerEntity.field_7483);
                    // Adds a swing term scaled by t, so when t is 0 the value of q is unchanged.
                    q += class_3532.method_15374(class_3532.method_16439(tickDelta, abstractClientPlayerEntity.field_6039, abstractClientPlayerEntity.field_5973) * 6.0F) * 32.0F * t;
                    if (abstractClientPlayerEntity.method_18276()) {
                        q += 25.0F;
                    }

                    // Example: r = 40 and q = 10 tilt the cape by 6 + 20 + 10 = 36 degrees. s is
                    // split in halves across the other two rotations.
                    matrixStack.method_22907(class_7833.field_40714.rotationDegrees(6.0F + r / 2.0F + q));
                    matrixStack.method_22907(class_7833.field_40718.rotationDegrees(s / 2.0F));
                    matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - s / 2.0F));

                    class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(class_1921.method_23572(capeTexture));
                    this.method_17165().method_2823(matrixStack, vertexConsumer, light, class_4608.field_21444);
                    // This second method_22903 applies no transforms of its own, so the emissive
                    // pass reuses the base pose. The two method_22909 calls below balance both
                    // method_22903 calls.
                    matrixStack.method_22903();

                    // Example: delta:textures/cloaks/matty_2.png becomes
                    // delta:textures/cloaks/matty_2_emissive.png.
                    class_2960 emissiveCape = new class_2960(capeTexture.toString().split(".png")[0] + "_emissive.png");
                    class_4588 vertexConsumer2 = vertexConsumerProvider.getBuffer(makeLayer(emissiveCape, true, true));
                    this.method_17165().method_2823(matrixStack, vertexConsumer2, light, class_4608.field_21444);
                    matrixStack.method_22909();
                    matrixStack.method_22909();
                }
            }
        }
    }


    /**
     * Flag pairs pick the shader state: (true, true) and (true, false) both give field_38344,
     * (false, true) gives field_29407, and (false, false) gives field_29451. Blending chooses
     * field_21370 over field_21364. Every layer built here is named cape_emissive_layer, uses
     * vertex format field_1580, draw mode field_27382 and size 256, and is rebuilt on each call.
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

        return class_1921.method_24049("cape_emissive_layer", class_290.field_1580,
                class_293.class_5596.field_27382, 256, true, shouldBlend, layerParams);
    }

}
