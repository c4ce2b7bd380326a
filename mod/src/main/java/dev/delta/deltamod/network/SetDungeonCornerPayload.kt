/*
 * Defines a message carrying a position plus room name and room set strings, identified as
 * delta:set_dungeon_corner.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

class SetDungeonCornerPayload(
    val pos: class_2338,
    val roomName: String,
    val roomSet: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetDungeonCornerPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<SetDungeonCornerPayload>(
            class_2960.method_60655("delta", "set_dungeon_corner")
        )

        /**
         * Each codec and getter pair is written and read in the listed order. The three decoded
         * values go positionally to the constructor, so the pair order must match its parameter
         * order.
         */
        val CODEC: class_9139<ByteBuf, SetDungeonCornerPayload> = class_9139.method_56436(
            class_2338.field_48404, { it.pos },
            class_9135.field_48554, { it.roomName },
            class_9135.field_48554, { it.roomSet },
            ::SetDungeonCornerPayload
        )
    }
}
