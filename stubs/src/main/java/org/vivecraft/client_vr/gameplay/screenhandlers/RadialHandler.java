// Stand-in for Vivecraft's RadialHandler (the VR radial menu): only the members this mod calls.
package org.vivecraft.client_vr.gameplay.screenhandlers;

public final class RadialHandler {
    private static boolean showing;

    private RadialHandler() {}

    public static boolean isShowing() {
        return showing;
    }

    // Host side.
    public static void setShowing(boolean value) {
        showing = value;
    }
}
