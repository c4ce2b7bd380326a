/*
 * Post-processes the skin value returned by method_52814: SkinOverlayClient.maybeOverlay receives
 * a value read from the player through method_5667 along with the original skin, and its result
 * replaces the original when it is present.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {

    @ModifyReturnValue(method = "method_52814()Lnet/minecraft/class_8685;", at = @At("RETURN"))
    private class_8685 deltaclient$applySkinOverlay(class_8685 original) {
        class_742 self = (class_742) (Object) this;
        class_8685 overlaid = SkinOverlayClient.maybeOverlay(self.method_5667(), original);
        // A null from maybeOverlay means no overlay applies, so the unmodified skin value is
        // returned instead of null.
        return overlaid != null ? overlaid : original;
    }
}
