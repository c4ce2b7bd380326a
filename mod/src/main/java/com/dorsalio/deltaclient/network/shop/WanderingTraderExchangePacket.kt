/*
 * Defines a payload that carries only a session UUID, registered under the
 * wandering_trader_exchange id built by modResource. Its codec is made from two lambdas: one
 * writes the UUID, and the other reads it back into a new packet.
 */
package com.dorsalio.deltaclient.network.shop

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WanderingTraderExchangePacket(
    val sessionId: UUID
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WanderingTraderExchangePacket> = ID

    companion object {
        val ID: class_8710.class_9154<WanderingTraderExchangePacket> =
            class_8710.class_9154(modResource("wandering_trader_exchange"))

        /**
         * The write and read lambdas must stay symmetric, because the buffer holds nothing but
         * this one UUID.
         */
        val CODEC: class_9139<class_2540, WanderingTraderExchangePacket> =
            class_9139.method_56437(
                { buffer: class_2540, packet: WanderingTraderExchangePacket -> buffer.method_10797(packet.sessionId) },
                { buffer: class_2540 -> WanderingTraderExchangePacket(buffer.method_10790()) }
            )
    }
}
