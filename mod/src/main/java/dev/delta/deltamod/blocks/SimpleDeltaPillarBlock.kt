/*
 * Extends class_2465 and maps each state to the fallback block's default state with the same
 * field_11459 value copied over, so every other property keeps the fallback's default.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2248
import net.minecraft.class_2465
import net.minecraft.class_2680
import net.minecraft.class_4970

class SimpleDeltaPillarBlock(
    properties: class_4970.class_2251,
    val fallback: class_2248
) : class_2465(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        val axis = state.method_11654(class_2465.field_11459)
        return fallback.method_9564().method_11657(class_2465.field_11459, axis)
    }
}
