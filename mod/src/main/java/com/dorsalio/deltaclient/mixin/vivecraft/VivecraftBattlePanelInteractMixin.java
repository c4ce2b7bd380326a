/*
 * Hands interaction over to the battle panel while VivecraftBridge reports that panel input is
 * blocked. Under that condition the interact tracker reports itself inactive, and an active pass
 * runs the tracker's inactive routine instead. Binding processing is skipped only after every
 * queued interact click has been consumed. All three hooks depend on the same single check, so
 * they switch on and off together.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.VivecraftBridge;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.client.VivecraftVRMod;
import org.vivecraft.client_vr.provider.ControllerType;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/gameplay/trackers/InteractTracker", remap = false)
public abstract class VivecraftBattlePanelInteractMixin {
	@Shadow
	public abstract void inactiveProcess(class_746 player);

	@Inject(method = "isActive(Lnet/minecraft/class_746;)Z", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$panelOwnsInteraction(CallbackInfoReturnable<Boolean> cir) {
		if (VivecraftBridge.blocksBattlePanelInput()) cir.setReturnValue(false);
	}

	@Inject(method = "activeProcess(Lnet/minecraft/class_746;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$releasePriorModule(class_746 player, CallbackInfo ci) {
		if (!VivecraftBridge.blocksBattlePanelInput()) return;
		// Calling the tracker's own inactive routine before cancelling means the tracker still
		// goes through its inactive handling, rather than skipping the pass entirely.
		inactiveProcess(player);
		ci.cancel();
	}

	@Inject(method = "processBindings()V", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$consumePanelInteract(CallbackInfo ci) {
		if (!VivecraftBridge.blocksBattlePanelInput()) return;
		for (ControllerType hand : ControllerType.values()) {
			// Each controller's queue is drained until it is empty, so clicks made while the panel
			// owns input are not handled once it lets go.
			while (VivecraftVRMod.INSTANCE.keyVRInteract.consumeClick(hand)) {}
		}
		ci.cancel();
	}
}
