// Stand-in for Minecraft's class_2804 (a section's light levels, four bits a block): only the members
// this mod calls.
package net.minecraft;

public class class_2804 {
    private final byte[] data;

    /** Light levels from 2048 packed bytes. */
    public class_2804(byte[] data) {
        this.data = data;
    }

    /** Every block at the same light level. */
    public class_2804(int level) {
        data = new byte[2048];
        java.util.Arrays.fill(data, (byte) (level & 15 | (level & 15) << 4));
    }

    /** The packed bytes. */
    public byte[] method_12137() {
        return data;
    }

    // Added for the Ultra portal preview.
    /** No light anywhere. */
    public class_2804() {
        this(new byte[2048]);
    }
}
