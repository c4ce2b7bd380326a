/*
 * Skips class_898's method_3954 for any entity that VrPartyThrowVisuals.replaces accepts, by
 * cancelling at HEAD; other entities pass through unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.vr.VrPartyThrowVisuals;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class VrThrownBallDisplayMixin {

    @Inject(
            method = "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private <E extends class_1297> void deltaclient$replacePredictedBall(
            E entity,
            double x,
            double y,
            double z,
            float yaw,
            float partialTicks,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // Only the entity is checked, and the position, rotation, partial tick and buffers go
        // unused. Cancelling at HEAD skips the whole method body for that entity, not just part of
        // it.
        if (VrPartyThrowVisuals.replaces(entity)) ci.cancel();
    }
}
