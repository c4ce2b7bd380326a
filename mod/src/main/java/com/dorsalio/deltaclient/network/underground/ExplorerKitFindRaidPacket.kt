/*
 * Holds a session UUID under the id deltaclient:explorer_kit_find_raid. Its codec round-trips that
 * one field, and method_56479 ties each instance to the companion ID.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExplorerKitFindRaidPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ExplorerKitFindRaidPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ExplorerKitFindRaidPacket> = class_8710.class_9154<ExplorerKitFindRaidPacket>(
            class_2960.method_60654("deltaclient:explorer_kit_find_raid")
        )

        /**
         * Adding a field means changing both lambdas in the same order, since the reader assumes
         * the buffer holds only the UUID.
         */
        val CODEC: class_9139<class_2540, ExplorerKitFindRaidPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10797(packet.sessionId) },
            { buf -> ExplorerKitFindRaidPacket(buf.method_10790()) }
        )
    }
}
