package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2960

/**
 * Represents an ability that can be held by a Pokemon
 */
data class CardAbility(

    /**
     * The unique identifier of the ability
     */
    val id: String,

    /**
     * The detailed description of the ability
     */
    val description: class_2960?,

    /**
     * A set of abilities that may not be concurrently held by a pokemon
     * An example might be Speed Swap and Spatial Shift
     */
    val antirequisites: List<String>,

    /**
     * A list of ability types that the ability satisfies
     */
    val category: List<AbilityType>
)
