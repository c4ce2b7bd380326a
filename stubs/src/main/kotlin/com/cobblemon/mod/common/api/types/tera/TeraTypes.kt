// Stand-in for Cobblemon's Tera types: only the members this mod calls. Tera types are kept by id;
// each elemental type registered gives its Tera type under cobblemon:<name>.
package com.cobblemon.mod.common.api.types.tera

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2960

interface TeraType {
    val id: class_2960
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
}
