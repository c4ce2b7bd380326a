package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2960

/**
 * Represents a generated card for use within the system
 */
data class PokemonCard(

    /**
     * A unique identifier used for the pokemon card, distinct from the template that the pokemon came from
     */
    val id: String,

    /**
     * The card instance description
     */
    val description: class_2960?,

    /**
     * The rarity of the card
     */
    val rarity: Rarity,

    /**
     * The aspects of the card
     */
    val aspects: List<String>,

    /**
     * The name of the ability that is held by the card
     * We cannot directly hold the [CardAbility] object since there must be resolution through lookup on the system
     */
    val ability: String,

    /**
     * The optional grade associated with the card
     */
    val grade: Int?
)
