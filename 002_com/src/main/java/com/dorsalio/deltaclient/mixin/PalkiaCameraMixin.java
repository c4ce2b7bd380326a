/*
 * After method_19321 updates the camera, the rotation and position it computed are replaced with a
 * pose from the first cinematic that returns one. In every branch, rotation is set through
 * method_19325 before position through method_19327. The Dialga time reversal is the only source
 * that is also given the camera's values from method_19326, method_19330 and method_19329, read
 * after the original update. When no source returns a pose, the camera keeps what the original
 * computed.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.CyrusCutscene;
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.PalkiaCutscene;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides the camera pose every frame while a cinematic supplies one, via
 * {@link TutorialIntroCinematic#cameraPose}, {@link SpaceTimeCaptureCutscene#cameraPose},
 * {@link CyrusCutscene#cameraPose}, {@link PalkiaCutscene#cameraPose} or
 * {@link DialgaTimeReversal#cameraPose}, checked in that order.
 */
@Mixin(class_4184.class)
public abstract class PalkiaCameraMixin {

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * Injected at TAIL so the override replaces the result of the original update, not its inputs.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"))
    private void deltaclient$applyPalkiaCutscene(class_1922 level, class_1297 entity, boolean detached,
                    boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
            // A null pose means this source gives no pose this frame. The first non-null pose
            // wins, and the sources after it are not queried.
            TutorialIntroCinematic.CameraPose tutorialPose = TutorialIntroCinematic.cameraPose(partialTick);
            if (tutorialPose != null) {
                    this.method_19325(tutorialPose.yaw, tutorialPose.pitch);
                    this.method_19327(tutorialPose.x, tutorialPose.y, tutorialPose.z);
                    return;
            }
            SpaceTimeCaptureCutscene.CameraPose capturePose = SpaceTimeCaptureCutscene.cameraPose(partialTick);
            if (capturePose != null) {
                    this.method_19325(capturePose.yaw, capturePose.pitch);
                    this.method_19327(capturePose.x, capturePose.y, capturePose.z);
                    return;
            }
            CyrusCutscene.CameraPose cyrusPose = CyrusCutscene.cameraPose(partialTick);
            if (cyrusPose != null) {
                    this.method_19325(cyrusPose.yaw, cyrusPose.pitch);
                    this.method_19327(cyrusPose.x, cyrusPose.y, cyrusPose.z);
                    return;
            }
            PalkiaCutscene.CameraPose pose = PalkiaCutscene.cameraPose(partialTick);
            if (pose != null) {
                    this.method_19325(pose.yaw, pose.pitch);
                    this.method_19327(pose.x, pose.y, pose.z);
                    return;
            }
            // Cast so the camera's methods that are not shadowed here can be called.
            class_4184 self = (class_4184) (Object) this;
            DialgaTimeReversal.CameraPose rewindPose =
                            DialgaTimeReversal.cameraPose(partialTick, self.method_19326(), self.method_19330(),
                                            self.method_19329());
            // This is the last source, so no early return is needed.
            if (rewindPose != null) {
                    this.method_19325(rewindPose.yaw, rewindPose.pitch);
                    this.method_19327(rewindPose.x, rewindPose.y, rewindPose.z);
            }
    }
}
