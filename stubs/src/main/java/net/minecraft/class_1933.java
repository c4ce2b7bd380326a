// Stand-in for Minecraft's class_1933 (foliage colours): only the members this mod calls.
package net.minecraft;

public final class class_1933 {
    private class_1933() {
    }

    /** The foliage colour used where there is no biome. */
    public static int method_49724() {
        return 0x48B518;
    }
}
