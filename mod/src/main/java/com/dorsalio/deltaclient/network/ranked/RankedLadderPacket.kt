/*
 * Sends a season's ladder as a season label plus a list of per-player entries. ID names the
 * payload type through modResource. CODEC writes the season first and then the entry list, each
 * entry as rank, name, UUID, elo, wins and losses. Decode reads back in that exact order to
 * rebuild the packet.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Ladder snapshot for a season. */
class RankedLadderPacket(
    val season: String,
    val entries: List<LadderEntry>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RankedLadderPacket> =
            class_8710.class_9154(modResource("ranked_ladder"))

        val CODEC: class_9139<class_2540, RankedLadderPacket> = object : class_9139<class_2540, RankedLadderPacket> {
            override fun encode(buffer: class_2540, packet: RankedLadderPacket) {
                buffer.method_10814(packet.season)
                buffer.method_34062(packet.entries) { _, entry ->
                    buffer.method_53002(entry.rank)
                    buffer.method_10814(entry.name)
                    buffer.method_10797(entry.uuid)
                    buffer.method_53002(entry.elo)
                    buffer.method_53002(entry.wins)
                    buffer.method_53002(entry.losses)
                }
            }

            override fun decode(buffer: class_2540): RankedLadderPacket {
                // The season is read before the list, mirroring encode; swapping these reads would
                // misparse everything after them.
                val season = buffer.method_19772()
                val entries = buffer.method_34066 {
                    // Kotlin evaluates named arguments in the order they are written, so each read
                    // takes the fields in the same order encode wrote them. Reordering these
                    // arguments would change which bytes land in which field.
                    LadderEntry(
                        rank = buffer.readInt(),
                        name = buffer.method_19772(),
                        uuid = buffer.method_10790(),
                        elo = buffer.readInt(),
                        wins = buffer.readInt(),
                        losses = buffer.readInt(),
                    )
                }
                return RankedLadderPacket(season, entries)
            }
        }
    }
}
