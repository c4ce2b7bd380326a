/*
 * Rewrites GL blend-function calls while PartyOverlayCache.capturing is set, replacing the alpha
 * source and destination factors with values PartyOverlayCache derives from the RGB destination
 * factor. The four-argument call has its two alpha arguments swapped at HEAD. The two-argument
 * call is forwarded into the four-argument one and cancelled, so both paths end with the same
 * alpha factors. When capturing is false, every argument passes through unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.dorsalio.deltaclient.render.PartyOverlayCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GlStateManager.class, remap = false)
public abstract class GlStateManagerBlendCaptureMixin {

    // While capturing, the alpha blend factors are replaced by ones derived from the RGB destination factor.
    @ModifyVariable(method = "_blendFuncSeparate(IIII)V", at = @At("HEAD"), ordinal = 2, argsOnly = true)
    private static int deltaclient$captureSrcAlpha(int srcAlpha, int srcRgb, int dstRgb,
                                                   int originalSrcAlpha, int dstAlpha) {
        // ordinal 2 selects the third int argument, srcAlpha; the extra parameters receive the
        // other arguments so dstRgb can be read.
        return PartyOverlayCache.capturing ? PartyOverlayCache.srcAlphaFor(dstRgb) : srcAlpha;
    }

    @ModifyVariable(method = "_blendFuncSeparate(IIII)V", at = @At("HEAD"), ordinal = 3, argsOnly = true)
    private static int deltaclient$captureDstAlpha(int dstAlpha, int srcRgb, int dstRgb,
                                                   int srcAlpha, int originalDstAlpha) {
        return PartyOverlayCache.capturing ? PartyOverlayCache.dstAlphaFor(dstRgb) : dstAlpha;
    }

    @Inject(method = "_blendFunc(II)V", at = @At("HEAD"), cancellable = true)
    private static void deltaclient$captureBlendFunc(int src, int dst, CallbackInfo ci) {
        if (!PartyOverlayCache.capturing) return;
        // Route the two-argument call through the four-argument one so the captured alpha factors apply.
        GlStateManager._blendFuncSeparate(src, dst,
                PartyOverlayCache.srcAlphaFor(dst), PartyOverlayCache.dstAlphaFor(dst));
        // Cancelling skips the original two-argument body; the forwarded call above re-enters the
        // alpha modifiers, which see capturing still set.
        ci.cancel();
    }
}
