/*
 * Changes only the value that the release button's method_48579 reads from canDeleteSelected; the
 * widget's own answer is unchanged for other callers.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.ReleaseButton;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Shows the native release button when the widget allows releasing its selection
 * or when a mass selection can be released.
 */
@Mixin(ReleaseButton.class)
public abstract class ReleaseButtonMixin {

    @Shadow(remap = false)
    @Final
    private StorageWidget parent;

    @ModifyExpressionValue(
            method = "method_48579(Lnet/minecraft/class_332;IIF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/client/gui/pc/StorageWidget;canDeleteSelected()Z",
                    remap = false
            )
    )
    private boolean deltaclient$showReleaseForMassSelection(boolean canDeleteSelected) {
        // ORing keeps the native behaviour whenever a single selection is releasable.
        // StorageWidgetMixin can force canDeleteSelected to false during a mass selection, and
        // this term keeps the button visible in that case.
        return canDeleteSelected || PcSearchController.canOfferMassRelease(parent);
    }
}
