/*
 * Lets callers overwrite a GlResource's id; @Mutable removes the final modifier so this setter
 * accessor can assign it.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.gl.GlResource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = GlResource.class, remap = false)
public interface IrisPortalGlResourceAccessor {
    @Mutable
    @Accessor("id")
    void delta$portalResourceId(int resourceId);
}
