/*
 * Wraps a session UUID under the id deltaclient:explorer_kit_ping. The codec writes the UUID and
 * rebuilds the packet from it, so the payload is exactly one UUID.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExplorerKitPingPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ExplorerKitPingPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ExplorerKitPingPacket> = class_8710.class_9154<ExplorerKitPingPacket>(
            class_2960.method_60654("deltaclient:explorer_kit_ping")
        )

        /**
         * The writer and reader each touch one UUID, and must stay mirrored if fields are added.
         */
        val CODEC: class_9139<class_2540, ExplorerKitPingPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10797(packet.sessionId) },
            { buf -> ExplorerKitPingPacket(buf.method_10790()) }
        )
    }
}
