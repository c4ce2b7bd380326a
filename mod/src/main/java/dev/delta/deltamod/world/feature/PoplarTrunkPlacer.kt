/*
 * The poplar's trunk: one straight column of the configured trunk block, with the foliage attached at its top.
 */
package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder
import java.util.function.BiConsumer
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3746
import net.minecraft.class_4643
import net.minecraft.class_4647
import net.minecraft.class_5141
import net.minecraft.class_5142
import net.minecraft.class_5819

class PoplarTrunkPlacer(baseHeight: Int, heightRandA: Int, heightRandB: Int) : class_5141(baseHeight, heightRandA, heightRandB) {
    override fun method_28903(): class_5142<*> = TreePlacers.POPLAR_TRUNK_PLACER

    /** Logs from the base up to height - 1; the foliage attaches at the cell above the last log. */
    override fun method_26991(
        level: class_3746,
        setter: BiConsumer<class_2338, class_2680>,
        random: class_5819,
        height: Int,
        base: class_2338,
        config: class_4643,
    ): List<class_4647.class_5208> {
        for (dy in 0 until height) {
            val pos = base.method_10086(dy)
            setter.accept(pos, config.field_24134.method_23455(random, pos))
        }
        return listOf(class_4647.class_5208(base.method_10086(height), 0, false))
    }

    companion object {
        val CODEC: MapCodec<PoplarTrunkPlacer> = RecordCodecBuilder.mapCodec { instance ->
            instance.group(
                Codec.intRange(0, 32).fieldOf("base_height").forGetter { it.baseHeight },
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter { it.heightRandA },
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter { it.heightRandB },
            ).apply(instance, ::PoplarTrunkPlacer)
        }
    }
}
