/*
 * Short-circuits Vivecraft's 1D, 2D and 3D axis readers for any VRInputAction that
 * VivecraftRealtimeInput.suppresses reports, so they return zero instead of the live controller
 * value. It pairs with VivecraftRealtimeInputMixin, which skips normal processing for the same
 * actions, so a suppressed action reads as idle from either path.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftRealtimeInput;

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
public abstract class VivecraftRealtimeActionMixin {
    @Inject(method = "getAxis1D(Z)F", at = @At("HEAD"), cancellable = true)
    private void deltaclient$consumeAxis1D(boolean asConfigured, CallbackInfoReturnable<Float> cir) {
        // The cast through Object is needed because the mixin class is not statically a
        // VRInputAction, although at runtime this is the target instance.
        if (VivecraftRealtimeInput.suppresses((VRInputAction) (Object) this)) {
            cir.setReturnValue(0f);
        }
    }

    @Inject(method = "getAxis2D(Z)Lorg/joml/Vector2fc;", at = @At("HEAD"), cancellable = true)
    private void deltaclient$consumeAxis2D(boolean asConfigured, CallbackInfoReturnable<Vector2fc> cir) {
        if (VivecraftRealtimeInput.suppresses((VRInputAction) (Object) this)) {
            cir.setReturnValue(new Vector2f());
        }
    }

    @Inject(method = "getAxis3D(Z)Lorg/joml/Vector3fc;", at = @At("HEAD"), cancellable = true)
    private void deltaclient$consumeAxis3D(boolean asConfigured, CallbackInfoReturnable<Vector3fc> cir) {
        if (VivecraftRealtimeInput.suppresses((VRInputAction) (Object) this)) {
            cir.setReturnValue(new Vector3f());
        }
    }
}
