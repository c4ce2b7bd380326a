/*
 * Adds an ascending-round tie-break after the wrapped comparator, whose non-zero result always
 * wins.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class DrawBattleMonitorRoundComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val result = call.compare(a, b)
                        if (result != 0) {
                            return result
                        }

                        // Example: with call returning 0, rounds 3 and 1 give a positive result,
                        // so the round-1 match sorts first.
                        val first = a as TournamentMatch
                        val second = b as TournamentMatch
                        return compareValues(first.round, second.round)
                    }
                }
