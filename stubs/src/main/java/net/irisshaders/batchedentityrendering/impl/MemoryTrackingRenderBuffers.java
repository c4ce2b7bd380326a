// Stand-in for Iris's MemoryTrackingRenderBuffers (render buffers that can free their memory): only
// the members this mod calls.
package net.irisshaders.batchedentityrendering.impl;

public interface MemoryTrackingRenderBuffers {
    void freeAndDeleteBuffers();
}
