/*
 * Reads RenderTargets' pack directives, current depth format and owned framebuffers, as well as
 * the two depth-copy destination framebuffers. It also writes the full-clear and depth-dirty
 * flags, so portal code can inspect a target set and force it to clear or refresh depth.
 */
package com.dorsalio.deltaclient.mixin.iris;

import java.util.List;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderTargets.class, remap = false)
public interface IrisPortalRenderTargetsAccessor {
    @Accessor("packDirectives")
    PackDirectives delta$portalPackDirectives();

    @Accessor("currentDepthFormat")
    DepthBufferFormat delta$portalDepthFormat();

    @Accessor("ownedFramebuffers")
    List<GlFramebuffer> delta$portalFramebuffers();

    @Accessor("noTranslucentsDestFb")
    GlFramebuffer delta$portalTranslucentDepthFramebuffer();

    @Accessor("noHandDestFb")
    GlFramebuffer delta$portalHandDepthFramebuffer();

    /**
     * Only setters are exposed for these three flags; none of their values can be read through
     * this interface.
     */
    @Accessor("fullClearRequired")
    void delta$portalFullClear(boolean fullClearRequired);

    @Accessor("translucentDepthDirty")
    void delta$portalTranslucentDepthDirty(boolean dirty);

    @Accessor("handDepthDirty")
    void delta$portalHandDepthDirty(boolean dirty);
}
