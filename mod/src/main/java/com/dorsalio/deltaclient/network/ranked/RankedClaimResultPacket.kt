/*
 * Carries one int, the number of tasks just claimed, as a custom payload. ID ties the packet type
 * to its resource name, and CODEC writes and reads that single int, so both sides must use this
 * codec.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Result of a ranked task claim. `claimedCount` is the number of tasks that were just claimed.
 */
class RankedClaimResultPacket(val claimedCount: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RankedClaimResultPacket> =
            class_8710.class_9154(modResource("ranked_claim_result"))

        val CODEC: class_9139<class_2540, RankedClaimResultPacket> = object : class_9139<class_2540, RankedClaimResultPacket> {
            override fun encode(buffer: class_2540, packet: RankedClaimResultPacket) {
                buffer.method_53002(packet.claimedCount)
            }

            // Decode reads exactly the one int that encode writes, so adding a field means
            // changing both methods in the same order.
            override fun decode(buffer: class_2540): RankedClaimResultPacket =
                RankedClaimResultPacket(buffer.readInt())
        }
    }
}
