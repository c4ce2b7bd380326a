/*
 * Wraps one action name under the "wiki_action" identifier. Encode writes the action string, and
 * decode reads one string back into a new WikiActionPacket with that action.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource

/**
 * Packet carrying the name of a wiki action.
 */
class WikiActionPacket(val action: String) : net.minecraft.class_8710 {
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> {
        return ID
    }

    companion object {
        val ID: net.minecraft.class_8710.class_9154<WikiActionPacket> =
            net.minecraft.class_8710.class_9154(modResource("wiki_action"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, WikiActionPacket> = object : net.minecraft.class_9139<net.minecraft.class_2540, WikiActionPacket> {
            override fun encode(buffer: net.minecraft.class_2540, packet: WikiActionPacket) {
                // The fields written here must match what decode reads, which is exactly one
                // string via method_19772, in the same order.
                buffer.method_10814(packet.action)
            }
            override fun decode(buffer: net.minecraft.class_2540): WikiActionPacket = WikiActionPacket(buffer.method_19772())
        }
    }
}
