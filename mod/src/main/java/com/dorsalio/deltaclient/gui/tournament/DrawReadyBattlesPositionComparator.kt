/*
 * Uses ascending position as a secondary key: the wrapped comparator decides first, and position
 * only settles its ties.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class DrawReadyBattlesPositionComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                        override fun compare(a: T, b: T): Int {
                            val result = call.compare(a, b)
                            if (result != 0) {
                                return result
                            }

                            // Example: call returns 0 for positions 5 and 2, so the result is
                            // positive and the position-2 match sorts first.
                            val first = a as TournamentMatch
                            val second = b as TournamentMatch
                            return compareValues(first.position, second.position)
                        }
                    }
