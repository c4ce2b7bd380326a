/*
 * Orders participants with the given comparator first and breaks its ties by name, ignoring case.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.dorsalio.deltaclient.network.pokegames.PokeGamesParticipant
import java.util.Comparator

class PokeGamesParticipantNameComparator<T>(private val previous: Comparator<in PokeGamesParticipant>) : Comparator<PokeGamesParticipant> by Comparator<PokeGamesParticipant>({ a, b -> compareParticipantName(previous, a, b) })

private fun compareParticipantName(
    previous: Comparator<in PokeGamesParticipant>,
    a: PokeGamesParticipant,
    b: PokeGamesParticipant,
): Int {
    val previousComparison = previous.compare(a, b)
    return if (previousComparison != 0) {
        previousComparison
    } else {
        // For example, a tie between "bob" and "Alice" compares "alice" with "bob", so Alice comes
        // first.
        compareBy<PokeGamesParticipant> { it.name.lowercase() }.compare(a, b)
    }
}
