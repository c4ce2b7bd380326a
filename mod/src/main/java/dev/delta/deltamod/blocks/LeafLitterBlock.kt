/*
 * Leaf litter: fallen leaves laid on the ground in up to four parts, like a flower bed
 * (class_8169); getVanillaBlockState translates each state through a FallbackStates that this
 * block builds once around its fallback block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8169

class LeafLitterBlock(
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_8169(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
