/*
 * Maps cosmetic ids to Cosmetic definitions in insertion order, starting with two built-in entries
 * that the manifest packet in DeltaClient can replace.
 */
package com.dorsalio.deltaclient.cosmetic

import java.util.LinkedHashMap

object CosmeticManifest {
    private val cosmetics: MutableMap<String, Cosmetic> = LinkedHashMap()

    init {
        register(Cosmetic("santa_hat", CosmeticType.HAT, 1))
        register(Cosmetic("red_ballpack", CosmeticType.BACKPACK, 2))
    }

    /**
     * Returns the live map, so a caller's changes affect every lookup.
     */
    fun getCosmetics() = cosmetics

    operator fun get(id: String) = cosmetics[id]

    fun register(cosmetic: Cosmetic) {
        // A cosmetic with an existing id replaces the earlier one.
        cosmetics.put(cosmetic.id, cosmetic)
    }

    fun clear() {
        cosmetics.clear()
    }
}
