/*
 * Provides a setter for PipelineManager's versionCounterForSodiumShaderReload field, so the
 * counter can be assigned directly from outside.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PipelineManager.class, remap = false)
public interface IrisPortalManagerAccessor {
    @Accessor("versionCounterForSodiumShaderReload")
    void delta$setVersion(int version);
}
