/*
 * Before method_8350 on a class_1927 runs, removes from its method_8346 collection every position
 * that ExcavationTerrain.isProtected marks in the level field_9187. The removal changes that
 * collection in place, so the rest of the same call never sees the protected positions. All other
 * positions go on unchanged.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.excavation.ExcavationTerrain;

import net.minecraft.class_1927;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
abstract class ExcavationExplosionMixin {
    @Shadow @Final private class_1937 field_9187;

    @Inject(method = "method_8350(Z)V", at = @At("HEAD"))
    private void delta$excludeExcavations(boolean noDrops, CallbackInfo callback) {
        ((class_1927) (Object) this).method_8346().removeIf(pos ->
                ExcavationTerrain.isProtected(field_9187, pos));
    }
}
