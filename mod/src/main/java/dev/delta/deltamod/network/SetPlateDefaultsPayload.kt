/*
 * Carries two flags as a custom network payload under the id delta:set_plate_defaults. CODEC
 * writes omnidirectional, then invisible, each with the same boolean stream codec.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * The sender's placement defaults for new movement plates: omnidirectional, then invisible.
 */
class SetPlateDefaultsPayload(val omnidirectional: Boolean, val invisible: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetPlateDefaultsPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetPlateDefaultsPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_plate_defaults"))

        /**
         * The decoded booleans go to the constructor by position, so swapping the two getter pairs
         * would swap the flags on the wire.
         */
        val CODEC: class_9139<ByteBuf, SetPlateDefaultsPayload> =
            class_9139.method_56435(
                class_9135.field_48547, SetPlateDefaultsPayload::omnidirectional,
                class_9135.field_48547, SetPlateDefaultsPayload::invisible,
                ::SetPlateDefaultsPayload,
            )
    }
}
