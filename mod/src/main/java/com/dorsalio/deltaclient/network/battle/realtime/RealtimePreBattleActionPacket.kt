/*
 * Sends a sequence number, a slot index and a target entity ID as three integers. CODEC writes
 * them in field order, and decode passes them back positionally to the constructor, so the read
 * order must stay sequence, slot, targetEntityId.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimePreBattleActionPacket(
    val sequence: Int,
    val slot: Int,
    val targetEntityId: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<RealtimePreBattleActionPacket>(
            modResource("realtime_prebattle_action")
        )
        val CODEC: class_9139<class_2540, RealtimePreBattleActionPacket> = object :
            class_9139<class_2540, RealtimePreBattleActionPacket> {
            override fun encode(buffer: class_2540, packet: RealtimePreBattleActionPacket) {
                buffer.method_10804(packet.sequence)
                buffer.method_10804(packet.slot)
                buffer.method_10804(packet.targetEntityId)
            }

            override fun decode(buffer: class_2540): RealtimePreBattleActionPacket {
                // Arguments are positional and all three are Int, so reordering the constructor
                // parameters would swap values without any compile error.
                return RealtimePreBattleActionPacket(
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                )
            }
        }
    }
}
