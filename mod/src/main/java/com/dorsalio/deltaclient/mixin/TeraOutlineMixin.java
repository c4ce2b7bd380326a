/*
 * Overrides method_5851 and method_22861 on any class_1297 for which TeraVisualState.outlineColor
 * returns a non-null value: the first returns true and the second returns that value. When
 * outlineColor returns null, both originals run unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.battle.TeraVisualState;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class TeraOutlineMixin {
    @Inject(method = "method_5851()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$teraOutline(CallbackInfoReturnable<Boolean> cir) {
        // outlineColor is called again in the second hook rather than sharing this result.
        if (TeraVisualState.outlineColor((class_1297) (Object) this) != null) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_22861()I", at = @At("HEAD"), cancellable = true)
    private void deltaclient$teraColor(CallbackInfoReturnable<Integer> cir) {
        Integer color = TeraVisualState.outlineColor((class_1297) (Object) this);
        if (color != null) {
            cir.setReturnValue(color);
        }
    }
}
