/*
 * Replaces elytra rendering for client players with a custom texture when one applies. A
 * server-tagged elytra gets a tinted texture chosen from the ServerItem field of the item's custom
 * data. Otherwise the player's cached cloak is used, but only for textures in the delta namespace
 * and only when the player shows the model part tested here. When a texture is chosen, the vanilla
 * render is cancelled and the elytra model is drawn with it, plus an emissive overlay for animated
 * matty_ cloaks. Every path, early returns included, runs between CosmeticStats.begin and end
 * through the finally block.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures;
import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;
import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats;
import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.perf.PlayerLod;
import com.dorsalio.deltaclient.render.DeltaRenderTypes;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_563;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_918;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {

    /**
     * The elytra model the vanilla layer draws with, reused so the custom texture gets the same
     * model and pose.
     */
    @Shadow
    @Final
    private class_563<T> field_4852;

    public ElytraFeatureRendererMixin(class_3883<T, M> renderer, class_5599 modelLoader) {
        super(renderer);
    }

    @Inject(method = "Lnet/minecraft/class_979;method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    public void render(class_4587 poseStack, class_4597 buffer, int packedLight, T livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        CosmeticStats.begin();
        try {
        // Non-player entities, and players without an elytra in the chest slot, return without
        // cancelling, so vanilla draws them.
        if (!(livingEntity instanceof class_742)) return;

        class_1799 itemStack = livingEntity.method_6118(class_1304.field_6174);
        if (!itemStack.method_31574(class_1802.field_8833)) return;

        class_742 abstractClientPlayerEntity = (class_742) livingEntity;
        // When PlayerLod hides the cape layer, the elytra is cancelled outright instead of falling
        // back to vanilla.
        if (PlayerLod.hideLayer(abstractClientPlayerEntity, PerfFlags.LOD_CAPES, 0f)) {
            ci.cancel();
            return;
        }

        // Players with no entry in the repository get null and skip the disabled check.
        EquippedCosmetics equippedCosmetics = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics().get(livingEntity.method_5667());

        if (equippedCosmetics != null && equippedCosmetics.isDisabled(ArmorSlot.ELYTRA)) {
            ci.cancel();
            return;
        }

        class_9279 aetherLoreComponent = itemStack.method_57824(class_9334.field_49628);
        // When the component is absent neither tagged name can match, so the first branch runs
        // only with a non-null component.
        String serverItem = aetherLoreComponent == null ? "" : aetherLoreComponent.method_57463().method_10558("ServerItem");
        class_2960 identifier;

        if ("ultra_elytra".equals(serverItem) || "aether_elytra_chestplate".equals(serverItem)) {
            identifier = AetherArmorTintTextures.INSTANCE.textureFor(AetherArmorTintTextures.ULTRA_ELYTRA,
                    class_1304.field_6174, aetherLoreComponent.method_57463());
        } else {
            identifier = deltaclient$getCloakForPlayer(abstractClientPlayerEntity);
            // A missing cloak, a cloak outside the delta namespace, or a player hiding the tested
            // model part keeps the vanilla elytra.
            if (identifier == null ||
                    !identifier.method_12836().equals("delta") || !abstractClientPlayerEntity.method_7348(class_1664.field_7559))
                return;
        }

        // Cancelling only at this point means every earlier return leaves the vanilla render in
        // place.
        ci.cancel();

        poseStack.method_22903();
        poseStack.method_46416(0.0F, 0.0f, 0.125F);
        method_17165().method_17081(field_4852);
        field_4852.method_17079(livingEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        class_4588 vertexConsumer = class_918.method_27952(buffer, class_1921.method_25448(identifier), itemStack.method_7958());
        field_4852.method_60879(poseStack, vertexConsumer, packedLight, class_4608.field_21444);
        // Only matty_ cloaks get the emissive pass. Its texture is the cloak path with _emissive
        // before .png, so delta:textures/cloaks/matty_2.png becomes
        // delta:textures/cloaks/matty_2_emissive.png.
        if (identifier.method_12832().startsWith("textures/cloaks/matty_")) {
            poseStack.method_22903();
            class_2960 emissive = class_2960.method_60654(identifier.toString().split(".png")[0] + "_emissive.png");
            // Both flags are true, so the overlay layer is translucent and has no outline.
            class_4588 vertexConsumer2 = buffer.getBuffer(deltaclient$makeLayer(emissive, true, true));
            field_4852.method_60879(poseStack, vertexConsumer2, packedLight, class_4608.field_21444);
            poseStack.method_22909();
        }
        poseStack.method_22909();
        } finally {
            CosmeticStats.end();
        }
    }

    @Unique
    public class_2960 deltaclient$getCloakForPlayer(class_742 playerEntity) {
        // A backpack or shirt cosmetic suppresses the cloak. Returning null here leads the caller
        // to keep the vanilla elytra.
        if (EquippedCosmeticsRepository.getCosmetic(playerEntity.method_5667(), CosmeticCategory.BACKPACK) != null || EquippedCosmeticsRepository.getCosmetic(playerEntity.method_5667(), CosmeticCategory.SHIRT) != null) {
            return null;
        }

        // A cache miss also returns null, with the same vanilla fallback.
        class_2960 result = EquippedCosmeticsRepository.cloakCache.get(playerEntity.method_5667());

        if (result == null) {
            return null;
        }

        if (result.toString().startsWith("delta:textures/cloaks/matty_")) {
            // Cycles three frames of 10 ticks each, counted by field_6012. At 25 the frame is
            // (25/10)%3 = 2, giving matty_3.png. At 30 it wraps to 0, giving matty_1.png.
            int frame = (playerEntity.field_6012 / 10) % 3;
            return class_2960.method_60654("delta:textures/cloaks/matty_" + (frame + 1) + ".png");
        }

        return result;
    }

    @Unique
    public class_1921 deltaclient$makeLayer(class_2960 resourceLocation, boolean translucent, boolean noOutline) {
        // Every emissive layer uses the name elytra_emissive_layer; layers differ only by texture
        // and flags.
        return DeltaRenderTypes.entityLayer("elytra_emissive_layer", resourceLocation, translucent, noOutline);
    }
}
