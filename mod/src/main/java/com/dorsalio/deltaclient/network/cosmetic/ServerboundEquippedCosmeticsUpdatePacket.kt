/*
 * Carries the player's equipped cosmetics from client to server. The packet body is only the
 * equipped set: encodeEquippedCosmetics writes it and decodeEquippedCosmetics reads it back, the
 * same pair the purchase packet appends after its variant.
 */
package com.dorsalio.deltaclient.network.cosmetic

import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ServerboundEquippedCosmeticsUpdatePacket(
    val update: EquippedCosmetics,
) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<ServerboundEquippedCosmeticsUpdatePacket>(class_2960.method_60654("delta:cosmetics/equip"))
        val CODEC = object : class_9139<class_2540, ServerboundEquippedCosmeticsUpdatePacket> {
            override fun encode(buffer: class_2540, packet: ServerboundEquippedCosmeticsUpdatePacket) {
                // Nothing else is written, so decode must read exactly this one set.
                encodeEquippedCosmetics(buffer, packet.update)
            }

            override fun decode(buffer: class_2540) = ServerboundEquippedCosmeticsUpdatePacket(
                update = buffer.decodeEquippedCosmetics(),
            )
        }
    }

    override fun method_56479() = ID
}
