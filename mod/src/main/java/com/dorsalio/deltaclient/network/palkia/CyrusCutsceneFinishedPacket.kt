/*
 * Holds one cutscene UUID as a custom payload whose id comes from
 * modResource("cyrus_cutscene_finished"). The codec writes that UUID and nothing more, and decode
 * rebuilds the packet from it, so both sides must agree on this single-field layout.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class CyrusCutsceneFinishedPacket(val cutsceneId: UUID) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<CyrusCutsceneFinishedPacket> =
            class_8710.class_9154(modResource("cyrus_cutscene_finished"))
        val CODEC: class_9139<class_2540, CyrusCutsceneFinishedPacket> =
            object : class_9139<class_2540, CyrusCutsceneFinishedPacket> {
                override fun encode(buffer: class_2540, packet: CyrusCutsceneFinishedPacket) {
                    buffer.method_10797(packet.cutsceneId)
                }
                // Mirrors encode by reading the single UUID it wrote, with no other fields before
                // or after it.
                override fun decode(buffer: class_2540) =
                    CyrusCutsceneFinishedPacket(buffer.method_10790())
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
