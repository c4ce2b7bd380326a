/*
 * Registers one boolean battle action in the global action set through the special action
 * parameters map. Once input actions are populated, the action is looked up by the same key and
 * set to priority 4 and disabled.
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
public abstract class VivecraftBattleRegistrationMixin {
	@Inject(method = "getSpecialActionParams()Ljava/util/Map;", at = @At("RETURN"))
	private void deltaclient$battleAction(CallbackInfoReturnable<Map<String, ActionParams>> cir) {
		cir.getReturnValue().put("delta.vr.key.battle", new ActionParams("suggested", "boolean", VRInputActionSet.GLOBAL));
	}

	@Inject(method = "populateInputActions()V", at = @At("RETURN"))
	private void deltaclient$battlePriority(CallbackInfo ci) {
		VRInputAction action = ((MCVR)(Object)this).getInputAction("delta.vr.key.battle");
		// Priority 4 is lower than the 60 given to the panel actions. The null check skips this
		// step when no action exists for the key.
		if (action != null) action.setPriority(4).setEnabled(false);
	}
}
