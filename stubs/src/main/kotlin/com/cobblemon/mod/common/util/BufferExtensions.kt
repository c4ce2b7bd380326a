// Stand-in for Cobblemon's buffer extension functions: only the members this mod calls. They read
// and write through the game's packet buffer format (a var-int length, then UTF-8 bytes).
package com.cobblemon.mod.common.util

import io.netty.buffer.ByteBuf
import net.minecraft.class_2540

private fun ByteBuf.asPacketBuffer(): class_2540 = this as? class_2540 ?: class_2540(this)

fun ByteBuf.readString(): String = asPacketBuffer().method_19772()

fun ByteBuf.writeString(value: String) {
    asPacketBuffer().method_10814(value)
}
