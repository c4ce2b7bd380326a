/*
 * Brackets method_29090 of class_638 with the DistortionTimeShift suppress flag, setting it at
 * HEAD and clearing it at RETURN. While that call runs, ClientLevelDataDistortionTimeMixin leaves
 * the offset out of any method_217 value.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.distortion.DistortionTimeShift;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public abstract class ClientLevelTickTimeMixin {

    @Inject(method = "method_29090()V", at = @At("HEAD"))
    private void deltaclient$suppressOffsetDuringTimeAdvance(CallbackInfo ci) {
        DistortionTimeShift.setSuppressOffset(true);
    }

    @Inject(method = "method_29090()V", at = @At("RETURN"))
    private void deltaclient$restoreOffsetAfterTimeAdvance(CallbackInfo ci) {
        DistortionTimeShift.setSuppressOffset(false);
    }
}
