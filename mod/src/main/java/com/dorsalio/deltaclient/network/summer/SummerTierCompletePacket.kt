/*
 * Carries a notice that a summer tier was completed, with the tier number, the total tier count, a
 * display name and a list of reward strings. The payload is tied to its resource key through ID.
 * CODEC writes and reads the fields in one fixed order, so encode and decode must always change
 * together.
 */
package com.dorsalio.deltaclient.network.summer

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SummerTierCompletePacket(
    val tier: Int,
    val totalTiers: Int,
    val tierName: String,
    val rewards: List<String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SummerTierCompletePacket> = class_8710.class_9154(modResource("summer_tier_complete"))

        val CODEC: class_9139<class_2540, SummerTierCompletePacket> =
            object : class_9139<class_2540, SummerTierCompletePacket> {
                override fun encode(buf: class_2540, packet: SummerTierCompletePacket) {
                    buf.method_53002(packet.tier)
                    buf.method_53002(packet.totalTiers)
                    buf.method_10814(packet.tierName)
                    // Each reward string is written by the lambda, and decode reads the list back
                    // with the matching string reader, so reward order is kept.
                    buf.method_34062(packet.rewards) { _, reward -> buf.method_10814(reward) }
                }
                // Fields are read in exactly the order encode wrote them; reordering either side
                // would misalign every field after it.
                override fun decode(buf: class_2540): SummerTierCompletePacket {
                    val tier = buf.readInt()
                    val totalTiers = buf.readInt()
                    val tierName = buf.method_19772()
                    val rewards = buf.method_34066 { buf.method_19772() }
                    return SummerTierCompletePacket(tier, totalTiers, tierName, rewards)
                }
            }
    }
}
