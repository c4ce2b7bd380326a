/*
 * Sends the rogue coin count together with an active flag as a payload. CODEC writes active before
 * coins, and decode reads them back in that order to rebuild the packet.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Rogue coin count, together with whether it is currently [active].
 */
class AdventureRogueCoinsPacket(val active: Boolean, val coins: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureRogueCoinsPacket> = class_8710.class_9154<AdventureRogueCoinsPacket>(modResource("adventure_rogue_coins"))
        val CODEC: class_9139<class_2540, AdventureRogueCoinsPacket> = object : class_9139<class_2540, AdventureRogueCoinsPacket> {
            override fun encode(buffer: class_2540, packet: AdventureRogueCoinsPacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.coins)
            }

            // Kotlin evaluates constructor arguments left to right, so the flag is read before the
            // count, as encode wrote them.
            override fun decode(buffer: class_2540) = AdventureRogueCoinsPacket(buffer.readBoolean(), buffer.method_10816())
        }
    }
}
