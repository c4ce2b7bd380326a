/*
 * Notifies VrPcController whenever Cobblemon's PCBlock handles a use interaction. The block state,
 * level, position and player are passed at the head of method_55766. require = 1 makes Mixin fail
 * with an error if this injection point cannot be found, instead of skipping it.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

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

    @Inject(
            method = "method_55766(Lnet/minecraft/class_2680;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1657;Lnet/minecraft/class_3965;)Lnet/minecraft/class_1269;",
            at = @At("HEAD"),
            require = 1
    )
    private void deltaclient$rememberPhysicalPc(
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_1657 player,
            class_3965 hit,
            CallbackInfoReturnable<class_1269> callbackInfo
    ) {
        // Runs before the block's own logic and neither cancels nor changes its class_1269 result.
        // The hit argument is not passed on.
        VrPcController.onBlockUse(state, level, pos, player);
    }
}
