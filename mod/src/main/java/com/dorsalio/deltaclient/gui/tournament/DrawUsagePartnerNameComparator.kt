/*
 * Orders usage partners alphabetically by the display name the screen gives them, but only to
 * break ties left by the wrapped comparator.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentUsagePartner

class DrawUsagePartnerNameComparator<T>(private val call: Comparator<T>, private val screen: TournamentScreen) :
                    Comparator<T> {
                    override fun compare(a: T, b: T): Int {
                        val result = call.compare(a, b)
                        if (result != 0) {
                            return result
                        }

                        // Both names are lowercased before comparing, so case is ignored: apple
                        // sorts before Banana, whereas a raw comparison would put the uppercase B
                        // first.
                        val firstName = (a as TournamentUsagePartner).let { screen.usagePartnerName(it) }
                        val firstKey = firstName.lowercase()
                        val secondName = (b as TournamentUsagePartner).let { screen.usagePartnerName(it) }
                        val secondKey = secondName.lowercase()
                        // Names that match after lowercasing, such as Rock and rock, return 0.
                        return compareValues(firstKey, secondKey)
                    }
                }
