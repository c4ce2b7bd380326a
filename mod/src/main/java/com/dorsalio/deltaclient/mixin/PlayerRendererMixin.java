/*
 * Adjusts how players are drawn. It forces six model parts on for players with an active skin
 * composite, shifts the local player's body for several cinematics, and lets a disguise renderer
 * replace the normal player render. The body shifts are pushed onto the pose stack before the
 * disguise check, so they move both the disguise and the vanilla draw.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.disguise.DisguiseRenderer;
import com.dorsalio.deltaclient.disguise.DisguiseRepository;
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture;
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview;
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent;
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient;

import net.minecraft.class_1007;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    /**
     * Runs at TAIL so these assignments override whatever field_3665 values method_4218 itself set
     * for the same parts.
     */
    @Inject(method = "method_4218(Lnet/minecraft/class_742;)V", at = @At("TAIL"))
    private void deltaclient$forceCostumeLayers(class_742 player, CallbackInfo ci) {
        if (!SkinOverlayClient.isCompositeActive(player.method_5667())) {
            return;
        }
        // The model comes from the renderer through method_4038. field_3665 is set true on six of
        // its parts, but only for players whose UUID SkinOverlayClient reports as
        // composite-active.
        class_591<class_742> model =
            ((class_1007) (Object) this).method_4038();
        model.field_3394.field_3665 = true;
        model.field_3483.field_3665 = true;
        model.field_3484.field_3665 = true;
        model.field_3486.field_3665 = true;
        model.field_3482.field_3665 = true;
        model.field_3479.field_3665 = true;
    }

    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$renderDisguise(class_742 player, float entityYaw,
                                            float partialTicks, class_4587 poseStack,
                                            class_4597 buffer, int packedLight,
                                            CallbackInfo ci) {
        // Leave the armour preview's render pass untouched.
        if (com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview
                .isRendering(player)) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // Body offsets apply only to the local player (field_1724), only while field_1755 is null,
        // and only when method_31044 does not return class_5498.field_26664.
        if (player == minecraft.field_1724
            && minecraft.field_1755 == null
            && minecraft.field_1690.method_31044() != class_5498.field_26664) {
            // Translations accumulate on the pose stack in order: the rewind offset first, then
            // the descent drop, then UltraSpaceDeparture's pose. For example, a bodyDrop of 1.5
            // adds a translation of (0, -1.5, 0).
            class_243 vanillaFeet = player.method_30950(partialTicks);
            class_243 rewindFeet = DialgaTimeReversal.bodyOffset(partialTicks, vanillaFeet);
            if (rewindFeet != null) {
                poseStack.method_22904(rewindFeet.field_1352, rewindFeet.field_1351, rewindFeet.field_1350);
            }
            double descent = ExplorerKitDescent.bodyDrop(player, partialTicks);
            if (descent > 0.0) {
                poseStack.method_22904(0, -descent, 0);
            }
            com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture
                .applyPlayerPose(minecraft.field_1724,
                    partialTicks, poseStack);
        }

        java.util.UUID providerUuid = player.method_5667();
        // Without a stored disguise, the vanilla render proceeds and keeps any offsets pushed
        // above.
        if (DisguiseRepository.get(providerUuid) == null) {
            return;
        }
        // The render is cancelled only when DisguiseRenderer.render returns true; on false, the
        // vanilla player render runs as well.
        if (DisguiseRenderer.render(player, partialTicks, poseStack, buffer, packedLight)) {
            ci.cancel();
        }
    }
}
