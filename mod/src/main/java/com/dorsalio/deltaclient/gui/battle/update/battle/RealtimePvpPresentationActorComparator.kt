package com.dorsalio.deltaclient.gui.battle.update.battle

import com.cobblemon.mod.common.client.battle.ClientBattleActor

// Orders actors by the number following the first character of their showdown id; unparsable ids sort last.
class RealtimePvpPresentationActorComparator : Comparator<ClientBattleActor> {
    /**
     * Same ordering as DrawNameplateActorComparator; ids whose tail is not a number compare equal
     * to each other.
     */
    override fun compare(a: ClientBattleActor, b: ClientBattleActor): Int {
        val aNumber = a.showdownId.drop(1).toIntOrNull() ?: Int.MAX_VALUE
        val bNumber = b.showdownId.drop(1).toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(aNumber, bNumber)
    }
}
