/*
 * Carries an event as a raw enum ordinal, with a title, a subtitle and a numeric value. The codec
 * writes and reads these four fields in the same order. The ordinal is sent without any check, and
 * type turns it back into a DungeonEventType only when that property is read.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class DungeonEventPacket(
    val typeOrdinal: Int,
    val title: String = "",
    val subtitle: String = "",
    val value: Int = 0
) : class_8710 {

    /**
     * This is recomputed on each access. With the current thirteen entries, an ordinal of 12 gives
     * SANDSTORM_ENDED, while 13 or -1 gives null.
     */
    val type: DungeonEventType?
        get() = DungeonEventType.entries.getOrNull(typeOrdinal)

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DungeonEventPacket> =
            class_8710.class_9154(modResource("dungeon_event"))

        val CODEC: class_9139<class_2540, DungeonEventPacket> = object : class_9139<class_2540, DungeonEventPacket> {
            override fun encode(buffer: class_2540, packet: DungeonEventPacket) {
                buffer.method_10804(packet.typeOrdinal)
                buffer.method_10814(packet.title)
                buffer.method_10814(packet.subtitle)
                buffer.method_10804(packet.value)
            }

            override fun decode(buffer: class_2540): DungeonEventPacket {
                return DungeonEventPacket(
                    buffer.method_10816(),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.method_10816()
                )
            }
        }
    }
}
