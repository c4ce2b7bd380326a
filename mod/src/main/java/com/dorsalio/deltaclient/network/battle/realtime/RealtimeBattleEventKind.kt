/*
 * Lists realtime battle event kinds, each with a fixed wire integer.
 */
package com.dorsalio.deltaclient.network.battle.realtime

enum class RealtimeBattleEventKind(val wireId: Int) {
    MOVE(0),
    FAINT(1),
    SWITCH(2),
    ITEM(3),
    ABILITY(4),
    MISS(5),
    FAIL(6),
    IMMUNE(7),
    ACTION_PREVENTED(8),
    STAT_CHANGE(9),
    VOLATILE_STARTED(10),
    VOLATILE_ENDED(11),
    STATUS_APPLIED(12),
    STATUS_CURED(13);

    companion object {
        /**
         * Scans entries in order; an unmatched id such as 14 throws IllegalArgumentException
         * instead of returning null.
         */
        fun fromWireId(id: Int): RealtimeBattleEventKind =
            entries.firstOrNull { it.wireId == id }
                ?: throw IllegalArgumentException("Unknown realtime battle event kind: $id")
    }
}
