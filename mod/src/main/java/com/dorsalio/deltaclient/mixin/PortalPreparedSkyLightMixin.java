/*
 * Wraps the method_51522 call made on the chunk inside class_2818.method_12224.
 * PortalPreparedSkyLight.install is tried first, and the original method_51522 runs only when
 * install returns false.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.ultraportal.PortalPreparedSkyLight;

import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2818.class)
public abstract class PortalPreparedSkyLightMixin {
    @WrapOperation(method = "method_12224(Lnet/minecraft/class_2540;Lnet/minecraft/class_2487;Ljava/util/function/Consumer;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2818;method_51522()V"))
    private void delta$installPreparedSkyLight(class_2818 chunk, Operation<Void> original) {
        // A true result means install handled the chunk, so the original call is skipped entirely
        // for that chunk.
        if (!PortalPreparedSkyLight.install(chunk)) original.call(chunk);
    }
}
