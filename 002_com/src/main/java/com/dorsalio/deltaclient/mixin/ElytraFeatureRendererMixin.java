package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;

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
import net.minecraft.class_5599;
import net.minecraft.class_563;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_918;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws cosmetic cloaks on the elytra model and honours the per-slot elytra disable.
 */
@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin <T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    @Shadow @Final private class_563<T> field_4852;

    public ElytraFeatureRendererMixin(class_3883<T, M> context, class_5599 modelSet) {
        super(context);
    }

    @Unique
    public class_2960 deltaclient$getCloakForPlayer(class_742 player) {
        // No cloak texture while a backpack or shirt cosmetic is equipped.
        if (EquippedCosmeticsRepository.getCosmetic(player.method_5667(), CosmeticCategory.BACKPACK) != null
                || EquippedCosmeticsRepository.getCosmetic(player.method_5667(), CosmeticCategory.SHIRT) != null) {
            // Returning null makes the render hook fall back to vanilla elytra drawing.
            return null;
        }

        var cloak = EquippedCosmeticsRepository.cloakCache.get(player.method_5667());
        if (cloak == null) return null;

        var cloakString = cloak.toString();
        if (cloakString.startsWith("delta:textures/cloaks/matty_")) {
            // Animated cloak: cycle through three frames, ten ticks each.
            int frame = (player.field_6012 / 10) % 3;
            // Frame is 1 to 3, e.g. at age 25 ticks (25 / 10) % 3 = 2, giving matty_3.png.
            return class_2960.method_60654("delta:textures/cloaks/matty_" + (frame + 1) + ".png");
        }

        return cloak;
    }

    @Unique
    public class_1921 deltaclient$makeLayer(class_2960 identifier, boolean emissive, boolean translucent) {
        // Emissive or translucent layers get the same shader state; only opaque, non-emissive
        // layers use the cutout one.
        class_1921.class_4688 multiPhaseParameters = class_1921.class_4688.method_23598()
                .method_34578(emissive && translucent ? class_4668.field_38344 : !emissive && translucent ? class_4668.field_29407 : (!emissive && !translucent ? class_4668.field_29451: class_4668.field_38344))
                .method_34577(new class_4668.class_4683(identifier, false, false))
                .method_23615(translucent ? class_4668.field_21370 : class_4668.field_21364)
                .method_23603(class_4668.field_21344)
                .method_23616(class_4668.field_21349)
                .method_23611(class_4668.field_21385)
                .method_23617(false);
        // The layer name is fixed, while each call builds a fresh render type for the given
        // texture.
        return class_1921.method_24049("elytra_emissive_layer", class_290.field_1580, class_293.class_5596.field_27382, 256, true, translucent, multiPhaseParameters);
    }

    @Inject(method = "Lnet/minecraft/class_979;method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V",
        at = @At("HEAD"), cancellable = true)
    public void render(class_4587 matrixStack, class_4597 vertexConsumerProvider, int packedLight, T livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (livingEntity instanceof class_742 abstractClientPlayerEntity) {
            class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
            // Only an actual elytra in the chest slot is handled; anything else renders normally.
            if (!itemStack.method_31574(class_1802.field_8833)) {
                return;
            }

            // Per-slot disable: if the player toggled off the ELYTRA slot,
            // cancel rendering so nothing shows for this slot.
            var equippedForElytra = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics()
                    .get(livingEntity.method_5667());
            if (equippedForElytra != null && equippedForElytra.isDisabled(ArmorSlot.ELYTRA)) {
                ci.cancel();
                return;
            }

            class_2960 identifier = this.deltaclient$getCloakForPlayer(abstractClientPlayerEntity);
            // The cloak replaces the elytra only for delta textures and when the player shows the
            // cape model part.
            if (identifier != null && identifier.method_12836().equals("delta")
                    && abstractClientPlayerEntity.method_7348(class_1664.field_7559)) {
                ci.cancel();

                matrixStack.method_22903();
                // Pushes the elytra slightly back from the body along z before posing the model.
                matrixStack.method_46416(0.0F, 0.0F, 0.125F);
                this.method_17165().method_17081(this.field_4852);
                this.field_4852.method_17079(livingEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

                // The elytra stack's glint flag is forwarded so enchanted elytras keep their
                // shine.
                class_4588 vertexConsumer = class_918.method_27952(vertexConsumerProvider, class_1921.method_25448(identifier), itemStack.method_7958());
                this.field_4852.method_60879(matrixStack, vertexConsumer, packedLight, class_4608.field_21444);

                // Animated cloaks get a second pass with an emissive texture beside the current
                // frame, e.g. matty_2.png pairs with matty_2_emissive.png.
                if (identifier.method_12832().startsWith("textures/cloaks/matty_")) {
                    matrixStack.method_22903();
                    class_2960 emissive = class_2960.method_60654(identifier.toString().split(".png")[0] + "_emissive.png");
                    class_4588 vertexConsumer2 = vertexConsumerProvider.getBuffer(this.deltaclient$makeLayer(emissive, true, true));
                    this.field_4852.method_60879(matrixStack, vertexConsumer2, packedLight, class_4608.field_21444);
                    matrixStack.method_22909();
                }

                // Closes the push at the start of the cloak branch; both pushes here are always
                // matched.
                matrixStack.method_22909();
            }
        }
    }
}
