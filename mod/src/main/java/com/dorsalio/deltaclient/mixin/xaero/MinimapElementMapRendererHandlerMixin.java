/*
 * Hooks two methods of a minimap element map-render handler class that is named by string. The
 * first forwards its four prepareRender arguments to SwarmMapOverlay.updateTransform. The second
 * calls SwarmMapOverlay.render with the graphics context and the element render info. Both
 * injections run at method head and cancel nothing.
 */
package com.dorsalio.deltaclient.mixin.xaero;

import com.dorsalio.deltaclient.xaeromap.SwarmMapOverlay;

import net.minecraft.class_332;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

@Pseudo
@Mixin(targets = "xaero/hud/minimap/element/render/map/MinimapElementMapRendererHandler")
public abstract class MinimapElementMapRendererHandlerMixin {

    /**
     * require = 0 makes this injection optional, so a target method that cannot be found is
     * skipped instead of failing the mixin.
     */
    @Inject(method = "prepareRender(DDDF)V", at = @At("HEAD"), require = 0)
    private void deltaclient$captureTransform(double ps, double pc, double zoom,
                                              float halfWView, CallbackInfo ci) {
        SwarmMapOverlay.updateTransform(ps, pc, zoom, halfWView);
    }

    /**
     * The buffer source is taken only to match the target descriptor and is not passed to the
     * overlay.
     */
    @Inject(method = "beforeRender(Lnet/minecraft/class_332;Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_4597$class_4598;)V",
            at = @At("HEAD"), require = 0)
    private void deltaclient$renderSwarmOverlay(class_332 graphics,
                                                 MinimapElementRenderInfo info,
                                                 class_4597.class_4598 bufferSource,
                                                 CallbackInfo ci) {
        SwarmMapOverlay.render(graphics, info);
    }
}
