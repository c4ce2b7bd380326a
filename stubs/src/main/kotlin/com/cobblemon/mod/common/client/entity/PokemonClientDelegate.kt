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

    /** The scale of the send-out animation: 1 once the Pokemon is out. */
    var activeSendoutScale: Float = 1f
}
