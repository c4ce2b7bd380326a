/*
 * Takes over method_17157 at its head and always cancels it, drawing the armor slots itself
 * through the shadowed method_4169 with each slot's model from method_4172. Slots are drawn chest,
 * legs, feet, then head, each paired with the ArmorSlot that cosmetics use to disable it.
 * shouldRenderArmor decides each slot from the player's cosmetics, the WickeArmorPreview state and
 * the stack's custom data.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_9334;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public abstract class HumanoidArmorLayerMixin {
    @Shadow
    protected abstract void method_4169(class_4587 matrices, class_4597 vertexConsumers, class_1309 entity, class_1304 equipmentSlot, int light, class_572<class_1309> model);

    @Shadow
    protected abstract class_572<class_1309> method_4172(class_1304 equipmentSlot);

    @Inject(method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$render(class_4587 poseStack, class_4597 bufferSource, int packedLight, class_1309 abstractClientPlayerEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // A null entry means no slot is disabled by cosmetics.
        var cosmetic = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics().get(abstractClientPlayerEntity.method_5667());
        if (shouldRenderArmor(abstractClientPlayerEntity, ArmorSlot.CHESTPLATE, class_1304.field_6174, cosmetic)) {
            this.method_4169(poseStack, bufferSource, abstractClientPlayerEntity, class_1304.field_6174, packedLight, this.method_4172(class_1304.field_6174));
        }
        if (shouldRenderArmor(abstractClientPlayerEntity, ArmorSlot.LEGGINGS, class_1304.field_6172, cosmetic)) {
            this.method_4169(poseStack, bufferSource, abstractClientPlayerEntity, class_1304.field_6172, packedLight, this.method_4172(class_1304.field_6172));
        }
        if (shouldRenderArmor(abstractClientPlayerEntity, ArmorSlot.BOOTS, class_1304.field_6166, cosmetic)) {
            this.method_4169(poseStack, bufferSource, abstractClientPlayerEntity, class_1304.field_6166, packedLight, this.method_4172(class_1304.field_6166));
        }
        if (shouldRenderArmor(abstractClientPlayerEntity, ArmorSlot.HELMET, class_1304.field_6169, cosmetic)) {
            this.method_4169(poseStack, bufferSource, abstractClientPlayerEntity, class_1304.field_6169, packedLight, this.method_4172(class_1304.field_6169));
        }
        // Cancelling unconditionally means the original body never runs, so the four calls above
        // are the only armor drawing.
        ci.cancel();
    }

    @Unique
    private boolean shouldRenderArmor(class_1309 entity, ArmorSlot armorSlot, class_1304 slot, EquippedCosmetics cosmetic) {
        // While WickeArmorPreview is rendering this entity, disabled slots are still drawn.
        if (!WickeArmorPreview.isRendering(entity) && cosmetic != null && cosmetic.isDisabled(armorSlot)) return false;
        class_1799 stack = entity.method_6118(slot);
        // An empty slot still goes on to method_4169, leaving empty-stack handling to it.
        if (stack.method_7960()) return true;
        // Bedrock armor items are drawn elsewhere.
        return !stack.method_57826(class_9334.field_49628) || !stack.method_57824(class_9334.field_49628).method_57450("BedrockArmor");
    }
}
