/*
 * Keeps the text field of a Cobblemon text-input dialogue focused while it can be typed in, and
 * blurred otherwise. Each hook (the method_56131 override, the tail of method_25394, the head of
 * method_25404, the head of method_25419 and the tail of sendToServer) funnels into
 * deltaclient$focusDialogueInput, which reads the screen's dialogue state and grants or clears
 * focus. The deltaclient$textInputDismissed flag is shared between them: the method_25419 hook
 * sets it, and only the head of update clears it.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen;
import com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueTextInputWidget;
import com.cobblemon.mod.common.net.messages.client.dialogue.dto.DialogueDTO;
import com.cobblemon.mod.common.net.messages.client.dialogue.dto.DialogueInputDTO;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DialogueScreen.class)
public abstract class DialogueScreenMixin extends class_437 {

    /**
     * True blocks focusing the field; Java starts it false for every new screen instance.
     */
    @Unique private boolean deltaclient$textInputDismissed;

    protected DialogueScreenMixin(class_2561 title) {
        super(title);
    }

    @Override
    protected void method_56131() {
        // For text dialogues, the text field takes the focus instead of the default handling.
        if (!this.deltaclient$focusDialogueInput()) {
            // Reached only for non-text dialogues, where the helper returned false without
            // touching focus.
            super.method_56131();
        }
    }

    @Inject(method = "update(Lcom/cobblemon/mod/common/net/messages/client/dialogue/dto/DialogueDTO;)V",
        at = @At("HEAD"), remap = false)
    private void deltaclient$resumeTypingOnServerUpdate(DialogueDTO dialogueDTO, CallbackInfo ci) {
        // A fresh dialogue update allows typing again.
        this.deltaclient$textInputDismissed = false;
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void deltaclient$focusRevealedInput(class_332 graphics, int mouseX, int mouseY,
                                                float delta, CallbackInfo ci) {
        // Checking after every frame lets the field gain focus once renderInput turns true or the
        // server wait ends, with no user action.
        this.deltaclient$focusDialogueInput();
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"))
    private void deltaclient$focusBeforeTyping(int keyCode, int scanCode, int modifiers,
                                               CallbackInfoReturnable<Boolean> cir) {
        // Settles focus at the head, before the rest of method_25404 handles the key.
        this.deltaclient$focusDialogueInput();
    }

    @Inject(method = "method_25419()V", at = @At("HEAD"))
    private void deltaclient$stopTypingOnEscape(CallbackInfo ci) {
        // Escape drops the text input's focus until the next dialogue update.
        this.deltaclient$textInputDismissed = true;
        // Must follow the assignment so the helper sees the dismissed state and blurs the field at
        // once.
        this.deltaclient$focusDialogueInput();
    }

    @Inject(method = "sendToServer(Lcom/cobblemon/mod/common/api/net/NetworkPacket;)V",
        at = @At("TAIL"), remap = false)
    private void deltaclient$stopTypingWhileWaiting(CallbackInfo ci) {
        // Blur the input while waiting for the server.
        this.deltaclient$focusDialogueInput();
    }

    @Unique
    private boolean deltaclient$focusDialogueInput() {
        DialogueScreen screen = (DialogueScreen) (Object) this;
        if (screen.getDialogueDTO().getDialogueInput().getInputType() != DialogueInputDTO.InputType.TEXT) {
            return false;
        }

        DialogueTextInputWidget input = screen.getDialogueTextInputWidget();
        // Clearing the screen's focus only when it holds the input avoids taking focus from
        // another element, while method_25365(false) still blurs the widget itself.
        if (this.deltaclient$textInputDismissed || screen.getWaitingForServerUpdate() || !screen.renderInput()) {
            if (this.method_25399() == input) {
                this.method_25395(null);
            }
            input.method_25365(false);
            return true;
        }

        // Calls method_25395 only when either side lacks focus, so the per-frame calls do nothing
        // once focus is settled.
        if (this.method_25399() != input || !input.method_25370()) {
            this.method_25395(input);
        }
        return true;
    }
}
