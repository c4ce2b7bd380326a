/*
 * Registers one extra HUD layer on class_329 at the end of its constructor. The layer points at
 * VrPartyController.renderHud.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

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

    @Shadow
    @Final
    private class_9080 field_47847;

    @Inject(method = "<init>(Lnet/minecraft/class_310;)V", at = @At("TAIL"))
    private void deltaclient$appendVrPartyLayer(CallbackInfo callbackInfo) {
        // Added through method_55810 on field_47847 after the constructor's own setup, once per
        // class_329 instance.
        field_47847.method_55810(VrPartyController::renderHud);
    }
}
