/*
 * Brackets each JourneyMap minimap drawMap call with JourneyMapGymMarkers calls. A frame is opened
 * at HEAD and finished at RETURN, so whatever the marker code tracks for one frame begins and ends
 * with that draw.
 */
package com.dorsalio.deltaclient.mixin.journeymap;

import com.dorsalio.deltaclient.journeymap.JourneyMapGymMarkers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "journeymap/client/ui/minimap/MiniMap", remap = false)
public class MiniMapMixin {
    @Inject(method = "drawMap(Lnet/minecraft/class_332;)V", at = @At("HEAD"), remap = false)
    private void deltaclient$beginGymHover(CallbackInfo ci) {
        JourneyMapGymMarkers.beginMinimapFrame();
    }

    @Inject(method = "drawMap(Lnet/minecraft/class_332;)V", at = @At("RETURN"), remap = false)
    private void deltaclient$gymHover(CallbackInfo ci) {
        // Passes the MiniMap instance itself. It runs on each normal return of drawMap, after all
        // of that method's drawing.
        JourneyMapGymMarkers.finishMinimapFrame(this);
    }
}
