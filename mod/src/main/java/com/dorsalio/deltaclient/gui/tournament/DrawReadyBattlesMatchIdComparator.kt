/*
 * Breaks ties left by the wrapped comparator using ascending match id, so only elements that call
 * considers equal are compared by id.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class DrawReadyBattlesMatchIdComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                        override fun compare(a: T, b: T): Int {
                            val result = call.compare(a, b)
                            if (result != 0) {
                                return result
                            }

                            // The casts run only after a tie and require TournamentMatch elements.
                            val first = a as TournamentMatch
                            val second = b as TournamentMatch
                            return compareValues(first.matchId, second.matchId)
                        }
                    }
