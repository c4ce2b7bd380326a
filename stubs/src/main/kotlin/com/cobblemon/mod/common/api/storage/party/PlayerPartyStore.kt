// Stand-in for Cobblemon's PlayerPartyStore (a player's party on the server): only the members this
// mod calls. Six slots; iterating gives the Pokémon in them.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PlayerPartyStore(val playerUUID: UUID) : Iterable<Pokemon> {
    private val slots = arrayOfNulls<Pokemon>(6)

    /** The Pokémon in the slot, or null. */
    operator fun get(slot: Int): Pokemon? = slots.getOrNull(slot)

    /** Puts the Pokémon in the first free slot, owned by the player; false when the party is full. */
    fun add(pokemon: Pokemon): Boolean {
        val slot = slots.indexOfFirst { it == null }
        if (slot < 0) return false
        slots[slot] = pokemon
        pokemon.ownerUUID = playerUUID
        return true
    }

    override fun iterator(): Iterator<Pokemon> = slots.filterNotNull().iterator()
}
