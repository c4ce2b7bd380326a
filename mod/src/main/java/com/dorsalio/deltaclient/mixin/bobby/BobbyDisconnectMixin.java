/*
 * Hooks the start of method_18096 on class_310 so BobbyPortalCache first captures portal terrain
 * and then resets its connection state.
 */
package com.dorsalio.deltaclient.mixin.bobby;

import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class BobbyDisconnectMixin {
    @Inject(method = "method_18096(Lnet/minecraft/class_437;Z)V", at = @At("HEAD"))
    private void delta$capturePortalTerrain(CallbackInfo ci) {
        // Capture runs before resetConnection, so it works on the cache state of the connection
        // being left rather than on a reset one.
        BobbyPortalCache.captureBeforeDisconnect();
        BobbyPortalCache.resetConnection();
    }
}
