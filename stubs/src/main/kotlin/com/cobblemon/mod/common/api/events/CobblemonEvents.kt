// Stand-in for Cobblemon's CobblemonEvents: only the members this mod calls.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

object CobblemonEvents {
    /** Posted when the Pokémon interaction wheel is being built. */
    val POKEMON_INTERACTION_GUI_CREATION = EventObservable<PokemonInteractionGUICreationEvent>()
}
