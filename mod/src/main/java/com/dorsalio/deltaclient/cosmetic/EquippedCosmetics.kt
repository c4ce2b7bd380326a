package com.dorsalio.deltaclient.cosmetic

import java.util.UUID

/**
 * A cosmetic as worn: the cosmetic and the variant chosen, if any.
 */
data class EquippedCosmetic(val cosmetic: Cosmetic, val variant: CosmeticVariant? = null)

/**
 * What one player wears: at most one cosmetic per category, and the armor slots the player hides.
 */
class EquippedCosmetics(val player: UUID) {
    private val equipped = LinkedHashMap<CosmeticCategory, EquippedCosmetic>()
    private val disabledSlots = LinkedHashSet<ArmorSlot>()

    /** Wears this cosmetic, replacing the one worn in its category. */
    fun equip(cosmetic: Cosmetic, variant: CosmeticVariant? = null) {
        equipped[cosmetic.category] = EquippedCosmetic(cosmetic, variant)
    }

    /** Hides the armor in this slot, or shows it again. */
    fun toggleSlot(slot: ArmorSlot) {
        if (!disabledSlots.remove(slot)) disabledSlots.add(slot)
    }

    fun allEquippedCosmetics(): List<EquippedCosmetic> = equipped.values.toList()

    fun allDisabledSlots(): List<ArmorSlot> = disabledSlots.toList()
}
