// Stand-in for Minecraft's class_312 (the mouse): only the members this mod calls. The host moves it.
package net.minecraft;

public class class_312 {
    private double x;
    private double y;

    /** Cursor x in window pixels. */
    public double method_1603() {
        return x;
    }

    /** Cursor y in window pixels. */
    public double method_1604() {
        return y;
    }

    /** Moves the cursor (the host's part). */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    private boolean locked;

    /** Whether the cursor is grabbed by the game (no screen open). */
    public boolean method_1613() {
        return locked;
    }

    /** Grabs or frees the cursor (the host's part). */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
