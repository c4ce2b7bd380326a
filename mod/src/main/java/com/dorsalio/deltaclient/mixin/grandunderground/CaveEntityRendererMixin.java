/*
 * Rewrites the int result of the target renderer method. After the method returns, a block
 * position is built from the entity's method_31166 value at the partial tick. That position, the
 * entity's level and the result go to GrandUndergroundLighting.apply, and apply's answer replaces
 * the result.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class CaveEntityRendererMixin<T extends class_1297> {
    @Inject(method = "method_24088(Lnet/minecraft/class_1297;F)I", at = @At("RETURN"), cancellable = true)
    private void delta$caveLight(T entity, float partialTick, CallbackInfoReturnable<Integer> cir) {
        class_2338 pos = class_2338.method_49638(entity.method_31166(partialTick));
        // This runs at RETURN, so cir already holds the method's own result, which apply may keep
        // or change.
        cir.setReturnValue(GrandUndergroundLighting.apply(entity.method_37908(), pos, cir.getReturnValueI()));
    }
}
