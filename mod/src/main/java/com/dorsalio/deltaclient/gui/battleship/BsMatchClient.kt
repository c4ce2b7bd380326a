/*
 * Holds the current battleship match state in one place. begin sets all four values, updateRoster
 * and setSeatController change only the roster, and clear returns everything to its empty state.
 * The setters are private, so these methods are the only way to change the state.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.network.uno.UnoRosterEntry

/**
 * Client-side state of the current battleship match: the table, its roster and timeouts.
 * [clear] resets everything.
 */
object BsMatchClient {
    var table: RemoteBsTable? = null
        private set
    var roster: List<UnoRosterEntry> = emptyList()
        private set
    var placementTimeoutMs: Int = 0
        private set
    var turnTimeoutMs: Int = 0
        private set

    fun begin(table: RemoteBsTable, roster: List<UnoRosterEntry>, placementTimeoutMs: Int, turnTimeoutMs: Int) {
        this.table = table
        this.roster = roster
        this.placementTimeoutMs = placementTimeoutMs
        this.turnTimeoutMs = turnTimeoutMs
    }

    fun updateRoster(roster: List<UnoRosterEntry>) {
        this.roster = roster
    }

    /**
     * Only the entry at index seat is rebuilt, so an out-of-range seat leaves the roster
     * unchanged. An entry with no player UUID keeps its own botId. A player seat takes the given
     * botId while AI controls it and drops to null when control returns.
     */
    fun setSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        roster = roster.mapIndexed { i, e ->
            if (i != seat) e else e.copy(
                botId = if (e.playerUuid == null) e.botId else if (aiControlled) botId else null,
                aiControlled = aiControlled
            )
        }
    }

    fun clear() {
        table = null
        roster = emptyList()
        placementTimeoutMs = 0
        turnTimeoutMs = 0
    }
}
