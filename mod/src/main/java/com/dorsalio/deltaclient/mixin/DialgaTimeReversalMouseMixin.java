/*
 * Suppresses mouse input while tutorial and capture cinematics run. Button presses and wheel
 * scrolls are dropped while the intro cinematic is active or the capture cutscene blocks actions,
 * unless a class_408 screen is open. View movement is dropped whenever any of four cutscene checks
 * asks for a frozen mouse, whatever screen is open.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes the player's view while Dialga's time-reversal cinematic plays.
 */
@Mixin(class_312.class)
public abstract class DialgaTimeReversalMouseMixin {
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$blockCaptureMouseButtons(long window, int button, int action, int mods, CallbackInfo ci) {
        // An open class_408 screen keeps getting button and wheel input even during a cinematic.
        if (class_310.method_1551().field_1755 instanceof class_408
                || !(TutorialIntroCinematic.isActive() || SpaceTimeCaptureCutscene.shouldBlockActions())) {
            return;
        }

        // Releases still go through so no button stays held down
        if (action != 0) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$blockCaptureMouseWheel(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (class_310.method_1551().field_1755 instanceof class_408
                || !(TutorialIntroCinematic.isActive() || SpaceTimeCaptureCutscene.shouldBlockActions())) {
            return;
        }

        ci.cancel();
    }

    @Inject(method = "method_1606(D)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$freezeLookDuringTimeReversal(double dt, CallbackInfo ci) {
        // Unlike the button and wheel hooks, this check ignores the open screen and also covers
        // the time reversal and the rogue finale.
        if (TutorialIntroCinematic.shouldFreezeMouse()
                || DialgaTimeReversal.isActive()
                || SpaceTimeCaptureCutscene.shouldFreezeMouse()
                || RogueFinaleCutscene.shouldFreezeMouse()) {
            ci.cancel();
        }
    }

}
