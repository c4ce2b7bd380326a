package com.dorsalio.deltaclient.network.cosmetic

import com.cobblemon.mod.common.util.writeString
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import net.minecraft.class_2540

/**
 * Field order is the wire format: player, then each equipped cosmetic with its optional variant,
 * then disabled slot names; a reader must consume them in this order.
 */
fun encodeEquippedCosmetics(buffer: class_2540, equipped: EquippedCosmetics) {
    buffer.method_10797(equipped.player)

    buffer.method_34062(equipped.allEquippedCosmetics()) { _, v ->
        buffer.writeString(v.cosmetic.id)
        buffer.method_43826(v.variant) { _, v -> buffer.writeString(v.id) }
    }

    buffer.method_34062(equipped.allDisabledSlots().map { it.name }) { _, v -> buffer.writeString(v) }
}
