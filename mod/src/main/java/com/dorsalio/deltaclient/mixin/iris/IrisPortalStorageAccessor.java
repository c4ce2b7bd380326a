/*
 * Exposes IrisRenderingPipeline's render targets and shader storage holder, and both reads and
 * writes its initializedBlockIds flag. Portal code can use this to reach a pipeline's buffers and
 * mark its block IDs as set up or not.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = IrisRenderingPipeline.class, remap = false)
public interface IrisPortalStorageAccessor {
    @Accessor("renderTargets")
    RenderTargets delta$portalRenderTargets();

    @Accessor("shaderStorageBufferHolder")
    ShaderStorageBufferHolder delta$portalStorage();

    @Accessor("initializedBlockIds")
    boolean delta$portalMaterialsReady();

    /**
     * Same field as the getter above; overloading by parameter list selects the setter form.
     */
    @Accessor("initializedBlockIds")
    void delta$portalMaterialsReady(boolean ready);
}
