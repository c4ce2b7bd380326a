/*
 * Falls back to participant name order when the wrapped comparator ties; any non-zero result from
 * call is returned untouched.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentParticipant

class DrawParticipantListNameComparator<T>(private val call: Comparator<T>) : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val result = call.compare(a, b)
                        if (result != 0) {
                            return result
                        }

                        val first = a as TournamentParticipant
                        val second = b as TournamentParticipant
                        // Names go to compareValues as they are, with no lowercasing, unlike the
                        // usage name comparators.
                        return compareValues(first.name, second.name)
                    }
                }
