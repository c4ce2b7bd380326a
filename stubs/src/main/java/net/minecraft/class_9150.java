// Stand-in for Minecraft's class_9150 (a world's tick rate): only the members this mod calls.
package net.minecraft;

public class class_9150 {
    private float tickRate = 20f;

    /** Ticks per second. */
    public float method_54748() {
        return tickRate;
    }
}
