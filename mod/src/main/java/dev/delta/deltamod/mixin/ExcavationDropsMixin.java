/*
 * Returns an empty loot list from class_4970.class_4971.method_26189 when the loot context's
 * origin lies on excavation terrain that ExcavationTerrain.blocksExternalChange shields.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.excavation.ExcavationTerrain;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_4970;
import net.minecraft.class_8567;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4970.class_4971.class)
abstract class ExcavationDropsMixin {
    @Inject(method = "method_26189(Lnet/minecraft/class_8567$class_8568;)Ljava/util/List;", at = @At("HEAD"), cancellable = true)
    private void delta$noExcavationLoot(
            class_8567.class_8568 parameters,
            CallbackInfoReturnable<List<class_1799>> callback) {
        // The field_24424 parameter is read as a class_243 point, and a context without it is left
        // entirely to vanilla.
        class_243 point = parameters.method_51876(class_181.field_24424);
        if (point == null) return;
        // The point is converted to a block position through method_49638, and
        // parameters.method_51870 supplies the level for the check.
        if (ExcavationTerrain.blocksExternalChange(
                parameters.method_51870(), class_2338.method_49638(point))) {
            // Setting an empty list cancels the vanilla roll, so no drops are produced for that
            // position.
            callback.setReturnValue(List.of());
        }
    }
}
