// Stand-in for Bobby's ClientChunkManagerExt (what Bobby adds to the client's chunk manager): only the
// members this mod calls.
package de.johni0702.minecraft.bobby.ext;

import de.johni0702.minecraft.bobby.FakeChunkManager;

public interface ClientChunkManagerExt {
    /** The chunk manager's cached-chunk manager, or null. */
    FakeChunkManager bobby_getFakeChunkManager();
}
