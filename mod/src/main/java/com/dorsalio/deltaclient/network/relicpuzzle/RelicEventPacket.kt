/*
 * Carries one relic run event as an enum ordinal plus an optional title, subtitle and number. The
 * codec writes the four values in a fixed order and decode reads them back in that same order. The
 * enum is resolved only when the type property is read.
 */
package com.dorsalio.deltaclient.network.relicpuzzle

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class RelicEventPacket(
    val typeOrdinal: Int,
    val title: String = "",
    val subtitle: String = "",
    val value: Int = 0,
) : class_8710 {
    /**
     * Returns null instead of throwing for an unknown ordinal: with seven entries, 7 or -1 gives
     * null.
     */
    val type: RelicEventType?
        get() = RelicEventType.entries.getOrNull(typeOrdinal)

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RelicEventPacket> = class_8710.class_9154(modResource("relic_event"))
        val CODEC: class_9139<class_2540, RelicEventPacket> = object : class_9139<class_2540, RelicEventPacket> {
            override fun encode(buffer: class_2540, packet: RelicEventPacket) {
                buffer.method_10804(packet.typeOrdinal)
                buffer.method_10814(packet.title)
                buffer.method_10814(packet.subtitle)
                buffer.method_10804(packet.value)
            }

            // Reads must follow encode's order exactly (int, string, string, int), or the fields
            // shift into the wrong slots.
            override fun decode(buffer: class_2540): RelicEventPacket {
                return RelicEventPacket(
                    buffer.method_10816(),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.method_10816(),
                )
            }
        }
    }
}
