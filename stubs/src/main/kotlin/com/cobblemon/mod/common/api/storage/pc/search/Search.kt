// Stand-in for Cobblemon's PC search (the box filter): only the members this mod calls.
package com.cobblemon.mod.common.api.storage.pc.search

import com.cobblemon.mod.common.pokemon.Pokemon

/** A filter over Pokémon by a predicate. */
class Search(private val filter: (Pokemon) -> Boolean) {
    fun passes(pokemon: Pokemon): Boolean = filter(pokemon)

    companion object {
        val DEFAULT = Search { true }

        /** Pokémon whose name or species name holds every word of the query (any case). */
        fun of(query: String): Search {
            val words = query.lowercase().split(' ').filter { it.isNotBlank() }
            return Search { pokemon ->
                val names = pokemon.getDisplayName().getString().lowercase() + " " + pokemon.species.name.lowercase()
                words.all { it in names }
            }
        }
    }
}
