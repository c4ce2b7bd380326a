/*
 * Carries a snapshot of up to four move slots for one controlled entity, plus an active flag, and
 * defines how it is written to and read from a packet buffer. CODEC writes the flag, the entity
 * id, the move count and then each move's six fields. Decode reads the same values back in the
 * same order into RealtimeBattleMoveState values. The four-move cap is enforced both by the
 * constructor and by decode, which checks it before the list is built.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimePreBattleStatePacket(
    val active: Boolean,
    val controlledEntityId: Int,
    val moves: List<RealtimeBattleMoveState>,
) : class_8710 {
    init {
        require(moves.size <= 4) { "Realtime prebattle snapshots support at most 4 moves" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Each string limit is passed to both the matching write call and the matching read call,
         * so sender and receiver share one bound per field.
         */
        private const val MAX_MOVE_ID_LENGTH = 128
        private const val MAX_DISABLED_REASON_LENGTH = 256

        val ID: class_8710.class_9154<RealtimePreBattleStatePacket> =
            class_8710.class_9154(modResource("realtime_prebattle_state"))

        val CODEC: class_9139<class_2540, RealtimePreBattleStatePacket> = object : class_9139<class_2540, RealtimePreBattleStatePacket> {
            override fun encode(buffer: class_2540, packet: RealtimePreBattleStatePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.controlledEntityId)
                buffer.method_10804(packet.moves.size)
                // Each move's fields are written in the order decode reads them back, and encoding
                // only ever sees a list of zero to four moves because the constructor rejects
                // anything longer.
                packet.moves.forEach { move ->
                    buffer.method_10804(move.slot)
                    buffer.method_10788(move.moveId, MAX_MOVE_ID_LENGTH)
                    buffer.method_52974(move.readyAtTick)
                    buffer.method_10804(move.totalCooldownTicks)
                    buffer.method_52964(move.enabled)
                    buffer.method_10788(move.disabledReason, MAX_DISABLED_REASON_LENGTH)
                }
            }

            override fun decode(buffer: class_2540): RealtimePreBattleStatePacket =
                RealtimePreBattleStatePacket(
                    active = buffer.readBoolean(),
                    controlledEntityId = buffer.method_10816(),
                    moves = List(buffer.method_10816().also { require(it in 0..4) { "Invalid realtime prebattle move count: $it" } }) {
                        RealtimeBattleMoveState(
                            slot = buffer.method_10816(),
                            moveId = buffer.method_10800(MAX_MOVE_ID_LENGTH),
                            readyAtTick = buffer.readLong(),
                            totalCooldownTicks = buffer.method_10816(),
                            enabled = buffer.readBoolean(),
                            disabledReason = buffer.method_10800(MAX_DISABLED_REASON_LENGTH),
                        )
                    },
                )
        }
    }
}
