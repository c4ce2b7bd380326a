/*
 * Forces this per-entity float to 0 for players below full detail while the LOD shadow flag is
 * enabled. The value is set before the original method runs. Non-players, full-detail players, or
 * a disabled flag get the vanilla value.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.perf.PlayerLod;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class EntityRendererShadowLodMixin {
    @Inject(method = "method_55831(Lnet/minecraft/class_1297;)F", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lodShadow(class_1297 entity, CallbackInfoReturnable<Float> cir) {
        // The flag is tested before the tier, so PlayerLod.tier is never called while LOD shadows
        // are off.
        if (entity instanceof class_1657 player && PerfFlags.LOD_SHADOWS.enabled
                && PlayerLod.tier(player) != PlayerLod.Tier.FULL) {
            cir.setReturnValue(0f);
        }
    }
}
