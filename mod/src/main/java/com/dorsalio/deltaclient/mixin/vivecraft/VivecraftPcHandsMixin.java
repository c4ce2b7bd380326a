/*
 * Runs VivecraftPcHands.useTrackedPcHands once at the end of each VRPlayer preRender call and
 * ignores the partial-tick argument.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftPcHands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = "org/vivecraft/client_vr/gameplay/VRPlayer",
    remap = false
)
public abstract class VivecraftPcHandsMixin {
    /**
     * TAIL places the call after preRender's own work, so it sees the state that preRender leaves.
     */
    @Inject(method = "preRender(F)V", at = @At("TAIL"), remap = false, require = 1)
    private void deltaclient$physicalPcHands(float partialTick, CallbackInfo ci) {
        VivecraftPcHands.useTrackedPcHands();
    }
}
