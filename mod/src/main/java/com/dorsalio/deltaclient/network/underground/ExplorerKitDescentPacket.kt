/*
 * Pairs a session UUID with a start flag under the id deltaclient:explorer_kit_descent. Its codec
 * writes sessionId and then start, and the reader rebuilds the packet from the buffer in that
 * exact order.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExplorerKitDescentPacket(
    val sessionId: UUID,
    val start: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ExplorerKitDescentPacket> = ID

    companion object {
        /**
         * One ID object is shared by all instances and returned from method_56479.
         */
        val ID: class_8710.class_9154<ExplorerKitDescentPacket> = class_8710.class_9154<ExplorerKitDescentPacket>(
            class_2960.method_60654("deltaclient:explorer_kit_descent")
        )

        val CODEC: class_9139<class_2540, ExplorerKitDescentPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10797(packet.sessionId)
                // The boolean goes last, so it is read back after method_10790 has consumed the
                // UUID; reordering only one side would corrupt decoding.
                buf.method_52964(packet.start)
            },
            { buf ->
                ExplorerKitDescentPacket(
                    buf.method_10790(),
                    buf.readBoolean()
                )
            }
        )
    }
}
