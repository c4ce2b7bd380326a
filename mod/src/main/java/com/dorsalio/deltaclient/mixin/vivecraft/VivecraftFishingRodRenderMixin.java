/*
 * Applies a uniform 1.8 factor on all three axes to the item pose when the stack's item is a
 * class_1787, VR is active, and the player is not seated. The hook runs at the tail of both the
 * first-person and the third-person transform methods. The factor is therefore added on top of the
 * pose Vivecraft has already built and affects everything drawn with that pose afterwards.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import net.minecraft.class_1268;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.vivecraft.api.client.VRClientAPI;
import org.vivecraft.client_vr.render.VivecraftItemRendering;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/render/VivecraftItemRendering", remap = false)
public abstract class VivecraftFishingRodRenderMixin {
	@Inject(
			method = {
					"applyFirstPersonItemTransforms(Lnet/minecraft/class_4587;Lorg/vivecraft/client_vr/render/VivecraftItemRendering$VivecraftItemTransformType;ZLnet/minecraft/class_742;FFLnet/minecraft/class_1799;Lnet/minecraft/class_1268;)V",
					"applyThirdPersonItemTransforms(Lnet/minecraft/class_4587;Lorg/vivecraft/client_vr/render/VivecraftItemRendering$VivecraftItemTransformType;ZLnet/minecraft/class_742;FFLnet/minecraft/class_1799;Lnet/minecraft/class_1268;)V"
			},
			at = @At("TAIL"),
			remap = false
	)
	private static void deltaclient$scaleFishingRod(
			class_4587 poses,
			VivecraftItemRendering.VivecraftItemTransformType transformType,
			boolean mainHand,
			class_742 player,
			float equippedProgress,
			float partialTick,
			class_1799 stack,
			class_1268 hand,
			CallbackInfo ci
	) {
		// Stacks holding any other item return before the VR API is queried, so they keep their
		// normal transforms.
		if (!(stack.method_7909() instanceof class_1787)) {
			return;
		}

		VRClientAPI api = VRClientAPI.instance();
		// Outside VR, and in seated play, the pose is left exactly as Vivecraft set it.
		if (!api.isVRActive() || api.isSeated()) {
			return;
		}

		// All three axes use the same value, so proportions are preserved. Changing one axis alone
		// would distort the item.
		poses.method_22905(1.8F, 1.8F, 1.8F);
	}
}
