/*
 * Carries just a session UUID under the id deltaclient:open_explorer_kit_entry. The codec writes
 * and reads that UUID, and method_56479 returns the shared companion ID.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenExplorerKitEntryPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenExplorerKitEntryPacket> = ID

    companion object {
        val ID: class_8710.class_9154<OpenExplorerKitEntryPacket> = class_8710.class_9154<OpenExplorerKitEntryPacket>(class_2960.method_60654("deltaclient:open_explorer_kit_entry"))
        /**
         * The reader consumes exactly the single UUID the writer puts in, so both sides must
         * change together.
         */
        val CODEC: class_9139<class_2540, OpenExplorerKitEntryPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10797(packet.sessionId) },
            { buf -> OpenExplorerKitEntryPacket(buf.method_10790()) }
        )
    }
}
