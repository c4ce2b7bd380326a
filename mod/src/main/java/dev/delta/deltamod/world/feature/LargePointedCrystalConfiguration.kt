package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.class_3037
import net.minecraft.class_5863
import net.minecraft.class_6017

/**
 * Configuration for the [LargePointedCrystalFeature]: how far to search for a floor and ceiling,
 * how wide the column pair may grow, how blunt and tall each crystal is, and when wind bends them.
 */
class LargePointedCrystalConfiguration(
    val floorToCeilingSearchRange: Int,
    val columnRadius: class_6017,
    val heightScale: class_5863,
    val maxColumnRadiusToCaveHeightRatio: Float,
    val stalactiteBluntness: class_5863,
    val stalagmiteBluntness: class_5863,
    val windSpeed: class_5863,
    val minRadiusForWind: Int,
    val minBluntnessForWind: Float,
) : class_3037 {
    companion object {
        /** The codec to create the feature from JSON; the search range defaults to 30. */
        val CODEC: Codec<LargePointedCrystalConfiguration> = RecordCodecBuilder.create { instance ->
            instance.group(
                Codec.intRange(1, 512).fieldOf("floor_to_ceiling_search_range").orElse(30)
                    .forGetter { it.floorToCeilingSearchRange },
                class_6017.method_35004(1, 60).fieldOf("column_radius").forGetter { it.columnRadius },
                class_5863.method_33916(0.0f, 20.0f).fieldOf("height_scale").forGetter { it.heightScale },
                Codec.floatRange(0.1f, 1.0f).fieldOf("max_column_radius_to_cave_height_ratio")
                    .forGetter { it.maxColumnRadiusToCaveHeightRatio },
                class_5863.method_33916(0.1f, 10.0f).fieldOf("stalactite_bluntness").forGetter { it.stalactiteBluntness },
                class_5863.method_33916(0.1f, 10.0f).fieldOf("stalagmite_bluntness").forGetter { it.stalagmiteBluntness },
                class_5863.method_33916(0.0f, 2.0f).fieldOf("wind_speed").forGetter { it.windSpeed },
                Codec.intRange(0, 100).fieldOf("min_radius_for_wind").forGetter { it.minRadiusForWind },
                Codec.floatRange(0.0f, 5.0f).fieldOf("min_bluntness_for_wind").forGetter { it.minBluntnessForWind },
            ).apply(instance, ::LargePointedCrystalConfiguration)
        }
    }
}
