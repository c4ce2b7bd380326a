/*
 * Generates a static setter for Iris's pipelineManager field, so another PipelineManager can be
 * installed. Mixin supplies the body, so the AssertionError never runs.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Iris.class, remap = false)
public interface IrisPortalAccessor {
    @Accessor("pipelineManager")
    static void delta$setPipelineManager(PipelineManager manager) {
        throw new AssertionError();
    }
}
