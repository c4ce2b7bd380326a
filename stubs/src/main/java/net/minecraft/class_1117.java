// Stand-in for Minecraft's class_1117 (a sound instance that ticks): only the members this mod calls.
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** Whether the sound is over. */
    boolean method_4793();

    /** Advances the sound one tick. */
    void method_16896();
}
