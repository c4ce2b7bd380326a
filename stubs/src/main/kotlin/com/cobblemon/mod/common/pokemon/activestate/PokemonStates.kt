// Stand-in for Cobblemon's Pokémon active states (in the party or sent out): only the members this mod calls.
package com.cobblemon.mod.common.pokemon.activestate

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

abstract class PokemonState {
    /** The small icon shown for this state in the party, if any. */
    open fun getIcon(pokemon: com.cobblemon.mod.common.pokemon.Pokemon): net.minecraft.class_2960? = null
}

/** In the party or the PC, not in the world. */
class InactivePokemonState : PokemonState()

/** Out in the world as this entity. */
class SentOutState(val entity: PokemonEntity) : PokemonState()
