/*
 * Orders participants by ascending seed via compareValues, which would place a null seed ahead of
 * any non-null one; it wraps no other comparator.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentParticipant

class DrawParticipantListSeedComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val first = a as TournamentParticipant
                        val second = b as TournamentParticipant
                        return compareValues(first.seed, second.seed)
                    }
                }
