/*
 * Redirects a fixed set of WorldRenderingSettings getters to another settings object while
 * IrisPortalWorkerState.current() supplies one that is not this instance. Each hook runs at HEAD,
 * asks delta$workerSettings for a target, and if it gets one, cancels with that object's value of
 * the same getter. Otherwise the original getter answers from this instance. Because the delegated
 * call lands on another WorldRenderingSettings, it passes through the same hook, where the
 * self-check stops further redirection. Any code that reads these values on a thread with worker
 * settings set will therefore see the worker's maps, formats and flags.
 */
package com.dorsalio.deltaclient.mixin.iris;

import com.dorsalio.deltaclient.ultraportal.IrisPortalWorkerState;

import it.unimi.dsi.fastutil.objects.Object2IntFunction;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType;
import net.irisshaders.iris.shaderpack.materialmap.BlockRenderType;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the current worker has portal settings, these getters answer from
 * those settings instead of this instance.
 */
@Mixin(value = WorldRenderingSettings.class, remap = false)
public abstract class IrisPortalWorkerSettingsMixin {
    /**
     * Returns null either when no worker settings exist, because current() is null, or when the
     * worker is this very object. In both cases the caller leaves the original getter to run.
     */
    @Unique
    private WorldRenderingSettings delta$workerSettings() {
        WorldRenderingSettings worker = IrisPortalWorkerState.current();
        // The self-check ends recursion. If A is this instance and W is the worker, A's getter
        // delegates to W; W's hook then sees current() == W, gets null, and returns W's own field.
        return worker == (Object) this ? null : worker;
    }

    /**
     * Every injection in this class uses require = 1, so a renamed or retyped getter fails at load
     * time instead of leaving a getter silently unredirected.
     */
    @Inject(
            method =
                    "getBlockStateIds()Lit/unimi/dsi/fastutil/objects/"
                            + "Object2IntMap;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$blockStates(
            CallbackInfoReturnable<Object2IntMap<class_2680>> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            // setReturnValue cancels the original body, so this instance's own block state map is
            // not consulted at all while a worker is set.
            callback.setReturnValue(worker.getBlockStateIds());
        }
    }

    @Inject(
            method = "getBlockTypeIds()Ljava/util/Map;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$blockTypes(
            CallbackInfoReturnable<Map<class_2248, BlockRenderType>> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.getBlockTypeIds());
        }
    }

    @Inject(
            method =
                    "getEntityIds()Lit/unimi/dsi/fastutil/objects/"
                            + "Object2IntFunction;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$entities(
            CallbackInfoReturnable<Object2IntFunction<NamespacedId>> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.getEntityIds());
        }
    }

    @Inject(
            method =
                    "getItemIds()Lit/unimi/dsi/fastutil/objects/"
                            + "Object2IntFunction;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$items(
            CallbackInfoReturnable<Object2IntFunction<NamespacedId>> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.getItemIds());
        }
    }

    /**
     * Primitive results such as this float and the booleans below are boxed into the callback and
     * unboxed for the caller. The worker's value therefore replaces the original exactly.
     */
    @Inject(
            method = "getAmbientOcclusionLevel()F",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$ambientOcclusion(
            CallbackInfoReturnable<Float> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.getAmbientOcclusionLevel());
        }
    }

    @Inject(
            method = "shouldDisableDirectionalShading()Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$directionalShading(
            CallbackInfoReturnable<Boolean> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.shouldDisableDirectionalShading());
        }
    }

    @Inject(
            method = "shouldUseSeparateAo()Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$separateAo(CallbackInfoReturnable<Boolean> callback) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.shouldUseSeparateAo());
        }
    }

    /**
     * The worker's vertex format replaces this instance's whenever delegation applies, so chunk
     * building under a worker sees the worker's vertex layout.
     */
    @Inject(
            method =
                    "getVertexFormat()Lnet/caffeinemc/mods/sodium/client/render/"
                            + "chunk/vertex/format/ChunkVertexType;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$vertexFormat(
            CallbackInfoReturnable<ChunkVertexType> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.getVertexFormat());
        }
    }

    @Inject(
            method = "shouldVoxelizeLightBlocks()Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$voxelize(CallbackInfoReturnable<Boolean> callback) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.shouldVoxelizeLightBlocks());
        }
    }

    @Inject(
            method = "shouldSeparateEntityDraws()Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$entityDraws(
            CallbackInfoReturnable<Boolean> callback
    ) {
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.shouldSeparateEntityDraws());
        }
    }

    @Inject(
            method = "hasVillagerConversionId()Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void delta$villager(CallbackInfoReturnable<Boolean> callback) {
        // Same pattern as the other getters: null from delta$workerSettings leaves this instance's
        // own answer in place.
        WorldRenderingSettings worker = delta$workerSettings();
        if (worker != null) {
            callback.setReturnValue(worker.hasVillagerConversionId());
        }
    }
}
