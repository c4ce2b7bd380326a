/*
 * Describes sky state for one dimension under the ID "darkrai_sky": an identifier, an on/off flag
 * and a colour int. Encode writes the identifier, then the boolean, then the int, and decode reads
 * the same three in that sequence. Being a data class gives it value equality.
 */
package com.dorsalio.deltaclient.network.celestials

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The colour default applies only when a caller omits it; decode always passes the int it read, so
 * received packets never use the default.
 */
data class DarkraiSkyPacket(
    val dimension: class_2960,
    val active: Boolean,
    val color: Int = 0xFF3DFC,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<DarkraiSkyPacket> = class_8710.class_9154(modResource("darkrai_sky"))
        val CODEC: class_9139<class_2540, DarkraiSkyPacket> = object : class_9139<class_2540, DarkraiSkyPacket> {
            override fun encode(buffer: class_2540, packet: DarkraiSkyPacket) {
                buffer.method_10812(packet.dimension)
                buffer.method_52964(packet.active)
                buffer.method_53002(packet.color)
            }

            override fun decode(buffer: class_2540): DarkraiSkyPacket {
                val dimension = buffer.method_10810()
                // Named arguments are evaluated in the order written, so readBoolean runs before
                // readInt, matching the write order.
                return DarkraiSkyPacket(dimension = dimension, active = buffer.readBoolean(), color = buffer.readInt())
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
