/*
 * Locks the nickname text field on a Pokémon summary while FaintedArchiveClient reports nickname
 * editing as locked. Focus, clicks, key presses and typed characters are refused, and on each
 * render the text is reset to the Pokémon's display name. The nickname update is dropped before it
 * can send a packet. When it does send, the packet's party flag is set from whether the Pokémon is
 * in the client's party.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The class extends class_342 so the inherited text-field methods (method_25365, method_1882,
 * method_1852 and others) can be called directly on the widget.
 */
@Mixin(NicknameEntryWidget.class)
public abstract class NicknameEntryWidgetMixin extends class_342 {
    @Shadow(remap = false) public Pokemon pokemon;

    protected NicknameEntryWidgetMixin(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
    }

    @ModifyVariable(method = "method_25365(Z)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private boolean deltaclient$lockNuzlockeNicknameFocus(boolean focused) {
        // Requests to drop focus always pass through; requests to gain focus become false while
        // editing is locked.
        return focused && !FaintedArchiveClient.isNicknameEditingLocked();
    }

    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lockNuzlockeNicknameClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (FaintedArchiveClient.isNicknameEditingLocked()) {
            // Focus is dropped as well as the click being refused, in case the field already had
            // focus before the lock took effect.
            method_25365(false);
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lockNuzlockeNicknameKeys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (FaintedArchiveClient.isNicknameEditingLocked()) {
            method_25365(false);
            cir.setReturnValue(false);
        }
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        // Typed characters go through the same lock, and this check runs before the inherited
        // handler so nothing reaches the text.
        return !FaintedArchiveClient.isNicknameEditingLocked() && super.method_25400(character, modifiers);
    }

    @Inject(method = "method_48579(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void deltaclient$refreshNuzlockeNicknameLock(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (FaintedArchiveClient.isNicknameEditingLocked()) {
            if (method_25370()) {
                method_25365(false);
            }
            // The shown text is reset to the Pokémon's display name each frame. Anything typed
            // before the lock began is undone without changing the Pokémon.
            String displayName = pokemon.getDisplayName(false).getString();
            // The value is only written when it differs, so an unchanged field is not set again
            // every frame.
            if (!method_1882().equals(displayName)) {
                method_1852(displayName);
            }
        }
    }

    @Inject(method = "updateNickname(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$blockNuzlockeNicknamePacket(String newNickname, CallbackInfo ci) {
        if (FaintedArchiveClient.isNicknameEditingLocked()) {
            // Cancelling at HEAD stops the whole update, so no SetNicknamePacket is built while
            // editing is locked.
            ci.cancel();
        }
    }

    /**
     * Index 1 is the boolean argument of the SetNicknamePacket constructor, which falls between
     * the UUID and the nickname string.
     */
    @ModifyArg(
            method = "updateNickname(Ljava/lang/String;)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/net/messages/server/pokemon/update/SetNicknamePacket;<init>(Ljava/util/UUID;ZLjava/lang/String;)V"),
            index = 1,
            remap = false
    )
    private boolean deltaclient$dynamicIsParty(boolean isParty) {
        // Whatever value the widget computed is ignored. The flag follows whether the Pokémon is
        // in the client party, so a summary opened from the PC reports false.
        return PcSummaryShortcut.isInClientParty(pokemon);
    }
}
