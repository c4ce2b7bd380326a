/*
 * Routes PC screen input, setup and rendering through the mod's fainted archive, PC search,
 * summary shortcut and GTS sell flow. Each input hook asks the handlers in a fixed order, and the
 * first one to take the event ends it with a true result. Setup captures archive state before the
 * vanilla init and attaches the other features after it. Rendering refreshes the search before the
 * vanilla draw and then draws the overlays on top.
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
     * These shadowed widget fields can be null; every use below checks for null first.
     */
    @Shadow(remap = false) private BoxNameWidget boxNameWidget;
    @Shadow(remap = false) private FilterWidget filterWidget;
    @Shadow(remap = false) private StorageWidget storageWidget;

    /**
     * require = 1 makes loading fail if this hook cannot be applied, instead of the feature being
     * silently lost.
     */
    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true, require = 1)
    private void deltaclient$handleProjectedStorageClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // The archive gets the click before the search, so while the archive is open the search
        // cannot take it.
        if (FaintedArchiveClient.handleMouseClicked((PCGUI) (Object) this, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        } else if (PcSearchController.handleMouseClicked((PCGUI) (Object) this, mouseX, mouseY, button)) {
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
        // In the archive every drag is taken and does nothing, so no mass selection or vanilla
        // drag can start there.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
        } else if (PcSearchController.handleMouseDragged((PCGUI) (Object) this, mouseX, mouseY, button, dragX, dragY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$openHoveredSummary(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (FaintedArchiveClient.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode)) {
            cir.setReturnValue(true);
            return;
        }

        // The user is typing when either text widget has focus. The GTS flow receives this fact,
        // and it stops the summary shortcut from using the key.
        boolean typing = (boxNameWidget != null && boxNameWidget.method_25370())
                || (filterWidget != null && filterWidget.method_25370());
        boolean summaryKey = SummaryBinding.INSTANCE.method_1417(keyCode, scanCode);

        // The summary key is taken and ignored while a GTS sell flow or a mass selection is
        // active, so no summary opens in the middle of either.
        if (summaryKey && GtsSellPcFlow.isActive((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }
        if (summaryKey && PcSearchController.hasMassSelection((PCGUI) (Object) this)) {
            cir.setReturnValue(true);
            return;
        }

        if (PcSearchController.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode)) {
            cir.setReturnValue(true);
            return;
        }

        if (GtsSellPcFlow.handleKeyPressed((PCGUI) (Object) this, keyCode, scanCode, typing)) {
            cir.setReturnValue(true);
            return;
        }

        // Example: with the filter focused, pressing the summary key reaches here with typing true
        // and returns, so the filter keeps the key.
        if (typing || !summaryKey) {
            return;
        }

        // The search is refreshed right away, not at the next render, so the hovered slot matches
        // the current filter text when the summary opens.
        PcSearchController.refreshNow((PCGUI) (Object) this);
        // An empty string stands in for a missing filter widget.
        String filterText = filterWidget != null ? filterWidget.method_1882() : "";
        if (PcSummaryShortcut.openHovered((PCGUI) (Object) this, filterText)) {
            // If no hovered Pokémon opens, the result is left unset and vanilla handles the key.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25426()V", at = @At("HEAD"))
    private void deltaclient$captureFaintedArchiveReturnState(CallbackInfo ci) {
        // Runs before the vanilla init so the archive can record the return state before the
        // screen's widgets are rebuilt.
        FaintedArchiveClient.onPcInitStart((PCGUI) (Object) this);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void deltaclient$restoreCarriedPcState(CallbackInfo ci) {
        // An archive PC gets only the archive's own setup; search, shortcut and GTS are never
        // attached to it.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            FaintedArchiveClient.onPcInit((PCGUI) (Object) this);
            return;
        }
        // Saved controls are restored before the search is attached, and the archive's init runs
        // last for a normal PC.
        PcSummaryShortcut.restoreControlsBeforeSearchAttach((PCGUI) (Object) this);
        PcSearchController.attach((PCGUI) (Object) this, filterWidget, storageWidget);
        PcSummaryShortcut.onPcInit((PCGUI) (Object) this, filterWidget);
        GtsSellPcFlow.onPcInit((PCGUI) (Object) this);
        FaintedArchiveClient.onPcInit((PCGUI) (Object) this);
    }

    @Inject(
            method = "method_25401(DDDD)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void deltaclient$scrollFaintedArchive(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (FaintedArchiveClient.handleMouseScrolled((PCGUI) (Object) this, mouseX, mouseY, verticalAmount)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "saveMarkings(Z)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$preventArchiveMarkingWrites(boolean isParty, CallbackInfo ci) {
        // Marking writes are dropped for archive screens, so changes made there are never saved.
        if (FaintedArchiveClient.isArchive((PCGUI) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void deltaclient$refreshProjectedSearchBeforeRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Refreshing at HEAD means the vanilla draw already uses the current search results.
        PcSearchController.refresh((PCGUI) (Object) this);
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void deltaclient$renderProjectedSearchOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        PcSearchController.render((PCGUI) (Object) this, context, mouseX, mouseY, delta);
        // A deferred close is finished only after the overlay has drawn this frame. The archive is
        // drawn last, on top of everything.
        PcSearchController.finishDeferredClose((PCGUI) (Object) this);
        FaintedArchiveClient.render((PCGUI) (Object) this, context, mouseX, mouseY);
    }
}
