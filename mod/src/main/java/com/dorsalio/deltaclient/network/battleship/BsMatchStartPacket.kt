/*
 * Describes the message that opens a Battleship match and converts it to and from a buffer. The
 * values are read-only fields. CODEC writes matchId, localSeat, seatCount, both timeouts and then
 * the roster, and decode reads them back in exactly that order to build a new instance.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.network.uno.UnoWire
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/**
 * Server -> client: a match has begun. Carries this player's seat ([localSeat]), the number of
 * seats, the placement and turn timeouts, and the roster of every seat.
 */
class BsMatchStartPacket(
    val matchId: UUID,
    val localSeat: Int,
    val seatCount: Int,
    val placementTimeoutMs: Int,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
) : class_8710 {

    /**
     * Returns the companion ID, so every instance reports the same packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Built once from the name bs_match_start, and each packet class here has its own name.
         */
        val ID: class_8710.class_9154<BsMatchStartPacket> =
            class_8710.class_9154(modResource("bs_match_start"))

        val CODEC: class_9139<class_2540, BsMatchStartPacket> = object : class_9139<class_2540, BsMatchStartPacket> {
            override fun encode(buffer: class_2540, packet: BsMatchStartPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.localSeat)
                buffer.method_10804(packet.seatCount)
                buffer.method_10804(packet.placementTimeoutMs)
                buffer.method_10804(packet.turnTimeoutMs)
                // The roster goes last, and UnoWire writes each entry so that
                // UnoWire.readRosterEntry in decode can read it back.
                buffer.method_34062(packet.roster) { b, e -> UnoWire.writeRosterEntry(b, e) }
            }

            // Arguments are evaluated top to bottom, so each read takes the next field in the
            // order encode wrote it.
            override fun decode(buffer: class_2540): BsMatchStartPacket = BsMatchStartPacket(
                matchId = buffer.method_10790(),
                localSeat = buffer.method_10816(),
                seatCount = buffer.method_10816(),
                placementTimeoutMs = buffer.method_10816(),
                turnTimeoutMs = buffer.method_10816(),
                roster = buffer.method_34066 { UnoWire.readRosterEntry(it) },
            )
        }
    }
}
