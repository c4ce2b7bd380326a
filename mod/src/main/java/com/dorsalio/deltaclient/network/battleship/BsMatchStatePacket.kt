/*
 * Carries a snapshot of a Battleship match from server to client and converts it to and from a
 * buffer. CODEC writes the match id, the timeouts, the roster, the batch index, the view and the
 * winner seat in that order. The view goes through BsWire and the roster entries through UnoWire.
 * Decode reads by position, so any field added to encode must be read at the same point in decode.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.games.battleship.BsView
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.network.uno.UnoWire
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/**
 * Server -> client: the current state of a match, with the timeouts, the roster, the batch index,
 * the view the client should now hold and the winner seat.
 */
class BsMatchStatePacket(
    val matchId: UUID,
    val placementTimeoutMs: Int,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
    val batchIndex: Int,
    val view: BsView,
    val winnerSeat: Int,
) : class_8710 {

    /**
     * Returns the shared ID for this packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Registered under the name bs_match_state, which is separate from the match-start packet.
         */
        val ID: class_8710.class_9154<BsMatchStatePacket> =
            class_8710.class_9154(modResource("bs_match_state"))

        val CODEC: class_9139<class_2540, BsMatchStatePacket> = object : class_9139<class_2540, BsMatchStatePacket> {
            override fun encode(buffer: class_2540, packet: BsMatchStatePacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.placementTimeoutMs)
                buffer.method_10804(packet.turnTimeoutMs)
                // The roster sits between the timeouts and the batch index, so the batch index can
                // only be read after the whole list has been consumed.
                buffer.method_34062(packet.roster) { b, e -> UnoWire.writeRosterEntry(b, e) }
                buffer.method_10804(packet.batchIndex)
                BsWire.writeView(buffer, packet.view)
                // The winner seat follows the view, so BsWire.readView must consume exactly what
                // writeView wrote, or this value is read from the wrong place.
                buffer.method_10804(packet.winnerSeat)
            }

            // Mirrors encode field by field, with the roster and view read through the same
            // helpers that wrote them.
            override fun decode(buffer: class_2540): BsMatchStatePacket = BsMatchStatePacket(
                matchId = buffer.method_10790(),
                placementTimeoutMs = buffer.method_10816(),
                turnTimeoutMs = buffer.method_10816(),
                roster = buffer.method_34066 { UnoWire.readRosterEntry(it) },
                batchIndex = buffer.method_10816(),
                view = BsWire.readView(buffer),
                winnerSeat = buffer.method_10816(),
            )
        }
    }
}
