/*
 * Sends a bare session UUID under the id deltaclient:open_explorer_kit. Its codec mirrors one
 * write with one read, and every instance reports the companion ID.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenExplorerKitPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenExplorerKitPacket> = ID

    companion object {
        val ID: class_8710.class_9154<OpenExplorerKitPacket> = class_8710.class_9154<OpenExplorerKitPacket>(class_2960.method_60654("deltaclient:open_explorer_kit"))
        /**
         * The writer emits one UUID and the reader takes one back, so the buffer layout is just
         * that UUID.
         */
        val CODEC: class_9139<class_2540, OpenExplorerKitPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10797(packet.sessionId) },
            { buf -> OpenExplorerKitPacket(buf.method_10790()) }
        )
    }
}
