/*
 * Client-side state of the Poké Radar outside its screen: the radar pinned as a HUD, the catch-combo
 * widget and its position, the server's opt-in and the spawn-tracking flag told to the server.
 * Missing from every part; written from its callers (DeltaClient's HUD, chat-screen and tick hooks,
 * PokeRadarScreen's pin/unpin and tracking lines).
 */
package com.dorsalio.deltaclient.gui.pokeradar

import com.dorsalio.deltaclient.network.radar.SetSpawnTrackingPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object PokeRadarState {
    /** The radar screen drawn as a HUD overlay while pinned; null when nothing is pinned. */
    var hud: PokeRadarScreen? = null
        private set

    val pinned: Boolean get() = hud != null

    /** Set when the server sends OpenPokeRadarScreenPacket, so it serves radar data. */
    var serverOptIn: Boolean = false

    /** The draggable catch-combo widget, toggled from the radar's combo view. */
    var comboWidgetEnabled: Boolean = false
    var comboWidgetX: Int = 0
    var comboWidgetY: Int = 0

    // The last flag told to the server; null until one is sent this session.
    private var sentTracking: Boolean? = null

    /**
     * Whether the radar is watching spawns. A change is told to the server once with
     * SetSpawnTrackingPacket; setting the same value again sends nothing.
     */
    var spawnTracking: Boolean = false
        set(value) {
            field = value
            if (sentTracking != value && ClientPlayNetworking.canSend(SetSpawnTrackingPacket.ID)) {
                sentTracking = value
                ClientPlayNetworking.send(SetSpawnTrackingPacket(value))
            }
        }

    /** Keeps [screen] as the pinned HUD. */
    fun pin(screen: PokeRadarScreen) {
        hud = screen
    }

    /** Drops the pinned HUD. */
    fun unpin() {
        hud = null
    }

    /** Forgets the flag told to the server, so the next session tells it again. */
    fun markUntracked() {
        sentTracking = null
        spawnTracking = false
    }
}
