// Stand-in for Cobblemon's elemental types: only the members this mod calls. Types are kept by
// name.
package com.cobblemon.mod.common.api.types

import net.minecraft.class_2561
import net.minecraft.class_5250

class ElementalType(val name: String, val hue: Int) {
    /** The type's display name. */
    val displayName: class_5250 get() = class_2561.method_43471("cobblemon.type.$name")

    /** The type's column in the type icon sheets: its place in the registration order. */
    val textureXMultiplier: Int get() = ElementalTypes.all().indexOf(this)
}

object ElementalTypes {
    private val byName = mutableMapOf<String, ElementalType>()

    fun register(type: ElementalType): ElementalType = type.also { byName[it.name] = it }

    fun get(name: String): ElementalType? = byName[name.lowercase()]

    /** Every type. */
    fun all(): Collection<ElementalType> = byName.values.toList()

    val NORMAL = register(ElementalType("normal", 0xA8A77A))
    val FIRE = register(ElementalType("fire", 0xEE8130))
    val WATER = register(ElementalType("water", 0x6390F0))
    val GRASS = register(ElementalType("grass", 0x7AC74C))
    val ELECTRIC = register(ElementalType("electric", 0xF7D02C))
    val ICE = register(ElementalType("ice", 0x96D9D6))
    val FIGHTING = register(ElementalType("fighting", 0xC22E28))
    val POISON = register(ElementalType("poison", 0xA33EA1))
    val GROUND = register(ElementalType("ground", 0xE2BF65))
    val FLYING = register(ElementalType("flying", 0xA98FF3))
    val PSYCHIC = register(ElementalType("psychic", 0xF95587))
    val BUG = register(ElementalType("bug", 0xA6B91A))
    val ROCK = register(ElementalType("rock", 0xB6A136))
    val GHOST = register(ElementalType("ghost", 0x735797))
    val DRAGON = register(ElementalType("dragon", 0x6F35FC))
    val DARK = register(ElementalType("dark", 0x705746))
    val STEEL = register(ElementalType("steel", 0xB7B7CE))
    val FAIRY = register(ElementalType("fairy", 0xD685AD))
}
