/*
 * Makes Bobby's isEnabled return false whenever PortalSceneContext is active, switching Bobby off
 * for as long as that context lasts.
 */
package com.dorsalio.deltaclient.mixin.bobby;

import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import de.johni0702.minecraft.bobby.Bobby;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = Bobby.class, remap = false)
public abstract class BobbyPreviewGuardMixin {
    @Inject(method = "isEnabled()Z", at = @At("HEAD"), cancellable = true)
    private void delta$disableForPreview(CallbackInfoReturnable<Boolean> cir) {
        // Outside an active context, isEnabled runs unchanged and returns Bobby's own answer.
        if (PortalSceneContext.isActive()) cir.setReturnValue(false);
    }
}
