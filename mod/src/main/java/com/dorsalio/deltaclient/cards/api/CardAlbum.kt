package com.dorsalio.deltaclient.cards.api

/**
 * A card album represents a holding container for a set of Poke cards
 */
data class CardAlbum(

    /**
     * The slots (pages) of the card album, keyed by slot index
     */
    val slots: Map<Int, PokemonCard>
)
