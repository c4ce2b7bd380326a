/*
 * Registers two boolean actions in the mod action set, one for the battle panel and one for
 * grabbing the battle log, by adding them to the special action parameters map. Once input actions
 * are populated, each is looked up by the same key and set to priority 60 and disabled. The keys
 * are repeated literally in both methods, so renaming one means renaming it in both places.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.client_vr.provider.ActionParams;
import org.vivecraft.client_vr.provider.MCVR;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;
import org.vivecraft.client_vr.provider.openvr_lwjgl.control.VRInputActionSet;

@Mixin(value = MCVR.class, remap = false)
public abstract class VivecraftBattlePanelRegistrationMixin {
	@Inject(method = "getSpecialActionParams()Ljava/util/Map;", at = @At("RETURN"))
	private void deltaclient$panelAction(CallbackInfoReturnable<Map<String, ActionParams>> cir) {
		cir.getReturnValue().put("delta.vr.key.battle_panel", new ActionParams("suggested", "boolean", VRInputActionSet.MOD));
		cir.getReturnValue().put("delta.vr.key.battle_log_grab", new ActionParams("suggested", "boolean", VRInputActionSet.MOD));
	}

	@Inject(method = "populateInputActions()V", at = @At("RETURN"))
	private void deltaclient$panelPriority(CallbackInfo ci) {
		VRInputAction action = ((MCVR)(Object)this).getInputAction("delta.vr.key.battle_panel");
		// A key with no action gives null and is skipped. Each action that is found starts out
		// disabled and stays that way until something enables it.
		if (action != null) action.setPriority(60).setEnabled(false);
		VRInputAction grab = ((MCVR)(Object)this).getInputAction("delta.vr.key.battle_log_grab");
		if (grab != null) grab.setPriority(60).setEnabled(false);
	}
}
