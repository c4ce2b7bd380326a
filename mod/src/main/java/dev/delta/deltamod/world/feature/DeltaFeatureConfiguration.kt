package dev.delta.deltamod.world.feature

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import java.util.Optional
import net.minecraft.class_2960
import net.minecraft.class_3037
import net.minecraft.class_3828
import net.minecraft.class_5497
import net.minecraft.class_6880

/**
 * Placement configuration for Delta structure features.
 */
class DeltaFeatureConfiguration(
    /** Structure ids to place; must contain at least one entry. */
    val structures: List<class_2960>,
    val processors: class_6880<class_5497>,
    /** Blocks accepted as support beneath the structure. */
    val supportBlocks: List<class_2960>,
    /** When set, support is required under the whole footprint rather than only the center. */
    val requireFullFootprintSupport: Boolean,
    /** Reject placements whose area above the footprint is already occupied. */
    val requireClearBaseArea: Boolean,
    /** Height checked above the footprint when [requireClearBaseArea] is set. */
    val clearBaseHeight: Int,
    /** Blocks that must not appear within [avoidNearbyRadius] of this structure origin. */
    val avoidNearbyBlocks: List<class_2960>,
    val avoidNearbyRadius: Int,
    /** Number of placement attempts made from each origin. */
    val placementsPerOrigin: Int,
    /** Horizontal scatter radius around the origin. */
    val spreadRadius: Int,
    /** Optional block used to fill support beneath the structure. */
    val organicSupportBlock: Optional<class_2960>,
    val organicSupportRadius: Int,
    val organicSupportDepth: Int,
) : class_3037 {
    companion object {
        /**
         * Optional fields fall back to the defaults given here when absent, so a config needs only
         * "structures" and "processors"; for example omitting "clear_base_height" yields 8 and
         * omitting "organic_support_depth" yields 24. "organic_support_block" has no default and
         * decodes to an empty Optional.
         */
        val CODEC: Codec<DeltaFeatureConfiguration> =
            RecordCodecBuilder.create { instance ->
                instance.group(
                    class_2960.field_25139.listOf().fieldOf("structures").forGetter(
                        DeltaFeatureConfiguration::structures,
                    ),
                    class_3828.field_25877.fieldOf("processors").forGetter(
                        DeltaFeatureConfiguration::processors,
                    ),
                    class_2960.field_25139.listOf().optionalFieldOf("support_blocks", emptyList()).forGetter(
                        DeltaFeatureConfiguration::supportBlocks,
                    ),
                    Codec.BOOL.optionalFieldOf("require_full_footprint_support", false).forGetter(
                        DeltaFeatureConfiguration::requireFullFootprintSupport,
                    ),
                    Codec.BOOL.optionalFieldOf("require_clear_base_area", false).forGetter(
                        DeltaFeatureConfiguration::requireClearBaseArea,
                    ),
                    Codec.INT.optionalFieldOf("clear_base_height", 8).forGetter(
                        DeltaFeatureConfiguration::clearBaseHeight,
                    ),
                    class_2960.field_25139.listOf().optionalFieldOf("avoid_nearby_blocks", emptyList()).forGetter(
                        DeltaFeatureConfiguration::avoidNearbyBlocks,
                    ),
                    Codec.INT.optionalFieldOf("avoid_nearby_radius", 0).forGetter(
                        DeltaFeatureConfiguration::avoidNearbyRadius,
                    ),
                    Codec.INT.optionalFieldOf("placements_per_origin", 1).forGetter(
                        DeltaFeatureConfiguration::placementsPerOrigin,
                    ),
                    Codec.INT.optionalFieldOf("spread_radius", 0).forGetter(
                        DeltaFeatureConfiguration::spreadRadius,
                    ),
                    class_2960.field_25139.optionalFieldOf("organic_support_block").forGetter(
                        DeltaFeatureConfiguration::organicSupportBlock,
                    ),
                    Codec.INT.optionalFieldOf("organic_support_radius", 3).forGetter(
                        DeltaFeatureConfiguration::organicSupportRadius,
                    ),
                    Codec.INT.optionalFieldOf("organic_support_depth", 24).forGetter(
                        DeltaFeatureConfiguration::organicSupportDepth,
                    ),
                ).apply(instance, ::DeltaFeatureConfiguration)
            }
    }

    /**
     * Runs after decoding, so a data file whose "structures" list is empty fails when the
     * configuration is built instead of producing a feature with nothing to place.
     */
    init {
        require(structures.isNotEmpty()) { "Structure lists need at least one entry" }
    }
}
