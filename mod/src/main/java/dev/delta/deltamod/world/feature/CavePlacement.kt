/*
 * The placement rules the cave features share: which cells of the region they may read and write,
 * which are open cave air, which are natural cave rock, and the sulfur floor a sulfur pool starts on.
 * One instance carries the region and the biome at the feature's origin.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.world.ore.CaveOreMaterials

import net.minecraft.class_1959
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_5281
import net.minecraft.class_6880
import net.minecraft.class_7923

class CavePlacement(val level: class_5281, val biome: class_6880<class_1959>) {
    /** inside the world's height */
    fun readable(pos: class_2338): Boolean = !level.method_31606(pos)

    fun writable(pos: class_2338): Boolean = readable(pos)

    /** writable cave air with no fluid in it */
    fun open(pos: class_2338): Boolean =
        writable(pos) && level.method_8320(pos).let { it.method_26215() && it.method_26227().method_15769() }

    /** writable cave rock: one of the cave palette's host blocks or sulfur */
    fun natural(pos: class_2338): Boolean {
        if (!writable(pos)) return false
        val state = level.method_8320(pos)
        return state.method_27852(CaveBlocks.SULFUR) ||
            class_7923.field_41175.method_10221(state.method_26204()) in CaveOreMaterials.hostBlockIds()
    }

    /** natural sulfur or cinnabar ground */
    fun sulfurBase(pos: class_2338): Boolean =
        natural(pos) && level.method_8320(pos).let { it.method_27852(CaveBlocks.SULFUR) || it.method_27852(CaveBlocks.CINNABAR) }

    fun set(pos: class_2338, state: class_2680) {
        if (writable(pos)) level.method_8652(pos, state, 2)
    }
}
