/*
 * Names a tutorial shop session by UUID alone under a fixed identifier; CODEC writes the UUID and
 * builds the packet from it, with nothing else on the wire.
 */
package com.dorsalio.deltaclient.network.tutorial

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class UndergroundTutorialShopPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<UndergroundTutorialShopPacket> = ID

    companion object {
        val ID: class_8710.class_9154<UndergroundTutorialShopPacket> =
            class_8710.class_9154(class_2960.method_60654(
                "deltaclient:underground_tutorial_shop"))

        val CODEC: class_9139<class_2540, UndergroundTutorialShopPacket> =
            class_9139.method_56437({ buffer, packet -> buffer.method_10797(packet.sessionId) }, { buffer ->
                UndergroundTutorialShopPacket(buffer.method_10790())
            })
    }
}
