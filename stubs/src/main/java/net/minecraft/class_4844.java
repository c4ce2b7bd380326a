// Stand-in for Minecraft's class_4844 (UUID helpers): only the members this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

public final class class_4844 {
    private class_4844() {
    }

    /** The stream codec of a UUID: two longs. */
    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56437(
        class_2540::method_56337,
        class_2540::method_56344
    );
}
