// Stand-in for Cobblemon's PokeBall (a kind of ball and its item): only the members this mod calls.
package com.cobblemon.mod.common.pokeball

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2960

class PokeBall(
    val name: class_2960,
    private val item: class_1792,
    /** How hard the ball flies when thrown. */
    val throwPower: Float = 1f,
    /** Whether it is one of the ancient balls. */
    val ancient: Boolean = false,
) {
    /** The ball's item. */
    fun item(): class_1792 = item

    /** A stack of one ball. */
    fun stack(): class_1799 = class_1799(item)
}
