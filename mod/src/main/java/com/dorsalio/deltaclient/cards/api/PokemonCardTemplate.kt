/*
 * Immutable card template tying an id and optional description to a rarity plus weighted bags for
 * aspect lists and abilities.
 */
package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2960

data class PokemonCardTemplate(
    val id: String,
    val description: class_2960?,
    val rarity: Rarity,
    val aspects: WeightedRandomBag<List<String>>,
    val ability: WeightedRandomBag<String>,
)
