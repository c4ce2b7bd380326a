/*
 * Wraps another comparator and, on its ties, moves matches whose state is exactly 3 ahead of those
 * in any other state.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class DrawBattleMonitorStateThreeComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val result = call.compare(a, b)
                        if (result != 0) {
                            return result
                        }

                        // Operands swapped for descending order.
                        val first = b as TournamentMatch
                        val second = a as TournamentMatch
                        // Example: a in state 3 and b in state 1 yield compareValues(false, true)
                        // = -1, so a sorts earlier; two states other than 3 tie at 0.
                        return compareValues(first.state == 3, second.state == 3)
                    }
                }
