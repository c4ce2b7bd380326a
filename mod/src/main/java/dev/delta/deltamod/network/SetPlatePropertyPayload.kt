/*
 * Represents a plate's position and two boolean flags as a network payload identified by TYPE.
 * CODEC writes pos, then omnidirectional, then invisible, and reads them back in the same order
 * into the constructor.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Sets the omnidirectional and invisible properties of the plate at [pos].
 */
class SetPlatePropertyPayload(
    val pos: class_2338,
    val omnidirectional: Boolean,
    val invisible: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetPlatePropertyPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetPlatePropertyPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_plate_property"))

        /**
         * Both flags use the same codec, so the pairs' order here alone decides which flag is
         * which. Swapping the two flag pairs would exchange omnidirectional and invisible without
         * any decode error.
         */
        val CODEC: class_9139<ByteBuf, SetPlatePropertyPayload> =
            class_9139.method_56436(
                class_2338.field_48404,
                SetPlatePropertyPayload::pos,
                class_9135.field_48547,
                SetPlatePropertyPayload::omnidirectional,
                class_9135.field_48547,
                SetPlatePropertyPayload::invisible,
                ::SetPlatePropertyPayload,
            )
    }
}
