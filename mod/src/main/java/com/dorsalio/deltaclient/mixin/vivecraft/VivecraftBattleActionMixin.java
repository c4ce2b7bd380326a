/*
 * Zeroes the axis readings of a VR input action while either the battle input or the battle panel
 * input suppresses it. Each of the three axis getters is intercepted at its head, and this action
 * is checked against both suppression checks. If either one claims the action, the getter returns
 * a zero value and its own body does not run. The delta flag is ignored, so absolute reads and
 * delta reads are both zeroed.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattleInput;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanelInput;

import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;

@Mixin(value = VRInputAction.class, remap = false)
public abstract class VivecraftBattleActionMixin {
	@Inject(method = "getAxis1D(Z)F", at = @At("HEAD"), cancellable = true)
	private void deltaclient$battleAxis1D(boolean delta, CallbackInfoReturnable<Float> cir) {
		if (VivecraftBattleInput.suppresses((VRInputAction)(Object)this)
				|| VivecraftBattlePanelInput.suppresses((VRInputAction)(Object)this)) {
			cir.setReturnValue(0.0F);
		}
	}

	@Inject(method = "getAxis2D(Z)Lorg/joml/Vector2fc;", at = @At("HEAD"), cancellable = true)
	private void deltaclient$battleAxis2D(boolean delta, CallbackInfoReturnable<Vector2fc> cir) {
		if (VivecraftBattleInput.suppresses((VRInputAction)(Object)this)
				|| VivecraftBattlePanelInput.suppresses((VRInputAction)(Object)this)) {
			// A new JOML vector starts with every component at zero, so a suppressed 2D read
			// returns (0, 0) and a 3D read returns (0, 0, 0).
			cir.setReturnValue(new Vector2f());
		}
	}

	@Inject(method = "getAxis3D(Z)Lorg/joml/Vector3fc;", at = @At("HEAD"), cancellable = true)
	private void deltaclient$battleAxis3D(boolean delta, CallbackInfoReturnable<Vector3fc> cir) {
		if (VivecraftBattleInput.suppresses((VRInputAction)(Object)this)
				|| VivecraftBattlePanelInput.suppresses((VRInputAction)(Object)this)) {
			cir.setReturnValue(new Vector3f());
		}
	}
}
