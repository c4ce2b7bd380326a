/*
 * Carries a UUID and a game-time long as a network payload, with the id it reports and a codec
 * that writes the UUID first and the long second.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpaceTimeCaptureCutsceneGoPacket(
    val captureId: UUID,
    val startGameTime: Long
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<SpaceTimeCaptureCutsceneGoPacket> =
            class_8710.class_9154(modResource("space_time_capture_cutscene_go"))

        val CODEC: class_9139<class_2540, SpaceTimeCaptureCutsceneGoPacket> =
            object : class_9139<class_2540, SpaceTimeCaptureCutsceneGoPacket> {
                override fun encode(buffer: class_2540, packet: SpaceTimeCaptureCutsceneGoPacket) {
                    buffer.method_10797(packet.captureId)
                    // The long follows the UUID, and decode reads it with readLong only after
                    // method_10790 has consumed the UUID.
                    buffer.method_52974(packet.startGameTime)
                }

                // startGameTime is read as a raw long with no range check, so any value written,
                // including a negative one, arrives as it was sent.
                override fun decode(buffer: class_2540): SpaceTimeCaptureCutsceneGoPacket =
                    SpaceTimeCaptureCutsceneGoPacket(buffer.method_10790(), buffer.readLong())
            }
    }
}
