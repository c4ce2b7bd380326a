/*
 * Extends class_2551 taking a class_4719 type, and resolves getVanillaBlockState through the
 * indexing operator of a FallbackStates built from this block and the fallback.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2551
import net.minecraft.class_2680
import net.minecraft.class_4719
import net.minecraft.class_4970

class SimpleDeltaWallSignBlock(
    type: class_4719,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2551(type, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
