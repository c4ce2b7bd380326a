/*
 * Adds the override list's full entry count to CosmeticStats.overrideTests at the start of each
 * resolve made while CosmeticStats.inCosmetics() is true.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats;

import net.minecraft.class_806;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Counts the override entries tested per resolve while cosmetics are being rendered.
 */
@Mixin(class_806.class)
public class ItemOverridesStatsMixin {

    /**
     * Shadowed so the target instance's override array can be read directly.
     */
    @Shadow @Final private class_806.class_5827[] field_28792;

    @Inject(method = "method_3495(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;Lnet/minecraft/class_638;Lnet/minecraft/class_1309;I)Lnet/minecraft/class_1087;",
            at = @At("HEAD"))
    private void deltaclient$countOverrideTests(CallbackInfoReturnable<?> cir) {
        if (CosmeticStats.inCosmetics()) {
            // The whole array length is added, so a list of 20 entries adds 20 per call whatever
            // the resolve does afterwards.
            CosmeticStats.overrideTests += this.field_28792.length;
        }
    }
}
