/*
 * Tells the other side that a battleship match is being left. The packet holds only the match id,
 * which CODEC writes and reads as a single field.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class BsLeavePacket(
    val matchId: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The resource name given here is this packet's identity, and method_56479 returns it for
         * every instance.
         */
        val ID: class_8710.class_9154<BsLeavePacket> = class_8710.class_9154(modResource("bs_leave"))

        val CODEC: class_9139<class_2540, BsLeavePacket> = object : class_9139<class_2540, BsLeavePacket> {
            override fun encode(buffer: class_2540, packet: BsLeavePacket) {
                buffer.method_10797(packet.matchId)
            }

            override fun decode(buffer: class_2540): BsLeavePacket = BsLeavePacket(buffer.method_10790())
        }
    }
}
