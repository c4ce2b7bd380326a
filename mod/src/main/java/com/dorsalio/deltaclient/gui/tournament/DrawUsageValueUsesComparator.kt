/*
 * Orders usage values by descending use count.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentUsageValue

class DrawUsageValueUsesComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        // Operands swapped: most used first.
                        val first = b as TournamentUsageValue
                        val second = a as TournamentUsageValue
                        // Example: uses 2 for a and 5 for b compare as (5, 2), which is positive,
                        // so b is placed before a.
                        return compareValues(first.uses, second.uses)
                    }
                }
