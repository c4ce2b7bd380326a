/*
 * Wraps the method_8649 call inside PokeBallItem.throwPokeBall so that VrCaptureLaunch.adjust
 * receives the item, world and ball entity just before the ball is passed to that call.
 */
package com.dorsalio.deltaclient.mixin;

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
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_8649(Lnet/minecraft/class_1297;)Z",
                    remap = true
            ),
            remap = false
    )
    private boolean deltaclient$releaseCaptureBall(
            class_1937 world,
            class_1297 ball,
            Operation<Boolean> original
    ) {
        VrCaptureLaunch.adjust((PokeBallItem) (Object) this, world, ball);
        // The original call always follows adjust, with the same world and ball, and its boolean
        // result is returned unchanged.
        return original.call(world, ball);
    }
}
