/*
 * Defines a custom payload whose only content is a capture UUID, registered under
 * `space_time_capture_cutscene_started`. It shares the captureId name and UUID type with
 * SpaceTimeCaptureCutscenePacket, and its codec writes and reads that single value.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpaceTimeCaptureCutsceneStartedPacket(
    val captureId: UUID,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpaceTimeCaptureCutsceneStartedPacket> =
            class_8710.class_9154(modResource("space_time_capture_cutscene_started"))

        val CODEC: class_9139<class_2540, SpaceTimeCaptureCutsceneStartedPacket> =
            object : class_9139<class_2540, SpaceTimeCaptureCutsceneStartedPacket> {
                override fun encode(buffer: class_2540, packet: SpaceTimeCaptureCutsceneStartedPacket) {
                    // The whole payload body is this one UUID; decode reads it back with the
                    // paired UUID reader and nothing else.
                    buffer.method_10797(packet.captureId)
                }

                override fun decode(buffer: class_2540): SpaceTimeCaptureCutsceneStartedPacket =
                    SpaceTimeCaptureCutsceneStartedPacket(
                        captureId = buffer.method_10790(),
                    )
            }
    }
}
