/*
 * Carries one dimension identifier and a flag saying whether a glacial moon is active there. It
 * also defines the payload ID and the codec that moves the packet to and from a buffer. The codec
 * writes the dimension first and the flag second, and decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.celestials

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GlacialMoonStatePacket(val dimension: class_2960, val active: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The ID is parsed from the fixed string deltaclient:glacial_moon_state, so the sending
         * and receiving sides must use exactly the same text.
         */
        val ID: class_8710.class_9154<GlacialMoonStatePacket> = class_8710.class_9154(class_2960.method_60654("deltaclient:glacial_moon_state"))
        val CODEC: class_9139<class_2540, GlacialMoonStatePacket> = object : class_9139<class_2540, GlacialMoonStatePacket> {
            override fun encode(buf: class_2540, packet: GlacialMoonStatePacket) {
                buf.method_10812(packet.dimension)
                buf.method_52964(packet.active)
            }

            override fun decode(buf: class_2540): GlacialMoonStatePacket {
                return GlacialMoonStatePacket(buf.method_10810(), buf.readBoolean())
            }
        }
    }
}
