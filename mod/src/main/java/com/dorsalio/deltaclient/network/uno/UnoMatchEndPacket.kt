/*
 * Defines a payload announcing that a match has ended, with a UnoMatchEndReason and a winner seat
 * number. The codec writes the UUID, the reason and then the seat, and decode reads them back in
 * that order.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UnoMatchEndPacket(
    val matchId: UUID,
    val reason: UnoMatchEndReason,
    val winnerSeat: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoMatchEndPacket> = class_8710.class_9154(modResource("uno_match_end"))

        val CODEC: class_9139<class_2540, UnoMatchEndPacket> =
            object : class_9139<class_2540, UnoMatchEndPacket> {
                override fun encode(buffer: class_2540, packet: UnoMatchEndPacket) {
                    buffer.method_10797(packet.matchId)
                    // The reason goes through the buffer's enum writer and is read back by its
                    // class, so both ends need the same UnoMatchEndReason constants.
                    buffer.method_10817(packet.reason)
                    // The seat is written for every reason, not only WON, so receivers always get
                    // a number.
                    buffer.method_10804(packet.winnerSeat)
                }

                override fun decode(buffer: class_2540): UnoMatchEndPacket {
                    return UnoMatchEndPacket(
                        matchId = buffer.method_10790(),
                        reason = buffer.method_10818(UnoMatchEndReason::class.java),
                        winnerSeat = buffer.method_10816(),
                    )
                }
            }
    }
}
