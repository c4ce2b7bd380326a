/*
 * Takes over the player cape layer in one of three ways: it hides the layer by level of detail,
 * leaves vanilla to draw non-Delta capes, or cancels vanilla and draws a Delta cape itself with
 * the same swing math. The texture comes from EquippedCosmeticsRepository.cloakCache through
 * getCloakForPlayer, which also cycles the matty_ family through three frames. Those matty_ capes
 * then get a second, emissive pass from makeLayer. The whole handler sits inside CosmeticStats
 * begin and end, so its time and allocation count as cosmetic work.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;
import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats;
import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.perf.PlayerLod;
import com.dorsalio.deltaclient.render.DeltaRenderTypes;

import net.minecraft.class_1304;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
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
    /**
     * - Hides the cape layer when the player LOD says so.
     *
     * - Renders Delta capes with their custom textures instead of the vanilla cape.
     *
     * - Adds an emissive overlay for the `matty_` capes (requires the matching emissive texture).
     */
    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_742;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true)
    public void render(class_4587 poseStack, class_4597 buffer, int packedLight, class_742 livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // begin sits outside the try and end sits in finally, so every exit closes the region,
        // including the early returns and the cancel.
        CosmeticStats.begin();
        try {
        // Hiding cancels the vanilla layer too, so no cape of any kind is drawn.
        if (PlayerLod.hideLayer(livingEntity, PerfFlags.LOD_CAPES, 0.0f)) {
            ci.cancel();
            return;
        }
        class_2960 capeTexture = getCloakForPlayer(livingEntity);
        // With no cached cloak, or one outside the delta namespace, the method returns without
        // cancelling and the vanilla renderer draws as usual.
        if (capeTexture == null || !capeTexture.method_12836().equals("delta")) return;
        // The vanilla layer is cancelled before the checks below, so when they fail nothing is
        // drawn at all, with no fallback to vanilla.
        ci.cancel();

        if (!livingEntity.method_5767() && livingEntity.method_7348(class_1664.field_7559)) {
            class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
            if (!itemStack.method_31574(class_1802.field_8833)) {
                // Pushed here and popped at the end of this block, so the translation and
                // rotations do not leak into later layers.
                poseStack.method_22903();
                poseStack.method_46416(0.0F, 0.0F, 0.125F);
                double xOffset = class_3532.method_16436(partialTicks, livingEntity.field_7524, livingEntity.field_7500) - class_3532.method_16436(partialTicks, livingEntity.field_6014, livingEntity.method_23317());
                double yOffset = class_3532.method_16436(partialTicks, livingEntity.field_7502, livingEntity.field_7521) - class_3532.method_16436(partialTicks, livingEntity.field_6036, livingEntity.method_23318());
                double zOffset = class_3532.method_16436(partialTicks, livingEntity.field_7522, livingEntity.field_7499) - class_3532.method_16436(partialTicks, livingEntity.field_5969, livingEntity.method_23321());
                float bodyYaw = class_3532.method_17821(partialTicks, livingEntity.field_6220, livingEntity.field_6283);
                // 0.017453292 is pi/180, which turns the yaw in degrees into radians for the sine
                // and cosine.
                double yawSine = class_3532.method_15374(bodyYaw * 0.017453292F);
                double yawCosine = - class_3532.method_15362(bodyYaw * 0.017453292F);
                float pitchOffset = (float)yOffset * 10.0F;
                // Clamped to -6..32, so a yOffset of 0.5 gives 5, while one of 5 gives 50 and is
                // cut to 32.
                pitchOffset = class_3532.method_15363(pitchOffset, -6.0F, 32.0F);
                float capeForwardMomentum = (float)(xOffset * yawSine + zOffset * yawCosine) * 100.0F;
                // The offsets are projected onto the facing direction, multiplied by 100 and
                // clamped to 0..150, so a projection of 0.02 gives 2.
                capeForwardMomentum = class_3532.method_15363(capeForwardMomentum, 0.0F, 150.0F);
                float capeSideSwing = (float)(xOffset * yawCosine - zOffset * yawSine) * 100.0F;
                capeSideSwing = class_3532.method_15363(capeSideSwing, -20.0F, 20.0F);
                if (capeForwardMomentum < 0.0F) {
                    capeForwardMomentum = 0.0F;
                }

                float unknownIntensityOffsetWhichIsUsuallyZeroOrOneLikeIDontEvenGetHowThisCanBeTwo = class_3532.method_16439(partialTicks, livingEntity.field_7505, livingEntity.field_7483);
                // Adds a sine wave of up to 32 degrees scaled by the interpolated factor, so it
                // adds nothing when that factor is zero.
                pitchOffset += class_3532.method_15374(class_3532.method_16439(partialTicks, livingEntity.field_6039, livingEntity.field_5973) * 6.0F) * 32.0F * unknownIntensityOffsetWhichIsUsuallyZeroOrOneLikeIDontEvenGetHowThisCanBeTwo;
                if (livingEntity.method_18276()) {
                    pitchOffset += 25.0F;
                }

                // Example: a momentum of 40 and a pitchOffset of 5 tilt the cape by 6 + 20 + 5 =
                // 31 degrees, and half the side swing feeds each of the next two rotations.
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(6.0F + capeForwardMomentum / 2.0F + pitchOffset));
                poseStack.method_22907(class_7833.field_40718.rotationDegrees(capeSideSwing / 2.0F));
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - capeSideSwing / 2.0F));
                class_4588 vertexConsumer = buffer.getBuffer(class_1921.method_23572(capeTexture));
                method_17165().method_2823(poseStack, vertexConsumer, packedLight, class_4608.field_21444);

                if (capeTexture.method_12832().startsWith("textures/cloaks/matty_")) {
                    poseStack.method_22903();
                    // Inserts _emissive before .png, so delta:textures/cloaks/matty_2.png becomes
                    // delta:textures/cloaks/matty_2_emissive.png, and that texture has to exist.
                    class_2960 emissiveTexture = class_2960.method_60654(capeTexture.toString().split(".png")[0] + "_emissive.png");
                    class_4588 vertexConsumer2 = buffer.getBuffer(makeLayer(emissiveTexture, true, true));
                    method_17165().method_2823(poseStack, vertexConsumer2, packedLight, class_4608.field_21444);
                    poseStack.method_22909();
                }
                poseStack.method_22909();
            }
        }
        } finally {
            CosmeticStats.end();
        }
    }

    /**
     * Returns null when no cloak is cached under method_5667, which render treats as meaning there
     * is no Delta cape.
     */
    public class_2960 getCloakForPlayer(class_742 player) {
        class_2960 cloakTexture = EquippedCosmeticsRepository.cloakCache.get(player.method_5667());
        if (cloakTexture == null) return null;
        if (cloakTexture.toString().startsWith("delta:textures/cloaks/matty_")) {
            // Any matty_ cloak is replaced by a cycling frame: a field_6012 of 25 gives 25 / 10 =
            // 2 and 2 % 3 = 2, so matty_3.png, and each frame lasts ten counts.
            int frame = (player.field_6012 / 10) % 3;
            return class_2960.method_60654("delta:textures/cloaks/matty_" + (frame + 1) + ".png");
        }
        return cloakTexture;
    }

    public class_1921 makeLayer(class_2960 texture, boolean emissive, boolean translucent) {
        // Every call passes the fixed name cape_emissive_layer, along with the texture and both
        // flags.
        return DeltaRenderTypes.entityLayer("cape_emissive_layer", texture, emissive, translucent);
    }
}
