/*
 * A bush that stands on the ground and spreads: bone meal places another of the same bush on a
 * free spot beside it where a bush may stand. Its shape is given by the caller (a full block unless
 * named), and players without the client see the fallback block.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.FallbackStates
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2256
import net.minecraft.class_2261
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5819

open class SpreadingBushBlock(
    properties: class_4970.class_2251,
    fallback: class_2248,
    private val shape: class_265 = class_259.method_1077()
) : class_2261(properties), class_2256, DittoBlock {
    private val fallbacks = FallbackStates(this, fallback)
    private val codec: MapCodec<SpreadingBushBlock> = method_54094 { SpreadingBushBlock(it, fallback, shape) }

    override fun method_53969(): MapCodec<out class_2261> = codec

    override fun method_9530(state: class_2680, level: class_1922, pos: class_2338, context: class_3726): class_265 = shape

    // Bone meal works while a free spot beside the bush can take another one.
    override fun method_9651(level: class_4538, pos: class_2338, state: class_2680): Boolean =
        freeSpots(level, pos, state).isNotEmpty()

    override fun method_9650(level: class_1937, random: class_5819, pos: class_2338, state: class_2680): Boolean = true

    override fun method_9652(level: class_3218, random: class_5819, pos: class_2338, state: class_2680) {
        val spots = freeSpots(level, pos, state)
        if (spots.isEmpty()) return
        level.method_8652(spots[random.method_43048(spots.size)], method_9564(), 2)
    }

    private fun freeSpots(level: class_4538, pos: class_2338, state: class_2680): List<class_2338> =
        class_2350.class_2353.field_11062.map { pos.method_10093(it) }
            .filter { level.method_8320(it).method_26215() && method_9558(state, level, it) }

    override fun getVanillaBlockState(state: class_2680): class_2680 = fallbacks[state]
}
