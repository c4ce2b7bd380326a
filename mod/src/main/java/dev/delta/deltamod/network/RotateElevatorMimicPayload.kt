/*
 * Defines a message whose only content is one position, identified as delta:rotate_elevator_mimic.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload carrying the position of the elevator mimic to rotate.
 */
class RotateElevatorMimicPayload(
    val pos: class_2338,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<RotateElevatorMimicPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<RotateElevatorMimicPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "rotate_elevator_mimic"))

        /**
         * Built by mapping the existing position codec. Decoding wraps the read position in a new
         * payload, and encoding unwraps payload.pos, so the wire form is just the position.
         */
        val CODEC: class_9139<ByteBuf, RotateElevatorMimicPayload> =
            class_2338.field_48404.method_56432(
                { pos -> RotateElevatorMimicPayload(pos) },
                { payload -> payload.pos },
            )
    }
}
