/*
 * Passes the result of AoCalculator.getLightmapCoordinates through GrandUndergroundLighting.apply,
 * so geometry lit by that calculator gets the same adjustment as entities. @Pseudo lets the mixin
 * name a class that may be absent at runtime. remap = false keeps the target names exactly as
 * written.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net/fabricmc/fabric/impl/client/indigo/renderer/aocalc/AoCalculator", remap = false)
public abstract class IndigoCaveLightingMixin {
    @Inject(
            method = "getLightmapCoordinates(Lnet/minecraft/class_1920;Lnet/minecraft/class_2680;Lnet/minecraft/class_2338;)I",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void delta$caveLight(class_1920 world, class_2680 state, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        // Only world and pos feed the adjustment; the block state argument is not used.
        cir.setReturnValue(GrandUndergroundLighting.apply(world, pos, cir.getReturnValueI()));
    }
}
