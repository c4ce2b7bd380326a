/*
 * Defines a payload that names only a match by its UUID, for leaving that match. The companion
 * supplies its ID and a codec that writes and reads that single UUID.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UnoLeavePacket(
    val matchId: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The name uno_leave keeps this ID distinct from the other payload names in this package.
         */
        val ID: class_8710.class_9154<UnoLeavePacket> = class_8710.class_9154(modResource("uno_leave"))

        val CODEC: class_9139<class_2540, UnoLeavePacket> =
            object : class_9139<class_2540, UnoLeavePacket> {
                override fun encode(buffer: class_2540, packet: UnoLeavePacket) {
                    buffer.method_10797(packet.matchId)
                }

                override fun decode(buffer: class_2540): UnoLeavePacket {
                    // The match UUID is the only field, so one read restores the whole packet.
                    return UnoLeavePacket(matchId = buffer.method_10790())
                }
            }
    }
}
