package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Asks the server to teleport the sender from the pad at [pos] to that pad's destination.
 */
class TeleportPadActivatePayload(val pos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TeleportPadActivatePayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<TeleportPadActivatePayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "teleport_pad_activate"))

        val CODEC: class_9139<ByteBuf, TeleportPadActivatePayload> =
            class_2338.field_48404.method_56432(::TeleportPadActivatePayload, TeleportPadActivatePayload::pos)
    }
}
