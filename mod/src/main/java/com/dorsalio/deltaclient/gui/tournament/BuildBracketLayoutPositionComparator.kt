/*
 * Orders tournament matches by ascending position via compareValues; both arguments are cast to
 * TournamentMatch, so any other element type throws at the cast.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch

class BuildBracketLayoutPositionComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val first = a as TournamentMatch
                        val second = b as TournamentMatch
                        return compareValues(first.position, second.position)
                    }
                }
