/*
 * Chains that oxidise in stages like vanilla copper. The stage passed in is the one reported to
 * the weathering interface, and random ticks advance it.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_4970
import net.minecraft.class_5819
import net.minecraft.class_5955

class WeatheringCopperChainBlock(
    private val weatherState: class_5955.class_5811,
    properties: class_4970.class_2251,
    fallback: class_2248
) : SimpleDeltaChainBlock(properties, fallback), class_5955 {
    /**
     * Aging is left entirely to the weathering interface's default random-tick behaviour.
     */
    override fun method_9514(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        method_54764(state, level, pos, random)
    }

    /**
     * Returns true only if a further oxidation block is defined for this block, so the last stage
     * stays idle.
     */
    override fun method_9542(state: class_2680): Boolean =
        class_5955.method_34737(state.method_26204()).isPresent

    fun getAge(): class_5955.class_5811 = weatherState

    /**
     * Exposes the stored stage to the weathering logic through getAge.
     */
    override fun method_33622(): class_5955.class_5811 = getAge()
}
