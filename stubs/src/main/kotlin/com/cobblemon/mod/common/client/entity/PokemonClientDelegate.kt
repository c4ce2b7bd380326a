// Stand-in for Cobblemon's PokemonClientDelegate (a Pokémon entity's client animation state): only
// the members this mod calls.
package com.cobblemon.mod.common.client.entity

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

class PokemonClientDelegate(val currentEntity: PokemonEntity) : PosableState() {
    /** The shiny particle effects played on the entity, by id, in order. */
    val shinyEffectsPlayed = mutableListOf<String>()

    fun playShinyEffect(effect: String) {
        shinyEffectsPlayed += effect
    }
}
