/*
 * Hooks Vivecraft's OpenVR input loop. VivecraftRealtimeInput polls the provider at the start of
 * each processInputs call. Any processInputAction call for a suppressed action releases that
 * action's binding and is cancelled instead of being processed.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftRealtimeInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;

@Mixin(value = MCOpenVR.class, remap = false)
public abstract class VivecraftRealtimeInputMixin {
    @Inject(method = "processInputs()V", at = @At("HEAD"))
    private void deltaclient$realtimeStick(CallbackInfo ci) {
        VivecraftRealtimeInput.poll((MCOpenVR) (Object) this);
    }

    @Inject(method = "processInputAction(Lorg/vivecraft/client_vr/provider/openvr_lwjgl/VRInputAction;)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$consumeRealtimeAction(VRInputAction action, CallbackInfo ci) {
        if (VivecraftRealtimeInput.suppresses(action)) {
            // Handed actions release only the current hand's binding, and unhanded actions pass
            // null.
            action.unpressBindingImmediately(action.isHanded() ? action.getCurrentHand() : null);
            if (!action.isHanded()) {
                // For unhanded actions, method_1436 is called until it returns false.
                while (action.keyBinding.method_1436()) {}
            }
            ci.cancel();
        }
    }
}
