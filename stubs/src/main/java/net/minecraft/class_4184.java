// Stand-in for Minecraft's class_4184 (the camera): only the members this mod calls.
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);

    /** The camera position. */
    public class_243 method_19326() {
        return pos;
    }

    /** Moves the camera (the host's part). */
    public void setPos(class_243 pos) {
        this.pos = pos;
    }
}
