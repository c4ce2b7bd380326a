// Stand-in for Sodium's ChunkSortOutput (a section's re-sorted translucent indices): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import net.caffeinemc.mods.sodium.client.util.NativeBuffer;

public class ChunkSortOutput extends BuilderTaskOutput {
    private final NativeBuffer indexBuffer;
    private final boolean reusingUploadedIndexData;

    public ChunkSortOutput(NativeBuffer indexBuffer, boolean reusingUploadedIndexData) {
        this.indexBuffer = indexBuffer;
        this.reusingUploadedIndexData = reusingUploadedIndexData;
    }

    public NativeBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public boolean isReusingUploadedIndexData() {
        return reusingUploadedIndexData;
    }
}
