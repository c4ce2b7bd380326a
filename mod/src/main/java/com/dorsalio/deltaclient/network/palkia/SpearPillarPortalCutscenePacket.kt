/*
 * Sends a single focus point as three doubles in a custom payload registered as
 * `spear_pillar_portal_cutscene`, with no other data. Its codec writes x, y and z and reads them
 * back in that order.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpearPillarPortalCutscenePacket(
    val focusX: Double,
    val focusY: Double,
    val focusZ: Double,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpearPillarPortalCutscenePacket> =
            class_8710.class_9154(modResource("spear_pillar_portal_cutscene"))

        val CODEC: class_9139<class_2540, SpearPillarPortalCutscenePacket> =
            object : class_9139<class_2540, SpearPillarPortalCutscenePacket> {
                // The body has no identifier or length prefix. Decode's readDouble consumes 8
                // bytes per coordinate, 24 in all, so both sides must keep this exact layout.
                override fun encode(buffer: class_2540, packet: SpearPillarPortalCutscenePacket) {
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                }

                // Reads x, y and z in the order encode wrote them.
                override fun decode(buffer: class_2540): SpearPillarPortalCutscenePacket =
                    SpearPillarPortalCutscenePacket(
                        focusX = buffer.readDouble(),
                        focusY = buffer.readDouble(),
                        focusZ = buffer.readDouble(),
                    )
            }
    }
}
