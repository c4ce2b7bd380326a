/*
 * Carries a session UUID and a start flag under the id deltaclient:ultra_space_departure. CODEC
 * turns the packet into buffer writes and back, and method_56479 hands out the single shared ID so
 * every instance reports the same type.
 */
package com.dorsalio.deltaclient.network.ultraspace

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class UltraSpaceDeparturePacket(
    val sessionId: UUID,
    val start: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<UltraSpaceDeparturePacket> = ID

    companion object {
        /**
         * Built once in the companion, so every packet compares against this one instance.
         */
        val ID: class_8710.class_9154<UltraSpaceDeparturePacket> = class_8710.class_9154<UltraSpaceDeparturePacket>(
            class_2960.method_60654("deltaclient:ultra_space_departure")
        )

        val CODEC: class_9139<class_2540, UltraSpaceDeparturePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10797(packet.sessionId)
                // The UUID is written before the boolean, and the reader below must take them in
                // that same order or the fields misalign.
                buf.method_52964(packet.start)
            },
            { buf ->
                UltraSpaceDeparturePacket(
                    buf.method_10790(),
                    buf.readBoolean()
                )
            }
        )
    }
}
