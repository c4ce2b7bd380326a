// Stand-in for Minecraft's class_1923 (the position of a chunk): only the members this mod calls.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        field_9181 = x;
        field_9180 = z;
    }

    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8328() {
        return field_9180 << 4;
    }

    public int method_8327() {
        return (field_9181 << 4) + 15;
    }

    public int method_8329() {
        return (field_9180 << 4) + 15;
    }

    /** The chunk holding the block position. */
    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** The chunk of the packed coordinates. */
    public class_1923(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    /** The coordinates packed in one number. */
    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    public static long method_8331(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** The block x at the chunk's middle. */
    public int method_33940() {
        return (field_9181 << 4) + 8;
    }

    /** The block z at the chunk's middle. */
    public int method_33942() {
        return (field_9180 << 4) + 8;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1923 chunk && chunk.field_9181 == field_9181 && chunk.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(method_8324());
    }

    /** The packed coordinates of the chunk holding the block position. */
    public static long method_37232(class_2338 pos) {
        return method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** The x of a packed position. */
    public static int method_8325(long packed) {
        return (int) packed;
    }

    /** The z of a packed position. */
    public static int method_8332(long packed) {
        return (int) (packed >>> 32);
    }
}
