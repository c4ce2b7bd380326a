/*
 * Changes player rendering at two points. After method_4218, if SkinOverlayClient reports a
 * composite for the player's method_5667 id, field_3665 is set true on six parts of the player
 * model. Before method_4215, the local player's model may be shifted by the Dialga time reversal's
 * body offset. A player with a disguise may then be drawn by DisguiseRenderer instead of the
 * normal render.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.disguise.DisguiseRenderer;
import com.dorsalio.deltaclient.disguise.DisguiseRepository;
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
        if (!SkinOverlayClient.isCompositeActive(player.method_5667())) return;
        // Unchecked cast of the method_4038 result to the player model type, which lets the six
        // part fields be reached.
        class_591<class_742> model = ((class_591<class_742>) ((class_1007) (Object) this).method_4038());
        // Set only to true, and only while the composite is active; otherwise the values the
        // original method left stay in place.
        model.field_3394.field_3665 = true;
        model.field_3483.field_3665 = true;
        model.field_3484.field_3665 = true;
        model.field_3486.field_3665 = true;
        model.field_3482.field_3665 = true;
        model.field_3479.field_3665 = true;
    }

    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$renderDisguise(class_742 player, float entityYaw, float partialTicks,
                                            class_4587 poseStack, class_4597 buffer, int packedLight,
                                            CallbackInfo ci) {
        // Outside first person and with no screen open, move the local player's
        // model by the Dialga time reversal's body offset.
        class_310 minecraft = class_310.method_1551();
        if (player == minecraft.field_1724
                && minecraft.field_1755 == null
                && minecraft.field_1690.method_31044() != class_5498.field_26664) {
            // The interpolated feet position goes to bodyOffset, and a null result means no
            // translation.
            class_243 vanillaFeet = player.method_30950(partialTicks);
            class_243 offset =
                    DialgaTimeReversal.bodyOffset(partialTicks, vanillaFeet);
            if (offset != null) {
                // Translated without a push or pop here, so the shift carries into the rest of
                // this render call, including a disguise render.
                poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
            }
        }

        // Players with no disguise entry get the normal render, though the offset above still
        // applies.
        if (DisguiseRepository.get(player.method_5667()) == null) return;
        // Cancels only when DisguiseRenderer.render returns true; false falls back to the original
        // player render.
        if (DisguiseRenderer.render(player, partialTicks, poseStack, buffer, packedLight)) {
            ci.cancel();
        }
    }
}
