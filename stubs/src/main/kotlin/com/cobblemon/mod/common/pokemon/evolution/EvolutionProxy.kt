// Stand-in for Cobblemon's evolution proxy (a Pokémon's evolutions): only the members this mod calls.
package com.cobblemon.mod.common.pokemon.evolution

import com.cobblemon.mod.common.api.pokemon.evolution.EvolutionDisplay

class EvolutionProxy {
    private val client = LinkedHashSet<EvolutionDisplay>()

    /** The evolutions the client was told of, in arrival order. */
    fun client(): MutableSet<EvolutionDisplay> = client
}
