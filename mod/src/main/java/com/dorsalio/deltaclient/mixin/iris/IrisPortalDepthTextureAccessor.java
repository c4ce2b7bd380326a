/*
 * Exposes DepthTexture's resize method so callers can resize a depth texture with a new width,
 * height and depth format.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.targets.DepthTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = DepthTexture.class, remap = false)
public interface IrisPortalDepthTextureAccessor {
    @Invoker("resize")
    void delta$portalResize(int width, int height, DepthBufferFormat format);
}
