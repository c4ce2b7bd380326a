package com.dorsalio.deltaclient.mixin.xaero;

import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into the Xaero minimap radar renderer to override the hide-
 * radar-icons-under-minimap behaviour when portraits are enabled.
 */
@Pseudo
@Mixin(targets = "xaero/hud/minimap/radar/render/element/RadarRenderProvider")
public abstract class RadarRenderProviderMixin {

    /**
     * Forces radar entries to render over the minimap while portraits are enabled.
     */
    @Inject(method = "shouldRenderOverMinimap(Lxaero/hud/minimap/radar/category/EntityRadarCategory;Lxaero/hud/minimap/radar/render/element/RadarRenderContext;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 0) // optional — absent if Xaero's mod is absent
    private void deltaclient$alwaysRenderOverMinimap(CallbackInfoReturnable<Boolean> cir) {
        // Only overrides when portraits are on; otherwise the original method runs and decides as
        // usual.
        if (MapPortraitSettings.getPortraitsEnabled()) {
            // Setting a return value at HEAD cancels the original, so radar icons always draw over
            // the minimap.
            cir.setReturnValue(true);
        }
    }
}
