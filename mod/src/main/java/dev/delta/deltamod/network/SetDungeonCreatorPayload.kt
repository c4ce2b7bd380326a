/*
 * Defines the message that sends a dungeon creator's full settings under
 * delta:set_dungeon_creator. It carries a position, three strings for room name, set and type,
 * then a weight and six integers for size and offset on each axis. The CODEC pairs an encoder
 * lambda with a decoder lambda, covering all eleven fields explicitly. Both lambdas must walk the
 * fields in the same sequence, because nothing on the wire marks where one field ends and the next
 * begins.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9135
import net.minecraft.class_9139

class SetDungeonCreatorPayload(
    val pos: class_2338,
    val roomName: String,
    val roomSet: String,
    val roomType: String,
    val weight: Int,
    val sizeX: Int,
    val sizeY: Int,
    val sizeZ: Int,
    val offsetX: Int,
    val offsetY: Int,
    val offsetZ: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetDungeonCreatorPayload> = TYPE

    companion object {
        val TYPE = class_8710.class_9154<SetDungeonCreatorPayload>(
            class_2960.method_60655("delta", "set_dungeon_creator")
        )

        val CODEC: class_9139<ByteBuf, SetDungeonCreatorPayload> = class_9139.method_56437(
            { buf: ByteBuf, payload: SetDungeonCreatorPayload ->
                class_2338.field_48404.encode(buf, payload.pos)
                // All three strings are written before any integer, and the decoder reads them
                // back in the same three slots.
                class_9135.field_48554.encode(buf, payload.roomName)
                class_9135.field_48554.encode(buf, payload.roomSet)
                class_9135.field_48554.encode(buf, payload.roomType)
                // Weight comes first among the seven integers, then sizes X, Y, Z, then offsets X,
                // Y, Z.
                class_9135.field_48550.encode(buf, payload.weight)
                class_9135.field_48550.encode(buf, payload.sizeX)
                class_9135.field_48550.encode(buf, payload.sizeY)
                class_9135.field_48550.encode(buf, payload.sizeZ)
                class_9135.field_48550.encode(buf, payload.offsetX)
                class_9135.field_48550.encode(buf, payload.offsetY)
                class_9135.field_48550.encode(buf, payload.offsetZ)
            },
            { buf: ByteBuf ->
                val pos = class_2338.field_48404.decode(buf)
                // Decoding mirrors the encoder step for step. For example, dropping roomType from
                // the encoder alone would make the decoder read the weight's bytes as roomType and
                // shift every integer after it.
                val roomName = class_9135.field_48554.decode(buf)
                val roomSet = class_9135.field_48554.decode(buf)
                val roomType = class_9135.field_48554.decode(buf)
                val weight = class_9135.field_48550.decode(buf)
                val sizeX = class_9135.field_48550.decode(buf)
                val sizeY = class_9135.field_48550.decode(buf)
                val sizeZ = class_9135.field_48550.decode(buf)
                val offsetX = class_9135.field_48550.decode(buf)
                val offsetY = class_9135.field_48550.decode(buf)
                val offsetZ = class_9135.field_48550.decode(buf)
                // The arguments are positional, so they follow the constructor's parameter order
                // exactly.
                SetDungeonCreatorPayload(pos, roomName, roomSet, roomType, weight, sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ)
            }
        )
    }
}
