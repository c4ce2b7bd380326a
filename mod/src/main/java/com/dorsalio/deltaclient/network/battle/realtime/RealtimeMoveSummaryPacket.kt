/*
 * Carries a permission flag and up to 24 move entries in one network payload. The companion's
 * CODEC writes the flag, then an entry count, then each entry's fields. Decode reads them back in
 * that same order and rebuilds the packet through the constructor, so the size rule in init
 * applies on both the sending and receiving side.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimeMoveSummaryPacket(
    val permitted: Boolean,
    val moves: List<RealtimeMoveSummaryEntry>,
) : class_8710 {
    init {
        // Checked at construction, so an oversized list fails before it is ever encoded; for
        // example, 25 entries throws IllegalArgumentException here.
        require(moves.size <= MAX_MOVES) { "Realtime move summaries support at most $MAX_MOVES moves" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val MAX_MOVES = 24

        private const val MAX_MOVE_ID_LENGTH = 128
        private const val MAX_DELIVERY_LENGTH = 32

        /**
         * Identifier built by modResource from the path realtime_move_summary; method_56479
         * returns this same value.
         */
        val ID = class_8710.class_9154<RealtimeMoveSummaryPacket>(modResource("realtime_move_summary"))
        /**
         * Encode and decode share one field order and the same string limits (128 for moveId, 32
         * for delivery). Changing one side without the other shifts and corrupts every later
         * field.
         */
        val CODEC: class_9139<class_2540, RealtimeMoveSummaryPacket> = object : class_9139<class_2540, RealtimeMoveSummaryPacket> {
            override fun encode(buffer: class_2540, packet: RealtimeMoveSummaryPacket) {
                buffer.method_52964(packet.permitted)
                // The count comes before the entries so decode knows how many entries to read.
                buffer.method_10804(packet.moves.size)
                packet.moves.forEach { move ->
                    buffer.method_10797(move.pokemonId)
                    buffer.method_10788(move.moveId, MAX_MOVE_ID_LENGTH)
                    buffer.method_10804(move.baseCooldownTicks)
                    buffer.method_10804(move.cooldownTicks)
                    buffer.method_10804(move.windUpTicks)
                    buffer.method_10804(move.executionTicks)
                    buffer.method_52940(move.minRange)
                    buffer.method_52940(move.actionRange)
                    buffer.method_10788(move.delivery, MAX_DELIVERY_LENGTH)
                    buffer.method_52940(move.projectileSpeedBlocksPerTick)
                    buffer.method_52940(move.projectileRadius)
                }
            }

            override fun decode(buffer: class_2540): RealtimeMoveSummaryPacket {
                val permitted = buffer.readBoolean()
                val count = buffer.method_10816()
                // Checked before List(count) runs, so a negative or over-24 count from the buffer
                // is rejected before any entry is read.
                require(count in 0..MAX_MOVES) { "Invalid realtime move summary count: $count" }
                val moves = List(count) {
                    RealtimeMoveSummaryEntry(
                        pokemonId = buffer.method_10790(),
                        moveId = buffer.method_10800(MAX_MOVE_ID_LENGTH),
                        baseCooldownTicks = buffer.method_10816(),
                        cooldownTicks = buffer.method_10816(),
                        windUpTicks = buffer.method_10816(),
                        executionTicks = buffer.method_10816(),
                        minRange = buffer.readDouble(),
                        actionRange = buffer.readDouble(),
                        delivery = buffer.method_10800(MAX_DELIVERY_LENGTH),
                        projectileSpeedBlocksPerTick = buffer.readDouble(),
                        projectileRadius = buffer.readDouble(),
                    )
                }
                return RealtimeMoveSummaryPacket(permitted, moves)
            }
        }
    }
}
