/*
 * Lanterns that weather over time. Random ticks delegate to the copper aging logic, and that logic
 * uses the stage given at construction.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_4970
import net.minecraft.class_5819
import net.minecraft.class_5955

class WeatheringCopperLanternBlock(
    private val weatherState: class_5955.class_5811,
    properties: class_4970.class_2251,
    fallback: class_2248
) : SimpleDeltaLanternBlock(properties, fallback), class_5955 {
    /**
     * The interface's default step decides whether, and to what, this lantern oxidises.
     */
    override fun method_9514(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        method_54764(state, level, pos, random)
    }

    /**
     * When no next oxidation block exists, random ticking is off and the lantern stays at its
     * current stage.
     */
    override fun method_9542(state: class_2680): Boolean =
        class_5955.method_34737(state.method_26204()).isPresent

    fun getAge(): class_5955.class_5811 = weatherState

    /**
     * Returns the fixed construction stage for the weathering logic.
     */
    override fun method_33622(): class_5955.class_5811 = getAge()
}
