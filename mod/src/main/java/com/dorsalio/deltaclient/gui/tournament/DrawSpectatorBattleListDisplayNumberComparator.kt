/*
 * Orders spectatable matches by ascending display number through compareValues; any argument that
 * is not a TournamentSpectatableMatch throws at the cast, and no other comparator is wrapped.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentSpectatableMatch

class DrawSpectatorBattleListDisplayNumberComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val first = a as TournamentSpectatableMatch
                        val second = b as TournamentSpectatableMatch
                        return compareValues(first.displayNumber, second.displayNumber)
                    }
                }
