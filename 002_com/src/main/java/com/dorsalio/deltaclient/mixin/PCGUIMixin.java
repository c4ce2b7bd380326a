/*
 * Hooks the Cobblemon PC screen so the PC search controller, the summary shortcut and the GTS sell
 * flow see its input, setup and drawing before or after the screen's own code. Mouse clicks and
 * drags are offered to PcSearchController first; when it returns true, the original handler is
 * skipped and true is returned. Key presses pass through a fixed chain: the GTS sell lock, the
 * mass-selection lock, the search controller, the GTS flow, and then the summary shortcut. After
 * method_25426 finishes, the add-ons are attached in a set order. Each render starts with a search
 * refresh and ends with the search overlay and a deferred close.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding;
import com.dorsalio.deltaclient.gui.gts.GtsSellPcFlow;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PCGUI.class)
public abstract class PCGUIMixin {

    /**
     * Shadowed so the key handler can check both text widgets and read the filter text; remap =
     * false keeps Cobblemon's field names as written.
     */
    @Shadow(remap = false)
    private BoxNameWidget boxNameWidget;

    @Shadow(remap = false)
    private FilterWidget filterWidget;

    /**
     * Used only to hand the storage widget to PcSearchController.attach after setup.
     */
    @Shadow(remap = false)
    private StorageWidget storageWidget;

    /**
     * With require = 1, mixin application fails if this target is not found. Setting a return
     * value cancels the rest of the original method, so a click the controller took never reaches
     * the PC's own slots.
     */
    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void deltaclient$handleProjectedStorageClick(
            double mouseX,
            double mouseY,
            int button,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The double cast is needed because the compiler sees the mixin type, while at runtime
        // this object is the PCGUI.
        if (PcSearchController.handleMouseClicked((PCGUI) (Object) this, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25403(DDIDD)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void deltaclient$handleMassSelectionDrag(
            double mouseX,
            double mouseY,
            int button,
            double dragX,
            double dragY,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (PcSearchController.handleMouseDragged((PCGUI) (Object) this, mouseX, mouseY, button, dragX, dragY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$openHoveredSummary(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // A null widget counts as not typing; typing is true if either widget exists and its
        // method_25370 returns true.
        boolean typing = boxNameWidget != null && boxNameWidget.method_25370()
                || filterWidget != null && filterWidget.method_25370();
        // Computed once and reused by three checks below.
        boolean summaryKey = SummaryBinding.INSTANCE.method_1417(keyCode, scanCode);
        // While the GTS sell flow is active on this PC, the summary key is consumed before even
        // the search controller sees it.
        if (summaryKey && GtsSellPcFlow.isActive((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }
        if (summaryKey && PcSearchController.hasMassSelection((PCGUI) (Object) this)) {
            // The summary key is swallowed while a mass selection is active.
            cir.setReturnValue(true);
            return;
        }
        // Every key that reaches this point goes to the search controller before the GTS flow. The
        // GTS flow also receives the typing flag, so it can decide for itself what to do with keys
        // pressed in a text field.
        if (PcSearchController.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode)) {
            cir.setReturnValue(true);
            return;
        }
        if (GtsSellPcFlow.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode, typing)) {
            cir.setReturnValue(true);
            return;
        }
        // Past this point only the summary key, pressed outside both text fields, continues. Every
        // other key falls through to the PC's original handler.
        if (typing || !summaryKey) {
            return;
        }
        // Forces a search refresh right away so the shortcut works from current search state,
        // rather than waiting for the next render's refresh.
        PcSearchController.refreshNow((PCGUI) (Object) this);
        // With no filter widget, the shortcut gets an empty filter string.
        String filterText = filterWidget != null ? filterWidget.method_1882() : "";
        // If openHovered returns false, the key still reaches the original handler.
        if (PcSummaryShortcut.openHovered((PCGUI) (Object) this, filterText)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs at TAIL, so the shadow fields hold whatever the original method assigned. The order is
     * kept as written: controls are restored before the search attaches, and both init hooks run
     * after it.
     */
    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void deltaclient$restoreCarriedPcState(CallbackInfo ci) {
        PcSummaryShortcut.restoreControlsBeforeSearchAttach((PCGUI) (Object) this);
        PcSearchController.attach((PCGUI) (Object) this, this.filterWidget, this.storageWidget);
        PcSummaryShortcut.onPcInit((PCGUI) (Object) this, this.filterWidget);
        GtsSellPcFlow.onPcInit((PCGUI) (Object) this);
    }

    /**
     * Runs before the PC draws anything this frame.
     */
    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void deltaclient$refreshProjectedSearchBeforeRender(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        PcSearchController.refresh((PCGUI) (Object) this);
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void deltaclient$renderProjectedSearchOverlay(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        // Drawn at TAIL so the overlay sits on top of the PC's own rendering.
        PcSearchController.render((PCGUI) (Object) this, context, mouseX, mouseY, delta);
        // Called last in the frame, after the overlay has been drawn.
        PcSearchController.finishDeferredClose((PCGUI) (Object) this);
    }
}
