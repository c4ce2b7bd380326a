/*
 * Describes one finished Halloween tier and moves it over the network: its number, the tier count,
 * a display name and reward lines. CODEC writes the two ints, then the name, then the reward list,
 * and decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.halloween

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Reports a completed Halloween quest tier with its name and rewards. */
class HalloweenTierCompletePacket(
    val tier: Int,
    val totalTiers: Int,
    val tierName: String,
    val rewards: List<String>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<HalloweenTierCompletePacket>(modResource("halloween_tier_complete"))

        val CODEC: class_9139<class_2540, HalloweenTierCompletePacket> = object : class_9139<class_2540, HalloweenTierCompletePacket> {
            override fun encode(buffer: class_2540, packet: HalloweenTierCompletePacket) {
                buffer.method_53002(packet.tier)
                buffer.method_53002(packet.totalTiers)
                buffer.method_10814(packet.tierName)
                buffer.method_34062(packet.rewards) { _, line -> buffer.method_10814(line) }
            }

            // Named arguments still evaluate in the order they are written here, and that order
            // matches encode. Reordering them would misread the buffer.
            override fun decode(buffer: class_2540) = HalloweenTierCompletePacket(
                tier = buffer.readInt(),
                totalTiers = buffer.readInt(),
                tierName = buffer.method_19772(),
                rewards = buffer.method_34066 { buffer.method_19772() },
            )
        }
    }
}
