/*
 * An empty payload identified by "request_wiki_search_index". method_56479 returns the companion's
 * single ID, and the codec moves no bytes, so decoding builds a new instance without reading the
 * buffer.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource

/**
 * Packet requesting the wiki search index.
 */
class RequestWikiSearchIndexPacket : net.minecraft.class_8710 {
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> {
        return ID
    }

    companion object {
        /**
         * One ID is shared by every instance, so all of them report the same type through
         * method_56479.
         */
        val ID: net.minecraft.class_8710.class_9154<RequestWikiSearchIndexPacket> =
            net.minecraft.class_8710.class_9154(modResource("request_wiki_search_index"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, RequestWikiSearchIndexPacket> = object : net.minecraft.class_9139<net.minecraft.class_2540, RequestWikiSearchIndexPacket> {
            override fun encode(buffer: net.minecraft.class_2540, packet: RequestWikiSearchIndexPacket) {}
            override fun decode(buffer: net.minecraft.class_2540): RequestWikiSearchIndexPacket = RequestWikiSearchIndexPacket()
        }
    }
}
