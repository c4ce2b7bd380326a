package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.network.uno.UnoRosterEntry

/** Client-side holder for the current Uno match and its [RemoteTable]. */
object UnoMatchClient {
    /**
     * All four fields are null, empty or zero until begin() runs, and clear() returns them to
     * those values.
     */
    var table: RemoteTable? = null
        private set
    var roster: List<UnoRosterEntry> = emptyList()
        private set
    var cosmeticSeed = 0L
        private set
    var turnTimeoutMs = 0
        private set

    /** Starts tracking a match. */
    fun begin(table: RemoteTable, roster: List<UnoRosterEntry>, cosmeticSeed: Long, turnTimeoutMs: Int) {
        this.table = table
        this.roster = roster
        this.cosmeticSeed = cosmeticSeed
        this.turnTimeoutMs = turnTimeoutMs
    }

    /**
     * Replaces the whole list and leaves the table, seed and timeout as they are.
     */
    fun updateRoster(roster: List<UnoRosterEntry>) {
        this.roster = roster
    }

    /**
     * Switches a seat between human and AI control. A seat without a player UUID keeps its own
     * bot id; a player's seat takes [botId] while AI-controlled and drops it otherwise.
     */
    fun setSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        // Builds a new list rather than mutating the old one; a seat index outside the roster
        // changes nothing.
        roster = roster.mapIndexed { i, r ->
            if (i != seat) r
            else r.copy(
                botId = if (r.playerUuid == null) r.botId else if (aiControlled) botId else null,
                aiControlled = aiControlled,
            )
        }
    }

    /**
     * Resets every field, including the seed and timeout, so no value from the previous match
     * survives.
     */
    fun clear() {
        table = null
        roster = emptyList()
        cosmeticSeed = 0L
        turnTimeoutMs = 0
    }
}
