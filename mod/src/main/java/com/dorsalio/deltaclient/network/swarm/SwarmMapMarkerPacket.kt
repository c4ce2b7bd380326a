/*
 * Describes one map marker, keyed by a UUID, with an active flag, an x/z position, a radius and a
 * distortion flag. The data class gives value equality over all six fields. CODEC serialises the
 * fields in declaration order. Because the constructor check also runs inside decode, a buffer
 * holding a negative radius makes decoding throw.
 */
package com.dorsalio.deltaclient.network.swarm

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

data class SwarmMapMarkerPacket(
    val markerId: UUID,
    val active: Boolean,
    val x: Double,
    val z: Double,
    val radius: Float,
    val distortion: Boolean
) : class_8710 {
    /**
     * Zero is allowed, but -1f fails. NaN also fails, because NaN >= 0f is false; require then
     * throws IllegalArgumentException.
     */
    init {
        require(radius >= 0f) { "Swarm map marker radius cannot be negative" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SwarmMapMarkerPacket> = class_8710.class_9154(modResource("swarm_map_marker"))
        val CODEC: class_9139<class_2540, SwarmMapMarkerPacket> =
            object : class_9139<class_2540, SwarmMapMarkerPacket> {
                override fun encode(buf: class_2540, packet: SwarmMapMarkerPacket) {
                    buf.method_10797(packet.markerId)
                    buf.method_52964(packet.active)
                    buf.method_52940(packet.x)
                    buf.method_52940(packet.z)
                    buf.method_52941(packet.radius)
                    buf.method_52964(packet.distortion)
                }

                override fun decode(buf: class_2540): SwarmMapMarkerPacket {
                    // Named arguments are evaluated in the order they appear here, which matches
                    // the write order: UUID, boolean, two doubles, float, boolean.
                    return SwarmMapMarkerPacket(
                        markerId = buf.method_10790(),
                        active = buf.readBoolean(),
                        x = buf.readDouble(),
                        z = buf.readDouble(),
                        radius = buf.readFloat(),
                        distortion = buf.readBoolean()
                    )
                }
            }
    }
}
