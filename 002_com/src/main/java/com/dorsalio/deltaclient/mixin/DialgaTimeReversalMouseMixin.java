package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.DialgaTimeReversal;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks mouse input while the tutorial intro or the capture cutscene is running.
 */
@Mixin(class_312.class)
public abstract class DialgaTimeReversalMouseMixin {
    /**
     * Presses and repeats are dropped, but releases pass through so a button held when blocking
     * began is not left stuck down.
     */
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$blockCaptureMouseButtons(
            long window,
            int button,
            int action,
            int mods,
            CallbackInfo ci
    ) {
        boolean tutorialActive = TutorialIntroCinematic.isActive();
        // The capture cutscene yields to an open chat screen; the tutorial blocks input even with
        // chat open.
        if (!tutorialActive && (!SpaceTimeCaptureCutscene.shouldBlockActions()
                || class_310.method_1551().field_1755 instanceof class_408)) {
            return;
        }

        if (action != GLFW.GLFW_RELEASE) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$blockCaptureMouseWheel(long window, double xOffset, double yOffset, CallbackInfo ci) {
        boolean tutorialActive = TutorialIntroCinematic.isActive();
        // Same rule as the button hook, but every scroll event is dropped since scrolling has no
        // release to preserve.
        if (tutorialActive || (SpaceTimeCaptureCutscene.shouldBlockActions() && !(class_310.method_1551().field_1755 instanceof class_408))) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1606(D)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$freezeLookDuringTimeReversal(double timeDelta, CallbackInfo ci) {
        // Cancelling the look update freezes the camera; this also covers the time reversal, which
        // leaves buttons and wheel alone.
        if (TutorialIntroCinematic.shouldFreezeMouse() || DialgaTimeReversal.isActive() || SpaceTimeCaptureCutscene.shouldFreezeMouse()) {
            ci.cancel();
        }
    }
}
