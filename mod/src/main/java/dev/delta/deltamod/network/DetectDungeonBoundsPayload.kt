package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Asks the server to take the room bounds of the dungeon creator at [pos] from its matching corner.
 */
class DetectDungeonBoundsPayload(val pos: class_2338) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DetectDungeonBoundsPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<DetectDungeonBoundsPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "detect_dungeon_bounds"))

        val CODEC: class_9139<ByteBuf, DetectDungeonBoundsPayload> =
            class_2338.field_48404.method_56432(::DetectDungeonBoundsPayload, DetectDungeonBoundsPayload::pos)
    }
}
