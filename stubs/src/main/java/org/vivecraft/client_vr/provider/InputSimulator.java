// Stand-in for Vivecraft's InputSimulator (moves the desktop mouse from VR): only the members this mod calls.
package org.vivecraft.client_vr.provider;

public final class InputSimulator {
    private static double mouseX;
    private static double mouseY;

    private InputSimulator() {}

    public static void setMousePos(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    // Host side.
    public static double mouseX() {
        return mouseX;
    }

    public static double mouseY() {
        return mouseY;
    }
}
