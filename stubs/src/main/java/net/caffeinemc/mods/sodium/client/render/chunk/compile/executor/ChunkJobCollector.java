// Stand-in for Sodium's ChunkJobCollector (collects the jobs submitted in one frame): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

import java.util.ArrayList;
import java.util.List;

public class ChunkJobCollector {
    private final List<ChunkJob> submitted = new ArrayList<>();

    /** Whether another job of the effort fits the frame's budget: the stand-in sets none. */
    public boolean hasBudgetFor(int effort, boolean allowBorrow) {
        return true;
    }

    /** Waits for the submitted jobs: the stand-in runs none. */
    public void awaitCompletion(ChunkBuilder builder) {
    }
}
