/*
 * The server's "speedtiers" wiki page, which DeltaClient.onWikiPage routes here instead of into
 * WikiState. Only what the callers use: the latest page JSON is kept.
 */
package com.dorsalio.deltaclient.gui.speedtiers

object SpeedTiersState {
    /** The page JSON of the last "speedtiers" response, or null before one arrives. */
    var pageJson: String? = null
        private set

    fun updateFromServer(json: String) {
        pageJson = json
    }
}
