/*
 * Delivers a list of ServerItem entries under the ID built from "item_manifest". decode reads a
 * list in which each element comes from decodeServerItem, which reads an item id string and then
 * its model.
 */
package com.dorsalio.deltaclient.network.items

import com.dorsalio.deltaclient.items.ServerItem
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class ItemManifestPacket(
    val items: List<ServerItem>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<ItemManifestPacket>(modResource("item_manifest"))

        val CODEC = object : class_9139<class_2540, ItemManifestPacket> {
            override fun encode(buf: class_2540, packet: ItemManifestPacket) { }

            override fun decode(buf: class_2540) = ItemManifestPacket(
                items = buf.method_34066 { decodeServerItem(buf) }
            )
        }
    }
}
