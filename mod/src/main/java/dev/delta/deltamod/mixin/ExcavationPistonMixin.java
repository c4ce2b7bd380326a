/*
 * Makes the static class_2665.method_11484 return false when the block at pos, or its neighbour
 * one step along direction, is protected excavation terrain according to
 * ExcavationTerrain.isProtected.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.excavation.ExcavationTerrain;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2665.class)
abstract class ExcavationPistonMixin {
    @Inject(method = "method_11484(Lnet/minecraft/class_2680;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;ZLnet/minecraft/class_2350;)Z", at = @At("HEAD"), cancellable = true)
    private static void delta$fixedExcavation(
            class_2680 state, class_1937 level, class_2338 pos,
            class_2350 direction, boolean extending, class_2350 piston,
            CallbackInfoReturnable<Boolean> callback) {
        // Both cells are tested, so a block that is not protected itself is still refused when the
        // cell beyond it in the given direction is protected. The state, the extending flag and
        // the piston direction are ignored.
        if (ExcavationTerrain.isProtected(level, pos)
                || ExcavationTerrain.isProtected(level, pos.method_10093(direction))) {
            callback.setReturnValue(false);
        }
    }
}
