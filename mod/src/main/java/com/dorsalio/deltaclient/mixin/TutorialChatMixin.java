/*
 * Cancels the chat HUD draw in method_1805 at its head when the focused flag is false and
 * TutorialClientHooks reports the cutscene as active. The check is made on each call, so the HUD
 * draws again once the cutscene ends or chat gains focus.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks;

import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering the chat HUD while the tutorial cutscene is active, unless chat is focused.
 * Messages are not dropped, only not drawn.
 */
@Mixin(class_338.class)
public class TutorialChatMixin {

    @Inject(method = "method_1805(Lnet/minecraft/class_332;IIIZ)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$hideTutorialChatHud(class_332 graphics, int ticks, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        if (!focused && TutorialClientHooks.isCutsceneActive()) ci.cancel();
    }
}
