/*
 * Sends a full connect4 board snapshot for one match, along with its turn limit, roster, a batch
 * index and the winning seat. Encode and decode mirror each other field for field. The board is
 * delegated to C4Wire and the roster entries to UnoWire, so this packet's wire layout depends on
 * both of those helpers.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.games.connect4.C4View
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.network.uno.UnoWire
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Board snapshot for a connect4 match, together with the roster,
 * [batchIndex] and [winnerSeat].
 */
class C4MatchStatePacket(
    val matchId: UUID,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
    val batchIndex: Int,
    val view: C4View,
    val winnerSeat: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4MatchStatePacket> = class_8710.class_9154(modResource("c4_match_state"))
        val CODEC: class_9139<class_2540, C4MatchStatePacket> = object : class_9139<class_2540, C4MatchStatePacket> {
            override fun encode(buffer: class_2540, packet: C4MatchStatePacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.turnTimeoutMs)
                buffer.method_34062(packet.roster) { buf, e -> UnoWire.writeRosterEntry(buf, e) }
                buffer.method_10804(packet.batchIndex)
                // The board sits between batchIndex and winnerSeat, so C4Wire.readView must
                // consume exactly what writeView produced, or winnerSeat is read from the wrong
                // position.
                C4Wire.writeView(buffer, packet.view)
                buffer.method_10804(packet.winnerSeat)
            }

            // Field order here matches encode: matchId, turnTimeoutMs, roster, batchIndex, view,
            // then winnerSeat.
            override fun decode(buffer: class_2540) = C4MatchStatePacket(
                matchId = buffer.method_10790(),
                turnTimeoutMs = buffer.method_10816(),
                roster = buffer.method_34066 { buf -> UnoWire.readRosterEntry(buf) },
                batchIndex = buffer.method_10816(),
                view = C4Wire.readView(buffer),
                winnerSeat = buffer.method_10816(),
            )
        }
    }
}
