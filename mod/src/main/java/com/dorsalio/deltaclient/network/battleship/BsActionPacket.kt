/*
 * Wraps one battleship action taken in a match, tagged with the match id and a decision serial,
 * and serializes it through CODEC.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.games.battleship.BsAction
import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class BsActionPacket(
    val matchId: UUID,
    val decisionSerial: Int,
    val action: BsAction,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BsActionPacket> = class_8710.class_9154(modResource("bs_action"))

        val CODEC: class_9139<class_2540, BsActionPacket> = object : class_9139<class_2540, BsActionPacket> {
            override fun encode(buffer: class_2540, packet: BsActionPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.decisionSerial)
                // The action's own layout lives in BsWire, and readAction must consume exactly
                // what writeAction emits.
                BsWire.writeAction(buffer, packet.action)
            }

            // Constructor arguments are evaluated left to right, so the reads happen in the order
            // the fields were written.
            override fun decode(buffer: class_2540): BsActionPacket = BsActionPacket(
                buffer.method_10790(),
                buffer.method_10816(),
                BsWire.readAction(buffer),
            )
        }
    }
}
