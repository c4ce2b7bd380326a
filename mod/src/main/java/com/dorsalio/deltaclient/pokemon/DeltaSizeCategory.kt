/*
 * Rounds a scale multiplier to whole hundredths and uses that to pick one of six size buckets and
 * to format it for display. fromScale picks the bucket, describe joins its name with the formatted
 * scale, and cobblemonSlot maps a bucket to a Cobblemon size. The ranges leave gaps (71–79, 91–99,
 * 101–109, 131–139), and these, like anything below 60 or above 150, become EXTRAORDINARY.
 */
package com.dorsalio.deltaclient.pokemon

import com.cobblemon.mod.common.pokemon.PokemonSizeCategory
import java.util.Locale

/**
 * Delta's visual size categories, bucketed by the scale rounded to [hundredths].
 */
enum class DeltaSizeCategory(
    val displayName: String,
    val iconKey: String
) {
    /**
     * displayName feeds describe, and DeltaSizeDisplay puts iconKey into the icon texture path.
     */
    TINY("Tiny", "tiny"),
    SMALL("Small", "small"),
    NORMAL("Normal", "normal"),
    BIG("Big", "big"),
    HUGE("Huge", "huge"),
    EXTRAORDINARY("Extraordinary", "extraordinary");

    /**
     * Maps to the nearest Cobblemon size slot; extraordinary scales go to XS below 1.0 and to XL
     * otherwise.
     */
    fun cobblemonSlot(scale: Float): PokemonSizeCategory =
        when (this) {
            TINY -> PokemonSizeCategory.XS
            SMALL -> PokemonSizeCategory.S
            NORMAL -> PokemonSizeCategory.M
            BIG -> PokemonSizeCategory.L
            HUGE -> PokemonSizeCategory.XL
            // Example: 0.95 rounds to 95, falls in a gap and maps to XS, while 1.6 maps to XL.
            EXTRAORDINARY -> if (scale < 1.0f) PokemonSizeCategory.XS else PokemonSizeCategory.XL
        }

    companion object {
        /**
         * Example: 0.654 gives 65.
         */
        @JvmStatic
        fun hundredths(scale: Float): Int = Math.round(scale * 100.0f)

        @JvmStatic
        fun fromScale(scale: Float): DeltaSizeCategory = when (hundredths(scale)) {
            in 60..70 -> TINY
            in 80..90 -> SMALL
            // Only an exact 100 counts, so 0.96 and 1.04 both become EXTRAORDINARY.
            100 -> NORMAL
            in 110..130 -> BIG
            in 140..150 -> HUGE
            else -> EXTRAORDINARY
        }

        @JvmStatic
        fun formatScale(scale: Float): String {
            val h = hundredths(scale)
            // One decimal for multiples of ten, else two: 120 gives "1.2" and 125 gives "1.25".
            // Locale.ROOT keeps '.' as the separator.
            return "%.${if (h % 10 == 0) 1 else 2}f".format(Locale.ROOT, h / 100.0f)
        }

        /**
         * Example: 1.25 gives "Big (1.25)".
         */
        @JvmStatic
        fun describe(scale: Float): String = describe(fromScale(scale).displayName, scale)

        @JvmStatic
        fun describe(name: String, scale: Float): String = "$name (${formatScale(scale)})"
    }
}
