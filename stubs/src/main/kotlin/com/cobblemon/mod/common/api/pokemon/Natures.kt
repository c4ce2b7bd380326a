// Stand-in for Cobblemon's Natures (the 25 natures, in their usual order): only the members this
// mod calls.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Nature
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2960

object Natures {
    private val natures = listOf(
        "hardy", "lonely", "brave", "adamant", "naughty",
        "bold", "docile", "relaxed", "impish", "lax",
        "timid", "hasty", "serious", "jolly", "naive",
        "modest", "mild", "quiet", "bashful", "rash",
        "calm", "gentle", "sassy", "careful", "quirky",
    ).map { Nature(cobblemonResource(it)) }

    /** Every nature. */
    fun all(): Collection<Nature> = natures

    /** The nature with this id, or null. */
    fun getNature(name: class_2960): Nature? = natures.firstOrNull { it.name == name }
}
