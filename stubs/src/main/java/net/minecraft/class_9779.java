// Stand-in for Minecraft's class_9779 (the frame's tick counter): only the members this mod calls.
package net.minecraft;

public interface class_9779 {
    /** The partial tick of this frame. */
    float method_60637(boolean ignoreFreeze);
}
