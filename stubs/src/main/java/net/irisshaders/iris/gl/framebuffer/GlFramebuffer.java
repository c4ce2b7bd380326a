// Stand-in for Iris's GlFramebuffer: only the members this mod calls. It keeps its attachments.
package net.irisshaders.iris.gl.framebuffer;

import it.unimi.dsi.fastutil.ints.Int2IntArrayMap;
import it.unimi.dsi.fastutil.ints.Int2IntMap;

public class GlFramebuffer {
    private final Int2IntMap attachments = new Int2IntArrayMap();
    private int depthAttachment;

    public void addColorAttachment(int index, int texture) {
        attachments.put(index, texture);
    }

    public void addDepthAttachment(int texture) {
        depthAttachment = texture;
    }

    /** Deletes the framebuffer: GL, so only the attachments are dropped. */
    public void destroy() {
        attachments.clear();
        depthAttachment = 0;
    }
}
