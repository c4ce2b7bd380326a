/*
 * Bundles an entity id, a start position and a yaw into one network payload, and supplies the id
 * and the codec that turn it into buffer bytes and back. The codec writes the five fields in a
 * fixed order, and decode must read them in that same order.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Tells clients to play the Darkrai defeat cutscene for [entityId], with the model
 * starting from the given position and facing [facingYaw].
 */
class DarkraiDefeatCutscenePacket(
    val entityId: Int,
    val startX: Double,
    val startY: Double,
    val startZ: Double,
    val facingYaw: Float
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type no matter
     * which field values it holds.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<DarkraiDefeatCutscenePacket> =
            class_8710.class_9154(modResource("darkrai_defeat_cutscene"))

        val CODEC: class_9139<class_2540, DarkraiDefeatCutscenePacket> =
            object : class_9139<class_2540, DarkraiDefeatCutscenePacket> {
                override fun encode(buffer: class_2540, packet: DarkraiDefeatCutscenePacket) {
                    buffer.method_10804(packet.entityId)
                    buffer.method_52940(packet.startX)
                    buffer.method_52940(packet.startY)
                    buffer.method_52940(packet.startZ)
                    buffer.method_52941(packet.facingYaw)
                }

                // Reads positionally in the same order encode wrote: method_10816 for the id, then
                // three readDouble calls for x, y and z, then readFloat for the yaw; moving any
                // one step shifts every field after it.
                override fun decode(buffer: class_2540): DarkraiDefeatCutscenePacket =
                    DarkraiDefeatCutscenePacket(
                        buffer.method_10816(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readDouble(),
                        buffer.readFloat()
                    )
            }
    }
}
