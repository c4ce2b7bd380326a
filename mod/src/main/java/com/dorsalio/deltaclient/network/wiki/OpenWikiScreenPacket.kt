/*
 * A payload with no fields that is identified only by its "open_wiki_screen" type identifier. Its
 * codec writes nothing, and decoding returns a new instance.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource

/**
 * Packet that opens the wiki screen.
 */
class OpenWikiScreenPacket : net.minecraft.class_8710 {
    override fun method_56479(): net.minecraft.class_8710.class_9154<out net.minecraft.class_8710> {
        return ID
    }

    companion object {
        val ID: net.minecraft.class_8710.class_9154<OpenWikiScreenPacket> =
            net.minecraft.class_8710.class_9154(modResource("open_wiki_screen"))

        val CODEC: net.minecraft.class_9139<net.minecraft.class_2540, OpenWikiScreenPacket> = object : net.minecraft.class_9139<net.minecraft.class_2540, OpenWikiScreenPacket> {
            // Writes nothing because the packet holds no data, so decode must read nothing in
            // turn.
            override fun encode(buffer: net.minecraft.class_2540, packet: OpenWikiScreenPacket) {}
            override fun decode(buffer: net.minecraft.class_2540): OpenWikiScreenPacket = OpenWikiScreenPacket()
        }
    }
}
