/*
 * Wraps a single cutscene UUID as a custom payload under the id built by modResource from
 * "cyrus_cutscene_cancel". CODEC writes only that UUID, and decode reads it straight back into a
 * new packet, so the encoded form holds nothing else.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class CyrusCutsceneCancelPacket(val cutsceneId: UUID) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<CyrusCutsceneCancelPacket> =
            class_8710.class_9154(modResource("cyrus_cutscene_cancel"))
        val CODEC: class_9139<class_2540, CyrusCutsceneCancelPacket> =
            object : class_9139<class_2540, CyrusCutsceneCancelPacket> {
                override fun encode(buffer: class_2540, packet: CyrusCutsceneCancelPacket) {
                    buffer.method_10797(packet.cutsceneId)
                }
                // Reads exactly the one UUID that encode wrote, with no other fields before or
                // after it.
                override fun decode(buffer: class_2540) =
                    CyrusCutsceneCancelPacket(buffer.method_10790())
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
