/*
 * Routes each mouse button event through DialogueInputPriority.handle before vanilla handling. The
 * button number becomes a mouse-type input key, and the event is dropped when the handler claims
 * it. Every action value is passed on, so the handler decides per action.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.dialoguehud.DialogueInputPriority;

import net.minecraft.class_312;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_312.class, priority = 1200)
public abstract class DialogueMouseMixin {
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$prioritizeDialogueButton(long window, int button, int action, int mods, CallbackInfo ci) {
        if (DialogueInputPriority.handle(window, class_3675.class_307.field_1672.method_1447(button), action)) {
            ci.cancel();
        }
    }
}
