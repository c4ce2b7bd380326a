/*
 * Hides the OverlayRenderer overlay while ExcavationHud.isActive() is true by making both
 * shouldShow variants return false at entry.
 */
package com.dorsalio.deltaclient.mixin.jade;

import dev.delta.deltamod.client.excavation.ExcavationHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "snownee/jade/overlay/OverlayRenderer", remap = false)
public abstract class JadeExcavationOverlayMixin {

    /**
     * require = 0 means a signature that is not found is skipped instead of failing the load. The
     * handler is static because Mixin requires that for static target methods.
     */
    @Inject(method = {"shouldShow()Z", "shouldShowImmediately(Lsnownee/jade/impl/ui/BoxElement;)Z"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void deltaclient$hideDuringExcavation(CallbackInfoReturnable<Boolean> cir) {
        // When no excavation is active the callback is left alone and the overlay's own logic
        // decides.
        if (ExcavationHud.isActive()) {
            cir.setReturnValue(false);
        }
    }
}
