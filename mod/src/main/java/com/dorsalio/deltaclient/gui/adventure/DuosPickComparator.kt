/*
 * Sorts duo players by their leader value in descending order, because b is compared against a.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer

/** Orders duo players with leaders first. */
class DuosPickComparator : Comparator<AdventureDuosPlayer> {
    override fun compare(a: AdventureDuosPlayer, b: AdventureDuosPlayer): Int =
        b.leader.compareTo(a.leader)
}
