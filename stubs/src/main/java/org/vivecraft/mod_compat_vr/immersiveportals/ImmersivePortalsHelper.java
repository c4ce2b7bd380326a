// Stand-in for Vivecraft's ImmersivePortalsHelper (Immersive Portals compatibility): only the members this mod calls.
// Immersive Portals is not loaded in the stand-in host.
package org.vivecraft.mod_compat_vr.immersiveportals;

public final class ImmersivePortalsHelper {
    private static boolean loaded;
    private static boolean renderingPortal;

    private ImmersivePortalsHelper() {}

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isRenderingPortal() {
        return renderingPortal;
    }
}
