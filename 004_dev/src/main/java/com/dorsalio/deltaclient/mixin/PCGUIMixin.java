/*
 * Hooks the Cobblemon PC screen so the fainted archive, the search and mass-selection controller,
 * the summary shortcut and the GTS sell flow can intercept input, set themselves up and draw
 * overlays. Each input hook runs at the head of the native handler. When a helper claims the
 * event, the hook sets a true return value and the native handler is skipped; otherwise the event
 * falls through unchanged. The archive is always asked first, and archive screens skip the search,
 * summary and GTS setup. Rendering is bracketed: search state is refreshed before the native draw,
 * and overlays are drawn after it.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding;
import com.dorsalio.deltaclient.gui.gts.GtsSellPcFlow;
import com.dorsalio.deltaclient.gui.nuzlocke.FaintedArchiveClient;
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
     * These are Cobblemon field names, so remapping is off. The fields are read to detect text
     * focus, to hand the filter and storage widgets to helpers during init, and to get the filter
     * text.
     */
    @Shadow(remap = false)
    private BoxNameWidget boxNameWidget;

    @Shadow(remap = false)
    private FilterWidget filterWidget;

    @Shadow(remap = false)
    private StorageWidget storageWidget;

    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void deltaclient$handleProjectedStorageClick(
            double mouseX,
            double mouseY,
            int button,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The archive gets first claim on clicks; the search controller only sees clicks the
        // archive did not consume.
        if (FaintedArchiveClient.handleMouseClicked((PCGUI) (Object) this, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
            return;
        }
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
        // Archive screens swallow every drag, so native drag handling never runs while the archive
        // is shown.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }
        if (PcSearchController.handleMouseDragged(
                (PCGUI) (Object) this,
                mouseX,
                mouseY,
                button,
                dragX,
                dragY
        )) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$openHoveredSummary(
            int keyCode,
            int scanCode,
            int modifiers,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (FaintedArchiveClient.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode)) {
            cir.setReturnValue(true);
            return;
        }

        // Typing is true while either the box-name field or the filter field reports method_25370.
        // It is passed to the GTS flow and stops the summary key from opening a summary below.
        boolean typing = (boxNameWidget != null && boxNameWidget.method_25370())
                || (filterWidget != null && filterWidget.method_25370());
        boolean summaryKey =
                SummaryBinding.INSTANCE.method_1417(keyCode, scanCode);

        // While the GTS sell flow or a mass selection is active, the summary key is consumed even
        // during typing. No summary opens, and the native handler never sees the key.
        if (summaryKey && GtsSellPcFlow.isActive((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }
        if (summaryKey && PcSearchController.hasMassSelection((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }

        // Search and GTS key handling come after these guards and before the summary shortcut;
        // whichever claims the key first ends the chain.
        if (PcSearchController.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode)) {
            cir.setReturnValue(true);
            return;
        }
        if (GtsSellPcFlow.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode, typing)) {
            cir.setReturnValue(true);
            return;
        }
        if (!typing && summaryKey) {
            // The search state is brought up to date first, so the hovered slot is resolved
            // against what is currently shown. A missing filter widget counts as an empty filter.
            PcSearchController.refreshNow((PCGUI) (Object) this);
            String filterText = filterWidget != null ? filterWidget.method_1882() : "";
            // If openHovered returns false, the key falls through to the native handler.
            if (PcSummaryShortcut.openHovered(
                    (PCGUI) (Object) this,
                    filterText
            )) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "method_25426()V", at = @At("HEAD"))
    private void deltaclient$captureFaintedArchiveReturnState(CallbackInfo ci) {
        // Runs before the native init does any work, so the archive helper sees the screen before
        // its widgets are rebuilt.
        FaintedArchiveClient.onPcInitStart((PCGUI) (Object) this);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void deltaclient$restoreCarriedPcState(CallbackInfo ci) {
        // Archive screens get only the archive init, and search, summary and GTS are never
        // attached to them.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            FaintedArchiveClient.onPcInit((PCGUI) (Object) this);
            return;
        }

        // The order matters. Summary controls are restored before search attaches to the freshly
        // built filter and storage widgets, and the summary, GTS and archive hooks run only after
        // that attachment.
        PcSummaryShortcut.restoreControlsBeforeSearchAttach((PCGUI) (Object) this);
        PcSearchController.attach((PCGUI) (Object) this, filterWidget, storageWidget);
        PcSummaryShortcut.onPcInit((PCGUI) (Object) this, filterWidget);
        GtsSellPcFlow.onPcInit((PCGUI) (Object) this);
        FaintedArchiveClient.onPcInit((PCGUI) (Object) this);
    }

    @Inject(method = "method_25401(DDDD)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$handleCustomScroll(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        PCGUI pcGui = (PCGUI) (Object) this;
        // During a mass-release confirmation, every scroll is swallowed, and because of
        // short-circuiting the archive scroll handler is not called.
        if (PcSearchController.isConfirmingMassRelease(pcGui)
                || FaintedArchiveClient.handleMouseScrolled(pcGui, mouseX, mouseY, verticalAmount)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "saveMarkings(Z)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$preventArchiveMarkingWrites(boolean isParty, CallbackInfo ci) {
        // Cancelling here stops the native marking save on archive screens, whatever the isParty
        // flag says.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void deltaclient$refreshProjectedSearchBeforeRender(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        // Refreshing at the head means the native draw already uses the current search state.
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
        // These run after the native draw, so the search overlay sits above the PC. The deferred
        // close completes only after this frame has been drawn, and the archive overlay is drawn
        // last, on top of everything.
        PcSearchController.render((PCGUI) (Object) this, context, mouseX, mouseY, delta);
        PcSearchController.finishDeferredClose((PCGUI) (Object) this);
        FaintedArchiveClient.render((PCGUI) (Object) this, context, mouseX, mouseY);
    }
}
