/*
 * Overrides StorageSlot.clickable only for BoxStorageSlot instances that PcSearchController
 * reports as projected, returning canClickProjectedSlot's answer for them.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StorageSlot.class, remap = false)
public abstract class StorageSlotMixin {

    @Inject(method = "clickable()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$projectedSlotClickable(CallbackInfoReturnable<Boolean> cir) {
        // Party slots and box slots that are not projected return here, so the original method
        // decides for them.
        if (!((Object) this instanceof BoxStorageSlot slot) || !PcSearchController.isProjected(slot)) {
            return;
        }
        // For projected slots the original method never runs, so its own clickable conditions are
        // ignored.
        cir.setReturnValue(PcSearchController.canClickProjectedSlot(slot));
    }
}
