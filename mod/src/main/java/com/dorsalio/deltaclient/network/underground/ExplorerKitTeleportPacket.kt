/*
 * Sends a session UUID together with a mineral identifier under the id
 * deltaclient:explorer_kit_teleport. The codec writes the UUID first and then the mineral, and the
 * reader restores them in that order before building the packet.
 */
package com.dorsalio.deltaclient.network.underground

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExplorerKitTeleportPacket(
    val sessionId: UUID,
    val mineral: class_2960
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ExplorerKitTeleportPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ExplorerKitTeleportPacket> = class_8710.class_9154<ExplorerKitTeleportPacket>(
            class_2960.method_60654("deltaclient:explorer_kit_teleport")
        )

        val CODEC: class_9139<class_2540, ExplorerKitTeleportPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10797(packet.sessionId)
                // The mineral follows the UUID, so method_10810 on the read side must come after
                // method_10790.
                buf.method_10812(packet.mineral)
            },
            { buf ->
                ExplorerKitTeleportPacket(
                    buf.method_10790(),
                    buf.method_10810()
                )
            }
        )
    }
}
