// Stand-in for Cobblemon's PokemonEntity: only the members this mod calls.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_1937

class PokemonEntity(level: class_1937, val pokemon: Pokemon) : class_1309("Pokemon") {
    init {
        setLevel(level)
    }
}
