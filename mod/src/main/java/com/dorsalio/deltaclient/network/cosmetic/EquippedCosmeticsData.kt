package com.dorsalio.deltaclient.network.cosmetic

import java.util.UUID

import net.minecraft.class_2540

/**
 * Snapshot of a player's currently equipped cosmetics.
 *
 * @param player         the player these cosmetics belong to
 * @param equipped       one entry per equipped cosmetic
 * @param disabledSlots  slot keys the player has disabled
 */
data class EquippedCosmeticsData(
    val player: UUID,
    val equipped: List<Entry>,
    val disabledSlots: List<String>
) {
    data class Entry(
        val cosmeticId: String,   // cosmetic id
        val variantId: String?    // selected variant id, or null
    )

    companion object {

        /**
         * Encode and decode must stay mirror images: fields are written and read in the same fixed
         * order, player, then equipped entries, then disabled slots, with no tags to recover from
         * a mismatch.
         */
        fun encode(buffer: class_2540, data: EquippedCosmeticsData) {
            buffer.method_10797(data.player)
            buffer.method_34062(data.equipped) { _, entry ->
                buffer.method_10814(entry.cosmeticId)
                // The variant is written as an optional, so a null variant round-trips as null
                // rather than an empty string.
                buffer.method_43826(entry.variantId) { _, id -> buffer.method_10814(id) }
            }
            buffer.method_34062(data.disabledSlots) { _, slot -> buffer.method_10814(slot) }
        }

        fun decode(buffer: class_2540): EquippedCosmeticsData {
            val player = buffer.method_10790()
            val equipped = buffer.method_34066 { buf ->
                Entry(
                    cosmeticId = buf.method_19772(),
                    variantId = buf.method_43827 { it.method_19772() }
                )
            }
            // Read after the equipped list; the disabled slots follow it directly in the buffer.
            val disabledSlots = buffer.method_34066 { it.method_19772() }
            return EquippedCosmeticsData(player, equipped, disabledSlots)
        }
    }
}
