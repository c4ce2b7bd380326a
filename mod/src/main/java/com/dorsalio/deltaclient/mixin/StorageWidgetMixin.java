/*
 * Connects StorageWidget to PcSearchController at three points. After setupStorageSlots, the
 * widget and its box and party slot lists are passed to bindSlots. Every setBox argument is
 * rewritten by normalizePage before the method body sees it. canDeleteSelected returns false
 * whenever blocksRelease is true for the widget.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StorageWidget.class, remap = false)
public abstract class StorageWidgetMixin {
    @Shadow @Final private ArrayList<BoxStorageSlot> boxSlots;
    @Shadow @Final private ArrayList<PartyStorageSlot> partySlots;

    @Inject(method = "setupStorageSlots()V", at = @At("TAIL"))
    private void deltaclient$bindProjectedSlots(CallbackInfo ci) {
        // This runs at the tail, so the lists are already filled when bound. The same list objects
        // are passed, not copies.
        PcSearchController.bindSlots((StorageWidget) (Object) this, this.boxSlots, this.partySlots);
    }

    @ModifyVariable(method = "setBox(I)V", at = @At("HEAD"), argsOnly = true)
    private int deltaclient$limitProjectedPage(int requestedBox) {
        // With argsOnly at HEAD, the returned value replaces the parameter for the whole method
        // body. The box used is whatever normalizePage gives for this widget, which may be the
        // requested number itself.
        return PcSearchController.normalizePage((StorageWidget) (Object) this, requestedBox);
    }

    @Inject(method = "canDeleteSelected()Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void deltaclient$blockReleaseDuringMassSelection(CallbackInfoReturnable<Boolean> cir) {
        // Only false is forced; when blocksRelease is false, the original check decides. require =
        // 1 makes loading fail if canDeleteSelected is missing.
        if (PcSearchController.blocksRelease((StorageWidget) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
