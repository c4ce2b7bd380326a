/*
 * Makes the minimap session's isActive() report false whenever
 * MinimapVisibility.shouldHideMinimap() is true; otherwise the original method runs unchanged.
 * @Pseudo lets the mixin apply without the target class on the compile classpath.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.compat.MinimapVisibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero/hud/minimap/module/MinimapSession", remap = false)
public class XaeroMinimapSessionMixin {

    @Inject(method = "isActive()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$hideMinimap(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on the cancellable callback skips the original body entirely.
        if (MinimapVisibility.shouldHideMinimap()) {
            cir.setReturnValue(false);
        }
    }
}
