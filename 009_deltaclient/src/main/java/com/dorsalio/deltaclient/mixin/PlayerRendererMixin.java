/*
 * Changes how players are drawn. After the model pose is set, six model parts are forced visible
 * for players with an active skin-overlay composite. Before a player is drawn, the local player's
 * pose may be shifted by a time-reversal offset, and a player with a stored disguise may be drawn
 * by DisguiseRenderer instead of the vanilla model. Players shown in the armor preview skip both
 * the offset and the disguise.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.disguise.DisguiseRenderer;
import com.dorsalio.deltaclient.disguise.DisguiseRepository;
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview;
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
    @Inject(method = "method_4218(Lnet/minecraft/class_742;)V", at = @At("TAIL"))
    private void deltaclient$forceCostumeLayers(class_742 player, CallbackInfo ci) {
        // Players with no active composite keep the visibility that vanilla chose for these parts.
        if (!SkinOverlayClient.isCompositeActive(player.method_5667())) {
            return;
        }
        // The renderer's model is shared by all players, so these flags are set again on every
        // pose update rather than kept per player.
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
    private void deltaclient$renderDisguise(
            class_742 player,
            float entityYaw,
            float partialTicks,
            class_4587 poseStack,
            class_4597 buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        // A preview render skips the offset and the disguise, so the preview always shows the
        // vanilla model.
        if (WickeArmorPreview.isRendering(player)) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // The offset applies only to the local player, with no screen open and a perspective other
        // than class_5498.field_26664.
        if (player == minecraft.field_1724
                && minecraft.field_1755 == null
                && minecraft.field_1690.method_31044() != class_5498.field_26664) {
            class_243 vanillaFeet = player.method_30950(partialTicks);
            class_243 offset = DialgaTimeReversal.bodyOffset(partialTicks, vanillaFeet);
            if (offset != null) {
                // The pose stack is shifted before the vanilla or disguise drawing runs, so both
                // are drawn at the offset position.
                poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
            }
        }

        // The repository is checked before the renderer, so players without a disguise always go
        // straight to vanilla drawing.
        if (DisguiseRepository.get(player.method_5667()) == null) {
            return;
        }
        // Vanilla drawing is skipped only when the disguise render reports that it drew something;
        // a false result falls back to the normal model.
        if (DisguiseRenderer.render(player, partialTicks, poseStack, buffer, packedLight)) {
            ci.cancel();
        }
    }
}
