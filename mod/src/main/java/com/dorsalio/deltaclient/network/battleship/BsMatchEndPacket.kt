/*
 * Reports the end of a battleship match with a reason and the winning seat, and CODEC serializes
 * these in id, reason, seat order. The reason uses the enum from the uno package rather than a
 * battleship-specific type.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class BsMatchEndPacket(
    val matchId: UUID,
    val reason: UnoMatchEndReason,
    val winnerSeat: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BsMatchEndPacket> = class_8710.class_9154(modResource("bs_match_end"))

        val CODEC: class_9139<class_2540, BsMatchEndPacket> = object : class_9139<class_2540, BsMatchEndPacket> {
            override fun encode(buffer: class_2540, packet: BsMatchEndPacket) {
                buffer.method_10797(packet.matchId)
                // The reason is written between the id and the seat, and decode must read it at
                // the same position.
                buffer.method_10817(packet.reason)
                buffer.method_10804(packet.winnerSeat)
            }

            override fun decode(buffer: class_2540): BsMatchEndPacket = BsMatchEndPacket(
                buffer.method_10790(),
                buffer.method_10818(UnoMatchEndReason::class.java),
                buffer.method_10816(),
            )
        }
    }
}
