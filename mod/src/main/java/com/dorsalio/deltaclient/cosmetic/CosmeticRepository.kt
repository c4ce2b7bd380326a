package com.dorsalio.deltaclient.cosmetic

/**
 * The cosmetics the server's manifest names, by id, and the ones the server marks as not bought
 * (each with whether it is hidden from the wardrobe altogether).
 */
object CosmeticRepository {
    val cosmetics = LinkedHashMap<String, Cosmetic>()

    val unpurchasedCosmetics = HashMap<Cosmetic, Boolean>()
    private val unpurchasedVariants = HashMap<CosmeticVariant, Boolean>()

    operator fun get(id: String): Cosmetic? = cosmetics[id]

    fun register(cosmetic: Cosmetic) {
        cosmetics[cosmetic.id] = cosmetic
    }

    fun clear() = cosmetics.clear()

    /** Every cosmetic and variant counts as bought again until the server marks it. */
    fun resetUnpurchasedCosmeticItems() {
        unpurchasedCosmetics.clear()
        unpurchasedVariants.clear()
    }

    fun setUnpurchasedCosmetic(cosmetic: Cosmetic, invisible: Boolean) {
        unpurchasedCosmetics[cosmetic] = invisible
    }

    fun setUnpurchasedCosmeticVariant(variant: CosmeticVariant, invisible: Boolean) {
        unpurchasedVariants[variant] = invisible
    }

    fun isUnpurchased(cosmetic: Cosmetic): Boolean = cosmetic in unpurchasedCosmetics

    fun isUnpurchased(variant: CosmeticVariant): Boolean = variant in unpurchasedVariants

    fun isInvisible(cosmetic: Cosmetic): Boolean = unpurchasedCosmetics[cosmetic] == true

    fun isInvisible(variant: CosmeticVariant): Boolean = unpurchasedVariants[variant] == true
}
