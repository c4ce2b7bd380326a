/*
 * Carries only a position, and CODEC maps the position codec onto the constructor for decoding and
 * onto pos for encoding.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Requests the mimic action for the elevator at [pos].
 */
class SetElevatorMimicPayload(val pos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetElevatorMimicPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetElevatorMimicPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_elevator_mimic"))

        /**
         * The payload's bytes are exactly the position's encoding, with no extra fields.
         */
        val CODEC: class_9139<ByteBuf, SetElevatorMimicPayload> =
            class_2338.field_48404.method_56432(::SetElevatorMimicPayload, SetElevatorMimicPayload::pos)
    }
}
