// Stand-in for Minecraft's class_4076 (a chunk section position): only the members this mod calls.
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    /** The section coordinate of a block coordinate. */
    public static int method_18675(int blockCoordinate) {
        return blockCoordinate >> 4;
    }
}
