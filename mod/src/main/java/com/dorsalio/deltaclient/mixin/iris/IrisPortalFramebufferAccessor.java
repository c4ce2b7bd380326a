/*
 * Gives read access to a GlFramebuffer's attachments map, an Int2IntMap, under the name
 * delta$portalColorAttachments.
 */
package com.dorsalio.deltaclient.mixin.iris;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = GlFramebuffer.class, remap = false)
public interface IrisPortalFramebufferAccessor {
    @Accessor("attachments")
    Int2IntMap delta$portalColorAttachments();
}
