/*
 * Carries equipped cosmetics state for several players in one clientbound payload. Encoding of the
 * list is handed entry by entry to EquippedCosmeticsData's encode and decode.
 */
package com.dorsalio.deltaclient.network.cosmetic

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Clientbound batch carrying equipped cosmetics state for one or more players.
 */
class ClientboundEquippedCosmeticsUpdatePacket(val updates: List<EquippedCosmeticsData>) : class_8710 {

    /**
     * Returns the companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<ClientboundEquippedCosmeticsUpdatePacket> =
            class_8710.class_9154(class_2960.method_60654("delta:cosmetics/equipped"))

        val CODEC: class_9139<class_2540, ClientboundEquippedCosmeticsUpdatePacket> =
            object : class_9139<class_2540, ClientboundEquippedCosmeticsUpdatePacket> {
                override fun encode(buffer: class_2540, packet: ClientboundEquippedCosmeticsUpdatePacket) {
                    // Writes the entry count and then each entry in list order, and decode reads
                    // them back in that order; an empty list costs only the count.
                    buffer.method_34062(packet.updates) { buf, data -> EquippedCosmeticsData.encode(buf, data) }
                }
                override fun decode(buffer: class_2540): ClientboundEquippedCosmeticsUpdatePacket {
                    return ClientboundEquippedCosmeticsUpdatePacket(buffer.method_34066 { buf -> EquippedCosmeticsData.decode(buf) })
                }
            }
    }
}
