/*
 * Decodes the second manifest format into a packet that holds cosmetics. It mirrors
 * CosmeticManifestPacket but uses its own ID and passes true to decodeCosmetic.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * V2 manifest packet carrying a list of cosmetics decoded in the V2 format.
 */
class CosmeticManifestV2Packet(val cosmetics: List<Cosmetic>) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<CosmeticManifestV2Packet>(
            class_2960.method_60654("delta:cosmetics/manifest_v2")
        )

        val CODEC: class_9139<class_2540, CosmeticManifestV2Packet> = object : class_9139<class_2540, CosmeticManifestV2Packet> {
            // Writes no bytes, so only decode gives this codec any cosmetics.
            override fun encode(buffer: class_2540, packet: CosmeticManifestV2Packet) {
                // Nothing is encoded
            }

            override fun decode(buffer: class_2540): CosmeticManifestV2Packet {
                // Each entry comes from decodeCosmetic with true as its second argument, which is
                // the one step that differs from CosmeticManifestPacket's decoding.
                val list = buffer.method_34066 { it ->
                    decodeCosmetic(it, true)
                }
                return CosmeticManifestV2Packet(list)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
