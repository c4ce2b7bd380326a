/*
 * Packs a single cutscene UUID into a custom payload identified by
 * modResource("cyrus_cutscene_started"). The cutsceneId field has the same type and name as the
 * one in CyrusCutscenePacket. The codec writes and reads only this one value.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class CyrusCutsceneStartedPacket(val cutsceneId: UUID) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<CyrusCutsceneStartedPacket> =
            class_8710.class_9154(modResource("cyrus_cutscene_started"))
        val CODEC: class_9139<class_2540, CyrusCutsceneStartedPacket> =
            object : class_9139<class_2540, CyrusCutsceneStartedPacket> {
                override fun encode(buffer: class_2540, packet: CyrusCutsceneStartedPacket) {
                    buffer.method_10797(packet.cutsceneId)
                }
                // Reads back exactly the one UUID written by encode, with no other fields before
                // or after it.
                override fun decode(buffer: class_2540) =
                    CyrusCutsceneStartedPacket(buffer.method_10790())
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
