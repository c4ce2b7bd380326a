/*
 * Mirrors the battle input hooks for the battle panel. Default bindings are patched after the
 * manifest is generated, and panel input is polled at the head of each input pass. Actions the
 * panel suppresses are released, drained and kept from normal processing. The target class is the
 * same one the battle input mixin hooks, so both sets of injectors apply to the same methods.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanelInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.vivecraft.client_vr.provider.HandedKeyBinding;
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;

@Mixin(value = MCOpenVR.class, remap = false)
public abstract class VivecraftBattlePanelInputMixin {
	@Inject(method = "generateActionManifest()V", at = @At("RETURN"))
	private void deltaclient$panelDefaultBindings(CallbackInfo ci) {
		VivecraftBattlePanelInput.patchGeneratedDefaults();
	}

	@Inject(method = "processInputs()V", at = @At("HEAD"))
	private void deltaclient$panelInput(CallbackInfo ci) {
		VivecraftBattlePanelInput.poll((MCOpenVR)(Object)this);
	}

	@Inject(method = "processInputAction(Lorg/vivecraft/client_vr/provider/openvr_lwjgl/VRInputAction;)V", at = @At("HEAD"), cancellable = true)
	private void deltaclient$consumePanelAction(VRInputAction action, CallbackInfo ci) {
		if (!VivecraftBattlePanelInput.suppresses(action)) return;
		action.unpressBindingImmediately(action.isHanded() ? action.getCurrentHand() : null);
		// Handed bindings keep clicks per hand, so they are drained for the action's current hand.
		// All other bindings are drained by calling the plain method until it returns false.
		if (action.keyBinding instanceof HandedKeyBinding handed) {
			while (handed.consumeClick(action.getCurrentHand())) {}
		} else {
			while (action.keyBinding.method_1436()) {}
		}
		ci.cancel();
	}
}
