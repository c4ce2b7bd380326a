// Stand-in for Minecraft's class_2487 (an NBT compound): only the members this mod calls. No built
// code puts a value into one yet, so it holds none; on the wire it is its tag byte and an end byte.
package net.minecraft;

public class class_2487 {
    private static final int TAG_END = 0;
    private static final int TAG_COMPOUND = 10;

    void write(class_2540 buf) {
        buf.writeByte(TAG_COMPOUND);
        buf.writeByte(TAG_END);
    }

    /** Reads a compound written by write, or null for a lone end byte. */
    static class_2487 read(class_2540 buf) {
        int type = buf.readByte();
        if (type == TAG_END) return null;
        if (type != TAG_COMPOUND) throw new RuntimeException("Root tag must be a compound, was " + type);
        int next = buf.readByte();
        if (next != TAG_END) throw new RuntimeException("Unsupported tag type in compound: " + next);
        return new class_2487();
    }
}
