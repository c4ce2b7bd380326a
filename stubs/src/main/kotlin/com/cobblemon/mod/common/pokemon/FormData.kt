// Stand-in for Cobblemon's FormData (a species form): only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.PotentialAbility
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType

class FormData(
    val types: Iterable<ElementalType> = emptyList(),
    val baseScale: Float = 1f,
    val name: String = "Normal",
    val aspects: List<String> = emptyList(),
    val moves: Learnset = Learnset(),
    val abilities: List<PotentialAbility> = emptyList(),
    val baseStats: Map<Stats, Int> = emptyMap(),
    val eggGroups: Set<com.cobblemon.mod.common.api.pokemon.egg.EggGroup> = emptySet(),
    /** Width and height before scaling. */
    val hitbox: net.minecraft.class_4048 = net.minecraft.class_4048(1f, 1f),
) {
    /** The first type. */
    val primaryType: ElementalType get() = types.first()

    /** The second type, or null. */
    val secondaryType: ElementalType? get() = types.drop(1).firstOrNull()

    /** The form's name as Showdown writes it: lower case, letters and digits only. */
    fun formOnlyShowdownId(): String = name.lowercase().filter { it.isLetterOrDigit() }

    /** The genders it can have. */
    var possibleGenders: Set<Gender> = emptySet()

    /** What it drops. */
    val drops = com.cobblemon.mod.common.api.drop.DropTable()
}
