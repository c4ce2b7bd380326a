/*
 * Carries only a match id, asking for that match's full state to be sent again; its CODEC writes
 * the UUID and reads it back unchanged.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Asks for the full state of the given match to be sent again.
 */
class UnoResyncRequestPacket(
    val matchId: UUID,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoResyncRequestPacket> =
            class_8710.class_9154<UnoResyncRequestPacket>(modResource("uno_resync_request"))

        val CODEC: class_9139<class_2540, UnoResyncRequestPacket> =
            object : class_9139<class_2540, UnoResyncRequestPacket> {
                override fun encode(buffer: class_2540, packet: UnoResyncRequestPacket) {
                    buffer.method_10797(packet.matchId)
                }

                // Decoding mirrors encode: the single UUID is the whole payload, so nothing else
                // is read after it.
                override fun decode(buffer: class_2540): UnoResyncRequestPacket =
                    UnoResyncRequestPacket(buffer.method_10790())
            }
    }
}
