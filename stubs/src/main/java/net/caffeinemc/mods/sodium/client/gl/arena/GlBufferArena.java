// Stand-in for Sodium's GlBufferArena (one GL buffer that section meshes are packed into, grown as
// needed): only the members this mod calls. It keeps its capacity and use in elements of its stride;
// uploads are GL and do nothing here.
package net.caffeinemc.mods.sodium.client.gl.arena;

import java.util.Collection;
import java.util.stream.Stream;
import net.caffeinemc.mods.sodium.client.gl.arena.staging.StagingBuffer;
import net.caffeinemc.mods.sodium.client.gl.device.CommandList;

public class GlBufferArena {
    private long capacity;
    private long used;
    private final int stride;
    private final int resizeIncrement;

    public GlBufferArena(CommandList commands, int initialCapacity, int stride, StagingBuffer staging) {
        this.capacity = initialCapacity;
        this.stride = stride;
        this.resizeIncrement = initialCapacity;
    }

    /** Uploads the pending meshes (GL); whether the buffer was reallocated. */
    public boolean upload(CommandList commands, Stream<?> uploads) {
        return false;
    }

    /** Grows the arena so the bytes fit (GL). */
    public void ensureCapacity(CommandList commands, long bytes) {
    }

    /** Reallocates the buffer with the new capacity. */
    public void resize(CommandList commands, long newCapacity) {
        capacity = newCapacity;
    }

    /** Moves the segments into the reallocated buffer (GL). */
    private void transferSegments(CommandList commands, Collection<?> segments, long newCapacity) {
    }
}
