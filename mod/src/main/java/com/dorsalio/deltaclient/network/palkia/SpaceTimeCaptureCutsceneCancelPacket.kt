/*
 * Carries one UUID, captureId, as a network payload, together with the id it reports and a codec
 * that writes and reads just that value.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpaceTimeCaptureCutsceneCancelPacket(
    val captureId: UUID
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<SpaceTimeCaptureCutsceneCancelPacket> =
            class_8710.class_9154(modResource("space_time_capture_cutscene_cancel"))

        val CODEC: class_9139<class_2540, SpaceTimeCaptureCutsceneCancelPacket> =
            object : class_9139<class_2540, SpaceTimeCaptureCutsceneCancelPacket> {
                override fun encode(buffer: class_2540, packet: SpaceTimeCaptureCutsceneCancelPacket) {
                    // method_10797 writes the UUID and method_10790 reads it back in decode; these
                    // two calls must stay paired for the value to arrive intact.
                    buffer.method_10797(packet.captureId)
                }

                // No other bytes follow the UUID, so decode reads exactly one value and builds the
                // packet from it.
                override fun decode(buffer: class_2540): SpaceTimeCaptureCutsceneCancelPacket =
                    SpaceTimeCaptureCutsceneCancelPacket(buffer.method_10790())
            }
    }
}
