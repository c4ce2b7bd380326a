/*
 * For entities that VrWildBattleController.shouldOutline accepts, method_5851 is forced to return
 * true and method_22861 to return 16728128; other entities keep the original results.
 * TeraOutlineMixin hooks the same two methods at default priority, while this mixin declares 1100.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.vr.VrWildBattleController;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_1297.class, priority = 1100)
public abstract class VrWildBattleOutlineMixin {

    @Inject(method = "method_5851()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$outlineVrWildBattleTarget(CallbackInfoReturnable<Boolean> cir) {
        if (VrWildBattleController.shouldOutline((class_1297) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_22861()I", at = @At("HEAD"), cancellable = true)
    private void deltaclient$colorVrWildBattleTarget(CallbackInfoReturnable<Integer> cir) {
        if (VrWildBattleController.shouldOutline((class_1297) (Object) this)) {
            // The fixed value is returned whenever shouldOutline holds, with no per-entity
            // variation, and shouldOutline is evaluated again rather than reusing the first hook's
            // answer.
            cir.setReturnValue(16728128);
        }
    }
}
