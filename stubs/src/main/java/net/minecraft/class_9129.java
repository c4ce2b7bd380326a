// Stand-in for Minecraft's class_9129 (the packet buffer that play payloads are written to): only
// the members this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf source) {
        super(source);
    }
}
