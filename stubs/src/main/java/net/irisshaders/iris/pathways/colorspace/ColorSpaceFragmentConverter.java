// Stand-in for Iris's ColorSpaceFragmentConverter (converts the final image with a fragment shader):
// only the members this mod calls.
package net.irisshaders.iris.pathways.colorspace;

import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.gl.program.Program;

public class ColorSpaceFragmentConverter implements ColorSpaceConverter {
    private int width;
    private int height;
    private ColorSpace colorSpace;
    private Program program;
    private GlFramebuffer framebuffer;
    private int swapTexture;

    /** Rebuilds the conversion for the size and colour space. */
    public void rebuildProgram(int width, int height, ColorSpace colorSpace) {
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
        this.program = new Program();
        this.framebuffer = new GlFramebuffer();
    }
}
