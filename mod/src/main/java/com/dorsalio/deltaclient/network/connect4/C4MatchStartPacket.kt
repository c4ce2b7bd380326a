/*
 * Carries the opening facts of a connect4 match: the match id, the seat held by the receiving
 * player, the seat count, the per-turn time limit and the roster. The companion pairs a fixed
 * resource id with a codec whose encode and decode handle the five fields in the same order, so
 * the two must change together.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.network.uno.UnoWire
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Announces the start of a connect4 match; the local player sits at [localSeat].
 */
class C4MatchStartPacket(
    val matchId: UUID,
    val localSeat: Int,
    val seatCount: Int,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same packet type that CODEC
     * is paired with.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4MatchStartPacket> = class_8710.class_9154(modResource("c4_match_start"))
        val CODEC: class_9139<class_2540, C4MatchStartPacket> = object : class_9139<class_2540, C4MatchStartPacket> {
            override fun encode(buffer: class_2540, packet: C4MatchStartPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.localSeat)
                buffer.method_10804(packet.seatCount)
                buffer.method_10804(packet.turnTimeoutMs)
                // The roster is written last, and each entry goes through UnoWire, so any change
                // to that roster format changes this packet's layout as well.
                buffer.method_34062(packet.roster) { buf, e -> UnoWire.writeRosterEntry(buf, e) }
            }

            // Reads fields in exactly the order encode wrote them; reordering either side shifts
            // every later field onto the wrong bytes.
            override fun decode(buffer: class_2540) = C4MatchStartPacket(
                matchId = buffer.method_10790(),
                localSeat = buffer.method_10816(),
                seatCount = buffer.method_10816(),
                turnTimeoutMs = buffer.method_10816(),
                roster = buffer.method_34066 { buf -> UnoWire.readRosterEntry(buf) },
            )
        }
    }
}
