package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2487

/**
 * Cards store their ability by name only, so creating or reading a card needs no ability lookup.
 */
object PokemonCardFunctions {

    /**
     * Creates an actual pokemon card out of the template
     */
    fun create(template: PokemonCardTemplate): PokemonCard {
        TODO()
    }

    /**
     * Grading a [PokemonCard] involves returning a new instance that contains a grade.
     */
    fun grade(pokemonCard: PokemonCard): PokemonCard {
        TODO()
    }

    /**
     * Serializes a [PokemonCard] into its [class_2487] representation
     */
    fun serialize(card: PokemonCard): class_2487 {
        TODO()
    }

    /**
     * Deserializes a [class_2487] into its [PokemonCard] representation
     */
    fun deserialize(tag: class_2487): PokemonCard {
        TODO()
    }
}
