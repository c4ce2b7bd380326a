/*
 * Decodes a cosmetic manifest from a buffer into a packet that holds a list of cosmetics. The
 * companion's ID names the packet, CODEC turns buffer bytes into an instance, and method_56479
 * returns that same ID.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Carries a list of cosmetics.
 */
class CosmeticManifestPacket(val cosmetics: List<Cosmetic>) : class_8710 {

    companion object {
        val ID = class_8710.class_9154<CosmeticManifestPacket>(
            class_2960.method_60654("delta:cosmetics/manifest")
        )

        val CODEC: class_9139<class_2540, CosmeticManifestPacket> = object : class_9139<class_2540, CosmeticManifestPacket> {
            override fun encode(buffer: class_2540, packet: CosmeticManifestPacket) {
                // Nothing is encoded
            }

            override fun decode(buffer: class_2540): CosmeticManifestPacket {
                // method_34066 builds the list by handing the buffer to decodeCosmetic for each
                // entry, with no second argument.
                val list = buffer.method_34066 { it ->
                    decodeCosmetic(it)
                }
                return CosmeticManifestPacket(list)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
