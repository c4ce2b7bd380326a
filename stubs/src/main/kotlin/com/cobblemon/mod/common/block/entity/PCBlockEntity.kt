// Stand-in for Cobblemon's PCBlockEntity (the PC's block entity): only the members this mod calls.
package com.cobblemon.mod.common.block.entity

import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680

class PCBlockEntity(type: class_2591<*>, pos: class_2338, state: class_2680) : class_2586(type, pos, state)
