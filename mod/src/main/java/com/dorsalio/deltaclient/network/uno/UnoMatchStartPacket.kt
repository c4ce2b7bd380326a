/*
 * Describes the start of an Uno match for one receiver: the match id, the receiver's own seat, the
 * seat count, rules, a cosmetic seed, the turn timeout and the roster. The companion codec writes
 * these fields in a fixed order and reads them back in the same order, handing rules and roster
 * entries to UnoWire; ID ties the payload to that codec.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

class UnoMatchStartPacket(
    val matchId: UUID,
    val localSeat: Int,
    val seatCount: Int,
    val rules: UnoRules,
    val cosmeticSeed: Long,
    val turnTimeoutMs: Int,
    val roster: List<UnoRosterEntry>,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<UnoMatchStartPacket> = class_8710.class_9154(modResource("uno_match_start"))
        /**
         * Decode must read fields in exactly the order encode writes them; changing one side alone
         * shifts every later read.
         */
        val CODEC: class_9139<class_2540, UnoMatchStartPacket> = object : class_9139<class_2540, UnoMatchStartPacket> {
            override fun encode(buf: class_2540, value: UnoMatchStartPacket) {
                buf.method_10797(value.matchId)
                buf.method_10804(value.localSeat)
                buf.method_10804(value.seatCount)
                UnoWire.writeRules(buf, value.rules)
                buf.method_52974(value.cosmeticSeed)
                buf.method_10804(value.turnTimeoutMs)
                // Each roster entry goes through UnoWire, so that helper's write and read must
                // stay in step too.
                buf.method_34062(value.roster) { b, e -> UnoWire.writeRosterEntry(b, e) }
            }

            override fun decode(buf: class_2540): UnoMatchStartPacket {
                val matchId = buf.method_10790()
                val localSeat = buf.method_10816()
                val seatCount = buf.method_10816()
                val rules = UnoWire.readRules(buf)
                val cosmeticSeed = buf.readLong()
                val turnTimeoutMs = buf.method_10816()
                val roster = buf.method_34066 { b -> UnoWire.readRosterEntry(b) }
                return UnoMatchStartPacket(matchId, localSeat, seatCount, rules, cosmeticSeed, turnTimeoutMs, roster)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
