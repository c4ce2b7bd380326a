/*
 * Adds a boss string after the same three focus coordinates. It uses its own
 * `spear_pillar_portal_cutscene_v2` resource, so it is a separate payload type from
 * SpearPillarPortalCutscenePacket rather than a change to that ID. Encode writes the doubles and
 * then the string, and decode reads them in the same order.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpearPillarPortalCutsceneV2Packet(
    val focusX: Double,
    val focusY: Double,
    val focusZ: Double,
    val boss: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpearPillarPortalCutsceneV2Packet> =
            class_8710.class_9154(modResource("spear_pillar_portal_cutscene_v2"))

        val CODEC: class_9139<class_2540, SpearPillarPortalCutsceneV2Packet> =
            object : class_9139<class_2540, SpearPillarPortalCutsceneV2Packet> {
                override fun encode(buffer: class_2540, packet: SpearPillarPortalCutsceneV2Packet) {
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                    // The string is written last, after the fixed 24 bytes of coordinates, so its
                    // variable length never shifts where the doubles are read.
                    buffer.method_10814(packet.boss)
                }

                // Uses a block body, unlike the sibling packets, but reads the same way: three
                // doubles first, then the string through the paired string reader.
                override fun decode(buffer: class_2540): SpearPillarPortalCutsceneV2Packet {
                    return SpearPillarPortalCutsceneV2Packet(
                        focusX = buffer.readDouble(),
                        focusY = buffer.readDouble(),
                        focusZ = buffer.readDouble(),
                        boss = buffer.method_19772()
                    )
                }
            }
    }
}
