/*
 * Intercepts class_2818.method_12010 at its head. When ExcavationTerrain.blocksExternalChange
 * refuses the position in the chunk's level, it returns null and skips the vanilla body.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.excavation.ExcavationTerrain;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rejects block changes to excavation terrain that the excavation itself
 * did not make.
 */
@Mixin(class_2818.class)
abstract class ExcavationTerrainMixin {
    @Inject(method = "method_12010(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Z)Lnet/minecraft/class_2680;", at = @At("HEAD"), cancellable = true)
    private void delta$protectExcavation(class_2338 pos, class_2680 state,
            boolean moved, CallbackInfoReturnable<class_2680> callback) {
        class_2818 chunk = (class_2818) (Object) this;
        // The level comes from method_12200, and the check uses pos as given, ignoring both the
        // new state and the moved flag.
        if (ExcavationTerrain.blocksExternalChange(chunk.method_12200(), pos)) {
            // Setting null cancels the change, so callers get null instead of a previous state.
            callback.setReturnValue(null);
        }
    }
}
