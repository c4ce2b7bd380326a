package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import java.util.Optional
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_3037
import net.minecraft.class_6885
import net.minecraft.class_6895
import net.minecraft.class_7924

/**
 * Configuration for the [PointedCrystalFeature].
 *
 * @property chanceOfTallerCrystals Chance that the pointed crystal is placed larger
 * @property chanceOfDirectionalSpread Chance of a crystal going a certain direction
 * @property chanceOfSpreadRadius2 Chance of spreading radius 2 when growing
 * @property chanceOfSpreadRadius3 Chance of spreading radius 3 when growing
 * @property block The pointed crystal block.
 * @property baseBlocks The blocks the pointed crystal can be placed on.
 */
class PointedCrystalConfiguration(
    /**
     * Chance that the pointed crystal is placed larger
     */
        val chanceOfTallerCrystals: Float,
    /**
     * Chance of a crystal going a certain direction
     */
        val chanceOfDirectionalSpread: Float,
    /**
     * Chance of spreading radius 2 when growing
     */
        val chanceOfSpreadRadius2: Float,
    /**
     * Chance of spreading radius 3 when growing
     */
        val chanceOfSpreadRadius3: Float,
    /**
     * The pointed crystal block.
     */
        val block: Optional<class_2680>,
    /**
     * The blocks the pointed crystal can be placed on.
     */
        val baseBlocks: Optional<class_6885<class_2248>>
) : class_3037 {
    /**
     * Each chance is rejected when decoding if it lies outside 0 to 1, and a missing chance takes
     * its default: 0.2 for taller crystals, 0.7 for directional spread and 0.5 for each spread
     * radius. The block and base blocks may both be absent. The feature then falls back to the
     * mod's pointed crystal block and to the default base blocks from PointedCrystalUtils. Only
     * the block's type is used, so any state properties given for "block" are dropped.
     */
    companion object {
        /**
         * The codec to create the feature from JSON.
         */
        val CODEC: Codec<PointedCrystalConfiguration> = RecordCodecBuilder.create { instance ->
            instance.group(
                    Codec.floatRange(0.0f, 1.0f)
                            .fieldOf("chance_of_taller_crystals")
                            .orElse(0.2f)
                            .forGetter(PointedCrystalConfiguration::chanceOfTallerCrystals),
                    Codec.floatRange(0.0f, 1.0f)
                            .fieldOf("chance_of_directional_spread")
                            .orElse(0.7f)
                            .forGetter(PointedCrystalConfiguration::chanceOfDirectionalSpread),
                    Codec.floatRange(0.0f, 1.0f)
                            .fieldOf("chance_of_spread_radius2")
                            .orElse(0.5f)
                            .forGetter(PointedCrystalConfiguration::chanceOfSpreadRadius2),
                    Codec.floatRange(0.0f, 1.0f)
                            .fieldOf("chance_of_spread_radius3")
                            .orElse(0.5f)
                            .forGetter(PointedCrystalConfiguration::chanceOfSpreadRadius3),
                    class_2680.field_24734.optionalFieldOf("block")
                            .forGetter(PointedCrystalConfiguration::block),
                    class_6895.method_40340(class_7924.field_41254)
                            .optionalFieldOf("base_blocks")
                            .forGetter(PointedCrystalConfiguration::baseBlocks),
            ).apply(instance, ::PointedCrystalConfiguration)
        }
    }
}
