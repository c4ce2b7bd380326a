// Stand-in for Cobblemon's Pokemon: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import java.util.UUID
import net.minecraft.class_5250

class Pokemon(val uuid: UUID, private val name: class_5250, var currentHealth: Int, var hp: Int) {
    var shiny = false

    /** The species. */
    lateinit var species: Species

    /** The form: the species' form for the aspects. */
    val form: FormData get() = species.getForm(aspects)

    /** The aspects. */
    var aspects: Set<String> = emptySet()

    /** The scale the form's base scale is multiplied by. */
    var effectiveScale: Float = 1f

    fun getDisplayName(): class_5250 = name

    fun isFainted(): Boolean = currentHealth <= 0
}
