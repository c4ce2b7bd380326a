/*
 * Chooses the size icon and label for a Pokémon. Alpha status replaces the bucket icon and the
 * bucket name, but the label still shows the numeric scale. Bucket icons are built once into a map
 * keyed by every DeltaSizeCategory, and the label wraps the described text in Cobblemon's size
 * prefix translation.
 */
package com.dorsalio.deltaclient.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

/** Size icon and label shown for a Pokémon. */
object DeltaSizeDisplay {
    private const val ALPHA_ASPECT = "alpha"
    private const val ALPHA_NAME = "Alpha"
    private const val PREFIX_KEY = "cobblemon.size_category.prefix"

    /**
     * Either the isAlpha flag or an "alpha" aspect is enough.
     */
    @JvmStatic
    fun isAlpha(pokemon: Pokemon): Boolean =
        pokemon.isAlpha || ALPHA_ASPECT in pokemon.aspects

    @JvmStatic
    fun icon(pokemon: Pokemon): class_2960 =
        if (isAlpha(pokemon)) ALPHA_ICON
        else TIER_ICONS.getValue(DeltaSizeCategory.fromScale(pokemon.scaleModifier))

    @JvmStatic
    fun label(pokemon: Pokemon): class_5250 {
        val raw = pokemon.scaleModifier
        // Example: an alpha at scale 1.3 reads "Alpha (1.3)".
        val text = if (isAlpha(pokemon)) DeltaSizeCategory.describe(ALPHA_NAME, raw)
        else DeltaSizeCategory.describe(raw)
        // Wraps the text in Cobblemon's size prefix translation.
        return class_2561.method_43469(PREFIX_KEY, class_2561.method_43470(text))
    }

    /**
     * The alpha icon is built with cobblemonResource, while the tier icons go through
     * assetResource.
     */
    private val ALPHA_ICON = cobblemonResource("textures/gui/summary/icon_size_$ALPHA_ASPECT.png")

    private val TIER_ICONS = DeltaSizeCategory.entries.associateWith {
        assetResource("textures/gui/summary/icon_size_${it.iconKey}.png")
    }
}
