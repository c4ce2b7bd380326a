// Stand-in for Cobblemon's Evolution (one way a Pokémon can evolve): only the members this mod calls.
package com.cobblemon.mod.common.api.pokemon.evolution

import com.cobblemon.mod.common.api.pokemon.PokemonProperties

interface Evolution {
    val id: String

    /** What the Pokémon becomes. */
    val result: PokemonProperties
}
