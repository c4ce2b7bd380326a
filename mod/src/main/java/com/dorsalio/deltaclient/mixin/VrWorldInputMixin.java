/*
 * Suppresses three class_310 methods whenever VrPartyController or VrFishingController reports
 * that it blocks world input. In that state method_1536 returns false and method_1583 is
 * cancelled. method_1590 is also cancelled, after method_2925 is called on field_1761 if its
 * method_2923 returns true.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.vr.VrFishingController;
import com.dorsalio.deltaclient.vr.VrPartyController;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class VrWorldInputMixin {

    /** Block attack while either VR controller is handling input. */
    @Inject(method = "method_1536()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrAttack(CallbackInfoReturnable<Boolean> ci) {
        // Either controller alone is enough, and all three hooks use this same test, so they
        // switch on and off together.
        if (VrPartyController.blocksWorldInput() || VrFishingController.blocksWorldInput()) {
            ci.setReturnValue(false);
        }
    }

    /**
     * While VR input is blocked, stop any in-progress block breaking and
     * suppress continued mining.
     */
    @Inject(method = "method_1590(Z)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrMine(boolean held, CallbackInfo ci) {
        // The guard is the negated form of the same either-controller test, so method_1590 runs
        // unchanged unless one controller blocks input.
        if (!VrPartyController.blocksWorldInput() && !VrFishingController.blocksWorldInput()) return;
        class_310 mc = (class_310)(Object) this;
        // field_1761 can be null, so it is checked before method_2923 and method_2925 are called
        // on it.
        if (mc.field_1761 != null && mc.field_1761.method_2923()) {
            mc.field_1761.method_2925();
        }
        // Cancelling applies whatever the held argument is, so the original never runs while input
        // is blocked.
        ci.cancel();
    }

    /** Block use while either VR controller is handling input. */
    @Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrUse(CallbackInfo ci) {
        if (VrPartyController.blocksWorldInput() || VrFishingController.blocksWorldInput()) ci.cancel();
    }
}
