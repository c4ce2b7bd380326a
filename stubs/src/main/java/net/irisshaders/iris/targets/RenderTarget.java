// Stand-in for Iris's RenderTarget (a colour target with a main and an alternate texture): only the
// members this mod calls.
package net.irisshaders.iris.targets;

import net.irisshaders.iris.gl.texture.InternalTextureFormat;

public class RenderTarget {
    private InternalTextureFormat internalFormat;
    private int mainTexture;
    private int altTexture;
    private int width;
    private int height;

    public InternalTextureFormat getInternalFormat() {
        return internalFormat;
    }

    public int getMainTexture() {
        return mainTexture;
    }

    public int getAltTexture() {
        return altTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Resizes both textures. */
    public void resize(org.joml.Vector2i dimensions) {
        width = dimensions.x;
        height = dimensions.y;
    }
}
