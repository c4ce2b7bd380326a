// Stand-in for Minecraft's class_6367 (a plain texture render target): only the members this mod calls.
package net.minecraft;

public class class_6367 extends class_276 {
    private static int nextTexture = 1;
    public final int width;
    public final int height;

    public class_6367(int width, int height, boolean useDepth, boolean onMac) {
        super(nextTexture++);
        this.width = width;
        this.height = height;
        method_1234(width, height, onMac);
    }
}
