/*
 * Defines a payload that delivers a batch of UnoEvents for a match, with a batch index and a
 * decision serial. The codec writes the match UUID, the index, the event list element by element
 * through UnoWire, and then the serial. Decode reads that same sequence back.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UnoEventBatchPacket(
    val matchId: UUID,
    val batchIndex: Int,
    val events: List<UnoEvent>,
    val decisionSerial: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoEventBatchPacket> = class_8710.class_9154(modResource("uno_event_batch"))

        val CODEC: class_9139<class_2540, UnoEventBatchPacket> =
            object : class_9139<class_2540, UnoEventBatchPacket> {
                override fun encode(buffer: class_2540, packet: UnoEventBatchPacket) {
                    buffer.method_10797(packet.matchId)
                    buffer.method_10804(packet.batchIndex)
                    // Each element is written with UnoWire.writeEvent. An empty list still
                    // encodes, and decode then yields an empty list.
                    buffer.method_34062(packet.events, UnoWire::writeEvent)
                    // The serial follows the variable-length event list, so it can only be read
                    // after every event has been decoded.
                    buffer.method_10804(packet.decisionSerial)
                }

                override fun decode(buffer: class_2540): UnoEventBatchPacket {
                    return UnoEventBatchPacket(
                        matchId = buffer.method_10790(),
                        batchIndex = buffer.method_10816(),
                        events = buffer.method_34066(UnoWire::readEvent),
                        decisionSerial = buffer.method_10816(),
                    )
                }
            }
    }
}
