/*
 * Carries detailed usage statistics for one key and converts them to and from a buffer through
 * CODEC. encode writes the four header numbers, the key, the found flag and moveSlots, then five
 * lists (moves, abilities, items, teammates, EV spreads), then the winrate flag and the win and
 * loss counts. decode reads them back in exactly that order, so any field that is added or
 * reordered must change on both sides together. Private extension helpers serialize the plain
 * value and spread records, and every spread always takes a fixed SPREAD_STATS integers on the
 * wire.
 */
package com.dorsalio.deltaclient.network.usagestats

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UsageStatsDetailPacket(
    val tier: Int,
    val season: Int,
    val stage: Int,
    val bracket: Int,
    val key: String,
    val found: Boolean,
    val moveSlots: Int,
    val moves: List<UsageStatsValue>,
    val abilities: List<UsageStatsValue>,
    val items: List<UsageStatsItemValue>,
    val teammates: List<UsageStatsValue>,
    val evSpreads: List<UsageStatsSpread>,
    val winrateVisible: Boolean,
    val wins: Int,
    val losses: Int,
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same packet identifier.
     */
    override fun method_56479() = ID

    companion object {
        /**
         * Both writeSpread and readSpread use this count, so both ends must agree on it or every
         * field after the first spread is misread.
         */
        const val SPREAD_STATS = 6

        val ID: class_8710.class_9154<UsageStatsDetailPacket> =
            class_8710.class_9154(modResource("usage_stats_detail"))

        val CODEC: class_9139<class_2540, UsageStatsDetailPacket> = object : class_9139<class_2540, UsageStatsDetailPacket> {
            override fun encode(buffer: class_2540, packet: UsageStatsDetailPacket) {
                buffer.method_53002(packet.tier)
                buffer.method_53002(packet.season)
                buffer.method_53002(packet.stage)
                buffer.method_53002(packet.bracket)
                buffer.method_10814(packet.key)
                buffer.method_52964(packet.found)
                buffer.method_53002(packet.moveSlots)
                buffer.method_34062(packet.moves) { buf, value -> buf.writeValue(value) }
                buffer.method_34062(packet.abilities) { buf, value -> buf.writeValue(value) }
                // Items are written inline rather than through a helper, and the field order here
                // must match the constructor argument order used in decode.
                buffer.method_34062(packet.items) { buf, item ->
                    buf.method_10814(item.id)
                    buf.method_10814(item.displayName)
                    buf.method_10814(item.iconItem)
                    buf.method_53002(item.iconData)
                    buf.method_53002(item.uses)
                }
                buffer.method_34062(packet.teammates) { buf, value -> buf.writeValue(value) }
                buffer.method_34062(packet.evSpreads) { buf, spread -> buf.writeSpread(spread) }
                buffer.method_52964(packet.winrateVisible)
                buffer.method_53002(packet.wins)
                buffer.method_53002(packet.losses)
            }

            // Kotlin evaluates named arguments in source order, so this listing is the read order
            // and must mirror encode line by line.
            override fun decode(buffer: class_2540): UsageStatsDetailPacket = UsageStatsDetailPacket(
                tier = buffer.readInt(),
                season = buffer.readInt(),
                stage = buffer.readInt(),
                bracket = buffer.readInt(),
                key = buffer.method_19772(),
                found = buffer.readBoolean(),
                moveSlots = buffer.readInt(),
                moves = buffer.method_34066 { it.readValue() },
                abilities = buffer.method_34066 { it.readValue() },
                items = buffer.method_34066 { buf ->
                    UsageStatsItemValue(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readInt(), buf.readInt())
                },
                teammates = buffer.method_34066 { it.readValue() },
                evSpreads = buffer.method_34066 { it.readSpread() },
                winrateVisible = buffer.readBoolean(),
                wins = buffer.readInt(),
                losses = buffer.readInt(),
            )
        }

        /**
         * Writes id and then uses, and readValue reads them back in that same order.
         */
        private fun class_2540.writeValue(value: UsageStatsValue) {
            method_10814(value.id)
            method_53002(value.uses)
        }

        private fun class_2540.readValue() = UsageStatsValue(method_19772(), readInt())

        private fun class_2540.writeSpread(spread: UsageStatsSpread) {
            method_10814(spread.nature)
            // Always writes SPREAD_STATS values, padding missing entries with 0
            repeat(SPREAD_STATS) { method_53002(spread.stats.getOrElse(it) { 0 }) }
            method_53002(spread.uses)
        }

        /**
         * Always reads exactly SPREAD_STATS ints. For example, a spread sent with four stats, such
         * as [252, 0, 4, 252], arrives as six values ending in 0, 0, and stats beyond six are
         * dropped by writeSpread.
         */
        private fun class_2540.readSpread(): UsageStatsSpread = UsageStatsSpread(
            nature = method_19772(),
            stats = List(SPREAD_STATS) { readInt() },
            uses = readInt(),
        )
    }
}
