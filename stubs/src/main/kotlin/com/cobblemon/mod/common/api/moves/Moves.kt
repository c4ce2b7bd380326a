// Stand-in for Cobblemon's move registry: only the members this mod calls. It holds the moves the
// host registers; Cobblemon loads them from its data.
package com.cobblemon.mod.common.api.moves

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561
import net.minecraft.class_5250

object Moves {
    private val byName = LinkedHashMap<String, MoveTemplate>()

    /** Registers a move (the host's part). */
    fun register(move: MoveTemplate): MoveTemplate = move.also { byName[it.name.lowercase()] = it }

    /** The move with this name, or null. */
    fun getByName(name: String): MoveTemplate? = byName[name.lowercase()]

    /** The move with this name, or a bare template under that name when none is registered. */
    fun getByNameOrDummy(name: String): MoveTemplate = getByName(name) ?: MoveTemplate(name)

    /** Every move. */
    fun all(): Collection<MoveTemplate> = byName.values.toList()

    /** The move with this number, or null. */
    fun getByNumericalId(id: Int): MoveTemplate? = byName.values.firstOrNull { it.num == id }

    /** Every move's name. */
    @JvmStatic
    fun names(): Collection<String> = byName.keys.toList()
}

/** A move: its name, number, type, display name and description. */
class MoveTemplate(val name: String, val num: Int = 0, val elementalType: ElementalType = com.cobblemon.mod.common.api.types.ElementalTypes.NORMAL) {
    val displayName: class_5250 get() = class_2561.method_43471("cobblemon.move.$name")
    val description: class_5250 get() = class_2561.method_43471("cobblemon.move.$name.desc")
}
