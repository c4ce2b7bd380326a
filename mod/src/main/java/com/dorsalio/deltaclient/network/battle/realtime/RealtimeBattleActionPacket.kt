/*
 * Describes one player action in a realtime battle as a network payload: a battle UUID, a sequence
 * number, an action code, a slot and a target entity id. The companion holds the payload ID, the
 * action codes and CODEC. CODEC writes the fields in declaration order and reads them back in that
 * same order.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimeBattleActionPacket(
    val battleId: UUID,
    val sequence: Int,
    val action: Byte,
    val slot: Int,
    val targetEntityId: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RealtimeBattleActionPacket> =
            class_8710.class_9154(modResource("realtime_battle_action"))

        /**
         * These are the values carried in the action field. Decode accepts any byte, not only
         * these four codes.
         */
        const val USE_MOVE: Byte = 0
        const val SWITCH: Byte = 1
        const val FORFEIT: Byte = 2
        const val MEGA_EVOLVE: Byte = 3

        val CODEC: class_9139<class_2540, RealtimeBattleActionPacket> =
            object : class_9139<class_2540, RealtimeBattleActionPacket> {
                override fun encode(buffer: class_2540, packet: RealtimeBattleActionPacket) {
                    buffer.method_10797(packet.battleId)
                    buffer.method_10804(packet.sequence)
                    buffer.method_52997(packet.action.toInt())
                    buffer.method_10804(packet.slot)
                    buffer.method_10804(packet.targetEntityId)
                }

                // The three method_10816 reads match the three method_10804 writes for sequence,
                // slot and targetEntityId. Reordering either side would mix up these same-typed
                // fields without any error.
                override fun decode(buffer: class_2540): RealtimeBattleActionPacket {
                    return RealtimeBattleActionPacket(
                        buffer.method_10790(),
                        buffer.method_10816(),
                        buffer.readByte(),
                        buffer.method_10816(),
                        buffer.method_10816()
                    )
                }
            }
    }
}
