/*
 * Defines a payload that carries one action for a match, stamped with a decision serial. Its codec
 * writes the match id, then the serial, then the action, and decode reads them back in that same
 * order. The action's own layout is left to C4Wire.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.games.connect4.C4Action
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Carries one action for the given match and decision serial. */
class C4ActionPacket(
    val matchId: UUID,
    val decisionSerial: Int,
    val action: C4Action,
) : class_8710 {
    /**
     * Returns the companion's single ID, so every instance reports the same payload type that
     * CODEC belongs to.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4ActionPacket> =
            class_8710.class_9154(modResource("c4_action"))
        val CODEC: class_9139<class_2540, C4ActionPacket> =
            object : class_9139<class_2540, C4ActionPacket> {
                // The order of these writes is the wire layout. Decode must read the same fields
                // in the same order, so any new field goes into both methods at the same position.
                override fun encode(buffer: class_2540, packet: C4ActionPacket) {
                    buffer.method_10797(packet.matchId)
                    buffer.method_10804(packet.decisionSerial)
                    // Decode takes the action from C4Wire.readAction, so that method must stay
                    // paired with writeAction.
                    C4Wire.writeAction(buffer, packet.action)
                }

                override fun decode(buffer: class_2540): C4ActionPacket = C4ActionPacket(
                    matchId = buffer.method_10790(),
                    decisionSerial = buffer.method_10816(),
                    action = C4Wire.readAction(buffer),
                )
            }
    }
}
