/*
 * Carries the same two flags as MapPortraitsPacket with an identical two-Boolean layout. Only its
 * set_map_portraits resource path tells the two payloads apart.
 */
package com.dorsalio.deltaclient.network.map

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class SetMapPortraitsPacket(
    val portraits: Boolean,
    val names:     Boolean
)
    : class_8710
{
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object
    {
        val ID: class_8710.class_9154<SetMapPortraitsPacket> = class_8710.class_9154(modResource("set_map_portraits"))

        val CODEC: class_9139<class_2540, SetMapPortraitsPacket> = object : class_9139<class_2540, SetMapPortraitsPacket>
        {
            override fun encode(buf: class_2540, packet: SetMapPortraitsPacket)
            {
                buf.method_52964(packet.portraits)
                buf.method_52964(packet.names)
            }

            override fun decode(buf: class_2540): SetMapPortraitsPacket
            {
                // The two reads must stay in the order encode wrote them. If the readBoolean calls
                // were swapped, a packet sent with portraits true and names false would decode
                // with portraits false and names true.
                return SetMapPortraitsPacket(
                    portraits = buf.readBoolean(),
                    names     = buf.readBoolean()
                )
            }
        }
    }
}
