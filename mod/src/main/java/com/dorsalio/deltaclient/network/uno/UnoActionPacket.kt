/*
 * Defines a payload carrying one UnoAction for a match, keyed by the match UUID and a decision
 * serial. The companion object holds the payload ID and a codec that writes the fields and then
 * rebuilds them in the same order.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UnoActionPacket(
    val matchId: UUID,
    val decisionSerial: Int,
    val action: UnoAction,
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoActionPacket> = class_8710.class_9154(modResource("uno_action"))

        val CODEC: class_9139<class_2540, UnoActionPacket> =
            object : class_9139<class_2540, UnoActionPacket> {
                // Fields are written as matchId, then decisionSerial, then the action via UnoWire.
                // Decode must read them in exactly this order or every later field shifts.
                override fun encode(buffer: class_2540, packet: UnoActionPacket) {
                    buffer.method_10797(packet.matchId)
                    buffer.method_10804(packet.decisionSerial)
                    UnoWire.writeAction(buffer, packet.action)
                }

                // Kotlin evaluates named arguments in their written order, so these reads follow
                // encode's write order.
                override fun decode(buffer: class_2540): UnoActionPacket {
                    return UnoActionPacket(
                        matchId = buffer.method_10790(),
                        decisionSerial = buffer.method_10816(),
                        action = UnoWire.readAction(buffer),
                    )
                }
            }
    }
}
