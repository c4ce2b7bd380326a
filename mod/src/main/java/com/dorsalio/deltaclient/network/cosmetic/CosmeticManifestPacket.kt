/*
 * Carries cosmetics as a packet payload under the delta:cosmetics/manifest id; decoding reads each
 * entry with decodeCosmetic, and encoding writes none of them.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class CosmeticManifestPacket(
    val cosmetics: List<Cosmetic>
) : class_8710 {

    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<CosmeticManifestPacket>(
            class_2960.method_60654("delta:cosmetics/manifest")
        )

        val CODEC = object : class_9139<class_2540, CosmeticManifestPacket> {
            override fun decode(buffer: class_2540): CosmeticManifestPacket {
                // v2 is left false here, so no model reads a trailing worldAligned flag and each
                // one gets false.
                val cosmetics = buffer.method_34066 { decodeCosmetic(it) }
                return CosmeticManifestPacket(cosmetics)
            }

            // Nothing is written for this packet.
            override fun encode(buffer: class_2540, packet: CosmeticManifestPacket) {}
        }
    }
}
