/*
 * Registers VrPartyController.renderHud on class_329's field_47847 through method_55810 at the end
 * of the class_329 constructor. At TAIL the field has already been assigned, and the call happens
 * once for each class_329 built.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.vr.VrPartyController;

import net.minecraft.class_329;
import net.minecraft.class_9080;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class VrPartyHudLayerMixin {

    @Shadow @Final
    private class_9080 field_47847;

    @Inject(
            method = "<init>(Lnet/minecraft/class_310;)V",
            at = @At("TAIL")
    )
    private void deltaclient$appendVrPartyLayer(CallbackInfo ci) {
        field_47847.method_55810(VrPartyController::renderHud);
    }
}
