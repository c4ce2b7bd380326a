/*
 * Overrides the camera pose at the end of class_4184's method_19321 whenever a cinematic supplies
 * one. LakeGuardianCinematic is asked first, and its pose wins if it returns one. WishCinematic is
 * asked only when the lake cinematic returns null. If neither returns a pose, the camera keeps
 * what the original method set.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic;
import com.dorsalio.deltaclient.wish.WishCinematic;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class WishCameraMixin {

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    protected abstract void method_19325(float yRot, float xRot);

    @Inject(
            method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V",
            at = @At("TAIL")
    )
    private void deltaclient$applyWishCinematic(
            class_1922 area,
            class_1297 focusedEntity,
            boolean thirdPersonReverse,
            boolean inverseView,
            float tickDelta,
            CallbackInfo ci
    ) {
        // Both cinematics receive the same tickDelta that the camera update was given.
        LakeGuardianCinematic.CameraPose lakePose = LakeGuardianCinematic.cameraPose(tickDelta);
        if (lakePose != null) {
            method_19325(lakePose.yaw, lakePose.pitch);
            method_19327(lakePose.x, lakePose.y, lakePose.z);
            // Returning here stops a wish pose from overwriting the lake pose in the same frame.
            return;
        }

        WishCinematic.CameraPose pose = WishCinematic.cameraPose(tickDelta);
        if (pose != null) {
            // As in the lake branch, rotation is applied through method_19325 before position is
            // set through method_19327.
            method_19325(pose.yaw, pose.pitch);
            method_19327(pose.x, pose.y, pose.z);
        }
    }
}
