package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.network.uno.UnoRosterEntry

/**
 * Client-side state for the in-progress Connect 4 match (roster, timer, the
 * remote table).
 */
object C4MatchClient {

    var table: RemoteC4Table? = null
        private set

    var roster: List<UnoRosterEntry> = emptyList()
        private set

    var turnTimeoutMs: Int = 0
        private set

    fun begin(table: RemoteC4Table, roster: List<UnoRosterEntry>, turnTimeoutMs: Int) {
        this.table = table
        this.roster = roster
        this.turnTimeoutMs = turnTimeoutMs
    }

    /** Replaces the whole roster. */
    fun updateRoster(roster: List<UnoRosterEntry>) {
        this.roster = roster
    }

    /** Flip one seat's AI-control mid-match; seats without a player keep their bot id. */
    fun setSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        // Only the entry at index seat changes; an index outside the roster leaves every entry as
        // it was.
        roster = roster.mapIndexed { i, e ->
            if (i != seat) e else e.copy(
                botId = if (e.playerUuid == null) e.botId else if (aiControlled) botId else null,
                aiControlled = aiControlled
            )
        }
    }

    /**
     * Resets everything begin set, so nothing from a finished match carries into the next.
     */
    fun clear() {
        table = null
        roster = emptyList()
        turnTimeoutMs = 0
    }
}
