// Stand-in for Vivecraft's VREffectsHelper: only the members this mod calls. The stand-in draws no
// nausea wobble, so there is nothing to take out or put back.
package org.vivecraft.client_vr.render.helpers;

public final class VREffectsHelper {
    private VREffectsHelper() {}

    public static void removeNausea(float partialTick) {
    }

    public static void reAddNausea() {
    }

    /** Draws the GUI layer (the menu monitor); the stand-in has no headset to draw to. */
    public static void renderGuiLayer(float partialTick, boolean depthAlways) {
    }
}
