/*
 * Swallows key events in method_1466 while the tutorial intro is active or the space-time capture
 * cutscene asks for actions to be blocked. During the intro, a Space press also requests a skip
 * before it is swallowed.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;

import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class SpaceTimeCaptureKeyboardMixin {
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$blockSpaceTimeCaptureKeys(long handle, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        boolean tutorialIntro = TutorialIntroCinematic.isActive();
        if (!tutorialIntro && !SpaceTimeCaptureCutscene.shouldBlockActions()) return;

        class_310 client = class_310.method_1551();
        // Any key still passes while a class_408 screen is open, as do keys matching either of the
        // two option bindings checked here.
        if (client.field_1755 instanceof class_408 || client.field_1690.field_1890.method_1417(key, scancode) || client.field_1690.field_1845.method_1417(key, scancode)) return;

        // Space pressed during the tutorial intro asks to skip it
        if (tutorialIntro && key == 32 && action == 1) {
            TutorialIntroCinematic.requestSkip();
        }
        ci.cancel();
    }
}
