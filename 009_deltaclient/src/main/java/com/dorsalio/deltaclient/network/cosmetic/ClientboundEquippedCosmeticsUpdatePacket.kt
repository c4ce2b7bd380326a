/*
 * Sends a list of equipped-cosmetics entries in one payload. Each entry's bytes are handled by
 * EquippedCosmeticsData's encode and decode, so the list format and the element format stay
 * matched.
 */
package com.dorsalio.deltaclient.network.cosmetic

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ClientboundEquippedCosmeticsUpdatePacket(
    val updates: List<EquippedCosmeticsData>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<ClientboundEquippedCosmeticsUpdatePacket>(
            class_2960.method_60654("delta:cosmetics/equipped")
        )
        val CODEC: class_9139<class_2540, ClientboundEquippedCosmeticsUpdatePacket> =
            object : class_9139<class_2540, ClientboundEquippedCosmeticsUpdatePacket> {
                override fun encode(buf: class_2540, p: ClientboundEquippedCosmeticsUpdatePacket) {
                    // Each entry is written by EquippedCosmeticsData.encode and read back by its
                    // decode, so the two must change together.
                    buf.method_34062(p.updates) { b, u -> EquippedCosmeticsData.encode(b, u) }
                }
                // Rebuilds the list in the order the entries were written.
                override fun decode(buf: class_2540): ClientboundEquippedCosmeticsUpdatePacket =
                    ClientboundEquippedCosmeticsUpdatePacket(
                        buf.method_34066 { EquippedCosmeticsData.decode(it) },
                    )
            }
    }
}
