/*
 * Carries a session id, a price and one to three mineral identifiers to the client. The CODEC
 * writes these fields in one fixed order and reads them back in that same order. method_56479
 * returns the shared ID, which ties this payload to the deltaclient:open_explorer_kit_travel
 * resource.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenExplorerKitTravelPacket(
    val sessionId: UUID,
    val price: Int,
    val minerals: List<class_2960>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenExplorerKitTravelPacket> = ID

    companion object {
        val ID: class_8710.class_9154<OpenExplorerKitTravelPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:open_explorer_kit_travel"))

        /**
         * Decode must mirror encode field for field: session id, then price, then the mineral
         * count and the entries that method_34062 writes. Reordering either side would corrupt
         * every later field.
         */
        val CODEC: class_9139<class_2540, OpenExplorerKitTravelPacket> =
            class_9139.method_56437<class_2540, OpenExplorerKitTravelPacket>(
                { buffer, packet ->
                    buffer.method_10797(packet.sessionId)
                    buffer.method_10804(packet.price)
                    buffer.method_34062(packet.minerals, class_2540::method_10812)
                },
                { buffer ->
                    val sessionId = buffer.method_10790()
                    val price = buffer.method_10816()
                    val mineralCount = buffer.method_10816()
                    // The count is checked before any mineral is read, so a count of 0 or 4 throws
                    // IllegalArgumentException and no packet is built.
                    require(mineralCount in 1..3) { "Invalid Explorer Kit mineral count" }
                    val minerals = List(mineralCount) { buffer.method_10810() }
                    OpenExplorerKitTravelPacket(sessionId, price, minerals)
                },
            )
    }
}
