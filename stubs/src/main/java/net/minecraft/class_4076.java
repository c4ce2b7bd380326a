// Stand-in for Minecraft's class_4076 (a chunk section position): only the members this mod calls.
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    /** The section coordinate of a block coordinate. */
    public static int method_18675(int blockCoordinate) {
        return blockCoordinate >> 4;
    }

    private int sectionX, sectionY, sectionZ;

    /** The section at the section coordinates. */
    public class_4076(int x, int y, int z) {
        this.sectionX = x;
        this.sectionY = y;
        this.sectionZ = z;
    }

    public int method_10263() {
        return sectionX;
    }

    public int method_10264() {
        return sectionY;
    }

    public int method_10260() {
        return sectionZ;
    }

    // Added for the Ultra portal preview.
    /** The section at the section coordinates. */
    public static class_4076 method_18676(int x, int y, int z) {
        return new class_4076(x, y, z);
    }

    /** The section of the chunk column at the section y. */
    public static class_4076 method_18681(class_1923 chunk, int y) {
        return new class_4076(chunk.field_9181, y, chunk.field_9180);
    }
}
