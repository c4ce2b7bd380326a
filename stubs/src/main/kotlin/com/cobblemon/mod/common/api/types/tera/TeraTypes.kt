// Stand-in for Cobblemon's Tera types: only the members this mod calls. Tera types are kept by id;
// each elemental type registered gives its Tera type under cobblemon:<name>.
package com.cobblemon.mod.common.api.types.tera

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2960

interface TeraType {
    val id: class_2960

    // Added for the Academy Tera shards: the type's name, its id's path.
    val name: String get() = id.method_12832()
}

object TeraTypes {
    private val byId = mutableMapOf<class_2960, TeraType>()

    val STELLAR: TeraType = register(object : TeraType {
        override val id = cobblemonResource("stellar")
    })

    fun register(type: TeraType): TeraType = type.also { byId[it.id] = it }

    /** The Tera type of an elemental type, registered on first use. */
    fun forElementalType(type: ElementalType): TeraType = byId.getOrPut(cobblemonResource(type.name)) { ElementalTypeTeraType(type) }

    fun get(id: class_2960): TeraType? = byId[id]

    // Added for the Academy Tera shards: the Tera type of each elemental type.
    val NORMAL: TeraType = forElementalType(ElementalTypes.NORMAL)
    val FIRE: TeraType = forElementalType(ElementalTypes.FIRE)
    val WATER: TeraType = forElementalType(ElementalTypes.WATER)
    val GRASS: TeraType = forElementalType(ElementalTypes.GRASS)
    val ELECTRIC: TeraType = forElementalType(ElementalTypes.ELECTRIC)
    val ICE: TeraType = forElementalType(ElementalTypes.ICE)
    val FIGHTING: TeraType = forElementalType(ElementalTypes.FIGHTING)
    val POISON: TeraType = forElementalType(ElementalTypes.POISON)
    val GROUND: TeraType = forElementalType(ElementalTypes.GROUND)
    val FLYING: TeraType = forElementalType(ElementalTypes.FLYING)
    val PSYCHIC: TeraType = forElementalType(ElementalTypes.PSYCHIC)
    val BUG: TeraType = forElementalType(ElementalTypes.BUG)
    val ROCK: TeraType = forElementalType(ElementalTypes.ROCK)
    val GHOST: TeraType = forElementalType(ElementalTypes.GHOST)
    val DRAGON: TeraType = forElementalType(ElementalTypes.DRAGON)
    val DARK: TeraType = forElementalType(ElementalTypes.DARK)
    val STEEL: TeraType = forElementalType(ElementalTypes.STEEL)
    val FAIRY: TeraType = forElementalType(ElementalTypes.FAIRY)
}
