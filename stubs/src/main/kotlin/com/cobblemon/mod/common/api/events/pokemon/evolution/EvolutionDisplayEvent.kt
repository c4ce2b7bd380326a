// Stand-in for Cobblemon's EvolutionDisplayEvent: only the members this mod calls. A listener may
// replace the display.
package com.cobblemon.mod.common.api.events.pokemon.evolution

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution
import com.cobblemon.mod.common.api.pokemon.evolution.EvolutionDisplay
import com.cobblemon.mod.common.pokemon.Pokemon

class EvolutionDisplayEvent(val pokemon: Pokemon, var display: EvolutionDisplay, val evolution: Evolution)
