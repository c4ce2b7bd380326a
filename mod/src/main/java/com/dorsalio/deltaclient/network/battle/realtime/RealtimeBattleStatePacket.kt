/*
 * Carries one snapshot of a realtime battle for the controlled side: battle identity, a revision
 * and server tick, lock and switch timing, the selected party slot, flags, and up to four move
 * cooldown entries. CODEC writes the fields in a fixed order, and decode reads them back in that
 * same order, so adding, removing or reordering a field means changing both methods together. The
 * MAX_MOVES limit is checked in two places: the constructor rejects larger lists when a packet is
 * built, and decode rejects a larger count before it builds the list.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimeBattleStatePacket(
    val battleId: UUID,
    val revision: Int,
    val serverTick: Long,
    val active: Boolean,
    val controlledEntityId: Int,
    val targetEntityId: Int,
    val actionLocked: Boolean,
    val switchReadyAtTick: Long,
    val selectedPartySlot: Int,
    val canMegaEvolve: Boolean,
    val debugBattleLogAllowed: Boolean,
    val moves: List<RealtimeBattleMoveState>
) : class_8710 {
    /**
     * Runs on every construction, including the one at the end of decode, so a snapshot holding
     * five moves throws IllegalArgumentException before it can be encoded or handed on.
     */
    init {
        require(moves.size <= MAX_MOVES) { "Realtime battle snapshots support at most 4 moves" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val MAX_MOVES = 4
        /**
         * These caps are passed to both the string write and the string read, so both sides agree
         * on the longest move id and disabled reason.
         */
        private const val MAX_MOVE_ID_LENGTH = 128
        private const val MAX_DISABLED_REASON_LENGTH = 256

        val ID: class_8710.class_9154<RealtimeBattleStatePacket> = class_8710.class_9154(modResource("realtime_battle_state"))
        val CODEC: class_9139<class_2540, RealtimeBattleStatePacket> = object : class_9139<class_2540, RealtimeBattleStatePacket> {
            override fun encode(buffer: class_2540, packet: RealtimeBattleStatePacket) {
                buffer.method_10797(packet.battleId)
                buffer.method_10804(packet.revision)
                buffer.method_52974(packet.serverTick)
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.controlledEntityId)
                buffer.method_10804(packet.targetEntityId)
                buffer.method_52964(packet.actionLocked)
                buffer.method_52974(packet.switchReadyAtTick)
                buffer.method_10804(packet.selectedPartySlot)
                buffer.method_52964(packet.canMegaEvolve)
                buffer.method_52964(packet.debugBattleLogAllowed)
                // The count goes ahead of the entries so decode knows how many entries follow;
                // each entry is written as slot, move id, ready tick, total cooldown, enabled,
                // then reason.
                buffer.method_10804(packet.moves.size)
                packet.moves.forEach { move ->
                    buffer.method_10804(move.slot)
                    buffer.method_10788(move.moveId, MAX_MOVE_ID_LENGTH)
                    buffer.method_52974(move.readyAtTick)
                    buffer.method_10804(move.totalCooldownTicks)
                    buffer.method_52964(move.enabled)
                    buffer.method_10788(move.disabledReason, MAX_DISABLED_REASON_LENGTH)
                }
            }

            override fun decode(buffer: class_2540): RealtimeBattleStatePacket {
                val battleId = buffer.method_10790()
                val revision = buffer.method_10816()
                val serverTick = buffer.readLong()
                val active = buffer.readBoolean()
                val controlledEntityId = buffer.method_10816()
                val targetEntityId = buffer.method_10816()
                val actionLocked = buffer.readBoolean()
                val switchReadyAtTick = buffer.readLong()
                val selectedPartySlot = buffer.method_10816()
                val canMegaEvolve = buffer.readBoolean()
                val debugBattleLogAllowed = buffer.readBoolean()
                val moveCount = buffer.method_10816()
                // Checked before the list is built, so a corrupt count such as 1000 or -1 throws
                // at once instead of reading past the real entries.
                require(moveCount in 0..MAX_MOVES) { "Invalid realtime battle move count: $moveCount" }
                // The builder lambda runs once per index in order, and its named arguments are
                // evaluated top to bottom, so each entry's six reads consume the buffer in the
                // same order encode wrote them.
                val moves = List(moveCount) {
                    RealtimeBattleMoveState(
                        slot = buffer.method_10816(),
                        moveId = buffer.method_10800(MAX_MOVE_ID_LENGTH),
                        readyAtTick = buffer.readLong(),
                        totalCooldownTicks = buffer.method_10816(),
                        enabled = buffer.readBoolean(),
                        disabledReason = buffer.method_10800(MAX_DISABLED_REASON_LENGTH)
                    )
                }
                // Building through the primary constructor runs the init check again on the
                // decoded move list.
                return RealtimeBattleStatePacket(
                    battleId = battleId,
                    revision = revision,
                    serverTick = serverTick,
                    active = active,
                    controlledEntityId = controlledEntityId,
                    targetEntityId = targetEntityId,
                    actionLocked = actionLocked,
                    switchReadyAtTick = switchReadyAtTick,
                    selectedPartySlot = selectedPartySlot,
                    canMegaEvolve = canMegaEvolve,
                    debugBattleLogAllowed = debugBattleLogAllowed,
                    moves = moves
                )
            }
        }
    }
}
