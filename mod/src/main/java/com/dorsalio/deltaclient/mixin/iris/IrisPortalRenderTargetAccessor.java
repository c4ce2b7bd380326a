/*
 * Opens RenderTarget's private resizeTexture and setupTexture, along with setters for its two
 * texture handles and its size, so portal code can rebuild or swap a target's textures in place.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.targets.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = RenderTarget.class, remap = false)
public interface IrisPortalRenderTargetAccessor {
    @Invoker("resizeTexture")
    void delta$portalResizeTexture(
            int internalFormat,
            int format,
            int type,
            boolean filter
    );

    @Invoker("setupTexture")
    void delta$portalSetupTexture(
            int texture,
            int width,
            int height,
            boolean linear,
            boolean alternate
    );

    @Mutable
    @Accessor("mainTexture")
    void delta$portalMainTexture(int texture);

    @Mutable
    @Accessor("altTexture")
    void delta$portalAltTexture(int texture);

    @Accessor("width")
    void delta$portalWidth(int width);

    @Accessor("height")
    void delta$portalHeight(int height);
}
