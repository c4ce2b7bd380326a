/*
 * Sends the wiki's page list as a payload. CODEC writes each WikiPageInfo as three strings (id,
 * title, icon) through a list-writing call, and decode rebuilds every entry with the same three
 * reads.
 */
package com.dorsalio.deltaclient.network.wiki

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WikiRegistryPacket(
    val entries: List<WikiPageInfo>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WikiRegistryPacket> = class_8710.class_9154<WikiRegistryPacket>(modResource("wiki_registry"))

        val CODEC: class_9139<class_2540, WikiRegistryPacket> = object : class_9139<class_2540, WikiRegistryPacket> {
            override fun encode(buffer: class_2540, packet: WikiRegistryPacket) {
                buffer.method_34062(packet.entries) { b, entry ->
                    b.method_10814(entry.id)
                    b.method_10814(entry.title)
                    b.method_10814(entry.icon)
                }
            }

            override fun decode(buffer: class_2540): WikiRegistryPacket {
                val entries = buffer.method_34066 { b ->
                    WikiPageInfo(b.method_19772(), b.method_19772(), b.method_19772())
                }
                // entries!! throws if the list read back is null.
                return WikiRegistryPacket(entries!!)
            }
        }
    }
}
