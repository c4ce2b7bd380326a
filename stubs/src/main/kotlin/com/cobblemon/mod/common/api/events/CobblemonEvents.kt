// Stand-in for Cobblemon's CobblemonEvents: only the members this mod calls.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionDisplayEvent
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

object CobblemonEvents {
    /** Posted when the Pokémon interaction wheel is being built. */
    val POKEMON_INTERACTION_GUI_CREATION = EventObservable<PokemonInteractionGUICreationEvent>()

    /** Posted when an evolution's display is built; a listener may replace the display. */
    val EVOLUTION_DISPLAY = EventObservable<EvolutionDisplayEvent>()
}
