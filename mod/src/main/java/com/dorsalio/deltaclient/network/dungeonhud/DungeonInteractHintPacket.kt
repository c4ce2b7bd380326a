/*
 * Sends a map of integer ids to label strings as a count followed by id and label pairs, and
 * rebuilds it as a HashMap on decode.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Dungeon interaction hints for the client, as a map from id to label.
 */
class DungeonInteractHintPacket(
    val hints: Map<Int, String>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<DungeonInteractHintPacket>(
            class_2960.method_60654("deltaclient:dungeon_interact_hints")
        )

        val CODEC: class_9139<class_2540, DungeonInteractHintPacket> =
            object : class_9139<class_2540, DungeonInteractHintPacket> {
                override fun encode(buf: class_2540, packet: DungeonInteractHintPacket) {
                    // The count comes first so that decode knows how many pairs follow. Pairs go
                    // out in the map's iteration order, which decode does not keep.
                    buf.method_10804(packet.hints.size)
                    for ((id, desc) in packet.hints) {
                        buf.method_10804(id)
                        buf.method_10814(desc)
                    }
                }

                override fun decode(buf: class_2540): DungeonInteractHintPacket {
                    val n = buf.method_10816()
                    // The starting capacity is clamped to the readable bytes. A count of 1000 with
                    // 40 bytes left reserves room for 40, and a negative count reserves 0.
                    val map = HashMap<Int, String>(n.coerceIn(0, buf.readableBytes()))
                    repeat(n) {
                        // A repeated id overwrites the earlier label, and repeat with a negative
                        // count reads nothing.
                        map[buf.method_10816()] = buf.method_19772()
                    }
                    return DungeonInteractHintPacket(map)
                }
            }
    }
}
