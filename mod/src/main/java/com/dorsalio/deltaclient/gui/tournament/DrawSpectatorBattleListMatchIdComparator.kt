/*
 * Settles ties of the wrapped comparator by ascending match id on spectatable matches; a non-zero
 * result from call skips the id comparison.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentSpectatableMatch

class DrawSpectatorBattleListMatchIdComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val result = call.compare(a, b)
                        if (result != 0) {
                            return result
                        }

                        // Example: on a tie, match ids 7 and 9 give a negative result, keeping 7
                        // first.
                        val first = a as TournamentSpectatableMatch
                        val second = b as TournamentSpectatableMatch
                        return compareValues(first.matchId, second.matchId)
                    }
                }
