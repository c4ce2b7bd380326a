/*
 * Extends class_7715 with a class_4719 type; the fallbacks field is created during construction,
 * so getVanillaBlockState can index it with any state this block passes.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates

import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4719
import net.minecraft.class_4970
import net.minecraft.class_7715

class SimpleDeltaWallHangingSignBlock(
    type: class_4719,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_7715(type, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
