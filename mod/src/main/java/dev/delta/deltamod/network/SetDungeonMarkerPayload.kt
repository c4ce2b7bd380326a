/*
 * Defines the message that places a dungeon marker, identified as delta:set_dungeon_marker,
 * together with its four-field tuple codec. Encoding turns the enum and the direction into
 * integers, and the final lambda turns them back while building the payload.
 */
package dev.delta.deltamod.network

import dev.delta.deltamod.blocks.DungeonMarkerType
import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Payload for a dungeon marker at [pos]:
 *   - markerType: sent as its ordinal, clamped to the known types on decode
 *   - facing: sent as its 3D data value
 *   - yaw: player yaw
 */
class SetDungeonMarkerPayload(
    val pos: class_2338,
    val markerType: DungeonMarkerType,
    val facing: class_2350,
    val yaw: Float
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetDungeonMarkerPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<SetDungeonMarkerPayload>(
            class_2960.method_60655("delta", "set_dungeon_marker")
        )

        /**
         * Built once from the enum's entries, so each decode indexes this array instead of
         * rebuilding it.
         */
        private val TYPES = DungeonMarkerType.entries.toTypedArray()

        /**
         * The lambda parameters arrive in the order of the four codec pairs. With, say, five
         * marker types, a received ordinal of 7 becomes 4 and -2 becomes 0. An out-of-range value
         * therefore picks the last or first type instead of throwing.
         */
        val CODEC: class_9139<ByteBuf, SetDungeonMarkerPayload> =
            class_9139.method_56905(
                class_2338.field_48404,                             { it.pos },
                class_9135.field_48550,                             { it.markerType.ordinal },
                class_9135.field_48550,                             { it.facing.method_10146() },
                class_9135.field_48552,                             { it.yaw },
                { pos: class_2338, typeOrdinal: Int, facing3d: Int, yaw: Float ->
                    SetDungeonMarkerPayload(
                        pos,
                        TYPES[typeOrdinal.coerceIn(0, TYPES.size - 1)],
                        class_2350.method_10143(facing3d),
                        yaw
                    )
                }
            )
    }
}
