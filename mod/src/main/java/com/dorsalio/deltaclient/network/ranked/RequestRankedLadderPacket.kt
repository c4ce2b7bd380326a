/*
 * Defines a request packet that carries no fields and is identified by the mod resource
 * "request_ranked_ladder". Its codec writes no bytes and decoding just builds a fresh instance, so
 * the packet's arrival alone is the message.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class RequestRankedLadderPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RequestRankedLadderPacket> = class_8710.class_9154(modResource("request_ranked_ladder"))
        val CODEC: class_9139<class_2540, RequestRankedLadderPacket> = object : class_9139<class_2540, RequestRankedLadderPacket> {
            // Nothing is written because the packet holds no state, so decode must read nothing
            // either or the two sides would disagree on length.
            override fun encode(buffer: class_2540, packet: RequestRankedLadderPacket) = Unit
            override fun decode(buffer: class_2540): RequestRankedLadderPacket = RequestRankedLadderPacket()
        }
    }
}
