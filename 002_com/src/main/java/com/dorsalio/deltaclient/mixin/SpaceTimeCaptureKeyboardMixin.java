/*
 * Filters key events at the head of class_309.method_1466 while cutscenes run. An active
 * TutorialIntroCinematic swallows every key and turns a space press into a skip request.
 * Otherwise, while SpaceTimeCaptureCutscene.shouldBlockActions is true, every key is swallowed
 * unless one of three listed cases applies.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class SpaceTimeCaptureKeyboardMixin {

    @Inject(
        method = "method_1466(JIIII)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void deltaclient$blockSpaceTimeCaptureKeys(
        long window,
        int key,
        int scanCode,
        int action,
        int modifiers,
        CallbackInfo ci
    ) {
        // The tutorial is checked first, so it takes precedence over the capture cutscene. Only
        // the initial press asks for a skip; repeats and releases are just swallowed.
        if (TutorialIntroCinematic.isActive()) {
            if (key == GLFW.GLFW_KEY_SPACE && action == GLFW.GLFW_PRESS) {
                TutorialIntroCinematic.requestSkip();
            }
            ci.cancel();
            return;
        }
        // Outside both cutscenes, input reaches the original handler untouched.
        if (!SpaceTimeCaptureCutscene.shouldBlockActions()) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // If any one of these holds (a class_408 screen is open, or the key matches either
        // field_1690 binding), the key passes through unchanged.
        if (minecraft.field_1755 instanceof class_408
            || minecraft.field_1690.field_1890.method_1417(key, scanCode)
            || minecraft.field_1690.field_1845.method_1417(key, scanCode)) {
            return;
        }

        // Everything else is dropped before the original handler sees it.
        ci.cancel();
    }
}
