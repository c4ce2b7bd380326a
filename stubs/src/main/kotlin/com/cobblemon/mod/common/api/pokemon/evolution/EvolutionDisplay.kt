// Stand-in for Cobblemon's EvolutionDisplay (what the client is shown of an evolution): only the
// members this mod calls or overrides.
package com.cobblemon.mod.common.api.pokemon.evolution

import com.cobblemon.mod.common.pokemon.Species

interface EvolutionDisplay {
    val id: String
    val species: Species
    val aspects: Set<String>
}
