// Stand-in for Sodium's ChunkJobTyped (a section build job with its task): only the members this mod
// calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildContext;

public class ChunkJobTyped implements ChunkJob {
    /** Runs the build on a worker: the stand-in has no task to run. */
    public void execute(ChunkBuildContext context) {
    }
}
