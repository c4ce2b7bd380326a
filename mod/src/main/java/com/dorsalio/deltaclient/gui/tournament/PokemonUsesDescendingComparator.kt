/*
 * Chains onto previousComparator and, only on a tie, orders usage entries by pokemonUses from most
 * to fewest.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage

class PokemonUsesDescendingComparator<T : Any?>(
    private val previousComparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previous = previousComparator.compare(a, b)
        if (previous != 0) {
            return previous
        }
        // b is compared against a, which reverses the order, so an entry with 5 uses sorts before
        // one with 3.
        return compareValues(
            (b as TournamentPokemonUsage).pokemonUses,
            (a as TournamentPokemonUsage).pokemonUses
        )
    }
}
