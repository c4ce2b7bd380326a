// Stand-in for Cobblemon's riding behaviours (how a ridden Pokémon moves): only the members this mod calls.
package com.cobblemon.mod.common.api.riding.behaviour

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

interface RidingBehaviourSettings

open class RidingBehaviourState

interface RidingBehaviour<Settings : RidingBehaviourSettings, State : RidingBehaviourState> {
    /** Whether the ridden Pokémon turns its head with the rider's look. */
    fun shouldRotatePokemonHead(settings: Settings, state: State, vehicle: PokemonEntity): Boolean
}
