/*
 * Lets EndBiomeSky replace the sky effects the client level returns. Each result of the wrapped
 * getter is passed, with the level, to EndBiomeSky.effects, and whatever that returns is used
 * instead.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.dorsalio.deltaclient.celestials.EndBiomeSky;

import net.minecraft.class_5294;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_638.class)
public abstract class EndBiomeSkyMixin {
    @ModifyReturnValue(method = "method_28103()Lnet/minecraft/class_5294;", at = @At("RETURN"))
    private class_5294 deltaclient$endBiomeSky(class_5294 original) {
        return EndBiomeSky.effects((class_638) (Object) this, original);
    }
}
