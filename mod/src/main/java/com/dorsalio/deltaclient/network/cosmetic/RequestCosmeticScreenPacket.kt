/*
 * Defines an empty payload whose only content is its identifier. The codec writes no bytes, and
 * decode builds a fresh instance without reading anything, so receiving the packet is itself the
 * whole message.
 */
package com.dorsalio.deltaclient.network.cosmetic

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class RequestCosmeticScreenPacket() : class_8710 {

    companion object {
        val ID = class_8710.class_9154<RequestCosmeticScreenPacket>(
            class_2960.method_60654("delta:cosmetics/request")
        )

        val CODEC: class_9139<class_2540, RequestCosmeticScreenPacket> =
            object : class_9139<class_2540, RequestCosmeticScreenPacket> {
                override fun encode(buffer: class_2540, packet: RequestCosmeticScreenPacket) {}
                override fun decode(buffer: class_2540) = RequestCosmeticScreenPacket()
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
