/*
 * Hooks into JourneyMap's ClientAPI. @Pseudo with a string target lets the mixin load even when
 * that class is absent. Two of its methods are routed to JourneyMapGymMarkers. After the draw
 * steps are collected, gym entries are added to the same list. The rebuild check is forced to true
 * while needsRefresh reports pending work.
 */
package com.dorsalio.deltaclient.mixin.journeymap;

import com.dorsalio.deltaclient.journeymap.JourneyMapGymMarkers;

import java.util.List;

import journeymap.api.v2.client.util.UIState;
import journeymap.client.render.draw.OverlayDrawStep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "journeymap/api/client/impl/ClientAPI", remap = false)
public class ClientAPIMixin {
    // Appends the gym markers once JourneyMap has collected its draw steps.
    @Inject(method = "getDrawSteps(Ljava/util/List;Ljourneymap/api/v2/client/util/UIState;)V", at = @At("RETURN"), remap = false)
    private void deltaclient$gymMarkers(List<? super OverlayDrawStep> drawSteps, UIState uiState, CallbackInfo ci) {
        // Runs at RETURN, so the added steps go after every step JourneyMap already put in the
        // same list.
        JourneyMapGymMarkers.appendDrawSteps(drawSteps, uiState);
    }

    // Forces a draw-step rebuild while the gym markers need refreshing.
    @Inject(method = "isDrawStepsUpdateNeeded()Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void deltaclient$refreshGyms(CallbackInfoReturnable<Boolean> cir) {
        if (JourneyMapGymMarkers.needsRefresh()) {
            // This hook only ever changes the answer to true. A false from needsRefresh leaves
            // JourneyMap's own return value in place.
            cir.setReturnValue(true);
        }
    }
}
