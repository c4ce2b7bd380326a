// Stand-in for Sodium's ChunkJobCollector (collects the jobs submitted in one frame): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

import java.util.ArrayList;
import java.util.List;

public class ChunkJobCollector {
    private final List<ChunkJob> submitted = new ArrayList<>();
}
