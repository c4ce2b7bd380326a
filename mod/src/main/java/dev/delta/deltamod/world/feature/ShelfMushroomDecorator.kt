/*
 * Grows shelf mushrooms on the sides of a tree's logs: each log gets one with the given probability, on one
 * side picked at random, where that side is air.
 */
package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import com.mojang.serialization.MapCodec
import dev.delta.deltamod.blocks.DeltaBlocks
import net.minecraft.class_2350
import net.minecraft.class_4662
import net.minecraft.class_4663

class ShelfMushroomDecorator(val probability: Float) : class_4662() {
    override fun method_28893(): class_4663<*> = TreePlacers.SHELF_MUSHROOM_DECORATOR

    override fun method_23469(context: class_4662.class_7402) {
        val random = context.method_43320()
        for (log in context.method_43321()) {
            if (random.method_43057() >= probability) continue
            val side = log.method_10093(class_2350.class_2353.field_11062.method_10183(random))
            if (context.method_43317(side)) context.method_43318(side, DeltaBlocks.SHELF_MUSHROOM.method_9564())
        }
    }

    companion object {
        val CODEC: MapCodec<ShelfMushroomDecorator> =
            Codec.floatRange(0.0f, 1.0f).fieldOf("probability").xmap(::ShelfMushroomDecorator) { it.probability }
    }
}
