/*
 * Sends a list of positions, three ints each, and reads them back as three-element IntArrays.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Positions (x, y, z) at which the client plays the dungeon spore effect.
 */
class DungeonSporesPacket(
    val positions: List<IntArray>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<DungeonSporesPacket>(modResource("dungeon_spores"))

        val CODEC: class_9139<class_2540, DungeonSporesPacket> =
            object : class_9139<class_2540, DungeonSporesPacket> {
                override fun encode(buf: class_2540, packet: DungeonSporesPacket) {
                    // Only the first three values of each array are written. An array shorter than
                    // three throws an index exception here.
                    buf.method_34062(packet.positions) { b, pos ->
                        b.method_53002(pos[0])
                        b.method_53002(pos[1])
                        b.method_53002(pos[2])
                    }
                }

                override fun decode(buf: class_2540): DungeonSporesPacket =
                    DungeonSporesPacket(buf.method_34066 { IntArray(3) { buf.readInt() } })
            }
    }
}
