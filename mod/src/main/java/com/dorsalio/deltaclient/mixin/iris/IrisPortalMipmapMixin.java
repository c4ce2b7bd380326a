/*
 * Runs after every IrisRenderSystem.generateMipmaps call returns and passes its texture and target
 * to IrisPortalTargetResize.recordMipmap. It applies to every call, not only those made during a
 * portal scene.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.IrisPortalTargetResize;

import net.irisshaders.iris.gl.IrisRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IrisRenderSystem.class, remap = false)
public abstract class IrisPortalMipmapMixin {
    @Inject(method = "generateMipmaps(II)V", at = @At("RETURN"), require = 1)
    private static void delta$rememberUsedMipChain(int texture, int target, CallbackInfo ci) {
        IrisPortalTargetResize.recordMipmap(texture, target);
    }
}
