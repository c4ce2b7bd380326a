/*
 * Takes over the injected render method of class_972 for entities whose texture from
 * getCloakForPlayer is in the delta namespace, and leaves every other case to the original code.
 * For those entities it cancels the original method and builds three rotations from the entity's
 * interpolated movement, its walk values and the method_18276 flag. It then draws the model from
 * method_17165 with that texture. Textures under textures/cloaks/matty_ are swapped frame by frame
 * in getCloakForPlayer and get a second pass with a matching _emissive texture, drawn through the
 * layer from makeLayer.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;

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

@SuppressWarnings({"AddedMixinMembersNamePattern"})
@Mixin(class_972.class)
public abstract class CapeFeatureRendererMixin extends class_3887<class_742, class_591<class_742>> {
    public CapeFeatureRendererMixin(class_3883<class_742, class_591<class_742>> featureRendererContext) {
        super(featureRendererContext);
    }

    // Replaces cape rendering for cloaks in the "delta" namespace
    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_742;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    public void render(class_4587 poseStack, class_4597 buffer, int packedLight, class_742 livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The texture comes from EquippedCosmeticsRepository.cloakCache keyed by method_5667(); an
        // entity with no entry gives null, and the original rendering then runs untouched.
        class_2960 capeTexture = this.getCloakForPlayer(livingEntity);
        if (capeTexture == null || !capeTexture.method_12836().equals("delta")) {
            return;
        }

        // The cancel happens before the method_5767 and item checks below, so for a delta texture
        // the original method never draws, even when those checks skip drawing here.
        ci.cancel();
        if (!livingEntity.method_5767() && livingEntity.method_7348(class_1664.field_7559)) {
            class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
            if (!itemStack.method_31574(class_1802.field_8833)) {
                // Opens the outer pair that the method_22909 call at the end of this block closes;
                // the emissive pass nests its own pair inside it, and both pairs must stay
                // balanced.
                poseStack.method_22903();
                poseStack.method_46416(0.0F, 0.0F, 0.125F);
                // Each delta subtracts two partialTicks interpolations, one between field_7524 and
                // field_7500 and one between field_6014 and method_23317(); deltaY and deltaZ
                // follow the same pattern with their own fields.
                double deltaX = class_3532.method_16436(partialTicks, livingEntity.field_7524, livingEntity.field_7500) - class_3532.method_16436(partialTicks, livingEntity.field_6014, livingEntity.method_23317());
                double deltaY = class_3532.method_16436(partialTicks, livingEntity.field_7502, livingEntity.field_7521) - class_3532.method_16436(partialTicks, livingEntity.field_6036, livingEntity.method_23318());
                double deltaZ = class_3532.method_16436(partialTicks, livingEntity.field_7522, livingEntity.field_7499) - class_3532.method_16436(partialTicks, livingEntity.field_5969, livingEntity.method_23321());
                float bodyYaw = class_3532.method_17821(partialTicks, livingEntity.field_6220, livingEntity.field_6283);
                // 0.017453292 is pi/180, which turns the degree value bodyYaw into radians before
                // the sine and cosine are taken.
                double sinYaw = class_3532.method_15374(bodyYaw * 0.017453292F);
                double negCosYaw = -class_3532.method_15362(bodyYaw * 0.017453292F);
                float backOffset = (float) deltaY * 10.0F;
                backOffset = class_3532.method_15363(backOffset, -6.0F, 32.0F);
                // forwardLean and sideLean combine the horizontal deltas with sinYaw and negCosYaw
                // and scale the result by 100, while backOffset scales deltaY by 10; each is then
                // passed through method_15363 with the bounds shown.
                float forwardLean = (float) (deltaX * sinYaw + deltaZ * negCosYaw) * 100.0F;
                forwardLean = class_3532.method_15363(forwardLean, 0.0F, 150.0F);
                float sideLean = (float) (deltaX * negCosYaw - deltaZ * sinYaw) * 100.0F;
                sideLean = class_3532.method_15363(sideLean, -20.0F, 20.0F);
                if (forwardLean < 0.0F) {
                    forwardLean = 0.0F;
                }

                float walkBlend = class_3532.method_16439(partialTicks, livingEntity.field_7505, livingEntity.field_7483);
                // Adds a swing term equal to the sine of six times an interpolated walk value,
                // times 32, weighted by walkBlend, so the term is zero whenever walkBlend is 0.
                backOffset += class_3532.method_15374(class_3532.method_16439(partialTicks, livingEntity.field_6039, livingEntity.field_5973) * 6.0F) * 32.0F * walkBlend;
                if (livingEntity.method_18276()) {
                    backOffset += 25.0F;
                }

                // Worked case: with no movement, walkBlend 0 and method_18276 false, forwardLean,
                // backOffset and sideLean are all 0, so the rotations are 6, 0 and 180 degrees;
                // with method_18276 true the first becomes 31.
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(6.0F + forwardLean / 2.0F + backOffset));
                poseStack.method_22907(class_7833.field_40718.rotationDegrees(sideLean / 2.0F));
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - sideLean / 2.0F));
                class_4588 vertexConsumer = buffer.getBuffer(class_1921.method_23572(capeTexture));
                method_17165().method_2823(poseStack, vertexConsumer, packedLight, class_4608.field_21444);

                // Only the matty_ cloaks get the second pass; this test looks at method_12832(),
                // because the namespace was already checked at the top.
                if (capeTexture.method_12832().startsWith("textures/cloaks/matty_")) {
                    poseStack.method_22903();

                    // Cuts the string before .png and appends _emissive.png, so
                    // delta:textures/cloaks/matty_2.png becomes
                    // delta:textures/cloaks/matty_2_emissive.png.
                    class_2960 emissive = class_2960.method_60654(capeTexture.toString().split(".png")[0] + "_emissive.png");
                    // Calls makeLayer with isInGuiPhase and transparent both true, which selects
                    // field_38344 and field_21370 there.
                    class_4588 vc2 = buffer.getBuffer(makeLayer(emissive, true, true));
                    method_17165().method_2823(poseStack, vc2, packedLight, class_4608.field_21444);
                    poseStack.method_22909();
                }

                poseStack.method_22909();
            }
        }
    }

    // Handle animated cloaks
    public class_2960 getCloakForPlayer(class_742 player) {
        class_2960 cloakTexture = EquippedCosmeticsRepository.cloakCache.get(player.method_5667());
        if (cloakTexture == null) return null;
        // For these textures the cached value is replaced by a frame chosen from field_6012: frame
        // = (field_6012 / 10) % 3, so 47 gives 4 % 3 = 1 and matty_2.png, and the texture cycles
        // through matty_1, matty_2 and matty_3, changing every 10 counts; any other texture is
        // returned as cached.
        if (cloakTexture.toString().startsWith("delta:textures/cloaks/matty_")) {
            int frame = ((player.field_6012 / 10) % 3);
            cloakTexture = class_2960.method_60654("delta:textures/cloaks/matty_" + (frame + 1) + ".png");
        }

        return cloakTexture;
    }

    // Builds a layer named cape_emissive_layer around the given texture. The first selector is
    // field_38344 whenever isInGuiPhase is true, field_29407 for a non-GUI transparent layer and
    // field_29451 for a non-GUI opaque one; transparent also picks field_21370 over field_21364
    // and is passed on to method_24049.
    public class_1921 makeLayer(class_2960 texture, boolean isInGuiPhase, boolean transparent) {
        class_1921.class_4688 multiPhaseParameters = class_1921.class_4688.method_23598()
                .method_34578(isInGuiPhase && transparent ? class_4668.field_38344 :
                        !isInGuiPhase && transparent ? class_4668.field_29407 :
                                !isInGuiPhase && !transparent ? class_4668.field_29451 : class_4668.field_38344)
                .method_34577(new class_4668.class_4683(texture, false, false))
                .method_23615(transparent ? class_4668.field_21370 : class_4668.field_21364)
                .method_23603(class_4668.field_21344)
                .method_23616(class_4668.field_21349)
                .method_23611(class_4668.field_21385)
                .method_23617(false);

        return class_1921.method_24049("cape_emissive_layer", class_290.field_1580, class_293.class_5596.field_27382, 256, true, transparent, multiPhaseParameters);
    }
}
