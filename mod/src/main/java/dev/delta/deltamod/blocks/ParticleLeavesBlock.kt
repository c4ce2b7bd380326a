/*
 * A leaves block that keeps all parent leaves behaviour and adds its own display effects. Each
 * display tick runs the parent effects first, then the optional rustling ambience, then a
 * falling-leaf particle at leafChance. Its vanilla fallback state comes from a FallbackStates
 * table built once per block from this block and fallback.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2394
import net.minecraft.class_2397
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_5819

/**
 * Leaves block with its own falling-leaf particle and chance, optionally adding
 * the rustling leaves ambience.
 */
class ParticleLeavesBlock(
    properties: class_4970.class_2251,
    fallback: class_2248,
    private val leafChance: Float,
    private val leafParticle: () -> class_2394,
    private val rustles: Boolean,
) : class_2397(properties), DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks.get(state)

    override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
        super.method_9496(state, level, pos, random)
        if (rustles) BlockAmbience.poplarLeavesAmbience(level, pos, random)
        // leafParticle is invoked on every tick rather than cached, so the particle effect is
        // produced fresh each time.
        BlockAmbience.leavesAnimateTick(state, level, pos, random, leafChance, leafParticle())
    }
}
