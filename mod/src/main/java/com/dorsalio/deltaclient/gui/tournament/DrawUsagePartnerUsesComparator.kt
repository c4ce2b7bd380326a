/*
 * Orders usage partners by use count in descending order.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentUsagePartner

class DrawUsagePartnerUsesComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        // Operands swapped: most used first.
                        val first = b as TournamentUsagePartner
                        val second = a as TournamentUsagePartner
                        // Example: a with 4 uses and b with 9 compares (9, 4), which is positive,
                        // so b comes first.
                        return compareValues(first.uses, second.uses)
                    }
                }
