/*
 * Carries one wiki page as a custom payload: a required id and page JSON, plus four optional JSON
 * blobs for dungeon loot, dungeon bosses, raid bosses and extra loot. CODEC writes the id, then
 * the page bytes, then a flag and bytes for each optional field, and decode reads them back in the
 * same order.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * dungeonLootJson has no default and must be passed even when null; the other three optional
 * fields default to null.
 */
class WikiPagePacket(
    val pageId: String,
    val pageJson: String,
    val dungeonLootJson: String?,
    val dungeonBossesJson: String? = null,
    val raidBossesJson: String? = null,
    val extraLootJson: String? = null
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WikiPagePacket> = class_8710.class_9154<WikiPagePacket>(modResource("wiki_page"))

        /**
         * 8 * 1024 * 1024 = 8,388,608 bytes, which decode applies to each JSON field separately.
         */
        private const val MAX_JSON_BYTES = 8 * 1024 * 1024 // 8 MB ceiling

        val CODEC: class_9139<class_2540, WikiPagePacket> = object : class_9139<class_2540, WikiPagePacket> {
            // Each optional JSON payload is preceded by a presence flag.
            override fun encode(buffer: class_2540, packet: WikiPagePacket) {
                buffer.method_10814(packet.pageId)
                val pageBytes = packet.pageJson.toByteArray(Charsets.UTF_8)
                buffer.method_10813(pageBytes)
                // A null field writes only a false flag and no bytes.
                buffer.method_52964(packet.dungeonLootJson != null)
                if (packet.dungeonLootJson != null) {
                    buffer.method_10813(packet.dungeonLootJson.toByteArray(Charsets.UTF_8))
                }
                buffer.method_52964(packet.dungeonBossesJson != null)
                if (packet.dungeonBossesJson != null) {
                    buffer.method_10813(packet.dungeonBossesJson.toByteArray(Charsets.UTF_8))
                }
                buffer.method_52964(packet.raidBossesJson != null)
                if (packet.raidBossesJson != null) {
                    buffer.method_10813(packet.raidBossesJson.toByteArray(Charsets.UTF_8))
                }
                buffer.method_52964(packet.extraLootJson != null)
                if (packet.extraLootJson != null) {
                    buffer.method_10813(packet.extraLootJson.toByteArray(Charsets.UTF_8))
                }
            }

            override fun decode(buffer: class_2540): WikiPagePacket {
                // Each read consumes the next bytes in the buffer, so any change to encode's order
                // must be mirrored here.
                val pageId = buffer.method_19772()
                val pageJson = String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                // The bytes are read only when the flag is true; otherwise the field stays null.
                val dungeonLoot = if (buffer.readBoolean()) {
                    String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                } else null
                val dungeonBosses = if (buffer.readBoolean()) {
                    String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                } else null
                val raidBosses = if (buffer.readBoolean()) {
                    String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                } else null
                val extraLoot = if (buffer.readBoolean()) {
                    String(buffer.method_10803(MAX_JSON_BYTES), Charsets.UTF_8)
                } else null
                // pageId!! throws a NullPointerException if the id read back is null.
                return WikiPagePacket(pageId!!, pageJson, dungeonLoot, dungeonBosses, raidBosses, extraLoot)
            }
        }
    }
}
