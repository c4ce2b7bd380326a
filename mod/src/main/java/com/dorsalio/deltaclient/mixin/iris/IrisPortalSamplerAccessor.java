/*
 * Exposes IrisRenderSystem's static samplers array, which the portal code can read or change
 * through the returned reference.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.gl.IrisRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = IrisRenderSystem.class, remap = false)
public interface IrisPortalSamplerAccessor {
    @Accessor("samplers")
    static int[] delta$portalSamplerBindings() {
        throw new AssertionError();
    }
}
