// Stand-in for Vivecraft's ShadersHelper (shader-pack compatibility): only the members this mod calls.
package org.vivecraft.mod_compat_vr.shaders;

public final class ShadersHelper {
    private static boolean renderingShadows;

    private ShadersHelper() {}

    public static boolean isRenderingShadows() {
        return renderingShadows;
    }
}
