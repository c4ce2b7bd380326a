/*
 * Cancels Vivecraft's simulated mouse presses and scroll events before they run whenever the
 * screen anchor blocks pointer input or the battle panels replace the screen pointer.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanels;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftScreenAnchor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/provider/InputSimulator", remap = false)
public abstract class VivecraftMonitorInputMixin {
    @Inject(
        method = {"pressMouse(II)V", "scrollMouse(DD)V"},
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void deltaclient$requireMonitorPointer(CallbackInfo ci) {
        // Either condition is enough on its own, and cancelling at HEAD means the simulator's own
        // handling never runs for that call.
        if (VivecraftScreenAnchor.blocksPointerInput()
            || VivecraftBattlePanels.replacesScreenPointer()) {
            ci.cancel();
        }
    }
}
