/*
 * Sends only a session UUID under the id deltaclient:explorer_kit_enter. CODEC pairs a one-field
 * writer with a matching reader, so encoding and decoding stay symmetric.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExplorerKitEnterPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ExplorerKitEnterPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ExplorerKitEnterPacket> = class_8710.class_9154<ExplorerKitEnterPacket>(
            class_2960.method_60654("deltaclient:explorer_kit_enter")
        )

        /**
         * With a single field there is no ordering concern, and the buffer carries nothing beyond
         * the UUID.
         */
        val CODEC: class_9139<class_2540, ExplorerKitEnterPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10797(packet.sessionId) },
            { buf -> ExplorerKitEnterPacket(buf.method_10790()) }
        )
    }
}
