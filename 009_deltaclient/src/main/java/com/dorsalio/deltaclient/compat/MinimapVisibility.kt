package com.dorsalio.deltaclient.compat

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.settings.ClientSettings
import kotlin.jvm.JvmStatic

/**
 * Soft integration for minimap overlays.
 */
object MinimapVisibility {

    /** Suppress the minimap during a battle unless the player opts in via the client-side battle_minimap setting. */
    @JvmStatic
    fun shouldHideMinimap(): Boolean =
        CobblemonClient.battle != null && !ClientSettings.bool("battle_minimap", false)
}
