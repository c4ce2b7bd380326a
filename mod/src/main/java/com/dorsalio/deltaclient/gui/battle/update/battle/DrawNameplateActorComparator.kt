package com.dorsalio.deltaclient.gui.battle.update.battle

import com.cobblemon.mod.common.client.battle.ClientBattleActor

// Orders actors by the number following the first character of their showdown id; unparsable ids sort last.
class DrawNameplateActorComparator: Comparator<ClientBattleActor> {
    /**
     * Example: "p2" gives 2 and sorts before "p10" at 10, while an id like "px" sorts after both.
     */
    override fun compare(a: ClientBattleActor, b: ClientBattleActor): Int {
        val aNumber = a.showdownId.drop(1).toIntOrNull() ?: Int.MAX_VALUE
        val bNumber = b.showdownId.drop(1).toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(aNumber, bNumber)
    }
}
