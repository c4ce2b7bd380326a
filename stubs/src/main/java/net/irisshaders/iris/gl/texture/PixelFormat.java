// Stand-in for Iris's PixelFormat: only the members this mod calls.
package net.irisshaders.iris.gl.texture;

public class PixelFormat {
    private boolean isInteger;

    public boolean isInteger() {
        return isInteger;
    }
}
