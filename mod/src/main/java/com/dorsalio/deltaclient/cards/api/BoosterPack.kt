package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2960

/**
 * The booster pack represents an instance of a pack to be produced when ripped
 */
data class BoosterPack(

    /**
     * The unique ID of the booster pack
     */
    val id: String,

    /**
     * The instance description of the booster pack
     */
    val description: class_2960?,

    /**
     * The unopened booster pack model identifier
     */
    val model: class_2960,

    /**
     * The ripped booster pack model identifier
     */
    val rippedModel: class_2960,

    /**
     * The number of cards that are contained within the booster pack
     */
    val numberOfCards: Int,

    /**
     * Whether to allow duplicate cards to exist within the same booster pack
     */
    val allowDuplicates: Boolean,

    /**
     * The selection of cards that are yielded from the booster pack
     * Cards can appear multiple times if duplicates are allowed.
     */
    val cards: WeightedRandomBag<PokemonCardTemplate>
)
