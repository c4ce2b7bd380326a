package com.dorsalio.deltaclient.network.ranked

/**
 * Latest ladder snapshot cached client-side. Replaced wholesale on every [update].
 */
object RankedLadderState {
    var entries: List<LadderEntry> = emptyList()
        private set

    var season: String = ""
        private set

    /**
     * Omitting seasonLabel resets season to an empty string rather than keeping the previous one.
     */
    fun update(incoming: List<LadderEntry>, seasonLabel: String = "") {
        // The list is stored as received, not copied.
        this.entries = incoming
        this.season = seasonLabel
    }
}
