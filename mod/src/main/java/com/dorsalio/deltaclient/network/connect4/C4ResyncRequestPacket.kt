/*
 * Asks for a fresh copy of one connect4 match's state, identified only by its match id. The codec
 * writes and reads that single id, and ID ties the packet to its resource name.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Requests a resync of the connect4 match [matchId]. */
class C4ResyncRequestPacket(
    val matchId: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4ResyncRequestPacket> = class_8710.class_9154(modResource("c4_resync_request"))
        val CODEC: class_9139<class_2540, C4ResyncRequestPacket> = object : class_9139<class_2540, C4ResyncRequestPacket> {
            override fun encode(buffer: class_2540, packet: C4ResyncRequestPacket) {
                buffer.method_10797(packet.matchId)
            }

            // Decode reads back only the match id, mirroring the single write in encode.
            override fun decode(buffer: class_2540) = C4ResyncRequestPacket(
                matchId = buffer.method_10790(),
            )
        }
    }
}
