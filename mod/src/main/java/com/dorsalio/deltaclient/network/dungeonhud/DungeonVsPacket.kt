/*
 * Defines a custom payload that carries an NPC entity id plus name and category strings,
 * registered under modResource("dungeon_vs"). The constructor defaults both strings to empty. The
 * codec still always writes both, so a decoded packet has them, possibly empty.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class DungeonVsPacket(
    val npcEntityId: Int,
    val npcName: String = "",
    val category: String = ""
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DungeonVsPacket> =
            class_8710.class_9154(modResource("dungeon_vs"))

        val CODEC: class_9139<class_2540, DungeonVsPacket> = object : class_9139<class_2540, DungeonVsPacket> {
            // The id goes through method_10804 and comes back through method_10816, and the
            // strings follow in the same order on both sides. Change encode and decode together.
            override fun encode(buffer: class_2540, packet: DungeonVsPacket) {
                buffer.method_10804(packet.npcEntityId)
                buffer.method_10814(packet.npcName)
                buffer.method_10814(packet.category)
            }

            override fun decode(buffer: class_2540): DungeonVsPacket {
                return DungeonVsPacket(
                    npcEntityId = buffer.method_10816(),
                    npcName = buffer.method_19772(),
                    category = buffer.method_19772()
                )
            }
        }
    }
}
