/*
 * Carries two flags, portraits and names, as a custom payload under the map_portraits resource
 * path. Encode writes portraits and then names with method_52964, and decode reads them with
 * readBoolean in that same order. Kotlin evaluates named arguments in the order they are written,
 * so portraits is read first and each value lands in its own field.
 */
package com.dorsalio.deltaclient.network.map

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * As a data class, equality, hashing and copy all cover both flags.
 */
data class MapPortraitsPacket(
    val portraits: Boolean,
    val names:     Boolean
)
    : class_8710
{
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object
    {
        val ID: class_8710.class_9154<MapPortraitsPacket> = class_8710.class_9154(modResource("map_portraits"))

        val CODEC: class_9139<class_2540, MapPortraitsPacket> = object : class_9139<class_2540, MapPortraitsPacket>
        {
            override fun encode(buf: class_2540, packet: MapPortraitsPacket)
            {
                buf.method_52964(packet.portraits)
                buf.method_52964(packet.names)
            }

            override fun decode(buf: class_2540): MapPortraitsPacket
            {
                return MapPortraitsPacket(
                    portraits = buf.readBoolean(),
                    names     = buf.readBoolean()
                )
            }
        }
    }
}
