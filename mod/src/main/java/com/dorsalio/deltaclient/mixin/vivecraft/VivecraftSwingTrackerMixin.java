/*
 * Vetoes the isActive check of Vivecraft's swing, eating and bow trackers. It forces false
 * whenever the bridge, the capture controller, the fishing controller or the fishing client state
 * reports that world or physical-swing actions are blocked. Before any of those checks, a present
 * player for which method_6115 is true leaves the tracker's own result untouched.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.fishing.FishingClientState;
import com.dorsalio.deltaclient.vr.VivecraftBridge;
import com.dorsalio.deltaclient.vr.VrCaptureController;
import com.dorsalio.deltaclient.vr.VrFishingController;

import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {
                "org/vivecraft/client_vr/gameplay/trackers/SwingTracker",
                "org/vivecraft/client_vr/gameplay/trackers/EatingTracker",
                "org/vivecraft/client_vr/gameplay/trackers/BowTracker"
        },
        remap = false)
public abstract class VivecraftSwingTrackerMixin {
    @Inject(
            method = "isActive(Lnet/minecraft/class_746;)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void deltaclient$preventPhysicalItemInteraction(CallbackInfoReturnable<Boolean> cir) {
        // The player can be null, and in that case the block checks still run.
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && player.method_6115()) {
            return;
        }
        if (VivecraftBridge.blocksWorldInteraction()
                || VrCaptureController.suppressesPhysicalSwing()
                || VrFishingController.suppressesPhysicalSwing()
                || FishingClientState.shouldBlockWorldActions()) {
            // Only a false veto is ever forced; otherwise the original isActive logic runs.
            cir.setReturnValue(false);
        }
    }
}
