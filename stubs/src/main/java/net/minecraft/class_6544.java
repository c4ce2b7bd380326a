// Stand-in for Minecraft's class_6544 (the climate parameters biomes are picked by): only the members this mod
// calls.
package net.minecraft;

public final class class_6544 {
    private class_6544() {
    }

    /** Samples the climate at a position. */
    public interface class_6552 {
    }
}
