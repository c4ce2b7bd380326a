/*
 * Makes ScreenEventHandler refuse both drawing and dragging on any class_437 screen while
 * MinimapVisibility.shouldHideMinimap() is true, using the same switch as the minimap session
 * mixin.
 */
package com.dorsalio.deltaclient.mixin.journeymap;

import com.dorsalio.deltaclient.compat.MinimapVisibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "journeymap/client/event/handlers/ScreenEventHandler", remap = false)
public class ScreenEventHandlerMixin {

    @Inject(method = {"allowableDrawScreens(Lnet/minecraft/class_437;)Z",
            "allowableDragScreens(Lnet/minecraft/class_437;)Z"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$hideMinimap(CallbackInfoReturnable<Boolean> cir) {
        // The class_437 argument is not captured, so the decision depends only on the visibility
        // flag, never on which screen is open. When the flag is false, the original check decides.
        if (MinimapVisibility.shouldHideMinimap()) {
            cir.setReturnValue(false);
        }
    }
}
