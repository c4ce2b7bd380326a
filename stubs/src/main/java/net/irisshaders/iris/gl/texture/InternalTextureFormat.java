// Stand-in for Iris's InternalTextureFormat: only the members this mod calls.
package net.irisshaders.iris.gl.texture;

public class InternalTextureFormat {
    private PixelFormat pixelFormat;

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }
}
