/*
 * A button: extends class_2269 with the class_8177 block set type and the ticks it stays pressed;
 * getVanillaBlockState translates each state through a FallbackStates that this block builds once
 * around its fallback block.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_2248
import net.minecraft.class_2269
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_8177

class SimpleDeltaButtonBlock(
    blockSetType: class_8177,
    pressTicks: Int,
    properties: class_4970.class_2251,
    fallback: class_2248
) : class_2269(blockSetType, pressTicks, properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
