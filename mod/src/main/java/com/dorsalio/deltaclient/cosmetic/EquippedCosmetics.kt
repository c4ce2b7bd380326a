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

    /** Takes this cosmetic off, when it is the one worn in its category. */
    fun unequip(cosmetic: Cosmetic) {
        if (equipped[cosmetic.category]?.cosmetic == cosmetic) equipped.remove(cosmetic.category)
    }

    /** Whether this cosmetic is worn, and with this variant when one is named. */
    fun isEquipped(cosmetic: Cosmetic, variant: CosmeticVariant? = null): Boolean {
        val worn = equipped[cosmetic.category] ?: return false
        return worn.cosmetic == cosmetic && (variant == null || worn.variant == variant)
    }

    fun getCosmetic(category: CosmeticCategory): EquippedCosmetic? = equipped[category]

    fun isDisabled(slot: ArmorSlot): Boolean = slot in disabledSlots

    fun allEquippedCosmetics(): List<EquippedCosmetic> = equipped.values.toList()

    fun allDisabledSlots(): List<ArmorSlot> = disabledSlots.toList()
}
