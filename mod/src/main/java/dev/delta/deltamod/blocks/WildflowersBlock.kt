/*
 * A flower-bed block that reports a fallback state for each of its states through DittoBlock.
 * FallbackStates builds that mapping once per instance from the given fallback block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8169

class WildflowersBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_8169(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks.get(state)
}
