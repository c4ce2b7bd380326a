/*
 * Replaces the look direction used for a right-click with a given controller whenever the fishing
 * integration supplies a motion use direction for that controller index.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftFishingIntegration;

import net.minecraft.class_1657;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/gameplay/VRPlayer", remap = false)
public abstract class VivecraftFishingAimMixin {
	@Inject(
			method = "getRightClickLookOverride(Lnet/minecraft/class_1657;I)Lorg/joml/Vector3fc;",
			at = @At("RETURN"),
			cancellable = true,
			remap = false
	)
	private void deltaclient$fishingMotionAim(class_1657 player, int controller, CallbackInfoReturnable<Vector3fc> cir) {
		Vector3fc direction = VivecraftFishingIntegration.motionUseDirection(controller);
		// The hook runs at the original method's return, so a null direction leaves the computed
		// result unchanged and a non-null direction replaces it.
		if (direction != null) cir.setReturnValue(direction);
	}
}
