/*
 * Defines a custom payload that carries a player's UUID, name and a label. A hand-built codec
 * writes and reads these fields in a fixed order. The companion's ID binds the type to
 * "deltaclient:dungeon_toast", and method_56479 returns that same ID for every instance.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class DungeonToastPacket(
    val playerId: UUID,
    val playerName: String,
    val label: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DungeonToastPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:dungeon_toast"))

        /**
         * Decode must read the fields in exactly the order that encode writes them: id, name,
         * label. Both later fields are strings, so swapping those two reads would silently
         * exchange name and label without any error.
         */
        val CODEC: class_9139<class_2540, DungeonToastPacket> = object : class_9139<class_2540, DungeonToastPacket> {
            override fun encode(buffer: class_2540, packet: DungeonToastPacket) {
                buffer.method_10797(packet.playerId)
                buffer.method_10814(packet.playerName)
                buffer.method_10814(packet.label)
            }

            override fun decode(buffer: class_2540): DungeonToastPacket {
                return DungeonToastPacket(
                    playerId = buffer.method_10790(),
                    playerName = buffer.method_19772(),
                    label = buffer.method_19772()
                )
            }
        }
    }
}
