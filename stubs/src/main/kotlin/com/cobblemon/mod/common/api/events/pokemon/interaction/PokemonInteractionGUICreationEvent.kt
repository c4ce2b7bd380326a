// Stand-in for Cobblemon's PokemonInteractionGUICreationEvent: only the members this mod calls. It
// collects the options added for the wheel of one Pokémon entity.
package com.cobblemon.mod.common.api.events.pokemon.interaction

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import java.util.UUID

class PokemonInteractionGUICreationEvent(val pokemonID: UUID) {
    val options = mutableMapOf<Orientation, InteractWheelOption>()

    fun addOption(orientation: Orientation, option: InteractWheelOption) {
        options[orientation] = option
    }
}
