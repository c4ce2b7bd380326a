/*
 * Bars that age like vanilla weathering copper. Random ticks hand off to the interface's aging
 * step, and that step reads the stage fixed at construction through getAge.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_4970
import net.minecraft.class_5819
import net.minecraft.class_5955

class WeatheringCopperBarsBlock(
    private val weatherState: class_5955.class_5811,
    properties: class_4970.class_2251,
    fallback: class_2248
) : SimpleDeltaBarsBlock(properties, fallback), class_5955 {
    /**
     * Every random tick goes straight to the interface's default aging step, which may move the
     * block to its next stage.
     */
    override fun method_9514(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        method_54764(state, level, pos, random)
    }

    /**
     * The block random-ticks only while a next oxidation stage exists, so the fully aged stage
     * never ticks.
     */
    override fun method_9542(state: class_2680): Boolean =
        class_5955.method_34737(state.method_26204()).isPresent

    fun getAge(): class_5955.class_5811 = weatherState

    /**
     * Reports the constructor's stage, the same value that getAge returns.
     */
    override fun method_33622(): class_5955.class_5811 = getAge()
}
