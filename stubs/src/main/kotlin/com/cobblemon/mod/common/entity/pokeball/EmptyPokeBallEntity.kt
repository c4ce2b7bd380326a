// Stand-in for Cobblemon's EmptyPokeBallEntity (a thrown ball): only the members this mod calls.
package com.cobblemon.mod.common.entity.pokeball

import com.cobblemon.mod.common.pokeball.PokeBall
import net.minecraft.class_1297

class EmptyPokeBallEntity(val pokeBall: PokeBall) : class_1297("poke_ball") {
    /** Who threw it. */
    var owner: class_1297? = null

    fun method_24921(): class_1297? = owner
}
