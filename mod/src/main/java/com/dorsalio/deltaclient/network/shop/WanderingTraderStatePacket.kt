/*
 * Lets an UltraShopStateV3Packet snapshot travel under its own wandering_trader_state id, separate
 * from the snapshot's own payload type.
 */
package com.dorsalio.deltaclient.network.shop

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Wrapper packet carrying a trader state snapshot.
 */
class WanderingTraderStatePacket(
    val snapshot: UltraShopStateV3Packet
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WanderingTraderStatePacket> = ID

    companion object {
        val ID: class_8710.class_9154<WanderingTraderStatePacket> = class_8710.class_9154(modResource("wandering_trader_state"))
        /**
         * The codec is derived from the snapshot's codec by passing the constructor and the
         * snapshot property as the conversions between wrapper and snapshot.
         */
        val CODEC: class_9139<class_9129, WanderingTraderStatePacket> =
            UltraShopStateV3Packet.CODEC.method_56432(::WanderingTraderStatePacket, WanderingTraderStatePacket::snapshot)
    }
}
