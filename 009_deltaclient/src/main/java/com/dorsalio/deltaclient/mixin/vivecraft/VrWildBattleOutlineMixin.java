/*
 * Makes the target of a VR wild battle glow by answering two class_1297 queries at HEAD. For
 * entities that VrWildBattleController.shouldOutline accepts, method_5851 is forced to true and
 * method_22861 returns a fixed colour. All other entities fall through to the original methods.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.VrWildBattleController;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_1297.class, priority = 1_100)
public abstract class VrWildBattleOutlineMixin {

    @Inject(method = "method_5851()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$outlineVrWildBattleTarget(CallbackInfoReturnable<Boolean> callbackInfo) {
        if (VrWildBattleController.shouldOutline((class_1297) (Object) this)) {
            // Each hook calls shouldOutline separately. The glow and its colour agree only while
            // it gives the same answer to both calls.
            callbackInfo.setReturnValue(true);
        }
    }

    @Inject(method = "method_22861()I", at = @At("HEAD"), cancellable = true)
    private void deltaclient$colorVrWildBattleTarget(CallbackInfoReturnable<Integer> callbackInfo) {
        if (VrWildBattleController.shouldOutline((class_1297) (Object) this)) {
            // 0xFF4040 as RGB is red 255, green 64, blue 64.
            callbackInfo.setReturnValue(0xFF4040);
        }
    }
}
