/*
 * Carries one page id string under the "request_wiki_page" identifier. method_56479 returns the
 * companion's ID, and CODEC writes pageId on encode and reads one string back on decode to build a
 * new packet.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource

/**
 * Packet requesting a specific wiki page.
 */
class RequestWikiPagePacket(val pageId: String) : net.minecraft.class_8710 {
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> {
        return ID
    }

    companion object {
        val ID: net.minecraft.class_8710.class_9154<RequestWikiPagePacket> =
            net.minecraft.class_8710.class_9154(modResource("request_wiki_page"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, RequestWikiPagePacket> = object : net.minecraft.class_9139<net.minecraft.class_2540, RequestWikiPagePacket> {
            override fun encode(buffer: net.minecraft.class_2540, packet: RequestWikiPagePacket) {
                // This is the only field written. Decode reads exactly one string with
                // method_19772, so both sides must change together if fields are added.
                buffer.method_10814(packet.pageId)
            }
            override fun decode(buffer: net.minecraft.class_2540): RequestWikiPagePacket = RequestWikiPagePacket(buffer.method_19772())
        }
    }
}
