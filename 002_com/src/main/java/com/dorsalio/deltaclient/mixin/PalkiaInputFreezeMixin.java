/*
 * After method_3129 fills in this tick's movement input, that input is wiped whenever any of six
 * cinematic checks is true. Running at TAIL means the values the original computed are overwritten
 * rather than prevented.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic;
import com.dorsalio.deltaclient.palkia.CyrusCutscene;
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.PalkiaCutscene;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes local movement input while any camera cutscene or cinematic is active.
 */
@Mixin(class_743.class)
public abstract class PalkiaInputFreezeMixin {

    @Inject(method = "method_3129(ZF)V", at = @At("TAIL"))
    private void deltaclient$freezeDuringPalkiaCutscene(boolean isSneaking,
                                                        float sneakingSpeedMultiplier,
                                                        CallbackInfo ci) {
        // The tutorial and capture cutscenes are asked through shouldFreezeInput, and the lake
        // guardian through isCameraActive, not through isActive. The freeze happens if any one of
        // the six checks holds.
        if (!PalkiaCutscene.isActive()
                && !CyrusCutscene.isActive()
                && !LakeGuardianCinematic.isCameraActive()
                && !DialgaTimeReversal.isActive()
                && !TutorialIntroCinematic.shouldFreezeInput()
                && !SpaceTimeCaptureCutscene.shouldFreezeInput()) {
            return;
        }

        // The fields written below are reached through this object viewed as class_744.
        class_744 self = (class_744) (Object) this;
        // Two float fields are set to zero and six boolean fields are cleared.
        self.field_3907 = 0f;
        self.field_3905 = 0f;
        self.field_3910 = false;
        self.field_3909 = false;
        self.field_3908 = false;
        self.field_3906 = false;
        self.field_3904 = false;
        self.field_3903 = false;
    }
}
