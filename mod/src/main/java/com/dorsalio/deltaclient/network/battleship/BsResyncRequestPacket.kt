/*
 * Carries a client request for the server to send one match's state again, with the match
 * identified only by its id.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/**
 * Client -> server: "send me current state" for the given match.
 */
class BsResyncRequestPacket(
    val matchId: UUID,
) : class_8710 {

    /**
     * Returns the shared ID for this packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BsResyncRequestPacket> =
            class_8710.class_9154(modResource("bs_resync_request"))

        val CODEC: class_9139<class_2540, BsResyncRequestPacket> = object : class_9139<class_2540, BsResyncRequestPacket> {
            override fun encode(buffer: class_2540, packet: BsResyncRequestPacket) {
                // The match id is the only field, so nothing else is written.
                buffer.method_10797(packet.matchId)
            }

            // Reads back the single id that encode wrote.
            override fun decode(buffer: class_2540): BsResyncRequestPacket =
                BsResyncRequestPacket(matchId = buffer.method_10790())
        }
    }
}
