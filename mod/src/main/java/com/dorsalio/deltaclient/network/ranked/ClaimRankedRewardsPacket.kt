/*
 * Defines a payload with no fields, so its arrival is the whole message; the codec writes nothing,
 * and decode just builds a new instance without touching the buffer.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class ClaimRankedRewardsPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimRankedRewardsPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimRankedRewardsPacket> =
            class_8710.class_9154<ClaimRankedRewardsPacket>(modResource("claim_ranked_rewards"))

        val CODEC: class_9139<class_2540, ClaimRankedRewardsPacket> =
            object : class_9139<class_2540, ClaimRankedRewardsPacket> {
                // Because nothing is written, decode must read nothing either, or it would consume
                // bytes that belong to whatever follows in the stream.
                override fun encode(buffer: class_2540, packet: ClaimRankedRewardsPacket) {}
                override fun decode(buffer: class_2540): ClaimRankedRewardsPacket =
                    ClaimRankedRewardsPacket()
            }
    }
}
