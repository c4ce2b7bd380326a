/*
 * Connects the storage widget to the search controller. Once the slots are built, their lists are
 * handed to the controller, and every requested box change passes through the controller before
 * the widget uses it. During a mass selection, the controller can also veto the native release
 * check. Both slot lists are shadowed as final fields of the widget and passed along as-is.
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

@Mixin(StorageWidget.class)
public abstract class StorageWidgetMixin {

    @Shadow(remap = false)
    @Final
    private ArrayList<BoxStorageSlot> boxSlots;

    @Shadow(remap = false)
    @Final
    private ArrayList<PartyStorageSlot> partySlots;

    /**
     * Injecting at TAIL guarantees that setupStorageSlots has filled both lists before they are
     * bound, and every rebuild rebinds them.
     */
    @Inject(
            method = "setupStorageSlots()V",
            at = @At("TAIL"),
            remap = false
    )
    private void deltaclient$bindProjectedSlots(CallbackInfo ci) {
        PcSearchController.bindSlots((StorageWidget) (Object) this, boxSlots, partySlots);
    }

    // Lets the search controller adjust the requested box before the widget switches to it.
    @ModifyVariable(
            method = "setBox(I)V",
            at = @At("HEAD"),
            argsOnly = true,
            remap = false
    )
    private int deltaclient$limitProjectedPage(int requestedBox) {
        // With argsOnly at HEAD, the setBox parameter itself is replaced, so the whole native
        // method works with the returned page instead of the requested one.
        return PcSearchController.normalizePage((StorageWidget) (Object) this, requestedBox);
    }

    @Inject(
            method = "canDeleteSelected()Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private void deltaclient$blockReleaseDuringMassSelection(CallbackInfoReturnable<Boolean> cir) {
        // When the controller blocks, false is returned without running the native check;
        // otherwise canDeleteSelected proceeds unchanged.
        if (PcSearchController.blocksNativeRelease((StorageWidget) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
