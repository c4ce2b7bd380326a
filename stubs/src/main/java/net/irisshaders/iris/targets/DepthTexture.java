// Stand-in for Iris's DepthTexture: only the members this mod calls. GL calls do nothing.
package net.irisshaders.iris.targets;

import net.irisshaders.iris.gl.GlResource;
import net.irisshaders.iris.gl.IrisRenderSystem;
import net.irisshaders.iris.gl.texture.DepthBufferFormat;

public class DepthTexture extends GlResource {
    /** 3553 is GL_TEXTURE_2D. */
    public DepthTexture(String name, int width, int height, DepthBufferFormat format) {
        super(IrisRenderSystem.createTexture(3553));
    }

    public int getTextureId() {
        return getGlId();
    }

    public void destroy() {
    }

    /** Resizes the texture: GL, does nothing here. */
    void resize(int width, int height, DepthBufferFormat format) {
    }
}
