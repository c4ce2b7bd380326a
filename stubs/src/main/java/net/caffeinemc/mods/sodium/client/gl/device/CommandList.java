// Stand-in for Sodium's CommandList (GL commands of one frame): only the members this mod calls. GL
// calls do nothing.
package net.caffeinemc.mods.sodium.client.gl.device;

import net.caffeinemc.mods.sodium.client.gl.buffer.GlBuffer;
import net.caffeinemc.mods.sodium.client.gl.buffer.GlBufferUsage;
import net.caffeinemc.mods.sodium.client.gl.buffer.GlMutableBuffer;

public interface CommandList {
    /** Allocates the buffer's storage. */
    void allocateStorage(GlMutableBuffer buffer, long bytes, GlBufferUsage usage);

    /** Copies bytes from one buffer to another. */
    void copyBufferSubData(GlBuffer source, GlBuffer destination, long sourceOffset, long targetOffset, long bytes);
}
