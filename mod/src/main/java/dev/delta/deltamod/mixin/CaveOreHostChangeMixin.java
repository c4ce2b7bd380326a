/*
 * Runs at every return of class_2818.method_12010 and hands the position, the state returned as
 * the previous one (null when nothing changed) and the new state to
 * CaveOreHostStorage.blockChanged, which drops the ore host recorded there.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.ore.CaveOreHostStorage;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Drops a chunk's ore host entry when the block at it changes. */
@Mixin(class_2818.class)
abstract class CaveOreHostChangeMixin {
    @Inject(method = "method_12010(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Z)Lnet/minecraft/class_2680;", at = @At("RETURN"))
    private void delta$dropOreHost(class_2338 pos, class_2680 state,
            boolean moved, CallbackInfoReturnable<class_2680> callback) {
        CaveOreHostStorage.blockChanged((class_2818) (Object) this, pos, callback.getReturnValue(), state);
    }
}
