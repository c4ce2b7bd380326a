/*
 * Sends a cutscene UUID together with an x, y, z focus point as a custom payload under the id made
 * from "cyrus_cutscene". The codec writes the UUID first and then the three doubles. decode
 * rebuilds the packet from these values in the same sequence.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class CyrusCutscenePacket(
    val cutsceneId: UUID,
    val focusX: Double,
    val focusY: Double,
    val focusZ: Double,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<CyrusCutscenePacket> =
            class_8710.class_9154(modResource("cyrus_cutscene"))
        val CODEC: class_9139<class_2540, CyrusCutscenePacket> =
            object : class_9139<class_2540, CyrusCutscenePacket> {
                override fun encode(buffer: class_2540, packet: CyrusCutscenePacket) {
                    buffer.method_10797(packet.cutsceneId)
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                }
                // Kotlin evaluates arguments left to right, so the UUID is read first. The three
                // readDouble calls then fill focusX, focusY and focusZ in the order encode wrote
                // them.
                override fun decode(buffer: class_2540) =
                    CyrusCutscenePacket(buffer.method_10790(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble())
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
