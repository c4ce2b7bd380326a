/*
 * Carries a block position and an axis choice as a custom network payload under the id
 * delta:set_elevator_axis. CODEC writes the position with the block-position stream codec, then
 * the axis enum's ordinal as an integer, and reads them back in that order. An ordinal read past
 * the last enum constant takes the fallback.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Sets the axis of the elevator at [pos].
 */
class SetElevatorAxisPayload(val pos: class_2338, val axis: class_2350.class_2351) : class_8710 {
    /**
     * Returns the shared companion TYPE, so every instance reports the one payload id.
     */
    override fun method_56479(): class_8710.class_9154<SetElevatorAxisPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetElevatorAxisPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_elevator_axis"))

        // The axis travels as its ordinal; unknown values fall back to Y.
        val CODEC: class_9139<ByteBuf, SetElevatorAxisPayload> =
            class_9139.method_56435(
                class_2338.field_48404, SetElevatorAxisPayload::pos,
                class_9135.field_48550, { it.axis.ordinal },
            ) { pos, ordinal ->
                SetElevatorAxisPayload(pos, class_2350.class_2351.values().getOrElse(ordinal) { class_2350.class_2351.field_11052 })
            }
    }
}
