/*
 * Orders MatchLayout entries by the ascending position of the match each one holds; elements of
 * any other type fail the cast.
 */
package com.dorsalio.deltaclient.gui.tournament

class DrawBracketEdgesPositionComparator<T> : Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val first = a as TournamentScreen.MatchLayout
                        val second = b as TournamentScreen.MatchLayout
                        return compareValues(first.match.position, second.match.position)
                    }
                }
