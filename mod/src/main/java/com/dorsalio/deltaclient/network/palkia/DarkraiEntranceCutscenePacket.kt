/*
 * Packages an entity id, a landing position and a landing yaw as one payload, together with the id
 * it reports and a codec for those fields. The codec writes the int first, then three doubles,
 * then a float.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Tells clients to play the Darkrai entrance cutscene for [entityId], with the model
 * settling at the given landing position and yaw.
 */
class DarkraiEntranceCutscenePacket(
    val entityId: Int,
    val landingX: Double,
    val landingY: Double,
    val landingZ: Double,
    val landingYaw: Float
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        /**
         * Built from the path "darkrai_entrance_cutscene" through modResource, so both ends of the
         * connection must use this same path to match the payload.
         */
        val ID: class_8710.class_9154<DarkraiEntranceCutscenePacket> =
            class_8710.class_9154(modResource("darkrai_entrance_cutscene"))

        val CODEC: class_9139<class_2540, DarkraiEntranceCutscenePacket> =
            object : class_9139<class_2540, DarkraiEntranceCutscenePacket> {
                override fun encode(buffer: class_2540, packet: DarkraiEntranceCutscenePacket) {
                    buffer.method_10804(packet.entityId)
                    buffer.method_52940(packet.landingX)
                    buffer.method_52940(packet.landingY)
                    buffer.method_52940(packet.landingZ)
                    buffer.method_52941(packet.landingYaw)
                }

                // Constructor arguments are consumed in order, so landingX, landingY and landingZ
                // come out exactly as the three method_52940 writes put them in; reversing two
                // reads would silently swap coordinates.
                override fun decode(buffer: class_2540): DarkraiEntranceCutscenePacket =
                    DarkraiEntranceCutscenePacket(
                        buffer.method_10816(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readFloat()
                    )
            }
    }
}
