/*
 * The poplar's crown: a tall, narrow column of leaves hanging from the top of the trunk down along it, one
 * block narrower at its top and bottom layers, with the corners of each layer left open.
 */
package dev.delta.deltamod.world.feature

import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder
import kotlin.math.abs
import kotlin.math.max
import net.minecraft.class_3746
import net.minecraft.class_4643
import net.minecraft.class_4647
import net.minecraft.class_4648
import net.minecraft.class_5819
import net.minecraft.class_6017

class PoplarFoliagePlacer(radius: class_6017, offset: class_6017, private val height: class_6017) : class_4647(radius, offset) {
    override fun method_28843(): class_4648<*> = TreePlacers.POPLAR_FOLIAGE_PLACER

    override fun method_26989(random: class_5819, trunkHeight: Int, config: class_4643): Int = height.method_35008(random)

    override fun method_23451(random: class_5819, dx: Int, y: Int, dz: Int, radius: Int, giantTrunk: Boolean): Boolean =
        radius > 0 && abs(dx) == radius && abs(dz) == radius

    /** Leaves go only into air, so the trunk the crown hangs around stays. */
    override fun method_23448(
        level: class_3746,
        setter: class_4647.class_8179,
        random: class_5819,
        config: class_4643,
        trunkHeight: Int,
        attachment: class_4647.class_5208,
        foliageHeight: Int,
        foliageRadius: Int,
        offset: Int,
    ) {
        val top = attachment.method_27388().method_10086(offset)
        val radius = foliageRadius + attachment.method_27389()
        for (layer in 0 until foliageHeight) {
            val layerRadius = if (layer == 0 || layer == foliageHeight - 1) max(0, radius - 1) else radius
            for (dx in -layerRadius..layerRadius) for (dz in -layerRadius..layerRadius) {
                if (layerRadius > 0 && abs(dx) == layerRadius && abs(dz) == layerRadius) continue
                val pos = top.method_10069(dx, -layer, dz)
                if (level.method_16358(pos) { it.method_26215() }) setter.method_49240(pos, config.field_24137.method_23455(random, pos))
            }
        }
    }

    companion object {
        val CODEC: MapCodec<PoplarFoliagePlacer> = RecordCodecBuilder.mapCodec { instance ->
            instance.group(
                class_6017.method_35004(0, 16).fieldOf("radius").forGetter { it.radius },
                class_6017.method_35004(0, 16).fieldOf("offset").forGetter { it.offset },
                class_6017.method_35004(1, 24).fieldOf("height").forGetter { it.height },
            ).apply(instance, ::PoplarFoliagePlacer)
        }
    }
}
