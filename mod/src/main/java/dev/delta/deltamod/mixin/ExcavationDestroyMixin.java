/*
 * Cancels method_30093 on a class_1937 level at its head whenever
 * ExcavationTerrain.blocksExternalChange reports the position, and it returns false without
 * running the vanilla body. Other positions fall through to the normal behavior. The drops flag,
 * the breaker and the limit play no part in the check.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.excavation.ExcavationTerrain;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
abstract class ExcavationDestroyMixin {
    @Inject(
            method = "method_30093(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;I)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void delta$noExcavationDrops(
            class_2338 pos, boolean drops, class_1297 breaker, int limit,
            CallbackInfoReturnable<Boolean> callback) {
        if (ExcavationTerrain.blocksExternalChange(
                (class_1937) (Object) this, pos)) {
            callback.setReturnValue(false);
        }
    }
}
