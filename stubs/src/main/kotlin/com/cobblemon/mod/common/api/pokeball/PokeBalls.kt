// Stand-in for Cobblemon's ball registry: only the members this mod calls. It holds the Poké Ball
// and the balls the host registers.
package com.cobblemon.mod.common.api.pokeball

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.pokeball.PokeBall
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2960

object PokeBalls {
    private val byName = LinkedHashMap<class_2960, PokeBall>()

    /** Registers a ball (the host's part). */
    fun register(ball: PokeBall): PokeBall = ball.also { byName[it.name] = it }

    val POKE_BALL: PokeBall = register(PokeBall(cobblemonResource("poke_ball"), CobblemonItems.POKE_BALL))

    /** The ball with this id, or null. */
    fun getPokeBall(name: class_2960): PokeBall? = byName[name]
}
