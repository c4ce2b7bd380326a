/*
 * Holds an evolution display as an id, species and aspect set; the secondary constructor copies
 * species and aspects from a given Pokemon.
 */
package com.dorsalio.deltaclient.network

import com.cobblemon.mod.common.api.pokemon.evolution.EvolutionDisplay
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species

data class DeltaEvolutionDisplay(
    override val id: String,
    override val species: Species,
    override val aspects: Set<String>,
) : EvolutionDisplay {
    constructor(id: String, pokemon: Pokemon) : this(id, pokemon.species, pokemon.aspects)
}
