// Stand-in for Minecraft's class_276 (a render target / framebuffer): only the members this mod calls. GL does nothing.
package net.minecraft;

public class class_276 {
    private final int colorTextureId;

    public class_276(int colorTextureId) {
        this.colorTextureId = colorTextureId;
    }

    public void method_35610() {
    }

    public int method_30277() {
        return colorTextureId;
    }

    private static int nextFramebuffer = 1;
    /** The framebuffer's GL id. */
    public int field_1476 = nextFramebuffer++;
    private final float[] clearColor = {1.0f, 1.0f, 1.0f, 0.0f};
    private boolean deleted;

    public void method_1236(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    /** Clears the target: GL, does nothing here. */
    public void method_1230(boolean onMac) {
    }

    /** Binds the target for drawing: GL, does nothing here. */
    public void method_1235(boolean setViewport) {
    }

    public void method_1238() {
        deleted = true;
        field_1476 = -1;
    }

    /** The depth attachment's GL id. */
    public int method_30278() {
        return deleted ? -1 : field_1476;
    }

    // Added for the party overlay cache: the target's texture and viewport sizes.
    public int field_1482;
    public int field_1481;
    public int field_1480;
    public int field_1477;

    /** Resizes the target. */
    public void method_1234(int width, int height, boolean onMac) {
        field_1482 = width;
        field_1481 = height;
        field_1480 = width;
        field_1477 = height;
    }

    // Added for the map portrait renderer.
    /** Stops drawing into this target: GL does nothing here. */
    public void method_1240() {
    }
}
