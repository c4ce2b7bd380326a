package com.dorsalio.deltaclient.cards.api

/**
 * Stateless helper; each call works only on the pack passed in.
 */
object BoosterPackFunctions {

    /**
     * Yields a list of cards which are yielded from the supplied pack.
     */
    fun rip(boosterPack: BoosterPack): List<PokemonCardTemplate> {
        val cards: MutableList<PokemonCardTemplate> = ArrayList()

        // Yields exactly numberOfCards cards; zero or a negative count yields an empty list.
        repeat(boosterPack.numberOfCards) {
            val card = if (boosterPack.allowDuplicates) {
                boosterPack.cards.random()
            } else {
                // Passing the cards drawn so far keeps any template from repeating within one rip.
                boosterPack.cards.randomExcluding(cards)
            }

            cards.add(card)
        }

        return cards
    }
}
