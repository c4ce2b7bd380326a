/*
 * Refuses three kinds of world input on class_310 whenever VrPartyController or
 * VrFishingController reports that world input is blocked. Each hook runs at the head of its
 * target, and one controller blocking is enough.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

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
    // While a VR controller blocks world input, the attack intent is refused outright.
    @Inject(method = "method_1536()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrAttack(CallbackInfoReturnable<Boolean> ci) {
        if (VrPartyController.blocksWorldInput() || VrFishingController.blocksWorldInput()) ci.setReturnValue(false);
    }

    // Continued mining is cancelled too, stopping any block break already in progress.
    @Inject(method = "method_1590(Z)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrMine(boolean down, CallbackInfo ci) {
        if (!VrPartyController.blocksWorldInput() && !VrFishingController.blocksWorldInput()) return;
        // The cast through Object lets the mixin reach class_310's fields, since the mixin class
        // is not declared as that type.
        class_310 mc = (class_310) (Object) this;
        // field_1761 may be null, and then only the cancel below happens.
        if (mc.field_1761 != null && mc.field_1761.method_2923()) mc.field_1761.method_2925();
        ci.cancel();
    }

    /**
     * The third hook cancels method_1583 under the same either-controller condition.
     */
    @Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$vrUse(CallbackInfo ci) {
        if (VrPartyController.blocksWorldInput() || VrFishingController.blocksWorldInput()) ci.cancel();
    }
}
