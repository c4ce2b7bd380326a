/*
 * Ranks matches whose issue severity is exactly 2 ahead of all others, treating every other
 * severity value as equal; it takes no inner comparator.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class DrawBattleMonitorIssueSeverityComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        // Operands swapped: matches with severity 2 sort first.
                        val first = b as TournamentMatch
                        val second = a as TournamentMatch
                        // Example: a at severity 2 and b at 1 give compareValues(false, true) =
                        // -1, so a comes first.
                        return compareValues(
                            first.issueSeverity == 2,
                            second.issueSeverity == 2
                        )
                    }
                }
