// Stand-in for Cobblemon's elemental types: only the members this mod calls. Types are kept by
// name.
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String, val hue: Int)

object ElementalTypes {
    private val byName = mutableMapOf<String, ElementalType>()

    fun register(type: ElementalType): ElementalType = type.also { byName[it.name] = it }

    fun get(name: String): ElementalType? = byName[name.lowercase()]
}
