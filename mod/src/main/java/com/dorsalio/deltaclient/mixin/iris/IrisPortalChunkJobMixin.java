/*
 * Wraps every chunk job's execute so that IrisPortalWorkerState is bound to the settings captured
 * in the job's ChunkBuildContext for the duration of the job.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.ultraportal.IrisPortalWorkerState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildContext;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobTyped;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ChunkJobTyped.class, remap = false)
public abstract class IrisPortalChunkJobMixin {
    @WrapMethod(method = "execute(Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/ChunkBuildContext;)V")
    private void delta$meshWithOwnWorldSettings(
            ChunkBuildContext context, Operation<Void> original) {
        // The cast relies on IrisPortalChunkContextMixin adding Owner to every ChunkBuildContext.
        // The value bind returns is kept so it can be restored afterwards.
        WorldRenderingSettings previous =
                IrisPortalWorkerState.bind(((IrisPortalWorkerState.Owner) context).delta$irisSettings());
        try {
            original.call(context);
        } finally {
            // The previous value is restored in finally, so a job that throws cannot leave its
            // settings bound for later work.
            IrisPortalWorkerState.bind(previous);
        }
    }
}
