/*
 * Carries a search index as one JSON string. Encode writes it as UTF-8 bytes, and decode reads
 * those bytes back with a cap of MAX_JSON_BYTES before rebuilding the packet.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WikiSearchIndexPacket(
    val indexJson: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WikiSearchIndexPacket> = class_8710.class_9154<WikiSearchIndexPacket>(modResource("wiki_search_index"))

        /**
         * 8 * 1024 * 1024 = 8,388,608 bytes, the limit passed to the byte-array read in decode;
         * encode passes no limit.
         */
        private const val MAX_JSON_BYTES = 8 * 1024 * 1024

        val CODEC: class_9139<class_2540, WikiSearchIndexPacket> = object : class_9139<class_2540, WikiSearchIndexPacket> {
            override fun encode(buffer: class_2540, packet: WikiSearchIndexPacket) {
                buffer.method_10813(packet.indexJson.toByteArray(Charsets.UTF_8))
            }

            override fun decode(buffer: class_2540): WikiSearchIndexPacket {
                val json = String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                return WikiSearchIndexPacket(json)
            }
        }
    }
}
