// Stand-in for Minecraft's class_286 (draws built buffers): only the members this mod calls. It
// keeps the buffers drawn, in order; GL does nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_286 {
    private static final List<class_9801> drawn = new ArrayList<>();

    private class_286() {}

    public static void method_43433(class_9801 buffer) {
        drawn.add(buffer);
    }

    /** Unbinds the current vertex buffer: GL state, does nothing here. */
    public static void method_43436() {
    }

    // Host side.
    public static List<class_9801> drawn() {
        return drawn;
    }
}
