/*
 * Gives dialogue input first claim on every keyboard event. The key is built from its key code and
 * scan code and passed, with the action, to DialogueInputPriority.handle. A true result cancels
 * the vanilla handler. The mixin priority of 1200 sets this injection's order against other mixins
 * on the same handler.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.dialoguehud.DialogueInputPriority;

import net.minecraft.class_309;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_309.class, priority = 1200)
public abstract class DialogueKeyboardMixin {
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$prioritizeDialogueKey(
            long window,
            int key,
            int scanCode,
            int action,
            int mods,
            CallbackInfo ci
    ) {
        if (DialogueInputPriority.handle(window, class_3675.method_15985(key, scanCode), action)) {
            ci.cancel();
        }
    }
}
