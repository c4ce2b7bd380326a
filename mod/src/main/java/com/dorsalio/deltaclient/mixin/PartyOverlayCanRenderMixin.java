package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen;
import com.dorsalio.deltaclient.vr.VrPartyController;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts {@code PartyOverlay.Companion.canRender()} so the Cobblemon party
 * overlay is hidden when the VR party replaces it, and is shown while
 * {@link PokeRadarScreen} is open and the HUD is not hidden.
 */
@Mixin(targets = "com/cobblemon/mod/common/client/gui/PartyOverlay$Companion", remap = false)
public class PartyOverlayCanRenderMixin {

    @Inject(method = "canRender()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$showPartyOnRadar(CallbackInfoReturnable<Boolean> cir) {
        // The VR party check comes first and wins even while the radar screen is open.
        if (VrPartyController.replacesPartyOverlay()) {
            cir.setReturnValue(false);
            return;
        }
        class_310 mc = class_310.method_1551();
        // Forces the overlay on under the radar screen unless the HUD is hidden; in every other
        // case Cobblemon's own answer stands.
        if (mc.field_1755 instanceof PokeRadarScreen && !mc.field_1690.field_1842) {
            cir.setReturnValue(true);
        }
    }
}
