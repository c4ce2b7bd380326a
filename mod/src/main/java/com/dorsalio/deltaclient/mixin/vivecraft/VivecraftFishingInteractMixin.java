/*
 * Takes world interaction away from the interact tracker while fishing owns input. Fishing owns
 * input when VivecraftBridge is active and either the fishing client state or the VR fishing
 * controller asks to block world input. In that state the tracker reports itself inactive, and an
 * active pass falls back to the inactive routine. Binding processing drains every queued interact
 * click on every controller type and is then skipped. The battle panel interact mixin hooks the
 * same tracker methods, so either condition can switch this behaviour on.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.fishing.FishingClientState;
import com.dorsalio.deltaclient.vr.VivecraftBridge;
import com.dorsalio.deltaclient.vr.VrFishingController;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.client.VivecraftVRMod;
import org.vivecraft.client_vr.provider.ControllerType;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/gameplay/trackers/InteractTracker", remap = false)
public abstract class VivecraftFishingInteractMixin {
	@Shadow
	public abstract void inactiveProcess(class_746 player);

	@Unique
	private static boolean deltaclient$fishingOwnsInput() {
		return VivecraftBridge.isActive()
				&& (FishingClientState.shouldBlockWorldActions() || VrFishingController.blocksWorldInput());
	}

	@Inject(method = "isActive(Lnet/minecraft/class_746;)Z", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$disableFishingInteractions(CallbackInfoReturnable<Boolean> cir) {
		if (deltaclient$fishingOwnsInput()) cir.setReturnValue(false);
	}

	@Inject(method = "activeProcess(Lnet/minecraft/class_746;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$stopHeldFishingInteraction(class_746 player, CallbackInfo ci) {
		if (!deltaclient$fishingOwnsInput()) return;
		// Cancelling alone would just skip the active pass. Running the inactive routine first
		// puts the tracker through its inactive handling for this tick.
		this.inactiveProcess(player);
		ci.cancel();
	}

	@Inject(method = "processBindings()V", at = @At("HEAD"), cancellable = true, remap = false)
	private void deltaclient$consumeFishingInteractions(CallbackInfo ci) {
		if (!deltaclient$fishingOwnsInput()) return;
		// Every ControllerType value is visited because interact clicks are queued per controller.
		for (ControllerType hand : ControllerType.values()) {
			while (VivecraftVRMod.INSTANCE.keyVRInteract.consumeClick(hand)) {
				// Drain queued Vivecraft interact presses.
			}
		}
		ci.cancel();
	}
}
