/*
 * Checks whether a position is replaceable: it must first pass writable, then its block state must
 * pass the first state check, be natural, or be a SULFUR_SPIKE passing the nested check.
 */
@file:JvmName("CaveFeaturesKt")

package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.CaveBlocks

import net.minecraft.class_2338

internal fun springReplaceable(cave: CavePlacement, pos: class_2338): Boolean { with(cave) {
    if (!writable(pos)) return false
    val state = level.method_8320(pos)
    return state.method_26215() || natural(pos) ||
        (state.method_27852(CaveBlocks.SULFUR_SPIKE) && state.method_26227().method_15769())
} }
