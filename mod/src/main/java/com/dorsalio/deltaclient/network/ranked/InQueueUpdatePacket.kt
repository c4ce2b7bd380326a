/*
 * Sends the time a player joined a queue, or null when there is none, as a payload. The codec
 * writes a presence flag and, only when that flag is true, the instant as epoch milliseconds.
 * Decode reads the flag first to know whether a long follows.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.util.modResource
import java.time.Instant
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class InQueueUpdatePacket(val inQueueSince: Instant?) : class_8710 {
    override fun method_56479(): class_8710.class_9154<InQueueUpdatePacket> = ID

    companion object {
        val ID: class_8710.class_9154<InQueueUpdatePacket> =
            class_8710.class_9154<InQueueUpdatePacket>(modResource("in_queue_update"))

        val CODEC: class_9139<class_2540, InQueueUpdatePacket> =
            object : class_9139<class_2540, InQueueUpdatePacket> {
                override fun encode(buffer: class_2540, packet: InQueueUpdatePacket) {
                    val since = packet.inQueueSince
                    // The flag lets null survive the trip: false means no long follows, and decode
                    // yields null.
                    buffer.method_52964(since != null)
                    if (since != null) {
                        // Only milliseconds are kept, so an Instant at 1.0000005 s decodes as 1000
                        // ms.
                        buffer.method_52974(since.toEpochMilli())
                    }
                }

                override fun decode(buffer: class_2540): InQueueUpdatePacket {
                    val hasValue = buffer.readBoolean()
                    val since = if (hasValue) {
                        Instant.ofEpochMilli(buffer.readLong())
                    } else null
                    return InQueueUpdatePacket(since)
                }
            }
    }
}
