package com.dorsalio.deltaclient.cosmetic

import java.util.UUID
import net.minecraft.class_2960

/**
 * What each player wears, by player id, and the cloak texture each player has.
 */
object EquippedCosmeticsRepository {
    val playerCosmetics = HashMap<UUID, EquippedCosmetics>()

    @JvmField
    val cloakCache = HashMap<UUID, class_2960>()

    /** The player's entry, created and stored when there is none yet. */
    fun getOrCreate(player: UUID): EquippedCosmetics = playerCosmetics.getOrPut(player) { EquippedCosmetics(player) }

    /** The cosmetic the player wears in this category, if any. */
    @JvmStatic
    fun getCosmetic(player: UUID, category: CosmeticCategory): EquippedCosmetic? = playerCosmetics[player]?.getCosmetic(category)
}
