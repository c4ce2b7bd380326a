/*
 * Tie-breaking comparator: a non-zero result from previousComparator is returned as is. Otherwise
 * entries are ordered by the name the screen gives each usage.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage
import java.util.Locale

class PokemonNameComparator<T : Any?>(
    private val previousComparator: Comparator<T>,
    private val screen: TournamentScreen
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previous = previousComparator.compare(a, b)
        if (previous != 0) {
            return previous
        }
        // Lowercasing with Locale.ROOT makes "Abra" and "abra" compare equal. A
        // non-TournamentPokemonUsage element makes the cast throw.
        val nameA = screen.usagePokemonName(a as TournamentPokemonUsage).lowercase(Locale.ROOT)
        val nameB = screen.usagePokemonName(b as TournamentPokemonUsage).lowercase(Locale.ROOT)
        return compareValues(nameA, nameB)
    }
}
