// Stand-in for Cobblemon's PokemonPastureBlockEntity (the pasture block's entity): only the
// members this mod calls (it names the type).
package com.cobblemon.mod.common.block.entity

import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680

open class PokemonPastureBlockEntity(type: class_2591<*>, pos: class_2338, state: class_2680) : class_2586(type, pos, state)
