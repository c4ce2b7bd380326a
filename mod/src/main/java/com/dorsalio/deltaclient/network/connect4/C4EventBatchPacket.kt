/*
 * Defines a payload carrying a numbered batch of events for one match, plus a decision serial. Its
 * codec writes the match id, the batch index, and the event list with each element passed through
 * C4Wire.writeEvent. The serial is written last, and decode mirrors that exact order.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** A numbered batch of match events, tagged with a decision serial. */
class C4EventBatchPacket(
    val matchId: UUID,
    val batchIndex: Int,
    val events: List<C4Event>,
    val decisionSerial: Int,
) : class_8710 {
    /**
     * Returns the companion's ID, which is the same for every instance.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4EventBatchPacket> =
            class_8710.class_9154(modResource("c4_event_batch"))
        val CODEC: class_9139<class_2540, C4EventBatchPacket> =
            object : class_9139<class_2540, C4EventBatchPacket> {
                override fun encode(buffer: class_2540, packet: C4EventBatchPacket) {
                    buffer.method_10797(packet.matchId)
                    buffer.method_10804(packet.batchIndex)
                    // Each event goes through C4Wire.writeEvent. Because the decision serial
                    // follows the list, readEvent must consume exactly what writeEvent produced
                    // for every event, or the serial is read from the wrong position.
                    buffer.method_34062(packet.events, C4Wire::writeEvent)
                    // Here the serial comes after the payload data, whereas C4ActionPacket writes
                    // it before the action. The two layouts differ even though they share fields.
                    buffer.method_10804(packet.decisionSerial)
                }

                override fun decode(buffer: class_2540): C4EventBatchPacket = C4EventBatchPacket(
                    matchId = buffer.method_10790(),
                    batchIndex = buffer.method_10816(),
                    events = buffer.method_34066(C4Wire::readEvent),
                    decisionSerial = buffer.method_10816(),
                )
            }
    }
}
