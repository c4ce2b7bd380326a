// Stand-in for Minecraft's class_4844 (the UUID helpers): only the members this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

public final class class_4844 {
    /** A UUID as two longs: the most, then the least significant bits. */
    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56437(
        (buf, uuid) -> {
            buf.writeLong(uuid.getMostSignificantBits());
            buf.writeLong(uuid.getLeastSignificantBits());
        },
        buf -> new UUID(buf.readLong(), buf.readLong()));

    private class_4844() {
    }
}
