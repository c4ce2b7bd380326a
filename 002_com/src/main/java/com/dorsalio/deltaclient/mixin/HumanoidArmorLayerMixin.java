package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides HumanoidArmorLayer to respect BedrockArmor flags while also honoring
 * per-slot disable state.
 */
@Mixin(class_970.class)
public abstract class HumanoidArmorLayerMixin {

    /**
     * Vanilla per-slot armor draw, called directly in place of the original body.
     */
    @Shadow protected abstract void method_4169(class_4587 poseStack, class_4597 buffer, class_1309 entity, class_1304 slot, int packedLight, class_572<class_1309> model);
    @Shadow protected abstract class_572<class_1309> method_4172(class_1304 slot);

    /**
     * Replaces vanilla armor rendering: each slot is checked and drawn here, then the original is
     * cancelled.
     */
    @Inject(method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$render(class_4587 poseStack, class_4597 buffer, int packedLight, class_1309 entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch,
            CallbackInfo ci) {
        EquippedCosmetics playerData = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics().get(entity.method_5667());

        // Slots are drawn chest, legs, feet, head, the same order vanilla uses.
        if (shouldRenderArmor(entity, ArmorSlot.CHESTPLATE, class_1304.field_6174, playerData)) {
            method_4169(poseStack, buffer, entity, class_1304.field_6174, packedLight, method_4172(class_1304.field_6174));
        }
        if (shouldRenderArmor(entity, ArmorSlot.LEGGINGS, class_1304.field_6172, playerData)) {
            method_4169(poseStack, buffer, entity, class_1304.field_6172, packedLight, method_4172(class_1304.field_6172));
        }
        if (shouldRenderArmor(entity, ArmorSlot.BOOTS, class_1304.field_6166, playerData)) {
            method_4169(poseStack, buffer, entity, class_1304.field_6166, packedLight, method_4172(class_1304.field_6166));
        }
        if (shouldRenderArmor(entity, ArmorSlot.HELMET, class_1304.field_6169, playerData)) {
            method_4169(poseStack, buffer, entity, class_1304.field_6169, packedLight, method_4172(class_1304.field_6169));
        }
        // Always cancelled, so vanilla never draws armor a second time.
        ci.cancel();
    }

    @Unique
    private boolean shouldRenderArmor(class_1309 entity, ArmorSlot slot, class_1304 equipmentSlot, EquippedCosmetics playerData) {
        // A disabled cosmetic slot hides that armor piece regardless of the item.
        if (playerData != null && playerData.isDisabled(slot)) {
            return false;
        }

        class_1799 itemStack = entity.method_6118(equipmentSlot);
        // Empty slots still go to the vanilla draw, which skips them; only items whose custom data
        // has a BedrockArmor key are held back.
        return itemStack.method_7960()
                || !itemStack.method_57826(class_9334.field_49628)
                || !((class_9279) itemStack.method_57824(class_9334.field_49628)).method_57450("BedrockArmor");
    }
}
