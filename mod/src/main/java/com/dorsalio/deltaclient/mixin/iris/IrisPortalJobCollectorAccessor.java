/*
 * Exposes ChunkJobCollector's submitted job list. The chunk scheduling mixin reads its size to
 * report how many jobs an awaitCompletion call waits on.
 */
package com.dorsalio.deltaclient.mixin.iris;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJob;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ChunkJobCollector.class, remap = false)
public interface IrisPortalJobCollectorAccessor {
    @Accessor("submitted")
    List<ChunkJob> delta$submittedJobs();
}
