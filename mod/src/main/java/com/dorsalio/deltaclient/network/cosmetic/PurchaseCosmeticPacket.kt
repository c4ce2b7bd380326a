/*
 * Carries a cosmetic id, an optional variant and an EquippedCosmetics value, with a codec that
 * serializes them in that fixed order. Encode writes the id, then the variant through
 * method_43826, then passes the buffer to encodeEquippedCosmetics. Decode reads the id, then the
 * variant through method_43827, then calls decodeEquippedCosmetics. Those two helpers must
 * therefore produce and consume exactly the same trailing bytes.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — purchase a cosmetic.
 *
 * Contains the selected cosmetic id, optional variant, and the player's
 * equipped cosmetics.
 */
class PurchaseCosmeticPacket(val cosmetic: String, val variant: String?, val equippedCosmetics: EquippedCosmetics) : class_8710 {

    companion object {
        val ID = class_8710.class_9154<PurchaseCosmeticPacket>(
            class_2960.method_60654("delta:cosmetics/purchase")
        )

        val CODEC: class_9139<class_2540, PurchaseCosmeticPacket> =
            object : class_9139<class_2540, PurchaseCosmeticPacket> {

                override fun encode(buffer: class_2540, packet: PurchaseCosmeticPacket) {
                    buffer.writeString(packet.cosmetic)
                    buffer.method_43826(packet.variant) { _, v -> buffer.writeString(v) }
                    encodeEquippedCosmetics(buffer, packet.equippedCosmetics)
                }

                override fun decode(buffer: class_2540) = PurchaseCosmeticPacket(
                    buffer.readString(),
                    buffer.method_43827 { it.readString() },
                    buffer.decodeEquippedCosmetics()
                )
            }
    }

    /**
     * Returns the shared ID constant, so every instance reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

}
