/*
 * Orders history entries by completion time, newest first.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentHistoryEntry

class DrawHistoryCompletedAtComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        // Operands swapped: newest entries first.
                        val first = b as TournamentHistoryEntry
                        val second = a as TournamentHistoryEntry
                        // Example: a completed at 1000 and b at 2000 compare as (2000, 1000),
                        // returning a positive value so b precedes a.
                        return compareValues(first.completedAtEpochMillis, second.completedAtEpochMillis)
                    }
                }
