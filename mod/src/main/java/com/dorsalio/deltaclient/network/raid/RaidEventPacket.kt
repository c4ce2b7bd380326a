/*
 * Defines a raid event payload sent as ordinals and strings, with typed views that turn the
 * ordinals back into enum values. The codec writes type ordinal, title, subtitle, value and style
 * ordinal in that order, and decode reads them back in the same order.
 */
package com.dorsalio.deltaclient.network.raid

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client one-shot raid event.
 */
class RaidEventPacket(
    val typeOrdinal: Int,
    val title: String = "",
    val subtitle: String = "",
    val value: Int = 0,
    val styleOrdinal: Int = 0,
) : class_8710 {
    /**
     * Returns null when the ordinal is out of range: with nine entries, 0 to 8 map to a type,
     * while 9 or -1 yield null.
     */
    val type: RaidEventType?
        get() = RaidEventType.entries.getOrNull(typeOrdinal)

    /**
     * Unlike type, an unknown style falls back to DEFAULT, so styleOrdinal 4 (past the four
     * entries) renders as DEFAULT.
     */
    val style: RaidEventStyle
        get() = RaidEventStyle.entries.getOrNull(styleOrdinal) ?: RaidEventStyle.DEFAULT

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RaidEventPacket> =
            class_8710.class_9154(modResource("raid_event"))

        val CODEC: class_9139<class_2540, RaidEventPacket> =
            object : class_9139<class_2540, RaidEventPacket> {
                override fun decode(buffer: class_2540): RaidEventPacket {
                    return RaidEventPacket(
                        typeOrdinal = buffer.method_10816(),
                        title = buffer.method_19772(),
                        subtitle = buffer.method_19772(),
                        value = buffer.method_10816(),
                        styleOrdinal = buffer.method_10816(),
                    )
                }

                override fun encode(buffer: class_2540, packet: RaidEventPacket) {
                    buffer.method_10804(packet.typeOrdinal)
                    buffer.method_10814(packet.title)
                    buffer.method_10814(packet.subtitle)
                    buffer.method_10804(packet.value)
                    buffer.method_10804(packet.styleOrdinal)
                }
            }
    }
}
