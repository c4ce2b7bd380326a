/*
 * Hooks the OpenVR input provider for the battle input in three places. The battle defaults are
 * patched in after the action manifest is generated, and the battle input is polled at the start
 * of each input pass. Any action the battle input suppresses is released and has its pending
 * presses drained, and its normal processing is then cancelled.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattleInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;

@Mixin(value = MCOpenVR.class, remap = false)
public abstract class VivecraftBattleInputMixin {

	@Inject(method = "generateActionManifest()V", at = @At("RETURN"))
	private void deltaclient$battleDefaultBindings(CallbackInfo ci) {
		VivecraftBattleInput.patchGeneratedDefaults();
	}

	@Inject(method = "processInputs()V", at = @At("HEAD"))
	private void deltaclient$battleInput(CallbackInfo ci) {
		VivecraftBattleInput.poll((MCOpenVR)(Object)this);
	}

	@Inject(method = "processInputAction(Lorg/vivecraft/client_vr/provider/openvr_lwjgl/VRInputAction;)V", at = @At("HEAD"), cancellable = true)
	private void deltaclient$consumeBattleAction(VRInputAction action, CallbackInfo ci) {
		if (VivecraftBattleInput.suppresses(action)) {
			action.unpressBindingImmediately(action.isHanded() ? action.getCurrentHand() : null);
			if (!action.isHanded()) {
				// An unhanded binding is called repeatedly until it returns false, which drains
				// its queued presses so none are left after the cancel.
				while (action.keyBinding.method_1436()) {}
			}
			ci.cancel();
		}
	}
}
