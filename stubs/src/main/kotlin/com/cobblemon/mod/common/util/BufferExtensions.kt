// Stand-in for Cobblemon's buffer extension functions: only the members this mod calls. They read
// and write through the game's packet buffer format (a var-int length, then UTF-8 bytes).
package com.cobblemon.mod.common.util

import io.netty.buffer.ByteBuf
import net.minecraft.class_1799
import net.minecraft.class_2540
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129

private fun ByteBuf.asPacketBuffer(): class_2540 = this as? class_2540 ?: class_2540(this)

fun ByteBuf.readString(): String = asPacketBuffer().method_19772()

fun ByteBuf.writeString(value: String) {
    asPacketBuffer().method_10814(value)
}

/** Item stacks travel through the game's optional item stack codec (an empty stack is allowed). */
fun class_9129.readItemStack(): class_1799 = class_1799.field_49268.decode(this)

fun class_9129.writeItemStack(stack: class_1799) {
    class_1799.field_49268.encode(this, stack)
}

@JvmName("readItemStackFrom")
fun readItemStack(buf: class_9129): class_1799 = buf.readItemStack()

@JvmName("writeItemStackTo")
fun writeItemStack(buf: class_9129, stack: class_1799) = buf.writeItemStack(stack)

private fun ByteBuf.asRegistryBuffer(): class_9129 = this as? class_9129 ?: class_9129(this)

fun ByteBuf.readText(): class_2561 = class_8824.field_49666.decode(asRegistryBuffer())

fun ByteBuf.writeText(text: class_2561) {
    class_8824.field_49666.encode(asRegistryBuffer(), text)
}
