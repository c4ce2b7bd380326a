/*
 * Defines a payload that ends a match, carrying the match id, an end reason and the winning seat.
 * The reason type is UnoMatchEndReason from the uno package, reused here. The codec writes the
 * three fields in order and reads them back the same way.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Ends a match with a reason and the winning seat. */
class C4MatchEndPacket(
    val matchId: UUID,
    val reason: UnoMatchEndReason,
    val winnerSeat: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4MatchEndPacket> =
            class_8710.class_9154(modResource("c4_match_end"))
        val CODEC: class_9139<class_2540, C4MatchEndPacket> =
            object : class_9139<class_2540, C4MatchEndPacket> {
                override fun encode(buffer: class_2540, packet: C4MatchEndPacket) {
                    buffer.method_10797(packet.matchId)
                    // The reason goes through the buffer's enum writer. Decode reads it back by
                    // naming UnoMatchEndReason, so both sides depend on that same enum class.
                    buffer.method_10817(packet.reason)
                    // The seat is written last and read last, after the reason. Moving either call
                    // changes the layout for both sides.
                    buffer.method_10804(packet.winnerSeat)
                }

                override fun decode(buffer: class_2540): C4MatchEndPacket = C4MatchEndPacket(
                    matchId = buffer.method_10790(),
                    reason = buffer.method_10818(UnoMatchEndReason::class.java),
                    winnerSeat = buffer.method_10816(),
                )
            }
    }
}
