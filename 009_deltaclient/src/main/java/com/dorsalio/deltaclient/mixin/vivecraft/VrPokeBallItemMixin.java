/*
 * Wraps the method_8649 call in PokeBallItem.throwPokeBall, so VrCaptureLaunch can adjust the ball
 * entity before it is added to the world. remap = false on the method and remap = true on the
 * target match a Cobblemon-named method that calls a remapped Minecraft method.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.cobblemon.mod.common.item.PokeBallItem;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.vr.server.VrCaptureLaunch;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PokeBallItem.class)
public abstract class VrPokeBallItemMixin {

    @WrapOperation(
            method = "throwPokeBall(Lnet/minecraft/class_1937;Lnet/minecraft/class_3222;)V",
            remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8649(Lnet/minecraft/class_1297;)Z", remap = true)
    )
    private boolean deltaclient$releaseCaptureBall(
            class_1937 level,
            class_1297 entity,
            Operation<Boolean> original
    ) {
        VrCaptureLaunch.adjust((PokeBallItem) (Object) this, level, entity);
        // The original spawn still runs with the same level and entity, and its boolean result is
        // returned unchanged.
        return original.call(level, entity);
    }
}
