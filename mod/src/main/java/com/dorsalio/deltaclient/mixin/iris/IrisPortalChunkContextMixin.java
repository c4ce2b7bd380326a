/*
 * Captures WorldRenderingSettings.INSTANCE into each ChunkBuildContext when it is constructed and
 * exposes it through IrisPortalWorkerState.Owner. IrisPortalChunkJobMixin binds this value while a
 * job runs. Meshing therefore uses the settings that were current when the context was created.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.IrisPortalWorkerState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildContext;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkBuildContext.class, remap = false)
public abstract class IrisPortalChunkContextMixin implements IrisPortalWorkerState.Owner {
    @Unique
    private WorldRenderingSettings delta$settings;

    @Inject(
            method = "<init>(Lnet/minecraft/class_638;Lnet/caffeinemc/mods/sodium/client/render/chunk/vertex/format/ChunkVertexType;)V",
            at = @At("RETURN"),
            require = 1
    )
    private void delta$captureWorldSettings(CallbackInfo ci) {
        // The value is read once here and never refreshed, so later changes to INSTANCE do not
        // reach this context.
        delta$settings = WorldRenderingSettings.INSTANCE;
    }

    @Override
    public WorldRenderingSettings delta$irisSettings() {
        return delta$settings;
    }
}
