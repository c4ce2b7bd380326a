/*
 * Base ordering for usage entries with the highest teamUses first, because b is compared against
 * a; for example, 7 precedes 2.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage

class TeamUsesDescendingComparator<T : Any?> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as TournamentPokemonUsage).teamUses,
            (a as TournamentPokemonUsage).teamUses
        )
}
