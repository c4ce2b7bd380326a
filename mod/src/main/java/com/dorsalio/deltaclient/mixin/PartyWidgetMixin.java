package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.PartyWidget;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caps the summary party widget's slot index so positions beyond the party
 * size resolve to no slot ({@code -1}).
 */
@Mixin(PartyWidget.class)
public abstract class PartyWidgetMixin {

    @Shadow(remap = false)
    @Final
    private int partySize;

    /**
     * Checked at return: any index at or past the party size becomes -1. With a party of 4, index
     * 4 or 5 gives -1.
     */
    @Inject(method = "getIndexFromPos(DD)I", at = @At("RETURN"), cancellable = true, remap = false)
    private void deltaclient$clampToPartySize(double mouseX, double mouseY, CallbackInfoReturnable<Integer> cir) {
        if (cir.getReturnValueI() >= partySize) {
            cir.setReturnValue(-1);
        }
    }
}
