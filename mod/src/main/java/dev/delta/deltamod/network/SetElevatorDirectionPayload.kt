/*
 * Represents an elevator's new direction as a network payload, holding a position and a direction.
 * The init check rejects invalid directions at construction. CODEC sends the direction as its
 * index in HORIZONTAL_DIRECTIONS and turns that index back into a direction on decode.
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
 * Sets the horizontal direction of the elevator at [pos].
 */
class SetElevatorDirectionPayload(val pos: class_2338, val direction: class_2350) : class_8710 {
    init {
        // Decoding also goes through this constructor, so every decoded payload passes this check.
        // A failing direction throws IllegalArgumentException.
        require(direction.method_10166().method_10179()) { "Elevator direction must be horizontal" }
    }

    /**
     * For example, the third entry encodes as 2. indexOf gives -1 for a direction not in the
     * array, and decode maps that to the first entry.
     */
    private val directionOrdinal: Int
        get() = HORIZONTAL_DIRECTIONS.indexOf(direction)

    override fun method_56479(): class_8710.class_9154<SetElevatorDirectionPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetElevatorDirectionPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_elevator_direction"))

        /**
         * The entry order defines the wire encoding, so reordering entries changes which direction
         * each sent index decodes to.
         */
        private val HORIZONTAL_DIRECTIONS = arrayOf(
            class_2350.field_11043,
            class_2350.field_11035,
            class_2350.field_11034,
            class_2350.field_11039,
        )

        // Directions travel as their index in HORIZONTAL_DIRECTIONS; unknown indices fall back to the first entry.
        val CODEC: class_9139<ByteBuf, SetElevatorDirectionPayload> =
            class_9139.method_56435(
                class_2338.field_48404, SetElevatorDirectionPayload::pos,
                class_9135.field_48550, SetElevatorDirectionPayload::directionOrdinal,
            ) { pos, ordinal ->
                SetElevatorDirectionPayload(
                    pos,
                    HORIZONTAL_DIRECTIONS.getOrElse(ordinal) { class_2350.field_11043 },
                )
            }
    }
}
