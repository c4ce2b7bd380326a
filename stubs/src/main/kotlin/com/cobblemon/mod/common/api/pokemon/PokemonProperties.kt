// Stand-in for Cobblemon's PokemonProperties (a Pokémon described by a text such as an evolution
// result): only the members this mod calls. It keeps the text it was parsed from.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class PokemonProperties private constructor(private val text: String) {
    companion object {
        fun parse(text: String): PokemonProperties = PokemonProperties(text)
    }

    /** Gives the Pokémon the species the text names, when that species is registered. */
    fun apply(pokemon: Pokemon) {
        text.split(' ').firstNotNullOfOrNull { PokemonSpecies.getByName(it) }?.let { pokemon.species = it }
    }

    /** The species the text names: its first word that sets no other property, or null. */
    val species: String? get() = text.split(' ').firstOrNull { it.isNotBlank() && '=' !in it }
}
