/*
 * Makes HandRenderer.canRender return false at its head whenever a portal scene context is active,
 * so no hands render in that pass. Otherwise the original check runs unchanged.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.irisshaders.iris.pathways.HandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = HandRenderer.class, remap = false)
public abstract class IrisPortalHandMixin {
    @Inject(method = "canRender(Lnet/minecraft/class_4184;Lnet/minecraft/class_757;)Z",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void delta$noRemoteHands(CallbackInfoReturnable<Boolean> cir) {
        if (PortalSceneContext.isActive()) {
            cir.setReturnValue(false);
        }
    }
}
