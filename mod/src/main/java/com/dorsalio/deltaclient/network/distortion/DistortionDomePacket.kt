/*
 * Carries a distortion's id, active flag, centre coordinates, radius and variant as one custom
 * payload, together with the codec that writes it to a packet buffer and rebuilds it. The decode
 * step must read the fields in exactly the order that encode writes them. Decode builds the packet
 * through the constructor, so the radius check runs on the receiving side too, and a negative
 * radius in the buffer throws while decoding.
 */
package com.dorsalio.deltaclient.network.distortion

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DistortionDomePacket(
    val distortionId: UUID,
    val active: Boolean,
    val x: Double,
    val y: Double,
    val z: Double,
    val radius: Float,
    val variant: Int
) : class_8710 {

    init {
        // This check also rejects NaN, because every comparison with NaN is false. Calls to copy()
        // go through this constructor and are checked as well.
        require(radius >= 0.0f) { "Distortion dome radius cannot be negative" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DistortionDomePacket> =
            class_8710.class_9154(modResource("distortion_dome"))

        val CODEC: class_9139<class_2540, DistortionDomePacket> = object : class_9139<class_2540, DistortionDomePacket> {
            override fun encode(buffer: class_2540, packet: DistortionDomePacket) {
                buffer.method_10797(packet.distortionId)
                buffer.method_52964(packet.active)
                buffer.method_52940(packet.x)
                buffer.method_52940(packet.y)
                buffer.method_52940(packet.z)
                buffer.method_52941(packet.radius)
                // Variant is sent as a single byte and read back unsigned
                buffer.method_52997(packet.variant)
            }

            // readUnsignedByte yields a value from 0 to 255, so a decoded variant is always in
            // that range.
            override fun decode(buffer: class_2540): DistortionDomePacket {
                return DistortionDomePacket(
                    buffer.method_10790(),
                    buffer.readBoolean(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readFloat(),
                    buffer.readUnsignedByte().toInt()
                )
            }
        }
    }
}
