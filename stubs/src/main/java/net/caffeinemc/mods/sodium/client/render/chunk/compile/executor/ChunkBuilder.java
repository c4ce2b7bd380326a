// Stand-in for Sodium's ChunkBuilder (the section build workers): only the members this mod calls. The
// stand-in runs no workers.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

public class ChunkBuilder {
    /** Jobs waiting for a worker. */
    public int getScheduledJobCount() {
        return 0;
    }

    /** Workers running a job. */
    public int getBusyThreadCount() {
        return 0;
    }
}
