/*
 * Suppresses rendering of chosen entities in class_898's method_3954. It cancels at HEAD whenever
 * VrPartyThrowVisuals.replaces reports true for the entity.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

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

    @Inject(method = "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void deltaclient$replacePredictedBall(
            E entity,
            double x,
            double y,
            double z,
            float yaw,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo callbackInfo
    ) {
        if (VrPartyThrowVisuals.replaces(entity)) {
            // Cancelling at HEAD skips the whole method for this entity on this call. The check
            // repeats on every call, so rendering resumes as soon as replaces returns false.
            callbackInfo.cancel();
        }
    }
}
