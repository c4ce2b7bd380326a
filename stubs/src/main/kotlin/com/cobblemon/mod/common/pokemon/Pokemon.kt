// Stand-in for Cobblemon's Pokemon: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import java.util.UUID
import com.cobblemon.mod.common.pokemon.evolution.EvolutionProxy
import net.minecraft.class_5250
import net.minecraft.class_5455

class Pokemon(val uuid: UUID, private val name: class_5250, var currentHealth: Int, var hp: Int) {
    var shiny = false

    /** The species: a blank one until the host or an evolution sets one. */
    var species = Species()

    /** The form: the species' form for the aspects. */
    val form: FormData get() = species.getForm(aspects)

    /** The aspects. */
    var aspects: Set<String> = emptySet()

    /** The scale the form's base scale is multiplied by. */
    var effectiveScale: Float = 1f

    fun getDisplayName(): class_5250 = name

    fun isFainted(): Boolean = currentHealth <= 0

    val evolutionProxy = EvolutionProxy()

    /** A copy of this Pokémon's own state (the stand-in reads nothing from the registries). */
    fun clone(registryAccess: class_5455): Pokemon =
        Pokemon(uuid, name, currentHealth, hp).also {
            it.shiny = shiny
            it.species = species
            it.aspects = aspects
        }
}
