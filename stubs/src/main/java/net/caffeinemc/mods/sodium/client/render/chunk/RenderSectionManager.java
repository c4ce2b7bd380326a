// Stand-in for Sodium's RenderSectionManager (schedules, builds and uploads the sections of a world):
// only the members this mod calls. The stand-in schedules no work.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.BuilderTaskOutput;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobCollector;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkJobResult;
import net.minecraft.class_638;

public class RenderSectionManager {
    private final class_638 level;
    private final ChunkBuilder builder = new ChunkBuilder();
    private final ConcurrentLinkedDeque<ChunkJobResult<? extends BuilderTaskOutput>> buildResults = new ConcurrentLinkedDeque<>();
    private Map<ChunkUpdateType, ArrayDeque<RenderSection>> taskLists = new EnumMap<>(ChunkUpdateType.class);

    public RenderSectionManager(class_638 level) {
        this.level = level;
    }

    /**
     * Empty here, so nothing is queued; Sodium marks the section for a rebuild.
     */
    public void scheduleRebuild(int x, int y, int z, boolean important) {
    }

    public void scheduleSort(long sectionPos, boolean isDirectTrigger) {
    }

    public void updateChunks(boolean updateImmediately) {
    }

    private void submitSectionTasks(ChunkJobCollector collector, ChunkUpdateType type, boolean asynchronous) {
    }

    /**
     * Empty here; Sodium uploads finished build results to the GPU.
     */
    public void uploadChunks() {
    }

    private ArrayList<ChunkJobResult<? extends BuilderTaskOutput>> collectChunkBuildResults() {
        ArrayList<ChunkJobResult<? extends BuilderTaskOutput>> results = new ArrayList<>();
        ChunkJobResult<? extends BuilderTaskOutput> result;
        while ((result = buildResults.poll()) != null) results.add(result);
        return results;
    }
}
