/*
 * Lifts the minimap clip while a radar icon is being created and restores it afterwards. It calls
 * MinimapClip.suspend() at entry and MinimapClip.resume() at return of the same create method, so
 * the clip set around over-map elements does not apply inside icon creation.
 */
package com.dorsalio.deltaclient.mixin.xaero;

import com.dorsalio.deltaclient.xaeromap.MinimapClip;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero/hud/minimap/radar/icon/creator/RadarIconCreator")
public abstract class RadarIconCreatorMixin {

    /**
     * require = 0 on both hooks lets loading continue if create has a different signature, in
     * which case neither suspend nor resume is called.
     */
    @Inject(
            method = "create(Lnet/minecraft/class_332;Lnet/minecraft/class_897;Lnet/minecraft/class_1297;Lnet/minecraft/class_276;Lxaero/hud/minimap/radar/icon/creator/RadarIconCreator$Parameters;)Lxaero/common/icon/XaeroIcon;",
            at = @At("HEAD"),
            require = 0)
    private void deltaclient$liftMinimapClip(CallbackInfoReturnable<?> cir) {
        MinimapClip.suspend();
    }

    @Inject(
            method = "create(Lnet/minecraft/class_332;Lnet/minecraft/class_897;Lnet/minecraft/class_1297;Lnet/minecraft/class_276;Lxaero/hud/minimap/radar/icon/creator/RadarIconCreator$Parameters;)Lxaero/common/icon/XaeroIcon;",
            at = @At("RETURN"),
            require = 0)
    private void deltaclient$restoreMinimapClip(CallbackInfoReturnable<?> cir) {
        // A RETURN injection fires only on a normal return, so if create throws, resume() is not
        // called from here.
        MinimapClip.resume();
    }
}
