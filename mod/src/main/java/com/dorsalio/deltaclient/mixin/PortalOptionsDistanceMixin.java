/*
 * Cancellable head injection into class_315.method_38521 at priority 1100, above the Mixin default
 * of 1000. When its guard fails, the original method runs normally.
 */
package com.dorsalio.deltaclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.ultraportal.PortalRenderDistance;
import com.dorsalio.deltaclient.ultraportal.PortalSceneContext;

import net.minecraft.class_310;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// While a portal scene is active on the render thread, report the portal's effective chunk
// distance instead of the configured one (when that distance is positive).
@Mixin(value = class_315.class, priority = 1100)
public abstract class PortalOptionsDistanceMixin {
    @Inject(method = "method_38521()I", at = @At("HEAD"), cancellable = true)
    private void delta$previewDistance(CallbackInfoReturnable<Integer> cir) {
        // The render-thread check comes first, so calls from any other thread always get the
        // configured value.
        if (!RenderSystem.isOnRenderThread() || !PortalSceneContext.isActive()) return;
        // This is evaluated on every call during a scene, with 0, true and the current field_1687
        // of the method_1551 singleton.
        int dst = PortalRenderDistance.effectiveChunks(0, true, class_310.method_1551().field_1687);
        // A result of 0 or below leaves cir untouched. For example, -1 falls through to the
        // configured distance, while 8 is returned as is.
        if (dst > 0) cir.setReturnValue(dst);
    }
}
