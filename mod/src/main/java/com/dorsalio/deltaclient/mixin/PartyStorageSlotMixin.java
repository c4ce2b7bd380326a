package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the PC search controller decide whether a party slot is clickable
 * while that slot is part of its projected party strip.
 */
@Mixin(PartyStorageSlot.class)
public abstract class PartyStorageSlotMixin {

    @Inject(method = "clickable()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$partyIsSearchDestinationOnly(CallbackInfoReturnable<Boolean> cir) {
        PartyStorageSlot slot = (PartyStorageSlot) (Object) this;
        // Non-projected slots keep Cobblemon's clickable result; projected ones take the
        // controller's answer.
        if (PcSearchController.isProjectedPartySlot(slot)) {
            cir.setReturnValue(PcSearchController.canClickProjectedPartySlot(slot));
        }
    }
}
