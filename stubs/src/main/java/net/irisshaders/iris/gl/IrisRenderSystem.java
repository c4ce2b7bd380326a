// Stand-in for Iris's IrisRenderSystem: only the members this mod calls. There is no GL device:
// textures get fresh ids, mipmap generation does nothing and shader storage buffers are unsupported.
package net.irisshaders.iris.gl;

public class IrisRenderSystem {
    private static int[] samplers = new int[16];
    private static int nextTexture = 1;

    public static boolean supportsSSBO() {
        return false;
    }

    public static int createTexture(int target) {
        return nextTexture++;
    }

    public static void generateMipmaps(int texture, int target) {
    }
}
