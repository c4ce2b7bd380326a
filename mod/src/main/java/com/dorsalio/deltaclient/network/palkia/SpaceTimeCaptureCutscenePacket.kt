/*
 * Carries a capture UUID, two integer entity ids and two 3D points (focus and landing) as one
 * custom payload registered under `space_time_capture_cutscene`. A hand-written CODEC writes these
 * fields in a fixed order and rebuilds the packet from them. Encode and decode must stay mirror
 * images, field for field.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SpaceTimeCaptureCutscenePacket(
    val captureId: UUID,
    val bossEntityId: Int,
    val ballEntityId: Int,
    val focusX: Double,
    val focusY: Double,
    val focusZ: Double,
    val landingX: Double,
    val landingY: Double,
    val landingZ: Double,
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type whatever
     * its field values.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpaceTimeCaptureCutscenePacket> =
            class_8710.class_9154(modResource("space_time_capture_cutscene"))

        val CODEC: class_9139<class_2540, SpaceTimeCaptureCutscenePacket> =
            object : class_9139<class_2540, SpaceTimeCaptureCutscenePacket> {
                // Writes captureId first, then bossEntityId and ballEntityId, then the focus and
                // landing points as x, y, z triples; decode relies on exactly this sequence.
                override fun encode(buffer: class_2540, packet: SpaceTimeCaptureCutscenePacket) {
                    buffer.method_10797(packet.captureId)
                    buffer.method_10804(packet.bossEntityId)
                    buffer.method_10804(packet.ballEntityId)
                    buffer.method_52940(packet.focusX)
                    buffer.method_52940(packet.focusY)
                    buffer.method_52940(packet.focusZ)
                    buffer.method_52940(packet.landingX)
                    buffer.method_52940(packet.landingY)
                    buffer.method_52940(packet.landingZ)
                }

                // Reads values back in the order encode wrote them. Named arguments only map each
                // read to a constructor parameter and do not change the read order. Swapping two
                // read calls here would silently mix values such as focusZ and landingX rather
                // than fail.
                override fun decode(buffer: class_2540): SpaceTimeCaptureCutscenePacket =
                    SpaceTimeCaptureCutscenePacket(
                        captureId = buffer.method_10790(),
                        bossEntityId = buffer.method_10816(),
                        ballEntityId = buffer.method_10816(),
                        focusX = buffer.readDouble(),
                        focusY = buffer.readDouble(),
                        focusZ = buffer.readDouble(),
                        landingX = buffer.readDouble(),
                        landingY = buffer.readDouble(),
                        landingZ = buffer.readDouble(),
                    )
            }
    }
}
