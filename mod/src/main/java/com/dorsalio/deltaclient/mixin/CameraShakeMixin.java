/*
 * Once method_19321 finishes, reads the values back through method_19330 and method_19329, adds
 * the ScreenShakeState offsets for the current partial tick and writes the results with
 * method_19325. Because it runs at TAIL, the offsets land on top of whatever the target method
 * computed.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraShakeMixin {
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    public abstract float method_19330();

    @Shadow
    public abstract float method_19329();

    @Inject(
            method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V",
            at = @At("TAIL")
    )
    private void deltaclient$applyScreenShake(
            class_1922 level,
            class_1297 entity,
            boolean detached,
            boolean thirdPersonReverse,
            float partialTick,
            CallbackInfo ci
    ) {
        // With no active shake the method returns before calling the setter, so the values from
        // the target method stay unchanged.
        if (!ScreenShakeState.isActive()) {
            return;
        }
        method_19325(method_19330() + ScreenShakeState.yawOffset(partialTick), method_19329() + ScreenShakeState.pitchOffset(partialTick));
    }
}
