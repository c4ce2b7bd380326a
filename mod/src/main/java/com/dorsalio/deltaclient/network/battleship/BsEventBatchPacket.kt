/*
 * Sends a numbered batch of battleship events for a match, along with a decision serial, and
 * defines its buffer format in CODEC. Each event is written and read through BsWire, so the layout
 * of a single event is kept there.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.games.battleship.BsEvent
import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class BsEventBatchPacket(
    val matchId: UUID,
    val batchIndex: Int,
    val events: List<BsEvent>,
    val decisionSerial: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BsEventBatchPacket> = class_8710.class_9154(modResource("bs_event_batch"))

        val CODEC: class_9139<class_2540, BsEventBatchPacket> = object : class_9139<class_2540, BsEventBatchPacket> {
            override fun encode(buffer: class_2540, packet: BsEventBatchPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.batchIndex)
                // The list is written element by element with BsWire.writeEvent, and decode reads
                // it back with BsWire.readEvent in the same position.
                buffer.method_34062(packet.events) { buf, event -> BsWire.writeEvent(buf, event) }
                // The serial comes after the list, so the reader reaches it correctly only if
                // every event read consumes exactly the bytes its write produced.
                buffer.method_10804(packet.decisionSerial)
            }

            override fun decode(buffer: class_2540): BsEventBatchPacket = BsEventBatchPacket(
                buffer.method_10790(),
                buffer.method_10816(),
                buffer.method_34066 { BsWire.readEvent(it) },
                buffer.method_10816(),
            )
        }
    }
}
