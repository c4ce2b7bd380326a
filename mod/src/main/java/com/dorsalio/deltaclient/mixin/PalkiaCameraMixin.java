/*
 * Overrides the pose that method_19321 computes by asking a fixed list of cinematic sources, in
 * priority order, for a pose at the current partial tick. The first source that returns a non-null
 * pose wins. Its yaw and pitch go through method_19325 and its coordinates through method_19327,
 * and every later source is skipped. When every source returns null, the pose that method_19321
 * computed is left as it is.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture;
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent;
import com.dorsalio.deltaclient.palkia.CyrusCutscene;
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.PalkiaCutscene;
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialCameraPlayback;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class PalkiaCameraMixin {

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * Injected at TAIL so vanilla has already placed the camera; anything set here replaces that
     * result for this frame.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"))
    private void deltaclient$applyPalkiaCutscene(class_1922 level, class_1297 entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // The intro cinematic is checked first, so it outranks every other source when more than
        // one is active at once.
        TutorialIntroCinematic.CameraPose tutorial = TutorialIntroCinematic.cameraPose(partialTick);
        if (tutorial != null) {
            this.method_19325(tutorial.yaw, tutorial.pitch);
            this.method_19327(tutorial.x, tutorial.y, tutorial.z);
            return;
        }
        // This source is looked up by the entity's method_5628() value instead of the partial
        // tick.
        TutorialCameraPlayback.Pose tour = TutorialCameraPlayback.pose(entity.method_5628());
        if (tour != null) {
            this.method_19325(tour.getYaw(), tour.getPitch());
            this.method_19327(tour.getX(), tour.getY(), tour.getZ());
            return;
        }
        SpaceTimeCaptureCutscene.CameraPose capture = SpaceTimeCaptureCutscene.cameraPose(partialTick);
        if (capture != null) {
            this.method_19325(capture.yaw, capture.pitch);
            this.method_19327(capture.x, capture.y, capture.z);
            return;
        }
        CyrusCutscene.CameraPose cy = CyrusCutscene.cameraPose(partialTick);
        if (cy != null) {
            this.method_19325(cy.yaw, cy.pitch);
            this.method_19327(cy.x, cy.y, cy.z);
            return;
        }
        RogueFinaleCutscene.CameraPose rogue = RogueFinaleCutscene.cameraPose(partialTick);
        if (rogue != null) {
            this.method_19325(rogue.yaw, rogue.pitch);
            this.method_19327(rogue.x, rogue.y, rogue.z);
            return;
        }
        PalkiaCutscene.CameraPose palkia = PalkiaCutscene.cameraPose(partialTick);
        if (palkia != null) {
            this.method_19325(palkia.yaw, palkia.pitch);
            this.method_19327(palkia.x, palkia.y, palkia.z);
            return;
        }
        // The cast through Object is needed because the mixin class is not declared as a subtype
        // of class_4184; at runtime this object is the class_4184 instance being set up.
        class_4184 self = (class_4184)(Object)this;
        // DialgaTimeReversal also receives method_19326, method_19330 and method_19329 exactly as
        // vanilla left them, since every earlier branch that changes the camera returns before
        // this line runs.
        DialgaTimeReversal.CameraPose dialga = DialgaTimeReversal.cameraPose(partialTick, self.method_19326(), self.method_19330(), self.method_19329());
        if (dialga != null) {
            this.method_19325(dialga.yaw, dialga.pitch);
            this.method_19327(dialga.x, dialga.y, dialga.z);
            return;
        }
        // The last two sources are given the entity and return their position as a vector, whose
        // field_1352, field_1351 and field_1350 components are passed in that order.
        UltraSpaceDeparture.CameraPose ultraspace = UltraSpaceDeparture.cameraPose(entity, partialTick);
        if (ultraspace != null) {
            this.method_19325(ultraspace.getYaw(), ultraspace.getPitch());
            this.method_19327(ultraspace.getPosition().field_1352, ultraspace.getPosition().field_1351, ultraspace.getPosition().field_1350);
            return;
        }
        ExplorerKitDescent.CameraPose descent = ExplorerKitDescent.cameraPose(entity, partialTick);
        // Being the last source, this branch needs no return; a null pose leaves vanilla's camera
        // untouched.
        if (descent != null) {
            this.method_19325(descent.getYaw(), descent.getPitch());
            this.method_19327(descent.getPosition().field_1352, descent.getPosition().field_1351, descent.getPosition().field_1350);
        }
    }
}
