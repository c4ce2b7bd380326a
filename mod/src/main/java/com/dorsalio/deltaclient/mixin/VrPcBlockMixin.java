/*
 * Reports each use of a Cobblemon PCBlock to VrPcController before the block's method_55766 runs.
 * The injection is not cancellable, so the block's own handling and return value are untouched.
 * The hit result is not passed on.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.block.PCBlock;
import com.dorsalio.deltaclient.vr.VrPcController;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PCBlock.class)
public abstract class VrPcBlockMixin {

    /**
     * require = 1 makes Mixin fail at apply time if this injection matches no target, instead of
     * skipping it silently.
     */
    @Inject(
            method = "method_55766(Lnet/minecraft/class_2680;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1657;Lnet/minecraft/class_3965;)Lnet/minecraft/class_1269;",
            at = @At("HEAD"),
            require = 1
    )
    private void deltaclient$rememberPhysicalPc(
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit,
            CallbackInfoReturnable<class_1269> cir
    ) {
        VrPcController.onBlockUse(state, world, pos, player);
    }
}
