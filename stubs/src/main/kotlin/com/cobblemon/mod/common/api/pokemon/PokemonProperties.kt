// Stand-in for Cobblemon's PokemonProperties (a Pokémon described by a text such as an evolution
// result): only the members this mod calls. It keeps the text it was parsed from.
package com.cobblemon.mod.common.api.pokemon

class PokemonProperties private constructor(private val text: String) {
    companion object {
        fun parse(text: String): PokemonProperties = PokemonProperties(text)
    }
}
