/*
 * Blanks the movement input state after method_3129 runs whenever any cutscene or cinematic
 * reports that player input must be frozen, so the player cannot steer while one plays.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture;
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent;
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic;
import com.dorsalio.deltaclient.palkia.CyrusCutscene;
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.PalkiaCutscene;
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class PalkiaInputFreezeMixin {

    /**
     * At TAIL the values vanilla has just read are overwritten, so the freeze applies to this
     * reading rather than to a later one.
     */
    @Inject(method = "method_3129(ZF)V", at = @At("TAIL"))
    private void deltaclient$freezeDuringPalkiaCutscene(boolean isSneaking, float sneakingSpeedMultiplier, CallbackInfo ci) {
        // Input passes through only when every check is false, and a single active source is
        // enough to freeze it. Some sources are queried through shouldFreezeInput or
        // isCameraActive rather than isActive.
        if (!PalkiaCutscene.isActive()
            && !CyrusCutscene.isActive()
            && !RogueFinaleCutscene.shouldFreezeInput()
            && !LakeGuardianCinematic.isCameraActive()
            && !DialgaTimeReversal.isActive()
            && !ExplorerKitDescent.isActive()
            && !UltraSpaceDeparture.isActive()
            && !TutorialIntroCinematic.shouldFreezeInput()
            && !SpaceTimeCaptureCutscene.shouldFreezeInput()
        ) {
            return;
        }

        class_744 self = (class_744)(Object)this;
        // Both float fields are set to zero and all six boolean flags to false, leaving nothing
        // pending from this reading.
        self.field_3907 = 0.0F;
        self.field_3905 = 0.0F;
        self.field_3910 = false;
        self.field_3909 = false;
        self.field_3908 = false;
        self.field_3906 = false;
        self.field_3904 = false;
        self.field_3903 = false;
    }
}
