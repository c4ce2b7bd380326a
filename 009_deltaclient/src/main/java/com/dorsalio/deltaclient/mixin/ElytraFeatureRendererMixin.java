/*
 * Replaces elytra drawing for class_742 players wearing class_1802.field_8833 in slot
 * class_1304.field_6174, hooking the head of method_17161. A cosmetic that disables
 * ArmorSlot.ELYTRA cancels drawing entirely; items whose custom data names ServerItem ultra_elytra
 * or aether_elytra_chestplate get a tinted texture from AetherArmorTintTextures; otherwise
 * deltaclient$getCloakForPlayer supplies a cloak texture. Any case that cancels nothing leaves the
 * original method to run. Matty cloaks get a second pass with an _emissive texture through a layer
 * built by deltaclient$makeLayer.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures;
import com.dorsalio.deltaclient.cosmetic.ArmorSlot;
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics;
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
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
import net.minecraft.class_9334;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Renders the elytra with the ultra elytra tint texture or the player's cloak texture,
 * plus an emissive layer for animated cloaks.
 */
@Mixin(class_979.class)
public abstract class ElytraFeatureRendererMixin<T extends class_1309, M extends class_583<T>> extends class_3887<T, M>
{
    /**
     * The same model draws both the base pass and the emissive pass.
     */
    @Shadow
    @Final
    private class_563<T> field_4852;

    public ElytraFeatureRendererMixin(class_3883<T, M> renderer, class_5599 loader)
    {
        super(renderer);
    }

    @Inject(method = "Lnet/minecraft/class_979;method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    public void render(class_4587 matrixstack, class_4597 bufferSource, int packedLight, T abstractClientPlayerEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci)
    {
        // Other entity types never cancel, so the original method draws them.
        if (abstractClientPlayerEntity instanceof class_742)
        {
            class_742 player = (class_742) abstractClientPlayerEntity;
            var equippableOpt = abstractClientPlayerEntity.method_6118(class_1304.field_6174);
            if (!equippableOpt.method_31574(class_1802.field_8833))
            {
                // Returning without cancelling keeps the original rendering.
                return;
            }
            EquippedCosmetics cosmetic = EquippedCosmeticsRepository.INSTANCE.getPlayerCosmetics().get(abstractClientPlayerEntity.method_5667());
            // A null entry means no cosmetics data, so nothing is hidden.
            if (cosmetic != null)
            {
                if (cosmetic.isDisabled(ArmorSlot.ELYTRA))
                {
                    ci.cancel();
                    return;
                }
            }
            var itemData = equippableOpt.method_57824(class_9334.field_49628);
            // An empty string when the stack has no custom data makes both ID checks below fail.
            var serverItemId = itemData == null ? "" : itemData.method_57463().method_10558("ServerItem");
            class_2960 texture;
            if ("ultra_elytra".equals(serverItemId) || "aether_elytra_chestplate".equals(serverItemId))
            {
                // itemData cannot be null here, since an empty ID never matches either name.
                texture = AetherArmorTintTextures.INSTANCE.textureFor(AetherArmorTintTextures.ULTRA_ELYTRA, class_1304.field_6174, itemData.method_57463());
            } else
            {
                texture = deltaclient$getCloakForPlayer(player);
                // Falls back to the original rendering when there is no cloak, the cloak lies
                // outside the delta namespace, or method_7348 returns false for
                // class_1664.field_7559.
                if (texture == null || !texture.method_12836().equals("delta") || !player.method_7348(class_1664.field_7559))
                {
                    return;
                }
            }
            // Cancelling only after a texture is chosen means every earlier return keeps the
            // original path.
            ci.cancel();

            matrixstack.method_22903();
            // The push pairs with the final pop at the end, which undoes this 0.125 z offset.
            matrixstack.method_46416(0.0f, 0.0f, 0.125f);

            this.method_17165().method_17081(this.field_4852);

            this.field_4852.method_17079(abstractClientPlayerEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

            class_4588 vertexconsumer = class_918.method_27952(bufferSource, class_1921.method_25448(texture), equippableOpt.method_7958());
            this.field_4852.method_60879(matrixstack, vertexconsumer, packedLight, class_4608.field_21444);

            // The check is on the path without namespace; matty cloaks always resolve to one of
            // the numbered frames.
            if (texture.method_12832().startsWith("textures/cloaks/matty_"))
            {
                matrixstack.method_22903();
                // For example, delta:textures/cloaks/matty_2.png splits to
                // delta:textures/cloaks/matty_2, giving
                // delta:textures/cloaks/matty_2_emissive.png.
                var emissiveTexture = class_2960.method_60654((texture.toString().split(".png")[0]) + "_emissive.png");
                var renderTypeemissive = bufferSource.getBuffer(deltaclient$makeLayer(emissiveTexture, true, true));
                this.field_4852.method_60879(matrixstack, renderTypeemissive, packedLight, class_4608.field_21444);
                matrixstack.method_22909();
            }

            matrixstack.method_22909();
        }
    }


    @Unique
    public class_2960 deltaclient$getCloakForPlayer(class_742 player) {
        // A backpack or shirt cosmetic suppresses the cloak; the null result sends rendering back
        // to the original method.
        if (EquippedCosmeticsRepository.getCosmetic(player.method_5667(), CosmeticCategory.BACKPACK) != null) return null;
        if (EquippedCosmeticsRepository.getCosmetic(player.method_5667(), CosmeticCategory.SHIRT) != null) return null;
        var cloak = EquippedCosmeticsRepository.cloakCache.get(player.method_5667());
        if (cloak==null) return null;
        // Animated cloak: cycles through three frames, ten ticks each.
        if (cloak.toString().startsWith("delta:textures/cloaks/matty_")) {
            // With field_6012 = 47, 47 / 10 = 4 and 4 % 3 = 1, so frame matty_2 is drawn.
            int frame = (player.field_6012 / 10) % 3;
            return class_2960.method_60654("delta:textures/cloaks/matty_" + (frame + 1) + ".png");
        }
        return cloak;
    }

    @Unique
    public class_1921 deltaclient$makeLayer(class_2960 locationIn, boolean emissiveIn, boolean transparentIn) {

        // Shader choice: emissive and transparent gives field_38344, transparent only field_29407,
        // neither field_29451, and emissive but opaque falls back to field_38344; transparency
        // picks field_21370 over field_21364.
        var state = class_1921.class_4688.method_23598().method_34578(emissiveIn && transparentIn ? class_4668.field_38344 : !emissiveIn && transparentIn ? class_4668.field_29407 : !emissiveIn && !transparentIn ? class_4668.field_29451 : class_4668.field_38344).method_34577(new class_4668.class_4683(locationIn, false, false)).method_23615(transparentIn ? class_4668.field_21370 : class_4668.field_21364).method_23603(class_4668.field_21344).method_23616(class_4668.field_21349).method_23611(class_4668.field_21385).method_23617(false);
        // Each call builds a new layer under the same name, with a buffer size of 256.
        return class_1921.method_24049("elytra_emissive_layer", class_290.field_1580, class_293.class_5596.field_27382, 256, true, transparentIn, state);
    }
}
