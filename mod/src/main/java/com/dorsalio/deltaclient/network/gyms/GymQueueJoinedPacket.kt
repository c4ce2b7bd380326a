/*
 * Carries a title and subtitle as one network payload, registered under the mod-scoped id
 * gym_queue_joined. The codec writes title then subtitle and reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class GymQueueJoinedPacket(
    val title: String,
    val subtitle: String
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<GymQueueJoinedPacket> =
            class_8710.class_9154(modResource("gym_queue_joined"))

        val CODEC: class_9139<class_2540, GymQueueJoinedPacket> =
            object : class_9139<class_2540, GymQueueJoinedPacket> {
                override fun encode(buffer: class_2540, packet: GymQueueJoinedPacket) {
                    buffer.method_10814(packet.title)
                    buffer.method_10814(packet.subtitle)
                }

                // Named arguments run in the order written, so title is read first, mirroring
                // encode; swapping the writes alone would put the subtitle into title.
                override fun decode(buffer: class_2540): GymQueueJoinedPacket =
                    GymQueueJoinedPacket(
                        title = buffer.method_19772(),
                        subtitle = buffer.method_19772()
                    )
            }
    }

    /**
     * Returns the shared companion ID, so every instance reports the same type key.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
