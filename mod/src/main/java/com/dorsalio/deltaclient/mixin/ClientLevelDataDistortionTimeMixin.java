/*
 * Shifts the long returned by method_217 of class_638.class_5271 by
 * DistortionTimeShift.currentOffsetTicks(), so a return of 6000 with an offset of 12000 becomes
 * 18000.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.distortion.DistortionTimeShift;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_638.class_5271.class)
public abstract class ClientLevelDataDistortionTimeMixin {

    @Inject(method = "method_217()J", at = @At("RETURN"), cancellable = true)
    private void deltaclient$applyDistortionNight(CallbackInfoReturnable<Long> cir) {
        // ClientLevelTickTimeMixin sets this flag while method_29090 runs, so any call made during
        // that method gets the unshifted value.
        if (DistortionTimeShift.getSuppressOffset()) return;

        long offset = DistortionTimeShift.currentOffsetTicks();
        if (offset == 0L) return;

        cir.setReturnValue(cir.getReturnValue() + offset);
    }
}
