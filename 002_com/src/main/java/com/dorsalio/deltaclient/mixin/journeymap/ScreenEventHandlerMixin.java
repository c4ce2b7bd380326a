/*
 * Forces the handler's screen checks for drawing and for dragging to answer false while
 * MinimapVisibility says the minimap should be hidden. The check runs at the head of both methods,
 * so the handler's own logic is skipped for that call.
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
	@Inject(method = {"allowableDrawScreens(Lnet/minecraft/class_437;)Z", "allowableDragScreens(Lnet/minecraft/class_437;)Z"}, at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$hideMinimapInBattle(CallbackInfoReturnable<Boolean> cir) {
		// If the minimap is not hidden, the callback is left untouched and the handler's normal
		// result stands.
		if (MinimapVisibility.shouldHideMinimap()) {
			cir.setReturnValue(false);
		}
	}
}
